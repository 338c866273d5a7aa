package com.ixravik.ui.fontservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.ixravik.fontService.DeadLineWarningBro;
import com.ixravik.logic.FontCommLogic;
import com.ixravik.util.Tools;

/**
 * 字体期限服务：定时检查当前字体的使用期限，到期或将到期时交给 DeadLineWarningBro 提醒。
 * 以动作 com.ixravik.ui.fontservice.service 启动和停止。
 */
public class service extends Service {
	/** 检查的间隔 */
	public static final long CHECK_PERIOD = 60 * 60 * 1000L;

	private Handler handler = new Handler();

	private Runnable checkDeadline = new Runnable() {
		@Override
		public void run() {
			int days = FontCommLogic.checkFontDays(service.this);
			if (DeadLineWarningBro.needWarning(days)) {
				Intent intent = new Intent(service.this, DeadLineWarningBro.class);
				intent.putExtra(DeadLineWarningBro.EXTRA_DAYS, days);
				sendBroadcast(intent);
			}
			handler.postDelayed(this, CHECK_PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Tools.getInstance().setContext(this);
		handler.post(checkDeadline);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(checkDeadline);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
