/*
 * Paginates an EPUB book on a background thread and saves the running page totals to a record
 * file. doInBackground creates the record directory and picks a portrait (.vrd) or landscape
 * (.hrd) file from the page shape. It can delete both files first, then runs init, which creates
 * the EPUB kit, before dividePage, which opens the book, applies layout, paragraph and font
 * settings, and paginates chapter by chapter. The opened document stays in the doc field until
 * onPostExecute hands the totals to the updaters and closes it, while per-chapter progress reaches
 * the updater through publishProgress.
 */
package com.galvovex.apabi.reader.view.epub;

import android.util.Log;

import com.galvovex.apabi.domain.DividePageRecord;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.LengthConverter;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParagraphStyle;

import java.io.File;
import java.util.ArrayList;

public class EPUBDividePageTask extends DividePageTask{
	
	/**
	 * Created by init; openEpubDoc, font registration and onPostExecute all use it, so init must
	 * run before any of them.
	 */
	private EPUBAPIWrapper mInitializer = null;
	/**
	 * Kept open from dividePage until onPostExecute closes it.
	 */
	private EPUBDocWrapper doc = null;
	private int dpi = 0;
	
	private String resDir = "";
	private String workDir = "";
	private String bookDir = "";
	/**
	 * Null means the book is opened without a password; setPwd must be called before the task runs
	 * for it to take effect.
	 */
	private String pwd = null;
	private String drdPath = "";
	
	private int indentType;
	private int paraSpacingType;
	private int lineGapType;
	private float scale;

	/**
	 * Page size is in pixels, and dpi converts it and the margins to millimetres for the kit. The
	 * indent, paragraph-spacing and line-spacing types are captured here, while the actual spacing
	 * values are read later, when dividePage applies them.
	 */
	public EPUBDividePageTask(final int pageWidth, final int pageHeight, float scale, int dpi) {
		super();
		this.pageHeight = pageHeight;
		this.pageWidth = pageWidth;
		
		this.scale = scale;
		this.dpi = dpi;
		indentType = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		paraSpacingType = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpaceType();
		lineGapType = SettingsInfo.getInstance().getEPUBSettings().getLineSpaceType();
		drdPath = ReaderDataEntry.getInstance().getApabiReaderEPUBDRDRoot();
	}
	
	/*
	 * sets the resource, work and book directories used by the task
	 */
	@Override
	public void initDirs(final String resDir, final String workDir, final String bookDir) {
		this.resDir = resDir;
		this.workDir = workDir;
		this.bookDir = bookDir;
	}

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		createDrdDir();
		
        // The record file name is the book's file name under the DRD root, so a book gets one file
        // per orientation.
        String tempath = drdPath + FileUtil.getFileNameByPath(bookDir);
        String rdPath, delPath;
        // portrait pages are recorded in .vrd, landscape pages in .hrd
        if (pageHeight > pageWidth) {
        	rdPath = tempath + ".vrd";
        	delPath = tempath + ".hrd";
        } else {
        	rdPath = tempath + ".hrd";
        	delPath = tempath + ".vrd";
        }
        
        // Rebuilding removes the records of both orientations, so no stale totals are left for
        // either one.
        if (reDivide) {
        	File rdFile = new File(rdPath);
        	File delFile = new File(delPath);
        	if(delFile.exists()) delFile.delete();
        	if(rdFile.exists()) rdFile.delete();
        }
        
		// Each failure or stop returns -1, and the record is written only after every chapter has
		// been paginated.
		if (!init()) {
			return -1;
		}
		
		if (isStoped()) {
			return -1;
		}
		
		if (!dividePage()) {
			return -1;
		}
		
		DividePageRecord.writeBinaryStream(pageInfo, rdPath);
		
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		
		// A stopped task skips the updaters but still closes the document below.
		if (!this.isStoped()) {
			pageInfoUpdater.updatePageInfo(pageInfo);
			updater.updatePageNums(totoalCount);
		}
		
		if (doc != null) {
			mInitializer.CloseDoc(doc);
			doc = null;
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		if (this.isStoped()){
			return;
		}
		// The values are the chapter just paginated and the chapter count, as published by
		// dividePage.
		updater.updateProgress(values[0], values[1]);
	}

	private void createDrdDir(){
		
		File drd = new File(drdPath);
		if (!drd.exists()){
			drd.mkdirs();
		}
	}
	
	/** 
	 * initialize the epub kit
	 */
	private boolean init() {		
		mInitializer = new EPUBAPIWrapper();
		return mInitializer.Init(resDir, workDir, JusCenter.getDRMWorkingDir());
	}
	
	/** 
	 * open the epub file
	 * @param bookPath: epub file path
	 */
	public EPUBDocWrapper openEpubDoc (final String bookPath) {
		// With a password, the book is also opened without one and that plain document is closed
		// at once, so only the password-opened document, possibly null, is returned.
		if (pwd != null) {
			EPUBDocWrapper plainDoc = mInitializer.OpenDoc(bookPath);
			EPUBDocWrapper pwdDoc = mInitializer.OpenDoc(bookPath, pwd);
			if (plainDoc != null) {
				mInitializer.CloseDoc(plainDoc);
			}
			return pwdDoc;
		} else {
			return mInitializer.OpenDoc(bookPath);
		}
	}

	/** 	
	 * generate the pageInfo list: record the accumulated number of pages 
	 * from the first chapter to each chapter
	 */
	private boolean dividePage() {

		long curTime = System.currentTimeMillis();
		
		// Entry k holds the total pages of chapters 1 to k+1; for example, chapters of 5 pages, an
		// unreadable one and 7 pages give [5, 5, 12].
		pageInfo = new ArrayList<Integer>();
        		
		doc = openEpubDoc(bookDir);
		if (doc == null) {
			return false;
		}
		
		int chapterCount = doc.GetChapterCount();
		
		// Layout, paragraph style and fonts must be set on the document before any chapter is
		// paginated.
		setLayoutParam(doc);
		setLineGapOrParaGap();
		setDefaultFont();
		
		Log.e("dividePage", "chapterCount = " + chapterCount);
		for (int i = 1; i <= chapterCount; i++) {
			EPUBChapterWrapper chapter = doc.GetChapter(i);
			// An unreadable chapter adds no pages: it repeats the previous total, at index i-2, or
			// 0 when it is the first chapter.
			if (chapter == null) {
				if (i == 1){
					pageInfo.add(0);
				}
				else{
					pageInfo.add(pageInfo.get(i-2));
				}
				continue;
			}
			
			// Stopping mid-book returns false, so doInBackground writes no partial record.
			if (this.isStoped()) {
				return false;
			}
			
			int pageCount = chapter.parseAndPaginate();
			// totoalCount keeps growing across chapters and is the book total later passed to
			// updatePageNums.
			totoalCount += pageCount;
			pageInfo.add(totoalCount);
			
			if (!this.isStoped()) {
				publishProgress(new Integer[]{i, chapterCount});
			}
			
			chapter.Clear(false);
		}	
		long l = System.currentTimeMillis() - curTime;
		return true;

	}
	
	/**
	 * Returns null, leaving the fonts unset, when either the English or Chinese font path or its
	 * file name is empty. Otherwise both fonts are registered with the kit under their file names
	 * and combined into one charset.
	 */
	private EbFontCharsets registFontStyle() {
		
		String fontPathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
		String fontPathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
				
		if (fontPathEn == null || fontPathEn.length() == 0 ||
			fontPathCn == null || fontPathCn.length() == 0) {
			return null;
		}
		
		String fontNameEn = FileUtil.getFileNameByPath(fontPathEn);
		String fontNameCn = FileUtil.getFileNameByPath(fontPathCn);
		
		if (fontNameEn == null || fontNameEn.length() == 0 ||
			fontNameCn == null || fontNameCn.length() == 0) {
			return null;
		}
		
		registerFontIntoKit(fontNameEn, fontPathEn);
		registerFontIntoKit(fontNameCn, fontPathCn);
		
		EbFontCharsets charset = new EbFontCharsets();
		charset.SetChineseFont(fontNameCn);
		charset.SetEnglishFont(fontNameEn);
		
		return charset;
			
	}

	/**
	 * Returns false without calling the kit when the kit has not been created yet or when a name
	 * or path is empty; the callers ignore the result.
	 */
	private boolean registerFontIntoKit(String registerName, String fontFilePath) {
		if (mInitializer == null) {
			return false;
		}
		
		if (fontFilePath == null 
				|| fontFilePath.length() == 0
				|| registerName == null
				|| registerName.length() == 0) {
			return false;
		}
		
		return !mInitializer.RegisterFontName(registerName, fontFilePath);
	}
		
	private void setLayoutParam(EPUBDocWrapper doc) {
		
		final EbLayoutParam layout = new EbLayoutParam();
		layout.dpi = dpi;
		// registFontStyle may return null, which leaves the layout without custom font charsets.
		layout.fontCharsets = registFontStyle();
		
		// vertical box
		float boxRight = LengthConverter.dotsToMilliMeters(pageWidth, dpi);
		float boxBottom = LengthConverter.dotsToMilliMeters(pageHeight, dpi);
		layout.boxVertical = new CommonBox(0.0f, 0.0f, boxRight, boxBottom);
		
		// font size
		layout.fontSize = 10.0f;
		layout.maxFontSize = 0.0f;
		
		// margin type
		layout.marginOption = 1;
		
		// screen direction
		layout.screenDirection = 0;
		
		// horizontal box
		layout.boxHorizontal = new CommonBox(0.0f, 0.0f, 0.0f, 0.0f);
		
		// vertical margin, set margin according to device info
		int leftRightMargin = AndroidUtil.getMarginLeft((int) pageWidth);
		// Top and bottom start from 44 dp converted to pixels, and left and right from a margin
		// based on the page width. The user's page margin settings are added to each side before
		// conversion to millimetres.
		int topBottomMargin = AndroidUtil.dip2px(ReaderDataEntry.getInstance().getReaderShelfContext(), 
				44.0f);
        int left = leftRightMargin + SettingsInfo.getInstance().getPageMarginSettings().getLeft();
        int right = leftRightMargin + SettingsInfo.getInstance().getPageMarginSettings().getRight();
        int top = topBottomMargin + SettingsInfo.getInstance().getPageMarginSettings().getTop();
        int bottom = topBottomMargin + SettingsInfo.getInstance().getPageMarginSettings().getBottom();
        
        float marginLeft = LengthConverter.dotsToMilliMeters(left, dpi);
        float marginRight = LengthConverter.dotsToMilliMeters(right, dpi);
        float marginTop = LengthConverter.dotsToMilliMeters(top, dpi);
        float marginBottom = LengthConverter.dotsToMilliMeters(bottom, dpi);
        
		// The arguments are passed in the order top, bottom, left, right.
		layout.marginVertical = new CommonMargin(marginTop, marginBottom, marginLeft, marginRight);
		
		// horizontal margin
		layout.marginHorizontal = new CommonMargin(0.0f, 0.0f, 0.0f, 0.0f);
		
		// zoom factor
		layout.zoom = scale;
		
		layout.language = SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
		
		doc.SetDefaultLayoutParam(layout);
	}
	
	/** 
	 * set line gap or paragraph gap which will be used 
	 * 
	 */
	private void setLineGapOrParaGap() {
		// customOption is a sum of flags for the settings that override the book: line gap 1,
		// paragraph gap 2, indent 4, align 8. With every type other than -10 it becomes 15; with
		// only the paragraph and line spacing types set it is 3, and zero values are passed for
		// the rest.
		EbParagraphStyle paraStyle = new EbParagraphStyle();
		paraStyle.customOption = 0;
		
		// paragraph gap
		float paraGap = 0.0f;
		if (paraSpacingType != -10) {
			paraStyle.customOption = paraStyle.customOption + 2;
			paraGap = SettingsInfo.getInstance().getEPUBSettings().getParagraphSpace();
		}
		
		// line gap
		float lineGap = 0.0f;
		if (lineGapType != -10) {
			paraStyle.customOption = paraStyle.customOption + 1;
			lineGap = SettingsInfo.getInstance().getEPUBSettings().getLineSpace();
		}
		
		// paragraph indent
		float indent = 0.0f;
		if (indentType != -10) {
			paraStyle.customOption = paraStyle.customOption + 4;
			indent = SettingsInfo.getInstance().getEPUBSettings().getIndent();
		}
		
		// paragraph align type
		int align = 0;
		if (indentType != -10) {
			paraStyle.customOption = paraStyle.customOption + 8;
			 align = SettingsInfo.getInstance().getEPUBSettings().getAlign();
		}
						
		paraStyle.lineGap = lineGap;
		paraStyle.paragraphGap = paraGap;
		paraStyle.align = align;
		paraStyle.indent = indent;
		
		doc.UseCustompParagraphStyle(paraStyle);
	}
	
	/** 
	 * set the default font type which will be used 
	 * 
	 */	
	private void setDefaultFont(){

		// The fonts are registered again, as setLayoutParam already did, and the document fonts
		// are overridden only when both fonts are configured.
		EbFontCharsets charset = registFontStyle();
		if (charset == null) {
			return;
		}
		
		doc.UseCustomFonts(charset);
		
	}

	/* (non-Javadoc)
	 * @see com.galvovex.apabi.reader.view.DividePageTask#setPwd(java.lang.String)
	 */
	@Override
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

}
