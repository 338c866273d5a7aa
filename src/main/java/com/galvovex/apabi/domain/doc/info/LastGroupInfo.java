/*
 * Remembers the last selected group and sort order; a new instance starts at the local group id,
 * ordered by date added.
 */
package com.galvovex.apabi.domain.doc.info;

import com.galvovex.apabi.reader.common.ConstantHolder;

public class LastGroupInfo {

    public long lastGroupId;
    public String lastOrderType;

    public LastGroupInfo(){
        lastGroupId = ConstantHolder.getInstance().getLocalGroupId();
        lastOrderType = "DateAdded";
    }
}
