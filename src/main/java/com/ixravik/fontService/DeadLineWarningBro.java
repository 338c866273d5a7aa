package com.ixravik.fontService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.logic.FontCommLogic;
import com.ixravik.util.Tools;

import java.util.HashMap;

/**
 * 字体期限提醒：过了期限的字体改回未购买状态；过期或 21 天内到期时打开 DeadlineWarningAct。
 * 将到期的提醒每次购买只提醒一次（servicedata/dateFlag，购买成功时清除）。
 * 收到 Broadcast_MainView 时启动字体期限服务。
 */
public class DeadLineWarningBro extends BroadcastReceiver {
	public static final String EXTRA_DAYS = "days";
	public static final String EXTRA_FONTID = "fontId";

	/** 0 为未购买，-22 为离到期还远 */
	public static boolean needWarning(int days) {
		return days != 0 && days != -22;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("Broadcast_MainView".equals(intent.getAction())) {
			context.startService(new Intent(context, com.ixravik.ui.fontservice.service.class));
			return;
		}
		Tools.getInstance().setContext(context);
		int days = intent.hasExtra(EXTRA_DAYS) ? intent.getIntExtra(EXTRA_DAYS, 0)
				: FontCommLogic.checkFontDays(context);
		if (!needWarning(days)) {
			return;
		}
		FontLifeTimeDAO dao = new FontLifeTimeDAO(context);
		HashMap<String, Object> font = dao.queryNowFont();
		if (font.size() == 0) {
			return;
		}
		int fontId = (Integer) font.get(FontLifeTimeDAO.F_ID);
		if (days > 0) {
			// 已过期限
			dao.updateDeadline(fontId);
		} else if (Tools.getDataBoolean(context, "servicedata", "dateFlag")) {
			return;
		} else {
			Tools.saveData(context, "servicedata", "dateFlag", true);
		}
		Intent act = new Intent(context, DeadlineWarningAct.class);
		act.putExtra(EXTRA_DAYS, days);
		act.putExtra(EXTRA_FONTID, fontId);
		act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(act);
	}
}
