package com.galvovex.apabikit.def;

public class EndRefPos extends RefPos
{
	private static final long serialVersionUID = 7331901553429399075L;

	@Override
	public String getType()
	{
		return "End";
	}
}
