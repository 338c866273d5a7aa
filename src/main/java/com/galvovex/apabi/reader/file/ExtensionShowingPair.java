package com.galvovex.apabi.reader.file;

/**
 * @brief   可列出的文件扩展名及其图标
 */
public class ExtensionShowingPair
{
    public String extension;
    /**
     * -1 means the file is listed without an icon.
     */
    public int iconResId;

    public ExtensionShowingPair( String extension )
    {
        this.extension = extension;
        this.iconResId = -1;
    }
}
