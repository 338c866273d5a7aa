/*
 * Holds one laid-out element of a flow row: its type, visibility, text, baseline point, page and
 * reference ids, and bounding box. The setters take a char array and raw numbers, and the getters
 * expose a text element as a single character at a float position.
 */
package com.galvovex.cebxkit;

import com.galvovex.commondef.CommonRect;

import java.io.Serializable;

public class CxFlowElemInfo implements Serializable {
	private static final long serialVersionUID = 3694308697939604737L;
	static transient public final int DK_FLOWELEMTYPE_UNKNOWN = 0;
	static transient public final int DK_FLOWELEMTYPE_TEXT = 1;
	static transient public final int DK_FLOWELEMTYPE_IMAGE = 2;
	public int elemtype;
	public boolean visible;
	public String chtext;
	public CxPos baselinepos;
	public long pageid;
	public long grefid;
	public CommonRect boundary;

	public CxFlowElemInfo() {
		elemtype = DK_FLOWELEMTYPE_UNKNOWN;
		visible = true;
		chtext = null;
		baselinepos = new CxPos();
		pageid = 0;
		grefid = 0;
		boundary = new CommonRect();
	}

	public void Newchtext(char[] _chtext) {
		chtext = new String(_chtext);
	}

	public void Setbaselinepos(double xpos, double ypos) {
		baselinepos.xpos = xpos;
		baselinepos.ypos = ypos;
	}

	public void Setboundary(float b0, float b1, float b2, float b3) {
		boundary.SetRectValue(b0, b1, b2, b3);
	}
	
	/**
	 * Returns the first character of chtext, or a space when chtext is empty.
	 */
	public char getText(){
		char c = ' ';
		if(chtext.length()>=1)
			c=chtext.charAt(0);
		return c;
	}
	
	public boolean isTypeOfText(){
		return elemtype==DK_FLOWELEMTYPE_TEXT;
	}
	
	public float getPosX(){
		return (float)baselinepos.xpos;
	}
	
	public float getPosY(){
		return (float)baselinepos.ypos;
	}
}
