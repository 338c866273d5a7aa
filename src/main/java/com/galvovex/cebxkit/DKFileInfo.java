/*
 * Holds a file's extension and raw bytes, set by two private setters.
 */
package com.galvovex.cebxkit;

public class DKFileInfo {
	public String fileExt;
	public byte[] fileDataBuf;

	public DKFileInfo() {
		super();
	}

	private void NewDKFileInfo(byte[] _fileDataBuf) {
		fileDataBuf = _fileDataBuf;
	}

	private void NewFileExt(char[] _fileExt) {
		fileExt = new String(_fileExt);
	}
}
