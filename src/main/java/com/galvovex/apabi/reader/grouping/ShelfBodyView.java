/*
 * Base for shelf list views. A subclass is wired to a ReaderShelf and a DataOperator. showView
 * then has the operator prepare brief data, lets the subclass fill its view, and starts cover work
 * for the paths the subclass reports for the current view. Cover decoding runs as a
 * CoverDecodingTask that replaces any earlier one, while cover extraction runs on a
 * CoverExtractingThread whose per-path messages come back through a Handler to
 * refreshViewOnFileInfoReady. Item clicks go either to edit-mode handling or to opening a file,
 * and repeated opens are throttled by a time window. setReaderShelf must come before initialize,
 * because list view setup does nothing without the shelf.
 */
package com.galvovex.apabi.reader.grouping;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.grouping.ViewStateDef.ViewMode;
import com.galvovex.apabi.reader.readershelf.CoverDecodingTask;
import com.galvovex.apabi.reader.readershelf.CoverExtractingThread;
import com.galvovex.apabi.reader.readershelf.DataOperator;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.util.ReaderLog;

import java.util.List;

/**
 * Consist of File List View, Foot View, Navigate Buttons and Render Cover
 * Thread.
 * 
 */
public abstract class ShelfBodyView {
	private static final String tag = "ShelfBodyView";

	/**
	 * Do some initialization used by all class inherited from this.
	 * 
	 */
	public void initialize(DataOperator dataOperator) {
		// The foot layout must already be set here, or the list view stays marked as not ready.
		createAndInitListView();
		setDataOperator(dataOperator);
	}

	public void showView() {
		// Without an operator no brief data can be prepared, so nothing is drawn and no cover work
		// starts.
		if (getDataOperator() == null) {
			ReaderLog.e(tag, "data operator not set");
			return;
		}

		getDataOperator().prepareBriefData();

		updateViewOnDataReady();
		runDecodingCoverTask(); // run before extracting cover
		runExtractCoverThread();
	}

	protected void refreshView() {
	}

	public void setReaderShelf(ReaderShelf readerShelf) {
		mReaderShelf = readerShelf;
	}

	protected GroupUIInfoManager getGroupUIInfoMgr() {
		return mReaderShelf.getGroupUIInfoMgr();
	}

	public void setGroupButton(TextView groupBtn) {
		mGroupBtn = groupBtn;
	}

	public void setFootLayout(RelativeLayout footerLayout) {
		mFootLayout = footerLayout;
	}

	public void setBookPreViewBtn(Button bookPrevViewBtn) {
		mBtnBookPreView = bookPrevViewBtn;
	}

	public void setBookNextViewBtn(Button btnBookNextView) {
		mBtnBookNextView = btnBookNextView;
	}

	public void onNextPageBtnClicked() {
		checkInstance();
	}

	public void onPrePageBtnClicked() {
		checkInstance();
	}

	public void doOnItemClick(int position) {
		// The time is recorded on every click, but mLastTime moves only when a file is actually
		// opened, so the 3000 ms window counts from the last open.
		mCurTime = System.currentTimeMillis();

		checkInstance();
		if (isEditMode()) {
			// In edit mode the click is passed on as a path, with no throttle applied.
			String path = getPathOfIndex(position);
			onFileClickedOnEditMode(path);
		} else if (mCurTime - mLastTime > 3000) {
			// Example: after an open at t=10000, a click at t=12500 gives 2500, which is not above
			// 3000, so it is ignored; a click at t=13001 gives 3001 and opens.
			openFile(position);
			mLastTime = mCurTime;
		}
	}

	protected void checkFilePath(int position) {
	}

	public String getFilePath(AdapterView.AdapterContextMenuInfo menuInfo) {
		checkInstance();
		// Returns an empty path unless a subclass overrides this.
		return "";
	}

	public void updateAfterFileDeleted(int position, String strPath) 
	{
		checkInstance();
	}

	public abstract void updateViewTitle();

	protected void createAndInitListView() {
		if (mReaderShelf == null) {
			ReaderLog.e(tag, "unexpected null pointer.");
			return;
		}

		// This is the shelf's existing list view, not a new one, and it is non-null here because
		// the shelf was checked above.
		ListView fileListView = createFileListView();
		fileListView.setVerticalScrollBarEnabled(false);

		// The shelf receives the item clicks and is also registered for context menus on this same
		// list view.
		fileListView.setOnItemClickListener(mReaderShelf);

		mReaderShelf.registerForContextMenu(fileListView);

		// ready only once the foot layout has been set.
		mFileListViewReady = (mFootLayout != null);
	}

	public final void updateFileListViewWhenAdapterChanged() {
		BaseAdapter adapter = getAdapter();
		if (adapter == null) {
			ReaderLog.e(tag, "null adapter.");
			return;
		}

		// The list view is shared through the shelf, so this replaces whatever adapter another
		// view set on it.
		mReaderShelf.getFileListView().setAdapter(adapter);
		// do not notify data set changed here.
	}

	public void setBgWhenNoData() {
	}

	public void checkDataOperator(DataOperator dataOperator) {
		// Only reference identity is compared, and a different operator is logged but not
		// replaced.
		if (dataOperator == mDataOperator) {
			return;
		}

		ReaderLog
				.e(tag, "fatal error, data operator not set properly!");
	}

	public void setDataOperator(DataOperator dataOperator) {
		mDataOperator = dataOperator;
	}

	public ViewMode getViewMode() {
		return mViewMode;
	}

	protected long getGroupId(String path) {
		FileInfo fileInfo = DataBase.getInstance().getFileInfoRecord(path);

		if (fileInfo != null && fileInfo.isGroupIdSet()) {
			return fileInfo.getGroupId();
		}

		ReaderLog.e(tag, path
				+ "have no group id set");
		// -1 covers both a missing record and a record whose group id was never set.
		return -1;
	}

	protected DataOperator getDataOperator() {
		return mDataOperator;
	}

	public abstract boolean updateReadingProgress(int index, int count);

	public abstract boolean updateReadingProgress(int index);

	public abstract void updateViewOnDataReady();

	public abstract void refreshViewOnFileInfoReady(String strPath);

	public void refreshViewOnBitmapDecoded() {
		// Null until a subclass has an adapter; in that case there is nothing to redraw.
		if (getAdapter() == null) {
			return;
		}

		getAdapter().notifyDataSetChanged();
	}

	public abstract void refreshViewTimeLeftChanged(int min, int sec);
	
	public abstract String getPathOfIndex(int index);

	public int getTotalPage() {
		return mDataOperator.getTotalPage();
	}

	public abstract void setViewMode(ViewMode mode);

	abstract void checkInstance();

	public boolean isFileListViewReady() {
		return this.mFileListViewReady;
	}

	public boolean isEditMode() {
		// Any mode other than EDIT, including an unset null mode, counts as not editing.
		return (mViewMode == ViewMode.EDIT);
	}

	/**
	 * Do anything for data manipulation
	 */
	public abstract List<String> getSelectedFiles();

	public abstract void transferSelectedFiles(long groupId);

	public abstract void deleteSelectedFiles();

	public void clearSelected() {
		if (mDataOperator == null) {
			ReaderLog.e(tag, "no data operator to do this.");
			return;
		}

		mDataOperator.clearAllSelected();
	}

	/** The implementation of how to open a file from a list is different. */
	public abstract void openFile(int index);

	protected void onFileClickedOnEditMode(String path) {
	}

	abstract List<String> getFilePathsOfCurrentView();

	protected abstract BaseAdapter getAdapter();

	/**
	 * return true to show the toast.
	 * 
	 * @return
	 */
	public boolean needShowToastForEmptyResult() {
		return true;
	}

	protected void runDecodingCoverTask() {
		// decode covers of the items in the current view
		List<String> paths = getFilePathsOfCurrentView();
		runDecodingCoverTask(paths);
	}

	private void runDecodingCoverTask(List<String> pathList) {
		// A null or empty list starts nothing and leaves any earlier task running.
		if (pathList == null || pathList.isEmpty()) {

			return;
		}

		// The field holds only the latest task, so the old one is cancelled before being replaced;
		// closeView can only reach the one stored here.
		if (mCoverDecodingTask != null) {
			// cancel previous decoding task.
			mCoverDecodingTask.cancelRunning();
		}

		mCoverDecodingTask = new CoverDecodingTask();

		mCoverDecodingTask.init(this, pathList);

		// The paths are supplied through init, so execute gets an empty argument array.
		mCoverDecodingTask.execute(new String[0]);
	}

	protected void runExtractCoverThread() {
		if (mReaderShelf == null) {
			return;
		}

		// get path list to check and extract cover
		List<String> paths = getFilePathsOfCurrentView();
		runExtractCoverThread(paths);
	}

	private void runExtractCoverThread(List<String> pathList) {
		// The shelf serves as the Context argument.
		runExtractCoverThread(mReaderShelf, pathList);
	}

	private void runExtractCoverThread(Context context, List<String> pathList) {
		if (pathList == null || pathList.isEmpty() || mReaderShelf == null) {

			return;
		}

		// A new Handler is made for each run and is bound to the calling thread's looper, so
		// refreshViewOnFileInfoReady runs on that thread.
		mHandler = new Handler() {

			// Default implement for CoverExtractingThread
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// Each message carries one path under the key "path".
				String path = (String) bundle.get("path");
				if (path == null) {
					Log.e(tag, path
							+ " thread data transmit error");
				}
				refreshViewOnFileInfoReady(path);
			}
		};

		new CoverExtractingThread(pathList, mHandler).start();
	}

	synchronized boolean isDataReceiverRegistered() {
		return mRegistered;
	}

	public void closeView() {
		ReaderLog.i(tag, "Close View");

		// Only the decoding task is cancelled here; the extraction thread is not kept in a field.
		if (mCoverDecodingTask == null) {
			return;
		}

		mCoverDecodingTask.cancelRunning();
	}

	protected ReaderShelf mReaderShelf = null;

	protected Button mBtnBookPreView = null;

	protected Button mBtnBookNextView = null;

	protected TextView mGroupBtn = null;

	/**
	 * Stays null until a subclass sets it, and isEditMode treats null as not editing.
	 */
	protected ViewMode mViewMode;

	private Handler mHandler = null;

	private RelativeLayout mFootLayout = null;

	/**
	 * Set by createAndInitListView, true only when the foot layout was set beforehand.
	 */
	protected boolean mFileListViewReady = false;

	/**
	 * Starting at -3000 lets the first click pass the throttle: any current time t above 0 gives t
	 * + 3000 > 3000.
	 */
	private long mLastTime = -3000;
	private long mCurTime = 0;

	protected DataOperator mDataOperator = null;

	/**
	 * Returns the shelf's existing list view rather than building one, or null when no shelf is
	 * set.
	 */
	protected final ListView createFileListView() {
		if (mReaderShelf == null) {
			ReaderLog.e(tag, "reader shelf not set.");
			return null;
		}

		return mReaderShelf.getFileListView();
	}

	private boolean mRegistered = false;

	/**
	 * The latest decoding task, replaced on each run and cancelled by closeView.
	 */
	private CoverDecodingTask mCoverDecodingTask = null;

}
