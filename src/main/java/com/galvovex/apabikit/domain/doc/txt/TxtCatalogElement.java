/*
 * One chapter entry in a text-file catalog: a title and a character position. Leading whitespace
 * is stripped from the title when the entry is built through the two-argument constructor.
 */
package com.galvovex.apabikit.domain.doc.txt;

import java.io.Serializable;

public class TxtCatalogElement implements Serializable {
	/**
	 * Tag names for the fields of a catalog node.
	 */
	public static final transient String CATALOGNODETAG = "CatalogNode";
	public static final transient String TITLETAG = "Title";
	public static final transient String POSINCHARTAG = "PosInChar";
	public static final transient String CHARSIZETAG = "CharSize";
	public static final transient String FILEPATHTAG = "FilePath";

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -1891005428570033287L;

	public String title = null; // 本章节的标题
	public long pos = 0;

	public TxtCatalogElement() {

	}

	/**
	 * Only this constructor trims the title. The no-argument constructor and direct field writes
	 * leave it untouched.
	 */
	public TxtCatalogElement(String title, long pos) {
		this.title = title;
		this.pos = pos;

		removeHeadBlanks();
	}

	public String getTitle() {
		return title;
	}

	public long getOffset() {
		return pos;
	}

	/**
	 * Treats the space and control codes 9 through 13 (tab through carriage return) as blank.
	 */
	private boolean isBlank(char c) {
		return c == ' ' || (c >= 9 && c <= 13);
	}

	/**
	 * For example, a title of two spaces and "Ch1" gives a first value of 2, leaving "Ch1". An
	 * all-blank title keeps first at 0 and stays unchanged.
	 */
	private void removeHeadBlanks() {
		if (title == null || title.length() == 0) {
			return;
		}

		int first = 0;
		int length = title.length();
		for (int i = 0; i < length; i++) {
			char c = title.charAt(i);
			if (!isBlank(c)) {
				first = i;
				break;
			}
		}

		if (first > 0) {
			title = title.substring(first);
		}
	}
}
