/*
 * Fetches the time-left values for a list of files off the UI thread. It posts them to the handler
 * as an integer list under KEY_TIME_LEFT, in a message with what set to 1.
 */
package com.galvovex.apabi.reader.readershelf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.reader.ReaderDataEntry;

import java.util.ArrayList;
import java.util.List;

/*
 * 获取剩余时间的线程
 */
public class GetLeftTimeThread extends Thread {
	private final int MES_WHAT_OK = 1;
	public final static String KEY_TIME_LEFT = "keyTimeLeft";

	private List<String> fileList = null;
	private Handler handler = null;
	private ArrayList<Integer> timeLeft = null;
	
	public GetLeftTimeThread() {
	}

	public GetLeftTimeThread(List<String> fileList, Handler handler) {
		this.handler = handler;
		this.fileList = fileList;
	}

	@Override
	public void run() 
	{
		// The list is cast to ArrayList, so callers must pass an ArrayList.
		timeLeft = ReaderDataEntry.getInstance().getTimeLeft((ArrayList<String>) fileList);
		
		final Message msg = handler.obtainMessage(MES_WHAT_OK);

		Bundle bundle = new Bundle();
		bundle.putIntegerArrayList(KEY_TIME_LEFT, timeLeft);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
