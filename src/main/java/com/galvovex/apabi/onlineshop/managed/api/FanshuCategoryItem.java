package com.galvovex.apabi.onlineshop.managed.api;

/**方书分类(栏目)对象
 * @param identifier 分类代码
 * @param name 名称
 * @param docNumber 书籍数量
 * @param notes 说明
 *
 */
public class FanshuCategoryItem {
	private String mIdentifier = "";
	private String mName = "";
	private int mDocNumber;
	private String mNotes = "";

	public String getIdentifier() {
		return mIdentifier;
	}
	public void setIdentifier(String identifier) {
		this.mIdentifier = identifier;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public int getDocNumber() {
		return mDocNumber;
	}
	public void setDocNumber(int docNumber) {
		this.mDocNumber = docNumber;
	}
	public void setNotes(String notes) {
		this.mNotes = notes;
	}
}
