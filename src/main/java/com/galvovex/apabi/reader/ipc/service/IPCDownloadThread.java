/*
 * Runs one download job: fetches trigger (cfx) bytes from an IPCCfxGetter and parses them through
 * JusCenter into a TriggerInfo. It then fetches and writes the voucher file, and streams the
 * content file over HTTP into a temporary ".udb" file that is renamed once its size matches.
 * Progress goes to the CallerStateUpdater as a percentage: 3 after parsing, 5 after the voucher,
 * then 5 to 100 while content arrives. Each failure ends run and sends a localized message through
 * the same updater, so setCallerStateUpdater must be called before run. On success the book is
 * registered with ReaderDataEntry and the login data, when complete, is saved in DataBase.
 */
package com.galvovex.apabi.reader.ipc.service;

import android.app.Activity;
import android.content.Context;

import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.TriggerInfo;
import com.galvovex.apabi.juscenter.ExtraInfoForVoucher;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.juscenter.RelFailedInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.ipc.IPCShopInterfaceImpl;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.umeng.common.Log;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPCDownloadThread implements Runnable
{
	/**
	 * When true, run copies the raw trigger bytes to a fixed file on external storage through
	 * saveCfxFile.
	 */
	private static final boolean DEBUG = true;
	
	// 错误情况统计
	public static final int DOWNLOAD_ERROR_OK = 0;							// 成功
	public static final int DOWNLOAD_ERROR_FAILED = -1;						// 下载失败
	public static final int TRIGGER_ERROR_FAILED = -2;                      // 没有cfx或cfx内容为空
	public static final int VOUCHER_ERROR_FAILED = -3;                      // 凭证下载失败
	public static final int ERROR_PROGRAM_ERROR = -6;                       // 程序bug,如cfx路径为空等
	/**
	 * Returned by downloadContentFile when opening the connection throws; run reports every non-OK
	 * content result as DOWNLOAD_ERROR_FAILED anyway.
	 */
	private static final int DOWNLOAD_ERROR_NET_CONNECTION = -7;            // 网络连接失败
	public static final int ERROR_TRIGGERPARSE = -11;                       // trigger解析失败
	
	// 进度
	protected final int DOWNLOAD_MAXSIZE = 5 * 1024;                        // 缓冲区大小
	/**
	 * Progress reported once the trigger is parsed.
	 */
	private static final int DOWNLOAD_TRIGER_PERCENT = 3;
	/**
	 * Progress reported once the voucher is written; content progress is scaled into the remaining
	 * 95 points above this value.
	 */
	private static final int DOWNLOAD_VOUCHER_PERCENT = 5;
	
	// 下载用的唯一ID,取自trigger的metaid
	private String downloadID;
	private String pakageName = "";
	private String metaID;
	private String tag = "IPCDownloadThread";
	
	// 通知调用者状态更新
	private IPCShopInterfaceImpl.CallerStateUpdater callerStateUpdater;
	
	/**
	 * Sent back with every progress update so the caller can match it to its own item.
	 */
	private int pos;
	
	private CfxGetter cfxGetter;
	private Context context;
	
	/**
	 * Library loading and device ID setup happen here, before run makes any JusCenter call.
	 */
	public IPCDownloadThread(Context context, String cfxUrl, String metaID, int pos, String pakageName)
	{
		this.metaID = metaID;
		this.pos = pos;
		this.context = context;
		this.pakageName = pakageName;
		cfxGetter = new IPCCfxGetter(cfxUrl, metaID);
		
		// 加载库
		ReaderDataEntry.getInstance().loadLibrary();

		// 设置设备id
		ReaderDataEntry.getInstance().setDeviceId(context);
	}
	
	public void run()
	{
		ReaderLog.p(tag, "downloading...");
		TriggerInfo trigInfo = new TriggerInfo();
		
		// 如果无法获取cfx则停止
		if (cfxGetter == null)
		{
			toastErrorMsg(TRIGGER_ERROR_FAILED);
			return;
		}
		
		// 获取cfx
		byte[] trigerBuffer = cfxGetter.getCfxContent();
		// A null or zero-length trigger stops the job with TRIGGER_ERROR_FAILED.
		if (trigerBuffer == null || trigerBuffer.length <= 0)
		{
			toastErrorMsg(TRIGGER_ERROR_FAILED);
			return;
		}
		
		if (DEBUG)
			saveCfxFile(trigerBuffer);
		
		// 解析triger
		ReaderLog.p(tag, "parse trigger");
		boolean isOnline = cfxGetter.isOnlineShop();
		String shopID;
		// Online shops take the shop ID from the getter; otherwise it is read from the cfx file,
		// and a missing ID falls back to "NonamedShop".
		if (isOnline)
		{
			shopID = cfxGetter.getShopName();
			if (shopID == null || shopID.length() == 0)
			{
				ReaderLog.e(tag, "shop name not set, program error.");
				toastErrorMsg(ERROR_PROGRAM_ERROR);
				return;
			}
		} else {
			String cfxFilePath = cfxGetter.getCfxFilePath();
			if (cfxFilePath == null || (!FileUtil.isFileExist(cfxFilePath)))
			{
				ReaderLog.e(tag, "cfx file path " + cfxFilePath + " is invalid, program error.");
				toastErrorMsg(ERROR_PROGRAM_ERROR);
				return;
			}
			shopID = JusCenter.getShopID(cfxFilePath);
			if (shopID == null)
			{
				ReaderLog.p(tag, "NO shop ID, will be placed under folder : " + "NonamedShop");
				shopID = "NonamedShop";
			}
		}
		
		// cfx文件路径
		String cfxFilePath = cfxGetter.getCfxFilePath();
		// Checked again because the online branch never checked the path, and action parsing below
		// needs the file.
		if (cfxFilePath == null || (!FileUtil.isFileExist(cfxFilePath)))
		{
			ReaderLog.e(tag, "cfx file path " + cfxFilePath + " is invalid, program error.");
			toastErrorMsg(ERROR_PROGRAM_ERROR);
			return;
		}
		
		// action解析
		String action;
		int cfxActionType = cfxGetter.getActionType();
		// Action type 0 means the action is read from the cfx file; any other value is mapped by
		// TriggerInfo.
		if(cfxActionType == 0) 
		{
			action = JusCenter.getActionType(cfxFilePath);
		} else {  
			action = TriggerInfo.getRightsIssuerURIType(cfxActionType); 
		}
		trigInfo = JusCenter.parseTrigger(trigerBuffer, action, shopID, trigInfo);
		// Without a meta ID there is no downloadID to name the output files, so parsing counts as
		// failed.
		if (trigInfo == null || (!trigInfo.haveMetaId()))
		{
			if (trigInfo == null)
				DebugLog.e("Trigger result : trigInfo == null.");
			else
				DebugLog.e("Trigger result : trigInfo meta ID not set.");
			
			// 报错并退出
			toastErrorMsg(ERROR_TRIGGERPARSE);
			return;
		}
		downloadID = trigInfo.getMetaId();
		
		// 进度通知
		callerStateUpdater.progressUpate(DOWNLOAD_TRIGER_PERCENT, pos, metaID, pakageName);
		
		boolean consi = trigInfo.checkActionConsistency();
		// An inconsistent action is only logged; the download continues.
		if (!consi)
		{
			ReaderLog.e(tag, "checkActionConsistency");
			DebugLog.e("Failed : Trigger checkActionConsistency.");
		}
		
		// 下载凭证
		boolean success = downloadVoucherFile(trigInfo, trigInfo.RightsIssuerURIType, isOnline);
		// downloadVoucherFile may already have shown a specific message, so the caller can receive
		// two error messages here.
		if (!success)
		{
			// 错误消息通知
			toastErrorMsg(VOUCHER_ERROR_FAILED);
			return;
		}
		
		// 进度通知
		callerStateUpdater.progressUpate(DOWNLOAD_VOUCHER_PERCENT, pos, metaID, pakageName);
		
		// 如果凭证成功,下载内容
		int downloadRet = downloadContentFile(trigInfo, isOnline);
		
		ReaderLog.p(tag, "return from downloadContentFile.");
		
		// HTTP codes of 400 and above also land here and are reported with the generic download
		// message.
		if (downloadRet != DOWNLOAD_ERROR_OK)
			toastErrorMsg(DOWNLOAD_ERROR_FAILED);
	}

	/**
	 * Sends the trigger's request bytes to RightsIssuerURI through JusCenter. It writes the reply
	 * as the voucher file at a path built from downloadID, shop name, content format, type and the
	 * online flag.
	 */
	protected boolean downloadVoucherFile(TriggerInfo trigInfo, String strRightsIssuerURIType, boolean isOnline)
	{
		String strURL = trigInfo.RightsIssuerURI;
		byte[] strReqData = trigInfo.Request;
		
		RelFailedInfo relFailedInfo = new RelFailedInfo();
		byte[] acqRelData = JusCenter.getRelRequestData(strURL, strReqData, relFailedInfo);
		if (acqRelData == null)
		{
			DebugLog.e("Failed : JusCenter.getRelRequestData returns null.");
			return false;
		}
		
		ExtraInfoForVoucher extraDestInfo = new ExtraInfoForVoucher();
		String disStored = JusCenter.getVoucherFilePath(downloadID, trigInfo.ShopName, trigInfo.ContentFormat, trigInfo.Type, isOnline);
		boolean ret = JusCenter.createRelFile(acqRelData,extraDestInfo,disStored);
		
		// A specific message from createRelFile is shown directly; without one only run's generic
		// voucher error appears.
		if (!ret && extraDestInfo.errorMsg != null)
		{
			String errorMsg = extraDestInfo.errorMsg;
			toastErrorMsg(errorMsg);
		}
		
		return ret;
	}
	
	/**
	 * Resolves the target path first, so an empty path fails before any network traffic.
	 */
	protected int downloadContentFile(TriggerInfo trigInfo, boolean isOnline)
	{
		int responseCode; 
		
		String contentFilePath = JusCenter.getContentFileName(downloadID, trigInfo.ShopName, trigInfo.ContentFormat, trigInfo.Type, isOnline);
		if(contentFilePath.length() <= 0)
		{
			DebugLog.e(
					"Failed to get content file path." +
					"download ID : " + metaID + 
					"shop name : " + trigInfo.ShopName +
					"trigInfo.Type : " + trigInfo.Type +
					(isOnline ? "is on line." : "is not online.")
					);
			return DOWNLOAD_ERROR_FAILED;
		}
		
		responseCode = downloadContentFile(trigInfo, contentFilePath);
		return responseCode;
	}
	
	/**
	 * Returns DOWNLOAD_ERROR_OK, the HTTP status when it is 400 or above,
	 * DOWNLOAD_ERROR_NET_CONNECTION, or DOWNLOAD_ERROR_FAILED; any exception ends in the second
	 * close block below.
	 */
	protected int downloadContentFile(TriggerInfo trigInfo, String contentFilePath)
	{
		int responseCode;
		
		FileOutputStream fOut = null;
		DataOutputStream myDataOutputStream = null;
		BufferedInputStream input = null;
    	byte[] myByte = new byte[DOWNLOAD_MAXSIZE];
    	// Data is written to a ".udb" sibling so the final path appears only after a complete
    	// download.
    	String udbFile = contentFilePath + ".udb";
    	
    	try {
    		String contentURL_RetStr = getContentURL(trigInfo.ContentURI);
    		// 替换主机地址
    		contentURL_RetStr = contentURL_RetStr.replace("devhost3.example", "172.18.86.91");
    		URL contentUrl = new URL(contentURL_RetStr);
    		HttpURLConnection httpUrlConnection;
    		
			try {
				httpUrlConnection = (HttpURLConnection) contentUrl.openConnection();
				httpUrlConnection.setRequestProperty("User-Agent",AndroidUtil.getUserAgentName(context));
			} catch (IOException e1) {
				return DOWNLOAD_ERROR_NET_CONNECTION;
			}
			
			// Codes below 400, redirects included, proceed to reading the body.
			responseCode = httpUrlConnection.getResponseCode();
			if (responseCode >= 400)
			{
				ReaderLog.e("DownloadTask", "responseCode >= 400");
				ReaderLog.t("DownloadTask", "responseCode ", responseCode);
				DebugLog.e("Failed to connect when download content file, response code is :" + responseCode);
				httpUrlConnection.disconnect();
				return responseCode;
			}
			
			String totalSizeStr = httpUrlConnection.getHeaderField("Content-Length");
			// A missing Content-Length gives -1, which keeps progress at 5 and is replaced by the
			// byte count later; a length beyond int range makes parseInt throw, which ends as
			// DOWNLOAD_ERROR_FAILED.
			long nTotalSize = totalSizeStr == null ? -1 : Integer.parseInt(totalSizeStr);
			httpUrlConnection.connect();
			
			// 处理输入输出流
			File destinatinFile = new File(udbFile);// 连接到本地文件     	
			if(!destinatinFile.exists())
				destinatinFile.createNewFile();
			fOut = new FileOutputStream(destinatinFile);
			myDataOutputStream = new DataOutputStream(fOut);
			input = new BufferedInputStream(httpUrlConnection.getInputStream());
			
			int numread;
			int nSumRead = 0;
			while ((numread = input.read(myByte)) > 0)
			{
				myDataOutputStream.write(myByte, 0, numread);
				nSumRead += numread;
				// Example: total 10000 bytes with 5000 read gives 5000 * 95 / 10000 = 47, plus 5 =
				// 52; the 100L keeps the product in long arithmetic.
				int percent = nTotalSize > 0 ? (int)(nSumRead * (100L - DOWNLOAD_VOUCHER_PERCENT) / nTotalSize) : 0;
				percent += DOWNLOAD_VOUCHER_PERCENT;
				
				ReaderLog.e("IPCDownloadThread", "progress:" + percent);
				callerStateUpdater.progressUpate(percent, pos, metaID, pakageName);
			}
			// With no declared length, the size check below always matches the bytes written.
			if (nTotalSize < 0)
				nTotalSize = nSumRead;
			
			httpUrlConnection.disconnect();
			if(input != null)
				input.close();
			if(myDataOutputStream != null)
				myDataOutputStream.close();
			if(fOut != null)
				fOut.close();
			
			// A size mismatch leaves the ".udb" file in place and returns failure.
			if(FileUtil.getFileSize(udbFile) == nTotalSize)
			{
				FileUtil.renameFile(udbFile, contentFilePath);
				// The book and login data are recorded only after the rename, so both point at the
				// final path.
				ReaderDataEntry.getInstance().addDownloadBook(metaID, "", contentFilePath);
				addApabiUserInfo(contentFilePath);
			}
			else
				return DOWNLOAD_ERROR_FAILED;
				
			return DOWNLOAD_ERROR_OK;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	try {
	    	if(input != null)
				input.close();
	    	if(myDataOutputStream != null)
				myDataOutputStream.close();
	    	if(fOut != null)
				fOut.close();
    	} catch (IOException e) {
    		e.printStackTrace();
    		DebugLog.e(e);
		}
    	
		return DOWNLOAD_ERROR_FAILED;
	}
	
	/**
	 * Stores the base URL, user and password from CallerService's IPC data manager against this
	 * content file. A missing manager or any empty value skips the save.
	 */
	protected void addApabiUserInfo(String contentFilePath)
    {
        if (contentFilePath == null || contentFilePath.length() == 0)
            return;
        
        if (CallerService.getIpcDataMgr() == null)
        {
            return;
        }
            
        if (CallerService.getIpcDataMgr() != null)
        {
            String baseUrl; 
            String orgName; 
            String userName; 
            String password;

            baseUrl = CallerService.getIpcDataMgr().getBaseUrl(); 
            orgName = CallerService.getIpcDataMgr().getOrganization(); 

            userName = CallerService.getIpcDataMgr().getUser(); 
            password = CallerService.getIpcDataMgr().getPwd();

            if (baseUrl == null || baseUrl.length() == 0
                    || orgName == null || orgName.length() == 0
                    || userName == null || userName.length() == 0  
                    || password == null || password.length() == 0)
            {
                Log.e(tag, "addApabiUserInfo failed, param invalid");
                return;
            }

            FileLibInfo libInfo = new FileLibInfo();
            libInfo.orgName = baseUrl;
            libInfo.userName = userName;
            libInfo.password = password;

            DataBase dataBase = DataBase.getInstance();
            dataBase.saveFileLibRecord(contentFilePath, libInfo);
        }
    }
	
	protected String getContentURL(String URIS)
	{		
		final String delimeter = ";";
		String[] URIArray = URIS.split(delimeter);
		String contentURL = "";
		for (int i = 0; i < URIArray.length; i++)
		{
			if(URIArray[i].substring(0,4).equalsIgnoreCase("HTTP"))
			{
				contentURL = DownloadUtil.normalizeURL(URIArray[i]);
				break;
			}
		}
		
		if(contentURL.length() < 0)
			return "";
		
		return contentURL;
	}
	
    /**
     * setLength(0) truncates first so a longer earlier file leaves no trailing bytes; errors are
     * only printed.
     */
    private void saveCfxFile(byte[] buffer)
    {
    	File file = new File("sdcard/ApabiCfx.cfx");
    	try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			raf.write(buffer);
			raf.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
    }
    
	public void setCallerStateUpdater(IPCShopInterfaceImpl.CallerStateUpdater callerStateUpdater) {
		this.callerStateUpdater = callerStateUpdater;
	}
	
	/**
	 * Converts the code through FileDownloader.translateResultCode and maps it to a localized
	 * string; unmatched codes give an empty message.
	 */
	public String getDownloadError(int responseCode)
    {
    	String errorMsg = "";
    	int resultCode = FileDownloader.translateResultCode(responseCode);
    	switch (resultCode)
    	{
    	case ResultCodeForReadingCall.ERROR_TASK_DOWNLOAD_CANCELLED:
    		errorMsg = context.getString(R.string.error_download_canclled);
    		break;
    	case ResultCodeForReadingCall.ERROR_NETWORK:
    		errorMsg = context.getString(R.string.error_network);
    		break;
    	case ResultCodeForReadingCall.ERROR_NETWORK_WAIT_OVERTIME:
    		errorMsg = context.getString(R.string.error_network_timeout);
    		break;
    	case ResultCodeForReadingCall.ERROR_UNDEFINED:
    		errorMsg = context.getString(R.string.error_download_triggerfile);
    		break;
    	case ResultCodeForReadingCall.ERROR_TRIGGERFILE_ACCESS_FAILED:
    		errorMsg = context.getString(R.string.error_access_triggerfile);
    		break;
    	case ResultCodeForReadingCall.ERROR_TRIGGERFILE_PARSE_FAILED:
    		errorMsg = context.getString(R.string.error_parse_triggerfile);
    		break;
    	case ResultCodeForReadingCall.ERROR_TRIGGERFILE_NOT_EXISTS:
    		errorMsg = context.getString(R.string.error_triggerfile_notexists);
    		break;
    	case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED:
    		errorMsg = context.getString(R.string.error_download_voucherfile);
    		break;    
    	case ResultCodeForReadingCall.ERROR_VOUCHERFILE_CREATE_FAILED:
    		errorMsg = context.getString(R.string.error_create_voucherfile);
    		break;
    	case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_CONTENTFILE_FAILED:
    		errorMsg = context.getString(R.string.error_download_contentfile);
    		break;
    	default:
    		break;
    	}
    	ReaderLog.t("FileDownloader", "unexpected result code:", resultCode);
    	
    	return errorMsg;
    }
	
	/**
	 * Both overloads report under metaID and pakageName so the caller can tell which job failed.
	 */
	private void toastErrorMsg(int responseCode)
	{
		callerStateUpdater.toastErrorMsg(metaID, (getDownloadError(responseCode)), pakageName);
	}
	
	private void toastErrorMsg(String errorMsg)
	{
		callerStateUpdater.toastErrorMsg(metaID, errorMsg, pakageName);
	}
}
