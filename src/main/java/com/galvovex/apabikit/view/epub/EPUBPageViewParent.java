/*
 * Presents an EPUB document as a paged Android view that tracks the current chapter and page,
 * steps between pages across chapter boundaries, maps fractions of the whole book to chapters,
 * handles zoom, and converts between millimetre layout coordinates and screen pixels. Navigation
 * methods set mCurChapterNo, write the target into the shared result object (page number, percent,
 * tag or reflow position, plus the matching render option), then call drawCurPage. Most calls into
 * the chapter and document wrappers run under the static EPUB_REDER_LOCK, which every instance
 * shares. Each chapter's share of the book is read once into chapterPercent and reused by the
 * percent conversions.
 */
package com.galvovex.apabikit.view.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabikit.def.FloatPoint;
import com.galvovex.apabikit.domain.doc.DocPositionInfo;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.common.Offset;
import com.galvovex.apabikit.view.reusable.ReaderToast;
import com.galvovex.commondef.CommonBox;
import com.galvovex.commondef.CommonMargin;
import com.galvovex.commondef.CommonRect;
import com.galvovex.commondef.CommonReflowPosition;
import com.galvovex.epubkit.EPUBAPIWrapper;
import com.galvovex.epubkit.EPUBChapterWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBPageWrapper;
import com.galvovex.epubkit.EbChapterInfo;
import com.galvovex.epubkit.EbFontCharsets;
import com.galvovex.epubkit.EbLayoutParam;
import com.galvovex.epubkit.EbParseLayoutResult;

import java.util.ArrayList;

public class EPUBPageViewParent extends PageView{	
	protected EPUBDocWrapper mDocWrapper = null;
	
	/**
	 * Zoom steps in ascending order; the min/max checks read the first and last entries and the
	 * zoom in/out scans walk the array, so the order must stay ascending.
	 */
	protected float mScaleArray[] = new float[]{0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f , 2.0f , 2.5f};	
	
	/**
	 * Starts at the largest step, so isMaxScale reports true until the scale is changed.
	 */
	protected float mScale = 2.5f;
		
	protected static final float DELTA_PERCENT = 0.001f;
	/**
	 * Scales within 0.001 of each other count as equal in the zoom methods and setInitScale.
	 */
	protected static final float DELTA_SCALE = 0.001f;
	
	/**
	 * Reflow position that parseToFlow copies into result, so a relayout reopens at the same
	 * paragraph and element.
	 */
	protected int mParaIndex = 0;
	protected int mElemIndex = 0;
	protected float percent = 0f;
	protected boolean mPrePage = true;
	
	/**
	 * Chapter and page numbers are 1-based; backOnePage can set the page to -1 when it steps into
	 * the previous chapter.
	 */
	protected int mCurChapterNo = 1;
	protected int mCurPageNo = 1;
	
	/**
	 * Built lazily by parse; entry i-1 is chapter i's share of the book, and once filled it is
	 * never rebuilt.
	 */
	protected ArrayList<Float> chapterPercent = null;
	public static final Object EPUB_REDER_LOCK = new Object(); 
	
	/**
	 * True in the normal state; setPendingState clears it, which makes
	 * getSmoothParamBasedOnPendingState return 0 instead of 14.
	 */
	protected boolean mUseSmoothFlag = true;
	
	/**
	 * Shared render request: navigation code fills in one target field plus its render option, and
	 * getCurPercent reads its percent field.
	 */
	protected EbParseLayoutResult result;
		
	public EPUBPageViewParent(Context context, EPUBDocWrapper wrapper ,
									int chapterCount, int viewWidth, int viewHeight) 
	{
		super(context, chapterCount, viewWidth, viewHeight);
		mDocWrapper = wrapper;
		// Page box is the view size minus the margins, e.g. width 1080 with margins 40 and 40
		// gives 1000.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
		result = new EbParseLayoutResult();
	}
	
	@Override
	public void setViewBox(int viewWidth, int viewHeight){  
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
		mViewWidth = viewWidth; 
		mViewHeight = viewHeight;
	}
		
	@Override
	public boolean isMaxScale()
	{
		// Uses >= so any scale above the last step also counts as the maximum.
		return mScale >= mScaleArray[mScaleArray.length - 1] ? true : false;
	}
	
	@Override
	public boolean isMinScale()
	{
		return mScale <= mScaleArray[0] ? true : false;
	}
	
	@Override
	public float getMaxScale()
	{
		return mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public float getMinScale()
	{
		return mScaleArray[0];
	}
	
	@Override
	public void setParaIndex(int pIndex){
		mParaIndex = pIndex;
	}
	@Override
	public int getParaIndex(){
		return mParaIndex;
	}
	@Override
	public void setElemIndex(int elemIndex){
		mElemIndex = elemIndex;
	}
	@Override
	public int getElemIndex(){
		return mElemIndex;
	}
	
	/**
	 * Chapters are numbered 1..count; every chapter other than the current one gets Clear(false).
	 */
	public void clearAllChaptersExceptCurrent(){
		synchronized (EPUB_REDER_LOCK) {
			for(int i = 1; i <= mDocWrapper.GetChapterCount(); i++)
			{
				if(mCurChapterNo == i)
				{
					continue;
				}
				EPUBChapterWrapper pChapterWrapper = mDocWrapper.GetChapter(i);
				pChapterWrapper.Clear(false);				
			}
		}
	}

	@Override
	public boolean isBegin() {
		// Adds a toast to the silent isDocBegin check.
		if(isDocBegin())
		{
			ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_prevPage, false);
			return true;
		}

		return false;
	}

	@Override
	public boolean isEnd() {

		if(isDocEnd())
		{
			ReaderToast.getInstance().show(getContext(), R.string.prompt_reflow_nextPage, false);
			return true;
		}

		return false;
	}

	@Override
	public boolean isDocBegin() {
		synchronized (EPUB_REDER_LOCK) {
			if(mCurChapterNo == 1 && mCurPageNo == 1)
			{
				return true;
			}
			return false;
		}
	}

	@Override
	public boolean isDocEnd() {
		// Only the last chapter can be the end, and this count check runs outside the lock.
		if(mCurChapterNo<mDocWrapper.GetChapterCount())
		{
			return false;
		}
		EPUBChapterWrapper pChapterWrapper = getChapterWrapper(mCurChapterNo);
		if (pChapterWrapper == null) {
			return true;
		}
		synchronized (EPUB_REDER_LOCK) {		
			// A local result so probing the next page leaves the shared render request untouched;
			// a null page or nonzero ret means there is no next page.
			EbParseLayoutResult result = new EbParseLayoutResult();
			EPUBPageWrapper pPageWrapper = pChapterWrapper.GetPage(mCurPageNo + 1, result);
			if(pPageWrapper == null || result.ret != 0)
			{
				return true;
			}
			
			return false;
		}
	}
	
	@Override
	public void cloneContent(PageView pSrc){
		// Copies only the reading position; scale, layout settings and result are not copied.
		if (!(pSrc instanceof EPUBPageViewParent)){
			return;
		}
		EPUBPageViewParent ov = (EPUBPageViewParent) pSrc;
		this.mCurChapterNo = ov.mCurChapterNo;
		this.mCurPageNo = ov.mCurPageNo;
		this.mParaIndex = ov.mParaIndex;
		this.mElemIndex = ov.mElemIndex;
	}

	@Override
	public void prevPage(boolean bInvalidate) {
		// Both directions redraw with bInvalidate and bPrompt set to true regardless of the
		// argument.
		backOnePage();
		drawCurPage(false, true, true);
	}

	@Override
	public void nextPage(boolean bInvalidate) {
		headOnePage();
		drawCurPage(false, true, true);
	}

	/**
	 * On page 0 or 1 of a chapter after the first, or when the chapter has no wrapper, it moves to
	 * the previous chapter with page -1; otherwise it decrements the page, e.g. chapter 3 page 1
	 * becomes chapter 2 page -1 and chapter 3 page 4 becomes page 3.
	 */
	private void backOnePage() {
        synchronized(EPUB_REDER_LOCK)
        {
            EPUBChapterWrapper pChapterWrapper = getChapterWrapper(mCurChapterNo);
        	if ((pChapterWrapper == null || mCurPageNo == 1 || mCurPageNo == 0) && mCurChapterNo > 1) 
        	{
        		ReaderLog.e("EPUBPageViewParent-backOnePage",
        				"chapterWrapper = " + pChapterWrapper + " mCurPageNo:" + mCurPageNo);
        		mCurChapterNo--;
        		mCurPageNo = -1;
        		result.pageNo = mCurPageNo;
        		result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
        		return;
        	}        	
        	
        	mCurPageNo--;
        	result.pageNo = mCurPageNo;
        	result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
        	ReaderLog.e("EPUBPageViewParent-backOnePage",
        			"mCurChapterNo:" + mCurChapterNo + " mCurPageNo:" + mCurPageNo + " mParamIndex:"
        			+ getParaIndex() + "mElementIndex:" + getElemIndex());
        }
	}
	
	/**
	 * Increments the page and asks the chapter for it with a local result; if that page is missing
	 * it moves to page 1 of the next chapter, e.g. at page 5 of a 5-page chapter 2 the probe for
	 * page 6 fails and the position becomes chapter 3 page 1.
	 */
	private void headOnePage() {
        synchronized(EPUB_REDER_LOCK)
        {
            EPUBChapterWrapper pChapterWrapper = getChapterWrapper(mCurChapterNo);
        	// A chapter with no wrapper is skipped straight to the next chapter's first page.
        	if (pChapterWrapper == null) {
        		mCurChapterNo++;
        		mCurPageNo = 1;
        		this.result.pageNo = mCurPageNo;
        		this.result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
        		return;
        	}
        	mCurPageNo++;
        	
			EbParseLayoutResult result = new EbParseLayoutResult();
			EPUBPageWrapper pPageWrapper = pChapterWrapper.GetPage(mCurPageNo, result);
			if(pPageWrapper == null || result.ret != 0)
			{
				mCurChapterNo++;
				mCurPageNo = 1;
			}	
        	this.result.pageNo = mCurPageNo;
        	this.result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
        }
	}
	
	/**
	 * Expects a chapter that has a wrapper; the result of getChapterWrapper is used directly.
	 */
	protected void clean(int chapterNo) {
		EPUBChapterWrapper cWrapper = getChapterWrapper(chapterNo);
		cWrapper.Clear(false);
	}
	
	// CurPageNo && CurChapterNo ==> percent
	public float getCurPercent(){
		// Adds the shares of all earlier chapters to the current chapter's share times
		// result.percent, e.g. shares 0.2, 0.3, 0.5 in chapter 2 at 0.5 give 0.2 + 0.15 = 0.35.
		synchronized (EPUB_REDER_LOCK) 
		{			
			if(mDocWrapper.GetChapterCount() == 0) return 0.0f;
			parseChapterPercentInfo();				
		 
			float sum = 0.0f;		
			for (int i = 1; i < mCurChapterNo; i ++){
				sum += chapterPercent.get(i - 1);
			}
			if (mCurChapterNo - 1 < 0){
				return 0.0f;
			}
			sum += chapterPercent.get(mCurChapterNo - 1) * result.percent;
			
			// Reading the percent also releases every chapter other than the current one.
			clearAllChaptersExceptCurrent();
			
			return sum;
		}
	}
	
	/**
	 * Returns the percent field, not the result.percent that getCurPercent uses.
	 */
	public float getCurPercentInChapter(){
		return percent;
	}
	
	/**
	 * Relies on chapterPercent having been filled, e.g. by parseChapterPercentInfo.
	 */
	public void parseToPercent(float percent){
		// parse to percent
		synchronized (EPUB_REDER_LOCK) {
			changePercent2InChapter(percent);
		}
	}
	
	/**
	 * Adds chapter shares until the running sum reaches the target within 0.001, so i ends at the
	 * chapter containing it; the leftover inside that chapter is divided by its share, e.g. shares
	 * 0.2, 0.3, 0.5 and target 0.35 stop at i=2 with sum 0.5, giving 0.3 - 0.15 = 0.15 and 0.15 /
	 * 0.3 = 0.5.
	 */
	private void changePercent2InChapter(float percent) {
		int i = 1;
		float sum = 0.0f;
		// CurChapterNo
		do{
			sum += chapterPercent.get(i - 1);
		}while((percent - sum > 0.001f) && (++i != 0));
		float  processPer4Doc = chapterPercent.get(i - 1) - (sum - percent);
		float  processPer4Chapter = processPer4Doc / chapterPercent.get(i - 1);
		
		result.setRenderOption(EbParseLayoutResult.Option_Render_UsePercent);
		result.percent = processPer4Chapter;
		
		// The chapter being left is cleared before mCurChapterNo changes, since clean looks it up
		// by the old number.
		if (i != mCurChapterNo){
			clean(mCurChapterNo);
		}		
		mCurChapterNo = i;
	}

	public void parseChapterPercentInfo(){
		int chapterNum = mDocWrapper.GetChapterCount();
		if(chapterNum == 0) return;
		parse(chapterNum);
	}
	
	private ArrayList<Float> parse(int chapterNum) {
		// Built only once; later calls return the same list even if the chapter count has changed.
		if(chapterPercent== null){
			chapterPercent = new ArrayList<Float>();
			for(int i = 1; i <= chapterNum; i++){
				float percent = getChapterPercent(i);
				
				chapterPercent.add(percent);
			}
		}
		return chapterPercent;
	}

	private float getChapterPercent(int chapterNo) {
		synchronized (EPUB_REDER_LOCK) 
		{
			EPUBChapterWrapper cWrapper = getChapterWrapper(chapterNo);
			// A chapter without a wrapper counts as 0 of the book.
			if(cWrapper == null) return 0.0f;
			
			EbChapterInfo info = cWrapper.GetChapterInfo();
			return info.sizePercent;
		}
	}
	
	/**
	 * Returns a 1-based chapter index and the fraction within it, e.g. with shares 0.2, 0.3, 0.5
	 * and 0.35 the loop reaches boundPer 0.5 and i=2, giving (0.35 - 0.2) / 0.3 = 0.5; a percent
	 * of 0.001 or less gives index 0 and percent 0.
	 */
	public DocPositionInfo getPositionInfo(float percent) {
		// parse the percent
		DocPositionInfo posInfo;
		parseChapterPercentInfo();
		int i = 0;
		float boundPer = 0;
		while(percent  - boundPer > 0.001f)
		{
			boundPer += chapterPercent.get(i);
			i++;
		}
		posInfo = new DocPositionInfo();		
		posInfo.index = i;
		if(posInfo.index == 0){
			posInfo.percent = 0.0f;
			return posInfo;}
				
		float percentInChapterDoc = percent - (boundPer - chapterPercent.get(i - 1));
		posInfo.percent = percentInChapterDoc/chapterPercent.get(i - 1);
		ReaderLog.t("EPUBPageViewParent", "posInfo.percent = ", posInfo.percent);
		return posInfo;
	}
		
	public void gotoPosition(float postionPercent){
		// getGotoPageState reports true from here until onPostExecute clears the flag.
		mIsGoingToPage = true;
		GotoPageTask gotoPageTask = new GotoPageTask();
		gotoPageTask.execute(postionPercent);
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker, so the percent lookup runs off the UI thread behind a dialog the user cannot cancel,
	 * and the drawing happens back on the UI thread.
	 */
	private class GotoPageTask extends AsyncTask<Float, Void, Integer> {
		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setIcon(android.R.drawable.ic_popup_sync);
			mProgress.setMessage(mContext.getString(R.string.prompt_goto_page));
			mProgress.setCancelable(false);

			mProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Float... args) {
			float percent = args[0];
			
			parseToPercent(percent);
		
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			mProgress.dismiss();
						
			drawCurPage(false, false, false);
			
			// doInBackground only returns 0, so the view is always invalidated here.
			if(result == 0) invalidate();
			
			mIsGoingToPage = false;
			
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Only result.pageNo gets the page; mCurPageNo is left as it was, and the old chapter is not
	 * cleared here.
	 */
	public void gotoChapterPage(int chapterNo, int pageNo) {
		mCurChapterNo = chapterNo;
		result.pageNo = pageNo;
		result.setRenderOption(EbParseLayoutResult.Option_Render_UsePageNo);
		
		drawCurPage(false, false, false);
	}
	
	/**
	 * A null tag opens the chapter at page 1; otherwise the tag is the render target.
	 */
	public void gotoChapterTag(int chapterNo, String tag) { // Goto the begin of the tag
		
		if(chapterNo != mCurChapterNo){
			clean(mCurChapterNo);
		}
		if(tag == null) gotoChapterPage(chapterNo, 1);
		else
			gotoChapterDest(chapterNo, tag);
	}
	
	private void gotoChapterDest(int chapterNo, String tag){
		mCurChapterNo = chapterNo;
		result.tag = tag;
		result.setRenderOption(EbParseLayoutResult.Option_Render_UseTag);
		drawCurPage(false, false, false);
	}

	public void gotoPos(int chapterNo, CommonReflowPosition flowPos){{
		// Clears the chapter being left, then asks for the page containing the given paragraph and
		// element.
		if(chapterNo != mCurChapterNo){
			clean(mCurChapterNo);
		}
		mCurChapterNo = chapterNo;
		result.paraIndex = flowPos.paraIndex;
		result.elemIndex = flowPos.elemIndex;
		result.setRenderOption(EbParseLayoutResult.Option_Render_UseReflowPosition);
		drawCurPage(false, true, true);
	}
	}
	@Override
	public void onPageZoomOut() {
		// At the smallest step it only shows a toast; otherwise it takes the first step below the
		// current scale scanning from the top, e.g. 2.0 goes to 1.5 and an off-step 1.1 goes to
		// 1.0, then lays out again at the saved reflow position.
		if(Math.abs(mScale - mScaleArray[0]) < DELTA_SCALE)
		{
			// 提示“已经是最小了，不能再缩小了”
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomout, false);
			return;
		}

		float scale = mScale;
		for(int i = mScaleArray.length - 1 ; i >= 0; i--)
		{
			if(mScaleArray[i] < scale)
			{
				scale = mScaleArray[i];
				break;
			}
		}
		mScale = scale;
		parseToFlow();
		drawCurPage(false, true, true);
	}

	@Override
	public void onPageZoomIn() {
		// Takes the first step above the current scale scanning from the bottom, e.g. 1.1 goes to
		// 1.25.
		if(Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE)
		{
			//"已经是最大了，不能再放大了"
			ReaderToast.getInstance().show(getContext(), R.string.error_zoomin, false);

			return ;
		}
		float scale = mScale;
		for(int i = 0 ; i < mScaleArray.length; i++)
		{
			if(mScaleArray[i] > scale)
			{
				scale = mScaleArray[i];
				break;
			}
		}
		mScale = scale;
		parseToFlow();
		drawCurPage(false, true, true);
	}
	
	/**
	 * Builds default layout parameters in millimetres from the view size and screen density; the
	 * vertical box and margins are reused for the horizontal orientation, font size is fixed at 10
	 * and zoom is mScale.
	 */
	private void setLayoutParam() {
		EbLayoutParam layoutPm = new EbLayoutParam();
		
		int dotOfinch = getDensityDpi();
		layoutPm.dpi = dotOfinch;
		// Null when either font path or file name is missing.
		layoutPm.fontCharsets = registFontStyle();
		
		float pageRightInMm = LengthConverter.dotsToMilliMeters(mViewWidth,dotOfinch);
		float pageBottomInMm = LengthConverter.dotsToMilliMeters(mViewHeight,dotOfinch);
		CommonBox box = new CommonBox(0,0,pageRightInMm,pageBottomInMm);
		layoutPm.boxVertical = box;

		layoutPm.fontSize = 10.0f;
		layoutPm.maxFontSize = 0.0f;
		layoutPm.marginOption = 1;
		layoutPm.screenDirection = 0;		
		layoutPm.boxHorizontal = layoutPm.boxVertical;
						
		float mLeftMarginMm = LengthConverter.dotsToMilliMeters(mLeftMargin, dotOfinch);
		float mRightMarginMm = LengthConverter.dotsToMilliMeters(mRightMargin, dotOfinch);
		float mTopMarginMm = LengthConverter.dotsToMilliMeters(mTopMargin, dotOfinch);
		float mBottomMarginMm = LengthConverter.dotsToMilliMeters(mBottomMargin, dotOfinch);
		CommonMargin marginV = new CommonMargin(mTopMarginMm,mBottomMarginMm,mLeftMarginMm,mRightMarginMm);
		
		layoutPm.marginVertical = marginV;
		layoutPm.marginHorizontal = layoutPm.marginVertical;
				
		layoutPm.zoom = mScale;
		layoutPm.language = SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage();
		// The default layout param controls the reading mode.
		mDocWrapper.SetDefaultLayoutParam(layoutPm);
	}
	
	/**
	 * Both the English and the Chinese font need a non-empty path and file name, or nothing is
	 * registered and null is returned; the registration results are not checked.
	 */
	private EbFontCharsets registFontStyle() {
		
		String pathEn = SettingsInfo.getInstance().getEPUBSettings().getEnCurFontFullPath();
		String pathCn = SettingsInfo.getInstance().getEPUBSettings().getCnCurFontFullPath();
		if(pathEn == null || pathEn.length() == 0)
		{			
			return null;
		}
		if(pathCn == null || pathCn.length() == 0)
		{			
			return null;
		}
		String nameEn = FileUtil.getFileNameByPath(pathEn);
		String nameCn = FileUtil.getFileNameByPath(pathCn);
		
		if(nameEn == null || nameEn.length() == 0 ||
				nameCn == null || nameCn.length() == 0)
		{
			return null;
		}
		registerFontIntoKit(nameEn, pathEn);
		registerFontIntoKit(nameCn, pathCn);
		
		EbFontCharsets charsets = new EbFontCharsets();
		charsets.SetChineseFont(nameCn);
		charsets.SetEnglishFont(nameEn);
		return charsets;
	}
	
	@Override
	public float getScale() {
		return mScale;
	}

	@Override
	public boolean setScale(float scale) {
		// setInitScale clamps the value into the step range and returns false when it had to
		// clamp; parseToFlow then lays out again.
		boolean ret = setInitScale(scale);
		setInitScale(scale);
		parseToFlow();
		return ret;
	}
	
	
	public boolean setInitScale(float scale) {
		// A value within 0.001 of the current scale returns true with no change; in-range values
		// are kept as given and not snapped to a step, e.g. 3.0 becomes 2.5 and returns false,
		// while 1.1 stays 1.1.
		if (Math.abs(scale - mScale) < DELTA_SCALE)  return true;
		boolean ret = true;
		if(scale < mScaleArray[0]) {
			mScale = mScaleArray[0];
			ret = false;
		} else if(scale > mScaleArray[mScaleArray.length - 1]) {
			mScale = mScaleArray[mScaleArray.length - 1];
			ret = false;
		} else 
		{
			mScale = scale;
		}
		return ret;
	}

	
	public void setScreenOrientation() {
		// Re-lays out at the saved reflow position using the view size last passed to setViewBox.
		parseToFlow();
	} 
	

	
	/**
	 * Stored only; setLayoutParam reads the hyphen language from the settings instead.
	 */
	protected int hyphen;
	public void setHyphenLanguage(int hyp)
	{
		hyphen = hyp;
	}
	protected int getHyphenLanguage()
	{
		return hyphen;
	}
	
	protected EPUBChapterWrapper getChapterWrapper(int chapterNo) {
		EPUBChapterWrapper pChapterWrapper = mDocWrapper.GetChapter(chapterNo);
		if (pChapterWrapper == null) {
			return null;
		}
		return pChapterWrapper;
	}
	
	protected void parseToFlow() {
		// Does nothing when the current chapter has no wrapper; the chapters are cleared before
		// the new default layout parameters are set, and the next render is told to reopen at
		// mParaIndex/mElemIndex.
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper pChapterWrapper = getChapterWrapper(mCurChapterNo);		
			if (pChapterWrapper == null) {
				return;
			}
			cleanChapter(mCurChapterNo);
			
			setLayoutParam();
			
			result.setRenderOption(EbParseLayoutResult.Option_Render_UseReflowPosition);
			result.paraIndex = mParaIndex;
			result.elemIndex = mElemIndex;
		}		
	}
	
	private void cleanChapter(int chapterNo){
		// fully clear the given chapter, then release every loaded chapter
		EPUBChapterWrapper pChapterWrapper = getChapterWrapper(chapterNo);
		// Not null-checked here; parseToFlow confirms the wrapper exists before calling.
		pChapterWrapper.Clear(true);
		int chapterCount = mDocWrapper.GetChapterCount();
		for (int i = 1; i <= chapterCount; ++i){
			pChapterWrapper = getChapterWrapper(i);
			if (pChapterWrapper != null)
				pChapterWrapper.Clear(false);
		}
	}
	@Override
	public boolean drawCurPage(boolean bHistory, boolean bInvalidate, boolean bPrompt){
		return super.drawCurPage(bHistory, bInvalidate,bPrompt);
	}
	
	/**
	 * The page argument is not used: the box is the whole view in millimetres with no margins,
	 * converted by a different LengthConverter class than the imported one.
	 */
	protected CommonRect getBox(EPUBPageWrapper page){
		CommonRect rect = new CommonRect();
		int dpi = getDensityDpi();
		rect.left = 0;
		rect.top = 0;
		rect.right = com.galvovex.apabi.util.LengthConverter.dotsToMilliMeters(mViewWidth, dpi);
		rect.bottom = com.galvovex.apabi.util.LengthConverter.dotsToMilliMeters(mViewHeight, dpi);
		return rect;
	}
	
	/**
	 * Returns the overlap, e.g. (0,0,10,10) and (5,5,20,20) give (5,5,10,10); touching edges count
	 * as intersecting, and disjoint rectangles give a freshly constructed CommonRect.
	 */
	private CommonRect getBoxIntersect(CommonRect rec1, CommonRect rec2){
		CommonRect pRect = new CommonRect();
		if (isIntersect(rec1,rec2)) 
		{
			pRect.SetRectValue(max(rec1.left,rec2.left), max(rec1.top,rec2.top),min(rec1.right,rec2.right),min(rec1.bottom,rec2.bottom));
		}
		return pRect;
	}
	private float min(float v1, float v2){
		return v1>v2?v2:v1;
	}
	private float max(float v1, float v2){
		return v1<v2?v2:v1;
	}
	private boolean isIntersect(CommonRect r1, CommonRect r2){
		return  r1.left <= r2.right
		  && r1.right >= r2.left
		  && r1.top <= r2.bottom
		  && r1.bottom >= r2.top;
	}
	
	protected int getSmoothParamBasedOnPendingState() {
		return mUseSmoothFlag ? 14 : 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setPrePage(boolean bNeedPre){
		mPrePage = bNeedPre;
	}
	
	public boolean getPrePage(){
		return mPrePage;
	}
	
	@Override
	protected int getHorizontalBlankLength() {
		return 0;
	}

	@Override
	protected int getVerticalBlankLength() {
		return 0;
	}

	@Override
	public Rect logicToClient(CommonRect logicRect) {
		Rect result = new Rect();
		int dpi = getDensityDpi();
		result.left = (int) LengthConverter.milliMetersToDots(logicRect.left, dpi);
		result.top = (int) LengthConverter.milliMetersToDots(logicRect.top, dpi);
		result.right = (int) LengthConverter.milliMetersToDots(logicRect.right, dpi);
		result.bottom = (int) LengthConverter.milliMetersToDots(logicRect.bottom, dpi);
		return result;
	}
	
	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		// Inverse of logicToClient: logic rect = clientRect in millimetres
		CommonRect result = new CommonRect();
		int dpi = getDensityDpi();
		result.left = LengthConverter.dotsToMilliMeters(clientRt.left, dpi);
		result.top = LengthConverter.dotsToMilliMeters(clientRt.top, dpi);
		result.right = LengthConverter.dotsToMilliMeters(clientRt.right, dpi);
		result.bottom = LengthConverter.dotsToMilliMeters(clientRt.bottom, dpi);
		return result;
	}
	
	@Override
	public Point logicToClient(FloatPoint docPt) {
		Point result = new Point();
		result.x = (int)(docPt.x + mLeftMargin + 0.5f);
		result.y = (int)(docPt.y + mTopMargin + 0.5f);
		return result;
	}
	
	@Override
	public FloatPoint clientToLogic(Point screenPt) {
		// Inverse of the point conversion, without rounding.
		FloatPoint result = new FloatPoint();
		result.x = screenPt.x - mLeftMargin;
		result.y = screenPt.y - mTopMargin;
		return result;
	}

	@Override
	public void zeroOffsets() {
		setOffsetX(0);
		setOffsetY(0);
	}

	@Override
	public boolean getGotoPageState() {
		return mIsGoingToPage;
	}

	@Override
	public void clearPendingState() {
		mUseSmoothFlag = true;
	}

	@Override
	public boolean isPendingState() {
		return !mUseSmoothFlag;
	}

	@Override
	public void setPendingState() {
		mUseSmoothFlag = false;
	}

	@Override
	public boolean haveSameCoordsSystems() {
		return true;
	}

	@Override
	public boolean getOffsetFromClientToImage(Offset ptOffset) {
		//Offset could be same in every page
		ptOffset.x = getLeftMargin();
		ptOffset.y = getTopMargin();
		return true;
	}

	public int getChapterCount() {
		return mDocWrapper.GetChapterCount();
	}

	public int getCurChapterNo() {
		return mCurChapterNo;
	}

	public int getCurPageNo() {
		return mCurPageNo;
	}
	
	public void setCurPageNo(int no) {
		mCurPageNo = no;
	}
	
	public void setCurChapterNo(int no) {
		mCurChapterNo = no;
	}

	public EPUBDocWrapper getDocWrapper() {
		return mDocWrapper;
	}
	
	public void setParseOption(int option) {
		// Re-creates the request if it is null and always targets mCurPageNo.
		if (result == null) {
			result = new EbParseLayoutResult();
		}
		result.pageNo = mCurPageNo;
		result.setRenderOption(option);
	}

	private boolean registerFontIntoKit(String fontName, String fontPath)
	{
		EPUBAPIWrapper wrapper = new EPUBAPIWrapper();
		if(wrapper == null) return false;
		if(fontPath == null || fontPath.length() == 0) return false;
		if(fontName == null || fontName.length() == 0) return false;
		// Returns the negation of RegisterFontName's result; a null or empty name or path returns
		// false before that call.
		return !wrapper.RegisterFontName(fontName, fontPath);
	}

	
}
