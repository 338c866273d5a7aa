package com.galvovex.mercury;

import com.galvovex.commondef.Hyphen;

/**
 * Java side of the native block layout processor. It holds the processor handle and, when
 * available, an enumerator handle.
 */
public class SimpleBlockProcessorWrapper {
	
	// ALIGN TYPE
	public static final int MP_ALIGN_LEFT = 0;
	public static final int MP_ALIGN_RIGHT = 1;
	public static final int MP_ALIGN_CENTER = 2;
	public static final int MP_ALIGN_JUSTIFY = 3;
	
	// BLANK LINE STRATEGY 
	public static final int MP_BLANKLINE_COPY = 0;
	public static final int MP_BLANKLINE_SINGLE = 1;
	public static final int MP_BLANKLINE_IGNOREALL = 2;
	
	public static final int MP_CHARSET_ANSI = 0;
	public static final int MP_CHARSET_PRC = 1;
	public static final int MP_CHARSET_BIG5 = 2;
	
	// RETURN VALUE of LAYOUT
	public static final int MP_LAYOUT_SUCCEED = 1;
	public static final int MP_LAYOUT_FOLLOWAFTER = 2;
	public static final int MP_LAYOUT_FAIL = 3;
	public static final int MP_LAYOUT_INIT_FAIL = 4;
	public static final int MP_LAYOUT_OUTOFROOM = 5;
	
	// MEASURE of LENGTH
	public static final int MP_MEASURE_PIXEL = 0;
	public static final int MP_MEASURE_POINT = 1;
	public static final int MP_MEASURE_CM = 2;
	public static final int MP_MEASURE_MM = 3;
	public static final int MP_MEASURE_INCH = 4;	
	public static final int MP_MEASURE_CUSTOM = 5;	
	
	/**
	 * Created lazily and reused, so every caller shares one enumerator object.
	 */
	private SimpleBlockLayoutEnumeratorWrapper mSimpleBlockLayoutEnumerator;
	
	// about mercury SimpleBlockProcessor
	private long mMercSimpleBlockProcessor;
	
	// about mercury SimpleBlockLayOutEnumerator
	private long mMercSimpleBlockLayoutEnumerator;
	
	
	/**
	 * Returns null unless both handles are nonzero. The same wrapper is re-pointed at the current
	 * enumerator handle on every call, so a previously returned reference follows any handle
	 * change.
	 */
	public SimpleBlockLayoutEnumeratorWrapper GetLayoutEnumerator(){
		if(mMercSimpleBlockProcessor != 0 && mMercSimpleBlockLayoutEnumerator != 0){
			if(mSimpleBlockLayoutEnumerator == null){
				mSimpleBlockLayoutEnumerator = new SimpleBlockLayoutEnumeratorWrapper();
			}
			mSimpleBlockLayoutEnumerator.SetMercHandle(mMercSimpleBlockLayoutEnumerator);
			return mSimpleBlockLayoutEnumerator;
		}
	    else return null;
	}
	
	
	/**
	 * lHandle is the native processor. Passing 0 makes GetLayoutEnumerator always return null.
	 */
	public SimpleBlockProcessorWrapper(long lHandle){
		mMercSimpleBlockProcessor = lHandle;
		mMercSimpleBlockLayoutEnumerator = 0;
		mSimpleBlockLayoutEnumerator = null;
	}
	
	            
	/**
	 * Resolutions are per axis and are passed unchanged alongside initBound.
	 */
	public native boolean Create(MpBox initBound,int xResolution,int yResolution);
	
	public native void SetBoundingBox(MpBox initBound);
	
	public native void SetFontSize(double fFontSize);
	
	public native void SetParaSpacing(double fParaSpacing);
	
	public native void SetTabStop(double fTabStop);
	
	public native void SetAlignType(int nAlignType);
	/**
	 * sets vertical space between lines
	 * @param fLineGap 	vertical space between lines,note in single block,line gap = the uppoint to uppoint
	 *                  spaces beteween two contiguous lines into the superscript of the upper row rather
	 *                  than into the subscript of the lower row.
	 */
	public native void SetLineGap(double fLineGap);
	//this api is used to controling the character's initial position.
	public native void SetFirstLineIndent(double fFirstLineOffset);
	
	public native void SetBlankLineStrategy(int nBlankLineStrategy);

	/**
	 * Only the language code from Hyphen reaches native code. A null argument throws before the
	 * native call.
	 */
	public void setHyphenLanguage(Hyphen languageHyphen){
		int language=languageHyphen.getLanguage();
		nativeSetHyphenLanguage(language);
	}
	
	private native void nativeSetHyphenLanguage(int language);

	/**
	 * charSet takes one of the MP_CHARSET values, so fonts can be loaded per character set.
	 */
	public native boolean LoadFont(int charSet,String fontName,double fontSize);
	
	public native boolean LoadFontFile(int charSet,String fileName,double fontSize);
	
	/**
	 * Returns one of the MP_LAYOUT codes. newParagraph tells the processor whether the text starts
	 * a paragraph.
	 */
	public native int ProcessText(String processText,boolean newParagraph);
	
	public native int ProcessTextEx(String processText,boolean newParagraph,boolean preciseWordSpacing);
	
	public native boolean Destroy();


}
