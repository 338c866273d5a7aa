/*
 * Keeps the reader's place in an EPUB document as a 1-based chapter number and page number, and
 * turns each navigation request into a render option on the shared EbParseLayoutResult before
 * calling the base drawCurPage. Page turns, percent jumps, chapter tags, reflow positions and zoom
 * each set a different option: 1 with pageNo, 2 with paraIndex/elemIndex, 3 with percent, 4 with
 * tag. Work on chapter wrappers is serialized by one static lock, and chapters other than the
 * current one are cleared to release their layout. Per-chapter size percentages are cached on
 * first use and drive the conversions between whole-document and in-chapter percent. Logical
 * rectangles are in millimetres and converted to pixels through the device dpi.
 */
package com.galvovex.apabi.reader.view.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.galvovex.apabi.domain.FloatPoint;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.common.Offset;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.LengthConverter;
import com.galvovex.apabi.util.ReaderLog;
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

public class EPUBPageViewParent extends PageView
{
	/**
	 * Static, so every instance of this view shares one monitor; synchronized blocks are
	 * re-entrant, so nested methods that also lock it do not deadlock.
	 */
	public static final Object EPUB_REDER_LOCK = new Object();
	//同步锁以保证页面绘制与章节加载更新 不产生冲突
	
	protected EbParseLayoutResult result;
	/**
	 * Kept in ascending order: the zoom steps, the min/max checks and setInitScale's clamping all
	 * rely on index 0 being the smallest and the last entry the largest.
	 */
	protected float[] mScaleArray = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 1.0f, 1.25f, 1.5f, 2.0f, 2.5f };
	/**
	 * Starts at the largest entry (2.5).
	 */
	protected float mScale = mScaleArray[mScaleArray.length - 1];
	protected int mParaIndex = 0;
	protected int mElemIndex = 0;
	
	protected int hyphen; //连字符语言
	
	protected float percent = 0;//占本章页面百分比

	/**
	 * Float tolerances: scales closer than this count as equal, and the percent walks stop once
	 * the remaining percent is within this amount.
	 */
	protected static final float DELTA_SCALE = 0.001f;
	protected static final float DELTA_PERCENT = 0.001f;

	protected boolean mPrePage = true;
	
	
	/**
	 * Both are 1-based; backOnePage can set the page to -1 when it moves into the previous
	 * chapter, and in chapter 1 it can reach 0.
	 */
	protected int mCurChapterNo = 1;
	protected int mCurPageNo = 1;
	/**
	 * Entry i-1 holds the size share of chapter i; filled once by parse and never rebuilt, so it
	 * stays null while the document reports zero chapters.
	 */
	protected ArrayList<Float> chapterPercent = null;//缓存各章节所占百分比
	/**
	 * False means the view is in the pending state, and getSmoothParamBasedOnPendingState then
	 * returns 0 instead of 14.
	 */
	protected boolean mUseSmoothFlag = true;
	protected EPUBDocWrapper mDocWrapper = null;
	
	public EPUBPageViewParent(Context context, EPUBDocWrapper wrapper, int chapterCount, int viewWidth, int viewHeight){
		super(context, chapterCount, viewWidth, viewHeight);
		mDocWrapper = wrapper;
		
		// The page box is the view minus the base-class margins, e.g. a 1080-pixel-wide view with
		// 40-pixel side margins gives 1000.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
		// Navigation methods write their request into this object and then redraw, so it must
		// exist before any of them run.
		result = new EbParseLayoutResult();
	}

	@Override
	public void setViewBox(int viewWidth, int viewHeight)
	{
		// The box depends only on the new size and the current margins; the stored view size is
		// updated afterwards.
		mPageBoxWidth = viewWidth - (mLeftMargin + mRightMargin);
		mPageBoxHeight = viewHeight - (mTopMargin + mBottomMargin);
		
		// Set screen size
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;
	}

	@Override
	public boolean isMaxScale()
	{
		return mScale >= mScaleArray[mScaleArray.length - 1];
	}

	@Override
	public boolean isMinScale()
	{
		return mScale <= mScaleArray[0];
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
	public void setParaIndex(int nParaIndex){
		mParaIndex = nParaIndex;
	}

	@Override
	public int getParaIndex(){
		return mParaIndex;
	}

	@Override
	public void setElemIndex(int nElemIndex){
		mElemIndex = nElemIndex;
	}
	
	@Override
	public int getElemIndex(){
		return mElemIndex;
	}
	
	/**
	 * Calls Clear(false) on each chapter wrapper except the current one; GetChapter's result is
	 * used directly, so each number from 1 to the count must return a wrapper.
	 */
	public void clearAllChaptersExceptCurrent() {
		synchronized (EPUB_REDER_LOCK) {
			for (int i = 1; i <= mDocWrapper.GetChapterCount(); i++) {
				if (i == mCurChapterNo)
					continue;
				mDocWrapper.GetChapter(i)
						.Clear(false);
			}
		}
	}
	
	@Override
	public boolean isBegin()
	{
		// Shows the toast and returns true only at the first page of the first chapter, so callers
		// can refuse to turn back.
		if (isDocBegin()) {
			ReaderToast
					.getInstance()
					.show(getContext(), R.string.prompt_reflow_prevPage, false);
			return true;
		}
		return false;
	}

	@Override
	public boolean isEnd()
	{
		if (isDocEnd()) {
			ReaderToast.getInstance().show(getContext(),
					R.string.prompt_reflow_nextPage, false);
			return true;
		}

		return false;
	}
	
	@Override
	public boolean isDocBegin(){
		synchronized (EPUB_REDER_LOCK) {

			// Only chapter 1, page 1 counts; page 0 or -1 reached by backOnePage does not.
			if (mCurChapterNo == 1 && mCurPageNo == 1) {
				return true;
			}
			return false;
		}
	}
	
	@Override
	public boolean isDocEnd(){
		// Any chapter before the last is never the end, and this check runs without taking the
		// lock.
		if (mCurChapterNo < mDocWrapper.GetChapterCount())
			return false;
		EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);
		if (chapterWrapper == null)
			return true;
		synchronized (EPUB_REDER_LOCK) {
			// A fresh result object is used so that probing the next page leaves the shared
			// result's render option untouched; e.g. at page 5 of a 5-page last chapter,
			// GetPage(6) fails and true is returned.
			EbParseLayoutResult result = new EbParseLayoutResult();
			EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(mCurPageNo + 1,
					result);
	
			if (pageWrapper == null || result.ret != 0) {
				return true;
	
			} else {
				return false;
			}
		}
	}

	@Override
	public void cloneContent(PageView other)
	{
		// Copies only the reading position; scale, layout result and cached percents stay as they
		// are.
		if (!(other instanceof EPUBPageViewParent))
			return;

		EPUBPageViewParent otherview = (EPUBPageViewParent) other;
		this.mCurChapterNo = otherview.mCurChapterNo;
		this.mCurPageNo = otherview.mCurPageNo;
		this.mParaIndex = otherview.mParaIndex;
		this.mElemIndex = otherview.mElemIndex;
	}

	@Override
	public void prevPage(boolean isPreTaskRenderResult){
		// The position is moved first and then redrawn with invalidate and prompt both set.
		backOnePage();
		drawCurPage(false, true, true);
	}

	@Override
	public void nextPage(boolean isPreTaskRenderResult){
		headOnePage();
		drawCurPage(false, true, true);
	}

	private void backOnePage(){
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);
			// Steps back inside the chapter when the wrapper exists and the page is above 1 (and
			// not 0); in chapter 1 this branch is always taken, so page 1 becomes page 0.
			if ((chapterWrapper != null && mCurPageNo != 1 && mCurPageNo != 0)
					|| mCurChapterNo <= 1) {
				mCurPageNo -= 1;
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
				ReaderLog.e("EPUBPageViewParent-backOnePage", "mCurChapterNo:" +mCurChapterNo + " mCurPageNo:" + mCurPageNo + " mParamIndex:" + getParaIndex() + "mElementIndex:" +getElemIndex());
			} else {
				ReaderLog.e("EPUBPageViewParent-backOnePage", "chapterWrapper = "
						+ chapterWrapper + " mCurPageNo:" + mCurPageNo);
				// Otherwise it moves to the previous chapter.
				mCurChapterNo -= 1;
				mCurPageNo = -1; // 赋为-1，在进行翻章时，会将赋值成最大的页码
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
			}
		}
	}

	/**
	 * Assumes getChapterWrapper returns a wrapper; releases that chapter's content with
	 * Clear(false).
	 */
	protected void clean(int chapterNo){
		getChapterWrapper(chapterNo).Clear(false);
	}

	private void headOnePage() {
		synchronized (EPUB_REDER_LOCK) {
			EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);
			// With no wrapper for the current chapter, it moves straight to page 1 of the next
			// chapter.
			if (chapterWrapper == null) {
				mCurChapterNo = mCurChapterNo + 1;
				mCurPageNo = 1;
				result.pageNo = mCurPageNo;
				result.setRenderOption(1);
				return;
			}
	
			// Advances, then probes the new page; the local result hides the field, which is why
			// the field is later written through this.result. E.g. at page 10 of a 10-page chapter
			// 3, page 11 fails, giving chapter 4, page 1.
			mCurPageNo += 1;
			EbParseLayoutResult result = new EbParseLayoutResult();
			EPUBPageWrapper pageWrapper = chapterWrapper.GetPage(mCurPageNo, result);
			if (pageWrapper == null || result.ret != 0) {
				mCurChapterNo += 1;
				mCurPageNo = 1;
			}
			this.result.pageNo = mCurPageNo;
			this.result.setRenderOption(1);
		}
	}

	@Override
	public boolean drawCurPage(boolean bCurrentTaskRenderResult,
			boolean bInvalidate, boolean bPrompt)
	{
		return super.drawCurPage(bCurrentTaskRenderResult, bInvalidate, bPrompt);
	}

	/**
	 * get current Percent
	 * 
	 * @return
	 */
	public float getCurPercent() {
		synchronized (EPUB_REDER_LOCK) {
			// With zero chapters this returns 0 before the percent cache is touched.
			if (mDocWrapper.GetChapterCount() == 0)
				return 0;
			parseChapterPercentInfo(); // 第一次调用时才会解析
			float totalPercent = 0;

			// Sums the shares of the chapters before the current one, then adds the current share
			// scaled by result.percent; e.g. shares [0.2, 0.3, 0.5], chapter 3, result.percent 0.4
			// gives 0.2 + 0.3 + 0.5 × 0.4 = 0.7.
			for (int i = 1; i < mCurChapterNo; i++) {
				// 计算当前章节之前，总的百分比
				totalPercent += chapterPercent.get(i - 1);
			}

			// 计算当前页位于当前章节中的百分比
			if (mCurChapterNo - 1 < 0) {
				return 0;
			}
			totalPercent += (chapterPercent.get(mCurChapterNo - 1) * result.percent);

			// Every call also releases all other chapters as a side effect.
			clearAllChaptersExceptCurrent();
			return totalPercent;
		}
	}
	
	public float getCurPercentInChapter(){
		return percent;
	}

	public void parseToPercent(float percent){
		changePercent2InChapter(percent);
	}

	private void changePercent2InChapter(float percent){
		float tempCurrentSumPercent = 0;
		int i = 1;
		// Needs chapterPercent to be built already (e.g. by getCurPercent). Walks the running sum
		// until it reaches the target within the tolerance or the last chapter; e.g. shares [0.2,
		// 0.3, 0.5] and 0.35: the sum is 0.2, then 0.5, stopping at i = 2.
		do {
			tempCurrentSumPercent += chapterPercent.get(i - 1);//遍历百分比
			if (percent - tempCurrentSumPercent > DELTA_PERCENT && i < chapterPercent.size()) {
				i++;
			} else {
				break;
			}
		} while (i != 0);

		// percent减掉当前不计入范围内的章节比
		// 然后换算位于当前章节的百分比
		float curChapterProcessPercent4Doc = chapterPercent.get(i - 1)
				- (tempCurrentSumPercent - percent);
		// Continuing that example: 0.3 - (0.5 - 0.35) = 0.15 of the document falls in chapter 2,
		// and 0.15 / 0.3 = 0.5 of that chapter.
		float curChapterProcessPercent4Chapter = curChapterProcessPercent4Doc
				/ chapterPercent.get(i - 1);
		// 设置参数，跳到某一章中的百分比位置
		result.setRenderOption(3);
		result.percent = curChapterProcessPercent4Chapter;

		// The old chapter is cleared before the current chapter number changes.
		if (i != mCurChapterNo) {
			clean(mCurChapterNo);
		}
		mCurChapterNo = i;
	}


	/*
	 * when called this for the first time, chapterPercent is null
	 * and invoked parse() to initializated, this function will be called time to time,
	 * for example in function getCurPercent()
	 */
	public void parseChapterPercentInfo(){
		// With zero chapters, nothing is cached and chapterPercent stays null.
		int totalChapterCount = mDocWrapper.GetChapterCount();
		if (totalChapterCount == 0)
			return;
		parse(totalChapterCount);
	}

	private ArrayList<Float> parse(int totalChapterCount){
		// Built only on the first call; later calls return the cache even if the chapter count has
		// changed.
		if (chapterPercent == null) {
			chapterPercent = new ArrayList<Float>();
			int index =1;
			while(index <= totalChapterCount){
				float percent = getChapterPercent(index); 
				chapterPercent.add(percent);
				++index;
			}
		}
		return chapterPercent;
	}

	/**
	 * 根据百分比，获取排序后的章节编号
	 * 
	 * @param percent
	 * @return 章节排点号
	 */
	public DocPositionInfo getPositionInfo(float percent) {
		parseChapterPercentInfo();

		int i = 0;
		float tempCurrentSumPercent = 0;
		// Here i ends as the number of chapters whose shares were added, which is the 1-based
		// chapter holding the percent; e.g. [0.2, 0.3, 0.5] and 0.35 gives i = 2.
		while (percent - tempCurrentSumPercent > DELTA_PERCENT && i < chapterPercent.size()) {
			tempCurrentSumPercent += chapterPercent.get(i);
			i++;
		}

		DocPositionInfo posInfo = new DocPositionInfo();
		posInfo.index = i;
		// A target within the tolerance of 0 sums nothing, so it maps to index 0 with percent 0.
		if (i == 0) {
			posInfo.percent = 0;
			return posInfo;
		} else {

			// Removes the chapters before chapter i, then divides by its share: 0.35 - (0.5 - 0.3)
			// = 0.15, and 0.15 / 0.3 = 0.5.
			float percentInChapterDoc = percent
					- (tempCurrentSumPercent - chapterPercent.get(i - 1));
			posInfo.percent = percentInChapterDoc / chapterPercent.get(i - 1);
			ReaderLog.t("EPUBPageViewParent", "posInfo.percent = ", posInfo.percent);
			return posInfo;
		}
	}

	private float getChapterPercent(int chapterNo) {
		synchronized (EPUB_REDER_LOCK) {

			EPUBChapterWrapper chapterWrapper = getChapterWrapper(chapterNo);

			// A chapter with no wrapper counts as 0, so it adds nothing to the cumulative sums.
			if (chapterWrapper == null) {
				return 0;
			}

			EbChapterInfo chapterInfo = chapterWrapper.GetChapterInfo();

			return chapterInfo.sizePercent;
		}
	}

	/**
	 * 跳至百分比所在页数
	 * 
	 * @param postionPercent
	 */
	public void gotoPosition(float postionPercent) {
		// The flag stays set until the task's onPostExecute clears it, and getGotoPageState
		// reports it meanwhile.
		mIsGoingToPage = true;
		GotoPageTask task = new GotoPageTask();
		Float tempFloat = Float.valueOf(postionPercent);
		task.execute(tempFloat);
	}

	/**
	 * Shows a non-cancelable progress dialog on the UI thread, works out the target chapter and
	 * percent in the background, then draws on the UI thread.
	 */
	private class GotoPageTask extends AsyncTask<Float, Void, Integer> {

		private ProgressDialog mProgress;

		@Override
		protected void onPreExecute() {
			mProgress = new ProgressDialog(mContext);
			mProgress.setIcon(android.R.drawable.ic_popup_sync);
			mProgress.setMessage(mContext
					.getString(R.string.prompt_goto_page));
			mProgress.setCancelable(false);
			mProgress.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Float... params) {
			float percent = params[0];
			// Holding the lock across the whole walk stops drawing or chapter loading from using
			// the chapters while the current one is cleared and changed.
			synchronized (EPUB_REDER_LOCK) {
				parseToPercent(percent);
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mProgress.dismiss();
			drawCurPage(false, false, false);
			// doInBackground always returns 0, so invalidate always follows the draw.
			if (result == 0) {
				invalidate();
			}
			mIsGoingToPage = false;
			super.onPostExecute(result);
		}
	}

	public void gotoChapterPage(int chapterNo, int pageNo) {
		// Only the request's pageNo is set; mCurPageNo is not changed here, and the old chapter is
		// not cleared.
		mCurChapterNo = chapterNo;
		result.pageNo = pageNo;
		result.setRenderOption(1);
		drawCurPage(false, false, false);
	}

	public void gotoChapterTag(int chapterNo, String tag) {
		// Switching chapters releases the old one first; a null tag means page 1 of the target
		// chapter.
		if (chapterNo != mCurChapterNo) {
			clean(mCurChapterNo);
		}

		if (tag == null) {
			gotoChapterPage(chapterNo, 1);
		} else {
			gotoChapterDest(chapterNo, tag);
		}
	}

	private void gotoChapterDest(int chapterNo, String tag) {

		mCurChapterNo = chapterNo;
		result.tag = tag;
		result.setRenderOption(4);
		drawCurPage(false, false, false);
	}

	public void gotoPos(int chapterNo, CommonReflowPosition flowPos) {
		// Unlike the other goto methods, this redraw passes invalidate and prompt as true.
		mCurChapterNo = chapterNo;
		result.paraIndex = flowPos.paraIndex;
		result.elemIndex = flowPos.elemIndex;
		result.setRenderOption(2);
		drawCurPage(false, true, true);
	}

	@Override
	public void onPageZoomOut()
	{
		// At the smallest step it only shows a toast.
		if (Math.abs(mScale - mScaleArray[0]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomout, false);
			return;
		}

		float newScale = mScale;

		// Scans from the top for the first entry below the current scale, giving the next smaller
		// step; e.g. a scale of 1.1 set through setScale goes to 1.0. parseToFlow then lays the
		// chapter out again.
		for (int nScale = mScaleArray.length - 1; nScale >= 0; nScale--) {
			if (mScaleArray[nScale] < mScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}

		mScale = newScale;

		parseToFlow();
		drawCurPage(false, true, true);
	}

	@Override
	public void onPageZoomIn()
	{
		if (Math.abs(mScale - mScaleArray[mScaleArray.length - 1]) < DELTA_SCALE) {
			ReaderToast.getInstance().show(getContext(),
					R.string.error_zoomin, false);
			return;
		}

		float newScale = mScale;
		// Mirrors zoom-out by scanning upward, so 1.1 becomes 1.25.
		for (int nScale = 0; nScale < mScaleArray.length; nScale++) {
			
			if (mScaleArray[nScale] > mScale) {
				newScale = mScaleArray[nScale];
				break;
			}
		}

		mScale = newScale;

		parseToFlow();
		drawCurPage(false, true, true);
	}

	/**
	 * initialize parameters for EPUB's layout load
	 */
	private void setLayoutParam() {
		EbLayoutParam layout = new EbLayoutParam();

		// All sizes handed to the layout kit are millimetres converted from pixels at this dpi.
		int deviceDpi = ReadingViewActivity.densityDpi;
		layout.dpi = deviceDpi;
		// Null when the font settings are incomplete; the layout then gets no font charsets.
		EbFontCharsets charset = registFontStyle();
		layout.fontCharsets = charset;

		float width = LengthConverter.dotsToMilliMeters(mViewWidth, deviceDpi);
		float height = LengthConverter.dotsToMilliMeters(mViewHeight, deviceDpi);

		layout.boxVertical = new CommonBox(0f, 0f, width, height);
		layout.fontSize = 10.0f; // hardcode for EPUB.
		layout.maxFontSize = 0.0f;
		layout.marginOption = 1;
		layout.screenDirection = 0;
		// The same box and the same margins are used for both orientations.
		layout.boxHorizontal = layout.boxVertical;

		float leftMargin = LengthConverter.dotsToMilliMeters(mLeftMargin,
				deviceDpi);
		float rightMargin = LengthConverter.dotsToMilliMeters(mRightMargin,
				deviceDpi);
		float topMargin = LengthConverter.dotsToMilliMeters(mTopMargin,
				deviceDpi);
		float bottomMargin = LengthConverter.dotsToMilliMeters(mBottomMargin,
				deviceDpi);

		layout.marginVertical = new CommonMargin(topMargin, bottomMargin,
				leftMargin, rightMargin);

		layout.marginHorizontal = layout.marginVertical;
		// The current scale is passed as the layout zoom, which is how zoom changes reach the
		// layout.
		layout.zoom = mScale;
		layout.language = SettingsInfo.getInstance().getCommonSettings()
				.getHyphen().getLanguage();
		mDocWrapper.SetDefaultLayoutParam(layout);
	}
	
	private EbFontCharsets registFontStyle() {
		String curEnFontPath = SettingsInfo.getInstance().getEPUBSettings()
				.getEnCurFontFullPath();
		String curCnFontPath = SettingsInfo.getInstance().getEPUBSettings()
				.getCnCurFontFullPath();

		// Both the English and the Chinese font path, and both file names, must be present;
		// otherwise no font is registered and null is returned.
		if (curEnFontPath == null || curEnFontPath.length() == 0) {
			return null;
		}
		if (curCnFontPath == null || curCnFontPath.length() == 0) {
			return null;
		}

		String enName = FileUtil.getFileNameByPath(curEnFontPath);
		String cnName = FileUtil.getFileNameByPath(curCnFontPath);
		if (enName == null || enName.length() == 0) {
			return null;
		}
		if (cnName == null || cnName.length() == 0) {
			return null;
		}

		// Both fonts are registered before the charset that names them is built; the registration
		// result is not checked.
		registerFontIntoKit(enName,curEnFontPath);
		registerFontIntoKit(cnName,curCnFontPath);

		EbFontCharsets charset = new EbFontCharsets();
		charset.SetChineseFont(cnName);
		charset.SetEnglishFont(enName);
		return charset;
	}
	
	@Override
	public float getScale()
	{
		return mScale;
	}

	@Override
	public boolean setScale(float t_Scale)
	{
		// Returns false when the requested scale was clamped to the table's range; the chapter is
		// laid out again in either case.
		boolean bSuccess = setInitScale(t_Scale);
		setInitScale(t_Scale);
		parseToFlow();
		return bSuccess;
	}
	
	public boolean setInitScale(float t_Scale)
	{
		// A value within the tolerance counts as unchanged and succeeds. Values outside the range
		// are clamped (3.0 becomes 2.5 and 0.3 becomes 0.5, both returning false); values inside
		// are kept as given, e.g. 1.1, without snapping to a table entry.
		if (Math.abs(t_Scale - mScale) < DELTA_SCALE) {
			return true;
		}

		boolean bSuccess = true;

		if (t_Scale < mScaleArray[0]) {
			mScale = mScaleArray[0];
			bSuccess = false;
		}
		else if (t_Scale > mScaleArray[mScaleArray.length - 1]) {
			mScale = mScaleArray[mScaleArray.length - 1];
			bSuccess = false;
		}
		else {
			mScale = t_Scale;
		}
		return bSuccess;
	}
	
	/**
	 * 调整显示字号
	 */
	protected void parseToFlow() {
		// 等待之前的功能完成
		synchronized (EPUB_REDER_LOCK) {
			// Without a current chapter wrapper nothing is reset or queued.
			EPUBChapterWrapper chapterWrapper = getChapterWrapper(mCurChapterNo);
			if (chapterWrapper == null) {
				return;
			}
			
			// Chapters are cleared before the new layout parameters are set, so no page laid out
			// with the old settings is kept.
			cleanChapter(mCurChapterNo);
			
			setLayoutParam();

			// Option 2 with the saved paragraph and element index brings the next draw back to the
			// same text after relayout.
			result.setRenderOption(2);
			result.paraIndex = mParaIndex;
			result.elemIndex = mElemIndex;
		}

	}
	private void cleanChapter(int mCurChapterNo){
		EPUBChapterWrapper chapterWrapper = null;
		
		chapterWrapper = getChapterWrapper(mCurChapterNo);
		// The current chapter gets Clear(true) and then, like every other chapter, Clear(false);
		// the parameter hides the field of the same name.
		chapterWrapper.Clear(true);
		int chapcount = mDocWrapper.GetChapterCount();
		for(int index =1 ;index <= chapcount;++index){
			chapterWrapper = getChapterWrapper(index);
			if (chapterWrapper != null) {
				chapterWrapper.Clear(false);//清理其余章节
			}
		}
	}

	public void setScreenOrientation() { // for 横竖屏
		parseToFlow();
	}
	/**
	 * Returns the whole view, converted to millimetres with its origin at 0,0.
	 */
	protected CommonRect getBox(EPUBPageWrapper pageWrapper)	{
		CommonRect box = new CommonRect();
		int deviceDpi = ReadingViewActivity.densityDpi;
		box.left = 0;
		box.top = 0;
		box.right = LengthConverter.dotsToMilliMeters(mViewWidth, deviceDpi);//把长度转化为毫米
		box.bottom = LengthConverter.dotsToMilliMeters(mViewHeight, deviceDpi);
		return box;
	}
	
	private CommonRect getBoxIntersect(CommonRect dstRect,
			CommonRect cropRect)
	{
		// Check if cropRect and dstRect are intersected.
		CommonRect dstCommonRect = new CommonRect();
		// With no overlap, the default CommonRect is returned; otherwise the overlap is the larger
		// left/top and the smaller right/bottom, e.g. (0,0,10,10) and (5,5,20,20) give
		// (5,5,10,10).
		if (isIntersect(dstRect, cropRect)) {
			dstCommonRect.SetRectValue(max(cropRect.left, dstRect.left),
					max(cropRect.top, dstRect.top), min(cropRect.right,
							dstRect.right), min(cropRect.bottom, dstRect.bottom));
		}

		return dstCommonRect;
	}

	private float min(float a, float b) {
		return a > b ? b : a;
	}

	private float max(float a, float b) {
		return a < b ? b : a;
	}

	private boolean isIntersect(CommonRect dstRect, CommonRect cropRect) {
		// Check if cropRect and dstRect are intersected.
		if ((cropRect.left - dstRect.right <= 0) && (cropRect.right >= dstRect.left)
				&& (cropRect.top - dstRect.bottom <= 0)
				&& (cropRect.bottom >= dstRect.top)) {
			return true;
		}

		return false;
	}
	
	protected int getSmoothParamBasedOnPendingState() {
		return mUseSmoothFlag ? 14 : 0;
	}
	
	@Override
	protected int getHorizontalBlankLength()	{
		return 0;
	}

	@Override
	protected int getVerticalBlankLength()	{
		return 0;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setPrePage(boolean prePage) {
		mPrePage = prePage;
	}

	public boolean getPrePage() {
		return mPrePage;
	}

	@Override
	public Rect logicToClient(CommonRect logicRect)
	{
		Rect rect = new Rect();
		int deviceDpi = ReadingViewActivity.densityDpi;
		// Converts millimetres to pixels by truncation, with no margin added, unlike the point
		// version below.
		rect.left = (int)LengthConverter.milliMetersToDots(logicRect.left, deviceDpi);
		rect.top = (int)LengthConverter.milliMetersToDots(logicRect.top, deviceDpi);
		rect.right = (int)LengthConverter.milliMetersToDots(logicRect.right, deviceDpi);
		rect.bottom = (int)LengthConverter.milliMetersToDots(logicRect.bottom, deviceDpi);
		return rect;
	}

	@Override
	public CommonRect clientToLogic(Rect clientRt) {
		CommonRect rect = new CommonRect();
		int deviceDpi = ReadingViewActivity.densityDpi;
		rect.left = LengthConverter.dotsToMilliMeters(clientRt.left, deviceDpi);
		rect.top = LengthConverter.dotsToMilliMeters(clientRt.top, deviceDpi);
		rect.right = LengthConverter.dotsToMilliMeters(clientRt.right, deviceDpi);
		rect.bottom = LengthConverter.dotsToMilliMeters(clientRt.bottom, deviceDpi);
		return rect;
	}

	@Override
	public Point logicToClient(FloatPoint x){
		Point point = new Point();
		// Point coordinates are treated as pixels: the margins are added and 0.5 rounds the
		// result, e.g. (10.4, 20.6) with margins 30 and 40 gives (40, 61).
		point.x = (int) (x.x + mLeftMargin + 0.5f);
		point.y = (int) (x.y + mTopMargin + 0.5f);
		return point;
	}

	@Override
	public FloatPoint clientToLogic(Point x) {
		FloatPoint result = new FloatPoint();
		// The inverse of the point conversion; only the margins are removed, with no rounding.
		result.x = x.x - mLeftMargin;
		result.y = x.y - mTopMargin;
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
	public boolean getOffsetFromClientToImage(Offset dest) {
		// The client-to-image offset is just the left and top margins, and the call always reports
		// success.
		dest.x = getLeftMargin();
		dest.y = getTopMargin();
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

	public void setCurPageNo(int curPageNo) {
		mCurPageNo = curPageNo;
	}

	public void setCurChapterNo(int curChapterNo) {
		mCurChapterNo = curChapterNo;
	}

	public EPUBDocWrapper getDocWrapper() {
		return this.mDocWrapper;
	}
	
	public void setParseOption(int renderoption) {
		// Creates the result if it is missing and pairs the given option with the current page
		// number.
		if(result == null )
			result = new EbParseLayoutResult();
		result.pageNo = mCurPageNo;
		result.setRenderOption(renderoption);
	}
	
	public void setHyphenLanguage(int hyphen) {
		this.hyphen = hyphen;	
	}

	protected int getHyphenLanguage() {
		return hyphen;
	}
	
	protected EPUBChapterWrapper getChapterWrapper(int chapterNo) {
		EPUBChapterWrapper chapterWrapper = null;

		// Returns null when the document has no wrapper for that number; most callers check for
		// it.
		chapterWrapper = mDocWrapper.GetChapter(chapterNo);
		if (chapterWrapper == null) {
			return null;
		}
		return chapterWrapper;
	}

private boolean registerFontIntoKit(String fontName,String fontPath){
	final String path = fontPath;
	final String name = fontName;
	// A new API wrapper is made for each registration; an empty path or name returns false without
	// registering, and otherwise the negation of RegisterFontName's result is returned.
	EPUBAPIWrapper wrapper = new EPUBAPIWrapper();
	if(wrapper == null){
		return false;
	}
	if(path == null||path.length() == 0){
		return false;
	}
	if(name == null || name.length() == 0){
		return false;
	}
	return (!wrapper.RegisterFontName(name, path));
}

}
