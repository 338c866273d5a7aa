/*
 * Mutable pair of public integer x and y offsets, both starting at zero.
 */
package com.galvovex.apabikit.view.common;

/**
 * offset structure.
 */
public class Offset {
	public int x;								
	public int y;								
};
