package com.galvovex.apabi.domain.doc.txt.catalogcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;
import com.galvovex.apabi.testutil.Books;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TxtCatalogSkipBlockRecognizerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void matchersTellHeadingsFromText() {
		TxtCatalogRegExpMatcher def = new TxtCatalogDefaultRegExpMatcher();
		TxtCatalogRegExpMatcher strict = new TxtCatalogStrictRegExpMatcher();
		def.prepare();
		strict.prepare();
		assertTrue(def.isBodyCatalogElement("　第十二章 归来"));
		assertTrue(def.isBodyCatalogElement("第3回说到"));
		assertFalse(def.isBodyCatalogElement("他说第一章很好"));
		assertTrue(strict.isBodyCatalogElement("第一百零八回  英雄聚义"));
		assertFalse(strict.isBodyCatalogElement("第3回说到"));
	}

	@Test
	public void findsHeadingsWithByteOffsets() throws Exception {
		String text = "序言\n第一章 开端\n正文一。\n第二章 发展\n正文二，第三章不在行首。\n";
		File f = Books.txt(tmp.getRoot(), "catalog.txt", text, "GBK");
		TxtCatalogRecognizer recognizer = TxtCatalogRecognizerCreator.create();
		TxtCatalogRecognizerCreator.setMatcher(recognizer, TxtCatalogRecognizerCreator.DEFAULT_MATCHER);
		assertTrue(recognizer.initialize(f.getAbsolutePath(), "GBK"));
		while (recognizer.recognize(5000) && !recognizer.isCompleted()) {
		}
		List<TxtCatalogElement> result = recognizer.getResult();
		assertEquals(2, result.size());
		assertEquals("第一章 开端", result.get(0).getTitle());
		assertEquals(5, result.get(0).getOffset());
		assertEquals("第二章 发展", result.get(1).getTitle());
		assertEquals("序言\n第一章 开端\n正文一。\n".getBytes("GBK").length, result.get(1).getOffset());
	}

	private List<TxtCatalogElement> recognize(File f) {
		TxtCatalogRecognizer recognizer = TxtCatalogRecognizerCreator.create();
		TxtCatalogRecognizerCreator.setMatcher(recognizer, TxtCatalogRecognizerCreator.DEFAULT_MATCHER);
		assertTrue(recognizer.initialize(f.getAbsolutePath(), null));
		while (recognizer.recognize(5000) && !recognizer.isCompleted()) {
		}
		return recognizer.getResult();
	}

	@Test(timeout = 20000)
	public void skipsPastAParagraphLongerThanTheBuffer() throws Exception {
		StringBuilder sb = new StringBuilder("第一章 开端\n");
		for (int i = 0; i < 10000; i++)
			sb.append('山');
		sb.append("\n第二章 发展\n");
		while (sb.length() < 1000000)
			sb.append("正文，山河明月。\n");
		List<TxtCatalogElement> result = recognize(Books.txt(tmp.getRoot(), "long.txt", sb.toString(), "GBK"));
		assertEquals(2, result.size());
		assertEquals("第二章 发展", result.get(1).getTitle());
		assertEquals(12 + 20000 + 1, result.get(1).getOffset());
	}

	@Test
	public void findsHeadingsOfUtf16LinesEndedByLineFeeds() throws Exception {
		String first = "第一章 开端\n正文一，天下大势，分久必合，合久必分。\n";
		File f = Books.txt(tmp.getRoot(), "lf.txt", "\uFEFF" + first + "第二章 发展\n正文二，山河明月，故人远方，细雨落花。\n", "UTF-16LE");
		List<TxtCatalogElement> result = recognize(f);
		assertEquals(2, result.size());
		assertEquals("第一章 开端", result.get(0).getTitle());
		assertEquals(2, result.get(0).getOffset());
		assertEquals("第二章 发展", result.get(1).getTitle());
		assertEquals(2 + first.length() * 2, result.get(1).getOffset());
	}
}
