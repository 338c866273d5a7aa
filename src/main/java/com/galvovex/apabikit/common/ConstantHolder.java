/*
 * Holds the storage-layer constants for file source ids and book group ids, plus checks over them.
 * One lazily created instance answers the checks. Group ids 1 and 2 are the fixed local and
 * download groups, and 0 is the search id.
 */
package com.galvovex.apabikit.common;

/**
 * 用于存放存储层的常量值
 *
 */
public class ConstantHolder{

	public static final int FILESRCID_LOCAL = 0;
	public static final int FILESRCID_ZHONGHUA = 1;
	public static final int FILESRCID_FANSHU = 2;
	public static final int FILESRCID_NETWORK = 99;
	/**
	 * 未知的，用于区分本地书和网络书
	 */
	public static final int FILESRCID_UNKNOWN = -1;

	private static ConstantHolder mInstance = null;

	private ConstantHolder(){

	}

	public static ConstantHolder getInstance() {

		if (mInstance == null) {
			mInstance = new ConstantHolder();
		}

		return mInstance;
	}

	public boolean isValidFileFormat( String fileFormat ){

		return true;
	}
	
	public boolean isValidFileSourceId( int fileSourceId )
	{    
	    // Accepts 0 through 3 only, so FILESRCID_NETWORK (99) and FILESRCID_UNKNOWN (-1) both
	    // return false here.
	    return ( fileSourceId >= 0 && fileSourceId <= 3 );
	}

	/**
	 * 检查分组id是否为有效值
	 * @param groupId
	 * @return
	 */
	public boolean isValidGroupId( long groupId ) {
		return ( groupId > 0 );
	}

	/**
	 * 用于检索的分组id，不存在
	 * @return
	 */
	public long getSearchGroupId() {
		return 0;
	}

	public long getLocalGroupId() {
		return 1;
	}

	public long getDownloadGroupId() {
		return 2;
	}
	/**
	 * 检查指定分组是否可被删除
	 * @param groupId
	 * @return
	 */
	public boolean isDeletableGroup( long groupId ) {

		// Only the fixed local (1) and download (2) groups are protected, so 5 returns true and so
		// does 0.
		return ( ( groupId != getLocalGroupId() ) && ( groupId != getDownloadGroupId() ) );
	}
}
