/*
 * Top-level SAX handler for a feed whose kind is not known in advance. It works out the kind from
 * the first elements, records it in the shared BookWarehouseUI.mBooksMgr, and then forwards every
 * event to either the book parser or the catalog parser. An entry element seen first makes the
 * feed a catalog; a totalResults element seen before any entry makes it a book feed. The element
 * that settles the kind is forwarded too, so the chosen parser sees it. The type is read from
 * mBooksMgr on each event and startDocument does not reset it, so it carries over from whatever
 * that manager holds when parsing begins.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseUI;
import com.galvovex.apabi.onlineshop.bookwarehouse.SaxXmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class BookWarehouse extends DefaultHandler2 {

	/**
	 * Static, so every instance shares it; the constructor and endDocument reset it. It records
	 * that an entry opened while the kind was still undecided.
	 */
	public static boolean mEntryStarted = false;
	private BookWarehouseBook mBookHandle = null;
	private BookWarehouseCatalog mCatalogHandle = null;

	public BookWarehouse() {
		mBookHandle = new BookWarehouseBook();
		mCatalogHandle = new BookWarehouseCatalog();
		mEntryStarted = false;
	}

	// feed type: 0 = not yet known, 1 = catalog feed, 2 = book feed
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text that arrives while the type is still unknown is dropped.
		if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_BOOK) {
			mBookHandle.characters(ch, start, length);
		} else if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_CATALOG) {
			mCatalogHandle.characters(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		mEntryStarted = false;
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_UNKNOWN) {
			return;
		}
		if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_BOOK) {
			mBookHandle.endElement(uri, localName, qName);
		} else if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_CATALOG) {
			mCatalogHandle.endElement(uri, localName, qName);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		// initialize
		mBookHandle.startDocument();
		mCatalogHandle.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (BookWarehouseUI.mBooksMgr.getType() == SaxXmlParser.TYPE_UNKNOWN) {
			if ("entry".equalsIgnoreCase(localName)) {
				mEntryStarted = true;
				// first judgement
				BookWarehouseUI.mBooksMgr.setType(SaxXmlParser.TYPE_CATALOG);
				mCatalogHandle.startElement(uri, localName, qName, attributes);
			}
			// While the kind is undecided, feed-level links that are both search links and
			// searchable become the current search link in mBooksMgr.
			if ("link".equalsIgnoreCase(localName)) {
				if (mEntryStarted) {
					return; // only feed-level links outside an entry are checked here
				}
				if (null == attributes) {
					return;
				}
				LinkInfo linkInfo = SaxXmlParser.getLink(attributes);
				if (linkInfo.isSearchLink() && linkInfo.isSearchableLink()) {
					BookWarehouseUI.mBooksMgr.setCurSearchLink(linkInfo);
				}
			}
			// Compared ignoring case. Example: feed, link, totalResults, entry gives a book feed,
			// while feed, entry, totalResults gives a catalog.
			if (BookInfo.LABLE_TOTAL_RESULT.equalsIgnoreCase(localName)) {
				// second judgement
				if (!mEntryStarted) {
					BookWarehouseUI.mBooksMgr.setType(SaxXmlParser.TYPE_BOOK);
					mBookHandle.startElement(uri, localName, qName, attributes);
				}
			}
		} else if (SaxXmlParser.TYPE_BOOK == BookWarehouseUI.mBooksMgr.getType()) {
			mBookHandle.startElement(uri, localName, qName, attributes);
		} else if (SaxXmlParser.TYPE_CATALOG == BookWarehouseUI.mBooksMgr.getType()) {
			mCatalogHandle.startElement(uri, localName, qName, attributes);
		}

	}
}
