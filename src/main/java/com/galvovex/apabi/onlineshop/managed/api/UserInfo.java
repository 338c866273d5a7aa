package com.galvovex.apabi.onlineshop.managed.api;

/**方书用户信息
 * @param userName 用户名
 * @param password 密码
 * @param name 姓名
 * @param email 邮箱
 *
 */
public class UserInfo {
	private String mUserName = "";
	private String mPassword = "";
	private String mName = "";
	private String mEmail = "";

	public UserInfo() {
	}

	public UserInfo(String userName, String password) {
		this.mUserName = userName;
		this.mPassword = password;
	}

	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		this.mName = name;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
}
