/*
 * Mutable flag holder whose corrected field starts false on construction.
 */
package com.galvovex.apabi.reader.view.common;

public class ZoomTypeCorrectionInfo {
    public boolean corrected;
    
    public ZoomTypeCorrectionInfo() {
        corrected = false;
    }
    
}
