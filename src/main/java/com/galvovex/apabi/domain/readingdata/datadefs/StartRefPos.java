/*
 * Marks the start of a segment; it takes all position data from RefPos and only names its XML node
 * Start.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import com.galvovex.apabi.domain.readingdata.basics.RefPos;

public class StartRefPos extends RefPos
{
	
	private static final long serialVersionUID = -6690850728281254482L;

	
	public StartRefPos()
	{
		super();
	}
	
	@Override
	public String getType()
	{
		return "Start";
	}
}
