package com.galvovex.apabi.reader.view.epub;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerAdapter;

/**
 * EPUB page adapter: the handler makes the EPUB page views, the ends are those of a reflowed book.
 */
public class ViewPagerEPUBAdapter extends ViewPagerAdapter {

	public ViewPagerEPUBAdapter(ReadingViewActivity activity) {
		super(activity);
	}
}
