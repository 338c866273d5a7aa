package com.galvovex.cebxkit;

/**
 * An extension part stored in the document, found by partID.
 */
public class CxExtensionPart {
	public String partID;
	public String name;
	public String author;
	public String company;
	public String version;
	public byte[] filedataBuf;

	/**
	 * Allocates a zeroed data buffer of the given size.
	 */
	public void NewData(int size) {
		filedataBuf = new byte[size];
	}
}
