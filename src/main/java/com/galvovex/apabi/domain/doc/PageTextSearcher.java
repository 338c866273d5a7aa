package com.galvovex.apabi.domain.doc;

import com.galvovex.commondef.CommonSearchOption;
import com.galvovex.commondef.CommonSearchResult;

import java.util.ArrayList;

/**
 * 页面文本搜索器接口
 * <p/>
 * 获取页数，查找给定页面的文本，清除查找结果。
 */
public interface PageTextSearcher {
    /**
     * 搜索文本
     *
     * @param nPageNo 要搜索的页索引
     * @param option  搜索选项
     * @return 返回响应的文本信息
     */
    public ArrayList<CommonSearchResult> findTextInPage(int nPageNo, CommonSearchOption option);

    /**
     * 清除查找结果，如果需要查找其它内容，必须清除查找结果
     */
    public void clearSearchResult();

    /**
     * get the count of pages
     *
     * @return 返回文档中的页数
     */
    public int getPageCount();
}
