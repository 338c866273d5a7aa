/*
 * Shows a four-row list of the page margins (left, right, top, bottom) and lets the user edit each
 * one in a SeekBarDialog. Confirmed values go straight into the shared PageMargin held by the
 * SettingsInfo singleton, and the matching row text is refreshed. onCreate snapshots the four
 * stored margins. When the user leaves through the back key, the back button or the finish button,
 * refreshDrdState compares that snapshot with the current values. If any differ, it flags the
 * change in several places and deletes the drd files. Top and bottom are shown minus
 * PageMargin.MIN_TOP_BOTTOM_MARGIN, while left and right are shown as stored.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.PageMargin;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ReaderSettingsPageMargin extends Activity implements OnItemClickListener {

	private Button btnBack = null;
	private Button btnFinish = null;
	/**
	 * Snapshot of the stored margins taken once in onCreate; isSettingsChanged compares against
	 * these, so they must not be updated while the screen is open.
	 */
	int marginBottom, marginTop, marginLeft, marginRight;
	private ListView mReaderSettingsPageMarginLv;
	
	private ReaderSettingsPageMarginViewAdapter mReaderSettingsPageMarginViewAdapter;
	
	/**
	 * Row positions in the list; they must match the order in which the adapter fills its lists
	 * and the cases of every position switch below.
	 */
	private static final int PAGE_MARGIN_LEFT = 0;
	private static final int PAGE_MARGIN_RIGHT = 1;
	private static final int PAGE_MARGIN_TOP = 2;
	private static final int PAGE_MARGIN_BOTTOM = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.setFullScreenState(this, false);
		final LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout Viewer = (LinearLayout) inflater.inflate(
				R.layout.reader_settings_common_reading_gesture, null);
		// The inflated layout is reused here and its title text is replaced just below for the
		// margin screen.
		setContentView(Viewer);
		
		TextView title = (TextView)Viewer.findViewById(R.id.reader_reading_common_no_bars_settings_page_title);
		title.setText(R.string.reader_reading_common_reflow_page_margin_discription);
		
		
		mReaderSettingsPageMarginLv= (ListView)Viewer.findViewById(R.id.listview_reader_settings_common_reading_gesture);
		mReaderSettingsPageMarginLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsPageMarginLv.setFooterDividersEnabled(true);
		
		// Row taps arrive in onItemClick, which passes the position to onItemClickListener to open
		// the editing dialog.
		mReaderSettingsPageMarginLv.setOnItemClickListener(this);
		mReaderSettingsPageMarginViewAdapter = new ReaderSettingsPageMarginViewAdapter();
		mReaderSettingsPageMarginLv.setAdapter(mReaderSettingsPageMarginViewAdapter);
		

		btnBack = (Button)Viewer.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs the change check before closing, so edits made here reach the
						// shared flags and the drd files are removed.
						refreshDrdState();
						finish();
					}
				});
		
		btnFinish = (Button)Viewer.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDrdState();
				// Unlike the back button, this also returns RESULTCODE_FINISH to the calling
				// activity.
				setResult(ActivityCode.RESULTCODE_FINISH);
				finish();
			}
		});
		
		//加载margin数据，用于后续判断设置是否修改
		PageMargin pageMargin = SettingsInfo.getInstance().getPageMarginSettings();
		// Taken after the list is built but before any dialog can run, so it holds the values from
		// before this screen's edits.
		marginBottom = pageMargin.getBottom();
		marginTop = pageMargin.getTop();
		marginLeft = pageMargin.getLeft();
		marginRight = pageMargin.getRight();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		onItemClickListener(position);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Umeng analytics session tracking is paired: onPause here and onResume below.
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void onItemClickListener(final int position) {
		// Only onOk acts; onChange and onStop are ignored, so dragging the bar changes nothing
		// until the user confirms.
		SeekBarDialog.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBarDialog.OnSeekBarChangeListener() {

			@Override
			public void onChange(int value) {
			}

			@Override
			public void onOk(int value) {
				// Writes the model first, then updates the row's displayed string; the adapter
				// does not re-read the model.
				setItemValue(position, value);
				mReaderSettingsPageMarginViewAdapter.setValue(position, String.valueOf(value));
			}

			@Override
			public void onStop(int value) {
				
			}
		};
		// No reference to the dialog is kept; it gets a title, the numbers 60 and 0, the starting
		// value and the listener.
		new SeekBarDialog(ReaderSettingsPageMargin.this,
										getItemTitle(position),
										60,
										0,
										getItemOriginal(position),
										onSeekBarChangeListener);
	}
	
	private void setItemValue(int position, int value) {
		PageMargin pageMargin = SettingsInfo.getInstance().getPageMarginSettings();
		// The flag is set before the null check, so it is raised even when there is no PageMargin
		// to write into.
		SettingsInfo.getInstance().setChanges(true);

		if (pageMargin == null) return;
		
		switch (position) {
		case PAGE_MARGIN_LEFT:
			pageMargin.setLeft(value);
			break;
		case PAGE_MARGIN_RIGHT:
			pageMargin.setRight(value);
			break;
		case PAGE_MARGIN_TOP:
			pageMargin.setTop(value);
			break;
		case PAGE_MARGIN_BOTTOM:
			pageMargin.setBottom(value);
			break;
		default:break;
		}
	}
	
	
	/**
	 * Gives the dialog its starting value in display form: left and right as stored, top and
	 * bottom minus the minimum. For example, a stored top of 30 with a minimum of 10 starts the
	 * dialog at 20. Returns 0 when there are no margin settings or the position is unknown.
	 */
	private int getItemOriginal(int position) {
		if (SettingsInfo.getInstance().getPageMarginSettings() == null) {
			return 0;
		}
		switch (position) {
		case PAGE_MARGIN_LEFT:
			return SettingsInfo.getInstance().getPageMarginSettings().getLeft();
		case PAGE_MARGIN_RIGHT:
			return SettingsInfo.getInstance().getPageMarginSettings().getRight();
		case PAGE_MARGIN_TOP:
			return (SettingsInfo.getInstance().getPageMarginSettings().getTop() - PageMargin.MIN_TOP_BOTTOM_MARGIN);
		case PAGE_MARGIN_BOTTOM:
			return (SettingsInfo.getInstance().getPageMarginSettings().getBottom() - PageMargin.MIN_TOP_BOTTOM_MARGIN);
		}
		
		return 0;
	}

	/**
	 * Builds the dialog title as margin name + colon + unit text. An unknown type falls back to
	 * the left-margin name, and missing margin settings yield an empty title.
	 */
	private String getItemTitle(int type) {
		if (SettingsInfo.getInstance().getPageMarginSettings() == null) return "";
		String marginName = "";
		String mColon = getResources().getString(R.string.colon);
		String mMeasurmentUnit = getResources().getString(R.string.reader_reading_common_reflow_page_margin_measurment_unit);
		switch (type) {
			case PAGE_MARGIN_LEFT:
				marginName = getResources().getString(R.string.reader_reading_common_reflow_page_margin_left);
				break;
			case PAGE_MARGIN_RIGHT:
				marginName = getResources().getString(R.string.reader_reading_common_reflow_page_margin_right);
				break;
			case PAGE_MARGIN_TOP:
				marginName = getResources().getString(R.string.reader_reading_common_reflow_page_margin_top);
				break;
			case PAGE_MARGIN_BOTTOM:
				marginName = getResources().getString(R.string.reader_reading_common_reflow_page_margin_bottom);
				break;
			default:
				marginName = getResources().getString(R.string.reader_reading_common_reflow_page_margin_left);
				break;
		}
		
		return marginName + mColon + mMeasurmentUnit;
	}

	/**
	 * An empty string from getPageMarginValue (no settings or unknown type) is shown as "0" plus
	 * the unit.
	 */
	private String getPageMarginValueWithSymbol(int type) {
		String mPageMarginValue = getPageMarginValue(type);
		
		if (mPageMarginValue.length() == 0)
			mPageMarginValue = "0";
		String mMeasurmentUnit = getResources().getString(R.string.reader_reading_common_reflow_page_margin_measurment_unit);
		
		return mPageMarginValue + mMeasurmentUnit;
	}
	
	/**
	 * Uses the same top and bottom offset as getItemOriginal, so the row text and the dialog's
	 * starting value agree.
	 */
	private String getPageMarginValue(int type) {
		if (SettingsInfo.getInstance().getPageMarginSettings() == null) return "";
		
		switch (type) {
		case PAGE_MARGIN_LEFT:
			return String.valueOf(SettingsInfo.getInstance().getPageMarginSettings().getLeft());
		case PAGE_MARGIN_RIGHT:
			return String.valueOf(SettingsInfo.getInstance().getPageMarginSettings().getRight());
		case PAGE_MARGIN_TOP:
			return String.valueOf((SettingsInfo.getInstance().getPageMarginSettings().getTop() - PageMargin.MIN_TOP_BOTTOM_MARGIN));
		case PAGE_MARGIN_BOTTOM:
			return String.valueOf((SettingsInfo.getInstance().getPageMarginSettings().getBottom() - PageMargin.MIN_TOP_BOTTOM_MARGIN));
		}
		
		return "";
	}
	
	/**
	 * The hardware back key runs the same change check as the back button; the event then goes on
	 * to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refreshDrdState();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 设置有改变时标记改变并删除drd文件
	 */
	private void refreshDrdState() {
		// Only a net difference counts: a value edited and then set back to its original leaves
		// nothing flagged and the drd files untouched.
		if (isSettingsChanged()) {
			//通知最外层设置已改变
			SettingsInfo.getInstance().getCommonSettings().setChanges(true);
			SettingsInfo.getInstance().getPageMarginSettings().setChanges(true);
			// Deleting the drd files happens only on a real change.
			FileUtil.delDrdFiles();
			ReaderDataEntry.getInstance().setCommentSettingsChanged(true);
		}
	}
	
	/**
	 * 检查设置是否有改变
	 * @return
	 */
	private boolean isSettingsChanged() {
		// Compares raw stored values with the raw snapshot, not the offset display values.
		PageMargin pageMargin = SettingsInfo.getInstance().getPageMarginSettings();
		boolean changed = (marginBottom != pageMargin.getBottom())
				|| (marginTop != pageMargin.getTop())
				|| (marginLeft != pageMargin.getLeft())
				|| (marginRight != pageMargin.getRight());

		return changed;
	}
	
	/**
	 * Backs the list with three parallel lists indexed by row position: names, descriptions and
	 * preformatted value strings. Only mValue changes after construction, through setValue.
	 */
	private class ReaderSettingsPageMarginViewAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<String> mItems;
		private List<String> mDiscription;
		private List<String> mValue;
		
		/**
		 * A single holder field is reassigned on every getView call, so it only points at the row
		 * currently being bound.
		 */
		private SettingsItemHolder mSettingsItemHolder;
		
		public ReaderSettingsPageMarginViewAdapter() {
			super();
			
			mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mItems = new ArrayList<String>();
			mItems.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_left));
			mItems.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_right));
			mItems.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_top));
			mItems.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_bottom));
			
			mDiscription = new ArrayList<String>();
			mDiscription.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_left_discription));
			mDiscription.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_right_discription));
			mDiscription.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_top_discription));
			mDiscription.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_bottom_discription));	
			
			mValue = new ArrayList<String>();
			mValue.add(getPageMarginValueWithSymbol(PAGE_MARGIN_LEFT));
			mValue.add(getPageMarginValueWithSymbol(PAGE_MARGIN_RIGHT));
			mValue.add(getPageMarginValueWithSymbol(PAGE_MARGIN_TOP));
			mValue.add(getPageMarginValueWithSymbol(PAGE_MARGIN_BOTTOM));
		}
		
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated and its child views cached in a holder only when no
			// recycled view is offered; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = mInflater.inflate(R.layout.reader_settings_common_list_item, null);
				mSettingsItemHolder.mTitle = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mMoreIcon = (ImageView)convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
				mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
				mSettingsItemHolder.mValue = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_value);
				mSettingsItemHolder.mValue.setVisibility(View.VISIBLE);
				mSettingsItemHolder.mDiscription = (TextView)convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mDiscription.setVisibility(View.VISIBLE);
				
				convertView.setTag(mSettingsItemHolder);
			}
			else {
				mSettingsItemHolder = (SettingsItemHolder)convertView.getTag();
			}
			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mDiscription.get(position));
			mSettingsItemHolder.mValue.setText(mValue.get(position));
			return convertView;
		}

		public void setValue(int pos, String value) {
			// Ignores positions outside 0..3 and null values, and turns an empty value into "0".
			// For example, setValue(2, "15") stores "15" plus the unit for the top row and redraws
			// the list.
			if ((pos > 3) || (pos < 0) || (value == null)) return;
			if (value.length() == 0)
				value = "0";
			
			value = value + getResources().getString(R.string.reader_reading_common_reflow_page_margin_measurment_unit);
			mValue.set(pos, value);
			notifyDataSetChanged();
		}
	}
	
}
