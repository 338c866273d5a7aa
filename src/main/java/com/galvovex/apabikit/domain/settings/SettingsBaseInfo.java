/*
 * Base class for the settings groups. It holds the shared integer and float codes for alignment,
 * spacing, page turning, themes, brightness and layout, plus a change flag and the line and
 * paragraph spacing. It also has helpers that look up the default GB and ANSI fonts from the
 * FontInfo singleton and work out a display name from a font file path. The subclasses build their
 * lazy font defaults on these helpers and raise the flag when the user edits a value.
 */
package com.galvovex.apabikit.domain.settings;

import com.galvovex.apabikit.domain.FontInfo;
import com.galvovex.apabikit.util.FileUtil;

public class SettingsBaseInfo {

    /*对齐方式*/
    public static final int ALIGN_TYPE_DEFAULT = -10;
    public static final int ALIGN_TYPE_LEFT = 1;
    public static final int ALIGN_TYPE_RIGHT = 2;
    public static final int ALIGN_TYPE_CENTER = 3;
    public static final int ALIGN_TYPE_JUSTIFY = 4;

    /*状态为ON和OFF*/
    public static final int STATE_ON = 2;
    public static final int STATE_OFF = 1;

    public static final String VERSION_NAME_1_0_0 = "1.0.0";
    public static final String VERSION_NAME_1_1_0 = "1.1.0";
    public static final String VERSION_NAME_1_2 = "1.2.";
    public static final String VERSION_NAME_1_3_0 = "1.3.0";
    public static final String VERSION_NAME_1_4_0 = "1.4.0";
    public static final String VERSION_NAME_1_7_4 = "1.7.4";

    /*行距*/
    public static final float LINE_GAP_DEFAULT = -1.0f;
    public static final float LINE_GAP_ONE = 1.0f;
    public static final float LINE_GAP_ONE_HALF = 1.5f;
    public static final float LINE_GAP_DOUBLE = 2.0f;

    /*段落间距*/
    public static final float PARA_SPACEING_DEFAULT = -10.0f;
    public static final float PARA_SPACEING_DOUBLE = 2.0f;
    public static final float PARA_SPACEING_ONE_HALF = 1.5f;
    public static final float PARA_SPACEING_ONE = 1.0f;
    public static final float PARA_SPACEING_HALF = 0.5f;
    public static final float PARA_SPACEING_ZERO = 0.0f;

    /*首行缩进*/
    public static final int INDENT_TYPE_DEFAULT = -10;
    public static final int INDENT_TYPE_TWO = 2;

    /*重排状态，固定版式与重排*/
    public static final int READ_STATE_FIXED = 1;
    public static final int READ_STATE_REFLOW = 2;

    /*主题*/
    public static final int STYLE_ORIGINAL = -10;

    /*重排字体名称*/
    public static final int REFLOW_FONT_NAME_SANS_SERIF = 1;
    public static final int REFLOW_FONT_NAME_SANS_CALL_BACK = 2;
    public static final int REFLOW_FONT_NAME_MONOSPACE = 3;
    public static final int REFLOW_FONT_NAME_SERIF = 4;

    /*重排字体样式*/
    public static final int REFLOW_FONT_STYLE_NORMAL = 1;
    public static final int REFLOW_FONT_STYLE_BOLD = 2;
    public static final int REFLOW_FONT_STYLE_ITALIC = 3;

    /*双指缩放即缩放模式 1:禁止双指事件 2：双指事件缩放页 */
    public static final int EVENT_NO_COPE = 1;
    public static final int DOUBLE_FINGER_EVENT_ZOOM_PAGE = 2;

    /*下滑, 向左翻页 1: 向右翻页 2: 垂直滑动调节亮度 3:*/
    public static final int TURN_PAGE_LEFT_RIGHT = 1;
    public static final int TURN_PAGE_RIGHT_LEFT = 2;
    public static final int SLIDE_VERTICAL_ADGUST_BRIGHTNESS = 3;
    /**
     * This has the same value as TURN_PAGE_RIGHT_LEFT, so the two cannot be told apart by value
     * alone.
     */
    public static final int SLIDE_TURN_PAGE = 2;

    /*重排主题颜色*/
    public static final int REFLOW_THEME_NIGHT = 0xFF202020;
    public static final int REFLOW_THEME_DEFALT = -1581364;
    public static final int REFLOW_THEME_RICE_YELLOW = -1118759;
    public static final int REFLOW_THEME_YELLOW = -1321064;
    public static final int REFLOW_THEME_GREEN = -3350331;
    public static final int REFLOW_THEME_PINK = -1390652;
    public static final int REFLOW_THEME_BLUE = -3485466;
    public static final int REFLOW_THEME_WHITE = -1184275;
    public static final int REFLOW_THEME_LAMBSKIN = -1187635;

    /*最小线宽*/
    public static final int MIN_LINE_WIDTH = 1;

    /*空行处理*/
    public static final int BLANKLINE_COPY = 0;
    public static final int BLANKLINE_SINGLE = 1;
    public static final int BLANKLINE_IGNOREALL = 2;

    /*默认画线颜色与线宽*/
    public static final int DEFAULT_FIXED_LINE_COLOR = 1;
    public static final int DEFAULT_FIXED_LINE_WIDTH = 5;

    /*默认笔记颜色*/
    public static final int DEFAULT_NOTE_BACKGROUND_COLOR = 1;
    public static final int DEFAULT_NOTE_TEXT_COLOR = 1;

    /*翻页动画：原翻页动画1，无环境翻页动画2，音量耳机控制翻页3*/
    public static final int ANIMATION_DEFAULT = 1;
    public static final int ANIMATION_TRANSLATION = 2;
    public static final int ANIMATION_VOLUME = 3;

    /**
     * The default brightness, 179, lies between the minimum of 50 and the maximum of 255.
     */
    public static final int MAX_SCREEN_BRIGHTNESS_VALUE = 255;
    public static final int MIN_SCREEN_BRIGHTNESS_VALUE = 50;
    public static final int DEFAULT_SCREEN_BRIGHTNESS_VALUE = 179;

    /*书架布局，gridview 1  listivew 2*/
    public static final int MY_BOOKSHELF_GRID_VIEW = 1;
    public static final int MY_BOOKSHELF_LIST_VIEW = 2;

    /*屏幕方向，跟随系统 1  横屏 2  竖屏 3*/
    public static final int SCREEN_ORIENTATION_STATE_ON = 1;
    public static final int SCREEN_ORIENTATION_STATE_LANDSCAPE = 2;
    public static final int SCREEN_ORIENTATION_STATE_PORTRAIT = 3;

    /*上次跳转页面 1  main界面 2  read界面 */
    public static final int LAST_STATE_GOTO_SET_FROM_MAIN = 1;
    public static final int LAST_STATE_GOTO_SET_FROM_READ = 2;

    public static final long MY_BOOKSHELF_BOOKLIST_STATE_SEARCH = 0;
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_LOCAL = 1;
    public static final long MY_BOOKSHELF_BOOKLIST_STATE_DOWNLOAD= 2;

    /**
     * Starts false and changes only through setChanges; the subclasses set it to true when a value
     * really changes.
     */
    private boolean mHasChanges = false;

    /**
     * The starting values are the real spacings LINE_GAP_ONE and PARA_SPACEING_HALF, not the
     * negative default codes.
     */
    private float mLineSpace = 1;
    private float mParagraphSpace = 0.5f;

    public boolean isChanges() {
        return mHasChanges;
    }

    public void setChanges(boolean hasChanges) {
        mHasChanges = hasChanges;
    }

    public float getLineSpace() {
        return mLineSpace;
    }

    public float getParagraphSpace(){
        return mParagraphSpace;
    }

    public void setLineSpace(float space) {
        mLineSpace = space;
    }

    public void setParagraphSpace(float space) {
        mParagraphSpace = space;
    }

    /**
     * The default font names and paths come from the FontInfo singleton's GB and ANSI font entries
     * each time they are asked for; nothing is cached here.
     */
    protected String getGbFontName() {
        return FontInfo.getInstance().getApabiReaderGBFontFile()
                .getFontName();
    }

    protected String getGbFontFilePath() {
        return FontInfo.getInstance().getApabiReaderGBFontFile()
                .getFontFullPath();
    }

    protected String getAnsiFontName() {
        return FontInfo.getInstance().getApabiReaderAnsiFontFile()
                .getFontName();
    }

    protected String getAnsiFontFilePath() {
        return FontInfo.getInstance().getApabiReaderAnsiFontFile()
                .getFontFullPath();
    }

    /**
     * Returns null for a null path. Two known system font file names map to fixed labels; any
     * other path has its name read from the file, with the file name as a fallback.
     */
    protected String getFontNameByPath(String fontPath) {
        if (fontPath == null) {
            return null;
        }
        // This is a substring match on the whole path, so "/system/fonts/DroidSansFallback.ttf"
        // gives "DefaultGBFontName" whatever the folder is.
        if (fontPath.contains("DroidSansFallback.ttf")) {
            return "DefaultGBFontName";
        }
        if (fontPath.contains("DroidSerif-Regular.ttf")) {
            return "DefaultAnsiFontName";
        }

        // A null or empty result from reading the font file falls back to the file name taken from
        // the path by FileUtil.
        String fontName = FontInfo.getInstance().readFileContent(fontPath);
        if (fontName == null || fontName.length() == 0) {
            return FileUtil.getFileNameByPath(fontPath);
        }
        return fontName;
    }

}
