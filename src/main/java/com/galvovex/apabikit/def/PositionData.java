package com.galvovex.apabikit.def;

import java.io.Serializable;

/**
 * Holder for a reading position. Which fields count depends on the layout mode noted beside each
 * field.
 */
public class PositionData implements Serializable {

	private static final long serialVersionUID = 2435118559056732977L;

    public int index; // In paged layout mode, page number. In flow layout mode, para index
    public int paraIndex; // In flow layout mode, paraIndex
    public int elemIndex; // In flow layout mode, elemIndex
    
    public String tag; //In paged layout mode, it's a identified FixedIndex
    public boolean indexIsFixedIndex; // in paged layout mode, the index is fixed index or not.
    
    public PositionData(int index) {
        this.index = index;
    }
    
    public PositionData(int index, int paraIndex, int elemIndex) {
        this.index = index;
        this.paraIndex = paraIndex;
        this.elemIndex = elemIndex;
    }
    
    /**
     * Only this constructor sets indexIsFixedIndex. The others leave it false and tag null.
     */
    public PositionData(int index, String tag) {
        this.index = index;
        this.tag = tag;
        this.indexIsFixedIndex = true;
    }
    
    public PositionData() {
    }
}
