package com.galvovex.apabi.reader.common;

/**
 * 用来存放程序SharePrefrence用到的key值
 */
public class SharedPrefrenceKeys {
    public static String GUIDE = "guide";
    /**
     * A separate key from GUIDE, holding the string "cebx".
     */
    public static String GUIDE_CEBX = "cebx";

}
