package com.galvovex.apabi.domain.doc.txt.fileread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovex.apabi.domain.doc.txt.searchcore.TXTFileRangedReader;
import com.galvovex.apabi.testutil.Books;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TXTFileReaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path(String text, String charset) throws IOException {
		return Books.txt(tmp.getRoot(), "reader.txt", text, charset).getAbsolutePath();
	}

	@Test
	public void mapsCharsToByteOffsetsInGbk() throws IOException {
		String text = "第一章\n天下大势，分久必合\nab";
		TXTFileReader reader = new TXTFileReader();
		assertTrue(reader.openFile(path(text, "GBK")));
		assertEquals(0, reader.getFileStartPos());
		assertEquals(text.getBytes("GBK").length, reader.getFileSize());

		// Blocks of 5 chars: the offset moves by the bytes of those chars.
		reader.updateBlockSize(5, false, true);
		assertEquals("第一章\n天", reader.readNextBlockData());
		assertEquals(9, reader.getCurrentOffset());
		assertEquals(4, reader.computeLenOfString("天下"));

		assertTrue(reader.isNewParagraph(6));
		assertFalse(reader.isNewParagraph(8));
		// Byte 12 lies inside the second line: corrected to its start after "\n".
		assertEquals(7, reader.getCorrectedOffset(12));

		// The block before the end starts at a line start.
		reader.updateBlockSize(12, false, true);
		reader.setCurrentOffset(reader.getFileSize());
		assertEquals("天下大势，分久必合\nab", reader.readPrevBlockData());
		assertEquals(7, reader.getCurrentOffset());

		byte[] bytes = new byte[6];
		assertEquals(6, reader.getBytes(bytes, 7, 6));
		assertEquals(3, reader.computeLenOfBytes(bytes, 0, 6));
		reader.closeFile();
	}

	@Test
	public void skipsBomAndStopsAtRangedBound() throws IOException {
		String text = "章节\r\nxyz";
		TXTFileRangedReader reader = new TXTFileRangedReader();
		assertTrue(reader.openFile(path("\uFEFF" + text, "UTF-16LE")));
		assertEquals(2, reader.getFileStartPos());
		assertTrue(reader.isNewParagraph(1));
		assertEquals(10, reader.getCorrectedOffset(12));

		reader.setHighOffsetBound(8);
		assertEquals("章节\r", reader.readNextBlockData());
		assertTrue(reader.isFileEndReached());
		assertEquals(2 + text.length() * 2, reader.getFileSize());
		reader.closeFile();
	}
}
