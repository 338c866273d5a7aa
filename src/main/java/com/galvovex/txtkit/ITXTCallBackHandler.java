/*
 * Base for callbacks around a long-running task: subclasses supply the begin, end and progress
 * hooks, while setIsStop sets a public flag that onIsStop reports back when asked whether to stop.
 */
package com.galvovex.txtkit;

/**
 * @class ITXTCallBackHandler
 * @brief 回调接口类
 */
public abstract class ITXTCallBackHandler {
	//回调函数开始时调用，在回调函数内实现发出回调通知处理
	public abstract void onBegin();
	
	//回调线程结束时调用，在回调函数内实现回调完成通知处理
	public abstract void onEnd(int nRet);
	
	//进度条更新时调用，在回调函数内实现进度条更新
	public abstract void onUpdateProgress(long nPosNow, long nPosNew);
	
	//是否停止回调
	protected boolean  onIsStop(){
		return this.isStop;
	}
	
	public boolean isStop;
	public void setIsStop(boolean isStop) {
		this.isStop = isStop;
	}
	public boolean isCallBacking;
	public boolean getIsCallBacking() {
		return isCallBacking;
	}
	
}
