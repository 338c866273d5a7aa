/*
 * Parses a catalog feed into CatalogInfo objects, one per entry, each deep-copied into
 * BookWarehouseUI.mBooksMgr when its entry closes. A CatalogInfo exists only between an entry's
 * start and end. Title, id, content and link elements are recorded only while it exists, so the
 * feed's own title and id are ignored. Text for title, id and content is appended chunk by chunk
 * and trimmed when an element closes in that state.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseUI;
import com.galvovex.apabi.onlineshop.bookwarehouse.SaxXmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class BookWarehouseCatalog extends DefaultHandler2 {

	// parser states: 0 entry, 2 title, 3 link, 31 cover link, 4 other, 5 id, 6 content
	private int mCurState = -1;
	private CatalogInfo mCatalogInfo = null;

	public void characters(char[] ch, int start, int length) throws SAXException {
		// Outside an entry there is nothing to fill, so text is dropped.
		if (mCatalogInfo == null) {
			return;
		}

		String text = new String(ch, start, length);
		// Whitespace-only chunks are skipped. This also drops the whitespace between elements
		// while the state still names the last field.
		if (text.trim().length() == 0) {
			return;
		}

		if (text.contains("\n")) {
			text = text.replaceAll("\n", "");
		}
		if (text.contains("\t")) {
			text = text.replaceAll("\t", "");
		}

		if (text == null) {
			return;
		}
		// Unlike in the book parser, chunks are not trimmed one by one, so inner spaces survive:
		// "Science " then "Fiction" gives "Science Fiction".
		switch (mCurState) {
		case 2:
			mCatalogInfo.setTitle(mCatalogInfo.getTitle() + text);
			break;
		case 5:
			mCatalogInfo.setId(mCatalogInfo.getId() + text);
			break;
		case 6:
			mCatalogInfo.setDescription(mCatalogInfo.getDescription() + text);
			break;
		default:
			break;
		}
		super.characters(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		boolean isEntry = localName.equals("entry");
		if (mCatalogInfo != null) {
			if (mCurState == 2 && mCatalogInfo.getTitle() != null) {
				mCatalogInfo.setTitle(mCatalogInfo.getTitle().trim());
			} else if (mCurState == 5 && mCatalogInfo.getId() != null) {
				mCatalogInfo.setId(mCatalogInfo.getId().trim());
			} else if (mCurState == 6 && mCatalogInfo.getDescription() != null) {
				mCatalogInfo.setDescription(mCatalogInfo.getDescription().trim());
			}
		}
		if (isEntry) {
			// On success the working object is dropped so that the next entry start makes a fresh
			// one. If deepCopy throws, the trace is printed, the state goes back to 0 and the same
			// CatalogInfo stays, so the next entry's text appends onto these fields.
			try {
				BookWarehouseUI.mBooksMgr.addFeedCatalogs(mCatalogInfo.deepCopy());
				mCatalogInfo = null;
				return;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				this.mCurState = 0;
			}
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// An entry start while an object is already held keeps that object and its state.
		if (localName.equals("entry")) {
			if (mCatalogInfo == null) {
				mCurState = 0;
				mCatalogInfo = new CatalogInfo();
			}
		} else if (localName.equals("title")) {
			if (mCatalogInfo == null) {
				return;
			}
			mCurState = 2;
		} else if (localName.equals("link")) {
			if (mCatalogInfo == null) {
				return;
			}
			if (null == attributes) {
				return;
			}
			mCurState = 3;
			LinkInfo linkInfo = SaxXmlParser.getLink(attributes);
			// Only small covers are stored, with state 31. A big cover is ignored and leaves the
			// state at 3.
			if (linkInfo.isCoverLink()) {
				if (linkInfo.isSmallCoverLink()) {
					mCatalogInfo.setCoverLink(linkInfo);
					mCurState = 31;
				}
			} else {
				if (linkInfo != null) {
					mCatalogInfo.setLink(linkInfo);
				}
			}
		} else if (localName.equals("id")) {
			if (mCatalogInfo == null) {
				return;
			}
			mCurState = 5;
		} else if (localName.equals("content")) {
			if (mCatalogInfo == null) {
				return;
			}
			mCurState = 6;
		} else {
			mCurState = 4;
		}

		super.startElement(uri, localName, qName, attributes);
	}
}
