/*
 * Callback base whose begin, end and progress hooks do nothing until a subclass overrides them;
 * stop requests go through setIsStop, which also tells the native side.
 */
package com.galvovex.txtkit;

import java.io.Serializable;

public class TXTCallBackHandler implements Serializable{

	private static final long serialVersionUID = -8189872839314179723L;
	
	//回调函数开始时调用，在回调函数内实现发出回调通知处理
	protected void onBegin() {}
		
	//回调线程结束时调用，在回调函数内实现回调完成通知处理
	protected void onEnd(int rec) {}
	
	//进度条更新时调用，在回调函数内实现进度条更新
	protected void onUpdateProgress(long now, long total) {}
	
	//是否停止回调
	protected boolean getIsStop(){
		return m_bIsStop;
	}
	
	public void setIsStop(boolean isStop) {
		m_bIsStop = isStop;
		// Only setting the flag to true reaches native code; clearing it just updates the Java
		// field.
		if (m_bIsStop) {
			nativeOnIsStop();
		}
	}

	private boolean m_bIsStop;
	private native long nativeCreateTXTCallBackHandler();

	private native int nativeOnBegin();

	private native int nativeOnEnd(int rec);

	private native int nativeOnUpdateProgress(long now, long total);

	private native boolean nativeOnIsStop();

}
