/*
 * Collects the element and attribute names used in reading-data markup as shared string constants,
 * grouped by annotation kind: bookmark, note, highlight, free-hand line, delete line, underline
 * and line segment.
 */
package com.galvovex.apabi.domain.readingdata.spec;

/* 
 * always use this Tags collection instead of writing the tag text by hand
 */
public class Tags {
    /**
     * Name of the tag that carries the data format version.
     */
    public static final String VERSION_TAG = "Version";

    public static final String BOOKMARK = "Bookmark";
    public static final String CREATE_TIME = "CreateTime";
    public static final String LAST_MODI_TIME = "LastModTime";
    // note
    public static final String NOTE = "Note";
    public static final String CONTENT = "Content";
    public static final String ELEMINDEX = "ElemIndex";
    /**
     * POSITION_OLD and SEGMENT_REFERENCE_OLD hold another spelling for the same data as POSITION
     * and SEGMENT_REFERENCE, so code matching either tag needs both constants.
     */
    public static final String POSITION_OLD = "Postion";
    public static final String POSITION = "Position";
    public static final String PAGENUM = "PageNum";
    public static final String WIDTH = "Width";
    public static final String COLOR = "Color";
    public static final String REF_CONTENT = "RefContent";
    public static final String AUTHOR = "Author";
    // Highlight
    public static final String HIGHLIGHT = "Highlight";
    public static final String SEGMENT_REFERENCE_OLD = "SegmentRefence";
    public static final String SEGMENT_REFERENCE = "SegmentReference";
    /**
     * Tags for the two ends of a highlight's segment reference.
     */
    public static final String START_REFPOS = "Start";
    public static final String END_REFPOS = "End";
    // FreeHand
    public static final String POINTS = "Points";
    public static final String FREE_LINE = "FreeHand";
    // DeleteLine
    public static final String DELETE_LINE = "DeleteLine";
    // Underline
    public static final String UNDER_LINE = "UnderLine";
    // line segment
    public static final String LINE_STYLE = "Style";
    public static final String OBJID = "ObjID";
    public static final String OBJELEMINDEX = "ObjElemIndex";
    public static final String PARAINDEX = "ParaIndex";


}
