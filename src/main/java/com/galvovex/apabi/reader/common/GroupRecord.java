/*
 * Holds a group's id, name and display order. equals and hashCode use only the id, so two records
 * with the same id and different names are equal in sets and maps.
 */
package com.galvovex.apabi.reader.common;

public final class GroupRecord 
{
	private long mGroupId;
	
	private String mGroupName = "";
	
	private int mGroupOrder;
	
	public GroupRecord()
	{
		mGroupId = 0;
		mGroupOrder = 0;
	}
	
	public GroupRecord(long groupId, String groupName)
	{
		mGroupId = groupId;
		mGroupName = groupName;
	}

	public GroupRecord(long groupId, String groupName, int groupOrder)
	{
		mGroupId = groupId;
		mGroupName = groupName;
		mGroupOrder = groupOrder;
	}

	public boolean isValid(){
		// Needs a nonzero id and an order above zero; the two-argument constructor leaves the
		// order at 0, so its records stay invalid until setGroupOrder.
		return (mGroupId != 0) && (mGroupOrder > 0);
	}

	public void setGroupId(long id){
		mGroupId = id;
	}
	
	public long getGroupId(){
		return mGroupId;
	}
	
	public void setGroupName(String name){
		mGroupName = name;
	}

	public String getGroupName(){
		return mGroupName;
	}
	
	public void setGroupOrder(int order){
		mGroupOrder = order;
	}
	
	public int getGroupOrder(){
		return mGroupOrder;
	}
	
	@Override
    public String toString(){
	    return Long.toString(mGroupId) + " " + mGroupName + "," + Integer.toString(mGroupOrder);
	}
	
	@Override
    public boolean equals(Object o){
		if(!(o instanceof GroupRecord)){
			return false;
		}
		
		return ((GroupRecord)o).getGroupId() == mGroupId;
	}
	
	@Override
    public int hashCode(){
		// Keeps the low 16 bits of the id, e.g. ids 1 and 65537 both hash to 1; equal ids always
		// give equal hashes, which matches equals.
		return (int)(mGroupId & 0x0000ffff);
	}
	
}
