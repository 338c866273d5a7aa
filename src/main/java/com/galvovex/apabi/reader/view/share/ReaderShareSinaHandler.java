package com.galvovex.apabi.reader.view.share;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.sina.weibo.SinaWeibo;

/**
 * The share screen for Sina Weibo. It is the QQ screen with Sina's sign-in and posting; the
 * signed-in user is kept in mUserWeiboInfo.
 */
public class ReaderShareSinaHandler extends ReaderShareQQHandler {
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	public static UserWeiboInfo mUserWeiboInfo = new UserWeiboInfo();

	/**
	 * Without a token, sign-in starts at once as the screen opens.
	 */
	@Override
	public void init() {
		findViewById(R.id.btn_reader_reading_mode_share_switch_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				auth();
			}
		});
		findViewById(R.id.btn_reader_reading_mode_share_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPublish();
			}
		});
		if (mUserWeiboInfo.getAccessToken().length() == 0) {
			auth();
		}
	}

	@Override
	protected void doPublish(String msg) {
		if (mUserWeiboInfo.getAccessToken().length() == 0) {
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
			return;
		}
		findViewById(R.id.btn_reader_reading_mode_share_submit).setClickable(false);
		SinaWeibo.update(mUserWeiboInfo.getAccessToken(), msg, new SinaWeibo.RequestListener() {
			@Override
			public void onComplete(String response) {
				findViewById(R.id.btn_reader_reading_mode_share_submit).setClickable(true);
				Toast.makeText(ReaderShareSinaHandler.this, "发送成功", Toast.LENGTH_SHORT).show();
				ReaderShareSinaHandler.this.finish();
			}

			@Override
			public void onError(String message) {
				findViewById(R.id.btn_reader_reading_mode_share_submit).setClickable(true);
				Toast.makeText(ReaderShareSinaHandler.this, "失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showUserName() {
		String userName = mUserWeiboInfo.getUserName();
		if (userName.length() == 0) {
			return;
		}
		((TextView) findViewById(R.id.top_bar_text_view_reading_mode_share_title_user_name)).setText(userName);
		((TextView) findViewById(R.id.top_bar_text_view_reading_mode_share_title_user_name_shadow)).setText(userName);
	}

	private void auth() {
		SinaWeibo.authorize(this, new SinaWeibo.AuthListener() {
			@Override
			public void onComplete(String userName, String accessToken) {
				mUserWeiboInfo.setUserName(userName);
				mUserWeiboInfo.setAccessToken(accessToken);
				showUserName();
			}

			@Override
			public void onError(String message) {
				Toast.makeText(ReaderShareSinaHandler.this, "失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
