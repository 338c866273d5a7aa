/*
 * A BooksManageAssistant subclass with no state or behavior of its own.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

public class NewBooksManageAssistant extends BooksManageAssistant {
	public NewBooksManageAssistant() {
		super();
	}
}
