package com.galvovex.apabikit.view.epub;

import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.viewpage.ViewPagerAdapter;

/**
 * EPUB page adapter of the kit: the handler makes the EPUB page views, the ends are those of a reflowed book.
 */
public class ViewPagerEPUBAdapter extends ViewPagerAdapter {

    public ViewPagerEPUBAdapter(ReadingViewHandler handler) {
        super(handler);
    }
}
