package com.galvovex.apabi.onlineshop.managed.api;

import java.util.Map;

/**书城logo信息: 书城ID、类型、版本以及按语言代码(CN/TW/US/JAP)存放的标题、简介和图标地址
 *
 */
public class Logo {
	private String mShopId = "";
	private String mType = "";
	private String mVersion = "";
	private Map<String, Language> mLanguages = null;

	public String getShopId() {
		return mShopId;
	}
	public void setShopId(String shopId) {
		this.mShopId = shopId;
	}
	public void setType(String type) {
		this.mType = type;
	}
	public void setVersion(String version) {
		this.mVersion = version;
	}
	public Map<String, Language> getLanguages() {
		return mLanguages;
	}
	public void setLanguages(Map<String, Language> languages) {
		this.mLanguages = languages;
	}

	/**某一语言下的logo信息
	 *
	 */
	public static class Language {
		private String mLanguage = "";
		private String mImgUrl = "";
		private String mTitle = "";
		private String mNote = "";

		public String getLanguage() {
			return mLanguage;
		}
		public void setLanguage(String language) {
			this.mLanguage = language;
		}
		public String getImgUrl() {
			return mImgUrl;
		}
		public void setImgUrl(String imgUrl) {
			this.mImgUrl = imgUrl;
		}
		public String getTitle() {
			return mTitle;
		}
		public void setTitle(String title) {
			this.mTitle = title;
		}
		public String getNote() {
			return mNote;
		}
		public void setNote(String note) {
			this.mNote = note;
		}
	}
}
