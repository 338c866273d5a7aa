package com.ixravik.logic;

/**
 * 本地方法
 *
 */
public class FontNativeLogic {
	
	static {
        System.loadLibrary("Font");
    }
	
	private static native boolean ValidFontData(String FullFontName,String CutFontName);
	private static native boolean ValidFontpsd(String imei,int fontsetid,String fontpsd,String f);

	
	/**
	 * 校验字体数据
	 * @param fontPathName
	 * @param fontName
	 * @return
	 */
	public static boolean validFontData(String fontPathName,String fontName) {
		return ValidFontData(fontPathName, fontName);
	}
	
	
	/**
	 * 校验Fontpsd
	 * @param imei
	 * @param fontsetid
	 * @param fontpsd
	 * @param f
	 * @return
	 */
	public static boolean validFontpsd(String imei,int fontsetid,String fontpsd,String f){
		return ValidFontpsd(imei, fontsetid, fontpsd, f);
	}
	
}
