/*
 * Supplies fixed folder names for text catalogs and bookmarks through a lazily created shared
 * instance. The constructor is public, so other instances with the same values can exist.
 */
package com.galvovex.apabikit.domain;

public class SystemConfiguration {

	private static SystemConfiguration mInstance = null;

	private final String mTxtCatalogFolderName = "TxtCatalog";
	private final String mBookmarkFolderName = "Bookmark";

	public SystemConfiguration() {
	}

	public static SystemConfiguration getInstance() {
		if (mInstance == null) {
			mInstance = new SystemConfiguration();
		}
		return mInstance;
	}

	public String getTxtCatalogFolderName() {
		return mTxtCatalogFolderName;
	}

	public String getBookmarkFolderName() {
		return mBookmarkFolderName;
	}

}
