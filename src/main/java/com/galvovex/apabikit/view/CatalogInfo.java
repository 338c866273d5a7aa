/*
 * Holds one catalog entry's title and its PositionData; each overload of set fills one of the two
 * fields, and both start out null.
 */
package com.galvovex.apabikit.view;

import com.galvovex.apabikit.def.PositionData;

public class CatalogInfo {
    private PositionData data;
    private String title;

    public void set(PositionData data) {
        this.data = data;
    }

    public void set(String title) {
        this.title = title;
    }

    public String getTitle(){
        return title;
    }
    
    public PositionData getPosition(){
        return data;
    }
}
