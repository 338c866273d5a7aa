package com.galvovex.apabikit.def;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <B>目录或书签对象</B>
 * 不依赖底层实现
 * 
 *
 */
public class CatalogData implements Serializable {
	
	/**
	 * 父节点
	 */
	private CatalogData parent = this; 
	/**
	 * 子节点
	 */
	private ArrayList<CatalogData> children;
	/**
	 * 当前节点的标题
	 */
	private String title;
	
	/**
	 * 位置对象，结构类型
	 */
	private PositionData position;

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = -7909330850771188771L;
		
	/**
	 * 是否为根节点
	 */
	public boolean isRoot() {
		// parent starts as this, so a node counts as root until setParent is called; equals is not
		// overridden, so this is an identity check.
		return this.equals(parent);
	}

	/**
	 * 取得当前节点的父节点
	 * @return 父节点对象
	 */
	public CatalogData getParent() {
		return parent;
	}
	
	/**
	 * 判断当前节点是否包含有效子节点
	 * @return 当前节点包含有效子节点，返回true，否则返回false
	 */
	public boolean hasChildren() {
		return children != null && children.size() > 0;
	}
	
	/**
	 * 取得当前节点的下级子节点列表
	 * @return 当前节点的子节点列表
	 */
	public ArrayList<CatalogData> getChildren() {
		// Null until the first add.
		return children;
	}
		
	/**
	 * 取得当前节点标题
	 * @return 当前节点标题
	 */
	public String getTitle() {
		return title;
	}
		
	/**
	 * 为当前节点添加子节点
	 * @param child 子节点对象
	 */
	public void add(CatalogData child) {
		// The list is created on the first add, so leaf nodes carry no list.
		if (children == null) {
			children = new ArrayList<CatalogData>();
		}
		// The child's parent is not set here; callers must also call setParent on the child.
		children.add(child);
	}
		
	/**
	 * 为当前节点指定父节点
	 * @param parent 当前节点的父节点
	 */
	public void setParent(CatalogData parent) {
		this.parent = parent;
	}
	
	/**
	 * 设置当前节点的标题
	 * @param title 当前节点的标题
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * 设置目录位置
	 * @param pageNumber 页码
	 * @param paraIndex 段落号
	 * @param elemIndex 元素号
	 * @param tag 标识
	 * @param indexIsFixedIndex pageNumber是否为固定布局的索引号
	 */
	public void setPosition(int pageNumber, int paraIndex, int elemIndex, String tag, boolean indexIsFixedIndex) {
		// An existing PositionData is reused and all of its fields are overwritten; getPosition
		// returns null until this has run once.
		if (position == null) {
			position = new PositionData();
		}
		position.index = pageNumber;
		position.paraIndex = paraIndex;
		position.elemIndex = elemIndex;
		position.tag = tag;
		position.indexIsFixedIndex = indexIsFixedIndex;
		
	}
	
	/**
	 * 取得目录位置结构对象
	 * @return 目录位置结构对象
	 */
	public PositionData getPosition() {
		return position;
	}
}
