/*
 * Records a bookmark position as page, paragraph and element indexes plus text. These are saved as
 * PageNum, ParaIndex and ElemIndex attributes with one Content child node. Equality and hashing
 * use only the three indexes.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * <B>书签数据记录类</B>
 * <p>
 * 该类记录有书签的相关属性，如页码、段落号、元素号和内容
 * 
 *
 */
public class Bookmark extends BaseData{

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -729167583747516994L;
	private int mPageNum = 0;
	private int mParaIndex = -1;
	private int mElemIndex = -1;
	/**
	 * Hides BaseData.mContent, so getContent, setContent and the XML child node here all use this
	 * field, not the inherited one.
	 */
	private Content mContent = new Content();

	/**
	 * 调试用，返回书签的各项属性
	 */
	public String toString() {
		
		StringBuffer sb = new StringBuffer( 256 );
		sb.append( "PageNum:" );
		sb.append(mPageNum);
		sb.append(" ParaIndex:");
		sb.append(mParaIndex);
		sb.append(" ElemIndex:");
		sb.append(mElemIndex);
		sb.append(" Content:");
		sb.append(mContent.getContent());		
		return sb.toString();
	}
	
	@Override
	public int getSubNodeCount() {
		return 1;
	}


	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Index 0 is the only child: the content node.
		if( index != 0 ) {
			return null;
		}
		return mContent;
	}

	@Override
	public String getType() {
		return "Bookmark";
	}


	@Override
	public void onTextLoaded(String text) {
		
	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {

		
	}
	

	public void saveAttributes( XmlSerializer serializer ) throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);

		if(getPageNo() == 0) {
			// A page of 0 is only logged; it is still written below.
			Log.e("Bookmark","invalid value");
		}

		super.saveIntAttribute( serializer , "PageNum" , getPageNo() );
		super.saveIntAttribute( serializer , "ParaIndex" , getParaIndex() );
		super.saveIntAttribute( serializer , "ElemIndex" , getElemIndex() );
	}
	
	public void onAttributesLoaded(AttributeTempStore attributesTempStore){
		super.onAttributesLoaded(attributesTempStore);
		// Missing attributes default to page 0 and -1 indexes, matching the field initialisers.
		setPageNum(  attributesTempStore.getAsInt("PageNum" , 0  ) );
		setParaIndex( attributesTempStore.getAsInt("ParaIndex" , -1 ) );		
		setElemIndex( attributesTempStore.getAsInt("ElemIndex" , -1 ) );		
	}
	
	public void setPageNum( int pageNum )
	{
		mPageNum = pageNum;
	}
	
	/**
	 * 访问书签所对应的页码
	 */
	public int getPageNo() {
		return mPageNum;
	}
	
	public void setParaIndex( int paraIndex )
	{
		mParaIndex = paraIndex;
	}	
	
	public int getParaIndex()
	{
		return mParaIndex;
	}
	
	public void setElemIndex( int elemIndex )
	{
		mElemIndex = elemIndex;
	}	
	
	public int getElemIndex()
	{
		return mElemIndex;
	}
	
	@Override
	public String getContent(){
		return mContent.getContent();
	}
	
	@Override
	public void setContent(String content){
		mContent.setContent(content);
	}
	
	public boolean equals( Object object ) {
		if( object == null 
				|| object instanceof Bookmark == false ) {
			return false;
		}

		Bookmark bookmark = (Bookmark)object;

		return ( bookmark.mElemIndex == mElemIndex )
				&& ( bookmark.mParaIndex == mParaIndex )
				&& ( bookmark.mPageNum == mPageNum );
	}

	@Override
	public int hashCode() {
		// Uses the page when it is positive, otherwise the paragraph. Equal bookmarks share both
		// values, so the hash agrees with equals; for example, page 0 and para 7 hash to 7.
		return mPageNum > 0 ? mPageNum : mParaIndex;
	}

	@Override
	public int getDataStyle() {
		return BaseData.BOOKMARK;
	}


}
