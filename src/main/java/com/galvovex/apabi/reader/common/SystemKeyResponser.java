/*
 * Implemented by components that respond to the back key; isBackKeyIgnored reports whether a press
 * should be skipped.
 */
package com.galvovex.apabi.reader.common;

public interface SystemKeyResponser {

    void onBackKeyPressed();

    boolean isBackKeyIgnored();

}
