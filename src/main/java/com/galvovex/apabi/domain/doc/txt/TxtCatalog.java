/*
 * Serializable table of contents for a text file. It holds an ordered list of TxtCatalogElement
 * entries plus the file path and the file's size in characters, both given at construction.
 */
package com.galvovex.apabi.domain.doc.txt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TxtCatalog implements Serializable {
    private static final long serialVersionUID = -8421517825818213468L;

    private List<TxtCatalogElement> mElements = null;

    private long mSize = 0L;

    private String mFilePath = null;

    public TxtCatalog() {
        mElements = new ArrayList<TxtCatalogElement>();
        mSize = 0L;
        mFilePath = null;
    }

    public TxtCatalog(long charactersSize, String filePath) {
        this();
        this.mSize = charactersSize;
        this.mFilePath = filePath;
    }

    public TxtCatalogElement getElement(int idx) {
        if (mElements == null) {
            return null;
        }
        // An index outside the list makes the list throw IndexOutOfBoundsException, whereas
        // deleteElement(int) returns false instead.
        return mElements.get(idx);
    }

    public void addElement(TxtCatalogElement e) {
        mElements.add(e);
    }

    public boolean deleteElement(TxtCatalogElement e) {
        if (mElements == null) {
            return false;
        }
        // TxtCatalogElement has no equals method, so this removes the first entry that is the same
        // object.
        return mElements.remove(e);
    }

    public boolean deleteElement(int elementIndex) {
        if (mElements == null || elementIndex < 0 || elementIndex >= mElements.size()) {
            return false;
        }
        mElements.remove(elementIndex);
        return true;
    }

    public void setElements(List<TxtCatalogElement> elementList) {
        // Keeps the given list itself, so later changes the caller makes to it show here. Passing
        // null makes isEmpty true and getElement return null.
        mElements = elementList;
    }

    public long getCharactersSize() {
        return mSize;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public List<TxtCatalogElement> getElements() {
        return mElements;
    }

    public boolean isEmpty() {
        return mElements == null || mElements.isEmpty();
    }
}
