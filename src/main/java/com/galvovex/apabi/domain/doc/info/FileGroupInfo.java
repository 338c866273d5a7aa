/*
 * Holds a group's id, name, order and password, plus the current page and start position within
 * it.
 */
package com.galvovex.apabi.domain.doc.info;

public class FileGroupInfo {

    public long groupId;
    public String groupName;
    public int groupOrder;
    public String groupPassword;

    public int curPageNoInGroup;
    public int curPageStartPosInGroup;
}
