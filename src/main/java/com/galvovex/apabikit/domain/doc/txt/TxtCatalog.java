/*
 * Serializable table of contents for a text file, holding its character count, its path and an
 * ordered list of chapter entries.
 */
package com.galvovex.apabikit.domain.doc.txt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TxtCatalog implements Serializable
{

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -8421517825818213468L;

	// TXT文件目录由字符大小、TXT文件路径、目录list组成
	private List<TxtCatalogElement> mElements = null;
	private long mSize = 0;
	private String mFilePath = null;

	public TxtCatalog() {
		mElements = new ArrayList<TxtCatalogElement>();
		mSize = 0;
		mFilePath = null;
	}

	/**
	 * Delegates to the default constructor first so the element list exists before size and path
	 * are set.
	 */
	public TxtCatalog(long characterSize, String filepath) {
		this();

		mSize = characterSize;
		mFilePath = filepath;
	}

	/**
	 * Returns null only if the list was replaced by null. An out-of-range index still throws from
	 * `List.get`.
	 */
	public TxtCatalogElement getElement(int index)
	{
		if (mElements == null) {
			return null;
		}

		return mElements.get(index);
	}

	public void addElement(TxtCatalogElement elem)
	{
		mElements.add(elem);
	}

	public boolean deleteElement(TxtCatalogElement elem)
	{
		if (mElements == null) {
			return false;
		}

		return mElements.remove(elem);
	}

	/**
	 * Rejects indices outside 0 to size-1 by returning false instead of throwing.
	 */
	public boolean deleteElement(int elementIndex)
	{
		if (mElements == null || elementIndex < 0
				|| elementIndex >= mElements.size()) {
			return false;
		}

		mElements.remove(elementIndex);

		return true;
	}

	/**
	 * Stores the caller's list itself, so later changes through either reference affect both.
	 */
	public void setElements(List<TxtCatalogElement> elements)
	{
		mElements = elements;
	}

	public long getCharactersSize() {
		return mSize;
	}

	public String getFilePath() {
		return mFilePath;
	}

	public List<TxtCatalogElement> getElements()
	{
		return mElements;
	}

	public boolean isEmpty() {
		return mElements == null || mElements.isEmpty();
	}
}
