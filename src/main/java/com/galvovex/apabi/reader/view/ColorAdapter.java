/*
 * Supplies the items of a reading-mode selector for one of four kinds: underline colour,
 * strike-line colour, highlight colour or line width. The type given to the constructor picks two
 * parallel arrays, one of label string ids and one of the values they stand for. getCount,
 * getItem, getView and getResValueItem all index into these arrays by position. getView inflates
 * one item layout per new view, keeps its child views and their initial layout and visibilities in
 * an ItemHolder, and gives the last position a different look.
 */
package com.galvovex.apabi.reader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.reader.R;

public class ColorAdapter extends BaseAdapter {

	/**
	 * Adapter kinds accepted by the constructor; any other value leaves both arrays null.
	 */
	public static final int UNDER_LINE_COLOR_ADAPTER = 0x01;
	public static final int DELETE_LINE_COLOR_ADAPTER = 0x02;
	public static final int HIGH_LIGHT_LINE_ADAPTER = 0x03;
	public static final int LINE_WIDTH_ADAPTER = 0x04;
	/**
	 * Width of the last item's text before it is multiplied by the font scaled density in getView;
	 * at a scaledDensity of 2.0 it becomes 110 pixels.
	 */
	public static final int ITEM_WIDTH = 55;

	private Context mContext = null;
	private int mAdapterType = UNDER_LINE_COLOR_ADAPTER;
	/**
	 * Label string ids; intResValue holds the matching value at the same index, and both arrays
	 * have the same length for every known type.
	 */
	private int[] intResId = null;
	private int[] intResValue = null;
	int mGalleryMidItemBackground;
	int mGalleryRightItemBackground;

	public ColorAdapter(Context context, int adapterType) {
		mContext = context;
		mGalleryMidItemBackground = R.drawable.reader_reading_mode_set_line_width_middle;
		mGalleryRightItemBackground = R.drawable.reader_reading_mode_set_line_width_right;
		mAdapterType = adapterType;
		initialize();
	}

	public int getAdapterType() {
		return mAdapterType;
	}

	/**
	 * Runs once from the constructor; the arrays are not rebuilt afterwards.
	 */
	private void initialize() {
		switch (mAdapterType) {
		case UNDER_LINE_COLOR_ADAPTER:
			initializeUnderLineRes();
			break;
		case DELETE_LINE_COLOR_ADAPTER:
			initializeDeleteLineRes();
			break;
		case HIGH_LIGHT_LINE_ADAPTER:
			initializeHighLightRes();
			break;
		case LINE_WIDTH_ADAPTER:
			initializeLineWidthRes();
			break;
		default:
			break;
		}
	}

	private void initializeLineWidthRes() {
		intResId = new int[] {
				R.string.reader_reading_mode_paint_line_width_value_1,
				R.string.reader_reading_mode_paint_line_width_value_2,
				R.string.reader_reading_mode_paint_line_width_value_3,
				R.string.reader_reading_mode_paint_line_width_value_4,
				R.string.reader_reading_mode_paint_line_width_value_5,
				R.string.reader_reading_mode_paint_line_width_value_6,
				R.string.reader_reading_mode_paint_line_width_value_7,
				R.string.reader_reading_mode_paint_line_width_value_8,
				R.string.reader_reading_mode_paint_line_width_value_9,
				R.string.reader_reading_mode_paint_line_width_value_10,
				R.string.reader_reading_mode_paint_line_width_value_15 };
		// Widths line up with the labels by index, so position 10 has width 15.
		intResValue = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15 };
	}

	private void initializeHighLightRes() {
		intResId = new int[] {
				R.string.reader_reading_mode_color_value_yellow,
				R.string.reader_reading_mode_color_value_green,
				R.string.reader_reading_mode_color_value_blue,
				R.string.reader_reading_mode_color_value_pink,
				R.string.reader_reading_mode_color_value_purple };
		// Colour resource ids in the same order as the labels.
		intResValue = new int[] {
				R.color.reader_reading_mode_highlight_selector_color_value_yellow,
				R.color.reader_reading_mode_highlight_selector_color_value_green,
				R.color.reader_reading_mode_highlight_selector_color_value_blue,
				R.color.reader_reading_mode_highlight_selector_color_value_pink,
				R.color.reader_reading_mode_highlight_selector_color_value_purple };
	}

	private void initializeDeleteLineRes() {
		intResId = new int[] {
				R.string.reader_reading_mode_color_value_red,
				R.string.reader_reading_mode_color_value_green,
				R.string.reader_reading_mode_color_value_blue,
				R.string.reader_reading_mode_color_value_saffron_yellow,
				R.string.reader_reading_mode_color_value_purple };
		intResValue = new int[] {
				R.color.reader_reading_mode_line_selector_color_value_red,
				R.color.reader_reading_mode_line_selector_color_value_green,
				R.color.reader_reading_mode_line_selector_color_value_blue,
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow,
				R.color.reader_reading_mode_line_selector_color_value_purple };
	}

	/**
	 * Underline uses the same labels and colours as the strike line.
	 */
	private void initializeUnderLineRes() {
		intResId = new int[] {
				R.string.reader_reading_mode_color_value_red,
				R.string.reader_reading_mode_color_value_green,
				R.string.reader_reading_mode_color_value_blue,
				R.string.reader_reading_mode_color_value_saffron_yellow,
				R.string.reader_reading_mode_color_value_purple };
		intResValue = new int[] {
				R.color.reader_reading_mode_line_selector_color_value_red,
				R.color.reader_reading_mode_line_selector_color_value_green,
				R.color.reader_reading_mode_line_selector_color_value_blue,
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow,
				R.color.reader_reading_mode_line_selector_color_value_purple };
	}

	@Override
	public int getCount() {
		return intResValue.length;
	}

	@Override
	public Object getItem(int position) {
		return intResValue[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Covers an unknown adapter type, where no arrays were set.
		if (intResValue == null || intResValue.length == 0) {
			return null;
		}
		ItemHolder itemHolder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater
					.inflate(
							R.layout.reader_reading_mode_selector_grid_adapter_item,
							null);
			itemHolder = new ItemHolder();
			itemHolder.mTextView = (TextView) convertView
					.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_text);
			itemHolder.mImageView = (ImageView) convertView
					.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_image);
			itemHolder.mRightImageView = (ImageView) convertView
					.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_rectangle_image);
			// The text view's initial layout params and both image visibilities are saved so that
			// a recycled view last used for the final position can be restored when it is reused
			// for any other position.
			itemHolder.mTextLayoutParams = itemHolder.mTextView.getLayoutParams();
			itemHolder.mImageVisibility = itemHolder.mImageView.getVisibility();
			itemHolder.mRightImageVisibility = itemHolder.mRightImageView.getVisibility();
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		String value = convertView.getContext().getResources()
				.getString(intResId[position]);
		if (value == null) {
			value = "";
		}
		itemHolder.mTextView.setText(value);

		// The last item gets a fixed-width text view, hides the left image and shows the right
		// one; in the line-width list, position 10 (value 15) is drawn this way.
		if (position == intResId.length - 1) {
			if (mContext != null) {
				float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int) (ITEM_WIDTH * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
				itemHolder.mTextView.setLayoutParams(layoutParams);
			}
			itemHolder.mImageView.setVisibility(View.GONE);
			itemHolder.mRightImageView.setVisibility(View.VISIBLE);
		} else {
			if (itemHolder.mTextLayoutParams != null) {
				itemHolder.mTextView.setLayoutParams(itemHolder.mTextLayoutParams);
			}
			itemHolder.mImageView.setVisibility(itemHolder.mImageVisibility);
			itemHolder.mRightImageView.setVisibility(itemHolder.mRightImageVisibility);
		}
		return convertView;
	}

	public int[] getResValueArray() {
		return intResValue;
	}

	/**
	 * Clamps any position past the end to the last index, so 20 in the line-width list gives 15;
	 * returns 0 when no arrays were set.
	 */
	public int getResValueItem(int position) {
		if (intResValue == null) {
			return 0;
		}
		int maxLength = intResValue.length - 1;
		if (position >= maxLength) {
			position = maxLength;
		}
		return intResValue[position];
	}

	/**
	 * Per-view cache stored as the view's tag, so findViewById runs only when a new view is
	 * inflated.
	 */
	private class ItemHolder {
		TextView mTextView;
		ImageView mImageView;
		ImageView mRightImageView;
		ViewGroup.LayoutParams mTextLayoutParams;
		int mImageVisibility;
		int mRightImageVisibility;
	}
}
