/*
 * Turns one page of orders into list rows that show the order number, payment state and creation
 * time. The list given to the constructor is kept as is, and a null list counts as empty for count
 * and item lookup. Each getView call inflates a fresh row and fills it from the order at that
 * position. All dates go through one shared formatter.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.apabi.onlineshop.managed.api.FanshuOrder;
import com.galvovex.apabi.reader.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<FanshuOrder> mOnePageFanshuOrder;
	private class BookHolder {
        TextView orderCreateTime;
        TextView orderNo;
        TextView orderPayState;
	}
	
    /**
     * The pattern gives year, month and day with Chinese unit characters, followed by a 24-hour
     * time.
     */
    private static DateFormat mDateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
    
    public  static String dateToString(Date date) {
    	return mDateFormat.format(date);
    }
	
	public OrderAdapter(Context context, List<FanshuOrder> onePageFanshuOrder) {
		this.mInflater = LayoutInflater.from(context);
		this.mOnePageFanshuOrder = onePageFanshuOrder;
	}
	
	public int getCount() {
		if (mOnePageFanshuOrder == null){
			return 0;
		} else {
			return mOnePageFanshuOrder.size();
		}
	}

	public Object getItem(int pos) {
		if (mOnePageFanshuOrder == null){
			return null;
		} else {
			return mOnePageFanshuOrder.get(pos);
		}
	}

	public long getItemId(int pos) {
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row and holder are built on each call, and the holder is stored as the row's tag.
		View vi = mInflater.inflate(R.layout.order_list_item, null);
		BookHolder holder = new BookHolder();
		holder.orderNo = (TextView) vi.findViewById(R.id.order_no);
		holder.orderCreateTime = (TextView) vi.findViewById(R.id.order_create_time);
		holder.orderPayState = (TextView) vi.findViewById(R.id.order_pay_state);
		vi.setTag(holder);
		
		FanshuOrder or = mOnePageFanshuOrder.get(position);
		if (or != null){
			holder.orderNo.setText("订  单  号： " + or.getOrderNo());

			String payState;
			// Any value other than 1 gets the unpaid label.
			if (or.getPayState() == 1) {  //"0"未支付""1已支付"
				payState = "已支付";
			} else {
				payState = "未支付";
			}
			holder.orderPayState.setText("支付状态： " + payState);
			holder.orderCreateTime.setText("订单日期： " + dateToString(or.getCreatedTime()));
		}
		return vi;
	}
}
