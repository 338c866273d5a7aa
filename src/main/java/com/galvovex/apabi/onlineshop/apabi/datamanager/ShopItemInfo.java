/*
 * Holds the settings and logo of one configured store as plain fields with accessors. The
 * constructors keep a string only when it is non-null and non-empty, so omitted values stay null.
 * When no logo path is set, getLogoPath and saveLogoPath derive one from the local directory
 * ReaderDataEntry gives for the server id. copyShopItemInfo overwrites every field of an existing
 * object from another.
 */
package com.galvovex.apabi.onlineshop.apabi.datamanager;

import android.graphics.Bitmap;

import com.galvovex.apabi.reader.ReaderDataEntry;

import java.io.File;

public final class ShopItemInfo {
	
	public static final String ShopItemTag = "ShopItemInfo";
	public static final String ShopItemBaseUrlTag = "BaseUrl"; // 书城服务器地址（对应mobile.mvc文件目录）
	public static final String ShopItemLogoUrlTag = "LogoUrl"; // logo图标的URL路径
	public static final String ShopItemLogoPathTag = "LogoPath"; // logo图标的本地路径
	/**
	 * File name appended to the server's local directory when a logo path is derived.
	 */
	public static final String ShopItemLogoTag = "logo.bmp"; // logo图标文件名
	public static final String ShopItemTitleTag = "Title"; // 书城名称
	public static final String ShopItemDescriptionTag = "Description"; // 书城描述
	public static final String ShopItemServerIdTag = "ServerId"; // 服务器标识
	public static final String ShopItemUserNameTag = "UserName"; // 用户名称
	public static final String ShopItemTypeTag = "Type"; // 第三方库类型（书城 or 媒体馆）
	public static final String ShopItemIsLocalTag = "IsLocalStore"; // 是否本地书城
	public static final String ShopItemLogoBitmapTag = "LogoBitmap";
	public static final String ShopItemPlatForm = "PlatForm";
	public static final String ShopItemAddTime = "ShopItemAddTime";
	
	private String mBaseUrl;
	private String mLogoUrl;
	private String mLogoPath;
	private String mTitle;
	private String mDescription; // 描述信息
	private String mServerId; // 服务器标识
	private String mPlatForm; 
	private String mUserName; // 用户名称
	private String mType; // 第三方库类型（书城 or 媒体馆）
	private boolean mIsLocalStore; // 是否本地书城
	/**
	 * Zero until set by the full constructor, setAddTime or copyShopItemInfo.
	 */
	private long addTime;  

	private Bitmap mLogo; // logo图标

	/**
	 * Package-private, so only this package can create an entry with every field at its default.
	 */
	ShopItemInfo() {
	}

	/**
	 * Only null is ignored here; an empty base URL is stored, unlike in the other constructors.
	 */
	public ShopItemInfo(String baseUrl) {
		if (baseUrl != null) {
			mBaseUrl = baseUrl;
		}
	}

	public ShopItemInfo(String baseUrl, String logoUrl, String logoPath,
			String title, String description, String serverId, String platform) {
		// User name, type, local flag and add time keep their defaults with this constructor.
		if (baseUrl != null && baseUrl.length() != 0) {
			mBaseUrl = baseUrl;
		}
		if (logoUrl != null && logoUrl.length() != 0) {
			mLogoUrl = logoUrl;
		}
		if (logoPath != null && logoPath.length() != 0) {
			mLogoPath = logoPath;
		}
		if (title != null && title.length() != 0) {
			mTitle = title;
		}
		if (description != null && description.length() != 0) {
			mDescription = description;
		}
		if (serverId != null && serverId.length() != 0) {
			mServerId = serverId;
		}
		if (platform != null && platform.length() != 0) {
			mPlatForm = platform;
		}
	}

	public ShopItemInfo(String baseUrl, String logoUrl, String logoPath,
			String title, String description, String serverId, String userName,
			String type, boolean isLocalStore, String platForm,long addTime) {
		if (baseUrl != null && baseUrl.length() != 0) {
			mBaseUrl = baseUrl;
		}
		if (logoUrl != null && logoUrl.length() != 0) {
			mLogoUrl = logoUrl;
		}
		if (logoPath != null && logoPath.length() != 0) {
			mLogoPath = logoPath;
		}
		if (title != null && title.length() != 0) {
			mTitle = title;
		}
		if (description != null && description.length() != 0) {
			mDescription = description;
		}
		if (serverId != null && serverId.length() != 0) {
			mServerId = serverId;
		}
		if (platForm != null && platForm.length() != 0) {
			mPlatForm = platForm;
		}
		if (userName != null && userName.length() != 0) {
			mUserName = userName;
		}
		if (type != null && type.length() != 0) {
			mType = type;
		}
		// The flag and add time are stored as given, with no filtering.
		this.addTime = addTime;
		mIsLocalStore = isLocalStore;
	}
	
	/**
	 * Returns false if either object is null; otherwise every field is overwritten, nulls
	 * included, and the destination shares the source's Bitmap object rather than a copy of its
	 * pixels.
	 */
	public static boolean copyShopItemInfo(ShopItemInfo destShopItemInfo,
			ShopItemInfo srcShopItemInfo){
		if(srcShopItemInfo == null) {
			return false;
		}
		
		if(destShopItemInfo == null) {
			return false;
		}
		
		destShopItemInfo.mBaseUrl = srcShopItemInfo.mBaseUrl;
		destShopItemInfo.mLogoUrl = srcShopItemInfo.mLogoUrl;
		destShopItemInfo.addTime = srcShopItemInfo.addTime;
		destShopItemInfo.mLogoPath = srcShopItemInfo.mLogoPath;
		destShopItemInfo.mTitle = srcShopItemInfo.mTitle;
		destShopItemInfo.mDescription = srcShopItemInfo.mDescription;
		destShopItemInfo.mServerId = srcShopItemInfo.mServerId;
		destShopItemInfo.mUserName = srcShopItemInfo.mUserName;
		destShopItemInfo.mType = srcShopItemInfo.mType;
		destShopItemInfo.mIsLocalStore = srcShopItemInfo.mIsLocalStore;
		destShopItemInfo.mPlatForm = srcShopItemInfo.mPlatForm;
		destShopItemInfo.mLogo = srcShopItemInfo.mLogo;
		return true;
	}

	/**
	 * Unlike the constructors, setters store null or empty values as given.
	 */
	public void setBaseUrl(String mBaseUrl) {
		this.mBaseUrl = mBaseUrl;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.mLogoUrl = logoUrl;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	// logo 图标的存储路径
	public String getLogoPath() {
		// An explicit path wins; otherwise one is built as the server id's local directory, the
		// separator and logo.bmp, and cached in mLogoPath, so later server id changes don't affect
		// it until saveLogoPath or setLogoPath runs. Null when neither value is available.
		if (mLogoPath != null && mLogoPath.length() != 0) {
			return mLogoPath;
		}
		if (mServerId != null && mServerId.length() != 0) {
			String logoDirPath = ReaderDataEntry.getInstance()
					.getApabiLocalDirPath(mServerId);
			mLogoPath = logoDirPath + File.separator + ShopItemLogoTag;
			return mLogoPath;
		}
		return null;
	}
	
	public void setLogoPath(String logopath)
	{
		this.mLogoPath = logopath;
	}
	
	/**
	 * Unlike getLogoPath, this recomputes from the server id and overwrites any existing path;
	 * with no server id it changes nothing.
	 */
	public void saveLogoPath() {
		if (mServerId != null && mServerId.length() != 0) {
			String logoDirPath = ReaderDataEntry.getInstance()
					.getApabiLocalDirPath(mServerId);
			mLogoPath = logoDirPath + File.separator + ShopItemLogoTag;
		}
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public String getDescription() {
		// Unlike the other getters, a missing description comes back as an empty string, not null.
		return mDescription == null ? "" : mDescription;
	}

	public void setServerId(String mServerId) {
		this.mServerId = mServerId;
	}

	public String getServerId() {
		return mServerId;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getType() {
		return mType;
	}

	public void setLocalStore(boolean mIsLocalStore) {
		this.mIsLocalStore = mIsLocalStore;
	}

	public boolean isLocalStore() {
		return mIsLocalStore;
	}

	public void setLogo(Bitmap logo) {
		// A null bitmap is ignored, so this setter cannot clear an existing logo.
		if (logo == null) {
			return;
		}
		mLogo = logo;
	}

	public Bitmap getLogo() {
		return mLogo;
	}

	public void setPlatForm(String mPlatForm) {
		this.mPlatForm = mPlatForm;
	}

	public String getPlatForm() {
		return mPlatForm;
	}
	
	public void setAddTime(long currentTimeMillis) {
		this.addTime = currentTimeMillis;
		
	}
	public long getAddTiem() {
		return addTime;
		
	}

}
