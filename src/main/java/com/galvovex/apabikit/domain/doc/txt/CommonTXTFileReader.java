/*
 * Contract for reading a text file block by block in either direction, tracking a byte offset, and
 * converting between byte lengths and string lengths in a chosen encoding.
 */
package com.galvovex.apabikit.domain.doc.txt;

public interface CommonTXTFileReader {
	boolean isFileEndReached();

	String readPrevBlockData();

	String readNextBlockData();

	boolean isNewParagraph(long offset);

	long getFileStartPos();

	long getCurrentOffset();

	void setCurrentOffset(long offset);

	long getFileSize();

	void closeFile();

	boolean openFile(String filepath, String Encode);

	int getBytes(byte[] buffer, long offset, int length);

	int computeLenOfBytes(byte[] bsStr, int iStartPos, int iLenToPos);

	long computeLenOfString(String str);

	String readNextTinyBlockData();
}
