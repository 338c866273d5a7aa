/*
 * Enumerates what a two-finger touch hit on an underline or strike line during gesture
 * recognition, with tests that group the values.
 */
package com.galvovex.apabikit.common;

/**
 * <B>打击结果</B>
 * <p>
 * 该结果用于进行手势识别时显示当前操作多指触摸点的打击结果
 *
 */
public enum HitStatus{
	/**
	 * 两指触摸点均未位于下划线或删除线上
	 */
	eNothing,
	/**
	 * 手指1位于下划线或删除线的起点上
	 */
	eFrontHandle,
	/**
	 * 手指1位于下划线或删除线的终点上
	 */
	eTailHandle,
	/**
	 * 两指均位于下划线或删除线上
	 */
	eContent;

	/**
	 * Either end handle counts as a side hit; eContent does not.
	 */
	public boolean isSideHit(){
		return (this == eFrontHandle || this == eTailHandle);
	}

	public boolean isContentHit(){
		return (this == eContent);
	}
	
	public boolean isNothingHit(){
		return (this == eNothing);
	}
}
