/*
 * Shows one book from the shared books manager, picked by the "Position" extra, and lets the user
 * buy, download or read it. On creation it chooses the visible button: read when both the voucher
 * and content files exist, download when the record is marked bought, otherwise buy. Buying stores
 * the order in mOrder and opens its payment URL; onResume and the refresh button then poll the
 * order until its pay state is 1. Download starts a cloud task whose receiver reports through
 * updateProgress, which ends in finishDownload.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.CloudDownloadTask;
import com.galvovex.apabi.download.DownloadCenter;
import com.galvovex.apabi.download.DownloadReceiverImpl;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.util.FileUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class BookDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * Value of the record's purchase flag that means the book is already bought.
	 */
	private final int HASPURCHASE = 1;
	/**
	 * SUCCESS and FAILED are returned by OrderBookTask; GetOrderDetailTask also returns FAILED on
	 * error but otherwise returns the order's pay state.
	 */
	private final int SUCCESS = 1;
	private final int FAILED = -1;

	/**
	 * Passed to getBookRecord, so it is relative to the manager's current window start, not an
	 * absolute index.
	 */
	private int mPositon = -1;
	private FanshuBookRecord mBookRecord;
	private ImageView mIconFanshuBookDetail;
	private TextView mNameFanshuBookDetail;
	private TextView mAuthorFanshuBookDetail;
	private TextView mPublisherFanshuBookDetail;
	private TextView mDateFanshuBookDetail;
	private TextView mPriceFanshuBookDetail;
	private TextView mAbstractFanshuBookDetail;
	private Button mBtnBuyFanshuBookDetail;
	private Button mBtnDownloadFanshuBookDetail;
	private Button mBtnReadFanshuBookDetail;
	private Button mBtnOrderRefresh;
	private ProgressBar mBuyProgressFanshu;
	/**
	 * Path handed to the reader; set from the existing file at startup, from the finished download
	 * task, or from the read button's tag.
	 */
	private String mContentFilePath = "";
	/**
	 * While either flag is true, onClick ignores every button.
	 */
	private boolean mIsLoginDlgShow = false;
	private boolean mIsPayoutDlgShow = false;
	private String mVoucherFileName = "";
	private String mContentFileName = "";
	private String mPrice = "";
	/**
	 * False only when the buy button is shown; it gates order polling and becomes true once the
	 * order reports paid.
	 */
	private boolean mHaspurchase = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = super.getIntent().getExtras();
		// The extras must be present; Bundle.getInt yields 0 when the key is absent.
		mPositon = bundle.getInt("Position");

		mBookRecord = ManagedShopActivity.mBooksMgr.getBookRecord(mPositon);
		
		// Both names are derived from the book identifier and shop name; when both files exist the
		// book counts as already downloaded.
		mVoucherFileName = JusCenter.getVoucherFileName(mBookRecord.getIdentifier(), BooksMgr.onlineShopName, 1);
		mContentFileName = JusCenter.getContentFileName(mBookRecord.getIdentifier(), BooksMgr.onlineShopName, 1);

		RelativeLayout managedShopLayout = (RelativeLayout) LayoutInflater
				.from(this).inflate(R.layout.managed_book_detail, null);
		setContentView(managedShopLayout);
		TextView titleView = (TextView) managedShopLayout
				.findViewById(R.id.shop_title);
		titleView.setText(ManagedShopActivity.mBooksMgr.getTitle());

		mIconFanshuBookDetail = (ImageView) findViewById(R.id.fanshu_book_detail_icon);
		if (mBookRecord.getmCoverBmp() == null)
			mIconFanshuBookDetail.setImageBitmap(BitmapFactory.decodeResource(
					this.getResources(), R.drawable.cebx_default_cover));
		else
			mIconFanshuBookDetail.setImageBitmap(mBookRecord.getmCoverBmp());

		mNameFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_name);
		mNameFanshuBookDetail.setText(mBookRecord.getTitle());

		mAuthorFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_author);
		mAuthorFanshuBookDetail.setText(super
				.getString(R.string.book_deatail_author)
				+ mBookRecord.getCreator());
		
		// The publisher view is looked up and filled only when a publisher is present; otherwise
		// it keeps its layout text.
		if (mBookRecord.getPublisher() != null
				&& mBookRecord.getPublisher().length() != 0) {
			mPublisherFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_publisher);
			mPublisherFanshuBookDetail.setText(super
					.getString(R.string.book_deatail_publisher)
					+ mBookRecord.getPublisher());
		}
		
		mDateFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_date);
		if (mBookRecord.getPublishDate() != null
				&& mBookRecord.getPublishDate().toString().length() != 0) {
			mDateFanshuBookDetail.setText(super
					.getString(R.string.book_deatail_date)
					+ mBookRecord.getPublishDate().toString());
		}
		
		DecimalFormat decFormat = new DecimalFormat("0.00");
		mPrice = decFormat.format(mBookRecord.getPrice()).toString();
		
		mPriceFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_price);
		// Same free rule as the list rows: a price of exactly zero or one that formats to "0.00".
		if(mBookRecord.getPrice() == 0f || mPrice.equalsIgnoreCase("0.00")){
			mPriceFanshuBookDetail.setText(getString(R.string.fanshu_book_price_for_free));
			mPriceFanshuBookDetail.setTextColor(getResources().getColor(R.color.solid_blue));
		}else
			mPriceFanshuBookDetail.setText(getString(R.string.fanshu_book_price_symbol) + mPrice);

		mAbstractFanshuBookDetail = (TextView) findViewById(R.id.fanshu_book_detail_abstract_content);
		mAbstractFanshuBookDetail.setText(mBookRecord.getAbstract());

		mBtnBuyFanshuBookDetail = (Button) findViewById(R.id.btn_fanshu_book_detail_buy);
		mBtnBuyFanshuBookDetail.setOnClickListener(this);
		mBtnDownloadFanshuBookDetail = (Button) findViewById(R.id.btn_fanshu_book_detail_download);
		mBtnDownloadFanshuBookDetail.setOnClickListener(this);
		mBtnReadFanshuBookDetail = (Button) findViewById(R.id.btn_fanshu_book_detail_read);
		mBtnReadFanshuBookDetail.setOnClickListener(this);
		mBtnOrderRefresh = (Button) findViewById(R.id.btn_order_refresh);
		mBtnOrderRefresh.setOnClickListener(this);
		
		mBuyProgressFanshu = (ProgressBar) findViewById(R.id.progressbar_fanshu_book_detail_buy);
		mBuyProgressFanshu.setMax(105);
		
		// Local files are checked first, so a book already on disk shows the read button even if
		// the record is not marked bought.
		if(FileUtil.isFileExist(mVoucherFileName) && FileUtil.isFileExist(mContentFileName)){
			mContentFilePath = mContentFileName;
			mBtnReadFanshuBookDetail.setVisibility(View.VISIBLE);
			mPriceFanshuBookDetail.setVisibility(View.GONE);
		}else if (mBookRecord.getHasPurchase() == HASPURCHASE) {
			mBtnDownloadFanshuBookDetail.setVisibility(View.VISIBLE);
			mPriceFanshuBookDetail.setVisibility(View.GONE);
		} else {
			mBtnBuyFanshuBookDetail.setVisibility(View.VISIBLE);
			mHaspurchase  = false;
		}
	}
	
	public void onDestroy(){
		// Looks up any download still registered for this book by identifier and marks its screen
		// as no longer visible.
		DownloadTask task = ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(DownloadCenter.DWONLOADTASK_FANSHU, mBookRecord.getIdentifier());
		if(task != null)task.setActivityVisible(false);
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only after an order was placed on this screen and while it is unpaid, such as on return
		// from the payment page, is the order state refreshed and the manual refresh button shown.
		if(mOrder != null && !mHaspurchase){
			new GetOrderDetailTask(BookDetailActivity.this).execute();
			mBtnOrderRefresh.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View view) {
		if (mIsLoginDlgShow || mIsPayoutDlgShow) {
			return;
		}

		if (view.getId() == R.id.btn_fanshu_book_detail_buy) {
			// A null or empty token means no logged-in user; a toast is shown and no order is
			// placed.
			if(ManagedShopActivity.mBooksMgr.getToken() == null || "".equalsIgnoreCase(ManagedShopActivity.mBooksMgr.getToken())){
				Toast.makeText(BookDetailActivity.this, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
			}else{
				new OrderBookTask(BookDetailActivity.this).execute();
			}

		}
		if (view.getId() == R.id.btn_fanshu_book_detail_download) {
			if(ManagedShopActivity.mBooksMgr.getToken() == null || "".equalsIgnoreCase(ManagedShopActivity.mBooksMgr.getToken())){
				Toast.makeText(BookDetailActivity.this, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
				return;
			}		

			// The id comes from the first record of this screen's order if one exists, otherwise
			// from the book record when it is marked bought, and stays empty in any other case.
			String userBookId = "";
			if(mOrder != null){
				userBookId = mOrder.getRecords().get(0).getUserBookId();
			}else if (mBookRecord.getHasPurchase() == HASPURCHASE) {
				userBookId = mBookRecord.getUserBookId();
			}

			CfxGetter cfxGetter = new CfxGetterImpl(userBookId,
					mBookRecord.getIdentifier(),ManagedShopActivity.mBooksMgr.getToken());

			// The download button and price are hidden and the progress bar shown before the task
			// starts; the receiver is given the bar and both buttons.
			mBtnDownloadFanshuBookDetail.setVisibility(View.GONE);
			mPriceFanshuBookDetail.setVisibility(View.GONE);
			mBuyProgressFanshu.setVisibility(View.VISIBLE);
			CloudDownloadTask task = new CloudDownloadTask();
			// The getter above keeps the raw id; only the id passed to the task's init is
			// filtered.
			userBookId = FileUtil.filterInvalidChar(userBookId);
			task.init(cfxGetter, new DownloadReceiverImpl(this, mBuyProgressFanshu,
			mBtnDownloadFanshuBookDetail, mBtnReadFanshuBookDetail), this, userBookId);
			task.execute();

		}
		if (view.getId() == R.id.btn_fanshu_book_detail_read) {
			if (mBtnReadFanshuBookDetail.getVisibility() == View.VISIBLE) {
				// The read button's tag may hold the downloaded file path; without one the
				// expected content file name is used, and an empty path opens nothing.
				mContentFilePath = (String) mBtnReadFanshuBookDetail.getTag();
				
				if(mContentFilePath == null)	mContentFilePath = mContentFileName;
				if (mContentFilePath.length() > 0) {
					Bundle bundle = new Bundle();
					bundle.putString("FilePath", mContentFilePath);
					Intent urIntent = new Intent(this, ReadingViewActivity.class);
					urIntent.putExtras(bundle);
					startActivityForResult(urIntent, 1);
				}
			}
		}
		
		if(view.getId() == R.id.btn_order_refresh){
			if(mOrder != null && !mHaspurchase){
				new GetOrderDetailTask(BookDetailActivity.this).execute();
			}
		}
	}

	/**
	 * Set by OrderBookTask and replaced by each GetOrderDetailTask; non-null means an order was
	 * placed during this screen's life.
	 */
	FanshuOrder mOrder = null;

	public class OrderBookTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog mDialog = null;
		private Context mContext;

		public OrderBookTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(this.mContext);
			mDialog.setIcon(android.R.drawable.ic_popup_sync);
			mDialog.setMessage(getString(R.string.prompt_order_book));
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... param) {
			AccountApiImpl accoutApi = new AccountApiImpl();
			try {
				// On any exception mOrder keeps its previous value and FAILED is returned; the
				// token error is only printed.
				mOrder = accoutApi.orderBook(mBookRecord.getIdentifier(),ManagedShopActivity.mBooksMgr.getToken());
				return SUCCESS;
			} catch (IllegalTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mDialog.dismiss();
			// A result of 1 equals SUCCESS; the payment URL opens through ACTION_VIEW. On failure
			// only the dialog closes, with no message.
			if (result == 1 && mOrder != null) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(mOrder.getPayUrl()));
				startActivity(myIntent);
			} 
		}
	}
	
	public class GetOrderDetailTask extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog mDialog = null;
		private Context mContext;

		public GetOrderDetailTask(Context context) {
			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(this.mContext);
			mDialog.setIcon(android.R.drawable.ic_popup_sync);
			mDialog.setMessage(getString(R.string.prompt_refresh_orderinfo));
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... param) {
			try {
				AccountApiImpl accountApi = new AccountApiImpl();
				// Callers check that mOrder is non-null before starting this task. The returned
				// pay state becomes the result, and if the call throws, mOrder keeps the previous
				// order.
				mOrder = accountApi.getOrder(mOrder.getOrderNo(),ManagedShopActivity.mBooksMgr.getToken());
				return mOrder.getPayState();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IllegalTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mDialog.dismiss();
			// Pay state 1 means paid: show download, hide price, buy and refresh, and set
			// mHaspurchase so onResume stops polling.
			if (result == 1) {				
					mBtnDownloadFanshuBookDetail.setVisibility(View.VISIBLE);
					mPriceFanshuBookDetail.setVisibility(View.GONE);
					mBtnBuyFanshuBookDetail.setVisibility(View.GONE);
					mBtnOrderRefresh.setVisibility(View.GONE);
					mHaspurchase = true;
			} 
		}
	}
	

	private void finishDownload(int result) {
		mBuyProgressFanshu.setVisibility(View.GONE);
		DownloadTask task = ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(DownloadCenter.DWONLOADTASK_FANSHU, mBookRecord.getIdentifier());
		// -0 equals 0, so 0 is success and any other code is failure. On failure the task's own
		// error text takes precedence over the mapped message, and a toast appears only when the
		// task is found.
		if (result != -0) {
			mBtnDownloadFanshuBookDetail.setVisibility(View.VISIBLE);
			if(task != null){
				String errorInfo = task.getError();
				if(errorInfo.length() > 0) Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
				else Toast.makeText(getApplicationContext(), getDownloadError(result),Toast.LENGTH_LONG).show();
			}					
		} else {
			mBtnDownloadFanshuBookDetail.setVisibility(View.GONE);
			mBtnReadFanshuBookDetail.setVisibility(View.VISIBLE);
			if(task != null) mContentFilePath = task.getContentFilePath();
		}
		// The task is removed in both outcomes, so later lookups by this identifier, as in
		// onDestroy, find nothing.
		ReaderDataEntry.getInstance().getDownloadCenter().delDownloadTask(DownloadCenter.DWONLOADTASK_FANSHU, mBookRecord.getIdentifier());
	}

	/**
	 * Maps codes -1 to -4 to messages; any other code yields an empty string.
	 */
	public String getDownloadError(int errorID) {
		String result = "";
		if (errorID == -1)
			result = getString(R.string.error_download_contentfile);
		else if (errorID == -2)
			result = getString(R.string.error_download_triggerfile);
		else if (errorID == -3)
			result = getString(R.string.error_download_voucherfile);
		else if (errorID == -4)
			result = getString(R.string.error_logon_failed);
		return result;
	}

	// 更新进度条
	public void updateProgress(int progress) {
		// Positive values are progress; 0 or below ends the download, with 0 as success and
		// negatives as error codes.
		if (progress > 0) {
			mBuyProgressFanshu.setProgress(progress);
		} else {
			finishDownload(progress);
		}
	}
}
