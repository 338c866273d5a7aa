package com.galvovex.apabi.domain.doc.pdf;

import android.content.Context;

import com.galvovex.apabi.domain.BookmarkRecord;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.XmlDomUtil;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class represents a PDF bookmark with a specific structure like real book's bookmark.
 * 
 */
public class PDFBookmarkRecord extends BookmarkRecord {

	private static final long   serialVersionUID = 3613307172437141909L;
	/**
	 * Tag name of the page number element written by doSave and read back by doLoad; changing it
	 * stops bookmarks saved earlier from loading their page.
	 */
	private static final String PAGENO = "PageNo";
	
	/**
	 * A positive value as the page number means this object are valid; -1 represents an invalid value.
	 */
	private int mPageNo = -1; 
	
	/**
	 * Default constructor, give mPageNo an invalid value.
	 */
	public PDFBookmarkRecord() {}
	
	/**
	 * Constructor with parameters, set page number and title.
	 * @param pageNo
	 * @param title
	 */
	public PDFBookmarkRecord(int pageNo, String title){
		mPageNo = pageNo;
		setTitle(title);
	}
	
	public void setNowAsCreationTime(){
		super.addNowTime2BookmarkRecord();
	}
	
	/**
	 * Judge whether the object are valid or not. 
	 * the valid condition is : mPageNo >= 1.
	 */
	public boolean isValid(){
		return (mPageNo >= 1);
	}
	
	public int getPageNo(){
		return mPageNo;
	}
	
	/**
	 * Clone the object.
	 * if mRecordTime4Show is null, then update the record time with now time.
	 */
	public BookmarkRecord clone(){
		PDFBookmarkRecord ret = new PDFBookmarkRecord();
		
		ret.mBookmarkTitle = mBookmarkTitle;
		ret.mPageNo = mPageNo;
		// A copy of a record without a display time gets the current time, so the clone can differ
		// from its source in that field.
		if(mRecordTime4Show != null)
			ret.mRecordTime4Show = mRecordTime4Show;
		else
			ret.addNowTime2BookmarkRecord();
		
		return ret;
	}

    @Override
    public String getPositionForShowing(Context context) {
        
        return (context.getString(R.string.front_page_number_text) + Long.toString(mPageNo) 
              + context.getString(R.string.symbol_page));
    }

    @Override
    public void doSave(XmlSerializer serializer) throws IllegalArgumentException,
                                         IllegalStateException, IOException {
        
        // Base fields are written first, so the PageNo element follows them inside the same item
        // node.
        super.doSave(serializer);
        
        serializer.startTag("", PAGENO);
        serializer.text(String.valueOf(mPageNo));
        serializer.endTag("", PAGENO);

    }

    @Override
    public void doLoad(Element itemNode) {
        
        super.doLoad(itemNode);
        // A missing or unreadable PageNo element leaves -1, which isValid reports as invalid.
        mPageNo = XmlDomUtil.getNodeValueAsInt(itemNode, PAGENO, -1);
        
    }
    
    
}
