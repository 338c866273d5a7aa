package com.galvovex.apabi.domain.doc.txt.searchcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovex.apabi.domain.doc.txt.searchcore.TxtContentSearcher.TxtSearchResult;
import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.testutil.Books;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Search boundaries: byte offsets of matches at the start, the end, past a block, and of none. */
public class TxtBookContentSearcherWrapperTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Every match of key from the given offset to the end, then from the start up to it. */
	private static List<Long> find(File f, String key, long from) {
		return find(f, null, key, from);
	}

	private static List<Long> find(File f, TxtContentSearcher.SearchSettings settings, String key, long from) {
		TxtBookContentSearcherWrapper s = new TxtBookContentSearcherWrapper();
		assertTrue(s.initialize(f.getPath(), settings, key));
		assertTrue(s.setInitalOffset(from));
		while (!s.isAllResultsFound())
			s.searchOneBlock();
		List<Long> offsets = new ArrayList<Long>();
		for (TxtSearchResult r : s.getResultListSofar())
			offsets.add(r.offset);
		s.close();
		return offsets;
	}

	@Test
	public void findsMatchesAtBothEndsAndAfterTheFirstBlockInGbk() throws Exception {
		StringBuilder sb = new StringBuilder("明月");
		for (int i = 0; i < 9000; i++)
			sb.append(i % 50 == 49 ? '\n' : '山');
		sb.append("明月");
		File f = Books.txt(tmp.getRoot(), "gbk.txt", sb.toString(), "GBK");
		long end = f.length() - 4; // two GBK characters before the end
		List<Long> all = find(f, "明月", 0);
		assertEquals(2, all.size());
		assertEquals(0L, (long) all.get(0));
		assertEquals(end, (long) all.get(1));
		// from the middle: the later match first, then the earlier one
		List<Long> wrapped = find(f, "明月", 10);
		assertEquals(end, (long) wrapped.get(0));
		assertEquals(0L, (long) wrapped.get(1));
		assertTrue(find(f, "不在", 0).isEmpty());
	}

	@Test
	public void countsUtf8OffsetsInBytesAndSkipsTheBom() throws Exception {
		File f = Books.txt(tmp.getRoot(), "utf8.txt", "\uFEFFab故人cd故人", "UTF-8");
		List<Long> all = find(f, "故人", 0);
		assertEquals(2, all.size());
		assertEquals(3L + 2, (long) all.get(0));
		assertEquals(3L + 2 + 6 + 2, (long) all.get(1));
	}

	@Test
	public void searchStopsAtTheEndOfItsRange() throws Exception {
		StringBuilder sb = new StringBuilder("明月");
		for (int i = 0; i < 9000; i++)
			sb.append(i % 50 == 49 ? '\n' : '山');
		sb.append("明月");
		File f = Books.txt(tmp.getRoot(), "gbk.txt", sb.toString(), "GBK");
		TXTFileReader reader = new TXTFileReader();
		assertTrue(reader.openFile(f.getPath()));
		TxtContentSearcher s = new TxtContentSearcher();
		assertTrue(s.init(null, "明月"));
		assertTrue(s.setFileReaderAndReadingRange(reader, 0, 10));
		List<Long> offsets = new ArrayList<Long>();
		while (!s.isComplete())
			if (s.search())
				offsets.add(s.getResult().offset);
		assertEquals(1, offsets.size());
		assertEquals(0L, (long) offsets.get(0));
	}

	@Test
	public void caseInsensitiveOffsetsCountTheOriginalText() throws Exception {
		File f = Books.txt(tmp.getRoot(), "utf8.txt", "\uFEFF\u0130x Ab", "UTF-8");
		TxtContentSearcher.SearchSettings settings = new TxtContentSearcher.SearchSettings();
		settings.caseSensitive = false;
		List<Long> all = find(f, settings, "ab", 0);
		assertEquals(1, all.size());
		assertEquals(3L + 4, (long) all.get(0));
	}
}
