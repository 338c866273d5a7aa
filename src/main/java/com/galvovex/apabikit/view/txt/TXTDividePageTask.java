/*
 * Paginates a TXT document in the background through the wrapper's native pagination, and reports
 * progress and the page total to the inherited updater. doInBackground returns 0 on success, and
 * -1 when stopped or when pagination fails. onPostExecute reads the page count only for 0 and only
 * while the task is not stopped. stop coordinates with dividePage through the static divideLock:
 * stop sets the handler's stop flag and waits, while dividePage notifies the lock after the native
 * call returns.
 */
package com.galvovex.apabikit.view.txt;

import android.util.Log;

import com.galvovex.apabikit.domain.doc.txt.callback.TXTPaginationCallbackHandler;
import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.view.DividePageTask;
import com.galvovex.txtkit.TPKDocInfo;
import com.galvovex.txtkit.TXTDocWrapper;

public class TXTDividePageTask extends DividePageTask {
	public static Object divideLock = new Object();

	private TXTDocWrapper mDocWrapper = null;
	TXTPaginationCallbackHandler callbackHandler = new TXTPaginationCallbackHandler();

	private TPKDocInfo mDocInfo = new TPKDocInfo();
	private int dpi = 0;// 渲染分页dpi
	private int fontSize = 32;// 渲染分页字体大小
	private String path = "";
	private String drdPath = "";
	private float density = 1;
	private int offsetEqualNum = 0;
	private boolean isDivideFailed = false;
	private float scale;
	private float lineGap;
	private float paraSpace;
	private int alignType;

	public TXTDividePageTask(String path, float pageBoxWidth,
			float pageBoxHeight, float density, TXTDocWrapper docWapper) {
		pageWidth = pageBoxWidth;
		pageHeight = pageBoxHeight;
		this.path = path;

		this.density = density;

		// Line and paragraph spacing and the snap mode are read from SettingsInfo once, at
		// construction.
		lineGap = SettingsInfo.getInstance().getLineSpace();
		paraSpace = SettingsInfo.getInstance().getParagraphSpace();
		alignType = SettingsInfo.getInstance().getTXTSettings().getSnapMode();

		mDocWrapper = docWapper;

	}

	@Override
	protected Integer doInBackground(Void... arg0) {
		if (!init())
			return -1;
		if (isStoped()) {
			return -1;
		}
		if (!dividePage())
			return -1;
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (!isStoped()) {
			if (result == 0) {
				totoalCount = mDocWrapper.getPageCount();
				updater.updatePageNums(totoalCount);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (isStoped())
			return;
		// Each progress update must carry at least two values, which are passed to updateProgress
		// in that order.
		updater.updateProgress(values[0], values[1]);
	}

	private boolean init() {
		if (isStoped()) {
			return false;
		}

		return true;
	}

	private boolean getDividing() {

		return callbackHandler.getIsCallBacking();
	}

	public boolean dividePage() {
		long curTime = System.currentTimeMillis();
		callbackHandler.setUpdater(updater);

		// Any nonzero native result counts as failure. The lock is notified on both paths, so a
		// thread blocked in stop wakes up either way.
		if (mDocWrapper.nativePagination(callbackHandler) != 0) {
			synchronized (divideLock) {
				divideLock.notify();
			}
			return false;
		}
		synchronized (divideLock) {
			divideLock.notify();
		}
		long cost = System.currentTimeMillis() - curTime;
		Log.e("rendPage", "cost " + cost + "ms  pageNum:" + totoalCount);

		return true;
	}

	@Override
	public void stop() {

		super.stop();
		// Blocks only while the callback handler reports work in progress. It asks the handler to
		// stop, then waits for dividePage's notify until the handler reports the end.
		if (getDividing()) {
			callbackHandler.setIsStop(true);
			synchronized (divideLock) {
				try {
					// Each wake-up checks the handler again, so the wait ends only when it no
					// longer reports work in progress.
					while (getDividing())
						divideLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and stop then returns.
					e.printStackTrace();
				}
			}

		}
	}
}
