/*
 * Holds one outline entry; NewTitle builds its title from a char array.
 */
package com.galvovex.pdfkit;

public class PDFOutlineItemInfo {
	public int index;
	public String title;
	public boolean isopen;
	public boolean haschild;
	
	public void NewTitle(char[] str)
	{
		title = new String(str);
	}
}
