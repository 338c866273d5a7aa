package com.galvovex.apabi.onlineshop.managed.api;

import android.content.Context;

import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;

import java.util.List;

/**
 * 本列中为用户账户管理的接口，此类定义了关于账户管理的方法列表
 *
 */
public interface AccountApi {
	/**获取用户购买书籍分页对象
	 * @param userName 用户名
	 * @param mToken 用户通行标记
	 * @param orderBy 排序字段
	 * @return 分页对象
	 * @throws Exception
	 */
	PageBooksInfo getUserBooks(String userName,String mToken,String orderBy) throws Exception;

	/**由书籍ID购买书籍
	 * @param tmsBookId TMS书籍Id
	 * @param userName 用户名
	 * @return 订单
	 * @throws IllegalTokenException
	 * @throws Exception
	 */
	FanshuOrder orderBook(String tmsBookId,String userName) throws IllegalTokenException,Exception;
	
	/**获取订单数据
	 * @param userName 用户名
	 * @return 订单信息列表
	 * @throws IllegalTokenException
	 * @throws Exception
	 */
	List<FanshuOrder> getOrders(String userName,String toke) throws IllegalTokenException,Exception;
	
	/**
	 * 获取订单信息
	 * @param orderNo 订单号
	 * @param token 用户通行标记
	 * @return 订单对象
	 * @throws IllegalTokenException
	 * @throws Exception
	 */
	FanshuOrder getOrder(String orderNo,String token) throws IllegalTokenException,Exception;
	
	/**
	 * 下载书籍
	 * @param userBookId 用户资源Id
	 * @param token 用户通行标记
	 * @return 文件内容
	 * @throws Exception
	 */
	byte[] downloadBook(String userBookId,String token) throws Exception;
	
	/**获取用户信息对象
	 * @param userName 用户名
	 * @return 用户信息对象
	 * @throws IllegalTokenException
	 * @throws Exception
	 */
	UserInfo getUserDetail(Context context,String userName,String token) throws IllegalTokenException,Exception;
	
}
