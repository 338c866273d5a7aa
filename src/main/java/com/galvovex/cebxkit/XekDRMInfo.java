/*
 * Carries content-protection metadata as strings plus a rights object file. Each string is built
 * from a char array by a private setter, and the rights object is created in the constructor, so
 * it is present from construction.
 */
package com.galvovex.cebxkit;

public class XekDRMInfo {
	public String manufacturerID;
	public String contentID;
	public String encryptMethod;
	public String rightsIssuerURL;
	public String trackingInfo;
	public DKFileInfo rightsObject;

	public XekDRMInfo() {
		super();
		rightsObject = new DKFileInfo();
	}

	private void NewManufacturerID(char[] _manufacturerID) {
		manufacturerID = new String(_manufacturerID);
	}
	private void NewContentID(char[] _contentID) {
		contentID = new String(_contentID);
	}
	private void NewEncryptMethod(char[] _encryptMethod) {
		encryptMethod = new String(_encryptMethod);
	}
	private void NewRightsIssuerURL(char[] _rightsIssuerURL) {
		rightsIssuerURL = new String(_rightsIssuerURL);
	}
	private void NewTrackingInfo(char[] _trackingInfo) {
		trackingInfo = new String(_trackingInfo);
	}
}
