/*
 * Supplies rows for a book list from the book manager held statically by ApabiShopActivity, while
 * a background task fetches each book's cover image. The constructor decodes a default cover and
 * starts DownloadBookCover at once. The task walks the records in order, stores a bitmap on each
 * record, and after each one has the UI thread redraw the list through notifyDataSetChanged, so
 * getView can show the stored cover or the default. Both sides share the records and the volatile
 * mCancelTask flag, which cancleTask or task cancellation sets to stop the loop and further
 * redraws.
 */
package com.galvovex.apabi.onlineshop.apabi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.DownloadUtil;

/**
 * 
 * 功能：
 * 定义大全图书数据适配器
 * 
 * 
 */
public class ApabiBookAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Default cover decoded once in the constructor and reused for every row whose record has no
	 * cover bitmap yet.
	 */
	private Bitmap mIconApabiItem;
	/**
	 * Volatile because the UI thread sets it while the background loop in doInBackground reads it;
	 * nothing resets it, so a cancelled adapter never resumes downloading.
	 */
	private volatile boolean mCancelTask = false;

	/**
	 * View holder kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private class BookHolder {
		ImageView icon;
		TextView title;
		TextView creator;
		TextView publisher;
	}

	public ApabiBookAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mIconApabiItem = BitmapFactory.decodeResource(context.getResources(), R.drawable.cebx_default_cover);
		// download image
		DownloadBookCover tast = new DownloadBookCover();
		// The task starts as soon as the adapter is built, and it reads the item count once before
		// its loop, so records added to the manager later get no cover from this task.
		tast.execute();
	}
	
	public int getCount() {
		if (ApabiShopActivity.mApabiBooksMgr == null) {
			return 0;
		}
		else {
			return ApabiShopActivity.mApabiBooksMgr.getItemCount();
		}
	}

	public Object getItem(int position) {
		if (ApabiShopActivity.mApabiBooksMgr == null) {
			return null;
		}
		else {
			return ApabiShopActivity.mApabiBooksMgr.getBookRecord(position);
		}
	}

	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		BookHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.apabi_book_listitem, null);

			holder = new BookHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.apabi_item_icon);
			holder.title = (TextView)convertView.findViewById(R.id.apabi_item_title);
			holder.creator = (TextView)convertView.findViewById(R.id.apabi_item_creator);
			holder.publisher = (TextView)convertView.findViewById(R.id.apabi_item_publisher);

			convertView.setTag(holder);
		}
		else {
			// A recycled row carries the holder that was attached when it was first inflated.
			holder = (BookHolder)convertView.getTag();
		}

		ApabiBookRecord item = ApabiShopActivity.mApabiBooksMgr.getBookRecord(position);
		if (item != null) {
			// icon
			if (item.coverBmp != null) {
				holder.icon.setImageBitmap(item.coverBmp);
			}
			else {
				// The default cover shows until the download has reached this record, and stays if
				// both attempts failed; the row is redrawn when the task reports progress.
				holder.icon.setImageBitmap(mIconApabiItem);
			}
			holder.icon.setDrawingCacheEnabled(true);

			// name
			holder.title.setText(item.title);

			// author
			if (item.creator != null && item.creator.length() != 0) {
				holder.creator.setText(mContext.getString(R.string.book_deatail_author) + item.creator);
			}
			else {
				// Clearing the text matters on recycled rows, which would otherwise keep the
				// previous book's author.
				holder.creator.setText("");
			}
			
			// publisher
			if (item.publisher != null && item.publisher.length() != 0) {
				holder.publisher.setText(mContext.getString(R.string.book_deatail_publisher) + item.publisher);
			}
			else {
				// Cleared for the same reason as the author line.
				holder.publisher.setText("");
			}
		}

		return convertView;
	}

	/**
	 * 下载图片的异步任务
	 * 
	 */
	private class DownloadBookCover extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPreExecute() {// 该函数执行在前台Ui线程中，在doInBackground之前执行
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			int nItemCount = ApabiShopActivity.mApabiBooksMgr.getItemCount();
			for (int i=0; i<nItemCount && !mCancelTask; ++i) {
				ApabiBookRecord bookRecord = ApabiShopActivity.mApabiBooksMgr.getBookRecord(i);
				if (bookRecord != null) {
					// download cover from url directly
					bookRecord.coverBmp = DownloadUtil.getBookImage(bookRecord.coverUrl);
					if (bookRecord.coverBmp == null) {
						// failed, try redownload cfx file and get cover from it
						bookRecord.coverBmp = DownloadUtil.getBookImageByTempFile(bookRecord.fileUID, bookRecord.coverUrl);
						if (bookRecord.coverBmp == null) {
							bookRecord.coverfailed = true;
						}
					}
					// Reported even when both attempts fail, so each non-null record causes one
					// redraw.
					publishProgress(i);
				}					
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {// 在doInBackground执行完成后执行，在前台Ui线程里执行
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {// 在publishProgress执行后执行，在前台Ui线程里执行
			// Skips the redraw once the adapter is cancelled, so a stopped adapter no longer
			// refreshes its list.
			if (!mCancelTask) {
				notifyDataSetChanged();
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {// 在异步任务被取消时执行
			mCancelTask = true;
			super.onCancelled();
		}
	}

	/**
	 * Only sets the flag: the loop stops before the next record, but a cover download already in
	 * progress finishes first.
	 */
	public void cancleTask() {
		mCancelTask = true;
	}
}
