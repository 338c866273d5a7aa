/*
 * Tallies how many items were inserted and how many were already present during an update, and
 * formats both counts as a summary.
 */
package com.galvovex.apabi.reader.database;

public class UpdateBriefInfo {
	private int mInserted = 0;
	private int mAlreadyExisted = 0;
	
	int getCountOfInserted()
	{
		return mInserted;
	}
	
	int getCountOfExisted()
	{
		return mAlreadyExisted;
	}
	
	public void increaseNumOfExisted()
	{
		mAlreadyExisted++;
	}
	
	public void increaseInserted()
	{
		mInserted++;
	}
	
	@Override
	public String toString()
	{
        // e.g. 3 existing and 5 inserted give "3 already existed, 5 inserted".
        return String.format("%d already existed, %d inserted", mAlreadyExisted, mInserted);
	}
}
