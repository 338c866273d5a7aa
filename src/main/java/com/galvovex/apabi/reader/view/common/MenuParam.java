/*
 * Carries the selection callback for a menu; null until assigned.
 */
package com.galvovex.apabi.reader.view.common;

import com.galvovex.apabi.reader.view.SelectionCallback;

public class MenuParam {
    
    public SelectionCallback callback = null;

}
