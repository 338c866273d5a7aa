/*
 * Runs page render jobs on a worker thread, taking tasks from a queue that callers fill through
 * addTask. The loop waits on the queue while it is empty, trims backlog through checkTask, renders
 * each task under RENDER_LOCK, caches flowing-layout render results, selectors and bookmark text
 * per page in static maps, and reports finished tasks through the callback. STOP and CLEAR
 * requests empty the queue and caches as they are added, and while one is pending, work already in
 * flight is neither cached nor reported. A queued STOP ends the thread after releasing both
 * bitmaps. The callback must be set before tasks run, since it is called without a null check.
 */
package com.galvovex.apabikit.view.render;

import android.graphics.Bitmap;

import com.galvovex.apabikit.txt.selection.ContentSelector;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RenderPagesTask implements Runnable {
	public static final Object RENDER_LOCK = new Object();
	/**
	 * Per-page render results keyed by page number, shared with PageTaskInfo, which clones a
	 * neighbour's entry on page turns.
	 */
	public static Map<Long, CxFlowRenderResult> mRenderResultMap = new HashMap<Long, CxFlowRenderResult>();
	public static Map<Long, ContentSelector> mContentSelectorMap = new HashMap<Long, ContentSelector>(); // txt渲染选择列表
	public static Map<Long, String> bookMarkMap = new HashMap<Long, String>();
	public boolean mIsStoping = false; // 是否已经停止
	/**
	 * Queue length above which checkTask trims: 3 by default, 8 after init for flowing layouts.
	 */
	private int minTaksNum = 3;
	private List<PageTaskInfo> mPageTasks = new ArrayList<PageTaskInfo>();
	private RenderCallBack mCallBack = null;
	private CxFlowRenderResult mRenderResult = null;
	private long mBeginPageNum = 0;
	private long mEndPageNum = 0;
	private boolean mIsDocBegin = false;
	private boolean mIsDocEnd = false;
	private boolean mIsReflowType = false;

	public interface RenderCallBack {
		void rendered(PageTaskInfo pageTask);

		void stopTasks();
	}

	private Bitmap mRenderBitmap = null;
	private Bitmap mFuzzyBitmap = null; //流式翻页时用来作为fuzzy的bitmap

	public void init(boolean isReflowType) {
		mIsReflowType = isReflowType;	
		if (mIsReflowType) {
			minTaksNum = 8;
		} 
	}
	
	public void setIsReflowType (boolean isReflowType ) {
		mIsReflowType = isReflowType;
	}
	
	@Override
	public void run() {
		while (true) {
			if (mPageTasks.size() > 0) {
				// A STOP anywhere in the queue ends the thread ahead of older tasks, after
				// notifying the callback and releasing the bitmaps.
				if (stopTasks()) {
					mCallBack.stopTasks();
					recycle();
					return;
				}

				// The head is read without removal so addTask can still clear the queue; it is
				// removed only after the checks below pass.
				PageTaskInfo pageTask = getTask();

				// Handled before backlog trimming, so a rectangle request is never dropped as
				// excess.
				if(pageTask.getTaskType() == PageTaskInfo.CAL_MAX_PAGE_RECT){//流式计算全屏模式内容坐标
					pageTask.getMaxPageReact();
					removeTask(pageTask);
					mCallBack.rendered(pageTask);
					continue;
				}
				
				// When checkTask drops tasks it returns false and the loop restarts, because the
				// head read above may have been discarded.
				if (!checkTask()) {
					continue;
				}
				
				removeTask(pageTask);
				//检测task是否无效
				if (!taskIsInvalid(pageTask)){
					// A flowing-layout task whose page lies past a recorded document end or before
					// a recorded beginning is dropped here; fixed-layout tasks go on.
					if (mIsReflowType) {
						continue;
					}
					
				}
				
				//如果是停止类型，就停止掉渲染
				if (pageTask.getTaskType() == PageTaskInfo.STOP) {
					return;
				}

				//清除之前的渲染
				if(pageTask.getTaskType() == PageTaskInfo.CLEAR){
					// CLEAR already emptied the queue and caches when it was added, so nothing is
					// rendered for it.
					continue;
				}
				// 解决多线程同步问题
				synchronized (RENDER_LOCK) {
					// 渲染内容
					//全屏渲染
					if(pageTask.getTaskType() == PageTaskInfo.DRAW_ALL_CONTENT){
						// Draw-all-content tasks render into the fuzzy bitmap and all others into
						// the main one; the previous task's result is passed along.
						pageTask.render(mFuzzyBitmap, mRenderResult);
					} else {
						pageTask.render(mRenderBitmap, mRenderResult);
					}
				}
				// Position restores are neither cached nor reported.
				if(pageTask.getTaskType() == PageTaskInfo.RESTORE_REFLOW_POSION){
					continue;
				}
				
				if(mIsReflowType){
					mRenderResult = pageTask.getRenderResult();
					// Cached under the lock addTask clears under, and not once a STOP or CLEAR is queued.
					synchronized (mPageTasks) {
						if (needCallBack()) {
							mRenderResultMap.put(pageTask.getPageNum(), mRenderResult);
							saveTxtContenSelect(pageTask);
						}
					}
				}

				// Records the page at which the document's beginning or end was reached;
				// taskIsInvalid uses these to reject pages beyond them.
				if(pageTask.isDocBegin() && mIsReflowType){
					mIsDocBegin = true;
					mBeginPageNum = pageTask.getPageNum();
				}else{
					mIsDocBegin = false;
				}
				
				if(pageTask.isDocEnd() && mIsReflowType){
					mIsDocEnd = true;
					mEndPageNum = pageTask.getPageNum();
				}else{
					mIsDocEnd = false;
				}
					
				// 回调函数
				if (needCallBack()) {
					mCallBack.rendered(pageTask);
				}
				
				try {
					// Pauses 100 ms after each rendered task before taking the next.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				synchronized (mPageTasks) {
					try {
						// The size is checked again under the lock so a task added after the
						// unlocked check is not missed; addTask notifies under the same lock.
						if (mPageTasks.size() == 0) {
							mPageTasks.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void saveTxtContenSelect(PageTaskInfo pageTask) {
		// Only text page views carry a selector and bookmark content.
		if (pageTask.isTxtTask()) {
			// 建立txt渲染列表
			bookMarkMap.put(pageTask.getPageNum(), pageTask.getBookMarkContent());
			mContentSelectorMap.put(pageTask.getPageNum(), pageTask.getContentSelector());
			// 清除超出范围的
			deleteOutRangeContentSelect(pageTask.getPageNum());
		}
	}

	private void deleteOutRangeContentSelect(long renderNum) {
		synchronized (mContentSelectorMap) {
			Iterator<Map.Entry<Long, ContentSelector>> iterator = mContentSelectorMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Long, ContentSelector> entry = iterator.next();
				long key = entry.getKey();

				// 后两页和前两页都保留
				if (key > renderNum + 2 || key < renderNum - 2) {
					iterator.remove();
					bookMarkMap.remove(key);
				}
			}
		}

	}

	public void addTask(PageTaskInfo taskInfo) {
		synchronized (mPageTasks) {
			// The waiting thread wakes only once this lock is released, by which time the task has
			// been added.
			mPageTasks.notify();
			if (taskInfo.getTaskType() == PageTaskInfo.STOP 
					|| taskInfo.getTaskType() == PageTaskInfo.CLEAR) {
				// STOP and CLEAR discard all queued tasks and cached pages so nothing stale is
				// rendered or reused; the request itself is then queued.
				mPageTasks.clear();
				//清空渲染存储
				mRenderResultMap.clear();
				//txt清理渲染选择
				synchronized (mContentSelectorMap) {
					mContentSelectorMap.clear();
					bookMarkMap.clear();
				}
				
				if (taskInfo.getTaskType() == PageTaskInfo.STOP) {
					mIsStoping = true;
				}
			}
			mPageTasks.add(taskInfo);
		}
	}

	public void removeTask() {
		synchronized (mPageTasks) {
			mPageTasks.remove(0);
		}
	}

	private void removeTask(PageTaskInfo pageTask) {
		synchronized (mPageTasks) {
			// Removes only if the given task is still at the head, since addTask may have cleared
			// the queue and queued a STOP or CLEAR meanwhile.
			if (mPageTasks.size() > 0 && mPageTasks.get(0) == pageTask) {
				mPageTasks.remove(0);
			}
		}
	}

	public PageTaskInfo getTask() {
		synchronized (mPageTasks) {
			// 只获取，不删除
			return mPageTasks.get(0);
		}
	}

	public void setRenderBitmap(Bitmap bitmap) {
			mRenderBitmap = bitmap;
	}

	public Bitmap getRenderBitmap() {
		return mRenderBitmap;
	}

	public boolean isReflowType(){
		return mIsReflowType;
	}
	
	/**
	 * Returns false, meaning the task is skipped, for a flowing-layout page number above the
	 * recorded end or below the recorded beginning; otherwise true.
	 */
	public boolean taskIsInvalid(PageTaskInfo taskInfo){
		if(mIsDocEnd && mIsReflowType && (taskInfo.getPageNum() > mEndPageNum)){
			return false;
		}else if(mIsDocBegin && mIsReflowType && (taskInfo.getPageNum() < mBeginPageNum)){
			return false;
		}
		return true;
	}
	
	/**
	 * 渲染任务超过上限时会丢弃前面无效的渲染任务
	 */
	public boolean checkTask() {
		synchronized (mPageTasks) {
			// With a limit of 3 and 5 queued, up to 2 head tasks are examined: tasks that are not
			// valid are removed, and the first valid one stops the trim and is kept, marked to
			// restore the kernel position. The result is false if anything was removed.
			int outRangeNum = mPageTasks.size() - minTaksNum;
			if (outRangeNum > 0) {
				boolean ret = true;
				for (int i = 0; i < outRangeNum; i++) {
					PageTaskInfo pageTask = mPageTasks.get(0);
					if (pageTask.getTaskIsValid()) {
						// 设置状态==如果是这种状态，后续的pagetask都是这种状态
						pageTask.setIsRestoreTask(true);
						return ret;
					}
					mPageTasks.remove(0);
					ret = false;
				}
				return ret;
			}
		}
		return true;
	}

	/**
	 * 修复pagetask的类型
	 */
	public void repairTaskType() {
		if (!isReflowType()) {
			return;
		}
		synchronized (mPageTasks) {
			int taskNum = mPageTasks.size();
			int getPageTaskNum = 0; // 获取pagetask的数量
			for (int i = taskNum - 1; i >= 0; i--) {
				PageTaskInfo pageTask = mPageTasks.get(i);
				if (pageTask.getTaskType() != PageTaskInfo.RESTORE_REFLOW_POSION) {
					getPageTaskNum++;
				}
			}
		}
	}

	private boolean needCallBack() {
		synchronized (mPageTasks) {
			for (PageTaskInfo task : mPageTasks) {
				// A pending CLEAR or STOP means results finishing now belong to a discarded
				// request, so they are neither cached nor reported.
				if (task != null && (task.getTaskType() == PageTaskInfo.CLEAR || task.getTaskType() == PageTaskInfo.STOP)) {
					return false;
				}
			}
			return true;
		}
	}

	private boolean stopTasks() {
		synchronized (mPageTasks) {
			for (PageTaskInfo task : mPageTasks) {
				if (task != null && task.getTaskType() == PageTaskInfo.STOP) {
					return true;
				}
			}
			return false;
		}
	}

	private void recycle() {
		mCallBack = null;
		// Runs on the worker thread when stopping; both bitmaps are recycled, so they must not be
		// drawn afterwards.
		if (mRenderBitmap != null) {
			mRenderBitmap.recycle();
			mRenderBitmap = null;
		}

		if (mFuzzyBitmap != null) {
			mFuzzyBitmap.recycle();
			mFuzzyBitmap = null;
		}
		
		mPageTasks.clear();

		System.gc();
	}

	public void setRenderCallBack(RenderCallBack callBack) {
		mCallBack = callBack;
	}

	public void setmFuzzyBitmap(Bitmap mFuzzyBitmap) {
		this.mFuzzyBitmap = mFuzzyBitmap;
	}

	public Bitmap getmFuzzyBitmap() {
		return mFuzzyBitmap;
	}
}
