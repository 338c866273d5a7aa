/*
 * Turns raw bytes in one of the numbered encodings into UTF-16LE bytes plus a character count. A
 * static table maps codes to charset names, and onConvert picks a name, decodes with it and
 * re-encodes; getTextConverter hands out one instance, made on first use.
 */
package com.galvovex.txtkit;

import android.util.Log;

import java.io.UnsupportedEncodingException;

public class TXTTextConverter {
	String charsetName = "GBK";

	private static String[] charsetNameArr;
	private static TXTTextConverter textConverter = null;
	public static TXTTextConverter getTextConverter() {
		if (textConverter == null) {
			textConverter = new TXTTextConverter();
		}
		return textConverter;
	}

	public TXTTextConverter() {
		// The table is static, so every constructor call rebuilds it; codes 6 to 20 stay null and
		// fall back as described in onConvert.
		charsetNameArr = new String[TOTALTYPES];
		charsetNameArr[TPK_TEXT_ENCODING_ASCII] = "GBK";
		charsetNameArr[TPK_TEXT_ENCODING_BIG5] = "BIG5";
		charsetNameArr[TPK_TEXT_ENCODING_UTF8_NOBOM] = "UTF-8";
		charsetNameArr[TPK_TEXT_ENCODING_UTF8] = "UTF-8";
		charsetNameArr[TPK_TEXT_ENCODING_UTF16BE] = "UTF-16BE";
		charsetNameArr[TPK_TEXT_ENCODING_UTF16LE] = "UTF-16LE";
	}

	TXTTextConverterResult onConvert(final byte[] srcData, int encodingType) throws UnsupportedEncodingException {
		// Codes at or past the table length, or without an assigned charset, keep the last charsetName used, GBK on first use.
		if (encodingType < charsetNameArr.length && charsetNameArr[encodingType] != null) {
			charsetName = charsetNameArr[encodingType];
		} else {
			Log.i("TXT_JAVA", "encodingType not support!  encodingType"+  encodingType);
		}
		Log.i("TXT_JAVA", "charsetName:" + charsetName);
		// Throws UnsupportedEncodingException if the platform lacks the chosen charset.
		String resultStr = new String(srcData, 0, srcData.length,charsetName);
		TXTTextConverterResult txtTextConverterResult = new TXTTextConverterResult();
		// UTF-16LE writes two bytes per char and no byte order mark, so destData is twice
		// destStrLength: 3 chars give 6 bytes.
		txtTextConverterResult.destData =resultStr.getBytes("UTF-16LE");
		txtTextConverterResult.destStrLength = resultStr.length();
		return txtTextConverterResult;

	}

	public final int TPK_TEXT_ENCODING_ASCII = 0;
	public final int TPK_TEXT_ENCODING_UTF16LE = 1;
	public final int TPK_TEXT_ENCODING_UTF16BE = 2;
	public final int TPK_TEXT_ENCODING_UTF8 = 3;
	public final int TPK_TEXT_ENCODING_UTF8_NOBOM = 4;
	public final int TPK_TEXT_ENCODING_BIG5 = 5;
	protected static final int TOTALTYPES = 21;
}
