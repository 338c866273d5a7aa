/*
 * Runs a single worker loop that takes page tasks from the head of a shared list and renders them.
 * addTask appends under the list's monitor and wakes the loop, which waits on that monitor while
 * the list is empty; a STOP or CLEAR task first empties the list and the static caches. The result
 * of each rendered reflow page is stored by page number in static maps that PageTaskInfo reads for
 * page turns, and TXT selectors and bookmark text are trimmed to nearby pages. The callback must
 * be set before tasks arrive, because the loop calls it without a null check.
 */
package com.galvovex.apabi.reader.view.render;

import android.graphics.Bitmap;

import com.galvovex.apabi.reader.view.txt.selection.ContentSelector;
import com.galvovex.cebxkit.CxFlowRenderResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RenderPagesTask implements Runnable
{
	/**
	 * Every render call is made while holding this lock, which is shared by all instances.
	 */
	public static final Object RENDER_LOCK = new Object();

	public static Map<Long, CxFlowRenderResult> mRenderResultMap = new HashMap<Long, CxFlowRenderResult>();
	public static Map<Long, ContentSelector> mContentSelectorMap = new HashMap<Long, ContentSelector>();
	//为txt添加书签内容
	public static Map<Long, String> bookMarkMap = new HashMap<Long, String>();

	public boolean mIsStoping = false;
	// 任务队列保留的任务数下限，流版为8
	private int minTaksNum = 3;
	//本地任务队列
	private List<PageTaskInfo> mPageTasks = new ArrayList<PageTaskInfo>();
	//本地任务完成使用
	private RenderCallBack mCallBack = null;
	//用于渲染的kernel结果
	private CxFlowRenderResult mRenderResult = null;
	private long mBeginPageNum = 0;
	private long mEndPageNum = 0;
	private boolean mIsDocBegin = false;
	private boolean mIsDocEnd = false;
	private boolean mIsReflowType = false;
	//用于渲染的bitmap，外部传入
	private Bitmap mRenderBitmap = null;
	//模糊产生时候的bitmap
	private Bitmap mFuzzyBitmap = null;

	public interface RenderCallBack
	{
		public void rendered(PageTaskInfo pageTask);

		public void stopTasks();
	}

	public RenderPagesTask(boolean isReflowType) 
    {
        mIsReflowType = isReflowType;
        if(mIsReflowType)
        {
            minTaksNum = 8;
        }
    }
	/**
	 * Only the flag changes; the backlog minimum chosen in the constructor stays as it was.
	 */
	public void setIsReflowType(boolean isReflowType)
	{
		mIsReflowType = isReflowType;
	}
	
	@Override
	public void run()
	{
		while(true)
		{
			if(this.mPageTasks.size() > 0)
			{
				// A STOP anywhere in the queue ends the loop before the head is examined, after
				// the callback is notified.
				if(stopTasks())
				{
					mCallBack.stopTasks();
					break;
				}
				PageTaskInfo pageTask = getTask();
				// Max-rectangle requests skip the backlog trimming and the render lock and are
				// reported at once.
				if(pageTask.getTaskType() == PageTaskInfo.CAL_MAX_PAGE_RECT)
				{
					pageTask.getMaxPageReact();
					removeTask(pageTask);
					mCallBack.rendered(pageTask);
					continue;
				}
				boolean checkTask = checkTask();
				if(!checkTask)
				{
					// checkTask has removed tasks from the head, so the loop starts again and
					// reads the new head.
					continue;
				}
				// Removes the task only if it is still at the head; a CLEAR or STOP added in the
				// meantime may have emptied the list.
				removeTask(pageTask);
				// Fixed-layout tasks always render; reflow tasks render unless taskIsInvalid
				// places them outside known document bounds.
				if(taskIsInvalid(pageTask) || !mIsReflowType)
				{
					if(pageTask.getTaskType() == PageTaskInfo.STOP)
					{
						// 线程退出
						break;
					}
					else if(pageTask.getTaskType() == PageTaskInfo.CLEAR)
					{
						// 不需要渲染
						continue;
					}
					else
					{
						// 开始渲染
						synchronized (RENDER_LOCK)
						{
							//绘制所有的页为一个bitmap
							if(pageTask.getTaskType() == PageTaskInfo.DRAW_ALL_CONTENT)
							{
								pageTask.render(mFuzzyBitmap, mRenderResult);
							}
							else
							{
								pageTask.render(mRenderBitmap, mRenderResult);
							}
						}
						// Restore tasks do not update the cache, the document bounds or the
						// callback, and they skip the pause.
						if(pageTask.getTaskType()==PageTaskInfo.RESTORE_REFLOW_POSION)
						{
							//不处理
						}
						else
						{
							if(mIsReflowType)
							{
								//kernel存储的缓存
								mRenderResult = pageTask.getRenderResult();
								// Checking needCallBack and storing the result under the list's
								// monitor keeps this from interleaving with addTask, which clears
								// mRenderResultMap under the same monitor, so a result rendered
								// before a CLEAR is not cached after it.
								synchronized (mPageTasks)
								{
									if(needCallBack())
									{
										mRenderResultMap.put(pageTask.getPageNum(), mRenderResult);
										saveTxtContenSelect(pageTask);
									}
								}
							}
							if(pageTask.isDocBegin() && mIsReflowType)
							{
								mIsDocBegin = true;
								mBeginPageNum = pageTask.getPageNum();
							}
							else
							{
								mIsDocBegin = false;
							}
							if(pageTask.isDocEnd() && mIsReflowType)
							{
								mIsDocEnd = true;
								mEndPageNum = pageTask.getPageNum();
							}
							else
							{
								mIsDocEnd = false;
							}
							if(needCallBack())
							{
								mCallBack.rendered(pageTask);
							}
							try
							{
								// Pauses 100 ms after each non-restore render; an interrupt is
								// only logged and the loop goes on.
								Thread.sleep(100);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
			else
			{
				synchronized (mPageTasks)
				{
					try
					{
						if(this.mPageTasks.size() == 0)
						{
							// The emptiness check is repeated under the monitor so that a task
							// added between the earlier size check and this point is not missed.
							this.mPageTasks.wait();
						}
					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}


	private void saveTxtContenSelect(PageTaskInfo pageTask)
	{
	    if(pageTask.isTxtTask())
	    {
	        bookMarkMap.put(pageTask.getPageNum(), pageTask.getBookMarkContent());
	        mContentSelectorMap.put(pageTask.getPageNum(), pageTask.getContentSelector());
	        deleteOutRangeContentSelect(pageTask.getPageNum());
	    }
	}

	/**
	 * Keeps keys within two of renderNum: for page 10, pages 8 to 12 stay while 7 and 13 are
	 * removed along with their bookmark text. Removing through the iterator avoids a
	 * ConcurrentModificationException.
	 */
	private void deleteOutRangeContentSelect(long renderNum) 
    {
        synchronized (mContentSelectorMap) 
        {
            Iterator<Map.Entry<Long, ContentSelector>> it = mContentSelectorMap.entrySet().iterator();
            Map.Entry<Long, ContentSelector> entry;
            long key;
            while(it.hasNext())
            {
                entry = it.next();
                key = entry.getKey();
                // 只保留当前页前后各2页的内容
                if(!(key <= renderNum +2 && key >= renderNum -2))
                {
                    it.remove();
                    //删除对应的书签内容
                    bookMarkMap.remove(key);
                }
            }
        }
    }
	
	public void addTask(PageTaskInfo pageTask)
	{
		synchronized (mPageTasks)
		{
			// Notifying before the add does no harm, because the woken thread cannot run until
			// this block releases the monitor, and by then the task is in the list.
			this.mPageTasks.notify();
			if((pageTask.getTaskType() == PageTaskInfo.STOP) || (pageTask.getTaskType() == PageTaskInfo.CLEAR))
			{
				//清空渲染的page
				this.mPageTasks.clear();
				mRenderResultMap.clear();
				synchronized (mContentSelectorMap)
				{
					mContentSelectorMap.clear();
					//为txt添加书签内容
					bookMarkMap.clear();
				}
				if(pageTask.getTaskType() == PageTaskInfo.STOP)
				{
					this.mIsStoping = true;
				}
			}
			// The STOP or CLEAR task is still queued after the clear, so needCallBack and
			// stopTasks can see it.
			this.mPageTasks.add(pageTask);
		}
	}

	public void removeTask()
	{
		synchronized (mPageTasks)
		{
			// Throws if the queue is empty.
			this.mPageTasks.remove(0);
		}
	}

	private void removeTask(PageTaskInfo pageTask)
	{
		synchronized (mPageTasks)
		{
			if(this.mPageTasks.size() > 0 && this.mPageTasks.get(0) == pageTask)
			{
				this.mPageTasks.remove(0);
			}
		}
	}

	public PageTaskInfo getTask()
	{
		synchronized (mPageTasks)
		{
			// Reads the head without removing it; throws if the list is empty.
			return this.mPageTasks.get(0);
		}
	}

	public void setRenderBitmap(Bitmap bm)
	{
		mRenderBitmap = bm;
	}
	public Bitmap getRenderBitmap()
	{
		return mRenderBitmap;
	}

	public boolean isReflowType() 
	{
		return mIsReflowType;
	}
	
	/**
	 * Returns false only for reflow tasks past a known document end or before a known beginning:
	 * with mEndPageNum 50, page 51 gives false and is skipped. True means the task is rendered.
	 */
	public boolean taskIsInvalid(PageTaskInfo pageTask)
	{
		if(((mIsDocEnd && mIsReflowType) && (pageTask.getPageNum() > mEndPageNum)))
		{
			return false;
		}
		if(((mIsDocBegin && mIsReflowType)&& (pageTask.getPageNum() < mBeginPageNum)))
		{
			return false;
		}
		return true;
	}

	public boolean checkTask()
	{
		synchronized (mPageTasks)
		{
			// When the queue exceeds minTaksNum, up to the excess is examined from the head. For
			// example, 11 tasks with a minimum of 8 examine up to 3. The first valid task is
			// marked as a restore and kept, and invalid ones are removed. Returns false if any
			// were removed.
			int outRangeNum = mPageTasks.size() - minTaksNum;
			if(outRangeNum > 0)
			{
				boolean ret = true;
				for(int i = 0; i < outRangeNum; i++)
				{
					PageTaskInfo pageTask = mPageTasks.get(0);
					if(pageTask.getTaskIsValid())
					{
						// PageTaskInfo passes this restore flag to prevPage or nextPage.
						pageTask.setIsRestoreTask(true);
						return ret;
					}
					else
					{
						mPageTasks.remove(0);
						ret = false;
					}
				}
				return ret;
			}
		}
		return true;
	}

	public void repairTaskType()
	{
		if(!isReflowType())
		{
			return;
		}
		synchronized (mPageTasks)
		{
			int getPageTaskNum = 0;
			int taskNum = mPageTasks.size();
			for(int i = taskNum - 1; i >= 0; i--)
			{
				PageTaskInfo pageTask = mPageTasks.get(i);
				if(pageTask.getTaskType() != PageTaskInfo.RESTORE_REFLOW_POSION)
				{
					getPageTaskNum++;
				}
			}
		}
	}
	
	/**
	 * Returns false while any CLEAR or STOP is queued, so the results of work made obsolete by
	 * them are neither cached nor reported.
	 */
	private boolean needCallBack()
	{
		synchronized (mPageTasks)
		{
			for(PageTaskInfo task : mPageTasks)
			{
				if(task != null)
				{
					if(task.getTaskType() == PageTaskInfo.CLEAR || task.getTaskType() == PageTaskInfo.STOP){
						return false;
					}
				}
			}
			return true;
		}
		
	}

	private boolean stopTasks()
	{
		synchronized (mPageTasks)
		{
			for(PageTaskInfo task : mPageTasks)
			{
				if(task != null)
				{
					if(task.getTaskType() == PageTaskInfo.STOP){
						return true;
					}
				}
			}
			return false;
		}
		
	}
	
	public void setRenderCallBack(RenderCallBack rc)
	{
		mCallBack = rc;
	}

	public void setmFuzzyBitmap(Bitmap mFuzzyBitmap)
	{
		this.mFuzzyBitmap = mFuzzyBitmap;
	}

	public Bitmap getmFuzzyBitmap()
	{
		return mFuzzyBitmap;
	}
}
