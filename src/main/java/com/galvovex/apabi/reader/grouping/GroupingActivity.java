/*
 * Shows the reader's book groups from the database in a list, sorted by their stored order, and
 * lets the user add, rename, delete or open a group. Long-pressing a row stores its tag in
 * mTmpTag. The menu choice, the input dialog and the confirmation dialog all read that tag later
 * through their callbacks. mIsAdd tells the shared input callback whether the dialog was opened to
 * add or to rename. After each database change the group list is queried again and handed to the
 * adapter. Every way out goes through getReadyForOpenGroup, which returns the chosen group id and
 * a books-moved flag to the caller.
 */
package com.galvovex.apabi.reader.grouping;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.common.ConstantHolder;
import com.galvovex.apabi.reader.common.GroupRecord;
import com.galvovex.apabi.reader.database.DataBase;
import com.galvovex.apabi.reader.database.FileGroupInfoTableManager;
import com.galvovex.apabi.reader.grouping.GroupViewAdapter.ViewTag;
import com.galvovex.apabi.reader.view.reusable.ConfirmationDialog;
import com.galvovex.apabi.reader.view.reusable.InputDialog;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;
import com.galvovex.apabi.reader.view.reusable.OnInputDialog;
import com.galvovex.apabi.util.PerformanceAnalyzer;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class GroupingActivity extends Activity implements OnInputDialog,
		OnConfirmDialog, OnClickListener {
	protected static final String tag = "GroupingActivity";
	/**
	 * Menu item ids, passed to menu.add and matched again in the switch of onContextItemSelected.
	 */
	private final int OPEN_THIS_GROUP = 0;
	private final int RENAME_THIS_GROUP = 1;
	private final int DELETE_THIS_GROUP = 2;
	private final int MOVEUP_THIS_GROUP = 3;
	private final int MOVEDOWN_THIS_GROUP = 4;
	/**
	 * Set to true by the add button and to false by the rename item, so that onInputOK sends the
	 * one InputDialog result to either creating or renaming.
	 */
	private boolean mIsAdd;
	private ListView mGroupListView = null;
	private GroupViewAdapter mGroupViewAdapter = null;
	/**
	 * Groups in database order, replaced by a new query after adding or renaming. Used for the
	 * duplicate-name check and to find the current group's row.
	 */
	private List<GroupRecord> mGroups = null;
	/**
	 * Tag of the row last long-pressed. It is kept here because the rename and delete dialogs call
	 * back later and need that row's group id and position.
	 */
	private ViewTag mTmpTag = null;
	/**
	 * Set from processForGroupRemoved after a delete and returned to the caller as the "BookMoved"
	 * extra.
	 */
	private boolean mBookMoved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			setTheme(R.style.AppTheme);
		}
		setContentView(R.layout.view_grouping);

		mGroupListView = (ListView) findViewById(R.id.view_group_list);
		// 去除滚动条
		mGroupListView.setVerticalScrollBarEnabled(false);

		// 添加监听器
		findViewById(R.id.btn_group_addGroup).setOnClickListener(mAddGroupListener);
		findViewById(R.id.btn_group_return).setOnClickListener(mReturnListener);

		// 检查数据库是否OK
		if (!DataBase.getInstance().isDatabaseOpen()) {
			Log.e(tag,
					"open state expected,"
							+ "context for database set to group atv.");
			DataBase.getInstance().getFileGroupInfoTableManager()
					.createTable();
		}

		// 读数据库并显示组
		mGroups = DataBase.getInstance().getAllGroupsOrderByOrder();
		// A null query result becomes an empty list, so the later size() calls and loops in this
		// class have a list to work on.
		if (mGroups == null) {
			mGroups = new LinkedList<GroupRecord>();
		}
		// The group to mark as current comes from the caller's "CurGroupId" extra, or -1 when that
		// key is absent.
		final long currentGroupId = getIntent().getExtras().getLong(
				"CurGroupId", -1L);
		mGroupViewAdapter = new GroupViewAdapter(this, mGroups,
				currentGroupId, this);
		mGroupListView.setAdapter(mGroupViewAdapter);
		enusreCurrentGroupItemVisible();

	}

	/**
	 * Puts the group id and mBookMoved into the result intent and closes the screen. Tapping a
	 * row, the Open item, the return button and the back key all end here.
	 */
	private void getReadyForOpenGroup(final long requiredGroupId) {
		Intent outIntent = new Intent();
		outIntent.putExtra("CurGroupId", requiredGroupId);
		outIntent.putExtra("BookMoved", mBookMoved);
		Log.i(tag, "result code is " + Long.toString(108L));
		setResult(ActivityCode.RESULTCODE_GROUPATV, outIntent);
		finish();// 结束此界面
	}

	/**
	 * create menu item when long click a group
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// Rows without a ViewTag get no menu, and the tag is cleared so a stale one from an
		// earlier long-press is not used.
		if (!(v.getTag() instanceof ViewTag)) {
			mTmpTag = null;
			return;
		}
		mTmpTag = (ViewTag) v.getTag();
		menu.setHeaderTitle(getString(R.string.group_menu_title));
		menu.add(0, OPEN_THIS_GROUP, 0, getString(R.string.open));
		if (mTmpTag.canBeRenamed()) {
			menu.add(0, RENAME_THIS_GROUP, 0, getString(R.string.rename));
		}
		if (mTmpTag.canBeDeleted()) {
			menu.add(0, DELETE_THIS_GROUP, 0, getString(R.string.delete));
		}
	}

	/**
	 * Returns to super without acting when there is no tag, no position is set, or the database is
	 * closed. Rename and delete only open dialogs here; the change itself happens in onInputOK or
	 * onConfirmOK.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 没有选中的组
		if (mTmpTag == null)
			return super.onContextItemSelected(item);

		final long groupId = mTmpTag.getGroupId();
		if (!mTmpTag.isPositionSet())
			return super.onContextItemSelected(item);
		final int position = mTmpTag.getPosition();

		final DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen())
			return super.onContextItemSelected(item);
		switch (item.getItemId()) {
		case OPEN_THIS_GROUP:
			getReadyForOpenGroup(groupId);
			break;
		case RENAME_THIS_GROUP: {
			// Clearing mIsAdd before the dialog opens makes onInputOK route the text to
			// onRenameGroup with mTmpTag's id.
			mIsAdd = false;
			final GroupRecord groupRec = DataBase.getInstance()
					.getFileGroupInfoTableManager().getGroupRecord(groupId);
			final String oldName = groupRec.getGroupName();
			new InputDialog(this, getString(R.string.rename), oldName, this);
			break;
		}
		case DELETE_THIS_GROUP:
			new ConfirmationDialog(this, R.string.delete,
					R.string.prompt_delete_group, this);
			break;
		// 交换一个组和其前一个组的位置关系
		case MOVEUP_THIS_GROUP:
			// The first row has no earlier row to swap with.
			if (position <= 0)
				break;
			exchangeGroup(position - 1, position);
			break;
		// 交换一个组和其后一个组的位置关系
		case MOVEDOWN_THIS_GROUP: {
			final List<GroupRecord> groups = mGroupViewAdapter.getItems();
			if (groups == null || position >= groups.size())
				break;
			exchangeGroup(position, position + 1);
			break;
		}
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Checks both positions against the adapter's list, then swaps the stored order of the two
	 * groups in the database by id and reloads. For example, positions 2 and 3 take the ids of
	 * those rows, and after the sorted query those two rows trade places. On any failure it
	 * returns false and leaves the view unchanged.
	 */
	private boolean exchangeGroup(final int pos1, final int pos2) {
		final List<GroupRecord> groups = mGroupViewAdapter.getItems();
		if (groups == null)
			return false;
		if (pos1 < 0 || pos1 >= groups.size() || pos2 < 0
				|| pos2 >= groups.size()) {
			Log.e("GroupingActivity", "invalid argument(s)");
			return false;
		}
		final DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen())
			return false;
		final FileGroupInfoTableManager groupTableMgr = db
				.getFileGroupInfoTableManager();
		final long preGroupId = mGroupViewAdapter.getItemId(pos1);
		final long curGroupId = mGroupViewAdapter.getItemId(pos2);
		if (!groupTableMgr.exchangeGroupOrder(preGroupId, curGroupId)) {
			Log.e("GroupingActivity", "failed to exchange");
			return false;
		}
		refreshFromDatabase();
		return true;
	}

	private void refreshFromDatabase() {
		final DataBase db = DataBase.getInstance();
		if (!db.isDatabaseOpen())
			return;
		db.getFileGroupInfoTableManager();
		// Reloads in order-column sequence so the list matches the database after a swap.
		mGroups = db.getAllGroupsOrderByOrder();
		mGroupViewAdapter.updateItems(mGroups);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics library sees this screen's sessions.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Finds the row whose id equals the adapter's current group and scrolls to it. For ids [5, 9,
	 * 12] with current 9, the loop stops at i = 1 and calls setSelection(1). If no row matches, i
	 * equals the size and the list is not moved.
	 */
	protected void enusreCurrentGroupItemVisible() {
		if (mGroupListView == null)
			return;
		int i, groupSize = mGroups.size();
		for (i = 0; i < groupSize; ++i) {
			if (mGroups.get(i).getGroupId() == mGroupViewAdapter
					.getCurrentGroupId())
				break;
		}
		if (i == groupSize)
			return;
		mGroupListView.setSelection(i);
	}

	protected void enusreTailGroupItemVisible() {
		if (mGroupListView == null || mGroups == null || mGroups.isEmpty())
			return;
		// Called after adding a group, to scroll to the last row.
		mGroupListView.setSelection(mGroups.size() - 1);
	}

	@Override
	public void onInputCancel() {

	}

	@Override
	public void onInputOK(String inputText) {
		// Empty text and names already in mGroups are rejected with a toast. The comparison is
		// exact, so "Novels" and "novels" count as different names.
		if (inputText == null || inputText.length() == 0) {
			Toast.makeText(this, getString(R.string.msg_input_cannot_be_empty),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (isExistedName(inputText)) {
			Toast.makeText(this,
					getString(R.string.msg_input_cannot_be_existed_group_name),
					Toast.LENGTH_LONG).show();
			return;
		}

		if (mIsAdd) {
			Log.i(tag, inputText);
			onCreateNewGroup(inputText);
		} else {
			// Renaming needs the long-pressed row's tag, and a cleared tag stops it.
			if (mTmpTag == null) {
				Log.e(inputText, "null data");
				return;
			}
			onRenameGroup(inputText, mTmpTag.getGroupId());
		}
	}

	/**
	 * 点击Dialog的确定按钮时 创建新的group
	 */
	private void onCreateNewGroup(final String inputText) {

		// Repeats the caller's checks, with fixed English messages.
		if (inputText == null || inputText.length() == 0) {
			Toast.makeText(this, "cannot be empty", Toast.LENGTH_LONG).show();
			return;
		}

		if (isExistedName(inputText)) {
			Toast.makeText(this, "cannot be existed name", Toast.LENGTH_LONG)
					.show();
			return;
		}

		final FileGroupInfoTableManager mgr = DataBase.getInstance()
				.getFileGroupInfoTableManager();
		final GroupRecord rec = mgr.addGroup(inputText);
		// If the new record is not valid, the failure is only logged and the list stays as it was.
		if (!rec.isValid()) {
			Log.e(tag, "add group failed");
			return;
		}
		Log.i(tag,
				"group id of " + inputText + " is "
						+ Long.toString(rec.getGroupId()));

		// Reloads so the new group appears in its database position before scrolling to the end.
		mGroups = DataBase.getInstance().getAllGroupsOrderByOrder();
		mGroupViewAdapter.updateItems(mGroups);
		enusreTailGroupItemVisible();
		Log.i(tag, "on confirmed");
	}

	/**
	 * A null mGroups is treated as having no matching names.
	 */
	private boolean isExistedName(final String inputText) {
		if (mGroups == null) {
			Log.e(tag, "unexpected");
			return false;
		}
		for (final GroupRecord e : mGroups) {
			if (inputText.equals(e.getGroupName()))
				return true;
		}
		return false;
	}

	private void onRenameGroup(final String newGroupName, final long groupId) {
		final FileGroupInfoTableManager groupTableMgr = DataBase.getInstance()
				.getFileGroupInfoTableManager();
		// When the update fails, the list is not reloaded and still shows the old name.
		if (!groupTableMgr.updateGroupName(groupId, newGroupName)) {
			Log.e(tag, "failed to update to " + newGroupName);
			return;
		}
		mGroups = DataBase.getInstance().getAllGroupsOrderByOrder();
		mGroupViewAdapter.updateItems(mGroups);
	}

	@Override
	public void onConfirmOK() {
		// Runs after the delete is confirmed and uses the position saved in mTmpTag, rejecting any
		// outside the adapter's range.
		final int removePosition = mTmpTag.getPosition();
		if (removePosition < 0 || removePosition >= mGroupViewAdapter.getCount()) {
			Log.e(tag, "index out of bound");
			return;
		}
		boolean mCurRetained = true;
		// Deleting the current group tells the adapter not to keep it, and then the local group id
		// from ConstantHolder becomes the current one.
		if (mTmpTag.getGroupId() == mGroupViewAdapter.getCurrentGroupId()) {
			Log.w(tag, "current group view deleted.");
			mCurRetained = false;
		}
		mGroupViewAdapter.remove(removePosition, mCurRetained);
		if (!mCurRetained)
			mGroupViewAdapter.setCurrentGroupId(ConstantHolder.getInstance()
					.getLocalGroupId());
		final long groupRemoved = mTmpTag.getGroupId();
		PerformanceAnalyzer.getInstance().start();
		// Hands the removed id to ReaderDataEntry, timed by PerformanceAnalyzer. The returned flag
		// is sent back when the screen closes.
		mBookMoved = ReaderDataEntry.getInstance()
				.processForGroupRemoved(groupRemoved, this);
		PerformanceAnalyzer.getInstance().endAndOutput("remove a group");
	}

	@Override
	public void onConfirmQuit() {
	}

	/**
	 * 监听添加组方法
	 */
	OnClickListener mAddGroupListener = new OnClickListener() {
		public void onClick(View v) {
			// 数据库未打开
			if (!DataBase.getInstance().isDatabaseOpen())
				return;
			// 弹出对话框
			mIsAdd = true;
			// Opens with empty starting text, unlike rename, which starts with the old name.
			new InputDialog(GroupingActivity.this,
					getString(R.string.add_group_dialog_title), "",
					GroupingActivity.this);
			return;
		}
	};

	/**
	 * 监听返回方法
	 */
	OnClickListener mReturnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Returns the adapter's current group, which a delete may have changed to the local
			// group.
			getReadyForOpenGroup(mGroupViewAdapter.getCurrentGroupId());
		}
	};

	/**
	 * 监听点击组方法
	 */
	@Override
	public void onClick(View v) {
		// 不合法情况
		if (!(v.getTag() instanceof GroupViewAdapter.ViewTag))
			return;
		// Unlike the Open menu item, a tap also saves the group as the last one opened before
		// returning it.
		final GroupViewAdapter.ViewTag tag = (GroupViewAdapter.ViewTag) v
				.getTag();

		// 以下为合法情况
		// 保存最后一次打开的组ID
		DataBase.getInstance().getLastGroupInfoTableManager()
				.saveLastGroupID(tag.getGroupId());
		getReadyForOpenGroup(tag.getGroupId());
	}

	/**
	 * 监听按返回键的方法
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key acts on key-up and returns the current group; super.onKeyUp is still called
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getReadyForOpenGroup(mGroupViewAdapter.getCurrentGroupId());
		}
		return super.onKeyUp(keyCode, event);
	}

}
