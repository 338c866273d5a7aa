/*
 * Abstract base for registering font files with a rendering engine. Subclasses supply initialize,
 * registerFont, isInitialized and destroy. The protected helpers give them the custom font list,
 * the default Chinese and ANSI font paths and the reader's root and cache directories, all read
 * from the ReaderDataEntry singleton on each call.
 */
package com.galvovex.apabi.domain.doc;

import android.content.Context;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;

/**
 * 字体注册接口
 */
public abstract class FontRegister {
    /**
     * 获取用户自定义的字体文件列表
     *
     * */
    protected static ArrayList<FontInfo.SingleFontInfo> getCustomFontFileList() {
        // Static, so a subclass can reach the custom font list without an instance.
        return ReaderDataEntry.getInstance().getCustomFontList();
    }

    /**
     * 返回默认简体中文字体路径
     *
     * */
    protected String getDefaultGBFontPath() {
        return ReaderDataEntry.getInstance().getDefaultGBFontPath();
    }

    /**
     * 返回默认ANSI字体路径
     *
     * */
    protected String getDefaultAnsiFontPath() {
        return ReaderDataEntry.getInstance().getDefaultAnsiFontPath();
    }

    /**
     * 缓存根目录路径
     *
     */
    protected String getApabiReaderCacheRoot() {
        return ReaderDataEntry.getInstance().getApabiReaderCacheRoot();
    }

    /**
     * Reader root directory, fetched from the same singleton as the cache root.
     */
    protected String getApabiReaderRoot() {
        return ReaderDataEntry.getInstance().getApabiReaderRoot();
    }

    /**
     * 初始化字体注册接口，子类应重写父类该方法实现各自特定的字体注册初始化
     *
     */
    public abstract boolean initialize(Context context);

    /**
     * 注册一个字体
     *
     * @param fontName 要注册字体名
     * @param fontPath 要注册字体文件路径
     * @return boolean 注册结果
     */
    public abstract boolean registerFont(String fontName, String fontPath);

    /**
     * 释放字体注册类
     *
     */
    public abstract void destroy();

    /**
     * 是否已初始化
     *
     * @return boolean 初始化结果
     */
    public abstract boolean isInitialized();
}
