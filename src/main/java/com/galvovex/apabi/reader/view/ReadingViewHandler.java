/*
 * Abstract base for the per-format reading handlers, which also receives touch callbacks as an
 * IMotionEventReceiver. Most hooks return a neutral default (false, null, an empty string, page 1
 * of 1), so a subclass overrides only what its format supports. The hosting ReadingViewActivity
 * must be set through setReaderViewActivity before the caption, page-data, pager and password
 * helpers run, because they all dereference it. Two helpers block on shared static state with 100
 * ms sleeps: one waits on DataAccessor, the other on PageDatasDeal.isStoped.
 */
package com.galvovex.apabi.reader.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.galvovex.apabi.domain.FileTypeRecognizer;
import com.galvovex.apabi.domain.doc.cebx.DataAccessor;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.view.common.MenuParam;
import com.galvovex.apabi.reader.view.readingdatacmndef.ReadingDataType;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;
import com.galvovex.apabi.reader.view.touchprocessing.PageViewZoomOperator;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public abstract class ReadingViewHandler implements IMotionEventReceiver {
	/**
	 * Null until createPageDatas runs.
	 */
	protected PageDatasDeal mPageDatas = null;
	public ProgressDialog mProgressDialog;
	/**
	 * Compared with the first character of Build.VERSION.RELEASE in checkIsLowVersion4. Chars
	 * compare by code, so "2.3" passes because '2' < '4', and "4.4" does not.
	 */
	private char DIVIDEVERSION = '4';
	protected boolean isSecurityLocal;
	protected boolean isLowVersion4;
	private boolean isSearching = false;
	protected int statebarHeight;
	
	/**
	 * Result of checkMovable: E_OK, the direction that is blocked, or E_UNSUPPORTEDOPERATION,
	 * which the base class always returns.
	 */
	public enum MovableState {
		E_OK, E_CANNOTMOVEUPWARD, E_CANNOTMOVEDOWNWARD, E_CANNOTMOVELEFTWARD, E_CANNOTMOVERIGHTWARD, E_UNSUPPORTEDOPERATION
	}

	private ReadingViewActivity mReaderViewAtv = null;

	public ReadingViewActivity getReaderViewActivity() {
		return mReaderViewAtv;
	}

	public void setReaderViewActivity(ReadingViewActivity readerViewAtv) {
		this.mReaderViewAtv = readerViewAtv;
	}
	
	private ViewPagerScroll mViewPager = null;

	public abstract void initialize();

	/**
	 * 
	 * @return the number of pages
	 */
	public abstract long getPageCount();

	public abstract PageView getPageViewShowing();

	public abstract boolean isBookOpenedSuccessfully();

	public boolean isNeedRefresh() {
		return false;
	}

	public boolean flipScreen(int direction, boolean prevPageIfSideReached) {
		return false;
	}

	/**
	 * Updates the View 更新View
	 */
	public abstract void refreshView();

	/**
	 * Updates Styles 更新样式
	 */
	public abstract void updateTheme();

	public abstract void setFontSize();

	public abstract void setFontSize(double value);

	public void downloadFont() {
	}

	public abstract void setLineGap();

	public void setLineGap(float lineGap) {
	};

	public abstract void setParaSpacing();

	public void setParaSpacing(float paraSpacing) {
	};

	public void setBlankLineStrategy(int blankLineStrategy) {
	};

	public abstract void setBlankLineStrategy();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	};

	public abstract boolean isTextSelectionSupported();

	/**
	 * Touch hooks default to doing nothing and returning false, so a handler that does not
	 * override them ignores taps, double taps, long presses and moves.
	 */
	@Override
	public boolean onDownClick(Point ptDocPos, SelectionCallback callback) {
		return false;
	}

	public boolean onDoubleTap(Point pt) {
		return false;
	}

	/**
	 * The one touch callback that each subclass must implement.
	 */
	@Override
	public abstract boolean onMotionUp(MotionEvent e, SelectionCallback callback);

	@Override
	public void onLongPress(Point ptDocPos, SelectionCallback callback) {
	};

	@Override
	public boolean isWaitingMoveEvent() {
		return false;
	}

	@Override
	public boolean haveUnfinishedOperation() {
		return false;
	}

	@Override
	public void unSelectContent() {
	}

	@Override
	public void onMove(Point pt, SelectionCallback callback) {
	}

	public boolean isGotoPageState() {
		PageView pageView = getPageViewShowing();
		return pageView != null && pageView.getGotoPageState();
	}

	public PageViewZoomOperator createZoomOperator() {
		return null;
	}

	public MovableState checkMovable(int direction, int distance) {
		return MovableState.E_UNSUPPORTEDOPERATION;
	}

	public abstract void onClick(View view);

	public void onMenuItemClicked(int menuClickID, MenuParam param) {
	};

	public abstract boolean isLayoutReady();

	public abstract RelativeLayout updatePromptBar();

	public abstract void saveHistory(boolean addHistory);

	/**
	 * Annotation hooks default to none: rect is left untouched, the type is
	 * ReadingDataType.NULL_OBJECT, and color or cancel requests are ignored.
	 */
	public boolean haveAnnotations() {
		return false;
	}

	public boolean getBoundingBoxOfActivatedAnnotation(Rect rect) {
		return false;
	}

	public boolean getBoundingBoxOfInvolved(Rect rect) {
		return false;
	}

	public int getTypeOfActivatedAnnotation() {
		return ReadingDataType.NULL_OBJECT;
	}

	public void setColorOfActivatedAnnotation(int color) {
	}

	public void cancelActivatedStateOfAnnotation() {
	}

	/**
	 * Uses the title stored in DataBase for the activity's file path if it is non-empty, otherwise
	 * the path itself, otherwise an empty string. Either non-empty choice is shortened by
	 * getZippedNameForShowing.
	 */
	protected String getCaptionForShowing() {
		String source = getReaderViewActivity().getFilePath();

		String title = DataBase.getInstance().getTitle(source);

		if (title != null && title.length() != 0) {
			return getZippedNameForShowing(title);
		} else if (source != null && source.length() != 0) {
			return getZippedNameForShowing(source);
		} else {
			return "";
		}
	}

	protected String getZippedNameForShowing(String str) {
		return getZippedNameForShowing(str, getReaderViewActivity().getResources().getString(R.string.suspention_points));
	}

	/**
	 * Multibyte text (more default-charset bytes than chars) is cut when it is longer than 12
	 * chars, keeping 5 at each end. Other text is cut when it is longer than 24 chars, keeping 11
	 * at each end. Example: a 30-char ASCII name becomes chars 0-10, then the ellipsis, then chars
	 * 19-29. A null str throws.
	 */
	protected static String getZippedNameForShowing(String str, String suspensionPoints) {
		int length = str.length();

		if (str.getBytes().length > length) {
			if (length > 12) {
				return str.substring(0, 5) + suspensionPoints + str.substring(length - 5);
			} else
				return str;
		} else {
			if (length > 24) {
				return str.substring(0, 11) + suspensionPoints + str.substring(length - 11);
			} else
				return str;
		}
	}

	/**
	 * Blocks the calling thread and polls DataAccessor every 100 ms until its work is done, then
	 * returns true. An interrupt during a sleep returns false at once. No time limit applies.
	 */
	protected boolean waitReadingDataSaving() {
		while (!DataAccessor.getInstance().isWorkDone()) {
			try {
				ReaderLog.t("OpenCEBXTask", "waiting", "wait for work done.");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	public abstract boolean isOnClickZoomMenu(View view);

	public abstract RelativeLayout getReadingMenu();

	public abstract RelativeLayout getSelectorMenu();

	public PageView createPageView() {
		return null;
	}

	public PageView getPrePageView(PageView prePageView, PageView curPageView) {
		return null;
	}

	public PageView getNextPageView(PageView nextPageView, PageView curPageView) {
		return null;
	}

	public void drawPageView(PageView pageView) {
	}

	public boolean shouldMovePageOnTouch() {
		return false;
	}

	public boolean movePage(int positionX, int positionY) {
		return false;
	}

	public boolean switchTurnPageAnimation() {
		return false;
	}

	public PageDatasDeal getPageDatas() {
		return mPageDatas;
	}

	/**
	 * Builds a new PageDatasDeal sized to the display's width and height in pixels, replacing any
	 * earlier one. Until this runs, getPageDatas returns null and getAnimationView throws.
	 */
	public void createPageDatas() {
		DisplayMetrics metric = new DisplayMetrics();
		getReaderViewActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int w = metric.widthPixels;
		int h = metric.heightPixels;
		mPageDatas = new PageDatasDeal(this, w, h);
	}

	public View getAnimationView() {
		return mPageDatas.getAnimationView();
	}

	public abstract void onDestroy();

	public abstract void onDestoryWrapper();

	public void setTopTurnPageTips() {
	}

	/**
	 * Translation animation with vertical slide not bound to brightness sets the scroll time to
	 * 250. Translation with slide bound to brightness sets it to 0. Any other animation leaves it
	 * unchanged. R.id.pager must resolve to a ViewPagerScroll.
	 */
	public void translationAndBrightness() {
		mViewPager = (ViewPagerScroll) mReaderViewAtv.findViewById(R.id.pager);
		if (SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() != SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS) {
			if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_TRANSLATION) {
				if (mViewPager.mFileOpenType == FileTypeRecognizer.TYPE_FIXED) {
					mViewPager.mScrollTime = 250;
				} else {
					mViewPager.mScrollTime = 250;
				}
			}
		}
		// This case is disjoint from the block above: both need translation animation but differ
		// on the brightness slide setting, so at most one assignment runs.
		if (SettingsInfo.getInstance().getCommonSettings().getPageAnimation() == SettingsBaseInfo.ANIMATION_TRANSLATION
				&& SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS) {
			mViewPager.mScrollTime = 0;
		}
	}

	/**
	 * True only when there is no device id, the release string's major version is a single digit
	 * and its first character sorts below DIVIDEVERSION.
	 */
	protected Boolean checkIsLowVersion4(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// Example: with no device id, release "2.3" gives true, because '2' is below '4' and its
		// second char is not a digit. "10" fails on its digit second char, and "4.4" fails because
		// '4' is not below '4'.
		if (tm.getDeviceId() == null
				&& Build.VERSION.RELEASE.charAt(0) < DIVIDEVERSION
				&& (Build.VERSION.RELEASE.length() == 1 || !Character.isDigit(Build.VERSION.RELEASE.charAt(1)))) {
			return true;
		}
		return false;
	}

	/**
	 * The internal dimension class's static field holds a resource id, which is resolved to pixels
	 * through the context. Any exception, such as a missing class or field, is printed and 0 is
	 * returned.
	 */
	protected int getBarHeight(Context context) {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}

	public boolean isVideoTouchEvent(final MotionEvent event) {
		return false;
	}

	/**
	 * OK hides the keyboard and passes the typed text to doSecurityOpenDoc, while Cancel hides it
	 * and calls doCancleSecurityOpenDoc. showSoftInput runs before show(), but its keyboard
	 * request is delayed by 500 ms.
	 */
	protected void onSecurityOpenDoc() {
		final RelativeLayout dlgView = (RelativeLayout) mReaderViewAtv.getLayoutInflater().inflate(
				R.layout.password_input_dlg, null);
		final EditText inputBox = (EditText) dlgView.findViewById(R.id.input_box);
		final AlertDialog dlg = new AlertDialog.Builder(mReaderViewAtv).create();
		dlg.setTitle(mReaderViewAtv.getResources().getString(R.string.input_pwd));
		dlg.setView(dlgView);
		showSoftInput(inputBox);
		dlg.setButton(mReaderViewAtv.getText(R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				hideSoftIput(inputBox);
				doSecurityOpenDoc(inputBox.getText().toString());
			}
		});
		dlg.setButton2(mReaderViewAtv.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideSoftIput(inputBox);
						doCancleSecurityOpenDoc();
					}
				});
		// Cancelling the dialog, for example with Back, skips the buttons, so this path also
		// abandons the open; the keyboard is not hidden here.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				doCancleSecurityOpenDoc();
			}
		});
		dlg.show();
	}

	private void hideSoftIput(final EditText inputBox) {
		final InputMethodManager imm = (InputMethodManager) mReaderViewAtv
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputBox.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Takes focus now and asks for the soft keyboard from a one-shot Timer after 500 ms. The task
	 * cancels the timer so its thread ends, and the request runs on the timer's thread, not the UI
	 * thread.
	 */
	private void showSoftInput(final EditText inputBox) {
		inputBox.setFocusable(true);
		inputBox.setFocusableInTouchMode(true);
		inputBox.requestFocus();
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mReaderViewAtv
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(inputBox, 0);
				timer.cancel();
			}
		}, 500);
	}

	protected abstract void doSecurityOpenDoc(String strPsw);

	/**
	 * Default response to a declined password prompt: closes the hosting activity.
	 */
	protected void doCancleSecurityOpenDoc() {
		mReaderViewAtv.finish();
	}

	public void dividePage(boolean hasSeekPage) {
	}

	/**
	 * The base class reports page 1 of 1 and empty progress and chapter text, while getBookName
	 * reuses the shortened caption.
	 */
	public int getCurPageNo() {
		return 1;
	}

	public int getTotalPageNum() {
		return 1;
	}

	public String getReadingProgress(CxFlowRenderResult result) {
		return "";
	}

	public String getBookName() {
		return getCaptionForShowing();
	}

	public String getChapterName(CxFlowRenderResult result) {
		return "";
	}

	public abstract String getCurSelectedText();

	public void setSearching(boolean showSearch) {
		this.isSearching = showSearch;
	}

	public boolean isSearching() {
		return isSearching;
	}

	public abstract void showSearch(boolean showSearch);

	public abstract boolean isSearchShowing();

	public abstract void changeSearchShowingState();

	/**
	 * Same test that translationAndBrightness uses to set a zero scroll time under translation
	 * animation.
	 */
	public boolean checkAdgustBrightnessable() {
		return SettingsInfo.getInstance().getCommonSettings().getSlideEvent().getSlideVertical() == SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS;
	}

	public abstract void onConfigurationChanged(Configuration newConfig);

	public void onConfigurationChanged() {
	}

	public abstract String getFileTitle();

	public abstract boolean doNextPage();

	public abstract boolean doPrevPage();

	public abstract PageView getNextPageView();

	public abstract PageView getCurrentPageView();
	
	/**
	 * Polls every 100 ms and gives up after 5000 ms of counted sleep (50 polls); the caller is not
	 * told which condition ended the wait. An interrupted sleep is printed and not counted, and
	 * the loop goes on.
	 */
	protected void memoryPrepared() {
		int time = 0;
		while(!PageDatasDeal.isStoped){
			try {
				Thread.sleep(100);
				time += 100;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(time >= 5000){
				break;
			}
		}
	}
}
