/*
 * Relays catalog-building progress from the text engine to an Android `Handler` as messages, using
 * three `what` codes. `onBegin` and `onEnd` set and clear the inherited `isCallBacking` flag even
 * when no handler is set, so the flag tracks the run whether or not anyone listens.
 */
package com.galvovex.apabikit.domain.doc.txt.callback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.txtkit.ITXTCallBackHandler;

public class TXTCatalogCallbackHandler extends ITXTCallBackHandler {
	/**
	 * Message codes received by the handler set through `setHandler`.
	 */
	public static final int CATALOG_UPDATE = 0;
	public static final int CATALOG_BEGIN = 1;
	public static final int CATALOG_END = 2;

	public TXTCatalogCallbackHandler() {
	}

	// Catalog初始化模块采用消息机制来进行目录加载进程更新
	private Handler handlerCatalog = null;

	// 外部程序设定更新目录加载进程的Handler
	public void setHandler(Handler hander) {
		handlerCatalog = hander;
	}

	// 获取更新处理器
	public Handler getHandler() {
		return handlerCatalog;
	}

	// 类提供给进度更新的接口
	@Override
	public void onUpdateProgress(long current, long total) {
		// Progress is carried in a `Bundle` under the keys "current" and "total", so receivers
		// must read those exact keys.
		if (handlerCatalog != null) {
			Message msg = new Message();
			msg.what = CATALOG_UPDATE;
			Bundle bundle = new Bundle();
			bundle.putLong("current", current);
			bundle.putLong("total", total);
			msg.setData(bundle);
			handlerCatalog.sendMessage(msg);
		}
	}

	@Override
	public void onBegin() {
		if (handlerCatalog != null) {
			Message msg = new Message();
			msg.what = CATALOG_BEGIN;
			handlerCatalog.sendMessage(msg);
		}
		isCallBacking = true;
		ReaderLog.i("TXT_JAVA", "TXTCatalogCallbackHandler onBegin");
	}

	@Override
	public void onEnd(int ret) {
		if (handlerCatalog != null) {
			Message msg = new Message();
			msg.what = CATALOG_END;
			handlerCatalog.sendMessage(msg);
		}
		isCallBacking = false;
		ReaderLog.i("TXT_JAVA", "TXTCatalogCallbackHandler onEnd");
	}
}
