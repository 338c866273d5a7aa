/*
 * Builds a catalog tree for CEBX documents from an outline wrapper and answers position questions
 * about its nodes. The root node has no outline element; each top-level outline entry becomes a
 * level-1 child, and entries flagged for expansion expand their own children at once. Later
 * expansion, index lookup, position and destination queries are passed to the nodes with a null
 * kernel object, since each CEBX node carries its own outline element.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.doc.CatalogOperator;
import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * cebx目录操作类
 */
public class CEBXCatalogOperator extends CatalogOperator implements Serializable {

    private static final long serialVersionUID = -4736842660259705659L;

    private CEBXOutlineWrapper mOutline = null;

    /**
     * 创建CEBX目录操作类，初始化cebx对象
     */
    public CEBXCatalogOperator(CEBXOutlineWrapper outline) {
        mOutline = outline;
    }

    // 加载根节点
    @SuppressWarnings("restriction")
    protected boolean expandRoot() {
        // Without an outline no root is built and the caller gets false.
        if (mOutline == null) {
            return false;
        }
        // The root has a null outline element and keeps the default level 0.
        mRoot = new CEBXCatalogTreeNode(null);
        mRoot.initialize();
        int nCount = mOutline.GetChildCount();
        for (int i = 0; i < nCount; i++) {
            CEBXOutlineElemWrapper pElem = mOutline.GetChildByIndex(i);
            CEBXCatalogTreeNode child = new CEBXCatalogTreeNode(pElem, 1);
            mRoot.addChild(child);
            // Entries flagged for expansion are expanded at once, and that recurses through their
            // own flagged children.
            if (pElem.GetExpand()) {
                child.expandNodes(null);
            }
        }
        return true;
    }

    /**
     * 加载子节点
     *
     * @see com.galvovex.apabi.domain.doc.CatalogOperator#expandNode(com.galvovex.apabi.domain.doc.CatalogTreeNode)
     */
    protected void expandNode(CatalogTreeNode pNode) {
        // Expands a node that is not initialized or has no children yet; an initialized node with
        // children is left as it is.
        if (!pNode.isInitialized()) {
            pNode.expandNodes(null);
        } else if (pNode.getCurCountOfChildren() <= 0) {
            pNode.expandNodes(null);
        }
    }

    /**
     * 是否还有子节点
     */
    @Override
    public boolean canBeExpanded(CatalogTreeNode node) {
        return node.canBeExpanded(null);
    }

    /**
     * 获取节点的索引
     */
    public int getCatalogIndex(ArrayList<CatalogTreeNode> tocList, DocPositionInfo posInfo) {
        // Delegates to the shared lookup with a null kernel object.
        return CatalogTreeNode.getIndexByPosInfo(null, tocList, posInfo);
    }

    /**
     * 获取目录文档位置
     */
    @SuppressWarnings({"unchecked", "restriction"})
    public DocPositionInfo getCatalogDocPosInfo(CatalogTreeNode node) {
        return node.getCatalogPosInfo(null);
    }

    /**
     * 计算目录跳转的位置
     */
    @SuppressWarnings({"unchecked", "restriction"})
    public boolean calCatalogDest(CatalogTreeNode node) {
        // mCatalogDest becomes null when the node cannot produce a destination, and the result
        // then reports false.
        mCatalogDest = node.calCatalogDest(null);
        return (mCatalogDest != null);
    }

    /*
     * 获取目录元素
     */
    protected Object getKernelOutlineObject() {
        // Returns null; the node methods here are called with null kernel objects.
        return null;
    }
}
