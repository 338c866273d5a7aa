/*
 * Activity that lets the user edit a share text and post it to a QQ microblog account through the
 * Weibo SDK. onCreate builds the text from the launching intent via ReaderShare, wires listeners
 * and shows the remaining-length counter; through init it starts authorisation when no access
 * token is stored. Authorisation saves the token and user name in shared persistent storage.
 * onPublish checks the network, empty text and the 140 limit. doPublish then posts with the stored
 * token and disables submit until mCallBack re-enables it. The user name is shown again on
 * restart, so a login made in another activity appears.
 */
package com.galvovex.apabi.reader.view.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.WirelessNetworkChecker;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class ReaderShareQQHandler extends Activity{
	public static int SHARE_QQ_ACTIVITY_EVENT = 1002;
	public static UserWeiboInfo mUserWeiboInfo = new UserWeiboInfo();
	private EditText mShareContent;
	private TextView mUserName, mUserNameShadow;
	private Button mShareContentCount, mSubmit, mCancel, mAccount;
	/**
	 * Length of the edited text as counted by WordCalculator; it is updated on every text change
	 * and compared with the 140 limit in onPublish.
	 */
	private int mShareCount = 0;
	private ReaderShare mReaderShare;
	private String mStrShareExceededPrefix, mStrShareContentPrefix;
	/**
	 * 100x100 popup holding a spinner; it is shown while a post is in flight and dismissed by
	 * mCallBack.
	 */
	private PopupWindow loadingWindow;
	private ProgressBar progressBar = null;
	private ScrollView scrollView = null;
	private Context context;  
	/**
	 * Handles the addWeibo result: it always dismisses the spinner and re-enables submit. Success
	 * shows a toast and finishes the activity; any other result, null included, keeps the screen
	 * open for another try.
	 */
	private HttpCallback mCallBack =  new HttpCallback() {
		@Override
		public void onResult(Object object) {
			ModelResult result = (ModelResult)object;
			if( loadingWindow != null && loadingWindow.isShowing() ){
				loadingWindow.dismiss();
			}
			mSubmit.setClickable(true);
			if( result != null && result.isSuccess() ){
				Toast.makeText(ReaderShareQQHandler.this, "发送成功", Toast.LENGTH_SHORT).show();
				ReaderShareQQHandler.this.finish();
			}else{
				Toast.makeText(ReaderShareQQHandler.this, "失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Only afterTextChanged acts, recomputing mShareCount and the counter after each edit.
	 */
	private TextWatcher mTextChangedListener = new TextWatcher(){
		public void afterTextChanged(Editable s) {
			setShareContentLength();
		}

		public void beforeTextChanged(CharSequence s, 
				int start, int count,int after) {}

		public void onTextChanged(CharSequence s, 
				int start, int before, int count) {}
	};
	private View.OnClickListener mCancelListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			ReaderShareQQHandler.this.finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context kept for the SDK call and for reading persisted values.
		context = getApplicationContext();
		progressBar = new ProgressBar(this); 
		loadingWindow = new PopupWindow(progressBar, 100, 100); 
		scrollView = new ScrollView(this);
		
		setContentView(R.layout.reader_reading_mode_share);
		mStrShareContentPrefix = this.getResources().getString(R.string.reader_reading_mode_share_content_remain_length);
		mStrShareExceededPrefix = this.getResources().getString(R.string.reader_reading_mode_share_content_exceeded_length);
		
		// ReaderShare has already prefixed the formatted title, so the editor starts with "#title#
		// " followed by the content.
		mReaderShare = new ReaderShare(getIntent());
		mCancel = (Button)findViewById(R.id.btn_reader_reading_mode_share_cancel);
		mUserName = (TextView)findViewById(R.id.top_bar_text_view_reading_mode_share_title_user_name);
		mUserNameShadow = (TextView)findViewById(R.id.top_bar_text_view_reading_mode_share_title_user_name_shadow);
		mShareContent = (EditText)findViewById(R.id.edit_text_reading_mode_share_content);
		mShareContentCount = (Button)findViewById(R.id.btn_reader_reading_mode_share_content_count);
		mAccount = (Button)findViewById(R.id.btn_reader_reading_mode_share_switch_account);
		mSubmit = (Button)findViewById(R.id.btn_reader_reading_mode_share_submit);
		
		mCancel.setOnClickListener(mCancelListener);//设置“取消”监听
		mShareContent.addTextChangedListener(mTextChangedListener);//设置“EditText”监听
		
		String shareContent = mReaderShare.getShareContent();//获取“分享内容”
		if(shareContent != null){
			mShareContent.setText(shareContent);
			setShareContentLength();//设置分享长度
			// Puts the cursor after the full prefilled text.
			setCursorPosition();//设置光标位置
		}
		
		// Registers the account and submit listeners, and may start authorisation at once.
		init();
		
		showUserName();
	}
	
	/**
	 * Checks run in this order: network, empty text, then length. Each failure shows a toast and
	 * stops. mShareCount comes from the last text-change callback, so for example a count of 145
	 * is rejected.
	 */
	public void onPublish() {
		if ( !WirelessNetworkChecker.checkWirelessEnable(this)) {
			ReaderToast.getInstance().show(this, R.string.error_log_on_online, false);
            return;
        }
		
		if(mShareContent.getText() == null || mShareContent.getText().length() == 0){
			ReaderToast.getInstance().show(this, R.string.msg_input_cannot_be_empty, false);
			return;
		}
		
		if(mShareCount > ReaderShare.MAX_SHARE_CONTENT_LENGTH){
			ReaderToast.getInstance().show(this, 
					R.string.reader_reading_mode_share_content_max_length, false);
			return;
		}
		
		String msg = mShareContent.getText().toString();
		doPublish(msg);
	}
	
	/**
	 * A missing or empty stored token shows a prompt instead of posting.
	 */
	protected void doPublish(String msg) {
		String accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		
		if (accessToken != null && !"".equals(accessToken)) {
			AccountModel account = new AccountModel(accessToken);
			WeiboAPI statusAPI = new WeiboAPI(account);
			// Submit is disabled before the request so that repeated taps cannot send again;
			// mCallBack re-enables it.
			mSubmit.setClickable(false);
			statusAPI.addWeibo(context, msg, "json", 0, 0, 0, 0, mCallBack, null, 4);
			
			// The spinner is shown from an idle handler, after the main queue has drained;
			// returning false removes the handler after one run.
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
				@Override
				public boolean queueIdle() {
					loadingWindow.showAtLocation(scrollView, Gravity.CENTER, 0, 80);
					return false;
				}
			});
		} else {
			Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * When hardKeyboardHidden is NO or YES and the new height is positive, the editor takes two
	 * thirds of it in integer arithmetic, so 900 gives 600 and 100 gives 66.
	 */
	public void onWindowAttributesChanged(WindowManager.LayoutParams params) {
		Configuration configuration = getResources().getConfiguration();
		if (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
				|| configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			int subHeight = params.height;
			if (subHeight > 0){
				mShareContent.setHeight(subHeight*2/3);
			}
		}
		super.onWindowAttributesChanged(params);
	}
	
	private void setCursorPosition(){
		if(mReaderShare== null){
			return;
		}
		String content = mReaderShare.getShareContent();
		if(content == null){
			return;
		}
		// The cursor goes to the end of the ReaderShare text, which is the text the editor was
		// filled with.
		mShareContent.setSelection(content.length());
	}
	
	/**
	 * Example with the limit of 140: a count of 150 shows the exceeded prefix followed by 10 in
	 * red, and a count of 100 shows the remaining prefix followed by 40.
	 */
	private void setShareContentLength(){
		String shareContent = mShareContent.getText().toString();
		mShareCount = WordCalculator.getStringLength(shareContent);
		if(mShareCount > ReaderShare.MAX_SHARE_CONTENT_LENGTH){
			mShareContentCount.setText(mStrShareExceededPrefix+String.valueOf(mShareCount
					-ReaderShare.MAX_SHARE_CONTENT_LENGTH)+"");
			mShareContentCount.setTextColor(getResources().getColor(R.color.solid_red));
		}else{
			mShareContentCount.setText(mStrShareContentPrefix+String.valueOf(ReaderShare.MAX_SHARE_CONTENT_LENGTH-mShareCount)+"");
			mShareContentCount.setTextColor(getResources().getColor(R.color.reader_settings_feedback_button_color));
		}
	}
	
	public void showUserName() {
		// The labels keep their layout text when no name is stored.
		String userName = Util.getSharePersistent(context, "NAME");
		if (userName == null  
				|| userName.length() == 0) {
			return;
		}
		
		mUserName.setText(userName);
		mUserNameShadow.setText(userName);
	}
	
	public void init() {
		mAccount.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Long.valueOf throws if the APP_KEY property is missing or not numeric; the
				// account button always starts a new authorisation.
				long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
				String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
				auth( appid, app_secket);
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ReaderShareQQHandler.this.onPublish();
			}
		});
		
		String accessToken = Util.getSharePersistent(getApplicationContext(), 
				"ACCESS_TOKEN");
		// Authorisation starts automatically only when no token is stored.
		if (accessToken == null  || "".equals(accessToken)) {
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
			auth( appid, app_secket);
		}
	}
	/**
	 * Registers a listener with AuthHelper and then starts single sign-on. Each callback
	 * unregisters, so the listener serves one attempt. When the microblog client is missing or its
	 * version does not match, the Authorize activity is started instead.
	 */
	private void auth(long appid, String app_secket) {
		final Context context = getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {			
			@Override
			public void onWeiBoNotInstalled() {
				Toast.makeText(ReaderShareQQHandler.this, "onWeiBoNotInstalled", 1000).show();
				AuthHelper.unregister(ReaderShareQQHandler.this);
				Intent i = new Intent(ReaderShareQQHandler.this, Authorize.class);
				startActivity(i);
			}			
			@Override
			public void onWeiboVersionMisMatch() {
				Toast.makeText(ReaderShareQQHandler.this, "onWeiboVersionMisMatch", 1000).show();						
				AuthHelper.unregister(ReaderShareQQHandler.this);	
				Intent i = new Intent(ReaderShareQQHandler.this, Authorize.class);
				startActivity(i);					
			}			
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Toast.makeText(ReaderShareQQHandler.this, "passed", 1000).show();
				Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "NAME", name);
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
				Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis()/1000l));
				AuthHelper.unregister(ReaderShareQQHandler.this);
				}				
			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(ReaderShareQQHandler.this, "result : " + result, 1000).show();
				AuthHelper.unregister(ReaderShareQQHandler.this);
				}
		});			
		AuthHelper.auth(this, "");
	}
	
	protected void onRestart() {
		super.onRestart();
		// Refreshes the user name in case authorisation stored a new one while this activity was
		// stopped.
		showUserName();
	}
}
