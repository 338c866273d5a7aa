/*
 * Backs a reader-shelf list in which each row shows a book's cover, title, author, size, time
 * left, lock icon, reading progress and a download overlay. The constructor resolves each path
 * through BookInfoMgr and caches each book's reading progress from DataBase, in a list that
 * follows row positions; getView reads from that list. Download state comes from DataBase's saved
 * status, checked against DownloadCenter tasks. Clicking the overlay's progress bar starts or
 * stops a CustomDownloadTask, and a receiver bound to the row's holder updates the bar and hides
 * the overlay when the download finishes.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.apabi.domain.BookInfoMgr;
import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.download.CustomDownloadTask;
import com.galvovex.apabi.download.DownloadReceiver;
import com.galvovex.apabi.download.DownloadResult;
import com.galvovex.apabi.download.DownloadTask;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.protocol.calledbyapp.ResultCodeForReadingCall;
import com.galvovex.apabi.reader.view.FileDownloader;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.FileUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowListViewAdapter extends BaseAdapter {

	private static final String tag = "ShowListViewAdapter";

	/**
	 * One book path per row; the index in this list is the row position and also the item id.
	 */
	protected List<String> mItemsBookPath = null;
	/**
	 * Resolves a path to its FileInfo, loading from the database when needed; the constructor and
	 * every getView call use it.
	 */
	protected BookInfoMgr mItemsBookInfoMgr = null;
	/**
	 * when mTimeLeft is a null List, item time left will not be displayed.
	 */
	protected List<Integer> mTimeLeft = null;

	/**
	 *  item i 's read progress is stored at mProgressOfBar.get(i)
	 */
	private List<Integer> mProgressOfBar = null;
	
	/**
	 * When true, a click on the download overlay goes to onFileClicked instead of starting or
	 * stopping a download, and the overlay bar is made non-focusable.
	 */
	protected boolean isEditeMode = false;

	private LayoutInflater mInflater;
	
	/**
	 * Holder of the row bound most recently; checkIcon acts on this holder only.
	 */
	private ListItemHolder mInstantHolder=null;

	private Context mContext;

	/**
	 * 
	 * @param context
	 * @param itemsBookPath
	 *            If this parameter is null, an empty list is used.
	 * @param itemsTimeLeft
	 *            If this parameter is null, there will be no time left display.
	 * @param isIdentifierable
	 *            not used
	 */
	public ShowListViewAdapter(Context context, List<String> itemsBookPath,BookInfoMgr itemsBookInfoMgr,
			List<Integer> itemsTimeLeft, ArrayList<Boolean> isIdentifierable) {

		mContext = context;
		// The context is cast to ReaderShelf, so any other Context throws ClassCastException; each
		// new adapter overwrites this static field on DownloadReceiver.
		DownloadReceiver.readerShelf = (ReaderShelf) context;
		mItemsBookPath = (itemsBookPath == null) ? new ArrayList<String>()
				: itemsBookPath;
		mItemsBookInfoMgr=itemsBookInfoMgr;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTimeLeft = itemsTimeLeft;
		mProgressOfBar=new ArrayList<Integer>();
		// Adds one entry per path, in order, so mProgressOfBar.get(position) matches the row; the
		// stored value is multiplied by 100 and truncated, e.g. 0.375 becomes 37, for the bar
		// whose max is 100.
		for (int i = 0, j = mItemsBookPath.size(); i < j; i += 1) {
			FileInfo file = mItemsBookInfoMgr.getBookInfo_loadFromDbIfNec(mItemsBookPath.get(i));
			if (file == null) {
				Log.e(tag, mItemsBookPath.get(i)
						+ "not found in manager.");
				// keep progress entries aligned with item positions
				mProgressOfBar.add(0);
				continue;
			}
			String filepath = file.getFilePath();
			float progress = DataBase.getInstance().getLastReadingProgress(filepath);
			mProgressOfBar.add((int) (100 * progress));
		}
	}

	/***
	 * @param filePath
	 */
	public void replaceSelected(List<String> filePath) {
		// all implementation empty
	}

	public synchronized int getCount() {
		return mItemsBookPath.size();
	}

	/**
	 * Returns the path for a valid position, and null for an empty list or an out-of-range
	 * position.
	 */
	public synchronized Object getItem(int position) {
		if (mItemsBookPath.isEmpty())
			return null;

		else if (position >= 0 && position < mItemsBookPath.size()) {

			return mItemsBookPath.get(position);
		}
		return null;
	}

	/*
	 * Use the array index as a unique id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ListItemHolder holder = null;

		if (view == null) {

			// Inflated with a null parent, so the parent's layout params are not applied to the
			// row.
			view = mInflater.inflate(R.layout.reader_home_listview, null);
			holder = new ListItemHolder();

			holder.mIcon = (ImageView) view
					.findViewById(R.id.reader_home_listitem_icon);
			holder.mSecurityIcon=(ImageView) view
					.findViewById(R.id.book_security_lock);
			holder.mTitle = (TextView) view
					.findViewById(R.id.reader_home_listitem_title);
			holder.mAuthor = (TextView) view
					.findViewById(R.id.reader_home_listitem_author);

			holder.mTimeLeft = (TextView) view
					.findViewById(R.id.reader_home_listitem_time_left);
			holder.mFileSize = (TextView) view
					.findViewById(R.id.reader_home_listitem_file_size);
			holder.mReadProgress = (ProgressBar) view
					.findViewById(R.id.reader_home_listitem_rating_bar);

			holder.mSelectorIcon = (ImageView) view
					.findViewById(R.id.reader_home_listitem_selector_icon);
			// The selector starts hidden; only checkIcon makes it visible.
			holder.mSelectorIcon.setVisibility(View.INVISIBLE);

			holder.coverShadow = view.findViewById(R.id.reader_home_download_container);
			holder.progressBar = (CProgressBar) view.findViewById(R.id.reader_home_download_stop);
			holder.upperLayer = (TextView) view.findViewById(R.id.reader_home_download_upper_layer);

			// The holder is kept in the tag so that recycled views skip the findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ListItemHolder) view.getTag();
		}

		// Odd positions are white and even positions use the list background color; for example,
		// position 3 is white.
		if ((position & 1) == 1) {
			view.setBackgroundResource(R.color.solid_white);
		} else {
			view.setBackgroundResource(R.color.book_listitem_background_color);
		}

		FileInfo bookInfo = mItemsBookInfoMgr.getBookInfo_loadFromDbIfNec(mItemsBookPath.get(position));
		
		//if bookInfo==null, then buttonState must be zero.
		int buttonState=0;
		if (bookInfo==null)
			Log.e(tag,"null book info !");
		else
		{
		String bookPath = mItemsBookPath.get(position);
		setViewBodyOfRow(position, holder, bookInfo, bookPath);
		holder.mReadProgress.setMax(100);
		Integer progress = mProgressOfBar.get(position);
		holder.mReadProgress.setProgress(progress);
		buttonState=getBookState(bookInfo.getMetaId(),bookInfo.getFilePath());
		}
		// Set before the null check, so checkIcon acts on the row bound last even when that row
		// had no book info.
		mInstantHolder=holder;
		
		// A state of 0 hides the overlay. Any positive state shows it, with the stop button only
		// for DOWNLOAD_STATUS_DOING and the download button for every other positive value.
		if (buttonState > 0) {
			holder.coverShadow.setVisibility(View.VISIBLE);
			if (buttonState == DownloadTask.DOWNLOAD_STATUS_DOING) {
				// downloading: show the stop button
				holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.readershelf_button_stop));
			} else {
				// paused: show the download button
				holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.readershelf_button_download));
			}
			holder.progressBar.setProgress(bookInfo.getDownloadProgress());
		} else {
			holder.coverShadow.setVisibility(View.GONE);
		}
		
		if (isEditeMode) {
			holder.progressBar.setFocusable(false);
		} else {
			holder.progressBar.setFocusable(true);
		}
		
		// Rows without book info return here, before the holder id, click listener and receiver
		// are set.
		if (bookInfo == null) {
			return view;
		}

		// Ties the holder to this book, so progress callbacks from another book's task are ignored
		// after the view is recycled.
		holder.holderID = bookInfo.getMetaId();
		DownloadListener listener = new DownloadListener(bookInfo, holder);
		holder.progressBar.setOnClickListener(listener);
		
		// If a task for this book already exists, its receiver is rebound to this holder, so its
		// progress reaches the view now showing the book.
		updateReceiver(bookInfo.getMetaId(), holder);
		return view;
	}

	/**
	 * Starts from the status saved for the file path. A DOING status with no live task in the
	 * download center is reported as PAUSE, so the row shows the download button instead of stop.
	 */
	private int getBookState(String metaid, String filepath) {
		// use metaid and fileinfo
		int buttonState = DataBase.getInstance().getDownloadStatus(filepath);	
		
		if (buttonState == DownloadTask.DOWNLOAD_STATUS_DOING) {
			DownloadTask task = ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(metaid);
			if (task == null) {			
				buttonState = DownloadTask.DOWNLOAD_STATUS_PAUSE;		
			}
		}
		return buttonState;
	}

	private void updateReceiver(String metaid, ListItemHolder holder) {
		CustomDownloadTask task = (CustomDownloadTask) ReaderDataEntry.getInstance().getDownloadCenter().getDownloadTask(metaid);
		if (task == null) {
			return;
		}
		task.setReceiver(new ReaderShelfDownloadReceiver(holder));
	}

	/**
	 * The cover is chosen in this order: the stored cover bitmap; else a bitmap made from the
	 * title (or the file name) and the uppercased extension; else the default cover resource.
	 */
	private void setViewBodyOfRow(int position, ListItemHolder holder,
			FileInfo bookInfo, String bookPath) {

		holder.mIcon.setDrawingCacheEnabled(true);

		if (bookInfo.getCoverBmp() != null) {
			holder.mIcon.setImageBitmap(bookInfo.getCoverBmp());

		} else if (bookPath != null) {

			String defaultTxt = FileUtil.getFileName(bookPath);
			String defaultType = FileUtil.getFileExt(bookPath);
			defaultType = defaultType.toUpperCase();

			if (bookInfo != null && bookInfo.getTitle() != null
					&& bookInfo.getTitle().length() > 0)
				defaultTxt = bookInfo.getTitle();

			Bitmap bitmap = DocInfoParser.createDefaultBitmap(defaultTxt, defaultType);

			if (bitmap != null) {
				holder.mIcon.setImageBitmap(bitmap);
			} else {
				holder.mIcon.setImageResource(R.drawable.cebx_default_cover);
			}
		} else {
			holder.mIcon.setImageResource(R.drawable.cebx_default_cover);
		}

		// An empty title falls back to the file name taken from the path, then to an empty string;
		// a null author becomes an empty string.
		String title = bookInfo.getTitle();
		if (title == null || title.length() == 0) {
			String filePath = bookInfo.getFilePath();
			if (filePath != null) {
				title = FileUtil.getFileNameByPath(filePath);
			}
		}
		if (title == null) {
			title = "";
		}
		holder.mTitle.setText(title);
		String author = bookInfo.getAuthor();
		if (author == null) {
			author = "";
		}
		holder.mAuthor.setText(author);

		long fileSize = bookInfo.getFileSize();
		// The pattern gives two decimals and a literal M, so 1.5 formats as "1.50M". A zero size
		// is replaced with 0.01 and shown as "0.01M".
		DecimalFormat df = new DecimalFormat("0.00M");
		float fileSizeM = FileUtil.getApproximateMegabytes(fileSize);
		if (fileSizeM == 0) {
			fileSizeM = 0.01f;
		}
		holder.mFileSize.setText(df.format(fileSizeM));

		// Local files never show time left. Other files update the time-left view only when a list
		// was given.
		if (bookInfo.getFileSourceId() == ConstantHolder.FILESRCID_LOCAL)
			holder.mTimeLeft.setVisibility(View.GONE);
		else if (mTimeLeft != null) {
			// The list is indexed by row position, so it must be at least as long as the path
			// list.
			Integer timeLeft = mTimeLeft.get(position);
			// A null value or ERROR_REMAINTIME_BUY hides the view. A non-negative value that is
			// not OUT or NOVOUCHER shows the prefix, the number and the suffix. Any other value
			// shows the out-of-date text in red.
			if (timeLeft != null
					&& timeLeft != JusCenter.ERROR_REMAINTIME_BUY) {
				if (timeLeft >= 0
						&& timeLeft != JusCenter.ERROR_REMAINTIME_OUT
						&& timeLeft != JusCenter.ERROR_REMAINTIME_NOVOUCHER) {
					holder.mTimeLeft.setVisibility(View.VISIBLE);
					holder.mTimeLeft.setTextColor(mContext.getResources().
							getColor(R.color.context_text_color));
					holder.mTimeLeft.setText(mContext.getString(R.string.book_time_left)
							+ timeLeft
							+ mContext.getString(R.string.book_time_left_symbol));
				} else {
					holder.mTimeLeft.setVisibility(View.VISIBLE);
					holder.mTimeLeft.setText(mContext
							.getString(R.string.book_out_date));
					holder.mTimeLeft.setTextColor(mContext.getResources()
							.getColor(R.color.solid_red));
				}
			}
			// Item time left will not be displayed for a missing value or ERROR_REMAINTIME_BUY
			 else {
				holder.mTimeLeft.setVisibility(View.GONE);
			}
		}

		//显示版权锁，赋值isSecurity属性
		if (bookInfo == null) {			
		} else {
			if (bookInfo.isSecurity())
				holder.mSecurityIcon.setVisibility(View.VISIBLE);
			else
				holder.mSecurityIcon.setVisibility(View.GONE);
		}
	}
	

	/**
	 * Out-of-range positions are ignored. The value is stored as a percentage for the bar, and
	 * notifyDataSetChanged makes visible rows rebind.
	 */
	public void setProgress(int position, int value) {
		if (mProgressOfBar == null || position < 0
				|| position >= mProgressOfBar.size())
			return;
		mProgressOfBar.set(position, value);
		this.notifyDataSetChanged();
	}

	/**
	 * Needs a non-null mTimeLeft and a position inside it; otherwise the list call throws.
	 */
	public void setTimeLeft(int position, int timeLeft) {
		mTimeLeft.set(position, timeLeft);
		this.notifyDataSetChanged();
	}

	public void onFileClicked(String filePath) {
		
	}

	/**
	 * Only the holder bound most recently is changed; other visible rows keep their selector
	 * state.
	 */
	protected void checkIcon(boolean show) {
		if (mInstantHolder==null || mInstantHolder.mSelectorIcon==null)
			;
		else
		mInstantHolder.mSelectorIcon.setVisibility(show ? View.VISIBLE: View.INVISIBLE);

	}

	/**
	 * @return if failed , return null
	 */
	public List<String> getSelected() {

		Log.e(tag, "this should not be called");
		return null;
	}

	public void clearSelected() {

	}

	/**
	 * Replaces the list without notifying, so the change shows on the next bind; with null,
	 * binding no longer changes the time-left view of non-local books.
	 */
	public void setmTimeLeft(List<Integer> mTimeLeft) {
		this.mTimeLeft = mTimeLeft;
	}

	/**
	 * Caches one row's child views, plus the meta id of the book the row shows.
	 */
	private class ListItemHolder {
		ImageView mIcon;
		// 版权控制类型的标记图标
		ImageView mSecurityIcon;		
		TextView mAuthor;
		TextView mTitle;
		TextView mFileSize;
		TextView mTimeLeft;
		ProgressBar mReadProgress;
		ImageView mSelectorIcon;

		/**
		 * coverShadow is the overlay container; progressBar shows download progress and takes the
		 * start/stop click; upperLayer shows the stop or download drawable.
		 */
		View coverShadow;
		CProgressBar progressBar;
		TextView upperLayer;
		String holderID;
	}

	/**
	 * Toggles the download of one book: it starts a task when none exists and stops the existing
	 * one otherwise.
	 */
	private class DownloadListener implements View.OnClickListener {
		private FileInfo bookInfo = null;
		private ListItemHolder holder = null;

		public DownloadListener(FileInfo bookInfo, ListItemHolder holder) {
			super();
			this.bookInfo = bookInfo;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			if (isEditeMode) {
				onFileClicked(bookInfo.getFilePath());
				return;
			} else {			
				// The download center is searched for this book's existing task.
				CustomDownloadTask task = (CustomDownloadTask) ReaderDataEntry.getInstance().getDownloadCenter()
				.getDownloadTask(bookInfo.identifier);
				if (task == null) {
					// The status is saved as DOING and the stop icon is shown first. The task is
					// initialized and executed only when the download center accepts it.
					DataBase.getInstance().saveDownloadStatus(bookInfo.filePath, DownloadTask.DOWNLOAD_STATUS_DOING);
					holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.readershelf_button_stop));					
					task = new CustomDownloadTask();
					task.setMetaId(bookInfo.getMetaId());

					if (ReaderDataEntry.getInstance().getDownloadCenter().addDownloadTask(task)) {
						holder.progressBar.setProgress(bookInfo.getDownloadProgress());
						task.init(new ReaderShelfDownloadReceiver(holder), mContext);	
						task.execute();
						updateReceiver(bookInfo.getFilePath(), holder);
					}		
				} else {
					// For an existing task, the status is saved as PAUSE, the icon switches to
					// download, and setStop(true) is called on the task.
					DataBase.getInstance().saveDownloadStatus(bookInfo.filePath, DownloadTask.DOWNLOAD_STATUS_PAUSE);
					holder.upperLayer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.readershelf_button_download));
					task.setStop(true);
				}
			}
		}
	}

	/**
	 * Sends one task's callbacks to the row holder it was created with.
	 */
	private class ReaderShelfDownloadReceiver extends DownloadReceiver {
		private ListItemHolder holder = null;
		
		public ReaderShelfDownloadReceiver(ListItemHolder holder) {
			this.holder = holder;
		}
		@Override
		public void onUpdateProgress(int value) {
		}

		@Override
		public void onUpdateProgress(String downloadtaskid, int value) {
			
			// Compared case-insensitively with the holder's current meta id, so a recycled holder
			// now showing another book ignores this update.
			if (!holder.holderID.equalsIgnoreCase(downloadtaskid)) {
				return;
			}		
			holder.progressBar.setProgress(value);
		}

		@Override
		public void onFinished(int errno, DownloadResult downloadFile) {
			// The overlay is hidden for every result. A toast appears only for errors other than
			// OK and cancelled, and the voucher's error text takes priority over the message
			// mapped from errno.
			holder.coverShadow.setVisibility(View.GONE);
					
			if (errno != DownloadTask.DOWNLOAD_ERROR_OK && errno != DownloadTask.ERROR_CANCELLED) {
				String strError;
				// 按照字符串来处理
				strError = downloadFile.errorInfoInVoucher;
			
				// 根据凭证本身的错误
				if (strError.length() > 0) {
					ReaderToast.getInstance().show(mContext, strError, true);					
				} else {
					ReaderToast.getInstance().show(mContext, getDownloadError(errno), true);
				}
			}	
		}
	}
	
	/**
	 * Translates errno through FileDownloader.translateResultCode, then maps the result to a
	 * string resource; an unmapped code returns an empty string.
	 */
	public String getDownloadError(int errno) {
		String resText = "";
		int errorCode = FileDownloader.translateResultCode(errno);
		switch (errorCode) {
		case ResultCodeForReadingCall.ERROR_NETWORK_WAIT_OVERTIME:
			resText = mContext.getString(R.string.error_network_timeout);
			break;

		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_NOT_EXISTS:
			resText = mContext.getString(R.string.error_triggerfile_notexists);
			break;

		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_ACCESS_FAILED:
			resText = mContext.getString(R.string.error_access_triggerfile);
			break;

		case ResultCodeForReadingCall.ERROR_VOUCHERFILE_CREATE_FAILED:
			resText = mContext.getString(R.string.error_create_voucherfile);
			break;

		case ResultCodeForReadingCall.ERROR_TRIGGERFILE_PARSE_FAILED:
			resText = mContext.getString(R.string.error_parse_triggerfile);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK:
			resText = mContext.getString(R.string.error_network);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_CONTENTFILE_FAILED:
			resText = mContext.getString(R.string.error_download_contentfile);
			break;
		case ResultCodeForReadingCall.ERROR_NETWORK_DOWNLOAD_VOUCHERFILE_FAILED:
			resText = mContext.getString(R.string.error_download_voucherfile);
			break;
		case ResultCodeForReadingCall.ERROR_UNDEFINED:
			resText = mContext.getString(R.string.error_download_triggerfile);
			break;
		case ResultCodeForReadingCall.ERROR_TASK_DOWNLOAD_CANCELLED:
			resText = mContext.getString(R.string.error_download_canclled);
			break;
		default:
			break;
		}
		return resText;
	}
}
