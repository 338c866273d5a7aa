package com.galvovex.apabi.reader.view.viewpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.PageView;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.reader.view.render.PageDatasDeal;

/**
 * Reflow page adapter: makes the pager's page views through the reading handler and tells of the
 * ends of a reflowed book.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private static final String KEY_PAGE_NUM = "pageNum";

	protected ReadingViewActivity mActivity = null;

	public ViewPagerAdapter(ReadingViewActivity activity) {
		mActivity = activity;
	}

	/**
	 * A page view handed in is reused, otherwise the handler makes one of its document type.
	 */
	@Override
	public PageView instantiateItem(View container, int currentPageIndex, PageView pageImpl, int status) {
		if (pageImpl != null) {
			return pageImpl;
		}
		return mActivity.getViewHandler().createPageView();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
		((PageView) object).setPageData(null);
		((PageView) object).destroy();
	}

	/**
	 * A pending long press must not fire on a page that is being replaced.
	 */
	@Override
	public void startUpdate(View container) {
		container.cancelLongPress();
	}

	@Override
	public void finishUpdate(View container) {
		container.invalidate();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return (int) mActivity.getViewHandler().getPageCount();
	}

	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		state.putLong(KEY_PAGE_NUM, mActivity.getPageDatas().mCurPageNum);
		return state;
	}

	/**
	 * Reflowed page numbers count from the last jump, so only a fixed layout goes back to the
	 * saved page.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (!(state instanceof Bundle)) {
			return;
		}
		((Bundle) state).setClassLoader(loader);
		PageDatasDeal pageDatas = mActivity.getPageDatas();
		if (!pageDatas.isReflow()) {
			pageDatas.gotoPage(((Bundle) state).getLong(KEY_PAGE_NUM));
		}
	}

	@Override
	public void noticeFirst(Context context) {
		toastShow(context, context.getString(R.string.prompt_reflow_prevPage));
	}

	@Override
	public void noticeLast(Context context) {
		toastShow(context, context.getString(R.string.prompt_reflow_nextPage));
	}
}
