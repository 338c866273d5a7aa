/*
 * Feeds a list view with rows built from the books manager held statically on the shop activity,
 * filling cover, title, author, publisher, price and purchase label for each position.
 * Construction starts a background task that walks the records, fetches each cover bitmap and
 * stores it on its record. After each record it asks the list to redraw, so rows swap the default
 * cover for the fetched one as covers arrive. Setting mCancelTask stops both that loop and further
 * redraws.
 */
package com.galvovex.apabi.onlineshop.managed;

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

import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.DownloadUtil;

import java.text.DecimalFormat;

public class BookAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Default cover decoded once in the constructor and shared by every row whose record has no
	 * cover bitmap yet.
	 */
	private Bitmap mIconFanshuItem;
	/**
	 * Polled by the background loop before each record and before each redraw; set by cancleTask
	 * or when the task is cancelled.
	 */
	private boolean mCancelTask = false;

	public BookAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mIconFanshuItem = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.cebx_default_cover);
		// Starts fetching covers at once, so the books manager must already exist and hold its
		// records; records added after the loop reads the count get no cover from this task.
		DownloadBookCover tast = new DownloadBookCover();
		tast.execute();
	}

	@Override
	public int getCount() {
		// Zero rows while no manager exists, so the list stays empty instead of failing.
		if (ManagedShopActivity.mBooksMgr == null)
			return 0;
		return ManagedShopActivity.mBooksMgr.getItemCount();
	}

	@Override
	public Object getItem(int position) {
		if (ManagedShopActivity.mBooksMgr == null)
			return null;
		return ManagedShopActivity.mBooksMgr.getBookRecord(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.managed_book_listitem, null);
		
		BookHolder holder = new BookHolder();
		holder.icon = (ImageView) convertView
				.findViewById(R.id.fanshu_item_icon);
		holder.title = (TextView) convertView
				.findViewById(R.id.fanshu_item_title);
		holder.creator = (TextView) convertView
				.findViewById(R.id.fanshu_item_creator);
		holder.publisher = (TextView) convertView
				.findViewById(R.id.fanshu_item_publisher);
		holder.price = (TextView) convertView
				.findViewById(R.id.fanshu_item_price);
		holder.hasPurchease = (TextView) convertView
				.findViewById(R.id.fanshu_item_haspurchase);

		convertView.setTag(holder);

		// getBookRecord returns null for positions outside the manager's window, and the row is
		// then returned with the layout's own defaults.
		FanshuBookRecord bookRecord = ManagedShopActivity.mBooksMgr
				.getBookRecord(position);
		if (bookRecord != null) {
			if (bookRecord.getmCoverBmp() != null)
				holder.icon.setImageBitmap(bookRecord.getmCoverBmp());
			else
				holder.icon.setImageBitmap(mIconFanshuItem);
			holder.icon.setDrawingCacheEnabled(true);

			holder.title.setText(bookRecord.getTitle());

			// A missing or empty author leaves the field blank rather than showing the label with
			// nothing after it.
			if (bookRecord.getCreator() == null
					|| bookRecord.getCreator().length() == 0) {
				holder.creator.setText("");
			} else {
				holder.creator
						.setText(mContext
								.getString(R.string.book_deatail_author)
								+ bookRecord.getCreator().toString());
			}
			if (bookRecord.getPublisher() == null
					|| bookRecord.getPublisher().length() == 0) {
				holder.publisher.setText("");
			} else {
				holder.publisher
						.setText(mContext
								.getString(R.string.book_deatail_publisher)
								+ bookRecord.getPublisher().toString());
			}

			// Price is formatted to two decimals before the free check, so 0.004 formats as "0.00"
			// and shows as free, while 12.5 shows as the symbol followed by "12.50".
			double mPrice = Double.valueOf(bookRecord.getPrice());
			DecimalFormat decFormat = new DecimalFormat("0.00");
			String formatPrice = decFormat.format(mPrice).toString();
			if (bookRecord.getPrice() == 0f
					|| formatPrice.equalsIgnoreCase("0.00")) {
				holder.price.setText(mContext
						.getString(R.string.fanshu_book_price_for_free));
				holder.price.setTextColor(mContext.getResources().getColor(
						R.color.solid_blue));
			} else {
				holder.price.setText(mContext
						.getString(R.string.fanshu_book_price_symbol)
						+ formatPrice);
			}
			// Only a purchase flag of exactly 1 shows the fixed bought label; any other value
			// clears it.
			if (bookRecord.getHasPurchase() == 1) {
				holder.hasPurchease.setText("已购买");
			} else {
				holder.hasPurchease.setText("");
			}
		}

		return convertView;
	}

	private class DownloadBookCover extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// The count is read once and the manager is not null-checked here, unlike getCount, so
			// it must be set before the adapter is built.
			int nItemCount = ManagedShopActivity.mBooksMgr.getItemCount();
			for (int i = 0; i < nItemCount && !mCancelTask; ++i) {
				FanshuBookRecord bookRecord = ManagedShopActivity.mBooksMgr
						.getBookRecord(i);
				if (bookRecord != null) {
					// Tries the cover URL first, then a temp-file fetch keyed by identifier; only
					// when both return null is the record marked as failed. Progress is published
					// for every non-null record, whether or not its cover arrived.
					bookRecord.setmCoverBmp(DownloadUtil.getBookImage(bookRecord.getCoverUrl()));
					if(bookRecord.getmCoverBmp() == null){
						bookRecord.setmCoverBmp(DownloadUtil.getBookImageByTempFile(bookRecord.getIdentifier(),bookRecord.getCoverUrl()));
						if(bookRecord.getmCoverBmp() == null)bookRecord.setCoverFaild(true);
					}
					publishProgress(i);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and redraws the whole list once per record, unless
			// cancellation was requested meanwhile.
			if (!mCancelTask)
				notifyDataSetChanged();
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			mCancelTask = true;
			super.onCancelled();
		}
	}

	private class BookHolder {
		ImageView icon;
		TextView title;
		TextView creator;
		TextView publisher;
		TextView price;
		TextView hasPurchease;
	}

	/**
	 * The background loop stops before its next record; a cover fetch already in progress still
	 * finishes.
	 */
	public void cancleTask() {
		mCancelTask = true;
	}
}
