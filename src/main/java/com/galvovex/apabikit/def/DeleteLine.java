/*
 * Strike-line annotation that reuses the shared line logic, defaults to red, reports the CROSSOUT
 * style and compares by its id.
 */
package com.galvovex.apabikit.def;

/**
 * <B>删除线记录类</B>
 * <p>
 * 该类记录有删除线的相关属性，如颜色，宽度，风格，起点和终点在阅读布局中的页号和段落号，
 * 删除线的作者时间等属性，同时该对象能够序列化到XML文件当中，和从XML文件中读取删除线记录
 * 同时还提供了批注公有属性操作方法
 * 
 *
 */
public class DeleteLine extends CommonBaseForUnderLineAndDeleteLine{
	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -6965615622318201280L;

    /**
     * 默认删除线颜色为红色
     */
	DeleteLine( int id ) {
		super();
		// Takes the color from getDefaultColor so it matches the fallback used when a Color
		// attribute fails to parse.
		color = getDefaultColor();
		setID(id);
	}

	/**
	 * 获取批注类型
	 */
	public String getType() {
		return "DeleteLine";
	}

	@Override
	public int getDefaultColor() {
		return 0xFFFF0000;//红色
	}

	@Override
	public boolean equals( Object obj) {
		// Equality is by id alone through isTheSameObject, so any object with id -1 compares
		// unequal; hashCode returns the id to match.
		if( obj instanceof DeleteLine == false ) {
			return false;
		}
		return super.isTheSameObject( (BaseData)obj );
	}

	@Override
	public int hashCode() {
		return mID;
	}

	@Override
	public int getDataStyle() {
		return BaseData.CROSSOUT;
	}

}
