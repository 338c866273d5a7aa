/*
 * Renders one page of an order's book records as rows with a cover, title, author, publisher,
 * price and a buy, download or read button. Each position's row is inflated once and kept in
 * mViewsMap, so later getView calls return the same row and only refresh its cover from the
 * record. Building a row starts a DownloadBookCover task, which stores the fetched bitmap on the
 * record and sets it on that row's image. A BookOnClickListener per row handles all three buttons.
 * It reads the login token from ManagedShopActivity.mBooksMgr and then opens the pay URL, starts a
 * CloudDownloadTask or opens the reader.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.download.CfxGetter;
import com.galvovex.apabi.download.CloudDownloadTask;
import com.galvovex.apabi.download.DownloadReceiverImpl;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.managed.api.FanshuBookRecord;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.FileUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderBooksAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private Bitmap mIconFanshuItem;
    private List<FanshuBookRecord> mBooks;
    /**
     * The buy button opens this URL. It is the same for every row because it belongs to the order.
     */
    private String mPayUrl = "";

    
    /**
     * Only the value 1 counts as paid, which shows the download button for books not yet on disk.
     */
    private int mPayState

 ;
    /**
     * Maps a position to its inflated row. Positions are relative to the page sub-list this
     * adapter was given.
     */
    private Map<Integer, View> mViewsMap = null;
    
    public OrderBooksAdapter(Context context, List<FanshuBookRecord> onePageFanshuBook, int payState, String purchaseUrl) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIconFanshuItem = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.cebx_default_cover);
        mBooks = onePageFanshuBook;
        mPayState = payState;
        mPayUrl = purchaseUrl;
        mViewsMap = new HashMap<Integer, View>();
    }

    @Override
    public int getCount() {
        if (mBooks == null){
            return 0;
        }else{
            return mBooks.size();
        }
    }

    @Override
    public Object getItem(int pos) {
        if (mBooks == null) {
            return null;
        } else {
            return mBooks.get(pos);
        }
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    private class BookHolder {
        ImageView icon;
        TextView title;
        TextView creator;
        TextView priceFanshuBookDetail;
        TextView publisher;
        Button btnBuyFanshuBookDetail;
        Button btnDownloadFanshuBookDetail;
        Button btnReadFanshuBookDetail;
        ProgressBar buyProgressFanshu;
    }
    /**
     * Shared scratch fields, overwritten on each getView call. The listener and cover task take
     * their own references when a row is built, so later calls leave existing rows unchanged.
     */
    BookHolder holder;
    ImageView icon;
    FanshuBookRecord bookRecord;
    View view;
    BookOnClickListener onClickListener;
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	bookRecord = mBooks.get(position);
    	// convertView is ignored and rows come only from this map, which keeps each row's buttons
    	// and progress bar tied to its own record.
    	view = mViewsMap.get(position);
    	if (view == null) {
	        View vi = mInflater.inflate(R.layout.managed_order_books_listitem, null);
	        mViewsMap.put(position, vi);
	        holder = new BookHolder();
	        holder.icon = (ImageView) vi.findViewById(R.id.fanshu_book_detail_icon);
            
	        // Started for every newly built row, even if the record already holds a bitmap from an
	        // earlier adapter.
	        DownloadBookCover tast = new DownloadBookCover(holder.icon, position);
	        tast.execute();
	        
	        holder.title = (TextView) vi.findViewById(R.id.fanshu_book_detail_name);
	        holder.creator = (TextView) vi.findViewById(R.id.fanshu_book_detail_author);
	        holder.publisher = (TextView) vi.findViewById(R.id.fanshu_book_detail_publisher);
	        // One listener per row, built before the buttons are looked up. It keeps the holder
	        // object itself, so fields set on the holder below are visible when a button is
	        // clicked.
	        onClickListener = new BookOnClickListener(mContext, holder, bookRecord);
	        
	        holder.btnBuyFanshuBookDetail = (Button) vi.findViewById(R.id.btn_fanshu_book_detail_buy);
	        holder.btnBuyFanshuBookDetail.setOnClickListener(onClickListener);
	        
	        holder.btnDownloadFanshuBookDetail = (Button) vi.findViewById(R.id.btn_fanshu_book_detail_download);
	        holder.btnDownloadFanshuBookDetail.setOnClickListener(onClickListener);
	        
	        holder.btnReadFanshuBookDetail = (Button) vi.findViewById(R.id.btn_fanshu_book_detail_read);
	        holder.btnReadFanshuBookDetail.setOnClickListener(onClickListener);
	                
	        holder.buyProgressFanshu = (ProgressBar) vi.findViewById(R.id.progressbar_fanshu_book_detail_buy);
	        holder.buyProgressFanshu.setMax(105);
	        
	        holder.priceFanshuBookDetail = (TextView) vi.findViewById(R.id.fanshu_book_detail_price);
	        
	        String voucherFilePath = JusCenter.getVoucherFileName(bookRecord.getIdentifier(), BooksMgr.onlineShopName, 1);
	        String contentFilePath = JusCenter.getContentFileName(bookRecord.getIdentifier(), BooksMgr.onlineShopName, 1);
	        
	        if (bookRecord != null){
	        	// All four controls are hidden first so that exactly one state shows. The state is
	        	// read if both the voucher and content files exist, download if the order is paid,
	        	// and otherwise price and buy.
	        	holder.btnDownloadFanshuBookDetail.setVisibility(View.GONE);
	        	holder.priceFanshuBookDetail.setVisibility(View.GONE);
	        	holder.btnReadFanshuBookDetail.setVisibility(View.GONE);
	        	holder.btnBuyFanshuBookDetail.setVisibility(View.GONE);
	        	if (FileUtil.isFileExist(voucherFilePath) && FileUtil.isFileExist(contentFilePath)){
	        		// The read button's handler falls back to this path when the button's tag
	        		// holds none.
	        		bookRecord.setContentFilePath(contentFilePath);
	        		holder.btnReadFanshuBookDetail.setVisibility(View.VISIBLE);
	        	}else if(mPayState == 1){
	        		holder.btnDownloadFanshuBookDetail.setVisibility(View.VISIBLE);
	        	}else{
	        		holder.priceFanshuBookDetail.setVisibility(View.VISIBLE);
	        		holder.btnBuyFanshuBookDetail.setVisibility(View.VISIBLE);
	        	}
	        	// On first build the bitmap is usually not there yet; the cover task sets it on
	        	// the image when it arrives.
	        	if(bookRecord.getmCoverBmp() != null){
	        		holder.icon.setImageBitmap(bookRecord.getmCoverBmp());
	        	}else{
	        		holder.icon.setImageBitmap(mIconFanshuItem);
	        	}
	            holder.title.setText(bookRecord.getTitle());
	            if (bookRecord.getAuthor() == null || bookRecord.getAuthor().length() == 0){
	                holder.creator.setText("");
	            }else{
	                holder.creator.setText(mContext.getString(R.string.book_deatail_author) 
	                		+ bookRecord.getAuthor().toString());
	            }          
	            if (bookRecord.getPublisher() == null || bookRecord.getPublisher().length() == 0){
	                holder.publisher.setText("");
	            }else{
	                holder.publisher.setText(mContext.getString(R.string.book_deatail_publisher) 
	                		+ bookRecord.getPublisher().toString());
	            }
	            double mPrice = Double.valueOf(bookRecord.getPrice());
                DecimalFormat decFormat = new DecimalFormat("0.00");
                String formatPrice = decFormat.format(mPrice).toString();
	            // Prices that round to zero at two decimals count as free. For example, 0.004
	            // formats as "0.00" and gets the blue free label, while 12.5 shows the currency
	            // symbol and "12.50".
	            if (bookRecord.getPrice() == 0 || formatPrice.equalsIgnoreCase("0.00")){
	                holder.priceFanshuBookDetail.setText(mContext.getString(R.string.fanshu_book_price_for_free));
	                holder.priceFanshuBookDetail.setTextColor(mContext.getResources().getColor(R.color.solid_blue));
	            }else{
	                holder.priceFanshuBookDetail.setText(mContext.getString(R.string.fanshu_book_price_symbol) + formatPrice);
	            }
	        }
            
            return vi;
    	}else{
    		// For a reused row only the cover is updated, so a bitmap fetched after the row was
    		// built still appears. Text and button states stay as first set.
    		icon = (ImageView) view.findViewById(R.id.fanshu_book_detail_icon);
    		if (bookRecord.getmCoverBmp() != null){
        		icon.setImageBitmap(bookRecord.getmCoverBmp());
        	}
    		return view; 
    	}
    }
    
    /**
     * Fetches one record's cover off the main thread and keeps it on the record so later getView
     * calls can show it.
     */
    private class DownloadBookCover extends AsyncTask<Integer, Integer, Integer>{
    	private ImageView mCoverImg = null;
    	private int mPos = 0;
    	/**
    	 * Separate from the adapter's bookRecord field, so running tasks don't overwrite each
    	 * other's record.
    	 */
    	private FanshuBookRecord bookRecord = null;
    	private final int SUCCESS = 1;
    	private final int FAILE = 0;
    	public DownloadBookCover(ImageView view, int pos){
    		mCoverImg = view;
    		mPos = pos;
    	}
    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			bookRecord = mBooks.get(mPos);
			if (bookRecord != null){
				// Tries the cover URL first, then the temporary-file route keyed by identifier. If
				// both give null, the record is flagged as a failed cover and FAILE is returned.
				bookRecord.setmCoverBmp(DownloadUtil.getBookImage(bookRecord.getCoverUrl()));
				if(bookRecord.getmCoverBmp() == null){
					bookRecord.setmCoverBmp(DownloadUtil.getBookImageByTempFile(bookRecord.getIdentifier(),bookRecord.getCoverUrl()));
					if (bookRecord.getmCoverBmp() == null){
						bookRecord.setCoverFaild(true);
					}
				}
				if (bookRecord.getmCoverBmp() != null){
					return SUCCESS;
				}
			}
			return FAILE;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == SUCCESS) {
				// Sets the image on the view captured at creation, which belongs to the row kept
				// for mPos in mViewsMap.
				mCoverImg.setImageBitmap(bookRecord.getmCoverBmp());
			}
		}
    }
    
    /**
     * Shared by a row's buy, download and read buttons; onClick picks the action by the clicked
     * view's id.
     */
    private class BookOnClickListener implements View.OnClickListener {
        private Context mContext = null;
        private FanshuBookRecord mBookRecord;
        private BookHolder mHolder = null;
        
        public BookOnClickListener(Context context, BookHolder holder, FanshuBookRecord bookRecord) {
            mContext = context;
            mBookRecord = bookRecord;
            mHolder = holder;
        }
        
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_fanshu_book_detail_buy){
                // A null or empty token means the user is not logged in, so only a login prompt is
                // shown.
                if (ManagedShopActivity.mBooksMgr.getToken() == null || "".equalsIgnoreCase(ManagedShopActivity.mBooksMgr.getToken())){
                    Toast.makeText(mContext, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
                }else{
	                // The cast on the next line requires the adapter's context to be an
	                // OrderBooksActivity.
	                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPayUrl)); 
	                ((OrderBooksActivity) mContext).startActivity(myIntent);
                }
            }
            
            if (view.getId() == R.id.btn_fanshu_book_detail_download){
            	if (ManagedShopActivity.mBooksMgr.getToken() == null || "".equalsIgnoreCase(ManagedShopActivity.mBooksMgr.getToken())){
                    Toast.makeText(mContext, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
            	}
            	else{
            		String filePath = mBookRecord.getUserBookId();
            		// The getter receives the raw user book id. Only the path handed to the task
            		// below has invalid characters filtered out.
            		CfxGetter tfr = new CfxGetterImpl(filePath, mBookRecord.getIdentifier(), ManagedShopActivity.mBooksMgr.getToken());
            		// The download button and price are hidden and the progress bar shown before
            		// the task starts. The receiver is given the progress bar and the download and
            		// read buttons.
            		mHolder.btnDownloadFanshuBookDetail.setVisibility(View.GONE);
            		mHolder.priceFanshuBookDetail.setVisibility(View.GONE);
            		mHolder.buyProgressFanshu.setVisibility(View.VISIBLE);
            		CloudDownloadTask task = new CloudDownloadTask();
            		filePath = FileUtil.filterInvalidChar(filePath);
					task.init(tfr,new DownloadReceiverImpl(mContext,mHolder.buyProgressFanshu, mHolder.btnDownloadFanshuBookDetail, mHolder.btnReadFanshuBookDetail), 
							mContext,filePath);
            		task.execute();
            	}
            }
            
            if (view.getId() == R.id.btn_fanshu_book_detail_read){
                // Clicks are ignored unless the read button is showing.
                if (mHolder.btnReadFanshuBookDetail.getVisibility() == View.VISIBLE) {
                    // A path stored in the button's tag takes priority and is saved onto the
                    // record. Otherwise the record's path, set when the row was built, is used.
                    String filePath  = (String) mHolder.btnReadFanshuBookDetail.getTag();
                    if (filePath != null && filePath.length() > 0){
                        mBookRecord.setContentFilePath(filePath);
                    }else{
                        filePath = mBookRecord.getContentFilePath();  
                    }
                    // An empty path opens nothing. Otherwise ReadingViewActivity starts with the
                    // path under "FilePath" and request code 1.
                    if (filePath.length() > 0){
                        Bundle bundle = new Bundle();
                        bundle.putString("FilePath", filePath);
                        Intent urIntent = new Intent(mContext, ReadingViewActivity.class);
                        urIntent.putExtras(bundle);
                        ((OrderBooksActivity) mContext).startActivityForResult(urIntent, 1);
                    }
                }
            }
        }
    }

}
