/*
 * The start and end text hits of a fixed-layout selection. isOneTextCode compares the two text
 * codes by reference, so it is true only when both ends refer to the same object.
 */
package com.galvovex.apabi.reader.view.readingdata.defs;

public class HitTextSides4Fixedflow {
	/** 左侧内容 */
	public HitTextCodeInfo head;
	/** 右侧内容 */
	public HitTextCodeInfo tail;
	
	
	public HitTextSides4Fixedflow() {
		head = new HitTextCodeInfo();
		tail = new HitTextCodeInfo();
	}

	public boolean isValid() {
		return head.isValid() && tail.isValid();
	}
	
	public boolean isOneTextCode() {
		return isValid() && (head.textCode == tail.textCode);
	}
	
	public boolean isCharIndexAvailable() {
		return head.isCharIndexAvailable() && tail.isCharIndexAvailable();
	}
}
