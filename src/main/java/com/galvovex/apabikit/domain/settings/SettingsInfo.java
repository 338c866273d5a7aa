/*
 * Holds the reader's settings as one instance created on the first getInstance call, grouped into
 * sub-objects for common options, TXT, CEBX, PDF, EPUB, bookshelf, page margins and annotations.
 * updateSettingInfo copies an ApabiKitSettings into these groups: common options and margins are
 * loaded every time, and then only the group that matches the document type. Private load helpers
 * turn kit enum values into the int codes or objects the groups store, and each falls back to a
 * fixed value for unlisted input. Getters return the live sub-objects, so a caller's change is
 * seen by every other user of the instance.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.ApabiKitSettings;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.commondef.Hyphen;

public final class SettingsInfo extends SettingsBaseInfo {

	// 保证单例使用
	private static SettingsInfo mInstance = null;

	// 记录上次运行的阅读器版本号
	private String mLastReaderVersion = "";

	// 常用的阅读设置
	private Common mCommon = new Common();

	// TXT相关的设置
	private TXT mTXT = new TXT();

	// CEBX相关的设置
	private CEBX mCEBX = new CEBX();

	// PDF相关的设置
	private PDF mPDF = new PDF();

	private EPUB mEPUB = new EPUB();
	// Bookshelf相关的设置
	private Bookshelf mBookshelf = new Bookshelf();

	// PageMargin相关的设置
	private PageMargin mPageMargin = new PageMargin();

    private Annotations mAnnotation = new Annotations();

	private int closeUpgradeTipsState = 1;

	private String mFileStorePath;
	// 目录变更时是否保留旧书
	private boolean mIsReserveOldBooksWhenFolderChanged;

	/**
	 * Only changed through setTurnPageAnimationChanged; nothing in this class sets it on its own.
	 */
	private boolean mHasTurnPageAnimationChanged;

	/**
	 * Builds the instance on the first call and returns that same one afterwards; field
	 * initializers create the sub-objects at that point.
	 */
	public static SettingsInfo getInstance() {
		if (mInstance == null) {
			mInstance = new SettingsInfo();
		}
		return mInstance;
	}

	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private SettingsInfo() {
	}

	public CEBX getCEBXSettings() {
		return mCEBX;
	}
	
	public PDF getPDFSettings() {
		return mPDF;
	}

	public TXT getTXTSettings() {
		return mTXT;
	}

	public EPUB getEPUBSettings() {
		return mEPUB;
	}

	public Common getCommonSettings() {
		return mCommon;
	}
	
	public Bookshelf getBookShelfSettings(){
		return mBookshelf;
	}

	public PageMargin getPageMarginSettings(){
		return mPageMargin ;
	}
	public Annotations getAnnotationSettings(){return mAnnotation ;}

	public int getCloseUpgradeTipsState() {
		return closeUpgradeTipsState;
	}

    public void setCloseUpgradeTipsState(int state) {
        closeUpgradeTipsState = state;
    }
	/**
	 * Reads the root directory from Kit on every call and stores it, so a path given to
	 * setFileStorePath is replaced whenever this getter runs.
	 */
	public String getFileStorePath() {
		mFileStorePath= Kit.getInstance().getAppRootDir();
		return mFileStorePath;
	}

	/**
	 * A null argument is ignored and the previous path is kept.
	 */
	public void setFileStorePath(String fileStorePath) {

		if (fileStorePath == null) {
			return;
		}
		mFileStorePath = fileStorePath;
	}

	public void setReserveOldBooksWhenFolderChanged(
			boolean isReserveOldBooksWhenFolderChanged) {
		mIsReserveOldBooksWhenFolderChanged = isReserveOldBooksWhenFolderChanged;
	}

	public boolean isReserveOldBooksWhenFolderChanged() {
		return mIsReserveOldBooksWhenFolderChanged;
	}

	public String getReaderVersion() {
		return mLastReaderVersion;
	}

	/**
	 * Plain lexicographic String comparison, so "1.10" against "1.9" is negative because the
	 * character '1' sorts before '9'.
	 */
	public int compareVersion(String strVersion) {
		return mLastReaderVersion.compareTo(strVersion);
	}

	/**
	 * Case-insensitive match; a null argument returns false instead of being compared.
	 */
	public boolean isSameVersion(String strVersion) {
		if (strVersion == null) {
			return false;
		}

		return mLastReaderVersion.equalsIgnoreCase(strVersion) ? true : false;
	}

	public void setReaderVersion(String strVersion) {
		mLastReaderVersion = strVersion;
	}

	public boolean isTurnPageAnimationChanged() {
		return mHasTurnPageAnimationChanged;
	}

	public void setTurnPageAnimationChanged(boolean isChanged) {
		mHasTurnPageAnimationChanged = isChanged;
	}

	/**
	 * Common settings are applied first for every type; unlisted document types load nothing more.
	 */
	public void updateSettingInfo(ApabiKitSettings settingsInfo,
			APABIKIT_DOC_TYPE fileType) {
		loadCommen(settingsInfo);
		switch (fileType) {
		case APABIKIT_DOC_TYPE_CEBX:
			loadCEBX(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			loadEPUB(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_TXT:
			loadTXT(settingsInfo);
			break;
		case APABIKIT_DOC_TYPE_PDF:
			loadPFD(settingsInfo);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes false, so a font with a different path is still stored, but TXT.setCurFontInfo calls
	 * setChanges(false) on both objects instead of marking a change.
	 */
	private void loadTXT(ApabiKitSettings settingsInfo) {
		mTXT.setCurFontInfo(
				loadFontInfo(settingsInfo.gbFontFilePath,
						settingsInfo.gbFontFileName), false);
		mTXT.setLineSpace(settingsInfo.lineSpace);
		mTXT.setParagraphSpace(settingsInfo.paraSpace);
		mTXT.setBlankLineStrategy(loadBlankLineStrategy(settingsInfo));
		// The TXT snap mode is taken from the textAlign field; loatSnamMode shows the mapping.
		mTXT.setSnapMode(loatSnamMode(settingsInfo));
	}

	private void loadPFD(ApabiKitSettings settingsInfo) {
		mPDF.setCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath,
				settingsInfo.gbFontFileName));
	}

	private void loadEPUB(ApabiKitSettings settingsInfo) {
		mEPUB.setCnCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath,
				settingsInfo.gbFontFileName));
		mEPUB.setEnCurFontInfo(loadFontInfo(settingsInfo.ansiFontFilePath,
				settingsInfo.ansiFontFileName));
		mEPUB.setLineSpace(settingsInfo.lineSpace);
		mEPUB.setParagraphSpace(settingsInfo.paraSpace);
		mEPUB.setAlign(loadTextAlign(settingsInfo));

		mEPUB.setIndent(settingsInfo.firstLineIndent);
	}

	private void loadCEBX(ApabiKitSettings settingsInfo) {
		mCEBX.setCnCurFontInfo(loadFontInfo(settingsInfo.gbFontFilePath,
				settingsInfo.gbFontFileName));
		mCEBX.setEnCurFontInfo(loadFontInfo(settingsInfo.ansiFontFilePath,
				settingsInfo.ansiFontFileName));
		mCEBX.setLineSpace(settingsInfo.lineSpace);
		mCEBX.setParagraphSpace(settingsInfo.paraSpace);
		mCEBX.setReadMode(loadReadMode(settingsInfo));
	}

	/**
	 * Any read mode other than fixed, including unknown values, becomes reflow.
	 */
	private int loadReadMode(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.readMode) {
		case APABIKIT_READ_STATE_FIXED:
			return READ_STATE_FIXED;
		case APABIKIT_READ_STATE_REFLOW:
			return READ_STATE_REFLOW;
		default:
			return READ_STATE_REFLOW;
		}
	}

	private void loadCommen(ApabiKitSettings settingsInfo) {
		mCommon.setHyphen(loadHypen(settingsInfo));
		mCommon.setPageAnimation(loadAnimationType(settingsInfo));
		// A reversed direction gives area value 2 and a normal one gives 1; TurnPageArea turns 2
		// into a false normal-habit flag and 1 into true.
		mCommon.getTurnPageArea().setTurnPageAreaValue(
				settingsInfo.bDirectionReverse ? 2 : 1);
		mCommon.setSlideEvent(getSlideEvent(settingsInfo));
		mCommon.setScreenLightState(settingsInfo.viewDegree);// 亮度
		mCommon.setScreenOrientation(loadScreenOrientation(settingsInfo));
		mCommon.setZoomTypeForLandscapeView(getZoomTypeLandscapeView(settingsInfo));
		mCommon.setTheme(settingsInfo.backgroundColor);
		mPageMargin.setBottom(settingsInfo.bottomPageMargin);
		mPageMargin.setTop(settingsInfo.topPageMargin);
		mPageMargin.setRight(settingsInfo.rightPageMargin);
		mPageMargin.setLeft(settingsInfo.leftPageMargin);
	}

	/**
	 * Unknown strategies fall back to the single-blank-line code.
	 */
	private int loadBlankLineStrategy(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.blanklineStrategy) {
		case APABIKIT_BLANKLINE_STRATEGY_COPY:
			return BLANKLINE_COPY;
		case APABIKIT_BLANKLINE_STRATEGY_IGNOREALL:
			return BLANKLINE_IGNOREALL;
		case APABIKIT_BLANKLINE_STRATEGY_SINGLE:
			return BLANKLINE_SINGLE;
		default:
			return BLANKLINE_SINGLE;
		}
	}

	/**
	 * Maps alignment to a snap code: left 0, right 1, center 2, and justify, default or any other
	 * value 3, which is also the TXT constructor's default.
	 */
	private int loatSnamMode(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.textAlign) {
		case APABIKIT_TEXT_ALIGN_CENTER:
			return 2;
		case APABIKIT_TEXT_ALIGN_DEFAULT:
			return 3;
		case APABIKIT_TEXT_ALIGN_JUSTIFY:
			return 3;
		case APABIKIT_TEXT_ALIGN_LEFT:
			return 0;
		case APABIKIT_TEXT_ALIGN_RIGHT:
			return 1;
		default:
			return 3;
		}
	}

	/**
	 * Center, default, justify and left each map to their own code; any other value gives
	 * ALIGN_TYPE_DEFAULT.
	 */
	private int loadTextAlign(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.textAlign) {
		case APABIKIT_TEXT_ALIGN_CENTER:
			return ALIGN_TYPE_CENTER;
		case APABIKIT_TEXT_ALIGN_DEFAULT:
			return ALIGN_TYPE_DEFAULT;
		case APABIKIT_TEXT_ALIGN_JUSTIFY:
			return ALIGN_TYPE_JUSTIFY;
		case APABIKIT_TEXT_ALIGN_LEFT:
			return ALIGN_TYPE_LEFT;
		default:
			return ALIGN_TYPE_DEFAULT;
		}
	}

	/**
	 * Each call gets a new SingleFontInfo from FontInfo, so the Chinese and English fonts and each
	 * format hold separate objects.
	 */
	private FontInfo.SingleFontInfo loadFontInfo(String fontPath, String fontName) {
		FontInfo.SingleFontInfo singleFontInfo = FontInfo.getInstance()
				.getNewSingleFontInfo();
		singleFontInfo.setFontFullPath(fontPath);
		singleFontInfo.setFontName(fontName);
		return singleFontInfo;
	}

	/**
	 * Fit-page gives 2; fit-width and any other value give 1.
	 */
	private int getZoomTypeLandscapeView(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.pageTypeForLandcape) {
		case APABIKIT_PAGE_FIT_PAGE:
			return 2;
		case APABIKIT_PAGE_FIT_WIDTH:
			return 1;
		default:
			return 1;
		}
	}

	/**
	 * Unknown orientations fall back to the ON state, the same as the explicit ON case.
	 */
	private int loadScreenOrientation(ApabiKitSettings settingsInfo) {
		switch (settingsInfo.screenOrientation) {
		case APABIKIT_ORIENTATION_STATE_PORTRAIT:
			return SCREEN_ORIENTATION_STATE_PORTRAIT;


		case APABIKIT_SCREEN_ORIENTATION_STATE_LANDSCAPE:
			return SCREEN_ORIENTATION_STATE_LANDSCAPE;
		case APABIKIT_SCREEN_ORIENTATION_STATE_ON:
			return SCREEN_ORIENTATION_STATE_ON;

		default:
			return SCREEN_ORIENTATION_STATE_ON;
		}
	}

	/**
	 * Auto, English, German and none map to 1, 2, 3 and 0; for any other value setLanguage is not
	 * called and the new Hyphen keeps its own initial language.
	 */
	private Hyphen loadHypen(ApabiKitSettings settingsInfo) {
		Hyphen hyphen = new Hyphen();
		switch (settingsInfo.nHyphenationLanguage) {
		case APABIKIT_HYPHENATION_LANG_AUTO:
			hyphen.setLanguage(1);
			break;
		case APABIKIT_HYPHENATION_LANG_ENGLISH:
			hyphen.setLanguage(2);
			break;
		case APABIKIT_HYPHENATION_LANG_GERMAN:
			hyphen.setLanguage(3);
			break;
		case APABIKIT_HYPHENATION_LANG_NONE:
			hyphen.setLanguage(0);
			break;
		default:
			break;
		}
		return hyphen;
	}
	
	/**
	 * None gives 1, slide gives 2, curl gives 3, and unknown values give 1.
	 */
	private int loadAnimationType(ApabiKitSettings settingsInfo){
		switch (settingsInfo.animationType) {
		case APABIKIT_ANIMATION_CURL:
			return 3;
		case APABIKIT_ANIMATION_NONE:
			return 1;
		case APABIKIT_ANIMATION_SLIDE:
			return 2;
		default:
			return 1;
		}

	}
	
	/**
	 * Only the vertical gesture is set, so the horizontal one keeps SlideEvent's initial value of
	 * 2; unknown types are treated as no handling.
	 */
	private SlideEvent getSlideEvent(ApabiKitSettings settingsInfo){
		SlideEvent slideEvent = new SlideEvent();
		switch (settingsInfo.slideVerticalEventType) {
		case APABIKIT_EVENT_NO_COPE:
			slideEvent.setSlideVertical(EVENT_NO_COPE);
			break ;
		case APABIKIT_SLIDE_TURN_PAGE:
			slideEvent.setSlideVertical(SLIDE_TURN_PAGE);
			break ;
		case APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS:
			slideEvent.setSlideVertical(SLIDE_VERTICAL_ADGUST_BRIGHTNESS);
			break ;
		default:
			slideEvent.setSlideVertical(EVENT_NO_COPE);
			break;
		}
		return slideEvent ;
	}

}
