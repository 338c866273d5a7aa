/*
 * Holds the book title and text for a share post and normalises them on construction: the title is
 * wrapped in '#' markers and put in front of the content. Static helpers query, show or toggle the
 * soft keyboard through InputMethodManager. The class also carries an authorisation flag that only
 * its setter changes, plus request codes, intent extra keys, and the 140 limit that the QQ share
 * screen checks.
 */
package com.galvovex.apabi.reader.view.share;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class ReaderShare{
	public static final int QQ_BROWSER_INTENT_CODE	= 111;
	public static final int SINA_BROWSER_INTENT_CODE = 110;
	public static final int MAX_SHARE_CONTENT_LENGTH = 140;
	public static final String SHARE_RESULT			= "ShareResult";
	public static final String SHARE_TITLE			= "ShareTitle";
	public static final String SHARE_CONTENT		= "ShareContent";
	public static final String TAG ="ReaderShare";
	public static final int REQUEST_TOKEN			= 11;
	public static final int ACCESS_TOKEN			= 12;
	public static final int SEND_MESSAGE 			= 13;
	private String mBookName;
	private String mShareContent;
	private boolean mIsAutnorized = false;
	
	/**
	 * Reads title and content from the intent extras. copeBookName must run before copeContent
	 * because the content is prefixed with the already formatted title.
	 */
	ReaderShare(Intent intent){
		mBookName = intent.getStringExtra(SHARE_TITLE);
		mShareContent = intent.getStringExtra(SHARE_CONTENT);
		mIsAutnorized = false;
		copeBookName();
		copeContent();
	}
	
	ReaderShare(String bookName, String shareContent){
		mBookName = bookName;
		mShareContent = shareContent;
		mIsAutnorized = false;
		copeBookName();
		copeContent();
	}

	/**
	 * Example: null becomes "#Title# " and "Book" becomes "#Book# ". "#Book" is kept as it is,
	 * with no trailing space added.
	 */
	public void copeBookName(){
		if(mBookName == null){
			mBookName = "#Title# ";
		}else{
			if(!mBookName.startsWith("#")){
				mBookName = "#"+mBookName+"# ";
			}
		}
	}
	
	/**
	 * A null content falls back to the literal text of SHARE_CONTENT. Each call prepends the title
	 * again, so it runs once per content.
	 */
	public void copeContent(){
		if(mShareContent == null){
			mShareContent = SHARE_CONTENT;
		}
		mShareContent = mBookName + mShareContent;
	}
	
	/**
	 * Stores the name as given, without the '#' formatting and without changing the content.
	 */
	public void setBookName(String bookName){
		this.mBookName = bookName;
	}
	
	public String getBookName(){
		return mBookName;
	}

	public void setShareContent(String shareContent) {
		this.mShareContent = shareContent;
	}

	public String getShareContent() {
		return mShareContent;
	}
	
	//检测虚拟键盘是否被隐藏
	public static boolean getVirtualKeyboardState(Context context){
		// isActive reports whether the input method is active at all, not for a given view; a null
		// context gives false.
		if(context == null){
			return false;
		}
		InputMethodManager imm = (InputMethodManager) 
				context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		//判断键盘是否打开
		if(imm.isActive()){
			//打开
			return true;
		}
		//隐藏
		return false;
	}
	
	//弹出虚拟键盘
	public static void unHideVirtualKeyboard(View v){
		if(v == null){
			return;
		}
		InputMethodManager imm = (InputMethodManager) 
				v.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
		// toggleSoftInput flips the keyboard state, so a keyboard that is already shown is hidden
		// by this call.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	//延时一秒后切换虚拟键盘
	public void showVirtualKeyboard(final EditText editText){
		// The Timer runs the task on its own background thread after 1000 ms and cancels itself
		// after that single run.
		final Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            public void run() {   
                InputMethodManager inputManager =   
                    (InputMethodManager)editText.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);  
                inputManager.toggleSoftInput(0, 0);  
                timer.cancel();
            }  
              
        }, 1000);  
	}

	public void setAutnorized(boolean isAutnorized) {
		this.mIsAutnorized = isAutnorized;
	}

	public boolean isAutnorized() {
		return mIsAutnorized;
	}
}
