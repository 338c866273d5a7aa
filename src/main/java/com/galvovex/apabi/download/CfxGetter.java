/*
 * Supplies the trigger content, cfx path, shop name and action type that a download task borrows
 * with.
 */
package com.galvovex.apabi.download;

public interface CfxGetter
{
    public byte[] getCfxContent();

    public String getCfxFilePath();

    public String getShopName();

    public int getFailedReason();

    public boolean isOnlineShop();
    
    /**
     * Zero makes the task read the action type from the cfx file instead.
     */
    public int getActionType();
}
