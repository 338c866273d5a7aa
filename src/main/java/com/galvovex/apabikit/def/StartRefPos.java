package com.galvovex.apabikit.def;

public class StartRefPos extends RefPos
{
	private static final long serialVersionUID = -6690850728281254482L;

	@Override
	public String getType()
	{
		return "Start";
	}
}
