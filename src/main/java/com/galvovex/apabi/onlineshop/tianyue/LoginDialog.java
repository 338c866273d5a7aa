/*
 * Shows a login dialog for the library service, checks that both fields are filled, then signs in
 * on a background thread with LoginTask. On success the account and a Token are saved under the
 * shop id and JsCallback is told of the login; on failure it receives a message. Button handlers
 * write the dialog's mShowing flag through reflection: false when a field is empty, true on every
 * other path.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.UIUtils;

import java.lang.reflect.Field;

/**
 * 用户名、密码输入的登录Dialog
 */
public class LoginDialog {

	/**
	 * Created in the constructor and reused across showDialog calls; showDialog recreates it only
	 * when it is null.
	 */
	private AlertDialog builder = null;
	private Context context;
	private String uid;
	private String pwd;
	private String shopId;
	private String encryptType;
	private String uauthUrl;
	private JsCallback callback;
	
	public LoginDialog(Context ctx, JsCallback callback) {
		this.context = ctx;
		this.callback = callback;
		builder = new AlertDialog.Builder(context).create();
	}

	/**
	 * Stores the arguments in fields that the Login listener and LoginTask read later. Each call
	 * inflates a new layout and replaces the buttons and key listener on the same dialog.
	 */
	public void showDialog(String shopId, String uauthUrl, String encryptType) {
		this.shopId = shopId;
		this.encryptType = encryptType;
		this.uauthUrl = uauthUrl;
		if (builder == null)
			builder = new AlertDialog.Builder(context).create();
		builder.setTitle("天阅图书馆登录");

		final RelativeLayout loginLayout = (RelativeLayout) builder.getLayoutInflater()
				.inflate(R.layout.tianyue_login, null);
		builder.setView(loginLayout);

		final EditText editUserID = (EditText) loginLayout.findViewById(R.id.edit_uid);
		final EditText editPwd = (EditText) loginLayout.findViewById(R.id.edit_pwd);
		TextView textUserID = (TextView) loginLayout.findViewById(R.id.text_uid);
		TextView textPassword = (TextView) loginLayout.findViewById(R.id.text_pwd);
		textUserID.setText("用户名");
		textPassword.setText("密码");
		editUserID.setNextFocusDownId(R.id.edit_uid);
		editPwd.setNextFocusDownId(R.id.edit_pwd);
		builder.setButton("登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				hideVirtualKeyboard(editPwd);
				// Input is copied to fields at click time; the background task reads these fields,
				// not the views.
				uid = editUserID.getText().toString();
				pwd = editPwd.getText().toString();
				
				if(!preProcessOnLoginClick()){ // 处理输入的用户账号、密码
					// Returns before any LoginTask starts, so an empty field never reaches the
					// network.
					setDialogShowing(dialog, false);
					return;
				}
				// A new LoginTask is created per click because an AsyncTask instance can execute
				// only once.
				setDialogShowing(dialog, true);
				LoginTask login = new LoginTask();
				login.execute();	
			}
		});

		// Cancel, like the first Back press below, only hides the keyboard and sets the flag to
		// true.
		builder.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				hideVirtualKeyboard(editPwd);
				setDialogShowing(dialog, true);
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// getRepeatCount() == 0 limits this to the initial press; returning false in both
				// branches leaves normal Back handling in place.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
					setDialogShowing(dialog, true);
					return false;
				} else {
					return false;
				}
			}
		});
		builder.show();

	}
	
	private void hideVirtualKeyboard(EditText v) {
		UIUtils.hideVirtualKeyboard(context, v);
	}

	// 通过反射的方式来控制dialog根据输入的内容来决定是dismiss还是stay
	private void setDialogShowing(DialogInterface dialog, boolean effective) {
		// Looks up mShowing on the superclass of the dialog's runtime class; if the field is
		// absent or inaccessible the exception is printed and the flag is left as it was.
		try {
			Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			field.setAccessible(true);
			try {
				field.set(dialog, effective); // true stay
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理输入的用户账号、密码
	 */
	private boolean preProcessOnLoginClick() {
		// One toast serves both fields; whitespace-only input passes because only the length is
		// checked.
		if (uid == null || uid.length() == 0) {
			ReaderToast.getInstance().show(context, "用户名或密码不能为空，请重输", false);
			return false;
		}

		if (pwd == null || pwd.length() == 0) {
			ReaderToast.getInstance().show(context, "用户名或密码不能为空，请重输", false);
			return false;
		}
		return true;
	}
	
	/**
	 * Carries the response and Account from doInBackground to onPostExecute; both are set off the
	 * UI thread and read back on it.
	 */
	public class LoginTask extends AsyncTask<String, Integer, Void> {

		private LoginResponse response;
		private ProgressDialog dialog;
		private Account account;

		@Override
		protected void onPreExecute() {
			// The non-cancelable progress dialog stays up until onPostExecute dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setIcon(android.R.drawable.ic_popup_sync);
			dialog.setMessage("登录中...");
			dialog.setCancelable(false);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The Account constructor applies encryptType to the password here, off the UI thread,
			// and LoginRequest copies the resulting uid and pwd into the URL.
			account = new Account(shopId, uid, pwd, encryptType);
			LoginRequest request = new LoginRequest(uauthUrl, account);
			TianyueInteraction util = new TianyueInteraction();
			this.response = util.login(request);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			String tip;
			// A null response is reported as a communication error; this path returns early, so it
			// shows its own toast and skips the shared one below.
			if (response == null) {
				tip = "通信异常";
				ReaderToast.getInstance().show(context, tip, false);
				callback.jsLoginFailCallBackFunc(tip);
				return;
			}

			// success() means code 0; a non-empty server message replaces the default tip.
			if (response.success()) {
				if (response.message != null && response.message.length() != 0) {
					tip = response.message;
				} else {
					tip = "登录成功";
				}

				// Account and token are saved under shopId only after a successful sign-in, so a
				// failed attempt leaves earlier saved values untouched.
				Token t = new Token(shopId, response.getToken(), response.getEndTime());
				account.save(context);
				t.save(context);
				callback.jsLoginSucessCallBackFunc(t.value);
			} else {
				if (response.message != null && response.message.length() != 0) {
					tip = "登录失败，" + response.message;
				} else {
					tip = "登录失败";
				}
				
				callback.jsLoginFailCallBackFunc(tip);
			}
			// Success and failure share this toast.
			ReaderToast.getInstance().show(context, tip, false);
			super.onPostExecute(result);
		}
	}
}
