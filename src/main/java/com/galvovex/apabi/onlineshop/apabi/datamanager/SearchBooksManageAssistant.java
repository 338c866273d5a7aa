/*
 * Only a distinct type; all behavior comes from BooksManageAssistant.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

public class SearchBooksManageAssistant extends BooksManageAssistant {
	public SearchBooksManageAssistant() {
		super();
	}
}
