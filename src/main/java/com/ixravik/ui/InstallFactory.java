/*
 * Runs the font install flow for a MainView screen as a chain of dialogs, either downloading a
 * font package or installing one found on local storage. showDialog dispatches on an id: 1 checks
 * connectivity on a worker thread, 2 downloads with a progress bar, 4 asks where to search
 * locally, and 7 unzips the download and broadcasts the installed font. Worker threads report back
 * through message codes to two handlers built in showDialog, and those handlers open the next
 * dialog. All state sits in static fields shared across calls, so showDialog must run first to set
 * view before searchZIP or excuteDownload use it.
 */
package com.ixravik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixravik.util.DownLoad;
import com.ixravik.util.NetWork;
import com.ixravik.util.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * 安装字体
 */
public class InstallFactory {
	/**
	 * Only read in case 0: the prompt shows only while this is 0, and a value of 3 or more is
	 * reset to 0.
	 */
	private static int contentTipNum;
	private static NetWork netWork = null;
	private static ProgressDialog progressDialog = null;
	private static MainView view = null;
	/**
	 * While true, a finished connectivity check dismisses its spinner without opening the
	 * follow-up dialog; message 1 clears it afterwards.
	 */
	private static boolean conCancle = false;
	/**
	 * Storage chosen in the case 4 dialog: 0 searches the SD card, 1 searches phone memory;
	 * searchZIP branches on it.
	 */
	private static int index = 0;
	/**
	 * Handed from the searching thread to the handler: searchZIP fills it before posting 88, and
	 * message 88 passes it to the selection list.
	 */
	private static String[] foundFontPackages = null;
	private static AlertDialog dialog = null;
	public static String FONT_URL = "";
	/**
	 * Set by excuteDownload from the selected font's database path; the downloader, the unzip step
	 * and the install broadcast all build on it.
	 */
	private static String fileName = null;// 文件名
	public static Handler downHandler = null;

	public static TextView upade = null;
	// 字体解压路径
	private static String FONT_PATH = Tools.sdcardFounderPath + "/Fstore/";
	/**
	 * Replaced on every showDialog call, so background threads always post to the handler from the
	 * most recent call.
	 */
	static Handler myHanderDown = null;
	static ProgressBar progressBar = null;
	public static DownLoad dl = null;

	/**
	 * 显示对话框
	 * 
	 * @param mainView
	 * @param id
	 */
	public static void showDialog(final MainView mainView, int id) {
		view = mainView;
		Handler myHanderCon = null;
		// Receives the result of the connectivity check started in case 1: code 1 goes on to the
		// download dialog and code 3 shows the connection error dialog.
		myHanderCon = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					progressDialog.dismiss();
					if (!conCancle) {
						showDialog(view, 2);
					}
					conCancle = false;
					break;
				case 3:
					progressDialog.dismiss();
					if (!conCancle) {
						showDialog(view, 6);
					}

					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Receives results from download, search and unzip threads and turns each code into UI
		// work, because those threads cannot touch dialogs themselves.
		myHanderDown = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5:
					// Code 5 comes from the unzip thread in case 7; getSelIndex is called before
					// fontIndex is read to mark the installed row.
					view.getSelIndex();// 获取当前被选字体ID
					mainView.dao.open();// 打开数据库
					mainView.dao.updateInstall(view.fontIndex);// 更新安装状态
					mainView.dao.close();// 关闭数据库
					progressDialog.dismiss();
					Toast.makeText(view, view.getString(R.string.installok), Toast.LENGTH_LONG).show();
					mainView.typeAdapter.notifyDataSetChanged();// 刷新列表
					// After recording the install, control moves on to ChangeFactory's dialog 4.
					ChangeFactory.showDialog(mainView, 4);
					break;
				case 110:
					ProgressDialog lDialog = ProgressDialog.show(view, null, null);
					lDialog.setContentView(R.layout.customdialog);
					lDialog.show();
					TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
					textView.setText(view.getString(R.string.tiptitle));
					textView.setTextColor(Color.BLACK);
					TextView textView2 = (TextView) lDialog.findViewById(R.id.diaTextView02);
					textView2.setText("网络错误，请检查网络");
					Button button = (Button) lDialog.findViewById(R.id.diabutton01);
					button.setText(view.getString(R.string.IxraVik_ok));// 确认
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							lDialog.dismiss();
							mainView.typeAdapter.notifyDataSetChanged();// 刷新列表
						}
					});
					progressDialog.dismiss();
					break;
				case 77:
					Inner inner = new Inner();
					inner.showNullFile();
					mainView.typeAdapter.notifyDataSetChanged();// 刷新列表
					break;
				case 88:// 显示找到的本地字体包列表
					showAllsdCardZIP(foundFontPackages, view);
					break;
				case 99:
					progressDialog.dismiss();
					break;
				case 21:
					progressDialog.dismiss();
					showDialog(view, 7);
					break;
				// arg1 holds the percentage; for example arg1 = 42 sets the bar to 42 and appends
				// "42%" to the loaded label.
				case 4:// 更新进度条
					progressBar.setProgress(msg.arg1);
					upade.setText(view.getString(R.string.alearyload) + msg.arg1 + "%");
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		switch (id) {
		case 0:// 网络连接提示框
			if (contentTipNum == 0) {
				ProgressDialog lDialog = ProgressDialog.show(view, null, null);
				lDialog.setContentView(R.layout.exit);
				lDialog.show();
				TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
				textView.setText(view.getString(R.string.connectnet));
				TextView textView2 = (TextView) lDialog.findViewById(R.id.dialogTextView02);
				textView2.setText(view.getString(R.string.promptconnect));

				Button button = (Button) lDialog.findViewById(R.id.dialogbutton01);
				button.setText(view.getString(R.string.IxraVik_ok));

				Button button2 = (Button) lDialog.findViewById(R.id.dialogbutton02);
				button2.setText(view.getString(R.string.IxraVik_cancel));

				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						lDialog.dismiss();
						// Reads the system airplane-mode flag with a default of 0; only 1 counts
						// as on and blocks the download with a notice.
						int flight = Settings.System.getInt(mainView.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
						if (flight == 1) {
							ProgressDialog lDialog = ProgressDialog.show(view, null, null);
							lDialog.setContentView(R.layout.customdialog);
							lDialog.show();
							TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
							textView.setText(view.getString(R.string.tiptitle));
							TextView textView2 = (TextView) lDialog.findViewById(R.id.diaTextView02);
							textView2.setText(view.getString(R.string.FlightMode));
							Button button = (Button) lDialog.findViewById(R.id.diabutton01);
							button.setText(view.getString(R.string.IxraVik_ok));
							final ProgressDialog alDialog = lDialog;
							button.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									alDialog.dismiss();
									mainView.typeAdapter.notifyDataSetChanged();
								}
							});
						} else {
							lDialog.dismiss();
							// With airplane mode off, confirming the prompt goes straight to the
							// download dialog without running the case 1 connectivity check.
							showDialog(view, 2);
						}

					}
				});
				final ProgressDialog alDialog = lDialog;
				button2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alDialog.dismiss();
						// Declining the network prompt offers a local package search instead.
						showDialog(view, 4);
					}
				});
			} else {
				if (contentTipNum >= 3) {
					contentTipNum = 0;
				}
			}
			break;
		case 1:// 效验网络是否可行
			progressDialog = ProgressDialog.show(view, null, null);
			progressDialog.setContentView(R.layout.waitprogress);
			progressDialog.show();
			netWork = new NetWork();
			NetWork.Connect c = netWork.new Connect(myHanderCon);
			Thread thread = new Thread(c);
			thread.start();
			break;
		case 2:// 字体下载的进度条提示框
			// The base URL must be read before excuteDownload, which appends the file name to it
			// and also sets fileName for the setFileName call below.
			FONT_URL = mainView.getString(R.string.fontUrl);
			excuteDownload();
			dl = new DownLoad(myHanderDown);
			dl.setFileDir(Tools.sdcardFounderPath + "/FstoreUnZip/");
			dl.setFileName(fileName);
			Log.d("123", "FileName = " + fileName);
			// A pool size of 1 has the download run as a single task.
			dl.setPoolSize(1);
			progressDialog = ProgressDialog.show(view, null, null);
			progressDialog.setContentView(R.layout.progress);
			progressBar = (ProgressBar) progressDialog.findViewById(R.id.ProgressBar01);
			upade = (TextView) progressDialog.findViewById(R.id.TextView01);
			Button button1 = (Button) progressDialog.findViewById(R.id.diabutton01);
			button1.setText(view.getString(R.string.IxraVik_cancel));
			button1.setTextColor(Color.WHITE);
			progressDialog.show();
			if (netWork == null) {
				netWork = new NetWork();
			}
			// 取消下载
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling asks the running task to stop through setBoolean(false); the null
					// check covers a click before the worker thread has created the task.
					if (dl.getDownLoadTask() != null) {
						dl.getDownLoadTask().setBoolean(false);
					}
					progressDialog.dismiss();
					mainView.typeAdapter.notifyDataSetChanged();
				}
			});

			new Thread() {
				public void run() {
					// Runs on a worker thread; excuteDownload is called again here, rereading the
					// selection and returning the full URL.
					dl.downLoad(excuteDownload());
				}
			}.start();
			break;
		case 4:// 选择搜索本地字体包位置的对话框
			dialog = ProgressDialog.show(view, null, null);
			dialog.setContentView(R.layout.freechange);
			Button button01 = (Button) dialog.findViewById(R.id.dialogbutton011);
			Button button02 = (Button) dialog.findViewById(R.id.dialogbutton021);
			RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.RadioGroup011);
			button01.setText(view.getString(R.string.IxraVik_ok));

			// index keeps its previous value if no button is changed, starting at 0, which means
			// the SD card.
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.RadioButton011) {// 手机内存（点击改变index的值）
						index = 1;
					} else if (checkedId == R.id.RadioButton021) {// sd卡内存
						index = 0;
					}

				}
			});

			// 确定
			button01.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					progressDialog = ProgressDialog.show(view, null, view.getString(R.string.seachMessage));// 搜索进度
					new Thread() {
						public void run() {
							try {
								// Waits one second before searching; the search then runs on this
								// thread and reports only through myHanderDown.
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							searchZIP();
						}
					}.start();
				}
			});
			// 取消
			button02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mainView.typeAdapter.notifyDataSetChanged();
					dialog.dismiss();
				}
			});

			break;
		case 5:// 刷新当前状态
			view.getCurrentState();
			break;
		case 6:// 连接错误对话框
			ProgressDialog lDialog1 = ProgressDialog.show(view, null, null);
			lDialog1.setContentView(R.layout.customdialog);
			lDialog1.show();
			TextView textView1 = (TextView) lDialog1.findViewById(R.id.dialogTextView01);
			textView1.setText(view.getString(R.string.connecterr));
			textView1.setTextColor(Color.BLACK);
			TextView textView3 = (TextView) lDialog1.findViewById(R.id.diaTextView02);
			textView3.setText(view.getString(R.string.connecterrmessage));
			Button buttona = (Button) lDialog1.findViewById(R.id.diabutton01);
			buttona.setText(view.getString(R.string.IxraVik_ok));// 确认
			final ProgressDialog alDialog1 = lDialog1;
			buttona.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alDialog1.dismiss();
				}
			});
			break;
		case 7:// 解压已下载的字体包
			progressDialog = new ProgressDialog(view);
			progressDialog.setMessage(view.getString(R.string.unzipfont));
			progressDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// With no file name recorded, nothing is unzipped and no code 5 is posted, so
					// the progress dialog stays up.
					if (fileName != null) {
						Tools.getUnZipFile(NetWork.DOWNLOAD_PATH + fileName, FONT_PATH);
						// 处理已解压的压缩包文件
						Tools.changeZipFile(new File(NetWork.DOWNLOAD_PATH + fileName));
						// 发出广播告诉程序字体已经安装
						mainView.dao.open();
						String fontName = mainView.dao.getFontName(view.fontIndex);
						String path = (String) mainView.dao.query(view.fontIndex).get("path");
						// Swaps the four-character extension for .ttf, for example "song.zip"
						// becomes "song.ttf", which is sent as the font file name.
						String fontFileName = path.substring(0, path.length() - 4) + ".ttf";
						mainView.dao.close();
						Intent intent_fontuse = new Intent("ixraVik_market_fontUse");
						Bundle bundleFontUse = new Bundle();
						bundleFontUse.putString("fontName", fontName);
						bundleFontUse.putString("fontFileName", fontFileName);
						// The broadcast carries the font name, its .ttf file name and a state of
						// "0" under the action string above.
						bundleFontUse.putString("state", "0");
						intent_fontuse.putExtras(bundleFontUse);
						mainView.sendBroadcast(intent_fontuse);
						Message msg = new Message();
						msg.what = 5;
						if (myHanderDown != null) {
							myHanderDown.sendMessage(msg);
						}
					}
				}
			}).start();
			break;
		}
	}

	/**
	 * 搜索本地字体包
	 */
	public static void searchZIP() {
		// Runs on a worker thread, so every UI change is posted as a message: 99 closes the search
		// spinner, 77 reports nothing found and 88 shows the list.
		if (index == 0) {// sd卡内存
			File file = Tools.getSdCardFile();
			// The file list is filtered by the view's getName value.
			ArrayList<String> al = Tools.getFileNameList(file, view.getName());
			if (progressDialog != null) {
				Message msg = new Message();
				msg.what = 99;
				myHanderDown.sendMessage(msg);
			}
			// The list is copied into an array because the choice dialog takes a String array.
			String[] str = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				str[i] = al.get(i);
			}
			if (al.size() == 0) {// 如果本地没有字体包
				Message msg = new Message();
				msg.what = 77;
				myHanderDown.sendMessage(msg);
			} else {
				// foundFontPackages must be set before 88 is sent, because the handler reads it from the static
				// field.
				foundFontPackages = str;
				Message msg = new Message();
				msg.what = 88;
				myHanderDown.sendMessage(msg);
			}
			// Only the SD card branch dismisses the location dialog here.
			dialog.dismiss();
		} else {
			File file = Tools.getPhoneFile();// 获取手机内存
			ArrayList<String> al = Tools.getFileNameList(file, view.getName());
			if (progressDialog != null) {
				Message msg = new Message();
				msg.what = 99;
				myHanderDown.sendMessage(msg);
			}
			String[] str = new String[al.size()];
			for (int i = 0; i < al.size(); i++) {
				str[i] = al.get(i);
			}
			if (al.size() == 0) {// 如果本地没有字体包
				Message msg = new Message();
				msg.what = 77;
				myHanderDown.sendMessage(msg);
			} else {
				foundFontPackages = str;
				Message msg = new Message();
				msg.what = 88;
				myHanderDown.sendMessage(msg);
			}
		}

	}

	/**
	 * 获取下载文件的URL地址
	 */
	public static String excuteDownload() {
		// Reads the selected font's path from the database and returns FONT_URL plus that path;
		// with a path of "a.zip" the result is FONT_URL + "a.zip". fileName is set as a side
		// effect.
		view.getSelIndex();// 获取当前被选字体ID
		view.dao.open();// 打开数据库
		fileName = view.dao.query(view.fontIndex).get("path").toString().trim();
		String fontUrl = FONT_URL + fileName;
		Log.d("123", "FontUrl = " + FONT_URL);
		view.dao.close();// 关闭数据库
		return fontUrl;
	}

	/**
	 * Position chosen in the local package list, shared between the item listener and the confirm
	 * button.
	 */
	private static int indexShowAllsdCardZIP = 0;

	// 显示本地字体包选择列表
	private static void showAllsdCardZIP(String[] str, final MainView view) {
		// Reset to 0 to match the first item, which the list checks by default.
		indexShowAllsdCardZIP = 0;
		// Confirming unzips the entry of this list at the chosen position, while the titles shown
		// come from str, so the code assumes both lists are in the same order.
		final ArrayList<String> arrayList = Tools.getFileABNameList();
		new AlertDialog.Builder(view).setTitle(view.getString(R.string.selectfontfile))
				.setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {// 默认选中第一个
					public void onClick(DialogInterface dialog, int whichButton) {
						indexShowAllsdCardZIP = whichButton;
						arrayList.get(indexShowAllsdCardZIP);
					}
				}).setPositiveButton(view.getString(R.string.IxraVik_ok), new DialogInterface.OnClickListener() {// 添加确定按钮
					public void onClick(DialogInterface dialog, int whichButton) {
						// 解压zip文件
						Tools.getUnZipFile(arrayList.get(indexShowAllsdCardZIP), FONT_PATH);

						// 处理已解压的压缩包文件
						Tools.changeZipFile(new File(arrayList.get(indexShowAllsdCardZIP)));

						Toast.makeText(view, view.getString(R.string.unzipok), Toast.LENGTH_LONG).show();
						// 更改状态为已安装
						view.dao.updateInstall(view.fontIndex);
						showDialog(view, 5);
						view.typeAdapter.notifyDataSetChanged();// 刷新列表
						dialog.dismiss();
						ChangeFactory.showDialog(view, 4);
					}
				}).setNegativeButton(view.getString(R.string.IxraVik_cancel), new DialogInterface.OnClickListener() {// 添加取消按钮
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						view.typeAdapter.notifyDataSetChanged();// 刷新列表
					}
				}).show();
	}

	/**
	 * Holds the message shown for code 77 when the local search finds no package; it uses the
	 * static view, so showDialog must have set it first.
	 */
	static class Inner {
		/**
		 * 本地字体包为空
		 */
		public void showNullFile() {
			ProgressDialog lDialog = ProgressDialog.show(view, null, null);
			lDialog.setContentView(R.layout.customdialog);
			lDialog.show();
			TextView textView = (TextView) lDialog.findViewById(R.id.dialogTextView01);
			textView.setText(view.getString(R.string.selectfontfile));
			textView.setTextColor(Color.BLACK);
			TextView textView2 = (TextView) lDialog.findViewById(R.id.diaTextView02);
			textView2.setText(view.getString(R.string.nosuchfile));
			Button button = (Button) lDialog.findViewById(R.id.diabutton01);
			button.setText(view.getString(R.string.IxraVik_ok));
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					lDialog.dismiss();
				}
			});
		}
	}
}
