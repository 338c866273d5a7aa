package com.ixravik.ui;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixravik.logic.GetPayChannels;
import com.ixravik.util.ActivateManager;

import java.util.HashMap;

/**
 * 购买字体：取得支付通道，用户选择后发短信购买，等待 ActivateManager 收到激活码
 */
public class BuyFactory {
	/** 是否允许购买、电信用户、联通用户购买（MainView 从 save 中读入） */
	public static boolean buyBoolean = true;
	public static boolean dxBoolean = true;
	public static boolean cxBoolean = true;
	public static boolean twoBoolean = true;
	public static int i = 0;
	public static long time = 0;

	private MainView mainView;
	/** 选中的支付通道：0 短信，1 彩信 */
	private int index = 0;
	private Dialog currDialog = null;
	private ProgressDialog progreeDialog = null;
	/** 服务器回复的支付通道：state 为 0 时有效，sms、mms 为各通道要发送的短信内容 */
	private HashMap<String, String> channels = null;

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 支付通道
				closeProgreeDialog();
				channels = (HashMap<String, String>) msg.obj;
				if (channels == null) {
					showMessage(R.string.neterr, R.string.connecterrmessage);
				} else if (!"0".equals(channels.get("state"))
						|| (channels.get("sms") == null && channels.get("mms") == null)) {
					showMessage(R.string.tiptitle, R.string.payerr);
				} else {
					showDialog(mainView, 1);
				}
				break;
			case 2:// 收到回复
				closeProgreeDialog();
				break;
			case 3:// 支付成功
				closeProgreeDialog();
				mainView.typeAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public BuyFactory(MainView mainView) {
		this.mainView = mainView;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Dialog getCurrDialog() {
		return currDialog;
	}

	public void closeProgreeDialog() {
		if (progreeDialog != null && progreeDialog.isShowing()) {
			progreeDialog.dismiss();
		}
	}

	/**
	 * 本机的 IMEI，最后一位换成 1；取不到 IMEI 时用 ANDROID_ID
	 */
	public static String getImei(TelephonyManager tm, Context context) {
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return imei.substring(0, imei.length() - 1) + "1";
	}

	/**
	 * 上行用的机器标识：IMEI 加 cpid
	 */
	public static String getMid(TelephonyManager tm, MainView mainView) {
		return getImei(tm, mainView) + mainView.getString(R.string.cpid);
	}

	public void showDialog(final MainView mainView, int id) {
		this.mainView = mainView;
		TelephonyManager tm = (TelephonyManager) mainView
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (id) {
		case 0:// 检查 SIM 卡后取支付通道
			String operator = tm.getSimOperator();
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				showMessage(R.string.tiptitle, R.string.nosim);
				return;
			}
			if (!buyBoolean) {
				showMessage(R.string.tiptitle, R.string.payerr);
				return;
			}
			if (!dxBoolean && operator != null && (operator.equals("46003")
					|| operator.equals("46005") || operator.equals("46011"))) {
				showMessage(R.string.tiptitle, R.string.notsupportcdma);
				return;
			}
			if (!cxBoolean && operator != null
					&& (operator.equals("46001") || operator.equals("46006"))) {
				showMessage(R.string.tiptitle, R.string.notsupportunicom);
				return;
			}
			showProgress(R.string.getchannel);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("act", "gpaych");
			hashMap.put("fontid", String.valueOf(mainView.fontIndex));
			hashMap.put("cpid", mainView.dao.getCPID(mainView.fontIndex));
			hashMap.put("mid", getMid(tm, mainView));
			new Thread(new GetPayChannels(handler, hashMap, 1)).start();
			break;
		case 1:// 选择支付通道
			final Dialog dialog = new Dialog(mainView, R.style.my_dialog);
			currDialog = dialog;
			dialog.setContentView(R.layout.buy);
			TextView title = (TextView) dialog.findViewById(R.id.textView1);
			title.setText(mainView.getString(R.string.payfont) + " "
					+ mainView.dao.getFontName(mainView.fontIndex));
			final RadioButton sms = (RadioButton) dialog.findViewById(R.id.RadioButton01);
			RadioButton mms = (RadioButton) dialog.findViewById(R.id.RadioButton02);
			sms.setEnabled(channels.get("sms") != null);
			mms.setEnabled(channels.get("mms") != null);
			(channels.get("sms") != null ? sms : mms).setChecked(true);
			Button pay = (Button) dialog.findViewById(R.id.button1);
			pay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					setIndex(sms.isChecked() ? 0 : 1);
					if (index == 0) {
						ActivateManager.StartReceiver(mainView, handler);
					} else {
						ActivateManager.StartLis(mainView, handler);
					}
					sendSms(channels.get(index == 0 ? "sms" : "mms"));
					showDialog(mainView, 2);
				}
			});
			Button cancel = (Button) dialog.findViewById(R.id.button2);
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					mainView.typeAdapter.notifyDataSetChanged();
				}
			});
			dialog.show();
			break;
		case 2:// 等待激活码
			showProgress(index == 0 ? R.string.getsms : R.string.loadingmms);
			break;
		default:
			break;
		}
	}

	private void sendSms(String text) {
		int flags = PendingIntent.FLAG_IMMUTABLE;
		PendingIntent sendPI = PendingIntent.getBroadcast(mainView, 0,
				new Intent(mainView.getString(R.string.sendsms)), flags);
		PendingIntent deliverPI = PendingIntent.getBroadcast(mainView, 0,
				new Intent(mainView.getString(R.string.sendsmsok)), flags);
		SmsManager.getDefault().sendTextMessage(ActivateManager.PHONE_NUMBER, null,
				text, sendPI, deliverPI);
	}

	private void showProgress(int textId) {
		closeProgreeDialog();
		progreeDialog = ProgressDialog.show(mainView, null, null);
		progreeDialog.setContentView(R.layout.buyprogress);
		TextView text = (TextView) progreeDialog.findViewById(R.id.TextView_showTxt);
		text.setText(mainView.getString(textId));
		currDialog = progreeDialog;
	}

	private void showMessage(int titleId, int messageId) {
		final ProgressDialog lDialog = ProgressDialog.show(mainView, null, null);
		lDialog.setContentView(R.layout.customdialog);
		currDialog = lDialog;
		TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
		textView.setText(mainView.getString(titleId));
		textView.setTextColor(Color.BLACK);
		TextView textView2 = (TextView) lDialog.findViewById(R.id.diaTextView02);
		textView2.setText(mainView.getString(messageId));
		Button button = (Button) lDialog.findViewById(R.id.diabutton01);
		button.setText(mainView.getString(R.string.IxraVik_ok));
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
				mainView.typeAdapter.notifyDataSetChanged();
			}
		});
	}
}
