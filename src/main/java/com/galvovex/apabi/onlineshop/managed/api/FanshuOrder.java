/*
 * Holds one order as a plain record: its number, buyer, price, payment details, creation time and
 * the book records it includes. OrdersActivity sorts these records by creation time and passes the
 * number, pay state and pay URL on when an order is opened.
 */
package com.galvovex.apabi.onlineshop.managed.api;

import java.util.Date;
import java.util.List;

/**方书中订单类
 * @param orderNo 订单号
 * @param userName 用户名
 * @param totalPrice 总价
 * @param payState 支付状态
 * @param payType 支付类型
 * @param createdTime 创建时间
 * @param payTime 支付时间
 *
 */
public class FanshuOrder {
	private String mOrderNo = "";
	private String mUserName = "";
	/**
	 * The total price is kept as text, not as a number.
	 */
	private String mTotalPrice = "";
	/**
	 * An int code, passed on to OrderBooksActivity under the "payState" key.
	 */
	private int mPayState;
	private String mPayType = "";
	/**
	 * Null until it is set. OrdersActivity sorts by this value and fails the whole load if any
	 * order lacks it.
	 */
	private Date mCreatedTime = null;
	private Date mPayTime = null;
	private String mPayUrl = "";
	/**
	 * Null until setRecords is called.
	 */
	private List<FanshuBookRecord> mRecords = null;
	/**
	 * A separate int from mPayState, which starts at 0 until it is set.
	 */
	private int orderState;
	public String getOrderNo() {
		return mOrderNo;
	}
	public void setOrderNo(String orderNo) {
		this.mOrderNo = orderNo;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getTotalPrice() {
		return mTotalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.mTotalPrice = totalPrice;
	}
	public int getPayState(){
		return mPayState;
	}
	public void setPayState(int payState){
		this.mPayState = payState;
	}
	public String getPayType() {
		return mPayType;
	}
	public void setPayType(String payType) {
		this.mPayType = payType;
	}
	public Date getCreatedTime() {
		return mCreatedTime;
	}
	public void setCreatedTime(Date createdTime) {
		this.mCreatedTime = createdTime;
	}
	public Date getPayTime() {
		return mPayTime;
	}
	public void setPayTime(Date payTime) {
		this.mPayTime = payTime;
	}
	
	public String getPayUrl() {
		return mPayUrl;
	}
	public void setPayUrl(String payUrl) {
		mPayUrl = payUrl;
	}
	public List<FanshuBookRecord> getRecords() {
		return mRecords;
	}
	public void setRecords(List<FanshuBookRecord> records) {
		this.mRecords = records;
	}
	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}
	public int getOrderState() {
		return orderState;
	}

	
	
	
}
