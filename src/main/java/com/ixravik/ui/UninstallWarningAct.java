package com.ixravik.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.util.FontLog;
import com.ixravik.util.Tools;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Confirmation screen shown on uninstall. OK shows a spinner, takes the current font out of use,
 * backs up the keys and closes the screen. Cancel or the back key closes the screen and goes to
 * the home screen.
 */
public class UninstallWarningAct extends Activity {
	ProgressDialog progressDialog;
	FontLifeTimeDAO dao = new FontLifeTimeDAO(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		processFontInstall();
	}
	
	/**
	 * Message 1 marks the current font as installed and hides the spinner. Message 2 hides it and
	 * closes the screen. Both expect excuteDefault to have created progressDialog. Other values
	 * are ignored.
	 */
	Handler myHandler = new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			switch(msg.what){
			case 1:updateFontState();progressDialog.dismiss();break;
			case 2:progressDialog.dismiss();finish();break;
			}
		}
	};
	/**
	 * The spinner stays up until the handler receives message 1 or 2.
	 */
	public void excuteDefault(){
		progressDialog = ProgressDialog.show(this, "", "");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getWindow().setGravity(Gravity.CENTER|Gravity.CENTER); 
		progressDialog.setContentView(R.layout.waitprogress);
	}
	public void updateFontState(){
		dao.open();
		
			HashMap<String, Object> hm = dao.queryNowFont();
			
			// When the query finds no current font there is no "_id", so nothing is updated.
			if(hm.get("_id")!=null){
			Integer fontId = (Integer) hm.get("_id");
			dao.updateInstall(fontId);
			}
			
			dao.close();
			
		
	}
	
	public void processFontInstall(){
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.tiptitle))
		.setMessage(getString(R.string.unstallmessage))
        .setPositiveButton(getString(R.string.IxraVik_ok),
                new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	excuteDefault();
            	myHandler.sendEmptyMessage(1);// 当前字体改为已安装
            	processFontKeyBak1();// 备份密钥后关闭
            }
        })
        .setNegativeButton(getString(R.string.IxraVik_cancel), 
                
        		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UninstallWarningAct.this.finish();
				ActivityManager actMag = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
				// Restarting the package installer is done only below API level 8.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {   
					//Android 2.2版本之前
					actMag.restartPackage("com.android.packageinstaller");   
				}
				// Sends the user to the home screen.
				Intent i = new Intent(Intent.ACTION_MAIN);
			    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    i.addCategory(Intent.CATEGORY_HOME);
			    startActivity(i);
			}
		}
        		)
        .show();
		
	}
	
	/**
	 * Writes the result of queryFontByKey to dataBackup.dat under the sd card path; a null list is
	 * written as null. Message 2 is sent only after the write succeeds. On an I/O error no message
	 * is sent.
	 */
	public void processFontKeyBak1(){
		
		dao.open();
		ArrayList list = dao.queryFontByKey();
		dao.close();
		
		FontLog.log.debug("UninstallWarningAct", list==null?"list is null":""+list.size());
		try {
			ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(Tools.sdcardFounderPath+"/dataBackup.dat"));
			oos.writeObject(list);
			oos.close();
			Message msg = new Message();
			msg.what = 2;
			myHandler.sendMessage(msg);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			UninstallWarningAct.this.finish();
			ActivityManager actMag = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {   
				//Android 2.2版本之前
				actMag.restartPackage("com.android.packageinstaller");   
			}
			Intent i = new Intent(Intent.ACTION_MAIN);
		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    i.addCategory(Intent.CATEGORY_HOME);
		    startActivity(i);

		}
		// Returns false for every key, including back, so no key event is reported as consumed.
		return false;
	}

}
