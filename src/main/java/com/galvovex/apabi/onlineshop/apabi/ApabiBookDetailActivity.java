/*
 * Shows one book from the shop's list, chosen by the "Position" extra, and drives the buy,
 * download and read steps for it. onCreate fills the views from the shared record and picks the
 * starting control: Read if an unexpired content file already exists, a progress bar if the
 * download center already has a task for the book, otherwise Buy. Buy only reveals Download, and
 * Download registers a new ApabiDownloadTask with the download center and runs it with an
 * ApabiCfxGetter. ApabiDownloadReceiver feeds progress and the final result back into the views,
 * and Read opens the stored content file in ReadingViewActivity.
 */
package com.galvovex.apabi.onlineshop.apabi;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.download.ApabiDownloadTask;
import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.CustomDownloadTask;
import com.galvovex.apabi.download.DownloadCenter;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功能：
 * 定义大全图书详细界面
 *
 */
public class ApabiBookDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Index into the shop's book manager, read from the "Position" extra; it is -1 only until
	 * onCreate runs.
	 */
	private int mPositon = -1;
	/**
	 * Path of the readable content file; it stays empty until an existing file is found or a
	 * download reports one, and Read does nothing while it is empty.
	 */
	private String mContentFilePath = "";
	private ApabiBookRecord mBookRecord = null;
	private TextView mNameApabiBookDetail;
	private TextView mAuthorApabiBookDetail;
	private TextView mPublisherApabiBookDetail;
	private TextView mDateApabiBookDetail;
	private TextView mAbstractApabiBookDetail;
	private Button mBtnBuyApabiBookDetail;
	private Button mBtnDownloadApabiBookDetail;
	private Button mBtnReadApabiBookDetail;
	private ProgressBar mBuyProgressApabi;
	private ImageView mIconApabiBookDetail;
	private Button btnFinish = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is missing, so in that case the first book is
		// shown.
		mPositon = bundle.getInt("Position");
		mBookRecord = ApabiShopActivity.mApabiBooksMgr.getBookRecord(mPositon);

		// Expected location of this book's content file in the current shop directory; used below
		// to decide whether the book can be read without downloading.
		String attsPath = JusCenter.getContentFileName(mBookRecord.fileUID, JusCenter.getApabiCurrentDirName(), 2);

		RelativeLayout bookDetailLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.apabi_book_detail, null);
		setContentView(bookDetailLayout);

        String strTitle = ApabiShopActivity.mApabiBooksMgr.getTitle();
        // With no list title, the theme view keeps the text it has in the layout.
        if(strTitle == null || strTitle.length() == 0){

        } else {
            TextView title = (TextView) findViewById(R.id.apabi_book_detail_theme);
            title.setText(strTitle);
        }

		// icon
		mIconApabiBookDetail = (ImageView)findViewById(R.id.apabi_book_detail_icon);
		if (mBookRecord.coverBmp == null) {
			mIconApabiBookDetail.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.cebx_default_cover));
		}
		else {
			mIconApabiBookDetail.setImageBitmap(mBookRecord.coverBmp);
		}

		// name
		mNameApabiBookDetail = (TextView)findViewById(R.id.apabi_book_detail_name);
		mNameApabiBookDetail.setText(mBookRecord.title);

		// author
		mAuthorApabiBookDetail = (TextView)findViewById(R.id.apabi_book_detail_author); 
		// Set in every case, unlike publisher and date below, which are only filled when
		// non-empty.
		mAuthorApabiBookDetail.setText(super.getString(R.string.book_deatail_author) + mBookRecord.creator);
		
		//publisher
		if (mBookRecord.publisher == null || mBookRecord.publisher.length() == 0) {
			//donothing
		}else {
		// Looked up only when a publisher exists, so this field stays null otherwise.
		mPublisherApabiBookDetail = (TextView) findViewById(R.id.apabi_book_detail_publisher);
		mPublisherApabiBookDetail.setText(super.getString(R.string.book_deatail_publisher) + mBookRecord.publisher);
		}
		
		// date
		mDateApabiBookDetail = (TextView)findViewById(R.id.apabi_book_detail_date);
		if (mBookRecord.publishDate == null || mBookRecord.publishDate.length() == 0) {
			//donothing
		}else {
			mDateApabiBookDetail.setText(super.getString(R.string.book_deatail_date) + mBookRecord.publishDate);
		}
		
		// abstract
		mAbstractApabiBookDetail = (TextView)findViewById(R.id.apabi_book_detail_abstract_content);
		mAbstractApabiBookDetail.setText(mBookRecord.abstractInfo);

		// buy button
		mBtnBuyApabiBookDetail = (Button)findViewById(R.id.btn_apabi_book_detail_buy);
		mBtnBuyApabiBookDetail.setOnClickListener(this);

		// download button
		mBtnDownloadApabiBookDetail = (Button)findViewById(R.id.btn_apabi_book_detail_download);
		mBtnDownloadApabiBookDetail.setOnClickListener(this);

		// read button
		mBtnReadApabiBookDetail = (Button)findViewById(R.id.btn_apabi_book_detail_read);
		mBtnReadApabiBookDetail.setOnClickListener(this);

		// progress bar
		mBuyProgressApabi = (ProgressBar)findViewById(R.id.progressbar_apabi_book_detail_buy);

		// review status
		String metaId = FileUtil.filterInvalidChar(mBookRecord.fileUID);
		// Looked up by the book's file UID with invalid characters filtered out, the same key used
		// when a download is started in onClick.
		CustomDownloadTask task = (CustomDownloadTask) ReaderDataEntry.getInstance().
		getDownloadCenter().getDownloadTask(metaId);

		// Order matters: an unexpired existing file wins over a running task, and Buy is offered
		// only when neither applies. For example, a file that exists but has expired falls through
		// to the task check.
		if (JusCenter.isExpiredByContentPath(attsPath) == false && FileUtil.isFileExist(attsPath)) {
			mContentFilePath = attsPath;
			mBtnReadApabiBookDetail.setVisibility(View.VISIBLE);
		}
		else if(task != null) {
			// A fresh receiver lets a download started on an earlier visit update this screen's
			// progress bar and buttons.
			task.setReceiver(new ApabiDownloadReceiver());
			mBuyProgressApabi.setVisibility(View.VISIBLE);
		}
		else {		
			mBtnBuyApabiBookDetail.setVisibility(View.VISIBLE);
		}
		
		btnFinish = (Button) bookDetailLayout.findViewById(R.id.apabi_book_detail_button_finish);
		
		btnFinish.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Returns a finish code to the calling activity instead of closing silently.
				setResult(ActivityCode.RESULTCODE_FINISH);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		String metaID = FileUtil.filterInvalidChar(mBookRecord.fileUID);
		// Tells a running download task for this book that its screen is no longer visible; the
		// task is looked up by download type and the filtered meta id.
		DownloadTask t = ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(DownloadCenter.DWONLOADTASK_APABI, metaID);
		if (t != null) {
			t.setActivityVisible(false);
		}
		
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
    public void onClick(View v) {
		if (v.getId() == R.id.btn_apabi_book_detail_buy) {
			// Buy only swaps itself for Download; no purchase request is made here.
			if (mBtnBuyApabiBookDetail.getVisibility() == View.VISIBLE) {
				mBtnBuyApabiBookDetail.setVisibility(View.GONE);
				mBtnDownloadApabiBookDetail.setVisibility(View.VISIBLE);
			}
		} 
		
		if (v.getId() == R.id.btn_apabi_book_detail_download) {
			if (mBtnDownloadApabiBookDetail.getVisibility() == View.VISIBLE) {
				mBtnDownloadApabiBookDetail.setVisibility(View.GONE);
				mBuyProgressApabi.setVisibility(View.VISIBLE);

				// download cfx
				ApabiDownloadTask task = new ApabiDownloadTask();
				// The task is initialised and run only if the download center accepts it.
				// Otherwise the progress bar is hidden again and Download is shown.
				if (ReaderDataEntry.getInstance().getDownloadCenter().addDownloadTask(task)) {
					// The getter fetches the book's trigger data only when the task asks for it.
					CfxGetter cfxGetter = new ApabiCfxGetter(mBookRecord.fileUID);
					String metaId = FileUtil.filterInvalidChar(mBookRecord.fileUID);
					// Uses the same filtered meta id that onCreate and onDestroy use to find this
					// task again.
					task.init(cfxGetter, new ApabiDownloadReceiver(), this, metaId);
					task.execute("");
				}
				else {
					mBuyProgressApabi.setVisibility(View.GONE);
					mBtnDownloadApabiBookDetail.setVisibility(View.VISIBLE);
					ReaderToast.getInstance().show(getApplicationContext(), R.string.online_download_reach_maxisize, false);
				}
			}
		}

		if (v.getId() == R.id.btn_apabi_book_detail_read) {
			if (mBtnReadApabiBookDetail.getVisibility() == View.VISIBLE) {
				if (mContentFilePath.length() > 0) {
					Bundle urBundle = new Bundle();
					urBundle.putString("FilePath", mContentFilePath);
					Intent urIntent = new Intent(this, ReadingViewActivity.class);
					urIntent.putExtras(urBundle);
					startActivityForResult(urIntent,1);
				}
			}
		}
	}

	/**
	 * Bridges download callbacks to this screen's views and buttons.
	 */
	private class ApabiDownloadReceiver extends DownloadReceiver {
		@Override
		public void onFinished(int result, DownloadResult data) {
			if (data != null) {
				// The path is stored even for a failed download, but Read is only revealed on
				// success.
				mContentFilePath = data.contentFilePath;
				
				// A non-empty voucher error message takes priority over the code-based message.
				if (null != data.errorInfoInVoucher && data.errorInfoInVoucher.length() != 0) {
					finishDownload(result, data.errorInfoInVoucher);
					return;
				}
			}
			finishDownload(result, null);
		}

		@Override
		public void onUpdateProgress(int percentage) {
			// Zero and negative values are ignored, so a zero report never resets the bar.
			if (mBuyProgressApabi != null && percentage > 0) {
				mBuyProgressApabi.setProgress(percentage);
			}
		}
	    @Override
	    public void onUpdateProgress(String currentID, int percentage) {
	    }
	};

	/**
	 * Result 0 means success and reveals Read; any other result brings Buy back so the user can
	 * start again and shows a toast with errorInfo or, when that is empty, the text from
	 * getDownloadError.
	 */
	private void finishDownload(int result, String errorInfo) {
		mBuyProgressApabi.setVisibility(View.GONE);
		if (result != 0) {
			mBtnBuyApabiBookDetail.setVisibility(View.VISIBLE);
			
			if (errorInfo != null && errorInfo.length() > 0) {
				ReaderToast.getInstance().show(getApplicationContext(), errorInfo, true);
			}
			else {
				String downloadErrorInfo = getDownloadError(result);
				ReaderToast.getInstance().show(getApplicationContext(), downloadErrorInfo, true);
			}
		}
		else {
			mBtnReadApabiBookDetail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the downloader's translated result code to a string resource; codes not listed give an
	 * empty string. The log line is written for every code, listed or not.
	 */
	public String getDownloadError(int errorID) {
		String info = "";
		int resultCode = FileDownloader.translateResultCode(errorID);
		switch (resultCode) {
		case 2111:
			info = getString(R.string.error_triggerfile_notexists);
			break;
		case 2311:
			info = getString(R.string.error_access_triggerfile);
			break;
		case 2321:
			info = getString(R.string.error_create_voucherfile);
			break; 
		case 2411:
			info = getString(R.string.error_parse_triggerfile);
			break; 
		case 5100:
			info = getString(R.string.error_network);
			break; 
		case 5112:
			info = getString(R.string.error_network_timeout);
			break; 
		case 5151:
			info = getString(R.string.error_download_contentfile);
			break; 
		case 5152:
			info = getString(R.string.error_download_voucherfile);
			break; 
		case 7110:
			info = getString(R.string.error_download_canclled);
			break; 
		case 9999:
			info = getString(R.string.error_download_triggerfile);
			break; 
		default:
			break; 
		}
		ReaderLog.t("FileDownloader", "unexpected result code:", resultCode);
		return info;
	}
}
