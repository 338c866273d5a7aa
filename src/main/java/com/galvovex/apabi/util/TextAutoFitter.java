package com.galvovex.apabi.util;

import android.graphics.Paint;
import android.util.Log;

/**
 * Shortens one line of text a character at a time until its drawn width, at the configured text
 * size, fits the box width, then appends the suffix.
 */
public class TextAutoFitter {
	private static final String TAG ="TextAutoFitter";
		
	
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//The paint used to draw the text
	private String mSuffix ="...";//The suffix added if the line is not held due to long length
	
	private float mTextSize = 0;//Set the text size of the paint when drawing
	private int mMaxWidth = 0;//Max width of a line
	
	private int mIgnorableLen = 0;
	
	private int mSuffixLength = 0;//the length of the suffix which is added to the line
	private boolean mSuffixLengthGot = false;//Indicate whether the suffix length has got
	
	
	public boolean isInitialized(){
		// A text size of 1 or less counts as not initialized, as does the default width of 0.
		if(mTextSize  > 1 &&mMaxWidth>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Also replaces the suffix. Resets the ignorable length and forces the suffix width to be
	 * measured again on the next getFitStr call.
	 */
	boolean init(int boxWidth, float textSize, String suffix){
		if(boxWidth<=0){
			Log.e(TAG, "input width is invalid! cannot fit to 0 length.");
			return false;
		}

		mMaxWidth = boxWidth;
		mTextSize = textSize;
		mIgnorableLen = 0;
		mSuffix = suffix;
		mSuffixLengthGot = false;
		
		mTextPaint.setTextSize( mTextSize);
		return true;
	}
	
	/**
	 * Initiate a TextAutoFitter based on the given parameters
	 * @param boxWidth	Max width of a line
	 * @param textSize	Set the text size of the paint when drawing
	 * @return True for Initiating successfully, false otherwise
	 */
	public boolean init(int boxWidth, float textSize ){
		return init(boxWidth, textSize, mSuffix);
	}
	
	/**
	 * Set the length below which the text is not shortened any further
	 * @param len	Minimum number of characters kept when shortening the text
	 */
	public void setDefaultIgnorableTextLength(int len){
		mIgnorableLen = len;
	}
	

	/**
	 * Determine the text can be held by a single text view in a line or not
	 * @param title The raw text
	 * @return True when the text can be held by a text view informed with the TextAutoFitter, false otherwise
	 */
	public boolean canBeHeldByTextView(String title){
		float strLen = mTextPaint.measureText(title);
		if(strLen <= mMaxWidth){
			return true;
		}
		return false; 
	}
	
	/**
	 * Get the max number of characters when a line is full
	 * @param title The raw title
	 * @return The max number of characters when a line is full
	 */
	public int getMaxCharCanBeHeld(String title){
		if(title == null){
			return 0;
		}
		// When the title had to be shortened, the count includes the suffix characters.
		String str= getTitleWithinLength(title,mMaxWidth );
		return str.length();
	}
	
	/**
	 * Get the text fit to the paint
	 * @param text the raw text String
	 * @return The fit text String
	 */
	public String getFitStr(String text ){
		
		// The suffix width depends on the paint's text size, so it is measured once after each
		// init.
		if(mSuffixLengthGot == false){
			mSuffixLength = (mSuffix!= null &&mSuffix.length()!= 0) ?  getLengthOfStr(mSuffix) : 0;
			mSuffixLengthGot = true;
		}
		
		if (canBeHeldByTextView( text)) {
			return text;
		}else{
			// Room is reserved for the suffix: with a 200 px box and an 18 px suffix, the text is
			// trimmed to at most 182 px.
			return getTitleWithinLength(text, mMaxWidth -mSuffixLength);
		}
	}
	/**
	 * Get the length of a string
	 * @param str
	 * @return the length of the string
	 */
	private int getLengthOfStr(String str)
	{
		float t = mTextPaint.measureText(str);
		// Rounds to the nearest pixel, so 17.6 becomes 18.
		return (int) (t + 0.5);
	}
	private String getTitleWithinLength( String title, float maxLength){
			
		String theTitle = title;
		float theTitleLen = mTextPaint.measureText(theTitle);
		// Stops at mIgnorableLen characters even if the text is still too wide, so the result can
		// exceed maxLength.
		while(theTitleLen>maxLength && theTitle.length()>mIgnorableLen){
			theTitle = theTitle.substring(0,theTitle.length()-1);
			theTitleLen = mTextPaint.measureText(theTitle);
		}
		if(!title.equals(theTitle)){
			theTitle += mSuffix;
		}	
		return theTitle;
	}
}
