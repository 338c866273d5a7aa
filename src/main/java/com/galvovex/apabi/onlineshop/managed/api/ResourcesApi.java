package com.galvovex.apabi.onlineshop.managed.api;

import com.galvovex.apabi.onlineshop.managed.defs.IllegalParamsException;

import java.util.List;

/**本类给出了书籍资源管理的接口
 * 主要包括对书籍基本信息的查询，封面，分类等功能
 * @param getDetailInfo 获取指定Id的书籍资源
 * @param searchBooks 根据分页对象、查询条件等，获取满足条件的书籍集合
 * @param getLogo 获取方书logo
 * @param getCategory 获取次分类下的所有子类对象
 * @param getColData 获取指定栏目Id下图书的分页对象，图书内容为当前分页对象下的书籍列表
 * @param getColumns 获取给定类型的栏目集合
 *
 */
public interface ResourcesApi {
	/**精确查询对象
	 * @param userBookId 用户资源Id
	 * @return 数据结果
	 * @throws Exception
	 */
	FanshuBookRecord getDetailInfo(String userBookId, int copynumber) throws IllegalParamsException,Exception;
	
	/**分页查询接口
	 * @param params 查询参数
	 * @return 分页查询结果
	 * @throws Exception
	 */
	PageBooksInfo searchBooks(SearchParams params) throws IllegalParamsException, Exception;

	/**返回Logo信息
	 * @return Logo对象
	 * @throws Exception
	 */
	Logo getLogo() throws Exception;
	
	/**取得二级分类信息
	 * @param cloCode 类型代码
	 * @param token 用户通行码
	 * @return 子类集合
	 * @throws Exception
	 */
	List<FanshuCategoryItem> getCategory(String cloCode,String token) throws Exception;
	
	/**获取栏目分类下的图书集合对象信息
	 * @param colCode 栏目代码
	 * @param pageNo 页码
	 * @param pageSize 每页条数
	 * @param token 用户通行码
	 * @return 分页对象信息
	 * @throws Exception
	 */
	PageBooksInfo getColData(String colCode,int pageNo,int pageSize,String token) throws Exception;
	
	/**获取指定类型的栏目信息
	 * @param type 类型标识
	 * @return 栏目对象集合
	 * @throws Exception
	 */
	List<FanshuCategoryItem> getColumns(int type) throws Exception;
}
