package com.galvovex.apabi.reader.file;

/**
 * @brief   FilePathBrowser 的回调接口
 */
public interface FileBrowserListener
{
    /**
     * @param curDir 打开的目录
     */
    void onDirItemClick( String curDir );

    /**
     * @param path 点击的文件
     */
    void onFileItemClick( String path );

    /**
     * @return 是否列出该文件
     */
    boolean showFile( String absolutePath );

    /**
     * @return 文件图标的资源ID，-1表示无图标
     */
    int getIconResIdForFile( String path );
}
