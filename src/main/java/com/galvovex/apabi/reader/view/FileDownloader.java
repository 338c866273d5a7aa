/*
 * Reads a local cfx file fully into memory, takes a meta ID from its bytes, and starts a
 * LocalDownloadTask that uses this object as its DownloadReceiver. run() shows a horizontal
 * progress dialog, onUpdateProgress() moves it, and onFinished() dismisses it, maps the raw result
 * through translateResultCode() and forwards it to the OnDownloadFile receiver.
 * setDownloadEnvironment() must be called before run() for the environment to reach the task. The
 * content path is captured in onFinished() only when the environment reports no content file, and
 * getFilePath() returns null until then.
 */
package com.galvovex.apabi.reader.view;

import android.app.ProgressDialog;
import android.content.Context;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.DownloadEnvironment;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.LocalDownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.cebx.OnDownloadFile;
import com.galvovex.apabi.util.DebugLog;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载文件，高效图网的cfx文件。 通常用法是先调用run(),在onFinished()（注意，是非UI线程）中，得到文件信息，get完
 * 此文件后调用getFilePath()得到实际文件位置。注意，此类不负责cfx文件的删除。
 */
public class FileDownloader extends DownloadReceiver {

	/**
	 * 下载进度对话框
	 */
	private ProgressDialog mProgressDialog = null;

	/**
	 * 文档路径
	 */
	private String mFilePath = null;

	/**
	 * 本地下载任务
	 */
	private LocalDownloadTask mTask = null;

	/**
	 * 文档下载器
	 */
	private OnDownloadFile mReceiver = null;

	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 下载环境
	 */
	private DownloadEnvironment mDownloadEnv = null;

	/**
	 * 设置下载环境
	 * @param downloadEnvProvider 下载环境
	 */
	public void setDownloadEnvironment(DownloadEnvironment downloadEnvProvider) {
		// Also read in onFinished(), where a null environment means no content path is recorded.
		this.mDownloadEnv = downloadEnvProvider;
	}

	/**
	 * @param view
	 * @param receiver
	 * @param cfxPath
	 */
	public void run(Context view, final OnDownloadFile receiver,
			final String cfxPath) {
		// 需确保cfx文件存在。
		ReaderDataEntry.getInstance().loadLibrary();

		// Stored before the task starts, since onFinished() forwards every outcome to it.
		this.mReceiver = receiver;
		// The dialog is shown before the task exists, so it is visible for the whole transfer.
		this.mProgressDialog = new ProgressDialog(view);
		this.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
		this.mProgressDialog.setMessage(view.getText(R.string.downloading));

		this.mProgressDialog.show();
		this.context = view;
		this.mTask = new LocalDownloadTask();

		// 下载环境
		if (mDownloadEnv != null
				&& mDownloadEnv.getVoucherPath() != null)
			mTask.setDownloadEnvironment(mDownloadEnv);

		// Presents the file at cfxPath to the task; action type and failure reason are fixed at 0,
		// with no shop.
		CfxGetter cfxGetter = new CfxGetter () {

			@Override
			public int getActionType() {
				return 0;
			}

			@Override
			public byte[] getCfxContent() {
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(cfxPath,"r");
					// The whole file is read into one array sized from this length.
					int len = (int)raf.length();
					// An empty file yields null rather than an empty array.
					if (len == 0)
						return null;
					byte[] ret = new byte[len];
					// A read that returns neither -1 nor len is logged and yields null; for
					// example len 100 and rc 60 gives null.
					int rc = raf.read(ret);
					if (rc != -1 && rc != len) {
						ReaderLog.e("FileDownloader", "IO, program error.");
						return null;
					}
					return ret;
				} catch (FileNotFoundException e) {
					DebugLog.e(e);
					e.printStackTrace();
				} catch (IOException e) {
					DebugLog.e(e);
					e.printStackTrace();
				} finally {
					// Closing is attempted on every path; a close failure is only logged.
					if (raf != null) {
						try {
							raf.close();
						} catch (IOException e) {
							DebugLog.e(e);
						}
					}
				}
				// Reached only after a caught exception, so read errors also yield null.
				return null;

			}

			@Override
			public String getCfxFilePath() {
				return cfxPath;
			}

			@Override
			public int getFailedReason() {
				return 0;
			}

			@Override
			public String getShopName() {
				return null;
			}

			@Override
			public boolean isOnlineShop() {
				return false;
			}

		};

		// parse metaid of this book.
		byte[] content = cfxGetter.getCfxContent();
		// The content read here may be null; metaId is filtered only when it is non-null.
		String metaId = JusCenter.getMetaIdByParseTrigger(content);
		if (null != metaId)
			metaId = FileUtil.filterInvalidChar(metaId);

		// Passing this makes onFinished() and onUpdateProgress() the task's callbacks.
		mTask.init(cfxGetter, this, view, metaId);
		this.mTask.execute(new String[] { });
	}

	@Override
	public void onFinished(int resultCode, DownloadResult data) {
		// 隐藏进度条
		if (this.mProgressDialog != null) {
			// Clearing the field makes later progress callbacks skip the dialog.
			this.mProgressDialog.dismiss();
			this.mProgressDialog = null;
		}

		// 错误输入
		if (this.mTask == null) {
			ReaderLog.e("FileDownloader", "task not created?");
			// Reports 9999 directly without going through translateResultCode().
			this.mReceiver.onDownloadFinished(9999, data);
			return;
		}

		if (resultCode != 0) {
			// A non-zero code is only logged here; processing continues and the code is translated
			// below.
			ReaderLog.t("onFinished", "error code", resultCode);
		}

		if (this.mDownloadEnv != null
				&& !mDownloadEnv.haveContentFile()) {
			// The task's path is kept even when it differs from data.contentFilePath; the mismatch
			// is only logged.
			this.mFilePath = this.mTask.getContentFilePath();
			if (this.mFilePath != null && data != null
					&& !this.mFilePath.equals(data.contentFilePath)) {
				ReaderLog.e("FileDownloader", "program error");
			}
		}

		this.mReceiver.onDownloadFinished(translateResultCode(resultCode), data);
	}

	@Override
	public void onUpdateProgress(int progress) {
		// Negative progress values are ignored.
		if (progress >= 0 ) {
			if (this.mProgressDialog != null)
				this.mProgressDialog.setProgress(progress);
		}
	}

	/**
	 * 得到文档路径
	 * @return
	 */
	public String getFilePath() {
		return this.mFilePath;
	}

	/**
	 * 将resultCode转换成错误原因码
	 * 
	 * @param resultCode
	 * @return
	 */
	public static int translateResultCode(int resultCode) {
		// Several raw codes share one result: -2 and -10 both give 2311, -1 and -12 both give
		// 5151, and an unlisted code such as -4 falls to default and gives 9999.
		int errorCode = 0;
		switch (resultCode) {
		case -13:
			errorCode = 2321;
			break;
		case -12:
			errorCode = 5151;
			break;
		case -11:
			errorCode = 2411;
			break;
		case -10:
			errorCode = 2311;
			break;
		case -9:
			errorCode = 2111;
			break;
		case -8:
			errorCode = 5112;
			break;
		case -7:
			errorCode = 5100;
			break;
		case -6:
			errorCode = 9999;
			break;
		case -5:
			errorCode = 7110;
			break;
		case -3:
			errorCode = 5152;
			break;
		case -2:
			errorCode = 2311;
			break;
		case -1:
			errorCode = 5151;
			break;
		case 0:
			errorCode = 0;
			break;

		default:
			ReaderLog.t("FileDownloader",
					"unexpected result code:", resultCode);
			errorCode = 9999;
			break;
		}
		return errorCode;
	}

	/**
	 * 正在接收
	 * @param progress 进度百分比
	 */
	@Override
	public void onUpdateProgress(String filePath, int progress) {
		// 预留方法，未使用。
		
	}
}
