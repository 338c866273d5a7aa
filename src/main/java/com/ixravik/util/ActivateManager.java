/*
 * Detects paid activation of fonts by watching incoming SMS and MMS, and marks the purchase in the
 * font database. StartReceiver registers an SMS broadcast receiver per font index, and StartLis
 * registers an MMS content observer. Both store the calling view and handler in the shared static
 * fields. When a message carries a 22-character key whose first three digits give the font id,
 * both paths store key, lifetime, buy date and buy state through FontLifeTimeDAO. They then post
 * what-codes to the handler, unregister themselves and refresh the view.
 */
package com.ixravik.util;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.ui.MainView;
import com.ixravik.ui.OptionsFactory;
import com.ixravik.ui.R;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * All members are static, so the receiver and observer read whichever view and handler the most
 * recent StartReceiver or StartLis call stored.
 */
public class ActivateManager {
	
	public static final String PHONE_NUMBER="106695883";
	
	/**
	 * Shared by the receiver and observer callbacks; it stays null until StartReceiver or StartLis
	 * runs.
	 */
	static MainView mainView=null; 

	/**
	 * Receives what-codes 1, 2 and 3 as the payment flow progresses.
	 */
	static Handler myHandler=null; 
	
	
	/**
	 * Maps a font index to its SMS receiver so the receiver can be unregistered once that font's
	 * key arrives; a second StartReceiver call for the same index replaces the stored entry.
	 */
	public static HashMap<Integer, BroadcastReceiver> mapBroadcastReceiver =new HashMap<Integer, BroadcastReceiver>();
	
	
	
	
	/*检查此字型是否已购买或免费*/
	public static boolean EstimateActivationState(MainView mainView){
		// The database is opened only around the single query and closed right after it.
		int id=mainView.fontIndex;
		mainView.dao.open();
		HashMap<String, Object> map=mainView.dao.query(id);
		mainView.dao.close();
		
		// Counts as activated when a key is stored for this font, or when the isfree column holds
		// the string "0".
		return map.get("key")!=null||"0".equals((String) (map.get("isfree")));
		
	}

	
	
	
	 
	
	
	
	
	//解析短信
	public static String ResolvingSms(String sms){
		// Extracts the 22 characters at positions 25 through 46; a message shorter than 47
		// characters throws ArrayIndexOutOfBoundsException.
		String mString="";
		char[] mchar=sms.toCharArray();
		for(int j=25;j<47;j++){
			mString+=mchar[j];
		}
		return mString;
	}
	
	
	
	
	
	//动态注册广播Receiver
	public static void StartReceiver(MainView context,Handler handler){
		// Stored before registration because onReceive reads these statics instead of the
		// receiver's own context.
		mainView=context;
		myHandler=handler;
		// Uses the raw SMS_RECEIVED action string, so the receiver sees every incoming SMS, not
		// only payment replies.
		IntentFilter filter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		BroadcastReceiver br=getBroadcastReceiverInstance();
		//按字体编号记录接收器
		mapBroadcastReceiver.put(context.fontIndex, br);
		// Each call registers a new receiver instance, so several fonts can each wait for their
		// own reply at the same time.
		context.registerReceiver(br,filter);
		
	}
	

	public static void StartLis(MainView context, Handler handler) {
		mainView = context;
		myHandler = handler;
		
		// The observer is built with a new Handler, so onChange runs on the looper of the calling
		// thread.
		SmsContent content=new SmsContent(new Handler());
		// Passing true also reports changes on descendant URIs, so a new message anywhere under
		// mms-sms triggers onChange.
		mainView.getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, content);
		
		
	}
	
	
	//反注册
	public static void StopReceiver2(MainView context){
		context.unregisterReceiver(null);
	}
	
	
	 //broadcastReceiver接收器
	public static BroadcastReceiver getBroadcastReceiverInstance(){
		
		// Fields a1 and b1 keep the sender and joined body of the last message this receiver
		// handled.
		BroadcastReceiver smsReceiver=new BroadcastReceiver(){
			String a1,b1;
			@Override
            public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                    {
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                    // A long SMS arrives as several PDUs; each is decoded and its
                                    // trimmed body appended, so the key can span parts.
                                    Object[] SMSData = (Object[]) bundle.get("pdus");
                                    SmsMessage[] smsMessage = new SmsMessage[SMSData.length];
                                    StringBuffer buffer=new StringBuffer();
                                    for(int i=0;i<SMSData.length;i++)
                                    {
                                            smsMessage[i] = SmsMessage.createFromPdu((byte[])SMSData[i]);
                                            b1 = smsMessage[i].getDisplayMessageBody();
                                            buffer.append(b1.trim());
                                            
                                    }
                                    // The sender is taken from the first PDU only.
                                    a1=smsMessage[0].getDisplayOriginatingAddress();
                                    b1=buffer.toString();
                                    
                                    // A message containing this marker text posts what-code 2,
                                    // closes the buy progress dialog and shows the body and
                                    // sender. The method does not return here, so the same text is
                                    // still checked for a key below.
                                    if(b1!=null &&b1.indexOf("\u8bf7\u56de\u590d\u95ee\u9898")!=(-1))
                                    {
                                    	Message maMessage = new Message();
                						maMessage.what = 2;
                						myHandler.sendMessage(maMessage);
                						mainView.getBuyFactory().closeProgreeDialog();
                                    	mainView.showDialog(b1,a1);
                                    }
                                    
                                    int currIndexStr=0;
                                    boolean isCurr=false;
                                    // Short-circuit evaluation keeps the index of the first marker
                                    // if found; otherwise currIndexStr takes the result of
                                    // searching for the second marker. Both markers are four
                                    // characters long.
                                    if((currIndexStr = b1.indexOf("\u6fc0\u6d3b\u7801\u4e3a"))!=-1|| (currIndexStr = b1.indexOf("\u6807\u8bc6\u7801\u4e3a"))!=-1)
                                    	isCurr=true;
                                    
                                    // Only messages longer than 50 characters that contain a
                                    // marker are treated as activation replies.
                                    if(b1!=null&&b1.length()>50&&isCurr) {
                                    	
                                    	// The key is the 22 characters after the marker. For
                                    	// example, a marker at index 10 gives characters 14 to 35,
                                    	// and a key starting "012" yields fontId 12.
                                    	String keyCode=b1.substring(currIndexStr+4, currIndexStr+26);
                                    	int fontId=Integer.parseInt(keyCode.substring(0, 3));
                                        
                                        Message maMessage = new Message();
                						maMessage.what = 2;
                						myHandler.sendMessage(maMessage);
                                        
                                        FontLifeTimeDAO dao=new FontLifeTimeDAO(mainView);
                                        dao.open();
                                        // SMS activation writes lifetime "3"; the MMS path writes
                                        // "6".
                                        dao.updateFontLifeTime("3", fontId);
                                        dao.updateFontKey(keyCode, fontId);
                                        dao.updateBuyTime(systemTime(), fontId);
                                        // Install state "0" takes updateBuy, and any other value
                                        // is passed on to updateBuy2.
                                        String installState=(String) dao.query(fontId).get("installstate");
                                        if("0".equals(installState)){
                                        	dao.updateBuy(fontId);
                                        }else{
                                        	dao.updateBuy2(fontId,installState);
                                        }
                                        
                                        dao.close();
                                        // Clears the dateFlag entry in the servicedata preferences
                                        // after every successful activation.
                                        Tools.saveData(mainView, "servicedata", "dateFlag", false);
                                        
                                        
                                		// Looks up the receiver by the font id parsed from the
                                		// key, not by the current font index, so only the receiver
                                		// registered for that font is removed.
                                		BroadcastReceiver broadcastReceiver = mapBroadcastReceiver.get(fontId);
                                		if(broadcastReceiver!=null){
                                			
                                			mainView.unregisterReceiver(broadcastReceiver);
                                			
                                			mapBroadcastReceiver.remove(fontId);
                                		}
                                        
                                		Toast.makeText(mainView, mainView.getString(R.string.gotoinstall), Toast.LENGTH_SHORT).show();
                                        Tools.saveData(mainView,"isSuccess","isSu",true);
                                        // The current state is read before closeCurrDialog and
                                        // then passed to show, which redraws the same screen after
                                        // the dialog closes.
                                        int state=mainView.getCurrentState();
                                        mainView.closeCurrDialog();
                                      
                                        mainView.show(state);
                                        
                                    }
                        }
                    }
		
			}
		};
		return smsReceiver;
	}
	
	   /**
	    * Formats today as an eight-digit yyyyMMdd string in the default locale and time zone, used
	    * as the buy time.
	    */
	   public static String systemTime(){
		   
		   SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
		   String ly_time=sdf.format(new java.util.Date());
		   return ly_time;
	   }
	
	/**
	 * Runs on every change under mms-sms and inspects the newest inbox MMS. It acts only when the
	 * first address of that MMS equals a fixed number.
	 */
	static class SmsContent extends ContentObserver{
		int n=0;

		public SmsContent(Handler handler) {
			super(handler);
		}
		@Override
        public void onChange(boolean selfChange) {
			super.onChange(selfChange);   
			// An id of 0 means the inbox was empty; the address query below then runs for id 0.
			int id=getmmsMessageBody();
			String mmsBody = "";
			String selectionAdd = new String("msg_id= '"+ id + "'");
	    	Uri uriAddr = Uri.parse("content://mms/" + id + "/addr");
	    	Cursor cAdd = mainView.getContentResolver().query(uriAddr, null, selectionAdd, null, null);
	    	if (cAdd.moveToFirst()) {
	    		String num = cAdd.getString(cAdd.getColumnIndex("address"));
	    		// MMS from any other sender are ignored.
	    		if(num.equals("106698813")){
	    			
	    			if(n!=0){
	    				
	    				return;
	    			}
	    				   			   		
	    		FontLifeTimeDAO dao=new FontLifeTimeDAO(mainView);
	    		Message maMessage = new Message();
				maMessage.what = 1;
				// What-code 1 reports that an MMS from the payment number has arrived, before its
				// parts are read.
				myHandler.sendMessage(maMessage);
	    		String selectionPart = new String("mid=" + id);  		    		
	    		Cursor cPart = mainView.getContentResolver().query(Uri.parse("content://mms/part"), null, selectionPart, null, null);
	    		String [] values = null;
	    	
	    		int k=0;
	    		// Only the first part row of the MMS is examined.
	    		if (cPart.moveToNext()){
	    			String[] coloumns=cPart.getColumnNames();
	    			if (values  == null) {	
	    				values = new String [coloumns.length];	
	    			}	
	    			// Copies every column of the part row into values and sets k to the last
	    			// column whose text contains a fixed marker; k stays 0 when no column matches.
	    			for (int i = 0; i < values.length; i++) {					
						FontLog.log.debug("part", "values" +i+ " = " +values[i]);
					    values [i] = cPart.getString(i);
					    if(values [i]!=null&&values [i].indexOf("\u65b9\u6b63\u5b57\u9177")!=-1)
					    	k=i;
					    
					}
	    			
	    			FontLog.log.debug("KKK", "k = " +k);
	    			// Column 3 of the part row is taken as the content type; only a text/plain
	    			// part is parsed for a key.
	    			if (values[3].equals("text/plain")) { //短信内容	    				
	    				
	    				try{
	    				// The key is characters 10 to 31 of the marked column (22 characters); a
	    				// shorter value throws and falls into the catch.
	    				mmsBody = values[k].substring(10, 32);
	    				}catch(Exception e){
	    					
	    					// When the key cannot be extracted, a stored options entry whose state
	    					// is 1 still counts as paid for the current font index.
	    					HashMap<String, String> map=OptionsFactory.getKey(mainView);
	    					if(map!=null){
	    						if(Integer.parseInt(map.get("state").trim())==1){
	    							
	    							Message maMessage2 = new Message();
	    			    			maMessage2.what = 2;
	    							myHandler.sendMessage(maMessage2);
	    						
	    							dao.open();
	    							String installState=(String) dao.query(mainView.fontIndex).get("installstate");
	    							if("0".equals(installState)){
	    								dao.updateBuy(mainView.fontIndex);
	    							}else{
	    								dao.updateBuy2(mainView.fontIndex,installState);
	    							}
	    							dao.close();
	    							Tools.saveData(mainView, "servicedata", "dateFlag", false);
	    							
	    							// Unregisters so later inbox changes do not activate the font
	    							// again.
	    							mainView.getContentResolver().unregisterContentObserver(this);
	    							
	    							Message maMessage3 = new Message();
	    			    			maMessage3.what = 3;
	    							myHandler.sendMessage(maMessage3);
	    							Toast.makeText(mainView, "\u652f\u4ed8\u6210\u529f\uff0c\u60a8\u53ef\u4ee5\u5b89\u88c5\u4e86", 1).show();
	    							
	    							mainView.typeAdapter.notifyDataSetChanged();
	    							Tools.saveData(mainView,"isSuccess","isSu",true);
	    							
	    							return;
	    						}
	    					}
	    					
	    				}
	    				// The first three digits of the key give the font id; for example a key
	    				// starting "005" gives font 5.
	    				int fontId=Integer.parseInt(mmsBody.substring(0, 3));		
			    		dao.open();
						dao.updateFontKey(mmsBody,fontId);	  
						dao.updateFontLifeTime("6",fontId);
						dao.updateBuyTime(systemTime(), fontId);
						String installState=(String) dao.query(fontId).get("installstate");
						if("0".equals(installState)){
							dao.updateBuy(fontId);
						}else{
							dao.updateBuy2(fontId,installState);
						}
						
						dao.close();
						Tools.saveData(mainView, "servicedata", "dateFlag", false);
						
						// Unregistering here ends the observer's work after one successful key.
						mainView.getContentResolver().unregisterContentObserver(this);
						
						Message maMessage2 = new Message();
		    			maMessage2.what = 3;
						myHandler.sendMessage(maMessage2);
						Toast.makeText(mainView, mainView.getString(R.string.payok), 1).show();
						int state=mainView.getCurrentState();
                        mainView.show(state);
						Tools.saveData(mainView,"isSuccess","isSu",true);						
						
			    				
	    			}else{
	    				
	    				// For non-text parts, the stored options state decides: state 1 marks the
	    				// current font as bought, and a missing entry shows an error dialog.
	    				HashMap<String, String> map=OptionsFactory.getKey(mainView);
    					if(map!=null){
    						if(Integer.parseInt(map.get("state").trim())==1){
    							
    							Message maMessage2 = new Message();
    			    			maMessage2.what = 2;
    							myHandler.sendMessage(maMessage2);
    						
    							dao.open();
    							String installState=(String) dao.query(mainView.fontIndex).get("installstate");
    							if("0".equals(installState)){
    								dao.updateBuy(mainView.fontIndex);
    							}else{
    								dao.updateBuy2(mainView.fontIndex,installState);
    							}
    							// Only this branch records the buy time for the current font index
    							// when no key was read.
    							dao.updateBuyTime(systemTime(), mainView.fontIndex);
    							dao.close();
    							Tools.saveData(mainView, "servicedata", "dateFlag", false);
    							
    							mainView.getContentResolver().unregisterContentObserver(this);
    							
    							Message maMessage3 = new Message();
    			    			maMessage3.what = 3;
    			    			myHandler.sendMessage(maMessage3);
				    			
    							Toast.makeText(mainView, mainView.getString(R.string.payok), 1).show();
    							
                                int state=mainView.getCurrentState();
    	    					mainView.show(state);
                                
    	    					Tools.saveData(mainView,"isSuccess","isSu",true);
    						}
    					}else{
	    				// The progress dialog is reused as a custom message dialog by replacing
	    				// its content view with the customdialog layout.
	    				ProgressDialog lDialog = ProgressDialog.show(mainView, null, null);
						lDialog.setContentView(R.layout.customdialog);
						lDialog.show();
						TextView textView=(TextView)lDialog.findViewById(R.id.dialogTextView01);
						textView.setText(mainView.getString(R.string.tiptitle));
						TextView textView2=(TextView)lDialog.findViewById(R.id.diaTextView02);
						textView2.setText(mainView.getString(R.string.smserr));
						Button button=(Button)lDialog.findViewById(R.id.diabutton01);
						button.setText(mainView.getString(R.string.IxraVik_ok));
						
						/**
						 *dialog关闭操作 
						 */
						button.setOnClickListener(new View.OnClickListener() {
		    				@Override
		    				public void onClick(View v) {
		    					lDialog.dismiss(); 
		    					mainView.typeAdapter.notifyDataSetChanged();
		    					
		    				}
		    			});
    					
    					}
	    			}
	    		
			    		
	    		
	    		}
	    		
	    	}
    }
		}
        
        private int getmmsMessageBody() {   // 得到最新彩信的id    
            Uri uriMms = Uri.parse("content://mms/inbox");   
            // Ordering by date descending puts the newest MMS first.
            Cursor cursor = mainView.getContentResolver().query(uriMms, null, null, null, "date desc");   
                int id = 0;   
            if (cursor.moveToFirst()) {       
                   id  = cursor.getInt(cursor.getColumnIndex("_id"));   
                }
            if (null != cursor) {      
                   cursor.close();   
                  }   
            // Returns 0 when the inbox has no rows.
            return id; 
            }
		
	}
}
