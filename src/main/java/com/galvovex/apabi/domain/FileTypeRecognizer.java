/*
 * Maps a file name's extension to a type constant, ignoring case; only cebx, txt, pdf and epub are
 * recognized.
 */
package com.galvovex.apabi.domain;

import com.galvovex.apabi.util.FileUtil;

/**
 * @file FileTypeRecognizer.java
 * @brief This file is used to recognize the type of given file by its extension.
 */
public class FileTypeRecognizer {

    public static final int TYPE_UNSUPPORTED = -1;
    public static final int TYPE_TXT = 1;
    public static final int TYPE_CEBX = 2;
    public static final int TYPE_PDF = 3;
    public static final int TYPE_EPUB = 4;
    public static final int TYPE_FIXED = 5;
    public static final int TYPE_REFLOW = 6;
    
    /**
     * Returns -1 for a null or unknown extension, so TYPE_FIXED and TYPE_REFLOW never come from
     * here. "PDF" matches just as "pdf" does.
     */
    public int getFileType(String fileName) {
        String ext = FileUtil.getFileExt(fileName);
        if (ext == null) {
            return TYPE_UNSUPPORTED;
        }

        if (ext.equalsIgnoreCase("cebx")) {
            return TYPE_CEBX;
        } else if (ext.equalsIgnoreCase("txt")) {
            return TYPE_TXT;
        } else if(ext.equalsIgnoreCase("pdf")) {
        		return TYPE_PDF;
        } else if(ext.equalsIgnoreCase("epub")){
        		return TYPE_EPUB;
        }

        return TYPE_UNSUPPORTED;
    }
}
