package com.galvovex.apabikit.view.viewpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.galvovex.apabikit.domain.settings.SettingsInfo;
import com.galvovex.apabikit.view.PageView;
import com.galvovex.apabikit.view.ReadingViewGestureListener;
import com.galvovex.apabikit.view.ReadingViewHandler;
import com.galvovex.apabikit.view.render.PageDatasDeal;
import com.galvovex.apabikit.view.touchprocessing.ZoomTouchResponser;

/**
 * The reader app's sliding pager bound to the kit's page data, adapter and handler. The handler
 * gets the touches, since the kit has no activity of its own.
 */
public class ViewPagerScroll extends com.galvovex.apabi.reader.view.viewpage.ViewPagerScroll {

    private ReadingViewHandler mHandler = null;
    private PagerAdapter mAdapter = null;
    private PageDatasDeal mPageDatas = null;

    public ViewPagerScroll(Context context, ReadingViewHandler handler) {
        super(context);
        mHandler = handler;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
    }

    public void setPageDatas(PageDatasDeal pageDatas) {
        mPageDatas = pageDatas;
        setScrollTimeByAnimation(SettingsInfo.getInstance().getCommonSettings().getPageAnimation());
    }

    @Override
    public void recyleData() {
        super.recyleData();
        mPageDatas = null;
        mAdapter = null;
    }

    @Override
    protected boolean hasData() {
        return mPageDatas != null;
    }

    @Override
    protected View createItem(int slot) {
        if (mAdapter == null) {
            return null;
        }
        mAdapter.startUpdate(this);
        PageView item = mAdapter.instantiateItem(this, getCurrentItem() + slot - 1, null, slot);
        mAdapter.finishUpdate(this);
        return item;
    }

    @Override
    protected Bitmap getPageData(int slot) {
        return slot == 0 ? mPageDatas.mPrePageData
                : (slot == 2 ? mPageDatas.mNextPageData : mPageDatas.mCurPageData);
    }

    @Override
    protected void bindItem(View item, int slot) {
        Bitmap data = hasData() ? getPageData(slot) : null;
        if (data != null && data.isRecycled()) {
            data = null;
        }
        ((PageView) item).setPageData(data);
        ((ImageView) item).setImageBitmap(data);
    }

    @Override
    protected void setItemMargin(View item, int left, int right, int top, int bottom) {
        ((PageView) item).setMargin(left, right, top, bottom);
    }

    @Override
    protected void destroyItem(int slot, View item) {
        if (mAdapter != null) {
            mAdapter.destroyItem(this, slot, item);
        } else {
            removeView(item);
        }
    }

    @Override
    protected boolean isEdge(boolean next) {
        return next ? mPageDatas.isLastPage() : mPageDatas.isFirstPage();
    }

    @Override
    protected void notice(boolean next) {
        if (mAdapter == null) {
            return;
        }
        if (next) {
            mAdapter.noticeLast(getContext());
        } else {
            mAdapter.noticeFirst(getContext());
        }
    }

    @Override
    protected void turnData(boolean next) {
        if (next) {
            mPageDatas.doNext();
        } else {
            mPageDatas.doPre();
        }
    }

    @Override
    protected boolean canDrag() {
        return mPageDatas.canScrollPage() && !ReadingViewGestureListener.mSelectContent
                && !ZoomTouchResponser.mZoomDealing;
    }

    @Override
    protected void forwardTouch(MotionEvent ev) {
        if (mHandler != null) {
            mHandler.onTouchEvent(ev);
        }
    }
}
