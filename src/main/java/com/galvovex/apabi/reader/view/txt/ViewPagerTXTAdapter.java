package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerAdapter;

/**
 * TXT page adapter: the handler makes the TXT page views, the ends are those of a reflowed book.
 */
public class ViewPagerTXTAdapter extends ViewPagerAdapter {

	public ViewPagerTXTAdapter(ReadingViewActivity activity) {
		super(activity);
	}
}
