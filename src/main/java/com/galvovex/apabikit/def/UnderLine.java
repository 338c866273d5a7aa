/*
 * Underline annotation data: style code 4, matching the underline branch in SharedIcons, with
 * opaque red as its default color. Equality holds only between UnderLine objects that
 * isTheSameObject accepts, and the hash is the id.
 */
package com.galvovex.apabikit.def;

/** 
 * 下划线数据类 
 * */
public class UnderLine extends CommonBaseForUnderLineAndDeleteLine 
{

	private static final long serialVersionUID = 3406861319441135695L;

	/**
	 * 实例化
	 * 
	 * @param id
	 *            划线注释的ID
	 * **/
	UnderLine(int id) {
		color = getDefaultColor();
		super.setID(id);
	}

	@Override
	public String getType() {
		return "UnderLine";
	}

	@Override
	public int getDataStyle() {
		return 4;
	}

	@Override
	public int getDefaultColor() {
		return 0xFFFF0000;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof UnderLine)) return false;
		return super.isTheSameObject((BaseData) obj);
	}

	@Override
	public int hashCode() {
		return mID;
	}

}
