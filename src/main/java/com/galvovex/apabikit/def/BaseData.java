/*
 * Base of the annotation records: it carries author, creation time, content, an ARGB color and an
 * id, and subclasses supply a style code. It reads and writes Author and CreateTime as XML
 * attributes through the XmlAccessLogic hooks, converting dates with Converter. The subclasses
 * shown call these hooks through super before handling their own attributes.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.apabi.domain.readingdata.PageIndexed;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * <B>批注基底类</B>
 * 
 * <p>
 * 该类为所有批注类型的父类 ，他主要提供批注共有的属性，如 数据ID，作者姓名，注释信息，创建时间等
 *  
 *
 */
public abstract class BaseData extends XmlAccessLogic implements
		Serializable, PageIndexed{

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -824371933375709047L;
	
	/**
	 * 作者姓名
	 */
	public String author;
	
	
	/**
	 * 创建时间
	 */
	public Date creationTime;
	
	/**
	 * 批注的内容
	 */
	public Content mContent = new Content();
	
	/**
	 * 颜色，该颜色为ARGB格式的
	 */
	public int color = 0xFFFF0000;

	/**
	 * Style codes returned by getDataStyle; DeleteLine returns CROSSOUT and Bookmark returns
	 * BOOKMARK.
	 */
	public static final int NOTE = 1;
	public static final int HIGHLIGHT = 2;
	public static final int CROSSOUT = 3;
	public static final int UNDERLINE = 4;
	public static final int BOOKMARK = 5;
	public static final int FREELINE = 6;


	public abstract int getDataStyle();
	
	/**
	 * 该批注数据ID，-1表示无效
	 */
	public int mID = -1;
	
	/** 
	 * 设置批注数据的唯一标识Id
	 * @param ID 唯一标识Id
	 */
	public void setID( int ID ) {
		mID = ID;
	}
	
	/**
	 * 获取批注数据的唯一标识Id
	 * @return
	 */
	public int getID() {
		return mID;
	}
	
	/**
	 * 判断两个批注对象是否相同（根据mId进行判断，如果其中之一为无效Id，则返回假）
	 * @param another
	 * @return 两者Id均有效且相等时返回真，否则返回假
	 */
	public boolean isTheSameObject(BaseData another){
	
		// An unsaved id of -1 never matches, so two new objects are not the same even when
		// everything else is equal.
		if( ( mID == -1 ) ||  ( another.mID == -1 ) ) {
			return false;
		}
		return ( ( mID == another.mID ) ) ;
	}

	/**
	 * 将作者和创建时间复制到目标对象
	 * @param dest
	 */
	void copyTo( BaseData dest ) {
		// Only author and time are copied; id, color and content are left to the caller.
		dest.author = author;
		dest.creationTime = creationTime;
	}


	/**
	 * 返回作者和创建时间组成的字符串
	 */
	public String toString() {

		if( ( author == null ) || ( creationTime == null ) ) {
			return "invalid";
		}
		return author + " " + dateToString(creationTime);
	}

	
	/**
	 * 将日期转换为符合标准的字符串
	 * @param date
	 * @return
	 */
	static String dateToString( Date date ) {
		return Converter.dateToString(date);
	}

	/**
	 * 将字符串转换为日期
	 * @param formatedDate
	 * @return
	 */
	static Date stringToDate( String formatedDate ) {
		return Converter.stringToDate(formatedDate);
	}


	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		author = attributesTempStore.getAsString( "Author" );
		// create time
		String createTime = attributesTempStore.getAsString( "CreateTime" );

		if( createTime == null ) {
			Log.e( "BaseData" , "create time null" );
			// Author has already been set, and creationTime keeps its prior value.
			return;
		}

		// Gets null if the text does not parse against Converter's date pattern.
		creationTime = stringToDate(createTime);
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Null fields are omitted from the output, so a reload leaves them unset.
		if ( author != null ) {
			saveAttribute( serializer , "Author" , author );
		}

		if ( creationTime != null ) {
			saveAttribute( serializer ,
					"CreateTime" , dateToString(creationTime) );
		}
	}

	public int getDefaultColor() {
		return 0xFF0000FF;//蓝色
	}

	public void setContent(String content){

		if( mContent == null) {
			return;
		}
		mContent.setContent(content);
	}

	public String getContent(){

		if( mContent == null) {
			return null;
		}
		return mContent.getContent();
	}

}
