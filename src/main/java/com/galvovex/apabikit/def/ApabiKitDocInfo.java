package com.galvovex.apabikit.def;

/**
 * Book information handed to the kit's caller. number is the total page count.
 */
public class ApabiKitDocInfo {
	public String title;
	public String author;
	public String publisher;
	public int number;
}
