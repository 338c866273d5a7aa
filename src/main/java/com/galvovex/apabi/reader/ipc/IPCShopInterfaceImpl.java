/*
 * Serves the shop IPC interface on the binder side: a remote caller checks for, downloads or
 * cancels books keyed by meta ID, and logs in or hands over login details. Downloads run as an
 * IPCDownloadThread on a new Thread and login runs as a LoginTask. Each is given the current
 * CallerStateUpdater at creation, so the updater must be set before those calls for their reports
 * to reach it. Download bookkeeping lives in the shared IPC data manager from CallerService, which
 * is what the downloading check and cancel consult. The constructor's context goes to every
 * download and login, and the no-argument constructor leaves it null.
 */
package com.galvovex.apabi.reader.ipc;

import android.content.Context;
import android.os.RemoteException;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.ipc.domain.BookInfo;
import com.galvovex.apabi.reader.ipc.service.CallerService;
import com.galvovex.apabi.reader.ipc.service.IPCDownloadThread;
import com.galvovex.apabi.reader.ipc.service.LoginTask;
import com.galvovex.apabi.util.FileUtil;

public class IPCShopInterfaceImpl extends IPCShopInterface.Stub {
	private Context context = null;

	private CallerStateUpdater callerStateUpdater = null;
	private IPCDownloadThread iPCDownloader = null;

	public IPCShopInterfaceImpl() {
	}

	public IPCShopInterfaceImpl(Context context) {
		this.context = context;
	}

	@Override
	public boolean bookIsExsit(String metaID) throws RemoteException {
		// The two resets run before the directory name is read, so the path is built against the
		// reset names; getContentFilePath skips them and uses whatever directory is current.
		JusCenter.resetOnlineShopApabiCurrentName();
		JusCenter.resetDefaultOnlineShopDirName();
		String contentFilePath = JusCenter.getContentFileName(metaID,
				JusCenter.getApabiCurrentDirName(),
				2);

		return FileUtil.isFileExist(contentFilePath);

	}
	
	@Override
	public String getContentFilePath(String metaID) throws RemoteException {
		String contentFilePath = JusCenter.getContentFileName(metaID,
				JusCenter.getApabiCurrentDirName(),
				2);
		return contentFilePath;
		
	}

	@Override
	public BookInfo getBook(BookInfo param) throws RemoteException {
		return param;
	}

	@Override
	public void downloadBook(String cfxUrl, String metaID, int pos, String pakageName) throws RemoteException {
		IPCDownloadThread downloader = new IPCDownloadThread(context, cfxUrl, metaID, pos, pakageName);
		// Only the most recent downloader is kept in this field; earlier ones remain known only to
		// the data manager.
		iPCDownloader = downloader;
		downloader.setCallerStateUpdater(callerStateUpdater);
		JusCenter.resetOnlineShopApabiCurrentName();
		JusCenter.resetDefaultOnlineShopDirName();
		new Thread(downloader).start();

		// It is registered under metaID, the key that bookIsDownloading and cancleDownload look
		// up.
		addDownloadTask(metaID, downloader);
	}

	@Override
	public boolean bookIsDownloading(String metaID) throws RemoteException {
		return isDownloading(metaID);
	}

	@Override
	public void login(String baseUrl, String orgnization, String user, String pwd, boolean retry) throws RemoteException {
		LoginTask loginTask = new LoginTask();
		loginTask.initTask(context, baseUrl, orgnization, user, pwd, retry);
		loginTask.setCallerStateUpdater(callerStateUpdater);
		// The inputs are supplied through initTask, so execute gets an empty argument array.
		loginTask.execute(new String[0]);
		
	}

	@Override
	public void cancleDownload(String metaID) throws RemoteException {
		cancleDowloadTask(metaID);
	}

	@Override
	public void setLoginInfoToServer(String org, String userName, String pwd, String token) throws RemoteException {
		CallerService.getIpcDataMgr().setUserInfo("", org, userName, pwd, token);
	}

	@Override
	public boolean readerIsInited() throws RemoteException {
		return ReaderDataEntry.getInstance().isReaderInitialized();
	}

	private void addDownloadTask(String metaID, Runnable runnable) {
		CallerService.getIpcDataMgr().addDownloadTask(metaID, runnable);
	}

	private void cancleDowloadTask(String metaID) {
		CallerService.getIpcDataMgr().cancalDownloadTask(metaID);
	}

	private boolean isDownloading(String metaID) {
		return CallerService.getIpcDataMgr().bookIsDownloading(metaID);
	}

	public void setCallerStateUpdater(CallerStateUpdater callerStateUpdater) {
		this.callerStateUpdater = callerStateUpdater;
	}

	public CallerStateUpdater getCallerStateUpdater() {
		return callerStateUpdater;
	}

	/**
	 * Receives download progress, both overall and per item with book and item names, the login
	 * outcome, and error messages tagged with a package name.
	 */
	public interface CallerStateUpdater {
		public void progressUpate(int progress, int itemProgress, String bookName, String itemName);

		public void loginResult(boolean ifOk);
		
		public void toastErrorMsg(String title, String message, String pakageName);
	}

}
