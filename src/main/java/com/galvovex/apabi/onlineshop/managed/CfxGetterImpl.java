package com.galvovex.apabi.onlineshop.managed;

import com.galvovex.apabi.onlineshop.apabi.ApabiCfxGetter;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;

/**
 * Trigger of a bought book of the managed shop, fetched once with the shop's download call and
 * cached like the library's. The action type is read from the trigger itself.
 */
public class CfxGetterImpl extends ApabiCfxGetter {
	private String mUserBookId;
	private String mToken;

	public CfxGetterImpl(String userBookId, String metaId, String token) {
		super(metaId);
		mUserBookId = userBookId;
		mToken = token;
	}

	@Override
	public String getShopName() {
		return BooksMgr.onlineShopName;
	}

	@Override
	public int getActionType() {
		return 0;
	}

	@Override
	protected byte[] getBuff() {
		try {
			byte[] cfx = new AccountApiImpl().downloadBook(mUserBookId, mToken);
			return (cfx == null || cfx.length == 0) ? null : cfx;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
