/*
 * Carries a finished download's voucher path, content path and voucher error text to the receiver.
 */
package com.galvovex.apabi.download;

public class DownloadResult
{
    public String voucherFilePath = null;

    public String contentFilePath = null;
    
    public String errorInfoInVoucher = null;
}
