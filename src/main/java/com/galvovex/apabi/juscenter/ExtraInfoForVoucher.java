/*
 * Holds a voucher error code, ERROR_OTHER until set, and an optional message.
 */
package com.galvovex.apabi.juscenter;

public class ExtraInfoForVoucher 
{
	public static final int ERROR_OK = 0;
    public static final int ERROR_IO = -1;
    public static final int ERROR_OTHER = -2;

    public int errorCode = ERROR_OTHER;
    public String errorMsg = null;
}
