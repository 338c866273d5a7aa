package com.galvovex.apabi.domain.doc.txt.charset;

import java.io.File;
import java.io.IOException;

/**
 * Detects a text file's charset. The other getters describe the file last detected.
 */
public interface FileEncodingGetter {

	/**
	 * @return a Java charset name, e.g. "UTF-8", "GBK", "UTF-16LE" or "UTF-16BE"
	 */
	String getFilecharset(File file) throws IOException;

	/**
	 * Length in bytes of the byte order mark, 0 if none.
	 */
	int getHeadLength();

	int getMaxBytesPerChar();

	boolean isUnicodeBigEndian();

	boolean isUnicodeSmallEndian();
}
