package com.galvovex.apabi.onlineshop.managed.api;

import android.content.Context;

import com.galvovex.apabi.onlineshop.managed.defs.EmailExistedException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalUserNameOrPassException;
import com.galvovex.apabi.onlineshop.managed.defs.UserNameExistedException;

/**方书登录接口 提供登录登出的相关方法
 * @param signin 登录动作
 * @param signup 注册动作
 * @param signout 登录登出动作
 *
 */
public interface LoggerApi {
	
	/**用户登录
	 * @param UserName 用户名
	 * @param password 密码
	 * @return 用户通行令牌
	 * @throws Exception
	 */
	String signin(Context context, String UserName,String password) throws IllegalUserNameOrPassException, Exception ;
	
	/**用户注册
	 * @param userInfo 用户信息
	 * @return 用户通行令牌
	 * @throws Exception
	 */
	String signup(Context context, UserInfo userInfo) throws UserNameExistedException,EmailExistedException,Exception ;
	
	/**
	 * 退出登录
	 * @param token 用户通行标记
	 * @return 退出是否成功
	 * @throws Exception
	 */
	boolean signout(Context context, String token) throws IllegalTokenException,Exception ;
}
