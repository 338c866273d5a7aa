/*
 * Holds the last reading state of one file: mode, page, chapter, progress, time, fixed-page crop,
 * offsets, scales, reflow paragraph and element, and orientation. Mode, page, chapter and
 * orientation start at 1, crop type at 2 and both scales at 1.0.
 */
package com.galvovex.apabi.domain.doc.info;

public class FileHistoryInfo {

    public int fieldID;
    public String filePath;
    public int lastReadingMode = 1;
    public int lastPageNumber = 1;
    public int lastChapterNumber = 1;
    public float lastReadingProcess;
    public long lastReadingTime;
    public int lastFixedPageCropType = 2;
    public float lastFixedPageOffsetX;
    public float lastFixedPageOffsetY;
    public float lastFixedScale = 1.0f;
    public float lastReflowScale = 1.0f;
    public int lastParaIndex;
    public int lastElemIndex;
    public float basePosY;
    public boolean isContentBox;
    public int lastFixedScreenOrientation = 1;
    public int rowCount;

}
