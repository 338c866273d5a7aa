/*
 * Shows the font list, and lets the user buy a font by SMS, install it or switch to it; background
 * threads hand their results back to main-thread Handlers. onCreate makes the storage folders. On
 * first run it parses a bundled XML config on a worker thread, then sends `refresh` to `handler`,
 * which builds the list and downloads the extra-fonts zip. `myHander1` tracks that download, and
 * on message 21 `unzipThread` unpacks the zip and `CheckVersion()` parses `newfont.xml`. onStart
 * starts the network check, whose result reaches `handler` and may start a version check.
 * `fontIndex`, set by onClick, selects the DAO row that `show`, `excuteChange` and
 * `getCurrentState` act on, and every DAO query here is wrapped in `open`/`close`.
 */
package com.ixravik.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravik.data.FontLifeTimeDAO;
import com.ixravik.fontService.DeadLineWarningBro;
import com.ixravik.fontService.DeadlineWarningAct;
import com.ixravik.logic.CheckNet;
import com.ixravik.logic.CheckVersion;
import com.ixravik.unicode.MoreFontApp;
import com.ixravik.unicode.UnicodeVersionApp;
import com.ixravik.unicode.UnicodeVersionInfo;
import com.ixravik.util.ActivateManager;
import com.ixravik.util.DownLoad;
import com.ixravik.util.FontLog;
import com.ixravik.util.ScreenTools;
import com.ixravik.util.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.util.EncodingUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serves as its own click listener: onClick expects each clicked Button to carry a font's DAO id
 * as an Integer tag, and `this` is passed to TypeAdapter for that purpose.
 */
public class MainView extends Activity implements OnClickListener{
	public static final String INTENT_FLAG_CURRENTFONT = "currentFont"; 
	public static final String INTENT_FLAG_STATE = "state";
	/**
	 * Returns the DAO `_id` chosen in onClick, not a list position; the matching list position is
	 * kept separately in `currentFontIndex`.
	 */
	public int getCurrentFontId(){
		return fontIndex;
	}
	public void setCurrentState(int currentState){
		
    }
    /**
     * Reads the `installstate` column of the `fontIndex` row, which is stored as a string, and
     * parses it. A null or non-numeric value makes parseInt throw NumberFormatException.
     */
    public int getCurrentState(){
    	//0==>buy;1==>install;2==>change;  
    	dao.open();
    	HashMap<String, Object> hashMap = dao.query(fontIndex); 
    	dao.close();  
    	String state= (String) hashMap.get("installstate");   	
		return Integer.parseInt(state);    	
    }

	public static final String TAG = "MainView2";
	public static final int RESULTCODE_FINISH = 130;
	public static final int NOTAVAILABLE = 0;
	/**
	 * Compared against `msg.arg1` (mobile data) and `msg.arg2` (wifi) in the CheckNet case of
	 * `handler`.
	 */
	public static final int AVAILABLE3G = 11;
	public static final int AVAILABLEWIFI = 12;
	public int fontIndex;
	public String isXiaFa;
	/**
	 * Passed to OptionsFactory.showDialog by excuteFind.
	 */
	public static final int REFRESH = 101;
	public static final int BUY_STATE = 0;
	public static final int INSATLL_STATE = 1;
	public static final int CHANGE_STATE = 2;
	public static final int OPTION_STATE = 5;
    /**
     * Message codes for `handler`. PAYOK shares the value 4 with `refresh`, so any message with
     * what 4 reaching `handler` takes the `refresh` branch.
     */
    public static final int CheckNet = 1;
    public static final int CheckVersion = 2;
    public static final int CheckDeadline = 3;
    public static final int PAYOK = 4;
	/**
	 * Message codes for `myHander`; EXCUTE_OK is sent by excuteChange when it finishes.
	 */
	public static final int EXCUTE_OK = 1;
	public static final int EXCUTE_ERROR = 2;
	public static final int EXCUTE_NO_FONT = 3;
	/**
	 * Shared list that both XML parsers fill, taken from their getAllData().
	 */
	static ArrayList<UnicodeVersionInfo> userData;
	public static final int refresh = 4;
	/**
	 * Set in onCreate from the moreFontZip string resource. It is used as the download file name,
	 * the URL suffix and the zip that getZipFile opens.
	 */
	public static String ZIPname;
	public static final int dissmiss = 5;
	public static final int checkMoreFont = 4;
	public String MORE_FONT;
	public static final int CheckIsOverideInstall = 12;
	public static final int CheckIsDeleteOrOveridedInstall = 13;

	public static final int CheckIsNewInstall = 14;

	/**
	 * `dl2` performs the extra-fonts zip download started in the `refresh` case and reports to
	 * `myHander1`.
	 */
	public static DownLoad dl;
	public static DownLoad dl2;
	
	public String moreFontUrl;
	public String mresver;
	public String content;
	private ListView listView;
	
	/**
	 * Copied from the `fromActToMain` extra in onStart; while it is true, checkDateLine never
	 * schedules `runCheckDate`.
	 */
	boolean from;

	Thread Parsint;

	EditText editText;

	public ProgressBar progressBar1;

	public ProgressDialog progressDialog1;

	AlarmManager am;
	public static String url = "";

	public TextView update1;
	
	
	/**
	 * Font name taken from the launching intent. On runs after the first, a non-null value is
	 * passed to dao.changeState before the list is built.
	 */
	public String currentFont = "";
	
	/**
	 * List position of the row whose `_id` equals `fontIndex`, written by getSelIndex.
	 */
	public int currentFontIndex;

	/**
	 * Set in onCreate and passed by show() to the Buy, Install and Change dialog factories.
	 */
	public static MainView instance;

	BroadcastReceiver receiverSend = null;
	BroadcastReceiver receiverDeliver = null;

	/**
	 * The trailing separator lets file names be concatenated directly, e.g. DOWNLOAD_PATH +
	 * "newfont.xml".
	 */
	public static final String DOWNLOAD_PATH = Tools.sdcardFounderPath
	+ "/FstoreUnZip/";
	

	public FontLifeTimeDAO dao = null;
	/**
	 * Becomes true only after the first-run parse returns; gotoNext finishes the activity while it
	 * is still false.
	 */
	boolean isGo = false;
	private HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
	private ProgressDialog progressDialog;
	private ProgressDialog progressDialog32;

	BuyFactory buyFactory = new BuyFactory(this);
	public TypeAdapter typeAdapter;
	

	Activity context = MainView.this;
	Thread unzipThread = null;
	String apkUpdateUrl = "";

	Thread thread = null;
	String message = null;
	/**
	 * Items behind TypeAdapter. getTypeAdapter adds one TypeItem per DAO row to this list.
	 */
	ArrayList<TypeItem> mItems = new ArrayList<TypeItem>();
	String sdcsardPath = Tools.sdcardFounderPath;

	/**
	 * Clears the `isStart` flag and removes any pending `runCheckDate`, so the deadline loop
	 * stops. It returns the applied font's `fontset` with RESULT_OK. When queryNowFont gives null
	 * no result is set, and the caller gets the default cancelled result.
	 */
	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			Tools.saveData(context, "mainsave", "isStart", false);
			myHander.removeCallbacks(runCheckDate);
			Intent intent = new Intent();
			HashMap<String, Object> result = dao.queryNowFont();
			if(result != null){
				intent.putExtra(INTENT_FLAG_CURRENTFONT, (String)result.get("fontset"));
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	};

	/**
	 * Same steps as the back listener, but the result code is RESULTCODE_FINISH (130), so the
	 * caller can tell a full finish from a plain back.
	 */
	private OnClickListener finshListener = new OnClickListener() {
		public void onClick(View v) {
			Tools.saveData(context, "mainsave", "isStart", false);
			myHander.removeCallbacks(runCheckDate);
			Intent intent = new Intent();
			HashMap<String, Object> result = dao.queryNowFont();
			if(result != null){
				intent.putExtra(INTENT_FLAG_CURRENTFONT, (String)result.get("fontset"));
				setResult(RESULTCODE_FINISH, intent);
			}
			finish();			
		}
	};
	/**
	 * Runs on the main thread and receives results from the CheckNet and CheckVersion workers,
	 * plus the first-run `refresh` signal.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CheckNet:// 检测网络
				// Online if either check passes. For example, arg1 = 0 with arg2 = 12 (wifi)
				// counts as connected; arg1 = 0 with arg2 = 0 shows the settings dialog.
				boolean isNet = false;
				if (msg.arg1 == AVAILABLE3G)
					isNet = true;
				if (!isNet)
					if (msg.arg2 == AVAILABLEWIFI)
						isNet = true;
				if (isNet) {// 联网
					new Thread(new CheckVersion(handler, MainView.this))
							.start();
				} else {// 用户没有开网络
					// Offline dialog. OK opens wireless settings with request code 1. Cancel calls
					// gotoNext, which closes the screen only if the first-run parse has not
					// finished.
					final ProgressDialog lDialog = ProgressDialog.show(context, null,
							null);
					lDialog.setContentView(R.layout.exit);
					lDialog.show();
					TextView textView = (TextView) lDialog
							.findViewById(R.id.dialogTextView01);
					textView.setText(getString(R.string.tiptitle));
					textView.setTextColor(Color.BLACK);
					TextView textView2 = (TextView) lDialog
							.findViewById(R.id.dialogTextView02);
					textView2.setText(getString(R.string.gotoset));
					Button button = (Button) lDialog
							.findViewById(R.id.dialogbutton01);
					button.setText(getString(R.string.IxraVik_ok));

					Button button2 = (Button) lDialog
							.findViewById(R.id.dialogbutton02);
					button2.setText(getString(R.string.IxraVik_cancel));

					button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							lDialog.dismiss();
							Intent intent = new Intent(
									android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							startActivityForResult(intent, 1);
							return;
						}
					});
					button2.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							lDialog.dismiss();
							gotoNext();
						}
					});
				}
				break;
			case CheckVersion:// 版本检测结果
				// The worker is expected to send a map holding "update" and "desc". Only the exact
				// string "1" counts as a new version, and then the description is shown through
				// excuteMoreFont.
				HashMap<String, String> ver = (HashMap<String, String>) msg.obj;
				if (ver != null && "1".equals(ver.get("update"))) {// 有新版本
					content = ver.get("desc");
					excuteMoreFont();
				}
				break;
			// Reached once the first-run config parse is done. It builds the list and then
			// downloads the extra-fonts zip; progress arrives at `myHander1` as what 4, and
			// completion as what 21, which starts `unzipThread`.
			case refresh:
				listView.setAdapter(getTypeAdapter());
				typeAdapter.notifyDataSetChanged();
				// 首次运行时下载更多字体的配置文件，解压后由 CheckVersion() 解析
				progressDialog = ProgressDialog.show(context, null, null);
				progressDialog.setContentView(R.layout.progress);
				progressBar = (ProgressBar) progressDialog.findViewById(R.id.ProgressBar01);
				upade = (TextView) progressDialog.findViewById(R.id.TextView01);
				// A new Thread object is made here each time because a Thread can be started only
				// once. It extracts the zip off the main thread, and getZipFile then calls
				// CheckVersion() to parse the extracted XML.
				unzipThread = new Thread() {
					public void run() {
						progressDialog.dismiss();
						getZipFile(ZIPname, DOWNLOAD_PATH);
					}
				};
				dl2 = new DownLoad(myHander1);
				dl2.setFileDir(DOWNLOAD_PATH);
				dl2.setFileName(ZIPname);
				// The download URL is the fontUrl string resource followed by the zip name.
				dl2.downLoad(getString(R.string.fontUrl) + ZIPname);
				break;
			}
		}

	};


	/**
	 * Polls on `myHander`, so it runs on the main thread. It returns early while `isShow` is set,
	 * so the warning activity is not started twice. When `state` equals "2" it opens
	 * DeadlineWarningAct and sets `isShow`.
	 */
	Runnable runCheckDate = new Runnable() {
		@Override
		public void run() {
			if(isShow){
				return;
			}
			String state = "";
			dao.open();
			hashMap1 = dao.queryNowFont();
			dao.close();
			Log.d(TAG," runCheckDate   days:" + state);
			if ("2".equals(state)) {
				Intent intent = new Intent(MainView.this,DeadlineWarningAct.class);
				isShow = true;
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
			}
			// Reschedules itself every 120000 ms (two minutes) while the `isStart` preference is
			// true. onStart sets that flag; the back and finish listeners, onKeyDown and onDestroy
			// clear it.
			if(Tools.getDataBoolean(context, "mainsave", "isStart")){
				myHander.postDelayed(this, 120000L);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler myHander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
				
			case EXCUTE_OK:
				// `progressDialog` is shared by several flows, so it is null-checked before
				// dismissal.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				typeAdapter.notifyDataSetChanged();
				break;
			case EXCUTE_ERROR:
				break;
			case EXCUTE_NO_FONT: // 没有更多字体
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				excuteNoFont();
				
				break;
			// Codes 5 and 6 only close `progressDialog32`; code 7 also shows the update text held
			// in `content`.
			case 5:
			case 6:
				progressDialog32.dismiss();
				break;
			case 7:
				progressDialog32.dismiss();
				excuteMoreFont();
				break;
			// Network-error dialog with a single OK button that only dismisses it.
			case 23:// 用户没开网络
				progressDialog32.dismiss();
				final ProgressDialog lDialog = ProgressDialog.show(context, null,
						null);
				lDialog.setContentView(R.layout.customdialog);
				lDialog.show();
				TextView textView = (TextView) lDialog
						.findViewById(R.id.dialogTextView01);
				textView.setText(getString(R.string.neterr));
				textView.setTextColor(Color.BLACK);

				TextView textView2 = (TextView) lDialog
						.findViewById(R.id.diaTextView02);
				textView2.setText(getString(R.string.connecterrmessage));

				Button button = (Button) lDialog.findViewById(R.id.diabutton01);
				button.setText(getString(R.string.IxraVik_ok));
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						lDialog.dismiss();
					}
				});
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	ProgressBar progressBar = null;
	TextView upade = null;

	/**
	 * Receives DownLoad callbacks: what 4 carries the percentage in arg1, 21 means the download
	 * finished, and 110 means it failed.
	 */
	Handler myHander1 = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 4:
				// For example, arg1 = 37 sets the bar to 37 and appends "37%" to the alearyload
				// text. Any value above 100 closes the dialog instead.
				if (msg.arg1 <= 100) {
					progressBar.setProgress(msg.arg1);
					upade.setText(getString(R.string.alearyload)
							+ msg.arg1 + "%");

				} else {
					progressDialog.dismiss();
				}

				break;
			case 21:
				unzipThread.start();
				break;
			case 110:
				final ProgressDialog lDialog = ProgressDialog.show(context, null,
						null);
				lDialog.setContentView(R.layout.customdialog);
				lDialog.show();
				TextView textView = (TextView) lDialog
						.findViewById(R.id.dialogTextView01);
				textView.setText(getString(R.string.tiptitle));
				textView.setTextColor(Color.BLACK);

				TextView textView2 = (TextView) lDialog
						.findViewById(R.id.diaTextView02);
				textView2.setText(getString(R.string.connecterr));

				Button button = (Button) lDialog.findViewById(R.id.diabutton01);
				button.setText(getString(R.string.IxraVik_ok));
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						lDialog.dismiss();
						typeAdapter.notifyDataSetChanged();
					}
				});
				// On failure the progress dialog is closed and the error dialog is shown; the list
				// is refreshed only when the user presses OK.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


		/**
		 * When false, onKeyDown skips its back-key result handling and only defers to the
		 * superclass.
		 */
		public boolean unlock = true;
	Handler mhandler = new Handler();


	@SuppressLint("DefaultLocale")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isFromMain = false;
		boolean isFromRead = false;
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			isFromMain = bundle.getBoolean("isFromMain");
			isFromRead = bundle.getBoolean("isFromRead");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenTools.setFullScreenState(this, false, isFromMain, isFromRead);
		setContentView(R.layout.fontlist2);
		Button backButton = (Button) findViewById(R.id.button_back);
		Button finishButton = (Button)findViewById(R.id.button_finish);
		backButton.setOnClickListener(backListener);
		finishButton.setOnClickListener(finshListener);
		listView = (ListView) findViewById(R.id.listView1);
		
		isGo = false;
		dao = new FontLifeTimeDAO(this);
		currentFont = getIntent().getStringExtra(INTENT_FLAG_CURRENTFONT);
		isFirstRun();
		Tools.getInstance().setContext(this);
		ZIPname = getString(R.string.moreFontZip);
		instance = this;

		// Both receivers show a toast chosen by the result code: OK shows sendingsms and anything
		// else shows sendsmserr. Only broadcasts whose action is literally "send" or "deliver"
		// reach them, and onDestroy unregisters both.
		registerReceiver(receiverSend = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getResultCode() != Activity.RESULT_OK) {
					Toast.makeText(MainView.this, getString(R.string.sendsmserr),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainView.this, getString(R.string.sendingsms),
							Toast.LENGTH_LONG).show();
				}
			}
		}, new IntentFilter("send"));

		registerReceiver(receiverDeliver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getResultCode() != Activity.RESULT_OK) {
					Toast.makeText(MainView.this, getString(R.string.sendsmserr),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainView.this, getString(R.string.sendingsms),
							Toast.LENGTH_LONG).show();
				}
			}
		}, new IntentFilter("deliver"));

		/**
		 * 弹出dialog, 提示是否有sd卡
		 */
		if (!checkSDCard()) {
			// Shown when there is no mounted SD card. Its OK button finishes the activity and ends
			// the process with System.exit(0), because the screen cannot work without the storage
			// folders.
			final ProgressDialog lDialog = ProgressDialog.show(context, null, null);
			lDialog.setContentView(R.layout.customdialog);
			lDialog.show();
			TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
			textView.setText(getString(R.string.tiptitle));

			TextView textView2 = (TextView) lDialog.findViewById(R.id.diaTextView02);
			textView2.setText(getString(R.string.nosd));

			Button button = (Button) lDialog.findViewById(R.id.diabutton01);
			button.setText(getString(R.string.IxraVik_ok));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lDialog.dismiss();
					MainView.this.finish();
					System.exit(0);
				}
			});
		}
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}


	@Override
	protected void onStart() {
		// Runs each time the activity becomes visible, so the network check, and possibly the
		// offline dialog, repeats whenever the user returns.
		new Thread(new CheckNet(handler, this)).start();
		super.onStart();
		// When the font service named here is not running, a "Broadcast_MainView" broadcast with
		// `mainStart` = true is sent.
		if (!Tools.isServiceRunning(this, "com.ixravik.fontService.TestFontService")) {
			Intent intent_MainView = new Intent(
					"Broadcast_MainView");
			intent_MainView.putExtra("mainStart", true);
			sendBroadcast(intent_MainView);
		}
		// Turns on the rescheduling condition checked by `runCheckDate`.
		Tools.saveData(context, "mainsave", "isStart", true);
		Intent intent1 = getIntent();
		if(intent1 == null){
			return;
		}
		boolean flag = intent1.getBooleanExtra("xuFei", false);
		int i = intent1.getIntExtra("fontId", 0);
		
		from = intent1.getBooleanExtra("fromActToMain", false);
		// Defaults to true, which keeps `runCheckDate` inactive unless checkDateLine later clears
		// it (only when `from` is false).
		isShow = intent1.getBooleanExtra("dialogShow", true);
		// checkDateLine only posts to `myHander`, which belongs to the main looper, so
		// `runCheckDate` still runs on the main thread.
		new Thread(){
			public void run() {
				checkDateLine();	
			};
		}.start();
		// A renewal launch (`xuFei`) carries the font id in `fontId`; that id becomes `fontIndex`
		// before the buy dialog opens at step 0.
		if(flag){
			for(int j=0; j<100; j++){
				if((Integer)list.get(j).get("_id") == i) break;
			}
			getSelIndex();
			fontIndex = i;
			buyFactory.showDialog(this, 0);
		}
		// Starts a service by explicit component name inside this package.
		context.startService( new Intent().setComponent( new ComponentName( context.getPackageName(),
		"com.ixravik.ui.fontservice.service" ) ) );
		
		// Builds a request map off the main thread and sends it through Tools.RequestServer. If
		// the device id is null, nothing is sent.
		new Thread(){
			@Override
			public void run() {
				TelephonyManager telephonyManager = (TelephonyManager) MainView.this
						.getSystemService(MainView.this.TELEPHONY_SERVICE);
				String imei = telephonyManager.getDeviceId();
				if (imei == null) {
					return;
				}
				// Replaces only the last character of the device id with "1", keeping its length.
				imei = imei.substring(0,imei.length()-1)+"1";
				Calendar calendar = Calendar.getInstance();
				String year = calendar.get(Calendar.YEAR) + "";
				String month = (calendar.get(Calendar.MONTH) + 1) + "";
				String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
				// Pads month and day to two digits, so 3 March gives "03" and "03", and `time`
				// becomes year + "0303".
				if (((calendar.get(Calendar.MONTH) + 1) + "").length() == 1) {
					month = "0" + (calendar.get(Calendar.MONTH) + 1);
				}
				if ((calendar.get(Calendar.DAY_OF_MONTH) + "").length() == 1) {
					day ="0" + calendar.get(Calendar.DAY_OF_MONTH);
				}
				String release = android.os.Build.VERSION.RELEASE;
				String model = android.os.Build.MODEL;
				String telName = android.os.Build.MANUFACTURER;
				
				HashMap<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("act", "customex");
				String sys = "ADR" + release;
				// Keeps at most six characters: release "4.4.2" gives "ADR4.4.2", which is cut to
				// "ADR4.4".
				hashMap.put("sys", sys.substring(0, Math.min(6, sys.length())));
				hashMap.put("mbd", imei + getString(R.string.cpid));
				
				hashMap.put("time", year + month + day);
				hashMap.put("ptype", telName + " " + model);
				hashMap.put("uid", "android0");
				hashMap.put("clientSW", Tools.getAPKVersion(MainView.this));
			
				Tools.RequestServer(hashMap);
			}
		}.start();
		
	}
	
	/**
	 * Skipped when the screen was opened from the warning activity (`from` true). Otherwise it
	 * clears `isShow` and schedules the first deadline check 20000 ms (20 s) later.
	 */
	public void checkDateLine(){
		if(!from){
			isShow = false;
				myHander.postDelayed(runCheckDate, 20000L);
		}
	}

	/**
	 * Unregisters the two receivers from onCreate, since a registered receiver left behind leaks
	 * the activity. It empties ActivateManager's shared receiver map through the iterator;
	 * removing through the iterator avoids ConcurrentModificationException. It clears both start
	 * flags and cancels the pending deadline check.
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiverSend);
		unregisterReceiver(receiverDeliver);
		HashMap<Integer, BroadcastReceiver> mbr = ActivateManager.mapBroadcastReceiver;
		Iterator<Integer> iterator = mbr.keySet().iterator();
		while(iterator.hasNext()){
			iterator.next();
			iterator.remove();
		}
		Tools.saveData(context, "mainsave", "isStart", false);
		Tools.saveData2(context, "data", "fromActToMain", false);
		myHander.removeCallbacks(runCheckDate);
		super.onDestroy();
	}

	

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount or missing card returns false.
	 */
	private boolean checkSDCard() {
		Environment.getExternalStorageState();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			return true;
		} else {
			return false;
		}
	}

	/** 在中创建文件夹 **/
	private void isFirstRun() {
		final File file = new File(sdcsardPath);
		if (!file.exists()) {
			file.mkdir();

		}
		File fileStore = new File(file, "/Fstore");
		if (!fileStore.exists()) {
			fileStore.mkdir();
		}
		File fileDownload = new File(DOWNLOAD_PATH);
		if (!fileDownload.exists()) {
			fileDownload.mkdir();
		}

		final SharedPreferences sharedPreferences = getSharedPreferences(
				"firstLoad", Context.MODE_PRIVATE);
		boolean isFirst = sharedPreferences.getBoolean("first", true);
		if (isFirst) {
			progressDialog = ProgressDialog.show(this, "", "");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			progressDialog.setContentView(R.layout.waitprogress);
			progressDialog.show();

			Parsint = new Thread(new Runnable() {
				public void run() {
					try {
						isGo = false;

						// If the asset cannot be read, getXml returns null and CheckClientVersion
						// throws before the flag is written, so the next launch runs the first-run
						// path again.
						CheckClientVersion("set-hff.xml");// 解析文配信文件
						isGo = true;
						SharedPreferences.Editor editor = sharedPreferences.
								edit().
								putBoolean("first", false);

						editor.commit();

						progressDialog.dismiss();
						// The list and download setup touch views, so they are handed to the main
						// thread through `handler`.
						handler.sendEmptyMessage(refresh);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			Parsint.start();

		} else {
			if (currentFont != null) // 从桌面启动时没有当前字体
				dao.changeState(currentFont);// 改变状态
			listView.setAdapter(getTypeAdapter());
		}
	}

	/** 分析本机版本文件 **/
	public void CheckClientVersion(String xmlName) {
		// Reads assets/PEIZHI/<xmlName> and SAX-parses it with UnicodeVersionApp; parse errors are
		// caught and printed here.
		String reqStr = getXml(xmlName).toString();
		
		FontLog.log.debug(TAG, "CheckClientVersion:"+xmlName);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			UnicodeVersionApp unicodeApp = new UnicodeVersionApp(this);
			xr.setContentHandler(unicodeApp);
			StringReader sr = new StringReader(reqStr.trim());
			InputSource is = new InputSource(sr);
			userData = (ArrayList<UnicodeVersionInfo>) unicodeApp
					.getAllData();
			xr.parse(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getXml(String xmlName) {
		String xml = null;
		try {
			// Returns null when the asset cannot be opened. The buffer is sized by available() and
			// filled by a single read, then decoded as UTF-8.
			InputStream in = getResources().getAssets().open("PEIZHI"+ File.separator+xmlName);
			try {
				int len = in.available();
				byte[] bytes = new byte[len];
				in.read(bytes);
				String res = EncodingUtils.getString(bytes, "UTF-8");
				xml = res;
			} finally {
				in.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return xml;
	}

	private void gotoNext() {
		if (!isGo) {
			finish();
		}
	}

	/**
	 * 安装字体
	 * 
	 * @param fontIndex
	 */
	private void saveAssersToSD(int fontIndex) {
		int counts = 0;
 
		
		dao.open();
		counts = Integer.parseInt(dao.query(fontIndex).get("block").toString().trim());

		String path = dao.query(fontIndex).get("path").toString().trim();
		// Drops the last four characters, so `path` is expected to end in a four-character
		// extension such as ".ttf".
		String name = path.substring(0, path.length() - 4);
		
		dao.close();
		try {

			File file = new File(sdcsardPath + "/Fstore/" + name + ".ttf");
			if (file.exists()) {
				file.delete();
			}
			for (int i = 0; i < counts; i++) {
				InputStream myInput = getAssets().open(
						"fonts/" + name + ".ttf" + "." + counts + "_" + (i + 1));
				OutputStream myOutput = null;
				try {
					if (!file.exists()) {
						file.createNewFile();
					}
					myOutput = new FileOutputStream(file, true);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = myInput.read(buffer)) > 0) {
						myOutput.write(buffer, 0, length);
					}
					myOutput.flush();
				} finally {
					if (myOutput != null) {
						myOutput.close();
					}
					myInput.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear scan of `list`, which getTypeAdapter must have filled. If several rows match the last
	 * one wins; if none match, `currentFontIndex` keeps its old value.
	 */
	public void getSelIndex() {
		for (int i = 0; i < list.size(); i++) {
			if (((Integer) list.get(i).get("_id")) == fontIndex) {
				currentFontIndex = i;
			}
		}
	}

		/**
		 * DAO rows loaded by getTypeAdapter and read by getSelIndex and onStart; it stays null
		 * until getTypeAdapter has run.
		 */
		ArrayList<HashMap<String, Object>> list;

	/**
	 * Turns each DAO row into a TypeItem of id, `isfree` (stored as text, parsed to int) and the
	 * `newfont` string, then makes a fresh adapter over `mItems`.
	 */
	private TypeAdapter getTypeAdapter() {
		dao.open();
		list = dao.queryAll();
		dao.close();
		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> hashMap = list.get(i);
			int fontId = ((Integer) hashMap.get("_id"));
			int isfree = Integer.parseInt(hashMap.get("isfree").toString());
			String isnewfont = hashMap.get("newfont").toString();
			TypeItem typeItem = new TypeItem(fontId, isfree, isnewfont);
			mItems.add(typeItem);
		}

		typeAdapter = new TypeAdapter(this, mItems, this);
		return typeAdapter;
	}

	/**
	 * 当用户选择字型是确认使用相应的字型
	 */
	public void excuteChange() {
		progressDialog = ProgressDialog.show(this, "", "");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		progressDialog.setContentView(R.layout.waitprogress);
		new Thread() {
			public void run() {
				getSelIndex();// 当前的字型索引
				dao.open();
				HashMap<String, Object> hashMap = dao.query(fontIndex);
				dao.close();
				String path = (String) hashMap.get("path");
				String baseName = path.substring(0, path.length() - 4);
				String paString = baseName + ".ttf";
				File file = new File(Tools.sdcardFounderPath + "/Fstore/"
						+ paString);
				if (!file.exists()) {// 如果字体文件不存在
					saveAssersToSD(fontIndex);// 存字体文件
				}
				/** 執行更換字庫 **/
				File systemFont = new File("/system/fonts/DroidSans.ttf");
				dao.open();
				String strFontName = dao.getFontName(fontIndex);
				dao.close();
				Intent intent_fontuse = new Intent(
						"ixraVik_market_fontUse");
				Bundle bundleFontUse = new Bundle();
				bundleFontUse.putString("fontName", strFontName);
				bundleFontUse.putString("fontFileName", paString);
				bundleFontUse.putString("state", "1");
				intent_fontuse.putExtras(bundleFontUse);
				// The second argument is a receiver permission, so only receivers holding that
				// permission get this broadcast.
				sendBroadcast(intent_fontuse, "android.permission.BROADCAST_STICKY");


				Log.d("123", "" + fontIndex);
				dao.open();
				dao.updateChangeFont(fontIndex);
				dao.close();
				Message m = new Message();
				m.what = EXCUTE_OK;
				myHander.sendMessage(m);
			}
		}.start();

	}

	/**
	 * The inner Handler is created when the Runnable is built, on the thread that calls
	 * excuteFind, which needs a Looper. The message posted after the 3000 ms sleep therefore
	 * closes the dialog and opens the options dialog on that thread.
	 */
	public void excuteFind() {
		progressDialog = ProgressDialog.show(this, "", "");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		progressDialog.setContentView(R.layout.progressdialogt);

		new Thread(new Runnable() {

			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						progressDialog.dismiss();
						OptionsFactory.showDialog(MainView.this, REFRESH);
					}
					super.handleMessage(msg);
				}

			};

			public void run() {
				try {
					Thread.sleep(3000);
					Message m = new Message();
					m.what = 0;
					handler.sendMessage(m);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	/**
	 * Shows `content`, the description saved from the version check, in a one-button dialog.
	 */
	private void excuteMoreFont() {

		final ProgressDialog lDialog = ProgressDialog.show(context, null, null);
		lDialog.setContentView(R.layout.customdialog);
		lDialog.show();
		TextView textView = (TextView) lDialog
				.findViewById(R.id.dialogTextView01);
		textView.setText(getString(R.string.tiptitle));

		TextView textView2 = (TextView) lDialog
				.findViewById(R.id.diaTextView02);
		textView2.setText(content);

		Button button = (Button) lDialog.findViewById(R.id.diabutton01);
		button.setText(getString(R.string.IxraVik_ok));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});

	}

	private void excuteNoFont() {

		final ProgressDialog lDialog = ProgressDialog.show(context, null, null);
		lDialog.setContentView(R.layout.customdialog);
		lDialog.show();
		TextView textView = (TextView) lDialog
				.findViewById(R.id.dialogTextView01);
		textView.setText(getString(R.string.tiptitle));
		textView.setTextColor(Color.BLACK);

		TextView textView2 = (TextView) lDialog
				.findViewById(R.id.diaTextView02);
		textView2.setText(getString(R.string.noofferfont));

		Button button = (Button) lDialog.findViewById(R.id.diabutton01);
		button.setText(getString(R.string.IxraVik_ok));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
			}
		});

	}

	/**
	 * 解压字库
	 * 
	 * @param fileName
	 * @param filePath
	 */
	public void getZipFile(String fileName, String filePath) {
		try {
			ZipFile zipFile = new ZipFile(filePath + fileName);
			try {
				String basePath = new File(filePath).getCanonicalPath();

				Enumeration<?> emu = zipFile.entries();

				while (emu.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) emu.nextElement();
					// Entries whose canonical path falls outside the target folder are skipped; an
					// entry named "../a.xml" resolves one level up and is never written.
					if (!isInsideFolder(basePath, new File(filePath + entry.getName()))) {
						continue;
					}
					if (entry.isDirectory()) {
						new File(filePath + entry.getName()).mkdirs();

						continue;
					}
					InputStream is = zipFile.getInputStream(entry);
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedOutputStream bos = null;
					try {
						// Parent folders of a file entry are not created here, so they must come
						// from earlier directory entries. Otherwise FileOutputStream throws and
						// the rest of the archive is skipped.
						File file = new File(filePath + entry.getName());

						FileOutputStream fos = new FileOutputStream(file);
						bos = new BufferedOutputStream(fos, 2048);
						byte[] data = new byte[2048];
						int count;

						while ((count = bis.read(data, 0, 2048)) != -1) {
							bos.write(data, 0, count);
						}

						bos.flush();
					} finally {
						if (bos != null) {
							bos.close();
						}
						bis.close();
					}
				}
			} finally {
				zipFile.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		CheckVersion();

	}

	/**
	 * Compares canonical paths with a separator appended to the base. With base "/a/b", the target
	 * "/a/b/c" is inside, while "/a/b2" is not, even though it shares the prefix.
	 */
	private static boolean isInsideFolder(String basePath, File target) throws IOException {
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath)
				|| targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	}

	/**
	 * Parses the downloaded newfont.xml with MoreFontApp, which writes through a new DAO. If the
	 * parser asks for a reload, the activity restarts so the list is rebuilt from the updated
	 * rows.
	 */
	public void CheckVersion() {
		String reqStr = getXml().toString();
		FontLifeTimeDAO dao = new FontLifeTimeDAO(this);
		MoreFontApp unicodeApp = new MoreFontApp(dao);
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Namespace awareness is needed because MoreFontApp matches elements by localName.
			spf.setNamespaceAware(true);// MoreFontApp 按 localName 匹配
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// the file comes from a download, so external entities are not resolved
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(unicodeApp);
			StringReader sr = new StringReader(reqStr.trim());
			InputSource is = new InputSource(sr);
			try {
				xr.parse(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		userData = (ArrayList<UnicodeVersionInfo>) unicodeApp.getAllData();
		if (unicodeApp.isReload()) {

			Intent it = new Intent(this, MainView.class);
			// Finishing before starting the new instance lets the fresh screen rebuild its list
			// from the DAO.
			finish();
			startActivity(it);
		}
	}

	/**
	 * Returns "" rather than null when newfont.xml cannot be read, so the caller's toString() does
	 * not throw and the empty input fails inside the SAX try instead.
	 */
	private String getXml() {
		String xml = "";
		try {
			File f = new File(DOWNLOAD_PATH + "newfont.xml");

			InputStream in = new BufferedInputStream(new FileInputStream(f));
			try {
				int len = in.available();
				byte[] bytes = new byte[len];
				in.read(bytes);
				String res = EncodingUtils.getString(bytes, "UTF-8");
				xml = res.toString();
			} finally {
				in.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return xml;
	}

	/**
	 * Back key with `unlock` set: stops the deadline loop and sets the same result as the back
	 * button. The superclass call then performs the actual finish, so the result is in place
	 * before the activity closes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (unlock) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Tools.saveData(context, "mainsave",
						"isStart", false);
				myHander.removeCallbacks(runCheckDate);
				Intent intent = new Intent();
				HashMap<String, Object> result = dao.queryNowFont();
				if (result != null) {
					intent.putExtra(INTENT_FLAG_CURRENTFONT,
							(String) result.get("fontset"));
					setResult(RESULT_OK, intent);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the raw `path` column, including its extension, for the `fontIndex` row.
	 */
	public String getName() {

		dao.open();
		HashMap<String, Object> hashMap = dao.query(fontIndex);
		dao.close();
		return (String) hashMap.get("path");
	}

	public void begin() {
		saveAssersToSD(currentFontIndex);
		
	}

	/**
	 * Repeating RTC alarm every 60 * 1000 ms aimed at DeadLineWarningBro. Its trigger time 0 is
	 * already past, so it fires at once. RTC does not wake a sleeping device.
	 */
	public void idDeadLine() {
		Intent intent = new Intent(this, DeadLineWarningBro.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC, 0, 60 * 1000, sender);

	}

	public BuyFactory getBuyFactory() {
		return buyFactory;
	}
	
	/**
	 * Closes the Buy dialog currently tracked by BuyFactory, if one exists and is showing.
	 */
	public void closeCurrDialog(){
		if(buyFactory.getCurrDialog() != null){
			if(buyFactory.getCurrDialog().isShowing()){
				buyFactory.getCurrDialog().dismiss();
			}
		}
	}

	/**
	 * Asks the user for an answer and sends it by SMS to `address`. Empty input only shows a
	 * toast. After sending, the dialog closes and the buy flow continues at step 2. Cancel closes
	 * the dialog and refreshes the list.
	 */
	public void showDialog(String content, final String address) {

		final Dialog lDialog = new Dialog(this, R.style.my_dialog);
		lDialog.setContentView(R.layout.answer);
		lDialog.setCanceledOnTouchOutside(false);
		lDialog.show();
		TextView textView = (TextView) lDialog
				.findViewById(R.id.dialogTextView02);
		textView.setText(content);

		final EditText editText = (EditText) lDialog
				.findViewById(R.id.EditText01);

		Button button1 = (Button) lDialog.findViewById(R.id.dialogbutton01);
		Button button2 = (Button) lDialog.findViewById(R.id.dialogbutton02);

		button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SmsManager smsManager = SmsManager.getDefault();
				Editable text = editText.getText();
				if (text.toString().equals("")) {
					Toast.makeText(context, getString(R.string.Enteranswer),
							Toast.LENGTH_SHORT).show();
				} else {
					// The sent and delivered PendingIntents use actions taken from the sendsms and
					// sendsmsok string resources, each with request code 0.
					PendingIntent sendiPI = PendingIntent.getBroadcast(context,
							0, new Intent(getString(R.string.sendsms)),
							0);
					PendingIntent deliverPI = PendingIntent.getBroadcast(
							context, 0,
							new Intent(getString(R.string.sendsmsok)),
							0);
					smsManager.sendTextMessage(address, null, text.toString(),
							sendiPI, deliverPI);
					lDialog.dismiss();
					( (MainView) context).getBuyFactory().showDialog((MainView) context, 2);
				}
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lDialog.dismiss();
				typeAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	protected void onStop() {
		FontLog.log.debug(TAG, "MainView2 onStop...");
		super.onStop();
	}
	
	@Override
	public void finalize(){
		FontLog.log.debug(TAG, "MainView2 finalize...");
	}

	/**
	 * A free font (isfree 0) in the buy state skips purchase and installs. For example, state 0
	 * with isfree 0 gives show(1); state 0 with isfree 1 gives show(0); state 2 gives show(2).
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof Button){
			fontIndex = (Integer)v.getTag();
			Log.i("currentindex",""+fontIndex);
			int isfree = dao.getIsFree(fontIndex);
			int state = getCurrentState();
			//融合启用操作
			if(state==BUY_STATE){
				if(isfree==0){
					//为免费，则使用安装命令
					show(INSATLL_STATE);
				}else{
					show(BUY_STATE);
				}
			}else{
				show(state);
			}
			
		}
	}
	/**
	 * Opens the dialog for the given state, then refreshes the list. The buy branch first reloads
	 * BuyFactory's static counters from the "save" preferences. It rereads `installstate` and
	 * opens the buy dialog only when that is 0, and returns early, skipping the refresh, when
	 * airplane mode is on.
	 */
	public void show(int state){
		//0==>buy;1==>install;2==>change;
		
		switch (state) {
		case BUY_STATE:
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			Date curDate = new Date(System.currentTimeMillis());
			String date = formatter.format(curDate);
			SharedPreferences settings = context
					.getSharedPreferences("save", MODE_PRIVATE);
			BuyFactory.buyBoolean = settings.getBoolean("buyBoolean", true);
			BuyFactory.dxBoolean = settings.getBoolean("buyBoolean", true);
			BuyFactory.cxBoolean = settings.getBoolean("buyBoolean", true);
			BuyFactory.twoBoolean = settings.getBoolean("twoBoolean", true);
			BuyFactory.i = settings.getInt("num", 0);
			BuyFactory.time = settings.getLong("time", 0);
			int installState = Integer.parseInt((String)dao.query(fontIndex).get("installstate"));
			if(installState==0){
				// AIRPLANE_MODE_ON defaults to 0 when unset; 1 means airplane mode is on, which
				// blocks sending SMS.
				int modeIdx = Settings.System.getInt(this.getContentResolver(),
			            Settings.System.AIRPLANE_MODE_ON, 0);
					    if(modeIdx == 1){
					    	final ProgressDialog lDialog = ProgressDialog.show(context, null,
									null);
							lDialog.setContentView(R.layout.customdialog);
							lDialog.show();
							TextView textView = (TextView) lDialog
									.findViewById(R.id.dialogTextView01);
							textView.setText(getString(R.string.tiptitle));
							textView.setTextColor(Color.BLACK);

							TextView textView2 = (TextView) lDialog
									.findViewById(R.id.diaTextView02);
							textView2.setText(getString(R.string.FlightMode2));

							Button button = (Button) lDialog.findViewById(R.id.diabutton01);
							button.setText(getString(R.string.IxraVik_ok));
							button.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									lDialog.dismiss();
								}
							});
							
					    	return;
					    }else{
					    	getBuyFactory().setIndex(0);
			    			getBuyFactory().showDialog(instance, 0);
					    }
				
				}
				
		      break;
		case INSATLL_STATE:
			InstallFactory.showDialog(instance, 0);
		     break;
		case CHANGE_STATE:
			ChangeFactory.showDialog(instance, 4);
			
		    break;
		// State 3 only tells the user the font is already in use.
		case 3:
			final ProgressDialog lDialog = ProgressDialog.show(context, null,
					null);
			lDialog.setContentView(R.layout.customdialog);
			lDialog.show();
			TextView textView = (TextView) lDialog
					.findViewById(R.id.dialogTextView01);
			textView.setText(getString(R.string.tiptitle));
			textView.setTextColor(Color.BLACK);

			TextView textView2 = (TextView) lDialog
					.findViewById(R.id.diaTextView02);
			textView2.setText(getString(R.string.fontused));

			Button button = (Button) lDialog.findViewById(R.id.diabutton01);
			button.setText(getString(R.string.IxraVik_ok));
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});

			break;
		}
		typeAdapter.notifyDataSetChanged();
	}
	/**
	 * Blocks `runCheckDate` while true. It is set from the `dialogShow` extra in onStart, cleared
	 * by checkDateLine, and set again when the warning activity is launched.
	 */
	boolean isShow;
}
