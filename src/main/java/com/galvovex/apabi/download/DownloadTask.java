/*
 * Provides the shared base for download tasks: doInBackground returns -1, so the download itself
 * runs elsewhere, calling these helpers from the background thread. A voucher is fetched through
 * JusCenter into a rights file, and content is streamed into a ".udb" temporary file that is
 * renamed to its final path only when its size matches the expected total. Failures are recorded
 * in mErrorCode, and progress is published as a percent. mStop is set by setStop, onCancelled and
 * onStop, and each download loop checks it per chunk. netWorkCheck blocks the background thread on
 * netWorkCheckLock until onContinueDownload or onStop notifies it, while handler relays requests
 * to the receiver on the UI side.
 */
package com.galvovex.apabi.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galvovex.apabi.dimensionalcode.QRCodeCfxGetter;
import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.juscenter.ExtraInfoForVoucher;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.juscenter.RelFailedInfo;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.apabi.util.WirelessNetworkChecker;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> implements NetWorkCheckDialog.NetWorkCheckCallBack{
	public static final int DOWNLOAD_TRIGER_PERCENT = 3;
	public static final int LOGON_PERCENT = 1;

	/**
	 * Progress reserved before content bytes: the URL download maps received bytes onto 5..100
	 * instead of 0..100.
	 */
	public static final int DOWNLOAD_VOUCHER_PERCENT = 5;
	/**
	 * Published once, only after the finished file has been renamed into place.
	 */
	public static final int DOWNLOAD_OK = 100;

	/**
	 * Zero means success and every failure code is negative, so callers can test the sign of the
	 * value in mErrorCode.
	 */
	public static final int DOWNLOAD_ERROR_OK = 0;
	public static final int DOWNLOAD_ERROR_FAILED = -1;
	public static final int TRIGGER_ERROR_FAILED = -2;
	public static final int VOUCHER_ERROR_FAILED = -3;
	public static final int LOGON_ERROR_FAILED = -4;
	public static final int ERROR_CANCELLED = -5;// 用户退出
	public static final int ERROR_PROGRAM_ERROR = -6;// 程序错误
	public static final int DOWNLOAD_ERROR_NET_CONNECTION = -7;// 网络连接错误
	public static final int DOWNLOAD_ERROR_NET_NO_RESPONSE = -8;// 服务器未响应
	public static final int ERROR_TRIGGERPATHERROR = -9;
	public static final int ERROR_TRIGGERFILEIO = -10;
	public static final int ERROR_TRIGGERPARSE = -11;
	public static final int DOWNLOAD_CONTENT_FAILED = -12;
	public static final int VOUCHER_FILE_WRITE = -13;

	/**
	 * Message codes for handler.
	 */
	protected final int NET_WORK_CHECK = 0;
	protected final int REFESH_READER_SHELF = 1;
	protected final int QR_BORROW_SUCCESS = 2;
	protected final int QR_BORROWED = 3;
	/**
	 * Read buffer of 5120 bytes, allocated once per download call.
	 */
	protected final int DOWNLOAD_MAXSIZE = 5 * 1024;

	/**
	 * Stays -1 until onPostExecute stores the task's result.
	 */
	protected int mResult = -1;
	/**
	 * Volatile because it is written from other threads and polled by the background read loops.
	 */
	protected volatile Boolean mStop = false;
	protected boolean mIsActivityVisible = false;
	// 下载状态，取值见 DOWNLOAD_STATUS_*
	protected int mStatus = DOWNLOAD_STATUS_DOING;
	protected String mDownloadID = "";
	protected String mPowerId = "";
	/**
	 * Set to the final path only after a successful rename, and also used by setStop as the key of
	 * the saved status.
	 */
	protected String mContentFilePath = "";
	/**
	 * Stays null until downloadVoucherFile writes a voucher successfully.
	 */
	protected String mVoucherFilePath = null;
	protected String mError = ""; 
	protected int mErrorCode = 0;
	/**
	 * Cleared by LocalDownloadTask.
	 */
	protected boolean mAddBookInfoWhenDownloaded = true;

	protected DownloadEnvironment mDownloadEnv = null;
	private static final boolean DEBUG = true;
	/**
	 * Static, so one monitor is shared by every task; each notify wakes only one waiting thread.
	 */
	public static final Object netWorkCheckLock = new Object();
	/**
	 * The fresh download path publishes only even percentages, which halves the number of UI
	 * updates.
	 */
	private static final int REFRESH_RATE = 2;

	// 给阅读器通知
	protected DownloadReceiver mReceiver = null;
	protected Context context = null;
	protected CfxGetter mCfxGetter = null;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		return -1;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Stored before notifying, so listeners that call getResult already see the new value.
		mResult = result;
		super.onPostExecute(result);
		ReaderDataEntry.getInstance().notifyDownloadDataChanged();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		// The read loops only notice this at their next chunk, so cancellation is not immediate.
		mStop = true;
		super.onCancelled();
	}

	public int getTaskType()  // 0 为默认
	{
		// Subclasses override this to report their own type.
		return DownloadCenter.DWONLOADTASK_NULL;
	}

	public int getResult() {
		return mResult;
	}

	public void setStop(boolean stop) {
		if (stop) {
			// The status is persisted before the flag flips, keyed by the current
			// mContentFilePath.
			DataBase.getInstance().saveDownloadStatus(mContentFilePath, DOWNLOAD_STATUS_PAUSE);
		} else {
			DataBase.getInstance().saveDownloadStatus(mContentFilePath, DOWNLOAD_STATUS_DOING);
		}
		 mStop = stop;
	}

	String getDownloadID() {
		return mDownloadID;
	}

	public String getError() {
		return mError;
	}

	public void setActivityVisible(boolean visible) {
		mIsActivityVisible = visible;
	}

	public String getContentFilePath() {
		return mContentFilePath;
	}

	public String getVoucherFilePath() {
		return mVoucherFilePath;
	}
	
	protected String getContentURL(String URIS)
	{
		final String[] contentUrls = URIS.split(";");
		String contentUrl = "";
		for (String uriPart : contentUrls) {
			if (uriPart.substring(0, 4).equalsIgnoreCase("HTTP")) {
				contentUrl = DownloadUtil.normalizeURL(uriPart);
				break;
			}
		}
		
		if (contentUrl.length() < 0) {
			return "";
		}
		
		return contentUrl;
	}
	
	protected boolean downloadVoucherFile(TriggerInfo trigInfo, String action) {
		return downloadVoucherFile(trigInfo, action, true);
	}
	
	/**
	 * Sends the trigger's request to its rights issuer and writes the reply as a rel file;
	 * mVoucherFilePath changes only on success.
	 */
	protected boolean downloadVoucherFile(TriggerInfo trigInfo, String action, boolean online) {
		String strURL = trigInfo.RightsIssuerURI;
		final RelFailedInfo failedInfo = new RelFailedInfo();
		final byte[] resultData = JusCenter.getRelRequestData(strURL, trigInfo.Request, failedInfo);
		// A null reply means the request failed, and failedInfo explains why.
		if (resultData == null) {
			DebugLog.e("Failed : JusCenter.getRelRequestData returns null.");
			setError(failedInfo);
			return false;
		}
		final ExtraInfoForVoucher extraDestInfo = new ExtraInfoForVoucher();

		String voucherFilePath = null;
		// A path from the download environment takes precedence over the one JusCenter derives
		// from the trigger.
		if (mDownloadEnv != null) {
			voucherFilePath = mDownloadEnv.getVoucherPath();
		}

		if (voucherFilePath == null) {
			voucherFilePath = JusCenter.getVoucherFilePath(mDownloadID, trigInfo.ShopName,
					trigInfo.ContentFormat, trigInfo.Type, online);
		}

		boolean success = JusCenter.createRelFile(resultData, extraDestInfo, voucherFilePath);

		if (success) {
			mVoucherFilePath = voucherFilePath;

			return true;
		} else {
			DebugLog.e("Failed : JusCenter.createRelFile.");

			// The message is copied only when one exists, so an earlier mError survives otherwise.
			if (extraDestInfo.errorMsg != null) {
				mError = extraDestInfo.errorMsg;
			}

			setError(extraDestInfo);
			return false;
		}
	}

	private void setError(ExtraInfoForVoucher extraDestInfo) {
		// Codes other than -1 and -2 leave mErrorCode unchanged.
		switch(extraDestInfo.errorCode) {
		case -1:
			mErrorCode = VOUCHER_FILE_WRITE;
			break;

		case -2:
			mErrorCode = VOUCHER_ERROR_FAILED;
			break;
		}
	}

	private void setError(RelFailedInfo failedInfo) {
		if (failedInfo == null) {
			return;
		}

		if (!failedInfo.isFailed()) {
			return;
		}

		// An HTTP error code of -1 is treated as no response and any other value as a connection
		// error; failures that are neither kind keep the previous code.
		if (failedInfo.isConnectionFailed) {
			mErrorCode = failedInfo.errorCodeOfHttpRequest == -1 ? DOWNLOAD_ERROR_NET_NO_RESPONSE : DOWNLOAD_ERROR_NET_CONNECTION;
		} else if (failedInfo.isProgramError) {
			mErrorCode = ERROR_PROGRAM_ERROR;
		}
	}

	/**
	 * Returns the whole file in one array, or null with ERROR_TRIGGERPATHERROR for a missing path
	 * or file and ERROR_TRIGGERFILEIO for any exception.
	 */
	protected byte[] loadTrigerFile(String path) {
		if (path == null) {
			this.mErrorCode = ERROR_TRIGGERPATHERROR;
			return null;
		}
		FileInputStream trigerInput = null;
		DataInputStream dtrigerInput = null;
		try {
			File trigerFile = new File(path);
			if (!trigerFile.exists()) {
				this.mErrorCode = ERROR_TRIGGERPATHERROR;
				return null;
			}
			trigerInput = new FileInputStream(trigerFile);
			dtrigerInput = new DataInputStream(trigerInput);
			// The buffer is sized from available(), and the single read fills it.
			byte[] trigerBuffer = new byte[dtrigerInput.available()];
			dtrigerInput.read(trigerBuffer);
			
			if (dtrigerInput != null) {
				dtrigerInput.close();
			}
			if (trigerInput != null) {
				trigerInput.close();
			}
			return trigerBuffer;

		} catch (Exception e) {
			e.printStackTrace();
			this.mErrorCode = ERROR_TRIGGERFILEIO;
			try {
				if (trigerInput != null) {
					trigerInput.close();
				}
			} catch (IOException i) {
				i.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Resumes a partial ".udb" file with a Range request if one exists, otherwise downloads from
	 * scratch; in both cases the size check at the end decides success.
	 */
	protected int downloadContentFile(TriggerInfo trigInfo) {
		if (trigInfo == null || trigInfo.ContentFilePath == null || trigInfo.ContentFilePath.length() == 0) {
			return DOWNLOAD_ERROR_FAILED;
		}
		final String contentFilePath = trigInfo.ContentFilePath;
		RandomAccessFile raFile = null;
		DataOutputStream dos = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		HttpURLConnection con = null;
		byte[] buffer = new byte[DOWNLOAD_MAXSIZE];
		// A non-empty ".udb" file left over from an earlier run is what selects the resume branch.
		String downFile = contentFilePath + ".udb";
		try {
			String contentUrl = getContentURL(trigInfo.ContentURI);
			
			// 将测试地址中的机器名替换为IP
			contentUrl = contentUrl.replace("devhost3.example", "172.18.86.91");
			URL link = new URL(contentUrl);
			try {
				con = (HttpURLConnection) link.openConnection(); 
				
				con.setRequestProperty("User-Agent", 
						AndroidUtil.getUserAgentName(context));
			} catch (IOException e) {
				this.mErrorCode = DOWNLOAD_ERROR_NET_CONNECTION;
				return DOWNLOAD_ERROR_NET_CONNECTION;
			}
			
			// Ten-second limits for both connecting and reading.
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			
			int responseCode;
			long totalSize;
			int numRead;
			
			if (FileUtil.isFileExist(downFile) && !FileUtil.isEmptyFile(downFile, false)) {
				// Fetched with a separate request, because the ranged response would only describe
				// the remaining bytes.
				totalSize = getTotalSizeOfContentFile(trigInfo);
				// This also catches DOWNLOAD_ERROR_NET_CONNECTION (-7) returned from that call.
				if (totalSize <= 0) {
					if (DEBUG) {
						DebugLog.e("resume download : totalSize <= 0");
					}
					this.mErrorCode = DOWNLOAD_ERROR_NET_CONNECTION;
					return this.mErrorCode;
				}
				
				// 用户退出
				if (this.mStop) {
					this.mErrorCode = ERROR_CANCELLED;
					con.disconnect();
					return this.mErrorCode;
				}
				
				long downloadSize = FileUtil.getFileSize(downFile);
				// With 4000 bytes already on disk, this asks for "bytes=4000-".
				con.setRequestProperty("RANGE", "bytes=" + downloadSize + "-");
				con.connect();
				responseCode = con.getResponseCode();
				
				if (responseCode >= 400) {
					if (DEBUG) {
						DebugLog.e("resume download : responseCode >= 400");
					}
					
					this.mErrorCode = responseCode == -1 ? DOWNLOAD_ERROR_NET_NO_RESPONSE : DOWNLOAD_CONTENT_FAILED;
					con.disconnect();
					return this.mErrorCode;
				}

				raFile = new RandomAccessFile(downFile, "rw");
				// Any other success code, such as 206, appends at the seek position after the
				// existing bytes.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// 服务器返回完整内容，从头写入
					raFile.setLength(0);
					downloadSize = 0;
				}
				
				raFile.seek(downloadSize);
				InputStream inputStream = con.getInputStream();
				if (inputStream == null) {
					if (DEBUG) {
						DebugLog.e("resume download : getInputStream is null.");
					}
					this.mErrorCode = DOWNLOAD_CONTENT_FAILED;
					con.disconnect();
					return this.mErrorCode;
				}
				
				bis = new BufferedInputStream(inputStream);
				// Progress covers the whole file, so 4000 of 10000 bytes resumes at 40.
				int old = (int) (downloadSize * 100 / totalSize); // old progress. its value is between [0, 100].
				while ((numRead = bis.read(buffer)) > 0) {
					// Uses the same monitor that onContinueDownload holds while it clears mStop.
					synchronized (this) {
						if (mStop) {
							this.mErrorCode = ERROR_CANCELLED;
							break;
						} 
					}
					raFile.write(buffer, 0, numRead);
					downloadSize += numRead;
					int cur = (int) (downloadSize * 100 / totalSize); // progress
					// Publishes every change of one whole percent.
					if(old != cur) {
						// 进度更新
						publishProgress(cur);
						old = cur;
					}
				}
			} else {
					
					// getResponseCode opens the connection itself, so the later connect() call has
					// no further effect.
					responseCode = con.getResponseCode(); 
					
					if (responseCode >= 400) {
						ReaderLog.e("DownloadTask", "responseCode >= 400");
						ReaderLog.t("DownloadTask", "responseCode ", responseCode);
						if (DEBUG) {
							DebugLog.e("Failed to connect when download content file, response code is :"
									+ responseCode);
						}
						
						this.mErrorCode = responseCode == -1 ? DOWNLOAD_ERROR_NET_NO_RESPONSE : DOWNLOAD_CONTENT_FAILED;
						// Returns the raw HTTP status, while mErrorCode holds the mapped code.
						return responseCode;
					}
					
					final String totalSizeStr = con.getHeaderField("Content-Length");
					// A missing Content-Length becomes -1, meaning the total is unknown.
					totalSize = totalSizeStr == null ? -1 : Integer.parseInt(totalSizeStr);
					
					con.connect();
					
					// 用户退出
					if (this.mStop) {
						this.mErrorCode = ERROR_CANCELLED;
						return this.mErrorCode;
					}
					
					File file = new File(downFile);
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					dos = new DataOutputStream(fos);
					bis = new BufferedInputStream(con.getInputStream());
					long downloadSize = 0;
					int MAX_PERCENT = 5;
					int old = 0; // old progress. its value is between [0, 100].
					while ((numRead = bis.read(buffer)) > 0) {
						
						// 用户退出
						if (this.mStop) {
							this.mErrorCode = ERROR_CANCELLED;
							break;
						}
						dos.write(buffer, 0, numRead);
						downloadSize += numRead;
						// With 10000 total and 5000 received: 5000*95/10000 = 47, plus 5 gives 52;
						// with an unknown total the value stays at old.
						int cur = totalSize > 0 ? (int) (downloadSize * (100 - MAX_PERCENT) / totalSize) + MAX_PERCENT : old; // progress
						if(cur % REFRESH_RATE == 0 && old != cur) {
							// The value 100 is held back until the size check and rename succeed.
							if(cur < DOWNLOAD_OK) {
								// 进度更新
								publishProgress(cur);
							}
							old = cur;
						}
					}
					if (totalSize < 0) {
						// With no length header, whatever arrived counts as complete, so the size
						// check below passes.
						totalSize = downloadSize;
					}
				}

			// Stopping while data was still arriving counts as a cancellation.
			if ((this.mStop) && (numRead > 0)) {
				this.mErrorCode = ERROR_CANCELLED;
			}
			con.disconnect();
			bis.close();
			if( dos != null) {
				dos.close();
			} 
			if( fos != null) {
				fos.close();
			} 
			if( raFile != null) {
				raFile.close();
			}
			
			// Returns before the size check, which leaves the ".udb" file on disk for a later
			// resume.
			if (this.mErrorCode == ERROR_CANCELLED) {
				//进度中断
				if (DEBUG) {
					DebugLog.e( "this.mErrorCode == ERROR_CANCELLED" );
				}
				return this.mErrorCode;
			}
			// A size mismatch keeps the temporary file and reports DOWNLOAD_CONTENT_FAILED.
			if (FileUtil.getFileSize(downFile) == totalSize) {
				FileUtil.renameFile(downFile, contentFilePath);
				this.mContentFilePath = contentFilePath;
				publishProgress(DOWNLOAD_OK); //全部下载完毕，通知进度，否则一直停留在99%
			} else {
				this.mErrorCode = DOWNLOAD_CONTENT_FAILED;
				return this.mErrorCode;
			}
			
			return DOWNLOAD_ERROR_OK;
		} catch (Exception e) {  
			e.printStackTrace(); 
			try {
				if (bis != null) {
					bis.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (raFile != null) {
					raFile.close();
				}
				if (con != null) {
					con.disconnect();
				}
			} catch (IOException i) {  
				  i.printStackTrace(); 
				  if (DEBUG) {
					  DebugLog.e(i);
				  }					
			} 
			if (DEBUG) {
				DebugLog.e(e);
			}					
			return DOWNLOAD_ERROR_FAILED;
		}
	}
	
	/**
	 * Asks the UI only on a mobile network, then blocks until the user answers; this must run on
	 * the background thread, because it waits on netWorkCheckLock.
	 */
	private void netWorkCheck(long fileSize) {
		//非移动网络联网，无须询问，直接下载
		if( !WirelessNetworkChecker.isMobileType( context ) ) {
			return;
		}
		Message msg = new Message();
		msg.what = NET_WORK_CHECK;
		Bundle args = new Bundle();
		args.putLong( "fileSize", fileSize);
		msg.setData( args );
		// handler hands the size to mReceiver.netWorkCheck, which answers through
		// onContinueDownload or onStop.
		handler.sendMessage( msg );
		synchronized( netWorkCheckLock ) {
			try {
				netWorkCheckLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 下载cfx文件
	 * 
	 * @param linkUrl
	 *            文件地址
	 * @return 下载CFX文件的结果
	 */
	protected int downloadContentFile(String linkUrl) {
		if(linkUrl == null) {
			mErrorCode = DownloadTask.ERROR_PROGRAM_ERROR;
			return DOWNLOAD_ERROR_FAILED;
		}
		// The final path is derived from the link under the online shop warehouse name; without
		// one there is nowhere to save the file.
		String contentFilePath = JusCenter.getContentFileName( linkUrl, JusCenter.ONLINESHOP_WAREHOUSE_NAME );
		if(contentFilePath == null){
			mErrorCode = DownloadTask.ERROR_PROGRAM_ERROR;
			return DOWNLOAD_ERROR_FAILED;
		}
		DataOutputStream dos = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		byte[] buffer = new byte[DOWNLOAD_MAXSIZE];
		String downFile = contentFilePath + ".udb";
		HttpURLConnection con = null;
		try {
			File file = new File(downFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			
			final String contentUrl = getContentURL(linkUrl);
			URL link = new URL(contentUrl);
			con = (HttpURLConnection) link.openConnection(); 
			
			con.setRequestProperty("User-Agent", 
					AndroidUtil.getUserAgentName(context));
			
			int responseCode = con.getResponseCode(); 
			
			// Returns the raw status; the temporary file is deleted only if it is still empty.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				ReaderLog.e("DownloadTask", "responseCode != HttpStatus.SC_OK");
				mErrorCode = responseCode == -1 ? DOWNLOAD_ERROR_NET_NO_RESPONSE : DOWNLOAD_CONTENT_FAILED;
				con.disconnect();
				if (file.length() == 0) {
					file.delete();
				}
				return responseCode;
			}
			
			final long totalSize = con.getContentLength();
			con.connect();									
			fos = new FileOutputStream(file);
			dos = new DataOutputStream(fos);
			bis = new BufferedInputStream(con.getInputStream());
			long lSize = totalSize;
			int len;
			long bytesRead = 0;
			// The stop check follows the read, so the chunk read when mStop is seen is not
			// written.
			while (((len = bis.read(buffer)) > 0) && (!mStop)) {

				dos.write(buffer, 0, len);
				
				bytesRead += len;
				// With 3000 of 10000 bytes: 3000*95/10000 = 28, plus 5 gives 33; an unknown length
				// stays at 5, and progress is published every chunk.
				int cur = lSize > 0 ? (int) (bytesRead * (100L - DOWNLOAD_VOUCHER_PERCENT) / lSize) + DOWNLOAD_VOUCHER_PERCENT : DOWNLOAD_VOUCHER_PERCENT;
				// 进度更新
				publishProgress(cur);

			}
			if (lSize < 0) {
				lSize = bytesRead;
			}
			if ((mStop) && (len > 0)) {
				mErrorCode = ERROR_CANCELLED;
			}
			con.disconnect();
			bis.close();
			dos.close();
			fos.close();
			if (mErrorCode == ERROR_CANCELLED) {
				return mErrorCode;
			}
			
			// The file is renamed and recorded under mDownloadID only when its size matches the
			// expected total.
			if (FileUtil.getFileSize(downFile) == lSize) {
				FileUtil.renameFile(downFile, contentFilePath);
				this.mContentFilePath = contentFilePath;
				ReaderDataEntry.getInstance().addDownloadBook(mDownloadID, "", contentFilePath);
			} else {
				mErrorCode = DOWNLOAD_CONTENT_FAILED;
				return mErrorCode;
			}
			
			return DOWNLOAD_ERROR_OK;
		} catch (Exception e) {  
			try {
				if (bis != null) {
					bis.close();
				}
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException i) {  
				  i.printStackTrace(); 
			} 
			if (con != null) {
				con.disconnect();
			}
			File tempFile = new File(downFile);
			if (tempFile.length() == 0) {
				tempFile.delete();
			}
			mErrorCode = DownloadTask.DOWNLOAD_ERROR_FAILED;
			return DOWNLOAD_ERROR_FAILED;
		} 
	}
	
	/**
	 * Reads Content-Length from its own request and returns -1 on most failures, but returns
	 * DOWNLOAD_ERROR_NET_CONNECTION when the connection cannot be opened; both results are at most
	 * zero.
	 */
	protected int getTotalSizeOfContentFile(TriggerInfo trigInfo) {
		final String contentUrl = getContentURL(trigInfo.ContentURI);
		URL link;
		try {
			link = new URL(contentUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			return -1;
		}

		HttpURLConnection con;
		try {
			con = (HttpURLConnection) link.openConnection();
			con.setRequestProperty("User-Agent", 
					AndroidUtil.getUserAgentName(context));
		} catch (IOException e) {
			this.mErrorCode = DOWNLOAD_ERROR_NET_CONNECTION;
			return DOWNLOAD_ERROR_NET_CONNECTION;
		}

		try {
			con.connect();
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}

		int responseCode;
		try {
			responseCode = con.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			con.disconnect();
			return -1;
		}

		if (responseCode >= 400) {

			this.mErrorCode = responseCode == -1 ? DOWNLOAD_ERROR_NET_NO_RESPONSE : DOWNLOAD_CONTENT_FAILED;
			con.disconnect();
			return -1;
		}
		
		final String totalSize = con.getHeaderField("Content-Length");
		con.disconnect();

		return Integer.parseInt(totalSize);
	}

	/**
	 * 处理下载过程中的界面消息
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Messages are dropped until both the receiver and the context are set.
			if( mReceiver == null || context == null ) {
				return;
			}
			switch( msg.what ){
			case NET_WORK_CHECK:
				long fileSize = msg.getData().getLong("fileSize");
				// Passes this task as the callback, so the user's answer reaches
				// onContinueDownload or onStop.
				mReceiver.netWorkCheck( context, fileSize, DownloadTask.this );
				break;
			case REFESH_READER_SHELF:
				mReceiver.refreshReaderShelf();
				break;
			case QR_BORROW_SUCCESS:
				mReceiver.onQRBorrowSuccess();
				break;
			// QR_BORROWED and other codes do nothing here.
			default:	
			}
		}
	};

	public static final String CFX_FILE_PATH = "/cfxFiles";

	/**
	 * Saves the shop's base URL and credentials for the file, but only while the shop's static
	 * books manager exists.
	 */
	protected void addApabiUserInfo( String contentFilePath ){
		if(ApabiShopActivity.mApabiBooksMgr != null){
			FileLibInfo fileLibInfo = new FileLibInfo();
			String orgName = ApabiShopActivity.mApabiBooksMgr.getBaseUrl();
			fileLibInfo.filePath = contentFilePath;
			fileLibInfo.orgName = orgName;
			fileLibInfo.userName = ApabiShopActivity.mApabiBooksMgr.getUser();
			fileLibInfo.password = ApabiShopActivity.mApabiBooksMgr.getPwd();
			DataBase.getInstance().saveFileLibRecord(contentFilePath, fileLibInfo);
		}
	}

	/**
	 * 添加二维码借阅用户信息
	 * 该操作只实现了根据cfx文件路径即书籍路径保存信息
	 * @param contentFilePath
	 */
	protected void addQRCodeUserInfo( String contentFilePath ) {
		if(mCfxGetter == null)
			return;
		// The cast fails unless mCfxGetter is a QRCodeCfxGetter.
		QRCodeCfxGetter contentGetter = (QRCodeCfxGetter) mCfxGetter;
		String orgName = contentGetter.getBaseUrl();
		FileLibInfo fileLibInfo = new FileLibInfo();
		fileLibInfo.filePath = contentFilePath;
		fileLibInfo.orgName = orgName;
		fileLibInfo.userName = contentGetter.getUserName();
		fileLibInfo.password = contentGetter.getPwd();
		DataBase.getInstance().saveFileLibRecord(contentFilePath, fileLibInfo);
	}
	
	/**
	 * Persisted through DataBase by setStop.
	 */
	public static final int DOWNLOAD_STATUS_OK = 0;
	public static final int DOWNLOAD_STATUS_DOING = 1;
	public static final int DOWNLOAD_STATUS_PAUSE = 2;
	public static final int DOWNLOAD_STATUS_ERROR = 3;
	public static final int DOWNLOAD_STATUS_WAITING = 4;

	@Override
	public void onContinueDownload() {
		synchronized( netWorkCheckLock ){
			// Wakes the thread blocked in netWorkCheck, and then clears any stop request.
			netWorkCheckLock.notify();
		}
		synchronized( this ){
			mStop = false;
		}
	}

	@Override
	public void onStop() {
		// The stop flag is set before the waiting thread is woken, so that thread sees the stop
		// once it resumes.
		setStop( true );
		synchronized( netWorkCheckLock ){
			netWorkCheckLock.notify();
		}
	}
}
