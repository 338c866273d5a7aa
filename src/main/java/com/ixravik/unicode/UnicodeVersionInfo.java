package com.ixravik.unicode;

/**
 * One font entry read from the XML. Only the id is an int. Every other field, including flags such
 * as isfree and the install state, is the trimmed text of its tag, and it stays null when the tag
 * is missing.
 */
public class UnicodeVersionInfo {
	private int F_ID;
	private String F_ISFREE;
	private String F_INSTALLSTATE;
	private String F_LIFETIME;
	private String F_CPID;
	private String F_ISNEWFONT;
	private String F_PATH;
	private String F_BLOCK;
	private String F_FONTSET;
	
	
	
	
	
	public String getF_FONTSET() {
		return F_FONTSET;
	}
	public void setF_FONTSET(String fONTSET) {
		F_FONTSET = fONTSET;
	}
	public String getF_ISNEWFONT() {
		return F_ISNEWFONT;
	}
	public void setF_ISNEWFONT(String fISNEWFONT) {
		F_ISNEWFONT = fISNEWFONT;
	}
	public String getF_BLOCK() {
		return F_BLOCK;
	}
	public void setF_BLOCK(String fBLOCK) {
		F_BLOCK = fBLOCK;
	}
	public String getF_CPID() {
		return F_CPID;
	}
	public void setF_CPID(String fCPID) {
		F_CPID = fCPID;
	}
	public int getF_ID() {
		return F_ID;
	}
	public void setF_ID(int fID) {
		F_ID = fID;
	}
	public String getF_ISFREE() {
		return F_ISFREE;
	}
	public void setF_ISFREE(String string) {
		F_ISFREE = string;
	}
	public String getF_INSTALLSTATE() {
		return F_INSTALLSTATE;
	}
	public void setF_INSTALLSTATE(String fINSTALLSTATE) {
		F_INSTALLSTATE = fINSTALLSTATE;
	}
	public String getF_LIFETIME() {
		return F_LIFETIME;
	}
	public void setF_LIFETIME(String fLIFETIME) {
		F_LIFETIME = fLIFETIME;
	}
	public String getF_PATH() {
		return F_PATH;
	}
	public void setF_PATH(String fPATH) {
		F_PATH = fPATH;
	}
}
