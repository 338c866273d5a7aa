/*
 * Turns a button into a login/logout toggle for the session object given to init(). A click logs
 * out and notifies the listener when the session key is valid, and otherwise starts authorization
 * whose callbacks LoginListener forwards to the connect-button listener. The background shows the
 * session state only when updateButtonImage() or uiThreadUpdateButtonImage() runs. Nothing here
 * refreshes it after login or logout. init() must precede clicks and image updates, since they use
 * the session object without a null check.
 */
package com.galvovex.apabi.reader.view;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.Renren;
import com.galvovex.apabi.reader.exception.RenrenAuthError;

/**
 * Renren登录按钮，使用者可在此处使用Renren对象。
 */
public class LoginButton implements View.OnClickListener {
    private Activity mContext;
    private Button mButton;
    private Renren renren;
    /**
     * The default listener keeps callbacks from hitting null unless the setter is given null.
     */
    private ConnectButtonListener connectButtonListener = new ConnectButtonListenerHelper.DefaultConnectButtonListener();
    
    public LoginButton(Activity activity, Button button) {
        mContext = activity;
        mButton = button;
    }
    
    public void init(Renren r) {
        renren = r;
        // Runs before the click listener is attached, so the initial background matches the
        // session at init time.
        updateButtonImage();
        
        mButton.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        mButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        if (renren.isSessionKeyValid()) {
            renren.logout(mContext);
            (connectButtonListener).onLogouted();
        } else {
            // The outcome arrives later through LoginListener, not as a return value.
            renren.authorize(mContext, new LoginListener());
        }
    }
    
    public void onStart() {
        if(renren == null)
            return;
        // Starts authorization on every onStart() regardless of the current session state; the
        // null guard makes it a no-op before init().
        renren.authorize(mContext, new LoginListener());
    }
    
    public void onDestroy() {
        if(renren == null)
            return;
        // Logs out on destroy only when a session is valid, and notifies the listener.
        if (renren.isSessionKeyValid()) {
            renren.logout(mContext);
            (connectButtonListener).onLogouted();
        }
    }
    

    /**
     * 设置连接按钮监听器
     */
    public void setConnectButtonListener(ConnectButtonListener connectButtonListener) {
        this.connectButtonListener = connectButtonListener;
    }


    public void updateButtonImage() {
        // Uses name_bg while the session key is valid and bt_yyq1 otherwise, loading the drawable
        // on each call.
        mButton.setBackgroundDrawable(renren.isSessionKeyValid()
                ? mContext.getResources().getDrawable(R.drawable.name_bg)
                        : mContext.getResources().getDrawable(R.drawable.bt_yyq1));
    }
    
     public void uiThreadUpdateButtonImage() {
         // Posting to the button's queue lets callers from any thread change the background on the
         // UI thread.
         mButton.post(new Runnable() {
             public void run() {
                 updateButtonImage();
             }
         });
     }

    /**
     * Forwards each authorization callback unchanged to whatever listener is set when the callback
     * fires.
     */
    private final class LoginListener implements RenrenAuthListener {
        public void onComplete(Bundle values) {
            connectButtonListener.onLogined(values);
        }

        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
            connectButtonListener.onRenrenAuthError(renrenAuthError);
        }

        public void onCancelLogin() {
            connectButtonListener.onCancelLogin();
        }

        public void onCancelAuth(Bundle values) {
            connectButtonListener.onCancelAuth(values);
        }
        
    }
}
