/*
 * Plain record of one asset's identifiers, descriptive text and rights/content URIs, all
 * defaulting to empty strings.
 */
package com.galvovex.apabi.juscenter;

public final class AssetInfo{
	public String RelID = "";
	public String KeyInfo = "";
	public String AssetID = "";
	public String FileUID ="";
	public String Name = "";
	public String Author = "";
	public String Price = "";
	public String Description = "";
	public String RightsIssuerURI = "";
	public String RightsIssuerURIType = "";
	public String ContentURI = "";
}
