/*
 * Holds a long identifier where -1 means unset, stored as the ObjID XML attribute. An unset ID
 * equals nothing, not even itself.
 */
package com.galvovex.apabikit.def;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

/* Numeric identifier of an annotation. */
public class RefId implements Serializable {
	
	private static final long serialVersionUID = 8459299292619601885L;

	/** If the value equals invalid ID, then it denotes nil */
	private long mId = -1;
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof RefId))
			return false;
		if (mId == -1)
			return false;
		return (mId == ((RefId)o).mId);
	}
	
	@Override
	public int hashCode() {
		// The cast keeps only the low 32 bits of the long.
		return (int) mId;
	}
	
	@Override
	public String toString() {
		return String.valueOf(mId);
	}
	public void set(String value) {
		// Long.parseLong throws NumberFormatException on non-numeric text.
		mId = Long.parseLong(value);
	}
	public void set(long id) {
		mId = id;
	}
	public long get() {
		return mId;
	}
	
    public void saveAttributes(XmlSerializer serializer)
    	throws IllegalArgumentException, IllegalStateException, IOException {
    	// An unset ID writes no ObjID attribute at all.
    	if (mId == -1)
    		return;

        serializer.attribute(null, "ObjID", String.valueOf(mId));
    }
    
    public boolean loadAttributes (AttributeTempStore attGetter) {
        
    	// A missing ObjID sets the ID to -1, and the method then returns false.
    	mId = attGetter.getAsLong("ObjID", -1);
    	
    	return (mId != -1);
    }
    
}
