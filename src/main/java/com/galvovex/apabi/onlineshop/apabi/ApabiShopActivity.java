/*
 * Runs the online book shop screen. A toolbar switches between recommended books, new books,
 * category browsing and a slide-in search panel. The static mApabiBooksMgr holds the current
 * content type and the cached data, and that type decides the subtitle, which toolbar button is
 * highlighted and which list gets built. When the manager has no items, a GetApabiBooksTask loads
 * a page off the UI thread and then rebuilds the list on the UI thread. Tab switches must
 * un-highlight and clear using the old type before the new type is set, then highlight again.
 */
package com.galvovex.apabi.onlineshop.apabi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.ApabiLoginDialog;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ApabiBooksMgr;
import com.galvovex.apabi.onlineshop.managed.OnlineSearchChoices;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ApabiShopActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Static, so one manager and its cached lists and content type are shared by every instance of
	 * this screen. onCreate creates it only when null, and onDestroy calls its onDestroy without
	 * setting the field back to null.
	 */
	static public ApabiBooksMgr mApabiBooksMgr = null;

	private Button mBtnApabiBookOrder;
	private Button mBtnApabiBookCategory;
	private Button mBtnApabiBookCommend;
	private Button mBtnApabiBookSearch;
	private Button mBtnApabiCurSearchChoice;
	private LinearLayout mApabiSearchChoicesContainer;
	private ListView mLvApabiSearchChoices;
	private ArrayList<String> mSearchChoices;
	private Button mBtnApabiBookPreView;
	private Button mBtnApabiBookNextView;
	private RelativeLayout mSearchLayout;
	/**
	 * True while the search panel is visible; showSearchBooks, hideSearchBooks and the back-key
	 * branch keep it in step with mSearchLayout's visibility.
	 */
	private boolean mIsSearchShow = false;
	private LinearLayout mViewContentLayout;
	private TextView mSecondTitleApabiHome;
	private EditText searchContent;
	private ApabiBookAdapter mBookAdapter = null;

	private ApabiCategoryAdapter mCategoryAdapter = null;
	private Button mBottomUuerName;
	private Button mNullBooksUser;
	/**
	 * Set when a category row is tapped, so the back key returns to the category list and
	 * updateApabiCategory can scroll back near mEnterFromCategoryPos; updateApabiCategory resets
	 * it to false.
	 */
	public boolean mIsEnterFromCategory = false;
	public int mEnterFromCategoryPos = 0;
	private Animation mShowAction;
	private Animation mHideAction;
	/**
	 * Set in onDestroy and read by GetApabiBooksTask, both before loading and after it finishes,
	 * so a task that outlives the screen neither loads nor touches its views.
	 */
	private boolean mIsCanceled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int layoutId = R.layout.apabi_shop_home;

		LayoutInflater factory = LayoutInflater.from(this);

		RelativeLayout viewLayout = (RelativeLayout) factory.inflate(layoutId,
				null);
		setContentView(viewLayout);

		// 精品推荐
		mBtnApabiBookCommend = (Button) findViewById(R.id.btn_apabi_finebook_commend);
		mBtnApabiBookCommend.setOnClickListener(this);

		// 最新上架
		mBtnApabiBookOrder = (Button) findViewById(R.id.btn_apabi_book_order);
		mBtnApabiBookOrder.setOnClickListener(this);
		// 分类浏览
		mBtnApabiBookCategory = (Button) findViewById(R.id.btn_apabi_book_category);
		mBtnApabiBookCategory.setOnClickListener(this);
		// 书籍搜索
		mBtnApabiBookSearch = (Button) findViewById(R.id.btn_apabi_book_search);
		mBtnApabiBookSearch.setOnClickListener(this);
		mSearchLayout = (RelativeLayout) findViewById(R.id.apabi_relative_layout_search);
		mSearchLayout.setVisibility(View.GONE);
		searchContent = (EditText) findViewById(R.id.apabi_search_content);
		searchContent
				.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// Any focus change on the search field, gained or lost, closes the search-choices
		// dropdown.
		searchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mApabiSearchChoicesContainer.setVisibility(View.GONE);
			}
		});
		mShowAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_up_in);
		mHideAction = AnimationUtils.loadAnimation(this,
				R.anim.menu_push_down_out);
		Button searchButton = (Button) findViewById(R.id.btn_apabi_search);
		searchButton.setOnClickListener(this);

		mViewContentLayout = (LinearLayout) findViewById(R.id.layout_apabishop_content);
		TextView titleApabiHome = (TextView) findViewById(R.id.apabi_shop_title);

		mSecondTitleApabiHome = (TextView) findViewById(R.id.apabi_shop_second_title);

		mBtnApabiCurSearchChoice = (Button) viewLayout
				.findViewById(R.id.btn_current_apabi_search_selection);
		mBtnApabiCurSearchChoice.setOnClickListener(mBtnCurSearchChoiceListener);

		mApabiSearchChoicesContainer = (LinearLayout) viewLayout
				.findViewById(R.id.layout_apabishop_search_choices_content);

		mLvApabiSearchChoices = (ListView) viewLayout
				.findViewById(R.id.listview_apabishop_search_choices_content);

		mLvApabiSearchChoices.setOnItemClickListener(mLvSearchChoicesListener);
		mLvApabiSearchChoices.setFooterDividersEnabled(false);
		mLvApabiSearchChoices.setVerticalScrollBarEnabled(false);

		mSearchChoices = new ArrayList<String>();
		mSearchChoices.add(this.getResources().getString(
				R.string.apabi_search_item_choice_title));
		mSearchChoices.add(this.getResources().getString(
				R.string.apabi_search_item_choice_author));
		mSearchChoices.add(this.getResources().getString(
				R.string.apabi_search_item_choice_publisher));
		mSearchChoices.add(this.getResources().getString(
				R.string.apabi_search_item_choice_abstract));

		// Only the first instance creates the manager. Later instances reuse it and come back to
		// whatever content type was last shown.
		if (mApabiBooksMgr == null) {
			mApabiBooksMgr = new ApabiBooksMgr(
					mViewContentLayout.getContext());
		}
		// The title, content and highlight are all read from the manager's current content type,
		// so a reopened screen shows the tab it was left on.
		updateTitle();
		updateHomeContent();
		setBgWhenSwitchOn();
		mIsEnterFromCategory = false;
		String title = mApabiBooksMgr.getTitle();
		titleApabiHome.setText(title);

		// The finish button returns RESULTCODE_FINISH, which a caller using onActivityResult as
		// below would pass further back.
		btnFinish = (Button) viewLayout.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(ActivityCode.RESULTCODE_FINISH);
				finish();
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestResult, int resultCode, Intent data) {
		// When the detail screen returns RESULTCODE_FINISH, this screen closes too and hands the
		// same code to its own caller.
		if(resultCode == ActivityCode.RESULTCODE_FINISH){
			setResult(ActivityCode.RESULTCODE_FINISH);
			finish();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// The flag is raised before anything else so that a pending GetApabiBooksTask returns
		// early in onPostExecute instead of rebuilding views.
		mIsCanceled = true;
		cancelUpdateCoverTask();
		if (mApabiBooksMgr != null) {

			mApabiBooksMgr.onDestroy();
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onClick(View view) {

		// Every button click first cancels the book adapter's pending cover task.
		cancelUpdateCoverTask();

		switch (view.getId()) {
		// 精品推荐
		case R.id.btn_apabi_finebook_commend:
			// Tapping the active tab only re-applies its highlight and returns without reloading;
			// the new-books and category tabs return without even that.
			if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST) {

				mBtnApabiBookCommend
						.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
				return;
			}
			// Order matters: setBgWhenSwitchOff and clearInfoWhenSwitchTo* read the old content
			// type, onComendBooks sets the new one, and setBgWhenSwitchOn then highlights
			// according to it.
			setBgWhenSwitchOff();
			clearInfoWhenSwitchToCommend();
			onComendBooks();
			setBgWhenSwitchOn();
			break;
		// 最新上架
		case R.id.btn_apabi_book_order:
			if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_NEW_BOOK_LIST) {
				return;
			}
			setBgWhenSwitchOff();
			clearInfoWhenSwitchToNew();
			onNewBooks();
			setBgWhenSwitchOn();
			break;
		// 分类浏览
		case R.id.btn_apabi_book_category:

			if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
				return;
			}
			setBgWhenSwitchOff();
			clearInfoWhenSwitchToCategory();
			onCategoryLists();
			setBgWhenSwitchOn();

			break;
		// 书籍搜索
		case R.id.btn_apabi_book_search:
			// This button only opens the panel; closing it is left to the back and search keys or
			// to running a search.
			if (!mIsSearchShow) {
				showSearchBooks();
			}
			break;
		// 书籍前一页
		case R.id.btn_cnotrol_listitem_preview:
			onPreView();
			break;
		// 书籍后一页
		case R.id.btn_control_listitem_nextview:
			onNextView();
			break;
		// 前进
		case R.id.btn_apabi_search:
			mApabiSearchChoicesContainer.setVisibility(View.GONE);
			hideVirtualKeyboard();
			// Old data is cleared only for a non-blank query. onFindListner still runs for a blank
			// one and shows the empty-query toast.
			if (searchContent.getText().toString().trim().length() > 0) {
				setBgWhenSwitchOff();
				clearInfoWhenSwitchToSearch();
			}
			onFindListner();
			break;
		default:
			break;

		}

	}

	/**
	 * Clears the cached list of the type now on screen, if it is one of the three checked types,
	 * so that list reloads next time; recommended data is kept, and then the content area is
	 * emptied.
	 */
	private void clearInfoWhenSwitchToCommend() {
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_NEW_BOOK_LIST) {
			mApabiBooksMgr.clearNewBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
			mApabiBooksMgr.clearCategoryBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST) {
			mApabiBooksMgr.clearSearchBooksInfo();
		}
		mViewContentLayout.removeAllViews();
	}

	private void clearInfoWhenSwitchToNew() {
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST) {
			mApabiBooksMgr.clearCommondBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
			mApabiBooksMgr.clearCategoryBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST) {
			mApabiBooksMgr.clearSearchBooksInfo();
		}
		mViewContentLayout.removeAllViews();
	}

	private void clearInfoWhenSwitchToCategory() {
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST) {
			mApabiBooksMgr.clearCommondBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_NEW_BOOK_LIST) {
			mApabiBooksMgr.clearNewBooksInfo();
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST) {
			mApabiBooksMgr.clearSearchBooksInfo();
		}
		mViewContentLayout.removeAllViews();
	}

	/**
	 * Unlike the other clear methods, this one leaves the views in place; updateHomeContent later
	 * replaces them.
	 */
	private void clearInfoWhenSwitchToSearch() {
		// 精品推荐
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST) {
			mApabiBooksMgr.clearCommondBooksInfo();
			// 最新上架
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_NEW_BOOK_LIST) {
			mApabiBooksMgr.clearNewBooksInfo();
			// 分类浏览
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
			mApabiBooksMgr.clearCategoryBooksInfo();
		}
	}

	private void setListBgWhenSwitchFromCategory() {
		mViewContentLayout
				.setBackgroundResource(R.color.reader_online_home_bottom_background_color);
	}

	private void setListBgWhenSwitchToCategory() {
		mViewContentLayout.setBackgroundResource(R.color.solid_white);
	}

	private void setListBgWhenEnterCategory() {
		mViewContentLayout
				.setBackgroundResource(R.color.reader_online_home_bottom_background_color);
	}

	/**
	 * Both the category list and a single category's book list belong to the category button, so
	 * either one un-highlights it. Search results highlight no button.
	 */
	private void setBgWhenSwitchOff() {
		int type = mApabiBooksMgr.getContentType();
		switch (type) {
		case ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST:
			mBtnApabiBookCommend
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);
			break;
		case ApabiBooksMgr.APABI_NEW_BOOK_LIST:
			mBtnApabiBookOrder
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);
			break;
		case ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST:
		case ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST:
			mBtnApabiBookCategory
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);
			break;
		}
	}

	/**
	 * Only the three tab list types get a highlight; a category's book list and search results
	 * leave every button plain.
	 */
	private void setBgWhenSwitchOn() {
		int type = mApabiBooksMgr.getContentType();
		switch (type) {
		case ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST:
			mBtnApabiBookCommend
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
			break;
		case ApabiBooksMgr.APABI_NEW_BOOK_LIST:
			mBtnApabiBookOrder
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
			break;
		case ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST:
			mBtnApabiBookCategory
					.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
			break;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void onComendBooks() {
		mApabiBooksMgr.setContentType(ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST);
		updateTitle();
		updateHomeContent();
	}

	/**
	 * Back key priority: close the search panel, then step back from a category's books to the
	 * category list, and otherwise use the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		cancelUpdateCoverTask();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsSearchShow) {
				mSearchLayout.setVisibility(View.GONE);
				mSearchLayout.startAnimation(mHideAction);
				mIsSearchShow = !mIsSearchShow;
				return true;
			}

			if (mIsEnterFromCategory) {
				if (onKeyCodeBackFromCategory()) {
					return true;
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		// The search key toggles the search panel and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			if (mIsSearchShow) {
				hideSearchBooks();
			} else {
				if (!mIsSearchShow) {
					showSearchBooks();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 屏蔽项目选择列表外的活动区域内的事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The dropdown's bounds are relative to its parent, so the top of the visible frame (the
		// status bar height) is added before the touch point is tested. For example, with a 50 px
		// status bar, a container top of 100 becomes 150.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		Rect r;
		if (mApabiSearchChoicesContainer.getVisibility() == View.VISIBLE) {
			r = new Rect();
			r.top = mApabiSearchChoicesContainer.getTop() + statusBarHeight;
			r.bottom = mApabiSearchChoicesContainer.getBottom() + statusBarHeight;
			r.right = mApabiSearchChoicesContainer.getRight();
			r.left = mApabiSearchChoicesContainer.getLeft();
			// A touch outside both the dropdown and the search bar closes the dropdown and is
			// consumed. A touch inside either one is passed on as usual.
			if (!r.contains((int) ev.getX(), (int) ev.getY())) {
				r = new Rect();
				r.top = mSearchLayout.getTop() + statusBarHeight;
				r.bottom = mSearchLayout.getBottom() + statusBarHeight;
				r.right = mSearchLayout.getRight();
				r.left = mSearchLayout.getLeft();
				if (!r.contains((int) ev.getX(), (int) ev.getY())) {
					mApabiSearchChoicesContainer.setVisibility(View.GONE);
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns false when the category list is already showing, so the caller falls back to default
	 * back handling. Otherwise it drops the loaded books and shows the category list, consuming
	 * the key.
	 */
	private boolean onKeyCodeBackFromCategory() {
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
			return false;
		}

		setBgWhenSwitchOff();
		mApabiBooksMgr.clearBooksInfo();
		onCategoryLists();
		setBgWhenSwitchOn();
		return true;
	}

	private void onNewBooks() {
		mApabiBooksMgr.setContentType(ApabiBooksMgr.APABI_NEW_BOOK_LIST);
		updateTitle();
		updateHomeContent();
	}

	private void onCategoryLists() {
		mApabiBooksMgr
				.setContentType(ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST);
		updateTitle();

		// Cached categories are drawn at once; otherwise a task loads them, and it ignores the
		// page string it is given for this type.
		if (mApabiBooksMgr.getItemCount() > 0) {

			updateApabiCategory();
		} else {

			GetApabiBooksTask tast = new GetApabiBooksTask();
			tast.initTask(this);
			tast.execute(String.valueOf(mApabiBooksMgr.getCurPage()));
		}

	}

	private void onCategoryBooks(int item) {

		ApabiCategoryItem catItem = mApabiBooksMgr.getCategoryItem(item);

		// Picking a different category drops the cached books so they are loaded again. Picking
		// the same code again reuses them.
		if (catItem.code != mApabiBooksMgr.getCategoryCode()) {
			mApabiBooksMgr.clearCategoryBooksInfo();
		}
		mViewContentLayout.removeAllViews();
		setListBgWhenEnterCategory();
		mApabiBooksMgr.setCategoryCode(catItem.code);
		mApabiBooksMgr
				.setContentType(ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST);
		// The subtitle shows the category's name instead of the text updateTitle would give this
		// type, since updateTitle is not called here.
		mSecondTitleApabiHome.setText(catItem.name);
		updateHomeContent();
	}

	private void showSearchBooks() {
		mSearchLayout.startAnimation(mShowAction);
		mSearchLayout.setVisibility(View.VISIBLE);
		UIUtils.showSoftInput(this, searchContent);
		mIsSearchShow = true;
	}

	private void hideSearchBooks() {
		mSearchLayout.startAnimation(mHideAction);
		mSearchLayout.setVisibility(View.GONE);
		mIsSearchShow = false;
	}

	/**
	 * Draws the cached data for the current type, or starts a task for the current page when
	 * nothing is cached. The task draws the result later, and the return value is always true.
	 */
	private boolean updateHomeContent() {
		if (mApabiBooksMgr.getItemCount() > 0) {
			// 书籍分类
			if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
				updateApabiCategory();
			} else {
				updateApabiBooks();
			}

		} else {
			GetApabiBooksTask tast = new GetApabiBooksTask();
			tast.initTask(this);
			tast.execute(String.valueOf(mApabiBooksMgr.getCurPage()));
		}

		return true;
	}

	/**
	 * 更新所有书籍信息内容到List
	 */
	private boolean updateApabiBooks() {
		// Returns false without drawing when there is no manager, or after a toast when the last
		// load failed.
		if (mApabiBooksMgr == null) {
			return false;
		}
		if (!mApabiBooksMgr.isGetBookOk()) {
			Toast.makeText(this, mApabiBooksMgr.getError(), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// The previous adapter's task is cancelled before its adapter is replaced.
		if (mBookAdapter != null) {
			mBookAdapter.cancleTask();
		}

		mViewContentLayout.removeAllViews();
		setListBgWhenSwitchFromCategory();
		ListView apabiBooksView = new ListView(this);
		apabiBooksView.setCacheColorHint(0);
		apabiBooksView.setOnItemClickListener(this);
		apabiBooksView.setDivider(null);
		apabiBooksView.setVerticalScrollBarEnabled(false);

		LayoutInflater factory = LayoutInflater.from(this);
		// With no items, the empty-state view appears only for a category's books and for search
		// results; for other types the content area stays empty because it was just cleared.
		if (mApabiBooksMgr.getItemCount() == 0) {
			addViewWhenNullBooks();
			return false;
		}
		final RelativeLayout footerLayout = (RelativeLayout) factory.inflate(
				R.layout.control_store_listitem, null);
		mBtnApabiBookPreView = (Button) footerLayout
				.findViewById(R.id.btn_cnotrol_listitem_preview);
		mBtnApabiBookNextView = (Button) footerLayout
				.findViewById(R.id.btn_control_listitem_nextview);
		mBtnApabiBookPreView.setOnClickListener(this);
		mBtnApabiBookNextView.setOnClickListener(this);

		int curPage = mApabiBooksMgr.getCurPage();

		// Pager states: on page 1 the previous button is dimmed, on the last page the next button
		// is dimmed, and in between both are active. With totalPage 1 both are dimmed.
		if (curPage == 1) {
			mBtnApabiBookPreView
					.setBackgroundResource(R.drawable.online_preview_no_responser);
		}
		int totalPage = mApabiBooksMgr.getTotalPage();

		if (curPage == totalPage) {
			mBtnApabiBookNextView
					.setBackgroundResource(R.drawable.online_nextview_no_responser);
		}
		if (curPage != 1 && curPage != totalPage) {
			mBtnApabiBookPreView
					.setBackgroundResource(R.drawable.online_preview);
			mBtnApabiBookNextView
					.setBackgroundResource(R.drawable.online_nextview);
		}

		TextView listItemCurView = (TextView) footerLayout
				.findViewById(R.id.control_listItem_cur_view);
		// Shows the page position, for example 3, the separator string, then 10.
		listItemCurView.setText(curPage + getString(R.string.separator)
				+ totalPage);
		apabiBooksView.addFooterView(footerLayout);
		final RelativeLayout userLayout = (RelativeLayout) factory.inflate(
				R.layout.online_shop_bottom_user_name, null);

		apabiBooksView.addFooterView(userLayout);

		mBottomUuerName = (Button) userLayout
				.findViewById(R.id.online_shop_bottom_user_name_content);
		mBottomUuerName.setOnClickListener(mBtnUserNameListener);

		// Fills in the login name if one is known, before the adapter is set.
		setUserNameOnLoginInOk();
		mBookAdapter = new ApabiBookAdapter(mViewContentLayout.getContext());
		apabiBooksView.setAdapter(mBookAdapter);
		mViewContentLayout.addView(apabiBooksView);
		return true;

	}

	View.OnClickListener mBtnUserNameListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			showApabiLoginDlg();

		}
	};

	private void addViewWhenNullBooks() {
		// Shows the empty-state view only for a category's book list or for search results.
		if (mApabiBooksMgr.getContentType() != ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST
				&& mApabiBooksMgr.getContentType() != ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST) {
			return;
		}
		int id = R.layout.online_category_books_null;
		LayoutInflater factory = LayoutInflater.from(this);
		final RelativeLayout categoryNullLayout = (RelativeLayout) factory
				.inflate(id, null);
		mViewContentLayout.removeAllViews();
		mViewContentLayout.addView(categoryNullLayout);

		TextView nullDescription = (TextView) categoryNullLayout
				.findViewById(R.id.online_category_null_description);
		nullDescription.setText(getTipsWhenNullBooks());
		mNullBooksUser = (Button) categoryNullLayout
				.findViewById(R.id.online_category_null_button);
		mNullBooksUser.setOnClickListener(mBtnUserNameListener);
		// The empty-state button shows the logged-in user's name or the tourist label, and tapping
		// it opens the login dialog.
		if (mApabiBooksMgr != null && mApabiBooksMgr.getUser() != null) {
			mNullBooksUser.setText(mApabiBooksMgr.getUser());
		} else {
			mNullBooksUser.setText(getResources().getString(
					R.string.btn_tourist_user_name));
		}

	}

	private String getTipsWhenNullBooks() {
		// Types other than category books and search get no tip text.
		String strTips = "";
		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST) {
			strTips = getResources().getString(
					R.string.error_null_categorys_item_list);
		} else if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST) {
			strTips = getResources().getString(R.string.error_search_result_null);
		}

		return strTips;
	}

	/**
	 * 更新书籍分类内容到List
	 */
	private boolean updateApabiCategory() {

		if (mApabiBooksMgr == null) {
			return false;
		}
		if (!mApabiBooksMgr.isGetBookOk()) {
			Toast.makeText(this, mApabiBooksMgr.getError(), Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		mViewContentLayout.removeAllViews();

		setListBgWhenSwitchToCategory();

		ListView apabiBooksView = new ListView(this);
		apabiBooksView.setCacheColorHint(0);
		apabiBooksView.setOnItemClickListener(this);
		// Always-scroll transcript mode moves the list to the bottom when its data changes, unless
		// setSelection below sets a row.
		apabiBooksView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		apabiBooksView.setDivider(null);
		apabiBooksView.setVerticalScrollBarEnabled(false);

		mCategoryAdapter = new ApabiCategoryAdapter(
				mViewContentLayout.getContext(), mApabiBooksMgr);
		apabiBooksView.setAdapter(mCategoryAdapter);
		mViewContentLayout.addView(apabiBooksView);
		// Restores a position only for rows 1 to 9, and rows above 2 are moved up by two so the
		// chosen row sits lower on screen. For example, row 5 selects 3, rows 1 and 2 stay as they
		// are, and rows 0 or 10 and above are not restored.
		if (mIsEnterFromCategory && mEnterFromCategoryPos > 0
				&& mEnterFromCategoryPos < 10) {
			if (mEnterFromCategoryPos > 2) {
				mEnterFromCategoryPos = mEnterFromCategoryPos - 2;
			}
			apabiBooksView.setSelection(mEnterFromCategoryPos);
		}
		mIsEnterFromCategory = false;
		return true;
	}

	private Button btnFinish = null;

	/**
	 * 更新书籍首页标题 分类浏览/书籍搜索/最新上架/精品推荐
	 */
	private void updateTitle() {
		// Maps every content type to its subtitle string; any other value leaves the subtitle
		// unchanged.
		int type = mApabiBooksMgr.getContentType();
		switch (type) {
		case ApabiBooksMgr.APABI_RECOMMENDED_BOOK_LIST:
			mSecondTitleApabiHome.setText(R.string.menu_apabishop_comend);
			break;
		case ApabiBooksMgr.APABI_NEW_BOOK_LIST:
			mSecondTitleApabiHome.setText(R.string.menu_apabishop_new);
			break;
		case ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST:
			mSecondTitleApabiHome.setText(R.string.menu_apabishop_category);
			break;
		case ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST:
			mSecondTitleApabiHome.setText(R.string.menu_apabishop_search);
			break;
		case ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST:
			mSecondTitleApabiHome.setText(R.string.menu_apabishop_category_books);
			break;
		}
	}

	/**
	 * Shows the manager's last error text as a short toast.
	 */
	public void getApabiBooksError() {

		if (mApabiBooksMgr != null) {
			Toast.makeText(this, mApabiBooksMgr.getError(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows a progress dialog, loads the category list or a page of books off the UI thread, and
	 * rebuilds the content on the UI thread. initTask must be called before execute because
	 * onPreExecute builds the dialog from mContext.
	 */
	private class GetApabiBooksTask extends
			AsyncTask<String, Void, Integer> {
		private ProgressDialog dialog = null;
		private Context mContext;

		void initTask(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.setIcon(android.R.drawable.ic_popup_sync);
			if (mApabiBooksMgr
					.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
				dialog.setMessage(getString(R.string.prompt_get_apabi_categorys));
			} else {

				dialog.setMessage(getString(R.string.prompt_get_apabi_books));
			}
			dialog.show();
		}

		/**
		 * The page number arrives as a decimal string in params[0]; the category list ignores it. -1
		 * means cancelled or failed to parse, 0 means success.
		 */
		protected Integer doInBackground(String... params) {

			// Skips loading once the screen has been destroyed.
			if (mIsCanceled == true) {
				return -1;
			}

			if (mApabiBooksMgr
					.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
				if (mApabiBooksMgr.parseCategoryItems() == false) {
					return -1;
				}
			} else {
				// The page string always comes from String.valueOf of an int in this class, so it
				// parses back to that page number.
				int curPage = Integer.parseInt(params[0]);
				if (mApabiBooksMgr.parseBooksRecord(curPage) == false) {
					return -1;
				}

			}

			return 0;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the cancel check, so it is closed whether or not the
			// views are rebuilt.
			dialog.dismiss();

			if (mIsCanceled == true) {
				return;
			}

			if (result == -1) {
				getApabiBooksError();
				// A failed load of a category's books shows the error and an empty-category toast,
				// then resets the type and subtitle to the category list without redrawing it.
				if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_CATEGORY_BOOK_LIST) {
					Toast.makeText(ApabiShopActivity.this,
							R.string.error_null_categorys_item_list,
							Toast.LENGTH_SHORT).show();
					mApabiBooksMgr
							.setContentType(ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST);
					ApabiShopActivity.this.updateTitle();
				}
			} else {
				if (mApabiBooksMgr
						.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
					ApabiShopActivity.this.updateApabiCategory();
				} else {
					ApabiShopActivity.this.updateApabiBooks();
				}
			}
		}
	}

	/**
	 * In the category list a tap opens that category's books in place. In any other list it opens
	 * the detail screen with the row index as the Position extra, and its result comes back
	 * through onActivityResult.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int item,
			long itemid) {

		cancelUpdateCoverTask();

		if (mApabiBooksMgr.getContentType() == ApabiBooksMgr.APABI_RECOMMENDED_CATEGORY_LIST) {
			mIsEnterFromCategory = true;
			mEnterFromCategoryPos = item;
			onCategoryBooks(item);
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt("Position", item);
			Intent urIntent = new Intent(this, ApabiBookDetailActivity.class);

			urIntent.putExtras(bundle);
			startActivityForResult(urIntent, 1);
		}
	}

	/**
	 * Opens the login dialog with the stored organization and user filled in and the organization
	 * field hidden. Both success callbacks refresh the shown user name, and a failure shows the
	 * manager's error text or, if that is empty, a generic message.
	 */
	private void showApabiLoginDlg() {
		ApabiLoginDialog.OnApabiLoginListener loginListener = new ApabiLoginDialog.OnApabiLoginListener() {

			@Override
			public void OnApabiLoginOk(String baseUrl, String strOrganization,
					String strUser, String strPwd) {
				setUserNameOnLoginInOk();

			}

			@Override
			public void OnApabiLoginOk() {
				setUserNameOnLoginInOk();
			}

			@Override
			public void OnApabiLoginFailed() {
				if (mApabiBooksMgr.getError().length() > 0) {
					Toast.makeText(ApabiShopActivity.this,
							mApabiBooksMgr.getError(), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(ApabiShopActivity.this,
							R.string.error_log_apabi, Toast.LENGTH_SHORT)
							.show();
				}
			}

		};

		ApabiLoginDialog apabiLoginDialog = new ApabiLoginDialog(this,
				loginListener, false);

		if (mApabiBooksMgr != null) {
			String organization = mApabiBooksMgr.getOrganization();
			if (organization != null) {
				apabiLoginDialog.setOrgnaization(organization);
			}
			String userName = mApabiBooksMgr.getUser();
			if (userName != null) {
				apabiLoginDialog.setUserName(userName);
			}
		}

		apabiLoginDialog.setOrganizationVisiable(false);

		apabiLoginDialog.showApabiLoginDlg(mApabiBooksMgr.getBaseUrl(), false);

	}

	/**
	 * Writes the user name to the empty-state button when there are no items, and to the list
	 * footer otherwise. A null user leaves both unchanged.
	 */
	private void setUserNameOnLoginInOk() {
		String strUser = mApabiBooksMgr.getUser();
		if (strUser == null) {
			return;
		}

		if (mApabiBooksMgr.getItemCount() == 0) {
			if (mNullBooksUser != null) {
				mNullBooksUser.setText(strUser);
			}
		} else {
			if (mBottomUuerName != null) {
				mBottomUuerName.setText(strUser);
			}
		}

	}

	/**
	 * Page 0 or 1 cannot go back, so the button is dimmed and a toast shown. Otherwise a task
	 * loads the previous page; for example, page 3 requests "2".
	 */
	public void onPreView() {
		if (mApabiBooksMgr == null)

		{
			return;
		}
		if (mApabiBooksMgr.getCurPage() == 1
				|| mApabiBooksMgr.getCurPage() == 0) {
			mBtnApabiBookPreView
					.setBackgroundResource(R.drawable.online_preview_no_responser);
			Toast.makeText(this, R.string.prompt_online_firstview,
					Toast.LENGTH_SHORT).show();
			return;
		}

		GetApabiBooksTask tast = new GetApabiBooksTask();
		tast.initTask(this);
		tast.execute(String.valueOf(mApabiBooksMgr.getCurPage() - 1));

	}

	/**
	 * Stops at the last page, on page 0, or with no items, dimming the button and showing a toast.
	 * Otherwise a task loads the next page; for example, page 3 of 10 requests "4".
	 */
	public void onNextView() {
		if (mApabiBooksMgr == null) {
			return;
		}
		if (mApabiBooksMgr.getCurPage() == mApabiBooksMgr.getTotalPage()
				|| mApabiBooksMgr.getCurPage() == 0
				|| mApabiBooksMgr.getItemCount() == 0) {
			mBtnApabiBookNextView
					.setBackgroundResource(R.drawable.online_nextview_no_responser);
			Toast.makeText(this, R.string.prompt_online_lastview,
					Toast.LENGTH_SHORT).show();
			return;
		}

		GetApabiBooksTask tast = new GetApabiBooksTask();
		tast.initTask(this);
		tast.execute(String.valueOf(mApabiBooksMgr.getCurPage() + 1));
	}

	/**
	 * Toggles the search-choices dropdown; closing it brings the keyboard back to the search
	 * field.
	 */
	private View.OnClickListener mBtnCurSearchChoiceListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mApabiSearchChoicesContainer.getVisibility() == View.VISIBLE) {
				mApabiSearchChoicesContainer.setVisibility(View.GONE);
				UIUtils.showSoftInput(ApabiShopActivity.this, searchContent);
			} else {
				showApabiSearchChoices();
			}

		}
	};

	private void showApabiSearchChoices() {
		((EditText) findViewById(R.id.apabi_remove_focus)).requestFocus();
		OnlineSearchChoices itemAdapter = new OnlineSearchChoices(this,
				mSearchChoices);
		mLvApabiSearchChoices.setAdapter(itemAdapter);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.online_search_choices_scale_alpha);
		mApabiSearchChoicesContainer.setVisibility(View.VISIBLE);
		mApabiSearchChoicesContainer.startAnimation(animation);

	}

	private AdapterView.OnItemClickListener mLvSearchChoicesListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			mBtnApabiCurSearchChoice.setText(mSearchChoices.get(position));
			// Search types are numbered from 1 in the order the choices were added in onCreate:
			// title 1, author 2, publisher 3, abstract 4.
			mApabiBooksMgr.setSearchType(position + 1);
			searchContent.requestFocus();
			
			// Needed when the search field already had focus, since then requestFocus fires no
			// focus change to hide the dropdown.
			if (mApabiSearchChoicesContainer.getVisibility() == View.VISIBLE) {
				mApabiSearchChoicesContainer.setVisibility(View.GONE);
			}

		}
	};

	private void hideVirtualKeyboard() {
		UIUtils.hideVirtualKeyboard(this, mSearchLayout);
	}

	private void onFindListner() {
		// Always closes the panel first. A blank query only shows a toast; anything else switches
		// to search results, stores the key and draws or loads them.
		if (mIsSearchShow) {
			hideSearchBooks();
		}
		EditText searchText = (EditText) findViewById(R.id.apabi_search_content);
		String strText = searchText.getText().toString();
		strText = strText.trim();
		if (strText == null || strText.length() == 0 || strText == "") {
			Toast.makeText(this, R.string.error_search_null, Toast.LENGTH_SHORT)
					.show();
		} else {
			mApabiBooksMgr.setContentType(ApabiBooksMgr.APABI_CATEGORY_SEARCH_LIST);
			updateTitle();
			if (strText != mApabiBooksMgr.getSearchKey()) {
				mApabiBooksMgr.clearSearchBooks();
			}

			mApabiBooksMgr.setSearchKey(strText);
			updateHomeContent();

		}

	}

	/**
	 * cancel the current task
	 */
	private void cancelUpdateCoverTask() {

		// Only the book-list adapter has a task to cancel; the category adapter is not touched.
		if (mBookAdapter != null) {
			mBookAdapter.cancleTask();
		}
	}
}
