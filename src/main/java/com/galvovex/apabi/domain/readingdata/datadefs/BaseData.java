/*
 * Holds the author, creation time and numeric id shared by reading-data records, and maps the
 * first two to the Author and CreateTime XML attributes through the XmlAccessLogic load and save
 * hooks. Subclasses call onAttributesLoaded and saveAttributes through super so these attributes
 * are handled before their own, and they call copyTo to duplicate them.
 */
package com.galvovex.apabi.domain.readingdata.datadefs;

import android.graphics.Color;
import android.util.Log;

import com.galvovex.apabi.domain.readingdata.PageIndexed;
import com.galvovex.apabi.domain.readingdata.access.AttributeTempStore;
import com.galvovex.apabi.domain.readingdata.access.XmlAccessLogic;
import com.galvovex.apabi.domain.readingdata.spec.Converter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

public abstract class BaseData extends XmlAccessLogic implements Serializable,PageIndexed
{
    
    private static final long serialVersionUID = -824371933375709047L;
    
    //attributes
    public String author;
    public Date creationTime;
    /**
     * -1 marks an id that has not been assigned yet.
     */
    public int mID = -1;

    public BaseData()
    {

    }
    
    public void setID(int id)
    {
    	mID = id;
    }
    
    public int getID()
    {
    	return mID;
    }
    
    //判断id是否相等
    public boolean isTheSameObject(BaseData obj)
    {
    	// Two records match only when both ids are assigned and equal, so two fresh records that
    	// are both -1 do not match; obj must not be null.
    	return mID != -1 && obj.mID != -1 && mID == obj.mID;
    }
    
    
    //供子类复制基本属性使用
    void copyTo (BaseData dst)
    {
        dst.author = this.author;
        // The Date reference is assigned, so source and copy share one Date instance; the id is
        // not copied here.
        dst.creationTime = creationTime;
    }
    
    @Override
    public String toString()
    {
        // If either field is missing, the result is the literal invalid rather than a partial
        // string.
        if(author == null || creationTime == null)
            return "invalid";
        return author + " " + dateToString(creationTime);
    }
    
    static String dateToString(Date date)
    {
    	return Converter.dateToString(date);
    }
    
    
    static Date stringToDate(String atFormatedDate)
    {
    	return Converter.stringToDate(atFormatedDate);
    }

    @Override
    public void onAttributesLoaded(AttributeTempStore attributesTempStore)
    {
        author = attributesTempStore.getAsString("Author");
        String createTime = attributesTempStore.getAsString("CreateTime");
        // author is set first and may become null; a missing CreateTime leaves creationTime at its
        // previous value.
        if(createTime == null)
        {
            Log.e("BaseData", "create time null");
            return;
        }
        creationTime = stringToDate(createTime);
    }

	@Override
	public void saveAttributes(XmlSerializer serializer) throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Null fields are left out of the XML rather than written empty.
		if(author != null)
		{
			saveAttribute(serializer, "Author", author);
		}
		if(creationTime!= null)
		{
			saveAttribute(serializer, "CreateTime", dateToString(creationTime));
		}
		
	}

	public int getDefaultColor() {
		return Color.BLUE;		//画笔默认为蓝色
	}
    
}
