/*
 * A mutable pair of int bounds, with no check that start is at most end.
 */
package com.galvovex.apabikit.view.txt;

public class KeyRange {
	public int start;
	public int end;
}
