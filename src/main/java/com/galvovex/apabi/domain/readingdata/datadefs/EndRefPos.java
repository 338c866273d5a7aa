/*
 * Marks the end of a segment; it takes all position data from RefPos and only names its XML node
 * End.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import com.galvovex.apabi.domain.readingdata.basics.RefPos;

public class EndRefPos extends RefPos
{
	private static final long serialVersionUID = 7331901553429399075L;
	
	
	public EndRefPos()
	{
		super();
	}
	
	@Override
	public String getType()
	{
		return "End";
	}
}
