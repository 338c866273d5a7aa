package com.galvovex.apabi.onlineshop.bookwarehouse;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.CatalogInfo;

import java.util.ArrayList;

/**
 * mCount changes only in addFeedCatalogs and clearFeedCatalogs, which keeps it equal to the list
 * size.
 */
public class BookWarehouseCatalogMgr {
	/** 
	 * Catalogs data.
	 */
	private ArrayList<CatalogInfo> mFeedCatalogs = null;

	/**
	 * catalogs count;
	 * omits the totalResults.
	 */
	private int mCount = 0;
	
	/**
	 * Return all feed data
	 */
	public ArrayList<CatalogInfo> getFeedCatalogs() {
		return mFeedCatalogs;
	}

	/**
	 * get catalog from wholecatalog list.
	 */
	public CatalogInfo getFeedCatalogItem(int pos) {
		// The caller must have added at least pos + 1 catalogs. Before the first add the list is
		// null.
		return mFeedCatalogs.get(pos);
	}

	/**
	 * Add a new catalog to list.
	 */
	public void addFeedCatalogs(CatalogInfo catalog) {
		if (catalog == null) {
			return;
		}

		if (mFeedCatalogs == null) {
			mFeedCatalogs = new ArrayList<CatalogInfo>();
		}
		mFeedCatalogs.add(catalog);
		mCount++;
	}

	/**
	 * Clear all catalogs data
	 */
	public void clearFeedCatalogs() {
		if (mFeedCatalogs == null) {
			return;
		}

		if (mFeedCatalogs.isEmpty()) {
			return;
		}

		mFeedCatalogs.clear();
		
		//count re-init
		mCount = 0;
	}

	/**
	 * Delete all data.
	 */
	public void clearAll() {
		clearFeedCatalogs();
	}

	/**
	 * Get book list count number.
	 */
	public int getCurViewCount() {
		// Returns 0 both before the first add and after a clear.
		if(mFeedCatalogs==null){
			return 0;
		}
		if(mFeedCatalogs.isEmpty()){
			return 0;
		}
		return mCount;
	}

	/**
	 * No total string for catalogs.
	 */
	public void setTotal(String totalCatalogs) {}
}
