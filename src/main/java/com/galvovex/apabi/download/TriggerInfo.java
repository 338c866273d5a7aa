/*
 * Mutable record of one content trigger: shop, rights issuer, content location, request bytes,
 * validity times and cover URL. The text fields RightsIssuerURIType and FileFormat are mapped onto
 * the numeric Type and ContentFormat codes by the two update methods, and checkActionConsistency
 * then checks that Type still agrees with the text.
 */
package com.galvovex.apabi.download;

public final class TriggerInfo {
	public String ShopName = "";
	public String TrigerID = "";
	public String RightsIssuerURI = "";
	public String ROTipsID = "";
	public String RightsIssuerURIType ="";
	public String FileFormat = "";
	public String ContentURI = "";
	public String ContentFilePath;
	public byte[] Request;
	public String startTime;
	public String endTime;
	public String CoverUrl;
	
	public static final int UNKNOW_TYPE = 0;
	public static final int BUY_TYPE = 1;
	public static final int BORROW_TYPE = 2;
	public static final int ONLINE_TYPE = 3;
	public static final int BUYONTIME_TYPE = 4;
	@SuppressWarnings("unused")
	public static final String UNKNOW_TYPE_TEXT = "";
	public static final String BUY_TYPE_TEXT = "Buy";
	public static final String BORROW_TYPE_TEXT = "Borrow";
	public static final String BUYONTIME_TYPE_TEXT = "BuyOntime";
	/**
	 * Starts as BUY_TYPE until updateTypeByRightsIssuerURIType runs or a caller sets it.
	 */
	public int Type = BUY_TYPE;

	public static final int UNKNOW_FORMAT = 0;
	public static final int CEBX_FORMAT = 1;
	public static final int EPUB_FORMAT = 2;
	public static final int PDF_FORMAT = 3;
	public static final String CEBX_FORMAT_TEXT = "CEBX";	
	public static final String EPUB_FORMAT_TEXT = "EPUB";
	public static final String PDF_FORMAT_TEXT = "PDF";
	/**
	 * Starts as CEBX_FORMAT until updateContentFormatByFileFormat runs.
	 */
	public int ContentFormat = CEBX_FORMAT;
	
	public String getMetaId() {
		return ROTipsID;
	}
	
	/**
	 * Null and empty ROTipsID both count as having no meta id.
	 */
	public boolean haveMetaId() {
		return ROTipsID != null && ROTipsID.length() != 0;
	}
	
	/**
	 * ONLINE_TYPE, UNKNOW_TYPE and any other value map to an empty string.
	 */
	public static String getRightsIssuerURIType(int type) {
		switch (type) {
		case BUY_TYPE:
			return BUY_TYPE_TEXT;
		case BORROW_TYPE:
			return BORROW_TYPE_TEXT;
		case BUYONTIME_TYPE:
			return BUYONTIME_TYPE_TEXT;
		default:
			return "";
		}
	}
	
	/**
	 * Matches case-insensitively, so "borrow" sets BORROW_TYPE and returns true; a null text
	 * leaves Type unchanged and returns false.
	 */
	public boolean updateTypeByRightsIssuerURIType() {
		if (RightsIssuerURIType == null) {
			return false;
		}
		
		if (RightsIssuerURIType.equalsIgnoreCase(BUY_TYPE_TEXT)) {
			Type = BUY_TYPE;
			return true;
		}
		else if (RightsIssuerURIType.equalsIgnoreCase(BORROW_TYPE_TEXT)) {
			Type = BORROW_TYPE;
			return true;
		}
		else if (RightsIssuerURIType.equalsIgnoreCase(BUYONTIME_TYPE_TEXT)) {
			Type = BUYONTIME_TYPE;
			return true;
		}
		else {
			// Any unmatched text, including an empty string, becomes ONLINE_TYPE yet still returns
			// false.
			Type = ONLINE_TYPE;
			return false;
		}
	}

	/**
	 * Same scheme as the type mapping: "pdf" gives PDF_FORMAT and true, null leaves ContentFormat
	 * unchanged, and unmatched text gives UNKNOW_FORMAT.
	 */
	public boolean updateContentFormatByFileFormat() {
		if (FileFormat == null) {
			return false;
		}
		
		if (FileFormat.equalsIgnoreCase(CEBX_FORMAT_TEXT)) {
			ContentFormat = CEBX_FORMAT;
			return true;
		}
		else if (FileFormat.equalsIgnoreCase(EPUB_FORMAT_TEXT)) {
			ContentFormat = EPUB_FORMAT;
			return true;
		}
		else if (FileFormat.equalsIgnoreCase(PDF_FORMAT_TEXT)) {
			ContentFormat = PDF_FORMAT;
			return true;
		}
		else {
			ContentFormat = UNKNOW_FORMAT;
			return false;
		}
	}
	
	/**
	 * Returns false for a null text or for UNKNOW_TYPE and other codes; for example Type BUY_TYPE
	 * with text "Borrow" is false.
	 */
	public boolean checkActionConsistency() {
		if (RightsIssuerURIType == null) {
			return false;
		}
		
		switch (Type) {
		case TriggerInfo.BUY_TYPE:
		case TriggerInfo.BORROW_TYPE:
		case TriggerInfo.BUYONTIME_TYPE:
			return (Type == TriggerInfo.BUY_TYPE && RightsIssuerURIType.equalsIgnoreCase(BUY_TYPE_TEXT))  || 
				   (Type == TriggerInfo.BORROW_TYPE && RightsIssuerURIType.equalsIgnoreCase(BORROW_TYPE_TEXT))|| 
				   (Type == TriggerInfo.BUYONTIME_TYPE && RightsIssuerURIType.equalsIgnoreCase(BUYONTIME_TYPE_TEXT));
			
		// ONLINE_TYPE passes with any non-null text.
		case TriggerInfo.ONLINE_TYPE:
			return true;
		default:
			return false;
		}
	}
}
