package com.galvovex.apabikit.view.txt;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;

/**
 * TXT page adapter of the kit: the handler makes the TXT page views, the ends are those of a reflowed book.
 */
public class ViewPagerTXTAdapter extends ViewPagerAdapter {

	public ViewPagerTXTAdapter(ReadingViewHandler handler) {
		super(handler);
	}
}
