/*
 * Shows the user's orders ten to a page. onCreate reads the "token" extra, builds the list with a
 * pager footer and starts OrdersTask. That task fetches all orders in the background, sorts them
 * and shows page one. The whole list stays in mOrders, so the previous and next buttons only move
 * mCurPageNo and set a new OrderAdapter over a subList of it, with no further network call.
 * Tapping an order opens OrderBooksActivity with its number, pay state, pay URL and the token.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.reader.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrdersActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Button mBtnFanshuBookPreView;
	private Button mBtnFanshuBookNextView;
	private TextView mListItemCurView;

	/**
	 * Page size used both to cut mOrders into pages and to compute mTotalPage.
	 */
	private final int PAGE_SIZE = 10;
	private int mCurPageNo = 1;
	/**
	 * Stays 0 until OrdersTask succeeds, so before then onNextView sees 1 >= 0 and only shows its
	 * toast.
	 */
	private int mTotalPage;
	private RelativeLayout mFooterLayout;
	private ListView mOrdersLv = null;
	/**
	 * Null until doInBackground assigns it on the worker thread. The UI thread reads it only from
	 * onPostExecute and from the pager buttons, which do nothing before mTotalPage is set.
	 */
	private List<FanshuOrder> mOrders = null;
	String mToken = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managed_orders);
		// The starting Intent must carry extras with a "token" string. Without extras, getExtras()
		// returns null and this line throws.
		mToken = getIntent().getExtras().getString("token");
		mOrdersLv = (ListView) findViewById(R.id.order_content);
		mOrdersLv.setOnItemClickListener(this);
		mFooterLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.control_store_listitem, null);

		TextView shopTitleTV = (TextView) findViewById(R.id.shop_title);
		shopTitleTV.setText(ManagedShopActivity.mBooksMgr.getTitle());

		mBtnFanshuBookPreView = (Button) mFooterLayout.findViewById(R.id.btn_cnotrol_listitem_preview);
		mBtnFanshuBookNextView = (Button) mFooterLayout.findViewById(R.id.btn_control_listitem_nextview);
		mBtnFanshuBookPreView.setOnClickListener(this);
		mBtnFanshuBookNextView.setOnClickListener(this);
		mListItemCurView = (TextView) mFooterLayout.findViewById(R.id.control_listItem_cur_view);
		// The footer is added here, before onPostExecute sets any adapter, because older ListView
		// versions reject addFooterView after setAdapter.
		mOrdersLv.addFooterView(mFooterLayout);
		new OrdersTask(this).execute();

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public class OrdersTask extends AsyncTask<String, Integer, Integer> {
		private ProgressDialog mDialog = null;
		/**
		 * Result codes that doInBackground passes to onPostExecute.
		 */
		private int SUCCESS = 1;
		private int FAILED = 0;
		private Context mContext;

		public OrdersTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = new ProgressDialog(mContext);
			mDialog.setIcon(android.R.drawable.ic_popup_sync);
			mDialog.setMessage(getString(R.string.prompt_get_fanshu_orders));
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Runs off the UI thread. Any exception from the fetch or the sort skips the
				// SUCCESS return.
				mOrders = new AccountApiImpl().getOrders("", mToken);
				// newest orders first
				Collections.sort(mOrders, new Comparator<FanshuOrder>() {

					@Override
					public int compare(FanshuOrder order1, FanshuOrder order2) {
						// An order with a null created time throws here, and the catch below turns
						// that into FAILED.
						long time1 = order1.getCreatedTime().getTime();
						long time2 = order2.getCreatedTime().getTime();
						if (time1 > time2) {
							return -1;
						} else if (time1 < time2) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				return SUCCESS;
			} catch (IllegalTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached from either catch, so onPostExecute shows the network error toast.
			return FAILED;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mDialog.dismiss();
			if (result.intValue() == SUCCESS) {
				// The page is the slice [(page-1)*10, min(page*10, size)). For example, page 3 of
				// 23 orders is subList(20, 23), which holds 3 orders.
				mOrdersLv.setAdapter(new OrderAdapter(mContext, mOrders.subList((mCurPageNo - 1) * PAGE_SIZE, min((mCurPageNo) * PAGE_SIZE, mOrders.size()))));
				// Ceiling division: 23 orders give 23/10 + 1 = 3 pages, and 20 give exactly 2.
				// With no orders this is 0, and the label reads "1/0".
				mTotalPage = mOrders.size() % PAGE_SIZE == 0 ? mOrders.size() / PAGE_SIZE : mOrders.size() / PAGE_SIZE + 1;
				mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
			} else {
				Toast.makeText(mContext, R.string.error_get_netdata, Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the ListView's adapter and can be null, for example when the footer
		// row is tapped. The check below returns early in that case.
		FanshuOrder order = (FanshuOrder) parent.getAdapter().getItem(position);
		if (order == null) {
			return;
		}
		Intent intent = new Intent(OrdersActivity.this, OrderBooksActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderNo", order.getOrderNo());
		bundle.putInt("payState", order.getPayState());
		bundle.putString("payUrl", order.getPayUrl());
		bundle.putString("token", mToken);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cnotrol_listitem_preview:
			onPreView();
			break;
		case R.id.btn_control_listitem_nextview:
			onNextView();
			break;
		}
	}

	private void onNextView() {
		// Blocks moving past the last page, and also covers the state before loading, when
		// mTotalPage is still 0.
		if (mCurPageNo >= mTotalPage) {
			Toast.makeText(this, getString(R.string.prompt_fixed_nextPage), Toast.LENGTH_LONG).show();
			return;
		}

		mCurPageNo++;
		mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
		// Builds the same slice as onPostExecute, for the new page number.
		mOrdersLv.setAdapter(new OrderAdapter(this, mOrders.subList((mCurPageNo - 1) * PAGE_SIZE, min(mCurPageNo * PAGE_SIZE, mOrders.size()))));
	}

	private void onPreView() {
		if (mCurPageNo <= 1) {
			Toast.makeText(this, getString(R.string.prompt_fixed_prevPage), Toast.LENGTH_LONG).show();
			return;
		}

		mCurPageNo--;
		mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
		mOrdersLv.setAdapter(new OrderAdapter(this, mOrders.subList((mCurPageNo - 1) * PAGE_SIZE, min(mCurPageNo * PAGE_SIZE, mOrders.size()))));
	}

	/**
	 * Returns the smaller of the two values. It caps a page's end index at the list size.
	 */
	public int min(int number, int size) {
		if (number > size) {
			return size;
		} else {
			return number;
		}
	}
}
