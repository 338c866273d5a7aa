/*
 * Does the same login/logout toggle as LoginButton, but loads both background drawables once in
 * the constructor and shows the login background at once. It refreshes the background itself after
 * a click-driven logout and after a completed authorization. Refreshes are posted to the button's
 * queue, so they run after the listener calls made in the same step. init() must run before clicks
 * or updateButtonImage(), because both use the session object without a null check.
 */
package com.galvovex.apabi.reader.view;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.Renren;
import com.galvovex.apabi.reader.exception.RenrenAuthError;

/**
 * Renren登录按钮，带有登录和注销两种背景。
 * 
 */
public class LoginButtonTwo implements View.OnClickListener {
    private Renren renren;
    private ConnectButtonListener connectButtonListener = new ConnectButtonListenerHelper.DefaultConnectButtonListener();
    private Activity activity;
    /**
     * Holds bt_yyq1, shown while no valid session exists; logoutResourceId holds name_bg, shown
     * while one does.
     */
    private Drawable loginResourceId;
    private Drawable logoutResourceId;
    private Button mButton;
    
    
    public LoginButtonTwo(Activity activity, Button button) {
        this.activity = activity;
        mButton = button;
        // Needs the activity's resources, so the button has a background even before init() is
        // called.
        initImageResourceId();
    }
    
    private void initImageResourceId()
    {
        logoutResourceId = activity.getResources().getDrawable(R.drawable.name_bg);
        loginResourceId  = activity.getResources().getDrawable(R.drawable.bt_yyq1);
        mButton.setBackgroundDrawable(loginResourceId);
    }

    public void init(Renren r) {
        renren = r;
        mButton.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        mButton.setOnClickListener(this);
        // Called after the listener is attached, so the background reflects the session as of
        // init().
        updateButtonImage();
    }

    public void onClick(View v) {
        if (renren.isSessionKeyValid()) {
            // Logs out with the button's context, whereas onDestroy() uses the activity.
            renren.logout(mButton.getContext());
            // The refresh is posted, so listener.onLogouted() below runs before the background
            // changes.
            uiThreadUpdateButtonImage();
            connectButtonListener.onLogouted();
        } else {
            renren.authorize(activity, new LoginListener());
        }
    }

    public void onStart() {
        if(renren == null)
            return;
        // Authorizes on each start whatever the session state; the null guard skips it before
        // init().
        renren.authorize(activity, new LoginListener());
    }
    
    public void onDestroy() {
        if(renren == null)
            return;
        if (renren.isSessionKeyValid()) {
            // Unlike a click, logout here does not refresh the background.
            renren.logout(activity);
            connectButtonListener.onLogouted();
        }
    }
    

    public void setConnectButtonListener(ConnectButtonListener connectButtonListener) {
        this.connectButtonListener = connectButtonListener;
    }


    public void updateButtonImage() {
        mButton.setBackgroundDrawable(renren.isSessionKeyValid()
                ? logoutResourceId
                        : loginResourceId);
    }
    
     /**
      * Private, so only the click path and LoginListener trigger posted refreshes.
      */
     private void uiThreadUpdateButtonImage() {
         mButton.post(new Runnable() {
             public void run() {
                 updateButtonImage(); 
             }
         });        
     }

    private final class LoginListener implements RenrenAuthListener {
        public void onComplete(Bundle values) {
            // The refresh is queued before the listener is notified, but it runs only after this
            // callback returns to the UI loop.
            uiThreadUpdateButtonImage();
            connectButtonListener.onLogined(values);
        }

        public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
            // Error and cancel callbacks leave the background unchanged.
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
