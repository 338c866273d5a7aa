/*
 * Collects failure flags for one REL server exchange. isFailed is true once a connection failure,
 * any exception or a program error has been recorded.
 */
package com.galvovex.apabi.juscenter;

/**
 * 用来纪录在REL服务器上报错的情况。
 */
public class RelFailedInfo {
    public boolean isConnectionFailed = false;//false为连接成功
    public boolean isProgramError = false;//false为程序无错误
    public boolean isExceptionOccurred = false;
    public int errorCodeOfHttpRequest;

    public void setException(Exception e)
    {
        isExceptionOccurred = true;
        // Only these two exception types mark a program error; any other exception sets just
        // isExceptionOccurred.
        if (e instanceof IndexOutOfBoundsException || e instanceof NullPointerException) {
            isProgramError = true;
        }
    }

    /**
     * errorCodeOfHttpRequest does not affect this result.
     */
    public boolean isFailed(){
        return isConnectionFailed|| isExceptionOccurred || isProgramError;
    }
}
