package com.galvovex.apabi.reader.view.viewpage;

import android.content.Context;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.ReadingViewActivity;

/**
 * Fixed-layout page adapter: as ViewPagerAdapter, with the prompts for the first and last page of a
 * fixed layout.
 */
public class ViewPagerFixedAdapter extends ViewPagerAdapter {

	public ViewPagerFixedAdapter(ReadingViewActivity activity) {
		super(activity);
	}

	@Override
	public void noticeFirst(Context context) {
		toastShow(context, context.getString(R.string.prompt_fixed_prevPage));
	}

	@Override
	public void noticeLast(Context context) {
		toastShow(context, context.getString(R.string.prompt_fixed_nextPage));
	}
}
