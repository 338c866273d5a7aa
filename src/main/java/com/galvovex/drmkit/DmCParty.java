/*
 * Holds the assignor's name, server ID and server URI and the assignee's name. Each field has two
 * setters: one builds a new String from a char array, and the UTF8 variant stores the given String
 * reference, including null.
 */
package com.galvovex.drmkit;

public class DmCParty{
	public String assignorName;
	public String assignorSvrURI;
	public String assignorSvrID;
	public String assigneeName;
	
	public DmCParty() {
		assignorName = null;
		assignorSvrURI = null;
		assignorSvrID = null;
		assigneeName = null;
	}
	
	/**
	 * A null array throws NullPointerException, unlike the UTF8 setters, which accept null.
	 */
	public void NewAssignorName(char [] chs)
	{
		assignorName = new String(chs);
	}
	
	public void NewAssignorSvrID(char [] chs)
	{
		assignorSvrID = new String(chs);
	}
	
	public void NewAssignorSvrURI(char [] chs)
	{
		assignorSvrURI = new String(chs);
	}
	
	public void NewAssigneeName(char [] chs)
	{
		assigneeName = new String(chs);
	}
	
	public void NewAssignorNameUTF8(String assignorName)
	{
		this.assignorName = assignorName;
	}
	
	public void NewAssignorSvrIDUTF8(String assignorSvrID)
	{
		this.assignorSvrID = assignorSvrID;
	}
	
	public void NewAssignorSvrURIUTF8(String assignorSvrURI)
	{
		this.assignorSvrURI = assignorSvrURI;
	}
	
	public void NewAssigneeNameUTF8(String assigneeName)
	{
		this.assigneeName = assigneeName;
	}
}
