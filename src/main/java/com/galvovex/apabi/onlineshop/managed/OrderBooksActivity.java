/*
 * Shows the books of one order ten to a page, with previous and next buttons and a page label in a
 * list footer. The token, order number and pay state come from the launching intent's extras. An
 * OrdersTask loads the order on a background thread and stores the order and its book records in
 * the activity's fields. It then builds an adapter for the current page. Paging swaps in a new
 * adapter over a sub-list of the stored records, and onResume reloads the order after a delay when
 * the pay state passed in is not 1.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.onlineshop.managed.api.impl.AccountApiImpl;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.reader.R;

import java.util.List;

public class OrderBooksActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{
    private final int PAGE_SIZE = 10;
    /**
     * One-based page number. It survives reloads, so a refresh redraws the same page.
     */
    private int mCurPageNo = 1;
    /**
     * Stays 0 until a load succeeds, and also for an order with no records.
     */
    private int mTotalPage;
    private ListView mBooksLv = null;
    private RelativeLayout mFooterLayout;
    private TextView mListItemCurView;
    private List<FanshuBookRecord> mOrderBooks = null;
	private Button mBtnFanshuBookPreView;
	private Button mBtnFanshuBookNextView;

    
    private FanshuOrder mOrder = null;
	String mToken = "";
    String mOrderNo = "";
    int mPayState;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managed_orders);
        
        Bundle bundle = this.getIntent().getExtras();
        mToken = bundle.getString("token");
        mOrderNo = bundle.getString("orderNo");
        mPayState = bundle.getInt("payState");
        
        mBooksLv = (ListView)this.findViewById(R.id.order_content);
        mBooksLv.setOnItemClickListener(this);
        mFooterLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.control_store_listitem, null);
        mBtnFanshuBookPreView = (Button)mFooterLayout.findViewById(R.id.btn_cnotrol_listitem_preview);
        mBtnFanshuBookNextView = (Button)mFooterLayout.findViewById(R.id.btn_control_listitem_nextview);
        mBtnFanshuBookPreView.setOnClickListener(this);
        mBtnFanshuBookNextView.setOnClickListener(this);
        mListItemCurView = (TextView)mFooterLayout.findViewById(R.id.control_listItem_cur_view);
        // The footer holds the paging controls. It is added before any adapter is set, which older
        // Android versions require for footer views.
        mBooksLv.addFooterView(mFooterLayout);
        
        // The first load fetches at once, with no delay.
        OrdersTask task = new OrdersTask(this, 0);
        task.execute();
        
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
    long id) {
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only after an earlier load has set mOrder and the pay state from the intent is
        // not 1, for example when the user comes back to this screen. The 5000 ms wait happens
        // inside the task, before the fetch.
        if (this.mOrder != null && mPayState != 1){
        	OrdersTask task = new OrdersTask(this, 5000);
        	task.execute();
        }
    }
    
    public class OrdersTask extends AsyncTask<String, Integer, Integer> {
        private Context mContext = null;
        private ProgressDialog mDialog = null;
        private int SUCCESS = 1;
        private int FAILED = 0;
        /**
         * Milliseconds slept in doInBackground before the fetch; the progress dialog stays up
         * during that sleep.
         */
        private long mRefreshTiem = 0L;

        public OrdersTask(Context context, long refreshTime) {
            mContext = context;
            this.mRefreshTiem=refreshTime;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            mDialog = new ProgressDialog(mContext);
            mDialog.setIcon(android.R.drawable.ic_popup_sync);
            mDialog.setMessage(getString(R.string.getting_file_list));
            mDialog.show();
        }
        
        @Override
		protected Integer doInBackground(String... params) {
        	try{
        		Thread.sleep(mRefreshTiem);
				AccountApiImpl accountImpl = new AccountApiImpl();
				mOrder = accountImpl.getOrder(mOrderNo, mToken);
				mOrderBooks = mOrder.getRecords();
				return SUCCESS;
				
			} catch (IllegalTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception, including IllegalTokenException, yields FAILED. The list then keeps
			// its previous adapter and onPostExecute shows a message.
			return FAILED;
		}
        
        @Override
        protected void onPostExecute(Integer result) {
        	mDialog.dismiss();
        	if (result == SUCCESS) {
        		// The sub-list runs from index (page-1)*10 up to the smaller of page*10 and the
        		// list size. With 23 records, page 3 covers indices 20 up to 23, exclusive.
        		mBooksLv.setAdapter(new OrderBooksAdapter(mContext
        				, mOrderBooks.subList((mCurPageNo-1) * PAGE_SIZE, min(mCurPageNo * PAGE_SIZE, mOrderBooks.size()))
        				, mOrder.getPayState(), mOrder.getPayUrl()));
    			// Ceiling division: 23 records give 23/10 + 1 = 3 pages, and 20 records give
    			// exactly 2. An empty order gives 0, so the label reads "1/0".
    			mTotalPage = (mOrderBooks.size()%PAGE_SIZE == 0) ? mOrderBooks.size()/PAGE_SIZE : (mOrderBooks.size()/PAGE_SIZE + 1);
    			mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
        	} else {
        		Toast.makeText(mContext, R.string.error_get_books_list, Toast.LENGTH_LONG).show();
        	}
        }
    }
    
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.btn_cnotrol_listitem_preview:
		 		onPreView();
		 		break;
		 	case R.id.btn_control_listitem_nextview:
		 		onNextView();
		 		break;
		 }
	}

	private void onNextView(){
		// This branch is also taken before any load succeeds, because mTotalPage is still 0 then.
		if (mCurPageNo >= mTotalPage){
			Toast.makeText(this, getString(R.string.prompt_fixed_nextPage),Toast.LENGTH_LONG).show();
		}else{
			// The page is advanced first, so both the label and the sub-list use the new page.
			mCurPageNo = mCurPageNo + 1;
			mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
			mBooksLv.setAdapter(
					new OrderBooksAdapter(this
					, mOrderBooks.subList((mCurPageNo-1) * PAGE_SIZE, min(mCurPageNo * PAGE_SIZE, mOrderBooks.size()))
					, mOrder.getPayState(), mOrder.getPayUrl()));
		}
	}

	private void onPreView(){
		if (mCurPageNo <= 1 ){
			Toast.makeText(this, getString(R.string.prompt_fixed_prevPage),Toast.LENGTH_LONG).show();
		}else{
			mCurPageNo = mCurPageNo - 1;
			mListItemCurView.setText(mCurPageNo + "/" + mTotalPage);
			mBooksLv.setAdapter(
					new OrderBooksAdapter(this
						, mOrderBooks.subList((mCurPageNo-1) * PAGE_SIZE, min(mCurPageNo * PAGE_SIZE, mOrderBooks.size()))
						, mOrder.getPayState(), mOrder.getPayUrl()));
		}
	}

	/**
	 * Returns the smaller of the two ints. It clamps a page's end index to the list size, so
	 * min(30, 23) gives 23.
	 */
	public int min(int pageNo, int size){
		if(pageNo > size){
			return size;
		}else {
			return pageNo;
		}
	}
}
