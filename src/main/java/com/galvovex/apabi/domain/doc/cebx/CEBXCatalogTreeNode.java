/*
 * Catalog tree node backed by one CEBX outline element, with a level counted from the root.
 * Expansion walks the element's children, wraps each in a node one level deeper and recursively
 * expands children whose element asks for expansion. Destinations come from the outline element
 * through a CommonGotoDest, which keeps only the chapter index, so positions derived here carry an
 * index and no paragraph or element.
 */
package com.galvovex.apabi.domain.doc.cebx;

import com.galvovex.apabi.domain.doc.CatalogTreeNode;
import com.galvovex.apabi.domain.doc.DocPositionInfo;
import com.galvovex.apabi.domain.doc.GotoDestination;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXOutlineElemWrapper;
import com.galvovex.commondef.CommonGotoDest;

public class CEBXCatalogTreeNode extends CatalogTreeNode {

    public CEBXOutlineElemWrapper mOutlineElem = null;// 目录项，存有目录原始信息

    private int mLevel = 0; // 目录级别，root节点0，直属子节点1，下一级，2，以此类推。

    public CEBXCatalogTreeNode(CEBXOutlineElemWrapper outlineElem) {
        mOutlineElem = outlineElem;
    }

    /**
     * @param level 目录级别
     */
    public CEBXCatalogTreeNode(CEBXOutlineElemWrapper outlineElem, int level) {
        this(outlineElem);
        mLevel = level;
    }

    @Override
    public String getTitle() {
        // A node without an element, such as the root, shows an empty title, and a null kernel
        // title also becomes empty.
        if (mOutlineElem == null) {
            return "";
        }
        String str = mOutlineElem.GetTitle();
        return str != null ? str : "";
    }

    @Override
    public void expandNodes(Object kernelObj) {
        if (mOutlineElem == null) {
            ReaderLog.e("CatalogTreeNode", "Program error in CatalogOperator.expandNodes");
            return;
        }
        // 避免重复申请内存，内部可能持有对象
        if (isInitialized() && getCurCountOfChildren() > 0) {
            // Only logs; the expansion below still runs.
            ReaderLog.p("CatalogTreeNode",
                    "expandNodes may have been called, expand ag, this requires the nodes references updated!");
        }
        initialize();
        // Children are one level deeper, for example a level-1 node gives level-2 children.
        int nLevel = mLevel + 1;
        int nCount = mOutlineElem.GetChildCount();
        for (int i = 0; i < nCount; i++) {
            CEBXOutlineElemWrapper pElem = mOutlineElem.GetChildByIndex(i);
            // Null children are logged and skipped, so the node may end up with fewer children
            // than the kernel count.
            if (pElem == null) {
                ReaderLog.e("CatalogTreeNode", "null pointer, in CatalogOperator.getNodeFrom");
                continue;
            }
            CEBXCatalogTreeNode child = new CEBXCatalogTreeNode(pElem, nLevel);
            addChild(child);
            if (pElem.GetExpand()) {
                // 如果该节点是要展开的，则展开它,展开自己的所有子节点，也展开下一级的默认节点。
                child.expandNodes(null);
            }
        }
    }

    @Override
    protected boolean haveChildren(Object kernelObj) {
        // Requires an outline element; the root node has none.
        return mOutlineElem.GetChildCount() > 0;
    }

    /**
     * 获取目录的文档位置信息
     */
    @Override
    public DocPositionInfo getCatalogPosInfo(Object kernelObj) {
        GotoDestination dest = calCatalogDest(kernelObj);
        DocPositionInfo posInfo = new DocPositionInfo();
        if (dest != null) {
            // Only the index is copied, so paragraph and element stay -1 and the position counts
            // as a non-tag; without a destination the index also stays -1.
            posInfo.index = dest.getIndex();
        }
        return posInfo;
    }

    /**
     * 计算目录跳转的位置信息
     */
    @Override
    public GotoDestination calCatalogDest(Object kernelObj) {
        // Ignores the kernel object and reads the node's own element.
        return getGotoDest();
    }

    /**
     * 是否有子目录
     */
    public boolean haveChildren() {
        return mOutlineElem.GetChildCount() > 0;
    }

    /**
     * 目录是否需要展开
     */
    public boolean isExpandRequired() {
        return (mOutlineElem.GetExpand());
    }

    /**
     * 获取GotoDestination
     *
     * @return null if get failed or no need to get it (e.g. don't own it )
     */
    public GotoDestination getGotoDest() {
        if (mOutlineElem == null) {
            return null;
        }
        CommonGotoDest pGotoDest = new CommonGotoDest();
        // Returns null when the kernel cannot fill the destination.
        if (!mOutlineElem.GetGotoDest(pGotoDest)) {
            return null;
        }
        // Only the index from the kernel destination is kept.
        return new GotoDestination(pGotoDest);
    }

    /**
     * 是否设置了内部目录数据
     */
    public boolean isInnerDataSet() {
        return (mOutlineElem != null);
    }

}
