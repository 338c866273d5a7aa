package com.galvovex.apabi.domain.doc.txt.charset;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the byte order mark first (UTF-8, UTF-16LE, UTF-16BE). Without one, the first 64 KiB
 * decide: valid UTF-8 with at least one multi-byte char is UTF-8, anything else GBK.
 */
public class ComplexFileEncodingGetter implements FileEncodingGetter {

	public static final String UTF8 = "UTF-8";
	public static final String GBK = "GBK";
	public static final String UTF16LE = "UTF-16LE";
	public static final String UTF16BE = "UTF-16BE";

	private static final int SAMPLE_SIZE = 64 * 1024;

	private String mCharset = GBK;
	private int mHeadLength = 0;

	@Override
	public String getFilecharset(File file) throws IOException {
		byte[] head = new byte[SAMPLE_SIZE];
		int len = 0;
		InputStream in = new FileInputStream(file);
		try {
			int n;
			while (len < head.length && (n = in.read(head, len, head.length - len)) > 0) {
				len += n;
			}
		} finally {
			in.close();
		}
		mHeadLength = 0;
		if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
			mCharset = UTF8;
			mHeadLength = 3;
		} else if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
			mCharset = UTF16LE;
			mHeadLength = 2;
		} else if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
			mCharset = UTF16BE;
			mHeadLength = 2;
		} else {
			mCharset = isUtf8(head, len) ? UTF8 : GBK;
		}
		return mCharset;
	}

	/**
	 * True when every sequence is well formed and at least one is multi-byte. A sequence cut by
	 * the end of the sample counts as well formed.
	 */
	private static boolean isUtf8(byte[] data, int len) {
		boolean multiByteSeen = false;
		int i = 0;
		while (i < len) {
			int b = data[i] & 0xFF;
			int follow;
			if (b < 0x80) {
				follow = 0;
			} else if (b >= 0xC2 && b <= 0xDF) {
				follow = 1;
			} else if (b >= 0xE0 && b <= 0xEF) {
				follow = 2;
			} else if (b >= 0xF0 && b <= 0xF4) {
				follow = 3;
			} else {
				return false;
			}
			for (int k = 1; k <= follow && i + k < len; ++k) {
				if ((data[i + k] & 0xC0) != 0x80) {
					return false;
				}
			}
			multiByteSeen |= follow > 0;
			i += follow + 1;
		}
		return multiByteSeen;
	}

	@Override
	public int getHeadLength() {
		return mHeadLength;
	}

	@Override
	public int getMaxBytesPerChar() {
		return UTF8.equals(mCharset) ? 3 : 2;
	}

	@Override
	public boolean isUnicodeBigEndian() {
		return UTF16BE.equals(mCharset);
	}

	@Override
	public boolean isUnicodeSmallEndian() {
		return UTF16LE.equals(mCharset);
	}
}
