/*
 * Serves as the shared base for the settings groups, with constants for states, spacing,
 * alignment, themes, animation and screen options. Each object also holds a change flag, a
 * default-style flag and a segment-top flag, plus spacing stored as integer type codes.
 * getLineSpace and getParagraphSpace turn those codes into multipliers. The font helpers read the
 * built-in GB and ANSI fonts from the FontInfo singleton on every call, and getFontNameByPath
 * turns a font path into a display name.
 */
package com.galvovex.apabi.domain.settings;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.util.FileUtil;

/**
 * 设置基础信息
 *
 */
public class SettingsBaseInfo {
	public static final String  VERSION_NAME_1_0_0  = "1.0.0";
	public static final String  VERSION_NAME_1_1_0  = "1.1.0";
	public static final String  VERSION_NAME_1_2    = "1.2." ;
	public static final String  VERSION_NAME_1_3_0  = "1.3.0";
	public static final String  VERSION_NAME_1_4_0  = "1.4.0";
	public static final String  VERSION_NAME_1_7_4  = "1.7.4";

    public static final int LAST_STATE_GOTO_SET_FROM_MAIN = 1;		// 上一次打开设置页面是从书架页面来的
	public static final int LAST_STATE_GOTO_SET_FROM_READ = 2;		// 上一次打开设置页面是从阅读页面来的
	// 常量定义
	public static final int STATE_OFF = 1;
	public static final int STATE_ON = 2;
	public static final int SLIDE_TURN_PAGE = 2;
	public static final int EVENT_NO_COPE = 1;
	public static final int DOUBLE_FINGER_EVENT_ZOOM_PAGE = 2;
	public static final int MY_BOOKSHELF_LIST_VIEW = 2;
	public static final int MY_BOOKSHELF_GRID_VIEW = 1;
	public static final int READ_STATE_FIXED = 0x01;
	public static final int READ_STATE_REFLOW = 0x02;
	public static final long MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0;
	public static final long MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 1;
	public static final long MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD = 2;
	public static final int LINE_GAP_DOUBLE = 20;
	public static final int LINE_GAP_ONE_HALF = 15;
	public static final int LINE_GAP_ONE = 10;
	/**
	 * 125 cannot go through the divide-by-10 rule, which would give 12.5, so getLineSpace maps it
	 * to 1.25f on its own.
	 */
	public static final int LINE_GAP_ONE_HALF_HALF = 125;
	/**
	 * -10 is the shared "original format" value, also used by PARA_SPACEING_DEFAULT,
	 * STYLE_ORIGINAL, ALIGN_TYPE_DEFAULT and INDENT_TYPE_DEFAULT.
	 */
	public static final int LINE_GAP_DEFAULT = -10;
	public static final int PARA_SPACEING_DOUBLE = 20;
	public static final int PARA_SPACEING_ONE_HALF = 15;
	public static final int PARA_SPACEING_ONE = 10;
	public static final int PARA_SPACEING_HALF = 5;
	public static final int PARA_SPACEING_ZERO = 0;
	public static final int PARA_SPACEING_DEFAULT = -10;
	public static final int STYLE_ORIGINAL = -10;
	public static final int ALIGN_TYPE_DEFAULT = -10;//原格式
	public static final int ALIGN_TYPE_LEFT = 0x0001;
	public static final int ALIGN_TYPE_RIGHT = 0x0002;
	public static final int ALIGN_TYPE_CENTER = 0x0003;
	public static final int ALIGN_TYPE_JUSTIFY = 0x0004;
	public static final int INDENT_TYPE_DEFAULT = -10;//原缩进
	public static final int INDENT_TYPE_TWO = 2;//两缩进
	public static final int ANIMATION_DEFAULT = 0x0001;
	public static final int ANIMATION_TRANSLATION = 0x0002;
	public static final int ANIMATION_VOLUME = 0x0003;//音量
	public static final int DEFAULT_NOTE_TEXT_COLOR = 1;
	public static final int DEFAULT_NOTE_BACKGROUND_COLOR = 1;
	public static final int DEFAULT_FIXED_LINE_COLOR = 1;
	public static final int DEFAULT_FIXED_LINE_WIDTH = 5;	
	public static final int BLANKLINE_COPY = 0x0000;
	public static final int BLANKLINE_SINGLE = 0x0001;
	public static final int BLANKLINE_IGNOREALL = 0x0002;
	public static final int TURN_PAGE_LEFT_RIGHT = 0x0001;
	public static final int TURN_PAGE_RIGHT_LEFT = 0x0002;
	
	// 缺省值
	public static final int DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;
	public static final int MIN_SCREEN_BRIGHTNESS_VALUE = 50;
	public static final int MAX_SCREEN_BRIGHTNESS_VALUE = 255;
	public static final int MIN_LINE_WIDTH = 1;		// fixedline

	// 常量定义
	public static final String UNCHECKED = "0";
	public static final String CHECKED = "1";

	public static final int REFLOW_FONT_NAME_SANS_SERIF = 1;

	public static final int REFLOW_FONT_NAME_SANS_CALL_BACK = 2;

	public static final int REFLOW_FONT_NAME_MONOSPACE = 3;

	public static final int REFLOW_FONT_NAME_SERIF = 4;

	public static final int REFLOW_FONT_STYLE_NORMAL = 1;

	public static final int REFLOW_FONT_STYLE_BOLD = 2;

	public static final int REFLOW_FONT_STYLE_ITALIC = 3;

	public static final int REFLOW_THEME_WHITE = 1;

	public static final int REFLOW_THEME_DEFALT = 2;

	public static final int REFLOW_THEME_NIGHT = 3;

	public static final int REFLOW_THEME_GREEN = 4;

	public static final int REFLOW_THEME_PINK = 5;

	public static final int REFLOW_THEME_YELLOW = 6;

	public static final int REFLOW_THEME_BLUE = 7;

    public static final int REFLOW_THEME_RICE_YELLOW = 8;
    public static final int REFLOW_THEME_LAMBSKIN 	= 9;

	public static final int SLIDE_VERTICAL_ADGUST_BRIGHTNESS = 3;

	//自定义屏幕方向三种状态 1跟随系统 2横屏 3竖屏
	public static final int SCREEN_ORIENTATION_STATE_ON = 1;
	public static final int SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
	public static final int SCREEN_ORIENTATION_STATE_PORTRAIT = 3;

	private String mIsDefaultStyle = CHECKED;
	private String mIsSegmentTop = UNCHECKED;
    /**
     * Subclasses raise this flag when a setting really changes. Only setChanges writes it, so it
     * stays set until someone calls setChanges(false).
     */
    private boolean mHasChanges = false;
	/**
	 * The starting spacing gives multipliers of 1.25 for lines and 0.5 for paragraphs.
	 */
	private int mLineSpace = LINE_GAP_ONE_HALF_HALF;
	private int mParagraphSpace = PARA_SPACEING_HALF;
	
	public boolean isChanges() {
		return mHasChanges;
	}

	public void setChanges(boolean hasChanges) {
		this.mHasChanges = hasChanges;
	}

	/**
	 * Any other code is divided by 10. For example, 15 becomes 1.5f and 20 becomes 2.0f, while -10
	 * gives 1.0f.
	 */
	public float getLineSpace() {
		switch (mLineSpace) {
            case LINE_GAP_DEFAULT:
                return 1.0f;
            case LINE_GAP_ONE_HALF_HALF:
                return 1.25f;
            default:
                return(float)mLineSpace / 10;
		}
	}

	/**
	 * For example, 5 becomes 0.5f and 0 becomes 0.0f. The -10 default also gives 0.5f, the same as
	 * PARA_SPACEING_HALF.
	 */
	public float getParagraphSpace() {
		switch (mParagraphSpace) {
			case PARA_SPACEING_DEFAULT:
				return 0.5f;
			default:
				return (float)mParagraphSpace / 10;

		}
	}
	
	/**
	 * These are protected type-code accessors; EPUB makes the spacing ones public.
	 */
	protected int getLineSpaceType() {
		return mLineSpace;
	}
	
	protected void setLineSpaceType(int num) {
		mLineSpace = num;
	}
	
	protected int getParagraphSpaceType() {
		return mParagraphSpace;
	}
	
	protected void setParagraphSpaceType(int num) {
		mParagraphSpace = num; 
	}
	
	protected void setDefaultStyle(String str) {
		mIsDefaultStyle = str;
	}
	
	protected String getDefaultStyle() {
		return mIsDefaultStyle;
	}
	
	protected void setSegmentTop(String str) {
		mIsSegmentTop = str;
	}
	
	protected String getSegmentTop() {
		return mIsSegmentTop;
	}
	
	protected String getGbFontName() {
		return FontInfo.getInstance().getApabiReaderGBFontFile().getFontName();
	}

	protected String getGbFontFilePath() {
		return FontInfo.getInstance().getApabiReaderGBFontFile().getFontFullPath();
	}

	protected String getAnsiFontName() {
		return FontInfo.getInstance().getApabiReaderAnsiFontFile().getFontName();
	}
	
	protected String getAnsiFontFilePath() {
		return FontInfo.getInstance().getApabiReaderAnsiFontFile().getFontFullPath();
	}
	
	/**
	 * Resolution runs in this order: null gives null, the built-in font file gives a fixed name,
	 * then the name read through FontInfo.readFileContent is used. If that name is null or empty,
	 * the file name from the path is used instead.
	 */
	protected String getFontNameByPath(String strPath) {
		if (strPath == null) {
			return null;
		}
		
		// 内置默认字体使用固定名称
		if (strPath.contains("FZLanTingKanHei_R_GBK.ttf")) {
			return "DefaultGBFontName";
		} else if (strPath.contains("FZLanTingKanHei_R_GBK.ttf")) {
			return "DefaultAnsiFontName";
		}
		
		String fontFileName = FontInfo.getInstance().readFileContent(strPath);
		if (fontFileName == null || fontFileName.length() == 0) {
			fontFileName = FileUtil.getFileNameByPath(strPath);
		}
		return fontFileName;
	}

}
