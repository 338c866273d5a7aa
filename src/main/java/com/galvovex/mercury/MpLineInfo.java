/*
 * Holds one laid-out text line: the index of its first char, how many chars it has, its start
 * point and its largest ascent and descent, from which the integer box edges are derived.
 */
package com.galvovex.mercury;

public class MpLineInfo {
	public int nStartPos = -1;
	public int nCharCount = 0;
	public double dXStart = 0,dYStart = 0;
	public double dMaxAscent = 0, dMaxDescent = 0;
	
	/**
	 * The end is exclusive: a start of 10 with 5 chars gives 15, one past the last char.
	 */
	public int getEndPos(){
		return nStartPos + nCharCount;
	}
	/**
	 * Each edge is cut to int before subtracting; yStart 100, ascent 20 and descent -5 give top
	 * 80, bottom 105 and height 25.
	 */
	public int getHeight(){
		int nTop = (int)(dYStart - dMaxAscent);
		int nBottom = (int)(dYStart - dMaxDescent);
		return nBottom - nTop;
	}
	public int getLeft(){
		return (int)dXStart;
	}
	public int getTop(){
		return (int)(dYStart - dMaxAscent);
	}
	public int getBottom(){
		return (int)(dYStart - dMaxDescent);
	}
	
	/**
	 * Both edges count as inside.
	 */
	public boolean isContainedVertically(int y){
		return ((y>=getTop())&&(y<=getBottom()));
	}
	
	@Override
	public String toString(){
		return String.format("top %d bottom %d start Index %d , chars count %d",getTop(),getBottom(),nStartPos,nCharCount);
	}
}
