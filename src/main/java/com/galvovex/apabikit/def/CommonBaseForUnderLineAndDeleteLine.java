/*
 * Shared state for underline and strike-line annotations: line width, style and color on top of
 * BaseData, plus a RefContent whose segment reference gives start and end positions, the page, and
 * intersection checks. The XML hooks add Width, Color and Style attributes after the base ones and
 * expose the RefContent as the single child node. Every position query delegates to
 * mRefContent.segRef.
 */
package com.galvovex.apabikit.def;

import android.util.Log;

import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.cebxkit.CxFlowPosition;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * <B>下划线和删除线共有属性的基础类<B/>
 * <p>
 * 该类主要包含下划线和删除线的公有属性，如起始页，起始段落，终止段， 线条粗细，线条风格，线条颜色等
 * 
 *
 */
public abstract class CommonBaseForUnderLineAndDeleteLine extends BaseData {

	/**
	 *序列标识
	 */
	private static final long serialVersionUID = 5097705544488641209L;

	/**
	 * 下划线或是删除线的宽度
	 */
	public float lineWidth = 3.0f;
	/**
	 * 下划线或是删除线的样式
	 */
	public int lineStyle = 1;
	
	/**
	 * load该批注时是否包含有有效的固定布局信息
	 * @return
	 */
	public boolean isValidFixedflowInfo() {
		return mRefContent.segRef.isValidFixedflowInfo();
	}
	
	/**
	 * load该批注时是否包含有有效的重排布局信息
	 * @return
	 */
	public boolean isValidReflowInfo() {
		return mRefContent.segRef.isValidReflowInfo();
	}

	/**
	 * 指示该批注是否存在于单一页中，如是跨页的则返回假
	 *
	 * @return 此批注存在于单一页中则返回真，否则假
	 */
	public boolean containSinglePage() {
		return mRefContent.segRef.isOnOnePage();
	}

	/**
	 * Never reassigned; copyTo passes dest.mRefContent as the target, so each object keeps its own
	 * instance.
	 */
	private RefContent mRefContent = new RefContent();

	/**
	 * Copies everything but the id, so the copy stays a distinct object under isTheSameObject.
	 */
	private void copyTo( CommonBaseForUnderLineAndDeleteLine dest ) {
		super.copyTo(dest);
		dest.color = color;
		dest.lineWidth = lineWidth;
		dest.lineStyle = lineStyle;
		mRefContent.copyTo(dest.mRefContent);
	}

	public void copyWhollyTo(CommonBaseForUnderLineAndDeleteLine dest ) {
		copyTo(dest);
		
		// An id of -1 is only logged; it is still copied below.
		if( getID() == -1 ) {
			Log.e( "CommonBaseForUnderAndDeleteLine" , "copy wholly , id is -1, call copyTo instead" );
		} 

		dest.setID( getID() );
	}
	
	/**
	 * 获取批注起始所在的流式页号
	 * @return
	 */
	public int getStartPageNo() {
		return mRefContent.segRef.getStartPageNo();
	}

	public RefPos getStartRefPos() {
		return mRefContent.segRef.startRefPos;
	}

	public RefPos getEndRefPos() {
		return mRefContent.segRef.endRefPos;
	}

	/**
	 * 相交性判定：只适用于同一个页面的批注，不同流式页面中的批注基本上不应该用此函数比较
	 * @param start 起点
	 * @param end 终点
	 * @return true if intersects
	 */
	public boolean intersects(CxFlowPosition start, CxFlowPosition end) {
		// Only paragraph and element indexes are compared and pages are ignored, hence the
		// same-page rule.
		return intersects(start.paraIndex, start.elemIndex, end.paraIndex, end.elemIndex);
	}

	public boolean intersects(int paraIndex1, int elemIndex1, int paraIndex2, int elemIndex2) {
		return mRefContent.segRef.intersects(paraIndex1, elemIndex1, paraIndex2, elemIndex2);
	}

	public boolean getIntersected(CxFlowPosition start, CxFlowPosition end, CxFlowPosition first, CxFlowPosition last) {

		return getIntersected(start.paraIndex, start.elemIndex, end.paraIndex,
				end.elemIndex, first, last);
	}
	/**
	 * 获取参数指定的区域与该批注的相交区
	 * @param paraIndex1 区域起点段落号
	 * @param elemIndex1 区域起点元素号
	 * @param paraIndex2 区域终点段落号
	 * @param elemIndex2 区域终点元素号
	 * @param first 保存返回结果的缓冲变量
	 * @param last 保存返回结果的缓冲变量
	 * @return true if current note intersects given area, otherwise false
	 */
	public boolean getIntersected(int paraIndex1, int elemIndex1, int paraIndex2, int elemIndex2, CxFlowPosition first, CxFlowPosition last) {
		return mRefContent.segRef.getIntersected(paraIndex1, elemIndex1, paraIndex2, elemIndex2, first, last);
	}
	/**
	 * 调试用，打印对象，返回值为mID和引用内容
	 */
	public String toString() {
		return Integer.toString(mID) + " , " + mRefContent.toString();
	}

	@Override
	public int getSubNodeCount() {
		return 1;
	}


	@Override
	public XmlAccessor getSubNodeAccessor(int index) {
		// Ignores index: with a single sub node, the RefContent is returned for any index.
		return mRefContent;
	}

	@Override
	public String getType() {
		// Null here; DeleteLine overrides it with its own type name.
		return null;
	}

	@Override
	public void onTextLoaded(String text) {

	}

	@Override
	public void saveText(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {

	}

	@Override
	public void onAttributesLoaded(AttributeTempStore attributesTempStore) {
		super.onAttributesLoaded(attributesTempStore);

		// A missing Width defaults to 3.0, and setWidth clamps it to DefaultValues.MIN_WIDTH
		// through MAX_WIDTH.
		setWidth( attributesTempStore.getAsFloat( "Width" , 3.0f ) );

		//parse color attribute
		String clrStr = attributesTempStore.getAsString( "Color" );

		// Without a Color attribute the current color stays. An unparseable one falls back to
		// getDefaultColor.
		if( clrStr != null ) {
			setColor( Converter.stringToColor(clrStr, getDefaultColor()) );
		}

		//parse line style
		String lineStyleStr = attributesTempStore.getAsString("Style");
		// A missing or unknown Style name becomes 1 (solid).
		setLineStyle( Converter.convertLineStyle(lineStyleStr) );
	}

	@Override
	public void saveAttributes(XmlSerializer serializer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		super.saveAttributes(serializer);

		// A width of 0 is not written.
		if ( getWidth() != 0 ) {
			saveAttribute( serializer , "Width" , String.valueOf( getWidth() ) );
		}

		//save color
		saveColorAttribute( serializer , "Color" , getColor() );

		// Style is always written, and any code outside 2 to 4 is written as Solid.
		saveAttribute( serializer ,
				"Style" , Converter.lineStyleToString( getLineStyle() )  );
	}

	/**
	 * 设置批注颜色
	 * @param color 要设置的颜色
	 */
	public void setColor( int color ) {
		this.color = color;
	}

	/**
	 * 获取批注当前颜色
	 * @return 批注颜色
	 */
	public int getColor() {
		return color;
	}

	/**
	 * 设置线条粗细
	 * @param width
	 */
	public boolean setWidth( float width ) {
		// Out-of-range widths are clamped to the nearest limit and false is returned; in-range
		// widths are kept and true is returned.
		if(  width > DefaultValues.MAX_WIDTH ) {
			lineWidth = DefaultValues.MAX_WIDTH;
			return false;
		}
		if (width < DefaultValues.MIN_WIDTH ) {
			lineWidth = DefaultValues.MIN_WIDTH;
			return false;
		}

		lineWidth = width;
		return true;
	}

	/**
	 * 获取批注当前线条粗细
	 * @return 线条粗细
	 */
	public float getWidth() {
		return lineWidth;
	}

	/**
	 * <B>设置线条风格</B>
	 * @param lineStyle
	 */
	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}

	/**
	 * <B>获取线条风格<B/>
	 * @return
	 */
	public int getLineStyle() {
		return lineStyle;
	}
	

	public RefContent getRefContent() {
		return mRefContent;
	}

	@Override
	public int getPageNo() {
		// The PageIndexed page is the start page, so a line that is not on a single page is
		// indexed under its first page.
		return getStartPageNo();
	}
}
