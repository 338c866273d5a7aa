/*
 * Holds TXT reading settings: the default font size, the blank-line strategy, the snap mode and
 * the current font. The font path and name are filled lazily from the base class's GB font values
 * when they are empty, and the name is worked out from the path. Font changes update the change
 * flag both here and on the SettingsInfo instance.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.view.txt.TXTPageViewParent;

public class TXT extends SettingsBaseInfo{
	
	private int mDefaultFontSize; //默认字号大小
	private FontInfo.SingleFontInfo mFontInfo ;
	
	
	private int mIngoreBlankLine ; //空行处理策略
	private int mSnapMode ;
	
	/**
	 * Starts with all blank lines ignored, snap mode 3 and the font size from TXTPageViewParent.
	 */
	public TXT(){
		mFontInfo = FontInfo.getInstance().getNewSingleFontInfo() ;
		mDefaultFontSize = TXTPageViewParent.defultTxtFontSize;
		mIngoreBlankLine = BLANKLINE_IGNOREALL;
		mSnapMode = 3 ;
	}
	
	public int getDefaultFontSize(){
		return mDefaultFontSize ;
	}
	
	public void setDefaultFontSize(int fontSize){
		 mDefaultFontSize = fontSize ;
	}
	
	public int getBlankLineStrategy() {
		return mIngoreBlankLine;
	}

	public void setBlankLineStrategy(int strategy) {
		mIngoreBlankLine = strategy;
	}
	
	public int getSnapMode() {
		return mSnapMode;
	}
	public void setSnapMode(int type){
		mSnapMode = type;
	}
	
	public String getCurFontFullPath(){
		// A null or empty path is replaced by the GB font path and stored, so later calls return
		// it directly.
		if(mFontInfo.getFontFullPath() == null || mFontInfo.getFontFullPath().length() == 0 ){
			mFontInfo.setFontFullPath(getGbFontFilePath());
		}
		return mFontInfo.getFontFullPath() ;
	}
	
	public String getCurFontName(){
		// The name is derived from the path, and that path first goes through the empty-path
		// fallback above.
		if(mFontInfo.getFontName() == null || mFontInfo.getFontName().length() == 0){
			String fontPath =  getCurFontFullPath() ;
			mFontInfo.setFontName(getFontNameByPath(fontPath));
		}
		return mFontInfo.getFontName();
	}
	
	public void resetDefaultFont(){
		String curFontName = getCurFontName();
		String gbFontName = getGbFontName();
		// Compares the names in a null-aware way and sets the change flags only when they differ;
		// the font is reset to the GB values either way.
		if(curFontName == null ? gbFontName != null : !curFontName.equals(gbFontName)){
			SettingsInfo.getInstance().setChanges(true);
			setChanges(true);
		}
		mFontInfo.setFontName(getGbFontName());
		mFontInfo.setFontFullPath(getGbFontFilePath());
	}
	
	public void setCurFontInfo(FontInfo.SingleFontInfo curSingleFontInfo,boolean settingsChanged){
		if(curSingleFontInfo == null){
			return ;
		}
		String oldValue = mFontInfo.getFontFullPath();
		// Acts only when the stored path is non-null and differs ignoring case; the name is
		// recomputed from the new path rather than copied. Passing false clears both change flags.
		if(oldValue != null && !oldValue.equalsIgnoreCase(curSingleFontInfo.getFontFullPath())){
			mFontInfo.setFontFullPath(curSingleFontInfo.getFontFullPath());
			mFontInfo.setFontName(getFontNameByPath(mFontInfo.getFontFullPath()));
			SettingsInfo.getInstance().setChanges(settingsChanged);
			setChanges(settingsChanged);
		}
	}
}
