package com.galvovex.apabi.reader.view.pdf;

import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.viewpage.ViewPagerFixedAdapter;

/**
 * PDF page adapter: the handler makes the PDF page views, the ends are those of a fixed layout.
 */
public class ViewPagerPDFAdapter extends ViewPagerFixedAdapter {

	public ViewPagerPDFAdapter(ReadingViewActivity activity) {
		super(activity);
	}
}
