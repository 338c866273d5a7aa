package com.galvovex.apabikit.view.pdf;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerFixedAdapter;

/**
 * PDF page adapter of the kit: the handler makes the PDF page views, the ends are those of a fixed layout.
 */
public class ViewPagerPDFAdapter extends ViewPagerFixedAdapter {

	public ViewPagerPDFAdapter(ReadingViewHandler handler) {
		super(handler);
	}
}
