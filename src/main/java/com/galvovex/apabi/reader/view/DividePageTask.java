package com.galvovex.apabi.reader.view;

import android.os.AsyncTask;

import java.util.List;

/**
 * 分页线程
 */
public class DividePageTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * 停止标志
	 */
	protected Boolean stoped = false;

	/**
	 * 重分页标志
	 */
	protected boolean reDivide = false;

	/**
	 * 页面更新器
	 */
	protected DividePageUpdater updater = null;

	/**
	 * 总页数
	 */
	protected int totoalCount = 0;

	/**
	 * 页高
	 */
	protected float pageHeight;

	/**
	 * 页宽
	 */
	protected float pageWidth;

	/**
	 * 页面信息链表
	 */
	protected List<Integer> pageInfo = null;

	/**
	 * 页面信息更新
	 */
	protected PageInfoUpdater pageInfoUpdater = null;

	/* (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected Integer doInBackground(Void... arg0) {
		// This base version does no paging and returns 0 at once.
		return 0;
	}

	/**
	 * 停止程序
	 */
	public void stop() {
		// stoped is a Boolean, so this assignment swaps in the boxed TRUE object. isStoped() reads
		// the flag under the same kind of block.
		synchronized (this) {
			stoped = true;
		}
	}

	/**
	 * @return 如果已停止返回true,否则返回false
	 */
	public synchronized boolean isStoped() {
		synchronized (this) {
			return stoped.booleanValue();
		}
	}

	/**
	 * 设置分页状态更新器
	 * 
	 * @param updater 分页状态更新器
	 */
	public void setDividePageUpdater(DividePageUpdater updater) {
		// Either updater may be left null. This class never calls them itself.
		this.updater = updater;
	}

	/**
	 * @param pageInfoUpdater
	 *            要设置的 pageInfoUpdater
	 */
	public void setPageInforUpdater(PageInfoUpdater pageInfoUpdater) {
		this.pageInfoUpdater = pageInfoUpdater;
	}

	/**
	 * 初始化路径
	 * @param newULibDir
	 * @param cebxFilePath
	 * @param workingDir
	 */
	public void initDirs(String newULibDir, String cebxFilePath,
			String workingDir) {
		// 空实现
	}

	/**
	 * 设置重分页标志
	 * 
	 * @param reDivide
	 *            是否要重分页
	 */
	public void setReDivide(boolean reDivide) {
		// Only stores the flag, which getReDivide() returns. This class does not act on it.
		this.reDivide = reDivide;
	}

	/**
	 * 得到重分页标志
	 * 
	 * @return 重分页标志
	 */
	public boolean getReDivide() {
		return this.reDivide;
	}

	/**
	 * 设置密码
	 * @param pwd
	 */
	public void setPwd(String pwd) {
		// do nothing;
	}

	/**
	 * 页面更新接口
	 */
	public interface PageInfoUpdater {
		/**
		 * 更新页面显示信息
		 */
		void updatePageInfo(List<Integer> pageInfos);
	}

	/**
	 * 分页更新接口
	 */
	public interface DividePageUpdater {
		/**
		 * 更新此次已排列的页数
		 * 
		 * @param currentPageNum
		 */
		void updatePageNums(int currentPageNum);

		/**
		 * 更新进度条
		 * 
		 * @param position
		 * @param max
		 */
		void updateProgress(int position, int max);

		/**
		 * 排版失败
		 */
		void onDivideFalied();

		/**
		 * 显示进度
		 * 
		 * @param leftTime
		 *            剩余时间
		 */
		void showProgress(long leftTime);

		void timeTips(int leftTime);

	}
}
