/*
 * Holds one license asset's descriptive strings and its copy count. Each NewX setter replaces one
 * field with a new String copied from a char array; unset fields stay null and copyCount stays 0.
 */
package com.galvovex.drmkit;

public class DmCAsset{
	public String uid;
	public String id;
	public String author;
	public String name;
	public String description;
	public String price;
	/**
	 * No setter exists for copyCount, so it changes only through direct field assignment.
	 */
	public int copyCount;
	public String rightsIssuerURIType;
	public String rightsIssuerURI;
	public String contentURI;
	public String fileFormat;
	
	public DmCAsset() {
		uid = null;
		id = null;
		author = null;
		name = null;
		description = null;
		price = null;
		copyCount = 0;
		rightsIssuerURIType = null;
		rightsIssuerURI = null;
		contentURI = null;
		fileFormat = null;
	}
	
	/**
	 * A null array throws NullPointerException; an empty one gives an empty string, not null.
	 */
	public void NewId(char [] chs)
	{
		id = new String(chs);
	}
	
	public void NewUid(char [] chs)
	{
		uid = new String(chs);
	}
	
	public void NewName(char [] chs)
	{
		name = new String(chs);
	}
	
	public void NewAuthor(char [] chs)
	{
		author = new String(chs);
	}
	
	public void NewPrice(char [] chs)
	{
		price = new String(chs);
	}
	
	public void NewDescription(char [] chs)
	{
		description = new String(chs);
	}
	
	public void NewRightsIssuerURI(char [] chs)
	{
		rightsIssuerURI = new String(chs);
	}
	
	public void NewRightsIssuerURIType(char [] chs)
	{
		rightsIssuerURIType = new String(chs);
	}
	
	public void NewContentURI(char [] chs)
	{
		contentURI = new String(chs);
	}
	
	public void NewFileFormat(char [] chs)
	{	
		fileFormat = new String(chs);
	}
}
