/*
 * Drives the dialogs shown while switching fonts in a MainView. showDialog(context, id) stores the
 * activity in a static field and picks one of eight branches by id. logic() chains into ids 1 to
 * 3, and the case 4 OK button reopens showDialog with 6 or 7 when a check fails. Buttons either
 * call back into MainView (excuteFind, begin, excuteChange), update font rows through
 * FontLifeTimeDAO, or dismiss and refresh the list. Because context is static, every helper acts
 * on whichever activity last called showDialog.
 */
package com.ixravik.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.logic.FontNativeLogic;
import com.ixravik.util.ActivateManager;
import com.ixravik.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 在设置字体的时候的各种
 *
 */
public class ChangeFactory {
	
	/**
	 * Set at the start of each showDialog call; isActivate, executeGetKey and buy all read it, so
	 * they only work after showDialog has run.
	 */
	private static MainView context = null;
	
    public final static String TAG = "ChangeFactory"; 
    
    /**
     * Shared progress dialog: showDialog dismisses it when it is non-null, and myHander dismisses
     * it on messages 0 and 1.
     */
    public static ProgressDialog progressDialog = null;
    
    /**
     * Created when the class loads, so it binds to the Looper of the thread that first touches
     * ChangeFactory. Messages other than 0 and 1 are ignored.
     */
    static Handler myHander = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				break;
			case 1:
				progressDialog.dismiss();
				break;
			default:
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
    static boolean isLegalForFont(){
    	
    	// TODO:检查字体的psd
    	return true;
    }
    
    static boolean isLegalForKey(){
    	
    	//TODO:检查key是否合法 
    	return true;
    }
    

    /**
     * Asks ActivateManager about the activation state for the stored activity; case 0 uses the
     * answer to choose between logic() and the get-key prompt.
     */
    static boolean isActivate(){
    	//TODO:查看激活文件存在否
    	return ActivateManager.EstimateActivationState(context) ;
    }
    
    static void executeGetKey(){
    	//TODO:获得激活码
    	context.excuteFind();
    }
    
    /**
     * Resets the selected font's row through initFont on the activity's own DAO, opening and
     * closing it around the call; the case 1 OK button triggers it.
     */
    static void buy(){
    	//TODO:跳转到购买界面
    	
		context.dao.open();
		context.dao.initFont(context.fontIndex);
		context.dao.close();
    }
    
    
    /**
     * 校验...
     * @param fontPathName
     * @param fontName
     * @return
     */
    public static boolean checkFont(String fontPathName,String fontName) {
		return FontNativeLogic.validFontData(fontPathName, fontName);
	}
    
    /**
     * 再校验...
     * @param imei
     * @param fontsetid
     * @param fontpsd
     * @param f
     * @return
     */    
    public static boolean checkFontpsd(String imei,int fontsetid,String fontpsd,String f) {
    	return FontNativeLogic.validFontpsd(imei, fontsetid, fontpsd, f);
    }
    
    
    /**
     * id selects the flow. 0 is the activation gate and 1 the expired-key prompt. 2 is font check
     * failed and 3 the replace confirmation. 4 is replace with file and key checks, and 5 marks
     * the font installed without any UI. 6 is key error and 7 font file missing; any other id does
     * nothing.
     */
    public static void showDialog(final MainView context,int id){

    	ChangeFactory.context = context;
    	// Only progressDialog is closed here; dialogs from earlier calls stay open until their own
    	// buttons dismiss them.
    	if(progressDialog != null)
			progressDialog.dismiss();
    	switch (id) {
		case 0:
			// When activation holds, control goes straight to the checks in logic(); otherwise the
			// user is offered a key fetch.
			if(isActivate()){//查看当前字体的密钥正确否
				logic(context);
			}else{
				
				// ProgressDialog.show with null title and message serves only as a shell:
				// setContentView swaps in the exit layout, whose text views and two buttons are
				// filled in below.
				final ProgressDialog lDialog = ProgressDialog.show(context, null, null);
				lDialog.setContentView(R.layout.exit);
				TextView textView = (TextView)lDialog.findViewById(R.id.dialogTextView01);
				textView.setText(context.getString(R.string.tiptitle));
				textView.setTextColor(Color.BLACK);
				TextView tv02=(TextView)lDialog.findViewById(R.id.dialogTextView02);
				tv02.setText(context.getString(R.string.promtgetkey));
				Button button = (Button)lDialog.findViewById(R.id.dialogbutton01);
				button.setText(context.getString(R.string.IxraVik_ok));
				Button button2 = (Button)lDialog.findViewById(R.id.dialogbutton02);
				button2.setText(context.getString(R.string.IxraVik_cancel));
				lDialog.show();
				button.setOnClickListener(new OnClickListener() {
				
					@Override
					public void onClick(View v) {
						//执行获得key操作的代码
						executeGetKey();
					}
				});
				// Cancel buttons all end the same way: dismiss, reload state with getCurrentState,
				// then notifyDataSetChanged so the font list redraws.
				button2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						lDialog.dismiss();
						context.getCurrentState();
						context.typeAdapter.notifyDataSetChanged();
					}
				});
			}
			break;
		case 1:
			final ProgressDialog lDialog = ProgressDialog.show(context, null, null);
			lDialog.setContentView(R.layout.exit);
			
			lDialog.show();
			TextView textView1 = (TextView)lDialog.findViewById(R.id.dialogTextView01);
			textView1.setText(context.getString(R.string.outdatekey));
			textView1.setTextColor(Color.BLACK);
			TextView tv021=(TextView)lDialog.findViewById(R.id.dialogTextView02);
			tv021.setText(context.getString(R.string.promptregetkey));
			Button button3 = (Button)lDialog.findViewById(R.id.dialogbutton01);
			button3.setText(context.getString(R.string.IxraVik_ok));
			Button button21 = (Button)lDialog.findViewById(R.id.dialogbutton02);
			button21.setText(context.getString(R.string.IxraVik_cancel));
			// OK calls buy() without dismissing this dialog, while Cancel dismisses it and
			// refreshes.
			button3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buy();
				}
			});
			button21.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					lDialog.dismiss();
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			break;
		case 2:
			final ProgressDialog errDialog  = ProgressDialog.show(context, null, null);
			// The customdialog layout has its own view ids, such as diaTextView02 and diabutton01,
			// and a single button, unlike the exit and changefont layouts.
			errDialog.setContentView(R.layout.customdialog);
			errDialog.show();
			TextView textView2 = (TextView)errDialog.findViewById(R.id.dialogTextView01);
			textView2.setText(context.getString(R.string.errfont));
			textView2.setTextColor(Color.BLACK);
			TextView tv022=(TextView)errDialog.findViewById(R.id.diaTextView02);
			tv022.setText(context.getString(R.string.errfont1));
			Button button4 = (Button)errDialog.findViewById(R.id.diabutton01);
			button4.setText(context.getString(R.string.IxraVik_ok));
			button4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					errDialog.dismiss();
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			//TODO:校验失败
			break;
		case 3:
			//TODO:校验成功
			final ProgressDialog dialog = ProgressDialog.show(context, null, null);
			dialog.setContentView(R.layout.changefont);
			TextView textView3 = (TextView)dialog.findViewById(R.id.dialogTextView011);
			textView3.setText(context.getString(R.string.replacefont));
			textView3.setTextColor(Color.BLACK);
			TextView tv0212=(TextView)dialog.findViewById(R.id.dialogTextView021);
			tv0212.setText(context.getString(R.string.promptreplacefont));
			Button button5 = (Button)dialog.findViewById(R.id.dialogbutton011);
			button5.setText(context.getString(R.string.IxraVik_ok));
			Button button6 = (Button)dialog.findViewById(R.id.dialogbutton021);
			button6.setText(context.getString(R.string.IxraVik_cancel));
			dialog.show();
			// OK hands installation to MainView.begin and then closes the dialog.
			button5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//直接替换本地字体，完成安装
					context.begin();
					dialog.dismiss();	
				}
			});
			button6.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			break;
		case 4:
			final ProgressDialog fontDialog = ProgressDialog.show(context, null, null);
			fontDialog.setContentView(R.layout.changefont);
			TextView textView4 = (TextView)fontDialog.findViewById(R.id.dialogTextView011);
			textView4.setText(context.getString(R.string.replacefont));
			textView4.setTextColor(Color.BLACK);
			
			TextView tv0214 = (TextView)fontDialog.findViewById(R.id.dialogTextView021);
			tv0214.setText(context.getString(R.string.promptreplacefont));
			
			Button button7 = (Button)fontDialog.findViewById(R.id.dialogbutton011);
			button7.setText(context.getString(R.string.IxraVik_ok));
			Button button8 = (Button)fontDialog.findViewById(R.id.dialogbutton021);
			button8.setText(context.getString(R.string.IxraVik_cancel));
			fontDialog.show();
			button7.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The checks run in order. The .ttf file must exist, or dialog 7 opens. Then a
					// paid font needs a non-empty key that passes the native check, or dialog 6
					// opens. Only after both is the usage report started and the install state
					// written.
					FontLifeTimeDAO dao = new FontLifeTimeDAO(context);
					TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
					
					dao.open();
					String is = dao.query(context.fontIndex).get("isfree").toString();
					
					// The stored path is joined under sdcardFounderPath/Fstore, and its last four
					// characters are replaced with .ttf. For example, dir/abc.xyz becomes
					// dir/abc.ttf.
					String name = Tools.sdcardFounderPath + "/Fstore/"+dao.query(context.getCurrentFontId()).get("path");
						
					name = name.substring(0, name.length()-4);
					name = name + ".ttf";
					
					dao.getFontName(context.fontIndex);
					
					// m, the device identifier from BuyFactory.getImei, is the first argument to
					// the native key check.
					String m = BuyFactory.getImei(tm,context);
					
					File fi = new File(name);
					if(!fi.exists()){
						fontDialog.dismiss();
						ChangeFactory.showDialog(context, 7);
						return;
					}
					
					// Any isfree value other than "0" counts as paid and needs the key check.
					if(!("0").equals(is)){
						String fontPsd = dao.query(context.getCurrentFontId()).get("key").toString().trim();
						if(!(fontPsd.length()==0)){
							// The key's last three characters go in as the fourth argument, so a
							// key must have at least three characters.
							String e = fontPsd.substring(fontPsd.length()-3, fontPsd.length());
							if(!checkFontpsd(m,context.getCurrentFontId(),fontPsd,e)){
								fontDialog.dismiss();
								ChangeFactory.showDialog(context, 6);
								return;
							}
						}else{
							
							fontDialog.dismiss();
							ChangeFactory.showDialog(context, 6);
							
							return;
						}
					}
					dao.close();
					// The usage report runs on its own thread, so the server request does not run
					// on the UI thread. It opens a separate DAO.
					new Thread(){
						public void run(){
							//发送统计协议
							TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
							String m = tm.getDeviceId();
							if(m == null)
								return;
							// The device ID's last character is replaced with "1", so "123456" is
							// sent as "123451"; a null ID skips the report.
							m = m.substring(0, m.length()-1);
							m += "1";
							
							//时间统计
							Calendar c = Calendar.getInstance();
							String year = c.get(Calendar.YEAR)+"";
							String month = "";
							String day = "";
							
							// Month and day are zero-padded to build yyyyMMdd. Calendar.MONTH
							// counts from 0, hence the +1: 5 March gives "03" and "05".
							if((c.get(Calendar.MONTH)+1+"").length() == 1)
								month = "0"+(c.get(Calendar.MONTH)+1);
							else
								month = ""+(c.get(Calendar.MONTH)+1);
							if((c.get(Calendar.DATE)+"").length() == 1)
								day = "0"+c.get(Calendar.DATE);
							else
								day = ""+c.get(Calendar.DATE);
							
							FontLifeTimeDAO dao = new FontLifeTimeDAO(context);
							dao.open();
							String fontName = dao.getFontName(context.fontIndex);
							String vendorID = dao.getCPID(context.fontIndex);
							dao.close();
							HashMap<String,String> fhashMap = new HashMap<String,String>();
							fhashMap.put("act", "fontex");
							fhashMap.put("phonenum", m);
							fhashMap.put("fontset", fontName);
							fhashMap.put("date", year+month+day);
							fhashMap.put("clientSW", Tools.getAPKVersion(context));
							fhashMap.put("vendorID", vendorID);
							Tools.RequestServer(fhashMap);
						}
						
					}.start();
							
					// After marking the selected font installed, every row still in installstate 3
					// is also passed to updateInstall.
					dao.open();
					dao.updateInstall(context.fontIndex);
					ArrayList<HashMap<String,Object>> arrayList = dao.queryAll();
					for(int i = 0;i < arrayList.size(); i++){
						HashMap<String,Object> queryMap = arrayList.get(i);
						int font_id = (Integer) queryMap.get("_id");
						int state = Integer.parseInt(queryMap.get("installstate").toString());
						String tempNewFont = queryMap.get("newfont").toString();
						if(state == 3)
							dao.updateInstall(font_id);
					}
					dao.close();
					
					// The activity switches fonts only once the database rows are updated.
					context.excuteChange();
					fontDialog.dismiss();
				}
			});
			button8.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					fontDialog.dismiss();
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			fontDialog.show();
			break;
		case 5:
			// This runs the same install-state update as the case 4 OK path, but without checks,
			// dialogs or the usage report.
			FontLifeTimeDAO dao = new FontLifeTimeDAO(context);
			
			//更改字体的入库状态 
			dao.open();
			dao.updateInstall(context.fontIndex);
			ArrayList<HashMap<String,Object>> arrayList1 = dao.queryAll();
			for(int i = 0;i < arrayList1.size(); i++){
				HashMap<String,Object> queryMap = arrayList1.get(i);
				int font_id = (Integer) queryMap.get("_id");
				int state = Integer.parseInt(queryMap.get("installstate").toString());
				String tempNewFont = queryMap.get("newfont").toString();
				if(state == 3)
					dao.updateInstall(font_id);
			}
			dao.close();
			
			break;
		case 6:
			final ProgressDialog keyErrDialog = ProgressDialog.show(context, null, null);
			keyErrDialog.setContentView(R.layout.customdialog);
			TextView textView6 = (TextView)keyErrDialog.findViewById(R.id.dialogTextView01);
			textView6.setText(context.getString(R.string.errkey));
			textView6.setTextColor(Color.BLACK);
			TextView tv026=(TextView)keyErrDialog.findViewById(R.id.diaTextView02);
			tv026.setText(context.getString(R.string.tiptitle));
			Button button9 = (Button)keyErrDialog.findViewById(R.id.diabutton01);
			button9.setText(context.getString(R.string.IxraVik_ok));
			keyErrDialog.show();
			button9.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					keyErrDialog.dismiss();
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			
			
			break;
			
			//没有下载好字体
		case 7:
			final ProgressDialog noFontDialog = ProgressDialog.show(context, null, null);
			noFontDialog.setContentView(R.layout.customdialog);
			noFontDialog.show();
			TextView textView7 = (TextView)noFontDialog.findViewById(R.id.dialogTextView01);
			textView7.setText(context.getString(R.string.tiptitle));
			textView7.setTextColor(Color.BLACK);
			TextView tv027=(TextView)noFontDialog.findViewById(R.id.diaTextView02);
			tv027.setText(context.getString(R.string.nofont));
			Button button10 = (Button)noFontDialog.findViewById(R.id.diabutton01);
			button10.setText(context.getString(R.string.IxraVik_ok));
			button10.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					noFontDialog.dismiss();
					
					FontLifeTimeDAO dao1 = new FontLifeTimeDAO(context);
					
					dao1.open();
					// OK writes "1" through updateBuy2 for the selected font before the list is
					// reloaded.
					dao1.updateBuy2(context.fontIndex, "1");
					dao1.close();
					
					context.getCurrentState();
					context.typeAdapter.notifyDataSetChanged();
				}
			});
			
			break;
			
		default:
			break;
		}
    }
    /**
     * 选择字体，切换字体中检验psd的逻辑
     */
    static void logic(MainView context){
    	
    	// The key check comes before the font check. The first failing check picks dialog 1 or 2,
    	// and passing both leads to the replace prompt, dialog 3.
    	if(!isLegalForKey()){
    		//查询激活码失败或者激活码无效
    		showDialog(context, 1 );
    	}else{
    		if(!isLegalForFont()){
    			//字体校验失败
    			showDialog(context, 2 );
    		}else{
    			//字体校验成功
    			showDialog(context, 3 );
    		}
    	}
    	
    }

}
