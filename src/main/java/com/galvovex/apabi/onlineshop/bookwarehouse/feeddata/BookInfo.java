/*
 * Holds the fields of one book entry parsed from an ATOM feed, plus the element names and state
 * numbers that the book parser switches on. Text fields start as empty strings, so the parser can
 * append each text chunk as getter plus text. Every setter and adder stores a copy made by
 * LinkInfo.copyNew rather than the caller's object. Links are split into a small cover, a big
 * cover, download links and other links. copyNew gives an independent object whose link lists
 * survive clearBookInfo on the source, which empties and drops its own lists.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse.feeddata;

import java.util.ArrayList;

public class BookInfo {

	/**
	 * constants for the terms within an ATOM 'entry'
	 */
	public static final String LABLE_ENTRY_AUTHOR = "author";
	/**
	 * "name" is matched as a bare element name, so the book parser treats any name element as the
	 * author name, not only one inside author.
	 */
	public static final String LABLE_ENTRY_AUTHOR_NAME = "name";
	public static final String LABLE_ENTRY_CATEGORY_TYPE = "category";
	/**
	 * The category state is entered on an element named "term", not on "category"; the book parser
	 * compares against this constant.
	 */
	public static final String LABLE_ENTRY_CATEGORY_TYPE_LABLE = "term";
	/**
	 * The content element's text becomes the description.
	 */
	public static final String LABLE_ENTRY_CONTENT_TYPE_VALUE = "content";
	public static final String LABLE_ENTRY_TITLE = "title";
	public static final String LABLE_ENTRY_ID = "id";
	public static final String LABLE_ENTRY_TIME = "updated";

	/**
	 * constants for the terms outside an ATOM 'entry'
	 */
	public static final String LABLE_START_INDEX = "startIndex";
	public static final String LABLE_TOTAL_RESULT = "totalResults";
	public static final String LABLE_PER_PAGE = "itemsPerPage";

	/**
	 * parameter values for the states of the receiver automaton
	 */
	public static final int BOOK_TERM_START = 0;
	public static final int BOOK_TERM_TOTAL_RESULT = 1;
	public static final int BOOK_TERM_PER_PAGE = 2;
	public static final int BOOK_TERM_START_INDEX = 3;
	public static final int ENTRY_TERM_TITLE = 4;
	public static final int ENTRY_TERM_ID = 5;
	public static final int ENTRY_TERM_AUTHOR_NAME = 6;
	public static final int ENTRY_TERM_AUTHOR_URI = 7;
	public static final int ENTRY_TERM_UPDATED = 8;
	public static final int ENTRY_TERM_CATEGORY = 9;
	public static final int ENTRY_TERM_DESCRIPTION = 10;
	public static final int ENTRY_TERM_LINK = 11;

	/**
	 * The link sub-states are distinct from states 0 to 11. The book parser has no text case for
	 * them, so text inside a link element is dropped.
	 */
	public static final int ENTRY_TERM_LINK_COVER = 111;
	public static final int ENTRY_TERM_LINK_NEXT = 113;
	public static final int ENTRY_TERM_LINK_PREVIOUS = 112;

	private String mEntryTitle = null;
	private String mEntryBookId = null;
	private String mEntryAuthorName = null;
	private String mEntryTime = null;
	private String mEntryCategories = null;
	private String mEntryDescription = null;

	private LinkInfo mEntryBigCoverLink = null;
	private LinkInfo mEntryCoverLink = null;
	private ArrayList<LinkInfo> mEntryLinks = null;
	private ArrayList<LinkInfo> mDownloadLinks = null;

	/**
	 * Empty strings rather than null let the parser do getTitle() + text on the first chunk. With
	 * null, Java string concatenation would yield "null" followed by the text.
	 */
	public BookInfo() {
		mEntryTitle = "";
		mEntryBookId = "";
		mEntryAuthorName = "";
		mEntryTime = "";
		mEntryCategories = "";
		mEntryDescription = "";
		mEntryBigCoverLink = null;
		mEntryCoverLink = null;
		mEntryLinks = null;
		mDownloadLinks = null;
	}

	/**
	 * Sets the text fields to null and empties, then drops, both link lists; the cover links are
	 * left as they are. The book parser builds a fresh BookInfo at the next entry start rather
	 * than appending to a cleared one.
	 */
	public void clearBookInfo() {
		mEntryTitle = null;
		mEntryBookId = null;
		mEntryAuthorName = null;
		mEntryDescription = null;
		mEntryTime = null;
		mEntryCategories = null;
		if (mEntryLinks != null) {
			mEntryLinks.clear();
			mEntryLinks = null;
		}
		if (mDownloadLinks != null) {
			mDownloadLinks.clear();
			mDownloadLinks = null;
		}
	}

	/**
	 * Text fields are shared by reference, which is harmless for immutable strings. The cover link
	 * and every non-null link in both lists go through LinkInfo.copyNew, so clearing the source
	 * afterwards leaves the copy's lists intact.
	 */
	public BookInfo copyNew() {
		BookInfo destBookInfo = new BookInfo();
		destBookInfo.mEntryTitle = this.mEntryTitle;
		destBookInfo.mEntryBookId = this.mEntryBookId;
		destBookInfo.mEntryAuthorName = this.mEntryAuthorName;
		destBookInfo.mEntryDescription = this.mEntryDescription;
		destBookInfo.mEntryTime = this.mEntryTime;
		destBookInfo.mEntryCategories = this.mEntryCategories;
		// A fresh BookInfo has no cover, so this only depends on whether the source has one.
		if (destBookInfo.mEntryCoverLink == null && this.mEntryCoverLink != null) {
			destBookInfo.mEntryCoverLink = this.mEntryCoverLink.copyNew();
		}
		if (this.mEntryLinks != null) {
			if (destBookInfo.mEntryLinks == null) {
				destBookInfo.mEntryLinks = new ArrayList<LinkInfo>();
			}
			cloneLinks(this.mEntryLinks, destBookInfo.mEntryLinks);
		}
		if (this.mDownloadLinks != null) {
			if (destBookInfo.mDownloadLinks == null) {
				destBookInfo.mDownloadLinks = new ArrayList<LinkInfo>();
			}
			cloneLinks(this.mDownloadLinks, destBookInfo.mDownloadLinks);
		}

		return destBookInfo;
	}

	/**
	 * Overwrites the text fields, even with nulls, but merges links. The cover is taken only if
	 * this object has none, and source links are appended after any already held, so two calls
	 * with the same source double the lists. A null source is a no-op.
	 */
	public void copyValue(BookInfo srcBookInfo) {
		if (srcBookInfo == null) {
			return;
		}

		this.mEntryTitle = srcBookInfo.mEntryTitle;
		this.mEntryBookId = srcBookInfo.mEntryBookId;
		this.mEntryAuthorName = srcBookInfo.mEntryAuthorName;
		this.mEntryDescription = srcBookInfo.mEntryDescription;
		this.mEntryTime = srcBookInfo.mEntryTime;
		this.mEntryCategories = srcBookInfo.mEntryCategories;
		if (this.mEntryCoverLink == null && srcBookInfo.mEntryCoverLink != null) {
			this.mEntryCoverLink = srcBookInfo.mEntryCoverLink.copyNew();
		}
		if (srcBookInfo.mEntryLinks != null) {
			if (this.mEntryLinks == null) {
				this.mEntryLinks = new ArrayList<LinkInfo>();
			}
			cloneLinks(srcBookInfo.mEntryLinks, this.mEntryLinks);
		}
		if (srcBookInfo.mDownloadLinks != null) {
			if (this.mDownloadLinks == null) {
				this.mDownloadLinks = new ArrayList<LinkInfo>();
			}
			cloneLinks(srcBookInfo.mDownloadLinks, this.mDownloadLinks);
		}
	}

	/**
	 * Appends a copy of each non-null source link to the destination, keeping their order. Both
	 * callers in this class create the destination list before calling.
	 */
	public void cloneLinks(ArrayList<LinkInfo> srcEntryLinks, ArrayList<LinkInfo> destEntrylinks) {
		if (srcEntryLinks == null) {
			return;
		}

		if (destEntrylinks == null) {
			destEntrylinks = new ArrayList<LinkInfo>();
		}

		for (int i = 0, size = srcEntryLinks.size(); i < size; i++) {
			LinkInfo linkInfo = srcEntryLinks.get(i);
			if (linkInfo != null) {
				destEntrylinks.add(linkInfo.copyNew());
			}
		}

	}

	public String getTitle() {
		return mEntryTitle;
	}

	public void setTitle(String title) {
		mEntryTitle = title;
	}

	public String getBookId() {
		return mEntryBookId;
	}

	public void setBookId(String bookId) {
		mEntryBookId = bookId;
	}

	public String getAuthorName() {
		return mEntryAuthorName;
	}

	public void setAuthorName(String authorName) {
		mEntryAuthorName = authorName;
	}

	public String getTime() {
		return mEntryTime;
	}

	public void setTime(String entryTime) {
		mEntryTime = entryTime;
	}

	public String getCategories() {
		return mEntryCategories;
	}

	public void setCategories(String entryCategories) {
		mEntryCategories = entryCategories;
	}

	public String getDescription() {
		return mEntryDescription;
	}

	public void setDescription(String entryDescription) {
		mEntryDescription = entryDescription;
	}

	public ArrayList<LinkInfo> getLinks() {
		return mEntryLinks;
	}

	/**
	 * Appends rather than replaces: existing links stay and copies of the given non-null ones
	 * follow. Example: holding 2 links, setLinks with [a, null, b] leaves 4. A null list changes
	 * nothing.
	 */
	public void setLinks(ArrayList<LinkInfo> links) {

		if (links == null) {
			return;
		}
		if (mEntryLinks == null) {
			mEntryLinks = new ArrayList<LinkInfo>();
		}
		int nLen = links.size();
		for (int i = 0; i < nLen; i++) {
			LinkInfo linkInfo = links.get(i);
			if (null != linkInfo) {
				mEntryLinks.add(linkInfo.copyNew());
			}
		}
	}

	/**
	 * A null link is ignored. Otherwise the list is created on first use and a copy is added, so
	 * later changes to the caller's object do not reach this list.
	 */
	public void addLinks(LinkInfo link) {
		if (link == null) {
			return;
		} else if (mEntryLinks == null) {
			mEntryLinks = new ArrayList<LinkInfo>();
		}

		LinkInfo newLink = link.copyNew();

		mEntryLinks.add(newLink);
	}

	public ArrayList<LinkInfo> getDownloadLinks() {
		return mDownloadLinks;
	}

	/**
	 * Same append-and-copy rule as setLinks, applied to the download links.
	 */
	public void setDownloadLinks(ArrayList<LinkInfo> links) {
		if (links == null) {
			return;
		}
		if (mDownloadLinks == null) {
			mDownloadLinks = new ArrayList<LinkInfo>();
		}

		int nLen = links.size();
		for (int i = 0; i < nLen; i++) {
			LinkInfo linkInfo = links.get(i);
			if (null != linkInfo) {
				mDownloadLinks.add(linkInfo.copyNew());
			}
		}
	}

	public void addDownloadLinks(LinkInfo link) {
		if (link == null) {
			return;
		} else if (mDownloadLinks == null) {
			mDownloadLinks = new ArrayList<LinkInfo>();
		}

		LinkInfo newLink = link.copyNew();

		mDownloadLinks.add(newLink);
	}

	/**
	 * Replaces any earlier small cover with a copy of the argument.
	 */
	public void setCoverLink(LinkInfo entryCoverLink) {
		this.mEntryCoverLink = entryCoverLink.copyNew();
	}

	public LinkInfo getCoverLink() {
		return this.mEntryCoverLink;
	}

	/**
	 * Returns null when no small cover link has been set.
	 */
	public String getCoverUrl() {
		if (this.mEntryCoverLink != null) {
			return this.mEntryCoverLink.getLinkUrl();
		}
		return null;
	}

	/**
	 * A null argument leaves the current big cover in place.
	 */
	public void setBigCoverLink(LinkInfo entryBigCoverLink) {
		if (entryBigCoverLink == null) {
			return;
		}
		this.mEntryBigCoverLink = entryBigCoverLink.copyNew();
	}

	public LinkInfo getBigCoverLink() {
		return this.mEntryBigCoverLink;
	}
}
