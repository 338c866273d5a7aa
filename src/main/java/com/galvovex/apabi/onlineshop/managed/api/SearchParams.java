/*
 * Collects query conditions for a book search: full-text text, an exact-match condition object,
 * sorting, paging, a sale flag and the token. Callers fill it with setters before passing it to
 * ResourcesApi.searchBooks.
 */
package com.galvovex.apabi.onlineshop.managed.api;

/**提供对查询条的封装
 * @param sAll 全文检索
 * @param sRetrieval 精确检索
 * @param orderby 排序字段
 * @param order 排序方式
 * @param pageNo 页码
 * @param PageSize 每页纪录条数
 * @param sAppleSale 是否仅提供可销售的书籍
 *
 */
public class SearchParams {
	private String mSAll = "";
	/**
	 * Created lazily by getsRetrieval, so callers can chain field setters without creating it
	 * themselves.
	 */
	private SRetrieval mSRetrieval = null;
	private String mOrderBy = "";
	private String mOrder = "";
	/**
	 * Paging defaults to page 1 with 10 records per page when the caller sets neither value.
	 */
	private int mPageNo = 1;
	private int mPageSize = 10;
	/**
	 * Defaults to 0 when it is not set.
	 */
	private int mSAppleSale;
	private String mToken = "";
	
	public String getsAll() {
		return mSAll;
	}
	public void setsAll(String sAll) {
		this.mSAll = sAll;
	}
	/**
	 * After the first call this returns the same instance each time, so fields set through it
	 * accumulate on one object.
	 */
	public SRetrieval getsRetrieval() {
		if (mSRetrieval == null) {
			mSRetrieval = new SRetrieval();
		}
		return mSRetrieval;
	}
	/**
	 * Can replace the object with any value, including null. If it is null, the next getsRetrieval
	 * call creates a fresh empty object.
	 */
	public void setsRetrieval(SRetrieval sRetrieval) {
		this.mSRetrieval = sRetrieval;
	}
	public String getOrderBy() {
		return mOrderBy;
	}
	public void setOrderBy(String orderBy) {
		this.mOrderBy = orderBy;
	}
	public String getOrder() {
		return mOrder;
	}
	public void setOrder(String order) {
		this.mOrder = order;
	}
	public int getPageNo() {
		return mPageNo;
	}
	public void setPageNo(int pageNo) {
		this.mPageNo = pageNo;
	}
	public int getPageSize() {
		return mPageSize;
	}
	public void setPageSize(int pageSize) {
		this.mPageSize = pageSize;
	}
	public int getsAppleSale() {
		return mSAppleSale;
	}
	public void setsAppleSale(int sAppleSale) {
		this.mSAppleSale = sAppleSale;
	}
	public String getToken() {
		return mToken;
	}
	public void setToken(String token) {
		this.mToken = token;
	}
	/**用于提供精确检索的查询条件
	 * @param title 书籍名称
	 * @param author 作者
	 * @param publisher 出版社
	 * @param abstract 简介
	 * @param kfmpColumnCode 专辑栏目代码
	 *
	 */
	public static class SRetrieval{
		/**
		 * All conditions start as empty strings. SearchBooksManageAssistant sets only one of
		 * title, author, publisher or abstract per search.
		 */
		private String mTitle = "";
		private String mAuthor = "";
		private String mPublisher = "";
		private String mAbstract = "";
		private String mKfmpColumnCode = "";
		public String getTitle() {
			return mTitle;
		}
		public void setTitle(String title) {
			this.mTitle = title;
		}
		public String getAuthor() {
			return mAuthor;
		}
		public void setAuthor(String author) {
			this.mAuthor = author;
		}
		public String getPublisher() {
			return mPublisher;
		}
		public void setPublisher(String mPublisther) {
			this.mPublisher = mPublisther;
		}
		public String getAbstract() {
			return mAbstract;
		}
		public void setAbstract(String abstract1) {
			this.mAbstract = abstract1;
		}
		public String getKfmpColumnCode() {
			return mKfmpColumnCode;
		}
		public void setKfmpColumnCode(String mKfmpColumnCode) {
			this.mKfmpColumnCode = mKfmpColumnCode;
		}
		
	}
}
