/*
 * Worker task that sends the caller's request map to the server with Tools.RequestServer. It posts
 * the reply map back through the handler as obj, using the caller's what code so one handler can
 * tell the replies apart.
 */
package com.ixravik.logic;

import android.os.Handler;
import android.os.Message;

import com.ixravik.util.Tools;

import java.util.HashMap;

/**
 * 获得支付通道的代码
 */
public class  GetPayChannels implements Runnable{

	private Handler handler = null;
	private HashMap<String,String> hashMap = null;
	private int what = 0;
	public GetPayChannels(Handler handler,HashMap<String,String> hashMap,int what){
		this.handler = handler;
		this.hashMap = hashMap;
		this.what = what;
	}

	@Override
	public void run() {
		//请求服务器
		HashMap<String,String> ahashMap = Tools.RequestServer(hashMap);
		//更新UI
		Message msg = new Message();
		msg.what = what;
		msg.obj = ahashMap;
		handler.sendMessage(msg);
	}
	
}
