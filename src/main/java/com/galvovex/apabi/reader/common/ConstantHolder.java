/*
 * Lazily created singleton holding file-source id constants and fixed group ids: 0 for search, 1
 * for local and 2 for download. The validity checks compare against these numbers.
 */
package com.galvovex.apabi.reader.common;

public class ConstantHolder {
        
    public static final int FILESRCID_LOCAL = 0;
    public static final int FILESRCID_ZHONGHUA = 1;
    public static final int FILESRCID_FANSHU = 2;
    public static final int FILESRCID_NETWORK = 99;
    public static final int FILESRCID_UNKNOWN = -1;
    
    private static ConstantHolder mInstance = null;
    
    private ConstantHolder() {
        
    }
    
    public static ConstantHolder getInstance() {
        if (mInstance == null)
            mInstance = new ConstantHolder();
        return mInstance;
    }
    
    public boolean isValidFileFormat(String sz) {
        return true;
    }
    
    /**
     * Accepts 0 through 3 inclusive, so FILESRCID_NETWORK (99) and FILESRCID_UNKNOWN (-1) both
     * fail.
     */
    public boolean isValidFileSourceId(int id) {
        return (id >= FILESRCID_LOCAL && id <= 3);
    }
    
    public boolean isValidGroupId(long groupId) {
        return groupId > 0;
    }
    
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
     * Only the local (1) and download (2) groups are protected; any other id, including search
     * group 0, counts as deletable.
     */
    public boolean isDeletableGroup(long groupId) {
        return ((groupId != getLocalGroupId()) && (groupId != getDownloadGroupId()));
    }
    

}
