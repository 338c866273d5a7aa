package com.galvovex.apabi.domain.doc.txt.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import com.galvovex.apabi.testutil.Books;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComplexFileEncodingGetterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String text, String charset) throws IOException {
		return Books.txt(tmp.getRoot(), "enc.txt", text, charset);
	}

	@Test
	public void detectsBomsUtf8AndGbk() throws IOException {
		String text = "第一章 开始\nabc";
		ComplexFileEncodingGetter getter = new ComplexFileEncodingGetter();

		assertEquals("UTF-8", getter.getFilecharset(write(text, "UTF-8")));
		assertEquals(0, getter.getHeadLength());
		assertEquals(3, getter.getMaxBytesPerChar());

		assertEquals("GBK", getter.getFilecharset(write(text, "GBK")));
		assertEquals(2, getter.getMaxBytesPerChar());

		assertEquals("UTF-8", getter.getFilecharset(write("\uFEFF" + text, "UTF-8")));
		assertEquals(3, getter.getHeadLength());

		assertEquals("UTF-16LE", getter.getFilecharset(write("\uFEFF" + text, "UTF-16LE")));
		assertEquals(2, getter.getHeadLength());
		assertTrue(getter.isUnicodeSmallEndian());

		assertEquals("UTF-16BE", getter.getFilecharset(write("\uFEFF" + text, "UTF-16BE")));
		assertTrue(getter.isUnicodeBigEndian());
	}
}
