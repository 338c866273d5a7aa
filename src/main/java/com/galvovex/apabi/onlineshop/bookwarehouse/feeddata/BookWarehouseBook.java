/*
 * Parses a book feed as a small state machine. startElement picks a state from the element name,
 * characters appends text to the field that state names, and endElement trims and, at the end of
 * each entry, hands a copy of the finished BookInfo to BookWarehouseUI.mBooksMgr. Paging values
 * and previous and next links go straight to that shared manager. Titles, ids, authors, times,
 * categories, descriptions and the other links go into the working BookInfo, which is created anew
 * at every entry start.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import com.galvovex.apabi.onlineshop.bookwarehouse.BookWarehouseUI;
import com.galvovex.apabi.onlineshop.bookwarehouse.SaxXmlParser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class BookWarehouseBook extends DefaultHandler2 {

	/**
	 * The working entry is null until the first entry element opens, which is why each field case
	 * checks it.
	 */
	private BookInfo mBookInfo = null;
	/**
	 * endElement only resets the state at an entry's end, so text after a closing tag still lands
	 * in the last state. For most states that text is whitespace that trims to nothing; for a
	 * title or description, a whitespace-only chunk returns early.
	 */
	private int mCurrentState = BookInfo.BOOK_TERM_START;

	public void characters(char[] ch, int start, int length) throws SAXException {
		String text = new String(ch, start, length);
		// A title or description keeps the spaces at the edges of its chunks and is trimmed when it
		// ends.
		if (mCurrentState != BookInfo.ENTRY_TERM_TITLE && mCurrentState != BookInfo.ENTRY_TERM_DESCRIPTION) {
			text = text.trim();
		} else if (text.trim().length() == 0) {
			return;
		}

		// Newlines and tabs are removed even inside titles and descriptions, so "Foo\nBar" becomes
		// "FooBar".
		if (text.contains("\n")) {
			text = text.replaceAll("\n", "");
		}
		if (text.contains("\t")) {
			text = text.replaceAll("\t", "");
		}

		if (text == null) {
			return;
		}

		// One element's text can arrive in several chunks, so every case appends instead of
		// replacing. Each chunk but a title's or description's is trimmed first, so "A " then "B"
		// gives "AB".
		switch (mCurrentState) {
		case BookInfo.BOOK_TERM_TOTAL_RESULT:
			// Paging values are appended to the string mBooksMgr already holds. Example: starting
			// from an empty string, chunks "2" then "5" give "25".
			setTotalBooks(BookWarehouseUI.mBooksMgr.getTotal() + text);
			break;
		case BookInfo.BOOK_TERM_PER_PAGE:
			setPerPageItems(BookWarehouseUI.mBooksMgr.getPerPageItems() + text);
			break;
		case BookInfo.BOOK_TERM_START_INDEX:
			setStartIndex(BookWarehouseUI.mBooksMgr.getStartIndex() + text);
			break;
		case BookInfo.ENTRY_TERM_TITLE:
			if (mBookInfo != null) {
				mBookInfo.setTitle(mBookInfo.getTitle() + text);
			}
			break;
		case BookInfo.ENTRY_TERM_ID:
			if (mBookInfo != null) {
				mBookInfo.setBookId(mBookInfo.getBookId() + text);
			}
			break;
		case BookInfo.ENTRY_TERM_AUTHOR_NAME:
			if (mBookInfo != null) {
				mBookInfo.setAuthorName(mBookInfo.getAuthorName() + text);
			}
			break;
		case BookInfo.ENTRY_TERM_UPDATED:
			if (mBookInfo != null) {
				mBookInfo.setTime(mBookInfo.getTime() + text);
			}
			break;
		case BookInfo.ENTRY_TERM_CATEGORY:
			if (mBookInfo != null) {
				mBookInfo.setCategories(mBookInfo.getCategories() + text);
			}
			break;
		case BookInfo.ENTRY_TERM_DESCRIPTION:
			if (mBookInfo != null) {
				mBookInfo.setDescription(mBookInfo.getDescription() + text);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Trimming happens on whichever element closes while the state is title or description,
		// normally the title or content element itself. Example: " Moby Dick " becomes "Moby
		// Dick".
		if (mCurrentState == BookInfo.ENTRY_TERM_TITLE && mBookInfo != null && mBookInfo.getTitle() != null) {
			mBookInfo.setTitle(mBookInfo.getTitle().trim());
		}
		if (mCurrentState == BookInfo.ENTRY_TERM_DESCRIPTION && mBookInfo != null && mBookInfo.getDescription() != null) {
			mBookInfo.setDescription(mBookInfo.getDescription().trim());
		}
		// A copy is handed over because clearTempVar next nulls the working object's text and
		// empties its link lists. Without the copy, the manager's book would lose them.
		if (localName.equals("entry")) {
			BookWarehouseUI.mBooksMgr.addFeedBooks(mBookInfo.copyNew());
			clearTempVar();
			mCurrentState = BookInfo.BOOK_TERM_START;
		}
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Every element start first returns to the idle state, so an element with no case here has
		// its text dropped.
		mCurrentState = BookInfo.BOOK_TERM_START;

		if (localName.equals(BookInfo.LABLE_TOTAL_RESULT)) {
			mCurrentState = BookInfo.BOOK_TERM_TOTAL_RESULT;
		} else if (localName.equals(BookInfo.LABLE_PER_PAGE)) {
			mCurrentState = BookInfo.BOOK_TERM_PER_PAGE;
		} else if (localName.equals(BookInfo.LABLE_START_INDEX)) {
			mCurrentState = BookInfo.BOOK_TERM_START_INDEX;
		} else if (localName.equals("entry")) {
			reInitTempVar();
		}

		// A paging element has already taken its state, so the entry-field names below are
		// skipped.
		if (mCurrentState != BookInfo.BOOK_TERM_START) {
			return;
		}

		if (localName.equals(BookInfo.LABLE_ENTRY_TITLE)) {
			mCurrentState = BookInfo.ENTRY_TERM_TITLE;
		} else if (localName.equals(BookInfo.LABLE_ENTRY_ID)) {
			mCurrentState = BookInfo.ENTRY_TERM_ID;
		} else if (localName.equals(BookInfo.LABLE_ENTRY_AUTHOR_NAME)) {
			mCurrentState = BookInfo.ENTRY_TERM_AUTHOR_NAME;
		} else if (localName.equals(BookInfo.LABLE_ENTRY_TIME)) {
			mCurrentState = BookInfo.ENTRY_TERM_UPDATED;
		} else if (localName.equals(BookInfo.LABLE_ENTRY_CATEGORY_TYPE_LABLE)) {
			mCurrentState = BookInfo.ENTRY_TERM_CATEGORY;
		} else if (localName.equals(BookInfo.LABLE_ENTRY_CONTENT_TYPE_VALUE)) {
			mCurrentState = BookInfo.ENTRY_TERM_DESCRIPTION;
		} else if (localName.equals("link")) {
			if (null == attributes) {
				return;
			}
			mCurrentState = BookInfo.ENTRY_TERM_LINK;

			// sort the link into previous, next, cover, download or other links
			LinkInfo linkInfo = SaxXmlParser.getLink(attributes);
			// Previous and next links are feed paging links and go to mBooksMgr even outside an
			// entry.
			if (linkInfo.isPreviousLink()) {
				setPreviousUrl(linkInfo);
				mCurrentState = BookInfo.ENTRY_TERM_LINK_PREVIOUS;
			} else if (linkInfo.isNextLink()) {
				setNextUrl(linkInfo);
				mCurrentState = BookInfo.ENTRY_TERM_LINK_NEXT;
			} else if (mBookInfo != null) {
				if (linkInfo.isCoverLink()) {
					if (linkInfo.isSmallCoverLink()) {
						mBookInfo.setCoverLink(linkInfo);
					} else {
						mBookInfo.setBigCoverLink(linkInfo);
					}
					mCurrentState = BookInfo.ENTRY_TERM_LINK_COVER;
				} else if (linkInfo.isAcquisition()) {
					if (linkInfo.isDownloadable()) {
						mBookInfo.addDownloadLinks(linkInfo);
					}
				} else {
					mBookInfo.addLinks(linkInfo);
				}
			}
		}
	}

	/**
	 * Replaces the working entry with a fresh one whose text fields are empty strings, ready for
	 * appending.
	 */
	private void reInitTempVar() {
		if (mBookInfo != null) {
			mBookInfo = null;
		}
		mBookInfo = new BookInfo();
	}

	/**
	 * Clears rather than nulls the entry, so between entries mBookInfo is non-null with null text
	 * fields until the next entry start replaces it.
	 */
	private void clearTempVar() {
		if (mBookInfo != null) {
			mBookInfo.clearBookInfo();
		}
	}

	public void setTotalBooks(String totalBooks) {
		BookWarehouseUI.mBooksMgr.setTotal(totalBooks);
	}

	public void setPerPageItems(String perPageItems) {
		BookWarehouseUI.mBooksMgr.setPerPageItems(perPageItems);
	}

	public void setStartIndex(String startIndex) {
		BookWarehouseUI.mBooksMgr.setStartIndex(startIndex);
	}

	public void setPreviousUrl(LinkInfo previousUrl) {
		BookWarehouseUI.mBooksMgr.setPreviousUrl(previousUrl);
	}

	public void setNextUrl(LinkInfo nextUrl) {
		BookWarehouseUI.mBooksMgr.setNextUrl(nextUrl);
	}
}
