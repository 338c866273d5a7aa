/*
 * Holds the license version, uid and system strings. Each can be set from a copied char array or
 * from a String stored as given.
 */
package com.galvovex.drmkit;

public class DmCLicense {
	public String version;
	public String uid;
	public String system;
	/**
	 * Not set by the constructor or any method here, so it stays null until assigned.
	 */
	public DmCAgreement cAgreement;
	
	public DmCLicense() {
		version = null;
		uid = null;
		system = null;
	}
	
	public void NewUid(char [] chs)
	{
		uid = new String(chs);
	}
	
	public void NewVersion(char [] chs)
	{
		version = new String(chs);
	}
	
	public void NewSystem(char [] chs)
	{
		system = new String(chs);
	}
	
	public void NewUidUTF8(String uid)
	{
		this.uid = uid;
	}
	
	public void NewVersionUTF8(String version)
	{
		this.version = version;
	}
	
	public void NewSystemUTF8(String system)
	{
		this.system = system;
	}
}
