/*
 * Relays pagination progress to a page-division updater. After a fixed number of updates it also
 * estimates the total time from the elapsed time and warns when the job looks long. `onBegin`
 * resets the timer and update count, so the estimate applies to each run. The updater must be set
 * before progress arrives, since every update calls it.
 */
package com.galvovex.apabikit.domain.doc.txt.callback;

import android.os.Handler;

import com.galvovex.apabi.reader.view.DividePageTask.DividePageUpdater;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

// 目前该处理器支持分页
public class TXTPaginationCallbackHandler extends ITXTCallBackHandler {

	// 进行分页处理。
	private final int LONGTIME = 2 * 60 * 1000;
	/**
	 * Estimates above 30 seconds show progress with the time; estimates above `LONGTIME` (two
	 * minutes) give a tip in minutes instead.
	 */
	private final int SHORT_TIME = 30 * 1000;
	/**
	 * The estimate is taken exactly once, on this numbered update after `onBegin`.
	 */
	private final int CHECKPAGE = 100;
	private int curCount = 0;
	private long startTime = 0;
	protected DividePageUpdater updater = null;
	Handler updaterHandler = new Handler();

	// 分页初始化模块，采用分页更新器接口来进行分页进度更新
	public void setUpdater(DividePageUpdater updater) {
		this.updater = updater;
	}

	// 获取分页更新器接口
	public DividePageUpdater getUpdater() {
		return updater;
	}

	@Override
	public void onBegin() {
		startTime = System.currentTimeMillis();
		ReaderLog.i("TXT_JAVA", "TXTPaginationCallbackHandler onBegin");
		curCount = 0;
		isCallBacking = true;
	}

	@Override
	public void onUpdateProgress(long current, long total) {
		++curCount;
		calToTimeTips(startTime, curCount, current, total);
	}

	/**
	 * Extrapolates linearly: elapsed × total / current. For example, 6000 ms spent reaching 10 of
	 * 300 gives 180000 ms, which is above two minutes, so `timeTips(3)`.
	 */
	private void calToTimeTips(long startTime, int curCount, long current, long total) {
		if (curCount == CHECKPAGE) {
			long time = System.currentTimeMillis() - startTime;
			ReaderLog.i("TXT_JAVA", "time:" + time);
			long totalTime = time * total / current;
			ReaderLog.i("TXT_JAVA", "totalTime:" + totalTime);
			if (totalTime > LONGTIME) {
				int minus = (int) (totalTime / (1000 * 60));
                updater.timeTips(minus);
			} else if (totalTime > SHORT_TIME) {
				updater.showProgress(totalTime);
			}
		}		
		// Every update, including the one that triggers the estimate, forwards the raw counts cast
		// to int.
		updater.updateProgress((int) current, (int) total);
	}

	@Override
	public void onEnd(int ret) {
		isCallBacking = false;
		ReaderLog.i("TXT_JAVA", "TXTPaginationCallbackHandler onEnd");
	}

}
