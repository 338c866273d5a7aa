/*
 * Adds nothing to BooksManageAssistant; every list and window operation is inherited.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

public class CategoryBooksManageAssistant extends BooksManageAssistant {

	public CategoryBooksManageAssistant() {
		super();
	}
}
