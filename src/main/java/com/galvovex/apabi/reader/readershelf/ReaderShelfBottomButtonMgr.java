/*
 * Drives the bottom toolbar of the shelf screen. It looks up the toolbar views, stores them in
 * ReaderShelf fields, and attaches listeners whose meaning depends on the shelf's
 * mHomeContentClickType. In group mode the buttons mean group, edit, open file, search and
 * settings. In edit mode they mean sort, move, delete and quit. setReaderShelfActivity must
 * precede initialize, and the layout must already be set on the shelf. The sort panel is built
 * lazily on first use. The delete confirmation and the back key return here through
 * OnConfirmDialog and SystemKeyResponser.
 */
package com.galvovex.apabi.reader.readershelf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.onlineshop.OnlineShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.SystemKeyResponser;
import com.galvovex.apabi.reader.settings.SettingsHome;
import com.galvovex.apabi.reader.view.reusable.ChoiceDataDef;
import com.galvovex.apabi.reader.view.reusable.ChoicesAdapter;
import com.galvovex.apabi.reader.view.reusable.ConfirmationDialog;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.StringUtil;
import com.galvovex.apabi.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ReaderShelfBottomButtonMgr implements OnConfirmDialog, SystemKeyResponser {
	/**
	 * The shelf whose view fields this manager fills and whose mode field it reads and writes.
	 * Nearly every method dereferences it without a null check.
	 */
	private ReaderShelf mReaderShelf = null;
	/* the following are for sort choices */
	private LinearLayout mSortChoicesContainer = null;
	private ListView mSortChoiceListView = null;
	/**
	 * The same list given to the adapter, so a list position maps directly to its option string.
	 */
	private ArrayList<ChoiceDataDef> mChoiceData = null;
	private ChoicesAdapter mSortChoicesAdapter = null;
	/**
	 * Hides the panel before sorting. For example, tapping position 1 sorts the current view by
	 * "Title".
	 */
	private AdapterView.OnItemClickListener mSortChoiceListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			hideSortChoiceView();
			mReaderShelf.sortFilesInCurrentView(mChoiceData.get(position).optionStr);
		}
	};

	public ReaderShelf getReaderShelfActivity() {
		return mReaderShelf;
	}

	public void setReaderShelfActivity(ReaderShelf readerShelf) {
		mReaderShelf = readerShelf;
	}

	/**
	 * The settings and quit buttons share one listener, which picks its action from the current
	 * mode.
	 */
	public void initialize() {
		mReaderShelf.mBtnOpenFile = (TextView) mReaderShelf.findViewById(R.id.tv_reader_home_bottom_open_file);
		mReaderShelf.mBtnOpenFile.setOnClickListener(mScanningFileListener);
		mReaderShelf.mBtnGroupOrSort = (TextView) mReaderShelf
				.findViewById(R.id.tv_reader_home_bottom_group_or_sort_button);
		mReaderShelf.mBtnGroupOrSort.setOnClickListener(mListenerGroupOrSortButton);
		mReaderShelf.mBtnEditModeOrMove = (TextView) mReaderShelf
				.findViewById(R.id.tv_reader_home_bottom_edit_or_move_button);
		mReaderShelf.mBtnEditModeOrMove.setOnClickListener(mListenerForEditMode);
		mReaderShelf.mBtnBookStore = (Button) mReaderShelf.findViewById(R.id.btn_book_store);
		mReaderShelf.mBtnBookStore.setOnClickListener(mBookStoreListener);
		// Gets no listener here; the book store button toggles its visibility.
		mReaderShelf.applistViewContent = (RelativeLayout) mReaderShelf.findViewById(R.id.shop_clients_content);
		mReaderShelf.mBtnDelete = (TextView) mReaderShelf.findViewById(R.id.tv_reader_home_bottom_delete_button);
		mReaderShelf.mBtnDelete.setOnClickListener(mDeleteListener);
		mReaderShelf.mBtnSearch = (ImageView) mReaderShelf.findViewById(R.id.iv_reader_home_bottom_search);
		mReaderShelf.mBtnSearch.setOnClickListener(mSearchListener);
		mReaderShelf.mBtnSettings = (ImageView) mReaderShelf
				.findViewById(R.id.iv_reader_home_bottom_settings_or_quit_button);
		mReaderShelf.mBtnSettings.setOnClickListener(mSettingsOrQuitListener);
		mReaderShelf.mBtnQuit = (TextView) mReaderShelf.findViewById(R.id.tv_reader_home_bottom_quit_button);
		mReaderShelf.mBtnQuit.setOnClickListener(mSettingsOrQuitListener);

		mReaderShelf.mSearchLayout = (RelativeLayout) mReaderShelf
				.findViewById(R.id.relative_layout_reader_home_search);
		mReaderShelf.mSearchContent = (EditText) mReaderShelf.findViewById(R.id.textview_reader_home_search_content);
		mReaderShelf.mBtnSearchExe = (ImageView) mReaderShelf.findViewById(R.id.iv_reader_home_search_execute);
		mReaderShelf.mBtnSearchExe.setOnClickListener(mBtnExecSearchListener);
		mReaderShelf.mSearchContent.setOnKeyListener(mInputBoxListener);

		mReaderShelf.recentShelfLayout = (LinearLayout) mReaderShelf.findViewById(R.id.layout_recentshelf);
	}

	/**
	 * The early return makes repeated calls a no-op once both views exist.
	 */
	private void initSortChoiceView() {
		if (mSortChoicesContainer != null && mSortChoiceListView != null) {
			return;
		}

		mSortChoicesContainer = (LinearLayout) mReaderShelf.findViewById(R.id.layout_sort_choices);
		mSortChoiceListView = (ListView) mReaderShelf.findViewById(R.id.listview_sort_choices_content);
		mSortChoiceListView.setOnItemClickListener(mSortChoiceListener);

		// The initially checked entry is the current sort type, or null when the shelf has no data
		// operator.
		mSortChoicesAdapter = new ChoicesAdapter(mReaderShelf, mChoiceData = getChoiceData(),
				mReaderShelf.getDataOperator() != null ? mReaderShelf.getDataOperator().getCurSortType() : null);
		mSortChoiceListView.setAdapter(mSortChoicesAdapter);
	}

	/**
	 * The order fixes the position mapping: 0 DateAdded, 1 Title, 2 Author, 3 Publisher, 4
	 * FileSize. These strings are what sortFilesInCurrentView receives.
	 */
	private ArrayList<ChoiceDataDef> getChoiceData() {
		ArrayList<ChoiceDataDef> ret = new ArrayList<ChoiceDataDef>();

		ret.add(new ChoiceDataDef(getString(R.string.sort_books_choice_import_time), "DateAdded"));
		ret.add(new ChoiceDataDef(getString(R.string.sort_books_choice_title), "Title"));
		ret.add(new ChoiceDataDef(getString(R.string.sort_books_choice_author), "Author"));
		ret.add(new ChoiceDataDef(getString(R.string.sort_books_choice_publisher), "Publisher"));
		ret.add(new ChoiceDataDef(getString(R.string.sort_books_choice_file_size), "FileSize"));

		return ret;
	}

	String getString(int resId) {
		return mReaderShelf.getString(resId);
	}

	/**
	 * Does nothing if the panel was never created, so any mode or back-key path can call it.
	 */
	public void hideSortChoiceView() {
		if (mSortChoicesContainer == null) {
			return;
		}

		mSortChoicesContainer.setVisibility(View.GONE);
	}

	/**
	 * A panel that has not been created yet counts as hidden.
	 */
	private boolean isSortChoiceShowing() {
		return mSortChoicesContainer != null && mSortChoicesContainer.getVisibility() == View.VISIBLE;
	}

	private void showSortChoiceView() {

		// create the sort choice views on first use
		if (mSortChoicesContainer == null) {
			initSortChoiceView();
		}

		// Re-syncs the check mark on every show, because the sort type can change between
		// showings.
		if (mSortChoicesAdapter != null && mReaderShelf.getDataOperator() != null) {
			mSortChoicesAdapter.setChecked(mReaderShelf.getDataOperator().getCurSortType());
		}

		mSortChoicesContainer.setVisibility(View.VISIBLE);
	}

	private void reverseSortChoiceViewShow() {
		if (isSortChoiceShowing()) {
			hideSortChoiceView();
		} else {
			showSortChoiceView();
		}
	}

	public boolean isLayoutReady() {
		return false;
	}

	private boolean isEmptySelectedBooks() {
		// A missing data operator or selection list counts as an empty selection.
		return getSizeOfSelectedBooks() <= 0 ? true : false;
	}

	private int getSizeOfSelectedBooks() {
		DataOperator dataOp = mReaderShelf.getDataOperator();
		if (dataOp == null) {
			return 0;
		}
		List<String> selected = dataOp.getSelectedFiles();
		return selected != null ? selected.size() : 0;
	}

	/**
	 * Group mode opens grouping and edit mode toggles the sort panel. Any other mode value does
	 * nothing.
	 */
	private View.OnClickListener mListenerGroupOrSortButton = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mReaderShelf.mHomeContentClickType == ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP) {
				mReaderShelf.groupingActivity();
			} else if (mReaderShelf.mHomeContentClickType == ReaderShelf.HOMECONTENT_BOOKSHELF_EDIT) {
				reverseSortChoiceViewShow();
			}
		}
	};
	/**
	 * The mode is set to EDIT before setEditStateBtnVisibility runs, because that method returns
	 * early unless the mode is already EDIT. Outside group mode this button acts as Move, and it
	 * only shows a toast when nothing is selected.
	 */
	private View.OnClickListener mListenerForEditMode = new View.OnClickListener() {
		public void onClick(View v) {
			if (mReaderShelf.mHomeContentClickType == ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP) {
				mReaderShelf.mHomeContentClickType = ReaderShelf.HOMECONTENT_BOOKSHELF_EDIT;
				setEditStateBtnVisibility();
				mReaderShelf.switchToEditMode();
			} else {
				hideSortChoiceView();
				if (isEmptySelectedBooks()) {
					ReaderToast.getInstance().show(mReaderShelf, getString(R.string.no_books_selected), true);
					return;
				}

				mReaderShelf.moveGroupBook();
			}
		}
	};
	/**
	 * Without a shop client, it opens the online shop and passes the cache root under
	 * "ReaderCacheRoot". Otherwise it toggles the client list, choosing the gone or visible
	 * animation from the current visibility, and sets visibility before the animation starts.
	 */
	View.OnClickListener mBookStoreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!mReaderShelf.isHasShopClient()) {
				hideSortChoiceView();
				Bundle bundle = new Bundle();
				bundle.putString("ReaderCacheRoot", ReaderDataEntry.getInstance()
						.getApabiReaderCacheRoot());
				Intent urIntent = new Intent(mReaderShelf, OnlineShopActivity.class);
				urIntent.putExtras(bundle);
				mReaderShelf.startActivityForResult(urIntent, ReaderShelf.HOMECONTENT_BOOKSHELF_STORE);
				return;
			}
			Animation anim;
			if (mReaderShelf.applistViewContent.getVisibility() == View.VISIBLE) {
				anim = AnimationUtils.loadAnimation(mReaderShelf, R.anim.shop_client_list_scale_alpha_gone);
				mReaderShelf.applistViewContent.setVisibility(View.GONE);
			} else {
				anim = AnimationUtils.loadAnimation(mReaderShelf, R.anim.shop_client_list_scale_alpha_visible);
				mReaderShelf.applistViewContent.setVisibility(View.VISIBLE);
			}
			mReaderShelf.applistViewContent.startAnimation(anim);

		}
	};

	/**
	 * In group mode it records that settings was entered from the main screen, then opens
	 * settings. In other modes it acts as Quit/Done: it sets GROUP before
	 * setGroupStateBtnVisibility, which checks that mode.
	 */
	View.OnClickListener mSettingsOrQuitListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mReaderShelf.mHomeContentClickType == ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP) {
				SettingsInfo.getInstance().setLastStateGotoSet(SettingsBaseInfo.LAST_STATE_GOTO_SET_FROM_MAIN);
				// Jump to the settings class

				Bundle bundle = new Bundle();

				Intent urIntent = new Intent(mReaderShelf, SettingsHome.class);
				urIntent.putExtras(bundle);
				mReaderShelf.startActivityForResult(urIntent, ReaderShelf.HOMECONTENT_BOOKSHELF_SETTINGS);
			} else {
				mReaderShelf.mHomeContentClickType = ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP;
				setGroupStateBtnVisibility();
				mReaderShelf.onBtnDoneClicked();
			}
		}
	};
	/**
	 * The count is read before the dialog appears and substituted for '%' in msg_delete_books;
	 * with 3 books selected, the message shows "3" there. Deletion waits for onConfirmOK.
	 */
	private View.OnClickListener mDeleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isEmptySelectedBooks()) {
				ReaderToast.getInstance().show(mReaderShelf, getString(R.string.no_books_selected), true);
				return;
			}

			int countOfSel = getSizeOfSelectedBooks();
			hideSortChoiceView();

			String rawStr = mReaderShelf.getString(R.string.msg_delete_books);
			String result = StringUtil.replace(rawStr, '%', Integer.toString(countOfSel));

			new ConfirmationDialog(mReaderShelf, mReaderShelf.getString(R.string.title_confirm_change_observed_folder),
					result, ReaderShelfBottomButtonMgr.this);
		}
	};

	/**
	 * Opens the search box and keyboard only in group mode.
	 */
	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mReaderShelf.mHomeContentClickType != ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP)
				return;
			mReaderShelf.mSearchLayout.setVisibility(View.VISIBLE);
			UIUtils.showSoftInput(mReaderShelf, mReaderShelf.mSearchContent);
		}
	};

	View.OnClickListener mBtnExecSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mReaderShelf.mHomeContentClickType != ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP)
				return;
			doSearch();
		}
	};

	/**
	 * Searches only on the key-up of Enter, so one press searches once. The key-down and all other
	 * keys return false and pass through.
	 */
	View.OnKeyListener mInputBoxListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v == null)
				return false;

			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				if (event.getAction() != KeyEvent.ACTION_UP) {
					break;
				}

				doSearch();
				return true;
			default:
			}

			return false;
		}
	};

	/**
	 * Called from the delete confirmation dialog.
	 */
	@Override
	public void onConfirmOK() {
		mReaderShelf.deleteGroupBook();
	}

	@Override
	public void onConfirmQuit() {

	}

	/**
	 * Returns false, so back is handled, while the sort panel or the search layout is visible.
	 * onBackKeyPressed then hides both.
	 */
	@Override
	public boolean isBackKeyIgnored() {
		if (mSortChoicesContainer != null && mSortChoicesContainer.getVisibility() == View.VISIBLE) {
			return false;
		}

		return !((mReaderShelf.mSearchLayout != null) & mReaderShelf.mSearchLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onBackKeyPressed() {
		hideSortChoiceView();
		setSearchLayoutInVisibility();
	}

	/**
	 * Empty input returns early and leaves the search box open. Otherwise the box and keyboard are
	 * hidden before the search runs.
	 */
	private void doSearch() {
		String searchContent = mReaderShelf.mSearchContent.getText().toString();
		if (searchContent == null || searchContent.length() == 0) {
			return;
		}

		mReaderShelf.mSearchLayout.setVisibility(View.GONE);
		UIUtils.hideVirtualKeyboard(mReaderShelf, mReaderShelf.mSearchLayout);
		mReaderShelf.searchBook(searchContent);
	}

	public void setSearchLayoutVisibility() {
		mReaderShelf.mSearchLayout.setVisibility(View.VISIBLE);
	}

	public void setSearchLayoutInVisibility() {
		mReaderShelf.mSearchLayout.setVisibility(View.GONE);
	}

	/**
	 * Only VISIBLE and GONE are toggled; an INVISIBLE layout is left as it is.
	 */
	public void setSearchLayoutReverseState() {
		if (mReaderShelf.mSearchLayout.getVisibility() == View.VISIBLE) {
			setSearchLayoutInVisibility();
		} else if (mReaderShelf.mSearchLayout.getVisibility() == View.GONE) {
			setSearchLayoutVisibility();
		}
	}

	/**
	 * Edit-mode layout: relabels the buttons as sort and move, shows delete and quit, and hides
	 * open file, search, settings and the recent shelf.
	 */
	private void setEditStateBtnVisibility() {
		if (mReaderShelf.mHomeContentClickType != ReaderShelf.HOMECONTENT_BOOKSHELF_EDIT) {
			return;
		}

		mReaderShelf.mBtnGroupOrSort.setText(mReaderShelf.getResources().getString(
				R.string.text_btn_reader_home_bottom_sort_button));
		mReaderShelf.mBtnEditModeOrMove.setText(mReaderShelf.getResources().getString(
				R.string.text_btn_reader_home_bottom_move_button));
		mReaderShelf.mBtnDelete.setVisibility(View.VISIBLE);
		mReaderShelf.mBtnQuit.setVisibility(View.VISIBLE);
		mReaderShelf.mBtnOpenFile.setVisibility(View.GONE);
		mReaderShelf.mBtnSearch.setVisibility(View.GONE);
		mReaderShelf.mBtnSettings.setVisibility(View.GONE);
		mReaderShelf.recentShelfLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the sort panel even when the mode check returns early. The rest mirrors
	 * setEditStateBtnVisibility for group mode.
	 */
	private void setGroupStateBtnVisibility() {

		hideSortChoiceView();

		if (mReaderShelf.mHomeContentClickType != ReaderShelf.HOMECONTENT_BOOKSHELF_GROUP) {
			return;
		}

		mReaderShelf.mBtnGroupOrSort.setText(mReaderShelf.getResources().getString(
				R.string.text_btn_reader_home_bottom_group_button));
		mReaderShelf.mBtnEditModeOrMove.setText(mReaderShelf.getResources().getString(
				R.string.text_btn_reader_home_bottom_edit_button));
		mReaderShelf.mBtnOpenFile.setVisibility(View.VISIBLE);
		mReaderShelf.mBtnDelete.setVisibility(View.GONE);
		mReaderShelf.mBtnSearch.setVisibility(View.VISIBLE);
		mReaderShelf.mBtnSettings.setVisibility(View.VISIBLE);
		mReaderShelf.mBtnQuit.setVisibility(View.GONE);
		mReaderShelf.recentShelfLayout.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener mScanningFileListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Skips the dialog when no shelf has been set.
			if (getReaderShelfActivity() == null)
				return;
			ShowScanningDlg();
		}
	};

	/**
	 * show the ScanningDlg
	 */
	private void ShowScanningDlg() {
		// The dialog is built with the shelf as both context and shelf argument; init runs before
		// show.
		ScanFileDialog scanFileDlg = new ScanFileDialog(mReaderShelf, this.getReaderShelfActivity(),
				R.style.add_store_dlg_style);

		scanFileDlg.init();
		scanFileDlg.show();
	}

}
