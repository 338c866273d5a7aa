/*
 * Wraps a long object id, where -1 means unset, and reads or writes it as the ObjID attribute.
 */
package com.galvovex.apabi.domain.readingdata.basics;

import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlSerializer;

public class RefId implements Serializable{
	private static final long serialVersionUID = 8459299292619601885L;
	private long mId=-1;
	
	public boolean equals(Object o){
		if(!(o instanceof RefId))
			return false;
		// An unset id equals nothing, not even another unset RefId or itself.
		if(mId==-1)return false;
		return (mId==((RefId)o).mId);	
	}
	public int hashCode(){
		return (int)mId;
	}
	
	public String toString(){
		return String.valueOf(mId);
	}
	
	public void set(long id){
		mId=id;
	}
	
	public void set(String value){
		// Non-numeric text throws NumberFormatException and leaves the old id.
		mId = Long.parseLong(value);
	}
	
	public long get(){
		return mId;
	}
	
	public void saveAttributes(XmlSerializer xml)throws IllegalArgumentException, IllegalStateException, IOException 
	{
		// Unset ids write no ObjID attribute, and loadAttributes maps its absence back to -1 and
		// returns false.
		if( mId == -1 )return ;
		
		xml.attribute(null, "ObjID", String.valueOf(mId));
	}
	public boolean loadAttributes(AttributeTempStore attGetter){
		mId=attGetter.getAsLong("ObjID", -1);
		return mId!=-1;
	}
	
}
