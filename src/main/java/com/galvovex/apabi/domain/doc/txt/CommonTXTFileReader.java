/*
 * Declares how a text file is read by offset. A reader opens a file, moves or queries the current
 * offset, copies raw bytes, and reads the next, tiny or previous block as a string. It also tests
 * for the end of file and paragraph starts, then closes.
 */
package com.galvovex.apabi.domain.doc.txt;

public interface CommonTXTFileReader {
    public boolean openFile(String pathname);
    public long getFileStartPos();
    public int getBytes(byte[] pDest, long offset, int length);
    public int computeLenOfBytes(byte[] bytedata, int _dataStart, int _dataEnd);
    public long computeLenOfString(String str);
    public void closeFile();
    public long getCurrentOffset();
    public void setCurrentOffset(long offset);
		public boolean isFileEndReached();
    public String readNextBlockData();
    public long getFileSize();
		public String readNextTinyBlockData();
		public String readPrevBlockData();
		public boolean isNewParagraph(long curPos);
}
