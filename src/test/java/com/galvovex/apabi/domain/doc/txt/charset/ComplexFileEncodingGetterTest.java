package com.galvovex.apabi.domain.doc.txt.charset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;

public class ComplexFileEncodingGetterTest {

	private static File write(byte[] head, String text, String charset) throws IOException {
		File f = File.createTempFile("enc", ".txt");
		f.deleteOnExit();
		FileOutputStream out = new FileOutputStream(f);
		out.write(head);
		out.write(text.getBytes(charset));
		out.close();
		return f;
	}

	@Test
	public void detectsBomsUtf8AndGbk() throws IOException {
		String text = "第一章 开始\nabc";
		ComplexFileEncodingGetter getter = new ComplexFileEncodingGetter();

		assertEquals("UTF-8", getter.getFilecharset(write(new byte[0], text, "UTF-8")));
		assertEquals(0, getter.getHeadLength());
		assertEquals(3, getter.getMaxBytesPerChar());

		assertEquals("GBK", getter.getFilecharset(write(new byte[0], text, "GBK")));
		assertEquals(2, getter.getMaxBytesPerChar());

		assertEquals("UTF-8", getter.getFilecharset(write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, text, "UTF-8")));
		assertEquals(3, getter.getHeadLength());

		assertEquals("UTF-16LE", getter.getFilecharset(write(new byte[] {(byte) 0xFF, (byte) 0xFE}, text, "UTF-16LE")));
		assertEquals(2, getter.getHeadLength());
		assertTrue(getter.isUnicodeSmallEndian());

		assertEquals("UTF-16BE", getter.getFilecharset(write(new byte[] {(byte) 0xFE, (byte) 0xFF}, text, "UTF-16BE")));
		assertTrue(getter.isUnicodeBigEndian());
	}
}
