package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.download.DownloadCenter;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.download.WarehouseDownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Detail page for one book. It takes the book from the shared books manager, loads its cover in
 * the background and offers download, read and link navigation.
 */
public class BookWarehouseDetailActivity extends Activity implements
		View.OnClickListener{
	/**
	 * Detail page Id.
	 */
	public static final int DETAIL_ACTIVITY_CODE = 21;

	/**
	 * View Icon.
	 */
	private ImageView mIcon = null;

	/**
	 * View Title.
	 */
	private TextView mName = null;

	/**
	 * View Author.
	 */
	private TextView mAuthor = null;

	/**
	 * View Category.
	 */
	private TextView mCategory = null;

	/**
	 * View Abstracts.
	 */
	private TextView mAbstract = null;

	/**
	 * Download button,which just download book full content.
	 */
	private Button mBtnDownload = null;

	/**
	 * Read button, which opens the downloaded content file.
	 */
	private Button mBtnRead = null;

	/**
	 * View links display.
	 */
	private ListView mLinks = null;

	/**
	 * Download progress bar.
	 */
	private ProgressBar mProgress = null;

	/**
	 * Current detail book info.
	 */
	private BookInfo mBookInfo = null;

	/**
	 * Url of the downloadable full book.
	 */
	private String mDownloadableUrl = null;

	/**
	 * Full book content file path.
	 */
	private String mContentFilePath = null;

	/**
	 * Bitmap.
	 */
	private Bitmap mCover;
	/**
	 * Result code for a normal finish.
	 */
	public static final int FINISH_NORMAL = 11;

	/**
	 * Result code for finishing through a link.
	 */
	public static final int FINISH_LINK = 12;
	
	/**
	 * Cancel download cover at the condition is true.
	 */
	private boolean mCancelDownloadCoverTask = false; 

	/**
	 * Content file name checked for an existing local copy.
	 */
	private String mContentFileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keep the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// The book must be placed in BookWarehouseUI.mBooksMgr before this activity starts,
		// because every view setup below dereferences it.
		mBookInfo = BookWarehouseUI.mBooksMgr.getLastDateilBook();

		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.book_warehouse_detail, null);
		setContentView(layout);

		// bitmap
		mIcon = (ImageView) findViewById(R.id.warehouse_book_detail_icon);
		// The bundled default cover is shown until the background cover download replaces it.
		mCover = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.cebx_default_cover)).getBitmap();
		mIcon.setImageBitmap(mCover);

		// name
		mName = (TextView) findViewById(R.id.warehouse_book_detail_name);
		mName.setText(mBookInfo.getTitle());

		// author
		mAuthor = (TextView) findViewById(R.id.warehouse_book_detail_author);
		mAuthor.setText(mBookInfo.getAuthorName());
		
		// category
		mCategory = (TextView) findViewById(R.id.warehouse_book_detail_publisher);
		mCategory.setText(mBookInfo.getCategories());
		
		// abstracts
		mAbstract = (TextView) findViewById(R.id.warehouse_book_detail_abstract_content);
		mAbstract.setText(mBookInfo.getDescription());
		
		mBtnDownload = (Button) findViewById(R.id.btn_warehouse_book_detail_download);
		mBtnDownload.setOnClickListener(this);
		// The button is hidden only when there is no download-link list. An empty list keeps it
		// visible, and downloadBook() then does nothing.
		if (mBookInfo.getDownloadLinks() == null) {
			mBtnDownload.setVisibility(View.GONE);
		}

		mBtnRead = (Button) findViewById(R.id.btn_warehouse_book_detail_read);
		mBtnRead.setOnClickListener(this);

		mProgress = (ProgressBar) findViewById(R.id.progressbar_warehouse_book_detail_download);
		mProgress.setMax(105);

		mLinks = (ListView) findViewById(R.id.warehouse_book_detail_links_listView);
		// Don't show vertical scrollbar.
		mLinks.setVerticalScrollBarEnabled(false);
		// Set links listener.
		mLinks.setOnItemClickListener(mLinksListener);
		// Set links adapter.
		BookWarehouselLinksAdapter mListViewAdapter = new BookWarehouselLinksAdapter(
				this, mBookInfo.getLinks());
		mLinks.setAdapter(mListViewAdapter);

		// If the file is exist, read the file directly.
		// The download saves the content under the name made from its link.
		String downloadableLink = getDownloadableLink();
		if (downloadableLink != null) {
			mContentFileName = JusCenter.getContentFileName(downloadableLink, JusCenter.ONLINESHOP_WAREHOUSE_NAME);
		}
		if (FileUtil.isFileExist(mContentFileName)) {
			mContentFilePath = mContentFileName;
			mBtnRead.setVisibility(View.VISIBLE);
		}
		DownloadCover dc = new DownloadCover();
		dc.execute();
		
	}
	
	@Override
	public void onDestroy() {
		// The running task is looked up by the same url, so it is only reached if a download was
		// started from this page.
		if (mDownloadableUrl != null) {
			DownloadTask task = ReaderDataEntry.getInstance()
					.getDownloadCenter()
					.getDownloadTask(DownloadCenter.DWONLOADTASK_WAREHOUSE, mDownloadableUrl);
			if (task != null) {
				task.setActivityVisible(false);
			}
		}
		super.onDestroy();
	}
	/**
	 * For Umeng Analytics.
	 */
	@Override
	public void onResume() {
		super.onResume();               // Android PageView
		MobclickAgent.onResume(this);   // Android PageView          
	}
	
	/**
	 * For Umeng Analytics.
	 */
	@Override
	public void onPause() {
		super.onPause();               // Android PageView
		MobclickAgent.onPause(this);   // Android PageView
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Links Listener.
	 */
	private AdapterView.OnItemClickListener mLinksListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mBookInfo.getLinks() == null) {
				return;
			}
			LinkInfo link = mBookInfo.getLinks().get(position);
			if (link == null) {
				return;
			}
			// The receiver gets only the position, so the position must index this book's links
			// list. The page then closes without setting a result.
			Intent intent = new Intent(
					"com.galvovex.apabi.onlineshop.BookWarehouse.BookWarehouseUI.ClickLinksListner");
			intent.putExtra("LinkPos", position);
			sendBroadcast(intent);
			finish();
		}
	};

	/**
	 * Click process.
	 */
	@Override
	public void onClick(View v) {
		// Clicks are ignored while the progress bar is showing, so neither a second download nor a
		// read can start mid-download.
		if (mProgress.getVisibility() == View.VISIBLE) {
			return;
		}
		if (v.getId() == R.id.btn_warehouse_book_detail_download
				&& mBtnDownload.getVisibility() == View.VISIBLE) {// Download
			downloadBook();
		}
		if (v.getId() == R.id.btn_warehouse_book_detail_read// Read
				&& mContentFilePath != null) {

			Bundle bundle = new Bundle();
			bundle.putString("FilePath", mContentFilePath);
			Intent intent = new Intent(this, ReadingViewActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	/**
	 * Finish download content file.
	 */
	private void finishDownload(int state) {
		mProgress.setVisibility(View.GONE);
		DownloadTask task = ReaderDataEntry
				.getInstance()
				.getDownloadCenter()
				.getDownloadTask(DownloadCenter.DWONLOADTASK_WAREHOUSE, mDownloadableUrl);
		// A state of 0 means success and a negative state means failure, as routed by
		// UpdateProgress. The task's own error text is preferred over the generic message and must
		// not be null.
		if (state != 0) {
			mBtnDownload.setVisibility(View.VISIBLE);
			if (task != null) {
				String err = task.getError();
				if (err.length() > 0) {// Error is not null.
					Toast.makeText(getApplicationContext(), err, Toast.LENGTH_LONG).show();
				} else {// Error is  null.
					Toast.makeText(getApplicationContext(),
							GetDownloadError(state), Toast.LENGTH_LONG)
							.show();
				}
			}
		} else {
			mBtnDownload.setVisibility(View.GONE);
			mBtnRead.setVisibility(View.VISIBLE);
			if (task != null) {
				mContentFilePath = task.getContentFilePath();
			}
		}
		// The task is removed from the download center after both success and failure.
		ReaderDataEntry.getInstance().getDownloadCenter()
				.delDownloadTask(DownloadCenter.DWONLOADTASK_WAREHOUSE, mDownloadableUrl);
	}

	/**
	 * Get the message for a download error code.
	 */
	public String GetDownloadError(int err) {
		// Codes other than -1..-4 return "", so the toast shows an empty message.
		String error = "";
		// -1: Content file download failed.
		// -2: Trigger file download failed.
		// -3: Voucher file download failed.
		// -4: Logon failed.
		if (err == -1)
			error = getString(R.string.error_download_contentfile);
		else if (err == -2)
			error = getString(R.string.error_download_triggerfile);
		else if (err == -3)
			error = getString(R.string.error_download_voucherfile);
		else if (err == -4)
			error = getString(R.string.error_logon_failed);
		return error;
	}

	/**
	 * Update download progress bar.
	 */
	public void UpdateProgress(int value) {
		// Positive values are progress. Zero or a negative value ends the download, with 0 meaning
		// success.
		if (value > 0) {
			mProgress.setProgress(value);
		} else {
			finishDownload(value);				
		}
	}

	/**
	 * Back key process.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always returns FINISH_NORMAL, while leaving through a link returns no result
			// code.
			setResult(FINISH_NORMAL);// Finish Normally.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Download book file.
	 */
	public void downloadBook() {
		mDownloadableUrl = getDownloadableLink();
		if (mDownloadableUrl == null) {
			return;
		}
		WarehouseDownloadTask task = new WarehouseDownloadTask();
		// The buttons change and the task starts only if the download center accepts the task.
		// Otherwise the page is left as it was.
		if (ReaderDataEntry.getInstance().getDownloadCenter()
				.addDownloadTask(task)) {
			mBtnDownload.setVisibility(View.GONE);
			// Show progressbar.
			mProgress.setVisibility(View.VISIBLE);
			task.Init(mDownloadableUrl, this);
			task.execute("");
		}
	}

	/**
	 * Get download link url.
	 */
	public String getDownloadableLink() {
		if (mBookInfo == null) {
			return null;
		}
		ArrayList<LinkInfo> links = mBookInfo.getDownloadLinks();
		if (links == null) {
			return null;
		}
		int nLen = links.size();
		if (nLen <= 0) {
			return null;
		}
		// The first link that reports itself downloadable is used, and later ones are ignored.
		for (int i = 0; i < nLen; i++) {
			LinkInfo info = links.get(i);
			if (info.isDownloadable()) {
				return info.getLinkUrl();
			}
		}
		return null;
	}
	
	/**
	 * Download cover for detail page.
	 */
	private class DownloadCover extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The flag is checked only before the fetch starts, so a cancel during the download
			// does not interrupt it.
			if(mCancelDownloadCoverTask){
				return null;
			}
			//Book Icon.
			if (mBookInfo != null) {
				// Big Cover
				LinkInfo cover = mBookInfo.getBigCoverLink();
				// The big cover is preferred, and the small cover is used only when no big cover
				// link exists.
				if (cover == null) {// Small Cover
					cover = mBookInfo.getCoverLink();
				}
				if (cover != null) {
					// If the fetch returns null, mCover becomes null, onPostExecute skips the
					// update and the default cover stays.
					mCover = DownloadUtil.getBookImage(cover.getLinkUrl());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mCover != null) {
					int height = mCover.getHeight();
					int width = mCover.getWidth();
					// The icon is sized to the bitmap's pixel dimensions.
					// The parent's own params are resized: plain ViewGroup params fail its measure.
					ViewGroup.LayoutParams params = mIcon.getLayoutParams();
					params.width = width;
					params.height = height;
					mIcon.setLayoutParams(params);
					mIcon.setAdjustViewBounds(true);
					mIcon.setImageBitmap(mCover);
			}
			super.onPostExecute(result);
		}


		@Override
		protected void onCancelled() {
			// Only doInBackground reads this flag.
			mCancelDownloadCoverTask = true;
			super.onCancelled();
		}
	}

}
