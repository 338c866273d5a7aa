/*
 * Decides from a feed's first entry whether it holds books or catalogs. If that entry element
 * carries an author attribute, the shared BookWarehouseUI.mBooksMgr type becomes book, otherwise
 * catalog. The flags are static, so one instance's result is seen by all until a constructor
 * resets them.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseUI;
import com.galvovex.apabi.onlineshop.bookwarehouse.SaxXmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class BookWarehouseQuickAnalyst extends DefaultHandler2 {

	public static boolean mEntryStarted = false;
	/**
	 * Static, and like mEntryStarted the constructor resets it.
	 */
	public static boolean mHasAuthor = false;

	public BookWarehouseQuickAnalyst() {

		mEntryStarted = false;
		mHasAuthor = false;
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	// decides the feed type (2 = book, 1 = catalog) at the end of an entry
	public void endElement(String uri, String localName, String qName) throws SAXException {

		if (localName.equals("entry")) {
			if (mEntryStarted && mHasAuthor) {
				BookWarehouseUI.mBooksMgr.setType(SaxXmlParser.TYPE_BOOK);
			} else {
				BookWarehouseUI.mBooksMgr.setType(SaxXmlParser.TYPE_CATALOG);
			}
			// super.endDocument is the library's empty default, so parsing continues past the
			// entry.
			super.endDocument();
		}
	}

	public int getType() {
		return BookWarehouseUI.mBooksMgr.getType();
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		if ("entry".equalsIgnoreCase(localName)) {
			// Only the first entry is examined. Later entries leave both flags unchanged, so each
			// entry end sets the same type.
			if (mEntryStarted) {
				return;
			}
			mEntryStarted = true;

			// The attribute is read from the entry element itself; an author child element does
			// not count.
			if (attributes.getValue(BookInfo.LABLE_ENTRY_AUTHOR) != null) {
				mHasAuthor = true;
			}

			endEntity("entry");
		}

	}
}
