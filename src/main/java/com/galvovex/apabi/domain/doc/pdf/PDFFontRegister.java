package com.galvovex.apabi.domain.doc.pdf;

import android.content.Context;

import com.galvovex.apabi.domain.doc.FontRegister;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.pdfkit.PDFDocWrapper;

public class PDFFontRegister extends FontRegister {
	
	private PDFInitializer mFileWrapper = null;
	private PDFDocWrapper doc;
	private boolean mIsDefaultFontRegistered = false;   //set to true once initialize has registered the default fonts
	
	public PDFFontRegister() {
		this.mFileWrapper = new PDFInitializer();
	}
	
	public PDFFontRegister(PDFDocWrapper doc) {
		this.doc = doc;
		this.mFileWrapper = new PDFInitializer();
		mFileWrapper.setDoc(this.doc);
	}

	@Override
	public boolean initialize(Context context) {

		// Whether or not default fonts are successfully registered.
		if(isInitialized()) {
			return true;
		}
		
		// Without a context the system fonts must already be loaded; with one they are loaded now,
		// and failure in either case stops initialization.
		if(context == null) {
			if(!ReaderDataEntry.getInstance().isSysFontLoaded())
				return false;
		}
		else {
			boolean isFound = ReaderDataEntry.getInstance().loadSysFonts(context);
			if(!isFound)
				return false; 
		}
		
		if(mFileWrapper == null) {
			mFileWrapper = new PDFInitializer();
		}
		
		// The kernel is initialized from the reader root only when it is not already, and only if
		// that directory exists.
		if(!mFileWrapper.isInitialized()) {
			String path = ReaderDataEntry.getInstance().getApabiReaderRoot();
			if(path == null)
				return false;
			
			if(!FileUtil.isDirectoryExist(path))
				return false;
			
			if(!mFileWrapper.init(path, JusCenter.getWorkingDir(), JusCenter.getDRMWorkingDir()))
				return false;
		}
				
		
		// Both default fonts must register; these names are the ones setDefaultFont selects later.
		if(!mFileWrapper.registerFont("DefaultAnsiFontName", this.getDefaultAnsiFontPath())) {
			ReaderLog.e("PDFFontRegister", "ansi register failed");
			return false;
		}
		
		if(!mFileWrapper.registerFont("DefaultGBFontName", 
									          this.getDefaultGBFontPath())) {
			ReaderLog.e("PDFFontRegister", "gb register failed");
			return false;
		}
		
		mIsDefaultFontRegistered = true;
		
		return mFileWrapper.isInitialized();

	}
	
	/**
	 * Register the default font and set default font, simple wrapper of initialize(Context) and setDefaultFont.
	 * @param context
	 * @param setDefaultFonts    whether set default font after registered
	 * @return
	 */
	public boolean initialize(Context context, boolean setDefaultFonts) {
		if(!initialize(context))
			return false;
		
		// With setDefaultFonts false, success means the fonts are registered but not made default.
		if(!setDefaultFonts)
			return true;
		
		if(mFileWrapper == null)
			return false;
		
		if(!mFileWrapper.setDefaultFont("DefaultAnsiFontName", 0))
			return false;
		
		if(!mFileWrapper.setDefaultFont("DefaultGBFontName", 134))  //134 not defined, just set a value.
			return false;

		return true;
	}	
	
	@Override
	public void destroy() { // no such thing in PDFKit, do nothing
	}

	/**
	 * Always reports failure; only the two default fonts are registered, through initialize.
	 */
	@Override
	public boolean registerFont(String fontFilePath, String resDir) {
		return false;
	}

	public boolean isInitialized() {
		// Needs both a ready kernel and registered default fonts, so a kernel initialized
		// elsewhere is not enough.
		return mFileWrapper.isInitialized() && mIsDefaultFontRegistered;
	}

}
