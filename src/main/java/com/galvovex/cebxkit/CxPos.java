package com.galvovex.cebxkit;

import java.io.Serializable;

public class CxPos implements Serializable {
	private static final long serialVersionUID = 1L;
	public double xpos;
	public double ypos;
}
