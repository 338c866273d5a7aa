/*
 * Supplies fixed folder names through one lazily created instance; BookmarkMgr appends the
 * bookmark folder name to its cache directory.
 */
package com.galvovex.apabi.domain;

public class SystemConfiguration {
    private static SystemConfiguration mInstance = null;
    
    /**
     * Builds the instance on the first call and returns that same one afterwards.
     */
    public static SystemConfiguration getInstance(){
    	if (mInstance==null) {
			mInstance = new SystemConfiguration();
		}
    	return mInstance;
    }
    
    private final String mTxtCatalogFolderName = "TxtCatalog";
    private final String mBookmarkFolderName = "Bookmark";
    
    public String getTxtCatalogFolderName(){
    	return mTxtCatalogFolderName;
    }
    
    public String getBookmarkFolderName(){
    	return mBookmarkFolderName;
    }
}
