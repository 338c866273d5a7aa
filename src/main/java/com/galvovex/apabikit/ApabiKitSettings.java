/*
 * Holds the reader's layout and display options as public fields. Most setters copy one argument
 * into the matching field, and callers may also assign fields directly. The settings take effect
 * only when the object is passed to the scene's updateSetting together with the scene's document
 * type. Fields without an initializer keep Java defaults: zero, false or null.
 */
package com.galvovex.apabikit;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_BLANKLINE_STRATEGY;
import com.galvovex.apabikit.def.APABIKIT_HYPHENATION_LANG;
import com.galvovex.apabikit.def.APABIKIT_IMAGEMAP_TYPE;
import com.galvovex.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.galvovex.apabikit.def.APABIKIT_PAGE_TYPE_FOR_LANDCAPE;
import com.galvovex.apabikit.def.APABIKIT_READ_MODE;
import com.galvovex.apabikit.def.APABIKIT_SCREEN_ORIENTATION;
import com.galvovex.apabikit.def.APABIKIT_SLIDE_VERTICAL_EVENT;
import com.galvovex.apabikit.def.APABIKIT_TEXT_ALIGN;
import com.galvovex.apabikit.def.APABIKIT_VIEW_LAYOUT;
import com.galvovex.apabikit.def.ApabiKitAnnObjectStyle;
import com.galvovex.apabikit.def.ApabiKitColor;
import com.galvovex.apabikit.def.ApabiKitPageInfo;
import com.galvovex.apabikit.def.ApabiKitRect;
import com.galvovex.apabikit.def.ApabiKitSize;
import com.galvovex.apabikit.def.ApabiKitViewBackground;

import java.lang.reflect.Array;

public class ApabiKitSettings {
	public ApabiKitRect  boundryRect ;
	public float  scale ;
	/**
	 * Starts at 200 rather than zero; setViewDegree overwrites it with whatever integer it is
	 * given, with no range check.
	 */
	public int viewDegree = 200 ;
	public boolean bEnableAjustLightDegreeByGesture ;
	public APABIKIT_VIEW_LAYOUT viewLayoutType ;
	public boolean bDirectionReverse ;
	/**
	 * Starts with no page-turn animation, and stays that way until setAnimationType or a direct
	 * assignment changes it.
	 */
	public APABIKIT_PAGE_ANIMATION animationType = APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_NONE;
	public boolean  bNightMode ;
	public ApabiKitColor  textColor ;
	public Bitmap  backgroundImage ;
	public boolean  bStretch ;
	public APABIKIT_IMAGEMAP_TYPE  mapStyle ;
	public boolean  bEnablePageLelf ;
	public boolean bEnablePagesBreak ;
	public ApabiKitPageInfo  pagesBreakInfo;
	public int appDPI ;
	public String directoryOfCatalog;

	/**
	 * The font names and paths start as empty strings rather than null. setGBKFont and setAnsiFont
	 * only write non-null arguments, so these fields can become null only through direct
	 * assignment.
	 */
	public String defaultAnsiFontFileName = "";
	public String defaultGBFontFileName = "";
	public String defaultAnsiFontFilePath = "";
	public String defaultGBFontFilePath = "";
	public String ansiFontFileName = "";
	public String gbFontFileName = "";
	public String ansiFontFilePath = "";
	public String gbFontFilePath = "";
	/**
	 * These spacing values start at zero and their setters store any float unchanged, negative
	 * values included.
	 */
	public float lineSpace;
	public float paraSpace;
	public float firstLineIndent;
	
	// Annotation
	public float contentInset;
	/**
	 * These annotation styles start as null, and the setters for them leave the fields untouched,
	 * so a value must be assigned to the field directly.
	 */
	public ApabiKitAnnObjectStyle  highlightStyle ;
	public ApabiKitAnnObjectStyle  deletelineStyle ;
	public ApabiKitAnnObjectStyle  underlineStyle ;
	public ApabiKitAnnObjectStyle  freehandStyle ;

	public ApabiKitSize  pageSize ;
	public float zoomAmount;
	public int zoomLevels;
	
	// PageMargin
	public int topPageMargin;
	public int rightPageMargin;
	public int bottomPageMargin;
	public int leftPageMargin;
	
	public void setAnimationType( APABIKIT_PAGE_ANIMATION animationType) {
		this.animationType = animationType;
	}
	
	public void setViewPressPageLeftEnabled( boolean enabled) {
		
	}
	
	public void setDirectionReverse( boolean isReverse) {
		this.bDirectionReverse = isReverse;
	}
	
	public void setViewBoundryRect( int x, int y, int width, int height) {
		
	}
	
	public void setViewScale( float scale) {
		
	}
	
	public void setViewDegree( int degree) {
		this.viewDegree = degree;
	}
	
	public void setViewDegreeByGesture( boolean enablesByGesture) {
		this.bEnableAjustLightDegreeByGesture = enablesByGesture;
	}
	
	public void setViewLayout( APABIKIT_VIEW_LAYOUT viewLayout) {
		
	}
	
	public void setPagesBreakEnable( boolean enabled) {
		
	}
	
	public void setPagesBreakInfo( Array pagesBreakInfo) {
		
	}
	
	public void setBackground( ApabiKitViewBackground background) {
		
	}
	
	/**
	 * Hyphenation defaults to automatic language choice until setHyphenationLanguage replaces it.
	 */
	public APABIKIT_HYPHENATION_LANG nHyphenationLanguage = APABIKIT_HYPHENATION_LANG.APABIKIT_HYPHENATION_LANG_AUTO;

	public void setHyphenationLanguage(
			APABIKIT_HYPHENATION_LANG hyphenationLanauage) {
		this.nHyphenationLanguage = hyphenationLanauage;
	}
	
	public void setGBKFont( String fontName, String fontPath) {
		// Each argument is checked on its own. For example, setGBKFont("a", null) sets
		// gbFontFileName to "a" and keeps the earlier gbFontFilePath.
		if( fontName!=null) gbFontFileName = fontName;
		if( fontPath!=null) gbFontFilePath = fontPath;
	}
	
	public void setAnsiFont( String fontName, String fontPath) {
		// Follows the same per-argument null check as setGBKFont, but updates the ANSI name and
		// path fields instead.
		if( fontName!=null) ansiFontFileName = fontName;
		if( fontPath!=null) ansiFontFilePath = fontPath;
	}
	
	public void setLineSpacing( float lineSpacing) {
		this.lineSpace = lineSpacing;
	}
	
	public void setParaSpacing( float paraSpacing) {
		this.paraSpace = paraSpacing;
	}
	
	/**
	 * Text alignment defaults to left, and setTextAlginType stores any value, including null.
	 */
	public APABIKIT_TEXT_ALIGN textAlign = APABIKIT_TEXT_ALIGN.APABIKIT_TEXT_ALIGN_LEFT;

	public void setTextAlginType( APABIKIT_TEXT_ALIGN txtAlign) {
		this.textAlign = txtAlign;
	}
	
	public void setFirstLineIndent( float firstLineIdent) {
		this.firstLineIndent = firstLineIdent;
	}
	
	/**
	 * By default the strategy is the ignore-all blank-line constant.
	 */
	public APABIKIT_BLANKLINE_STRATEGY blanklineStrategy = APABIKIT_BLANKLINE_STRATEGY.APABIKIT_BLANKLINE_STRATEGY_IGNOREALL;
	public void setBlankLineStrategyType(
			APABIKIT_BLANKLINE_STRATEGY blanklineStrategyType) {
		this.blanklineStrategy = blanklineStrategyType;
	}
	
	public void setCatalogFilePath( String filePath){
		
	}
	
	public void setDataBase( SQLiteDatabase database, Object lock){
		
	}
	
	public void setHighlightStyle( ApabiKitAnnObjectStyle annObjectStyle){
		
	}
	
	public void setDeletelineStyle( ApabiKitAnnObjectStyle annObjectStyle){
		
	}
	
	public void setUnderlineStyle( ApabiKitAnnObjectStyle annObjectStyle){
		
	}
	
	public void setFreehandStyle( ApabiKitAnnObjectStyle annObjectStyle){
		
	}
	
	/**
	 * Orientation starts at the state-on constant and changes only through setScreenOrientation or
	 * direct assignment.
	 */
	public APABIKIT_SCREEN_ORIENTATION screenOrientation = APABIKIT_SCREEN_ORIENTATION.APABIKIT_SCREEN_ORIENTATION_STATE_ON;

	public void setScreenOrientation(
			APABIKIT_SCREEN_ORIENTATION orientation) {
		this.screenOrientation = orientation;
	}
	
	/**
	 * In landscape the page type defaults to fit-width.
	 */
	public APABIKIT_PAGE_TYPE_FOR_LANDCAPE pageTypeForLandcape = APABIKIT_PAGE_TYPE_FOR_LANDCAPE.APABIKIT_PAGE_FIT_WIDTH;

	public void setPageTypeForLandcape(
			APABIKIT_PAGE_TYPE_FOR_LANDCAPE landcape) {
		this.pageTypeForLandcape = landcape;
	}
	
	public void setLeftPageMargin( int leftMargin) {
		this.leftPageMargin = leftMargin;
	}
	
	public void setRightPageMargin( int rightMargin) {
		this.rightPageMargin = rightMargin;
	}
	
	public void setTopPageMargin( int topMargin) {
		this.topPageMargin = topMargin;
	}
	
	public void setBottomPageMargin( int bottomMargin) {
		this.bottomPageMargin = bottomMargin;
	}
	
	/**
	 * The read mode defaults to the reflow state, whatever kind of document is later opened.
	 */
	public APABIKIT_READ_MODE readMode = APABIKIT_READ_MODE.APABIKIT_READ_STATE_REFLOW;

	public void setReadMode(APABIKIT_READ_MODE readMode) {
		this.readMode = readMode;
	}
	
	/**
	 * A packed colour integer; setBackgroundColor replaces the whole value at once.
	 */
	public int backgroundColor = 0xffe7decc;

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	/** 版式文件关闭弹出菜单后选中的文本图标路径*/
	public String selectTextImagePath;
	/** 版式文件关闭弹出菜单后放大镜图标路径*/
	public String selectMagicGlassImagePath;

	/** 根据流式和版式设置拖动的时候左右移动还是亮度视夜间模式*/
	public APABIKIT_SLIDE_VERTICAL_EVENT slideVerticalEventType = APABIKIT_SLIDE_VERTICAL_EVENT.APABIKIT_SLIDE_VERTICAL_ADGUST_BRIGHTNESS;

	/**
	 * Replaces the default, under which vertical slides adjust brightness.
	 */
	public void setSlideVerticalEventType( APABIKIT_SLIDE_VERTICAL_EVENT slideVerticalEventType) {
		this.slideVerticalEventType = slideVerticalEventType;
	}

	/**
	 * Has no setter and defaults to false, so shadows are shown only after a direct assignment.
	 */
	public boolean isShowShadows;
}
