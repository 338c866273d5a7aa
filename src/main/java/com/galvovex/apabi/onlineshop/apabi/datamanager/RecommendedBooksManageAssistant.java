/*
 * Inherits all record storage and positional reads from BooksManageAssistant unchanged.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

public class RecommendedBooksManageAssistant extends BooksManageAssistant {
	public RecommendedBooksManageAssistant() {
		super();
	}
}
