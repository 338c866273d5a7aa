package com.galvovex.commondef;

public class Hyphen {
	private int language;

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getLanguage() {
		return language;
	}
}
