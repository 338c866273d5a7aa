/*
 * Runs an online bookshop screen for one shop, whose base URL and name arrive as intent extras.
 * Header buttons switch a content type held in the static BooksMgr: 0 recommended, 1 new, 2
 * category list, 3 search results, 4 books of one category. Each switch clears the outgoing type's
 * cached data, then shows cached items or starts GetFanshuBooksTask, whose onPostExecute fills one
 * of the two list views. A login dialog starts LogonFanshuTask, which stores the remember-password
 * flag in SharedPreferences under the base URL and reloads the current type. onCreate must run
 * before any handler, because the handlers read the manager it creates; onDestroy clears the
 * manager and sets it to null.
 */
package com.galvovex.apabi.onlineshop.managed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.managed.api.FanshuCategoryItem;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.apabi.util.WirelessNetworkChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Handles clicks on the header, search and paging buttons, and item clicks on the category list;
 * the book list uses its own listener, mLvContentListener.
 */
public class ManagedShopActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Button mBtnBookCommend;
    private Button mBtnBookOrder;
    private Button mBtnBookCategory;
    private Button mBtnBookSearch;
    private Button mBtnOrders;
    /**
     * Shows which search field is selected; mLvSearchChoicesListener changes its label.
     */
    private Button mBtnCurSearchChoice;

    /**
     * The paging buttons sit in the book list footer, and updateFanshuBooks swaps their
     * backgrounds to disabled drawables on the first and last page.
     */
    private Button mBtnBookPreView;
    private Button mBtnBookNextView;

    private Button mUser;
    private TextView mSecondTitleFanshuHome;

    /**
     * Holds the page indicator, built as current page, separator and total page.
     */
    private TextView mListItemCurView;

    /**
     * The two list views take turns inside mViewContentLayout; each update empties the container
     * before adding the one it needs.
     */
    private ListView mViewContentListview;
    private ListView mViewCategoryListview;

    /**
     * Static, so it is shared by every instance of this activity; onCreate creates it only when
     * null, and onDestroy clears and nulls it, which is why the async tasks check for null after
     * running.
     */
    public static BooksMgr mBooksMgr = null;
    private BookAdapter mBookAdapter = null;
    private CategoryAdapter mCategoryAdapter = null;
    private EditText searchContent;

    private LinearLayout mViewContentLayout;
    private LinearLayout mSearchChoicesContainer;
    private RelativeLayout mFooterLayout;
    private RelativeLayout mUserLayout;
    private RelativeLayout mSearchLayout;

    private Animation mShowAction;
    private Animation mHideAction;

    private ListView mLvSearchChoices;
    /**
     * Labels of the search fields; a label's index plus one becomes the manager's search type.
     */
    private ArrayList<String> mSearchChoices;

    /**
     * Tracks whether the search panel is shown, so the search key and back key can toggle it.
     */
    private boolean mIsSearchShow = false;

    /**
     * Set when a category row is clicked; the back key uses it to return to the category list, and
     * updateFanshuCategory uses it once to restore the scroll position.
     */
    public boolean mIsEnterFromCategory = false;
    public int mEnterFromCategoryPos = 0;
    private String mBaseUrl = "";
    private String mTitle = "";

    private Button btnFinish = null;
    /**
     * Written by the login dialog on the UI thread and read by LogonFanshuTask.doInBackground and
     * onPostExecute.
     */
    private boolean savePwd = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The intent must carry extras, since getExtras returns null without them and the next
        // line would then throw.
        final Bundle data = this.getIntent().getExtras();
        mBaseUrl = data.getString("baseUrl");
        mTitle = data.getString("shopName");

        LayoutInflater factory = LayoutInflater.from(this);
        RelativeLayout viewLayout =
                (RelativeLayout) factory.inflate(R.layout.managed_shop_home, null);
        setContentView(viewLayout);

        TextView title = (TextView) viewLayout.findViewById(R.id.shop_title);
        title.setText(mTitle);

        // add title button.
        mBtnBookCommend = (Button) findViewById(R.id.btn_fanshu_finebook_commend);
        mBtnBookCommend.setOnClickListener(this);
        mBtnBookOrder = (Button) findViewById(R.id.btn_fanshu_book_new);
        mBtnBookOrder.setOnClickListener(this);
        mBtnBookCategory = (Button) findViewById(R.id.btn_fanshu_book_category);
        mBtnBookCategory.setOnClickListener(this);
        mBtnBookSearch = (Button) findViewById(R.id.btn_fanshu_book_search);
        mBtnBookSearch.setOnClickListener(this);
        mBtnOrders = (Button) findViewById(R.id.btn_fanshu_order_books);
        mBtnOrders.setOnClickListener(this);

        // add search button.
        mSearchLayout = (RelativeLayout) viewLayout
                .findViewById(R.id.fanshu_relative_layout_search);
        mSearchLayout.setVisibility(View.GONE);
        mShowAction = AnimationUtils.loadAnimation(this, R.anim.menu_push_up_in);
        mHideAction = AnimationUtils.loadAnimation(this, R.anim.menu_push_down_out);
        Button searchButton = (Button) findViewById(R.id.btn_fanshu_search);
        searchButton.setOnClickListener(this);

        // add content list view.
        mViewContentLayout = (LinearLayout) viewLayout
                .findViewById(R.id.layout_fanshushop_content);
        mSecondTitleFanshuHome = (TextView) viewLayout.findViewById(R.id.fanshu_shop_second_title);

        mViewContentListview = (ListView) viewLayout.findViewById(R.id.fanshushop_content_listview);
        mViewContentListview.setOnItemClickListener(mLvContentListener);
        mViewContentListview.setDivider(null);
        mViewContentListview.setVerticalScrollBarEnabled(false);
        mViewCategoryListview = (ListView) viewLayout
                .findViewById(R.id.fanshushop_content_category_listview);
        mViewCategoryListview.setOnItemClickListener(this);
        mViewCategoryListview.setDivider(null);
        mViewCategoryListview.setVerticalScrollBarEnabled(false);

        // add footer to content list.
        mFooterLayout = (RelativeLayout) factory.inflate(R.layout.control_store_listitem, null);
        mBtnBookPreView = (Button) mFooterLayout.findViewById(R.id.btn_cnotrol_listitem_preview);
        mBtnBookNextView = (Button) mFooterLayout.findViewById(R.id.btn_control_listitem_nextview);
        mBtnBookPreView.setOnClickListener(this);
        mBtnBookNextView.setOnClickListener(this);

        mListItemCurView = (TextView) mFooterLayout.findViewById(R.id.control_listItem_cur_view);
        // Two footers go on the book list, paging first and the user button second, so clicks on
        // the last two rows are footer clicks.
        mViewContentListview.addFooterView(mFooterLayout);

        mUserLayout = (RelativeLayout) factory.inflate(R.layout.online_shop_bottom_user_name, null);
        mUuerName = (Button) mUserLayout.findViewById(R.id.online_shop_bottom_user_name_content);
        mUuerName.setOnClickListener(mBtnUserNameListener);
        mViewContentListview.addFooterView(mUserLayout);
        // A second copy of the user button layout is inflated because one view can only sit in one
        // list.
        RelativeLayout categoryUserLayout =
                (RelativeLayout) factory.inflate(R.layout.online_shop_bottom_user_name, null);
        mCategoryUserName = (Button) categoryUserLayout.findViewById(R.id.online_shop_bottom_user_name_content);
        mCategoryUserName.setOnClickListener(mBtnUserNameListener);
        mViewCategoryListview.addFooterView(categoryUserLayout);

        // add search choices listener
        mBtnCurSearchChoice = (Button) viewLayout
                .findViewById(R.id.btn_current_fanshu_search_selection);
        mBtnCurSearchChoice.setOnClickListener(mBtnCurSearchChoiceListener);
        mSearchChoicesContainer = (LinearLayout) viewLayout
                .findViewById(R.id.layout_fanshushop_search_choices_content);
        searchContent = (EditText) this.findViewById(R.id.fanshu_search_content);
        // Any focus change on the search box, gained or lost, hides the search choices popup.
        searchContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                mSearchChoicesContainer.setVisibility(View.GONE);
            }
        });
        mLvSearchChoices = (ListView) viewLayout
                .findViewById(R.id.listview_fanshushop_search_choices_content);
        mLvSearchChoices.setOnItemClickListener(mLvSearchChoicesListener);
        mLvSearchChoices.setFooterDividersEnabled(false);
        mLvSearchChoices.setVerticalScrollBarEnabled(false);

        // initialize search choices
        mSearchChoices = new ArrayList<String>();
        mSearchChoices.add(getResources().getString(R.string.fanshu_search_item_choice_all));
        mSearchChoices.add(getResources().getString(R.string.fanshu_search_item_choice_title));
        mSearchChoices.add(getResources().getString(R.string.fanshu_search_item_choice_author));
        mSearchChoices
                .add(getResources().getString(R.string.fanshu_search_item_choice_publisher));
        mSearchChoices.add(getResources().getString(R.string.fanshu_search_item_choice_abstract));

        // Reuses a manager left from another instance; otherwise creates one bound to this
        // activity.
        if (mBooksMgr == null) {
            mBooksMgr = new BooksMgr(this);
        }

        mBooksMgr.setBaseUrl(mBaseUrl);
        mBooksMgr.setTitle(mTitle);

        // Both user buttons start with the not-logged-in label; LogonFanshuTask replaces it with
        // the user name after a successful logon.
        mUuerName.setText(getResources().getString(R.string.btn_online_login_null));
        mCategoryUserName.setText(getResources().getString(R.string.btn_online_login_null));

        // Title and content both follow the manager's current content type, so they must run after
        // the manager exists.
        updateTitle();
        // update home content after launch
        updateHomeContent();

        setBgWhenSwitchOn();

        // Clears any category return state left on a reused manager's path, so the first back
        // press leaves the screen.
        mIsEnterFromCategory = false;

        btnFinish = (Button) viewLayout.findViewById(R.id.button_finish);
        // Finishing with RESULTCODE_FINISH lets the caller close itself as well.
        btnFinish.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ManagedShopActivity.this.setResult(ActivityCode.RESULTCODE_FINISH);
                ManagedShopActivity.this.finish();
            }

        });
    }

    /**
     * A child started for result that ends with RESULTCODE_FINISH closes this screen too, passing
     * the same code up the chain.
     */
    protected void onActivityResult(int requestResult, int resultCode, Intent data)
    {
        if (resultCode == ActivityCode.RESULTCODE_FINISH)
        {
            this.setResult(ActivityCode.RESULTCODE_FINISH);
            this.finish();
        }
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the adapter's cover loading before the manager it reads from is cleared.
        cancelTask();
        mBooksMgr.clearBooksInfo();
        mBooksMgr = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session tracking; the onResume and onPause calls must be paired.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

	/**
	 * Every click first cancels pending cover loads. Header cases return early when their type is
	 * already shown; otherwise they run in this order: unhighlight the old button, clear the old
	 * type's data, switch type, highlight the new button. The first two steps read the old type,
	 * so the order cannot change.
	 */
	public void onClick(View view) {
        cancelTask();
        switch (view.getId()) {
            case R.id.btn_fanshu_finebook_commend: {
                // Unlike the other header buttons, recommended re-applies its highlight even when
                // it is already active.
                if (mBooksMgr.getContentType() == 0) {
                    mBtnBookCommend
                            .setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
                    return;
                }

                setBgWhenSwitchOff();
                clearInfoWhenSwitchToAnother();
                onComendBooks();
                setBgWhenSwitchOn();
            }

                break;

            case R.id.btn_fanshu_book_new: {
                if (mBooksMgr.getContentType() == 1) {
                    return;
                }
                setBgWhenSwitchOff();
                clearInfoWhenSwitchToAnother();
                onNewBooks();
                setBgWhenSwitchOn();
            }

                break;

            case R.id.btn_fanshu_book_category: {
                if (mBooksMgr.getContentType() == 2) {
                    return;
                }
                setBgWhenSwitchOff();
                clearInfoWhenSwitchToAnother();
                onCategoryLists();
                setBgWhenSwitchOn();
            }

                break;

            case R.id.btn_fanshu_book_search: {
                if (!mIsSearchShow) {
                    showSearchBooks();
                }
            }

                break;

            case R.id.btn_fanshu_order_books:
            {
            	// Orders need the network, a logged-in user and a non-empty token, checked in that
            	// order, each failing case stopping before OrdersActivity starts.
            	if(!WirelessNetworkChecker.checkWirelessEnable(this)){
            		String errorTip = this.getResources().getString(R.string.error_log_on_online);
					ReaderToast.getInstance().show(this, errorTip, false);
            		return ;
            	}
                if(!mBooksMgr.isLogOK())
                {
                	Toast.makeText(this, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
                	return ;
                }
                if(mBooksMgr.getToken()==null||mBooksMgr.getToken().length()==0)
                {
                	return ;
                }
                Intent intent = new Intent(this,OrdersActivity.class);
                Bundle data= new Bundle();
                data.putString("token", mBooksMgr.getToken());
                intent.putExtras(data);
                this.startActivity(intent);

            } break;

            case R.id.btn_fanshu_search: {
                // Submitting a search hides the choices popup and keyboard, then clears the
                // outgoing type's data before onFindListener switches to type 3.
                mSearchChoicesContainer.setVisibility(View.GONE);
                hideVirtualKeyboard();
                setBgWhenSwitchOff();
                clearInfoWhenSwitchToAnother();
                onFindListener();
            }
                break;

            case R.id.btn_cnotrol_listitem_preview: {
                onPreView();
            }
                break;

            case R.id.btn_control_listitem_nextview: {
                onNextView();
            }
                break;

            default:
                break;
        }
    }

    /**
     * Rows at or past count minus footers are footers. Example: 10 books plus 2 footers gives a
     * count of 12, so positions 10 and 11 are ignored.
     */
    AdapterView.OnItemClickListener mLvContentListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (position >= parent.getCount() - mViewContentListview.getFooterViewsCount()) {
                return;
            }
            // Opening a book needs a token, so without one the user only sees the login prompt.
            if(mBooksMgr.getToken()==null||mBooksMgr.getToken().length()==0)
            {
            	Toast.makeText(ManagedShopActivity.this, R.string.user_null_dlg_login_title, Toast.LENGTH_LONG).show();
            	return;
            }
            // Category rows are handled by onItemClick instead; book rows pass their list
            // position, and request code 1 lets onActivityResult pass back a finish.
            if(mBooksMgr.getContentType()!=2)
            {
	            Bundle bundle = new Bundle();
	            bundle.putInt("Position", position);
	
	            Intent urIntent = new Intent(ManagedShopActivity.this, BookDetailActivity.class);
	            urIntent.putExtras(bundle);
	            startActivityForResult(urIntent, 1);
            }
        }
    };

    /**
     * Cancels cover loads, then clears the cached data of the type being left. Type 4 has no
     * branch here, so a category's books stay cached when a header switch leaves them.
     */
    private void clearInfoWhenSwitchToAnother() {
        if (mBookAdapter != null) {
            mBookAdapter.cancleTask();
        }

        if (mBooksMgr.getContentType() == 0) {
            mBooksMgr.clearCommondBooksInfo();
        } else if (mBooksMgr.getContentType() == 1) {
            mBooksMgr.clearNewBooksInfo();
        } else if (mBooksMgr.getContentType() == 2) {
            mBooksMgr.clearCategoryBooksInfo();
        } else if (mBooksMgr.getContentType() == 3) {
            mBooksMgr.clearSearchBooksInfo();
        }

        mViewContentLayout.removeAllViews();
    }

    /**
     * The book list uses the bottom background colour, while the category list uses white.
     */
    private void setListBgWhenSwitchFromCategory() {
        mViewContentLayout.setBackgroundResource(R.color.reader_online_home_bottom_background_color);
    }

    private void setListBgWhenSwitchToCategory() {
        mViewContentLayout.setBackgroundResource(R.color.solid_white);
    }

    private void setListBgWhenEnterCategory() {
        mViewContentLayout.setBackgroundResource(R.color.reader_online_home_bottom_background_color);
    }

    /**
     * Removes the highlight of the type being left; type 4 unhighlights the category button, and
     * type 3 has no header button.
     */
    private void setBgWhenSwitchOff() {
        int curType = mBooksMgr.getContentType();
        switch (curType) {
            case 0: {
                mBtnBookCommend.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);
            }
                break;

            case 1: {
                mBtnBookOrder.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);

            }
                break;

            case 4:
            case 2: {
                mBtnBookCategory.setBackgroundResource(com.ixravik.ui.R.drawable.home_button_background);

            }
                break;

            default:
                break;
        }
    }

    /**
     * Highlights the button of the new type; types 3 and 4 highlight nothing.
     */
    private void setBgWhenSwitchOn() {
        int curType = mBooksMgr.getContentType();
        switch (curType) {
            case 0: {
                mBtnBookCommend
                        .setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
            }
                break;

            case 1: {
                mBtnBookOrder
                        .setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
            }
                break;

            case 2: {
                mBtnBookCategory
                        .setBackgroundResource(com.ixravik.ui.R.drawable.home_button_book_background_on_click);
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Every key cancels cover loads first. The search key toggles the search panel. Back closes
     * the choices popup and then the search panel; if no panel was open and a category was
     * entered, it returns to the category list. Otherwise the default back handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        cancelTask();

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if (mIsSearchShow) {
                hideSearchBooks();
            } else if (!mIsSearchShow) {
                showSearchBooks();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSearchChoicesContainer.getVisibility() == View.VISIBLE) {
                mSearchChoicesContainer.setVisibility(View.GONE);
            }

            if (mIsSearchShow) {
                // The panel is hidden before its hide animation starts here; the flag flip keeps
                // mIsSearchShow in step with it.
                mSearchLayout.setVisibility(View.GONE);
                mSearchLayout.startAnimation(mHideAction);
                mIsSearchShow = !mIsSearchShow;

                return true;
            }

            if (mIsEnterFromCategory && onKeyCodeBackFromCategory()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * While the choices popup is visible, a touch outside both the popup and the search panel
     * hides it and is consumed. View bounds are moved down by the visible frame's top (the status
     * bar) before the test. Example: status bar 25 and popup top 100, bottom 300 give a test range
     * of 125 to 325.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        if (mSearchChoicesContainer.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            rect.top = statusBarHeight + mSearchChoicesContainer.getTop();
            rect.bottom = statusBarHeight + mSearchChoicesContainer.getBottom();
            rect.right = mSearchChoicesContainer.getRight();
            rect.left = mSearchChoicesContainer.getLeft();
            if (!rect.contains((int) ev.getX(), (int) ev.getY())) {
                Rect searchContainerRect = new Rect();
                searchContainerRect.top = statusBarHeight + mSearchLayout.getTop();
                searchContainerRect.bottom = statusBarHeight + mSearchLayout.getBottom();
                searchContainerRect.right = mSearchLayout.getRight();
                searchContainerRect.left = mSearchLayout.getLeft();
                if (!searchContainerRect.contains((int) ev.getX(), (int) ev.getY())) {
                    mSearchChoicesContainer.setVisibility(View.GONE);
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns false when the category list is already showing, so back goes to the default
     * handling. Otherwise it clears all book data and reloads the category list;
     * mIsEnterFromCategory stays true, so updateFanshuCategory can scroll back to the clicked row.
     */
    private boolean onKeyCodeBackFromCategory() {
        if (mBooksMgr.getContentType() == 2) {
            return false;
        }

        setBgWhenSwitchOff();
        mBooksMgr.clearBooksInfo();

        onCategoryLists();

        setBgWhenSwitchOn();

        return true;
    }

    /**
     * Loads the page before the current one through the same task as onPreView; it only returns
     * early when the manager is gone.
     */
    public void onBack() {
        if (null == mBooksMgr) {
            return;
        }

        GetFanshuBooksTask tast = new GetFanshuBooksTask();
        tast.initTask(this);
        tast.execute(String.valueOf(mBooksMgr.getCurPage() - 1));
    }

    /**
     * Clears the container before the type changes, so nothing from the old type stays visible
     * while a fetch runs.
     */
    private void onComendBooks() {
        mViewContentLayout.removeAllViews();
        mBooksMgr.setContentType(0);

        updateTitle();
        updateHomeContent();
    }

    private void onNewBooks() {
        mViewContentLayout.removeAllViews();
        mBooksMgr.setContentType(1);

        updateTitle();
        updateHomeContent();
    }

    /**
     * The type is set to 2 before the task starts, so the task's dialog message, parser and result
     * handling all take the category path; cached categories skip the fetch.
     */
    private void onCategoryLists() {
        mViewContentLayout.removeAllViews();
        mBooksMgr.setContentType(2);

        updateTitle();

        if (mBooksMgr.getItemCount() > 0) {
            updateFanshuCategory();
        } else {
            GetFanshuBooksTask tast = new GetFanshuBooksTask();
            tast.initTask(this);
            tast.execute(String.valueOf(mBooksMgr.getCurPage()));
        }
    }

    /**
     * When the clicked category differs from the stored class id, its cached books are cleared
     * first, so updateHomeContent sees no items and fetches. Clicking the same category again
     * reuses the cache.
     */
    private void onCategoryBooks(int position) {
        FanshuCategoryItem catItem = mBooksMgr.getCategoryItem(position);
        if (catItem.getIdentifier() != mBooksMgr.getCategoryClassID()) {
            mBooksMgr.clearCategoryBooksInfo();
        }

        mViewContentLayout.removeAllViews();

        setListBgWhenEnterCategory();

        mBooksMgr.setCategoryClassID(catItem.getIdentifier());
        mBooksMgr.setContentType(4);
        // Type 4 has a generic title in updateTitle, so the second title shows the category name
        // here instead.
        mSecondTitleFanshuHome.setText(catItem.getName());

        updateHomeContent();
    }

    /**
     * Shows the panel with its animation and opens the keyboard on the search box.
     */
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
     * Shows cached items when the manager has any, choosing the list by type; otherwise it fetches
     * the current page. Always returns true.
     */
    private boolean updateHomeContent() {
        if (mBooksMgr.getItemCount() > 0) {
            if (mBooksMgr.getContentType() == 2) {
                updateFanshuCategory();
            } else {
                updateFanshuBooks();
            }
        } else {
            GetFanshuBooksTask tast = new GetFanshuBooksTask();
            tast.initTask(this);
            tast.execute(String.valueOf(mBooksMgr.getCurPage()));
        }

        return true;
    }

    /**
     * Stops when the manager is gone or the last fetch failed, toasting the manager's error. An
     * empty result shows the empty view for types 3 and 4 instead of a list.
     */
    private boolean updateFanshuBooks() {
        if (mBooksMgr == null) {
            return false;
        }

        if (!mBooksMgr.isGetBookOk()) {
            Toast.makeText(this, mBooksMgr.getError(), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mBookAdapter != null) {
            mBookAdapter.cancleTask();
        }

        mViewContentLayout.removeAllViews();
        setListBgWhenSwitchFromCategory();

        if (mBooksMgr.getItemCount() == 0) {
            addViewWhenNullBooks();
            return false;
        }

        // The three blocks set the paging drawables. Page 1 of 1 disables both; page 1 of 5
        // disables previous only; page 5 of 5 disables next only; page 3 of 5 enables both.
        if (mBooksMgr.getCurPage() == 1) {
            mBtnBookPreView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.online_preview_no_responser));

            if (mBooksMgr.getCurPage() == mBooksMgr.getTotalPage()) {
                mBtnBookNextView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.online_nextview_no_responser));
            } else {
                mBtnBookNextView
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.online_nextview));
            }
        }

        if (mBooksMgr.getCurPage() == mBooksMgr.getTotalPage()) {
            mBtnBookNextView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.online_nextview_no_responser));

            if (mBooksMgr.getCurPage() == 1) {
                mBtnBookPreView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.online_preview_no_responser));
            } else {
                mBtnBookPreView
                        .setBackgroundDrawable(getResources().getDrawable(R.drawable.online_preview));
            }
        }

        if (mBooksMgr.getCurPage() != 1 && mBooksMgr.getCurPage() != mBooksMgr.getTotalPage()) {
            mBtnBookNextView
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.online_nextview));
            mBtnBookPreView
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.online_preview));
        }

        // Example: page 3 of 5 reads as 3, the separator string, then 5.
        mListItemCurView.setText(mBooksMgr.getCurPage() + getString(R.string.separator)
                + mBooksMgr.getTotalPage());

        // A new adapter is built on each update; the old one's tasks were cancelled above.
        mBookAdapter = new BookAdapter(this);
        mViewContentListview.setAdapter(mBookAdapter);
        mViewContentListview.setOnItemClickListener(mLvContentListener);

        mViewContentLayout.addView(mViewContentListview);
        return true;
    }

    /**
     * Only failed or empty searches (type 3) and category books (type 4) get an empty-state view;
     * other types leave the container empty. Its button opens the login dialog and shows the user
     * name when one is set.
     */
    private void addViewWhenNullBooks() {
        if (4 != mBooksMgr.getContentType() &&
                3 != mBooksMgr.getContentType()) {
            return;
        }

        LayoutInflater factory = LayoutInflater.from(this);
        RelativeLayout categoryNullLayout =
                (RelativeLayout) factory.inflate(R.layout.online_category_books_null, null);

        mViewContentLayout.removeAllViews();
        mViewContentLayout.addView(categoryNullLayout);

        TextView nullDescription =
                (TextView) categoryNullLayout.findViewById(R.id.online_category_null_description);
        nullDescription.setText(getTipsWhenNullBooks());

        mUser = (Button) categoryNullLayout.findViewById(R.id.online_category_null_button);
        mUser.setOnClickListener(mBtnUserNameListener);

        if ((null != mBooksMgr) && mBooksMgr.getUser().length() > 0) {
            mUser.setText(mBooksMgr.getUser());
        } else {
            mUser.setText(getResources().getString(R.string.btn_online_login_null));
        }
    }

    /**
     * Returns an empty string for types other than 3 and 4.
     */
    private String getTipsWhenNullBooks() {
        String strTips = "";
        if (4 == mBooksMgr.getContentType()) {
            strTips = getResources().getString(R.string.error_null_categorys_item_list);
        } else if (3 == mBooksMgr.getContentType()) {
            strTips = getResources().getString(R.string.error_search_result_null);
        }

        return strTips;
    }

    /**
     * Stops when the manager is gone or the last fetch failed. Otherwise it shows the category
     * adapter in place of the book list.
     */
    private boolean updateFanshuCategory() {
        if (null == mBooksMgr) {
            return false;
        }

        if (!mBooksMgr.isGetBookOk()) {
            Toast.makeText(this, mBooksMgr.getError(), Toast.LENGTH_SHORT).show();
            return false;
        }

        // add classify books
        mViewContentLayout.removeAllViews();

        setListBgWhenSwitchToCategory();

        mCategoryAdapter = new CategoryAdapter(this, mBooksMgr);
        mViewCategoryListview.setAdapter(mCategoryAdapter);
        mViewContentLayout.addView(mViewCategoryListview);

        // Restores the scroll only for clicked positions 1 to 9, moving rows above 2 up by two so
        // the clicked row is not at the top. Example: position 7 selects 5, position 2 selects 2,
        // and positions 0 or 12 leave the list at the top. The flag is then reset, so the restore
        // happens once.
        if (mIsEnterFromCategory && mEnterFromCategoryPos > 0 && mEnterFromCategoryPos < 10) {
            if (mEnterFromCategoryPos > 2) {
                mEnterFromCategoryPos -= 2;
            }
            mViewCategoryListview.setSelection(mEnterFromCategoryPos);
        }
        mIsEnterFromCategory = false;

        return true;
    }

    /**
     * Loads one page for the manager's current type on a background thread. The single parameter
     * is a page number as text; each stage re-reads the content type from the shared manager.
     */
    private class GetFanshuBooksTask extends AsyncTask<String, Void, Integer> {
        private Context mContext;
        private ProgressDialog mDialog = null;

        void initTask(Context context) {
            mContext = context;
        }

        /**
         * Shows a category or book loading message by type; the dialog is dismissed in
         * onPostExecute.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setIcon(android.R.drawable.ic_popup_sync);
            if (mBooksMgr.getContentType() == 2) {
                mDialog.setMessage(getString(R.string.prompt_get_apabi_categorys));
            } else {
                mDialog.setMessage(getString(R.string.prompt_get_apabi_books));
            }
            mDialog.show();
        }

        /**
         * Category fetching ignores the page number; every other type parses the requested page.
         * Returns 0 on success and -1 when parsing fails.
         */
        protected Integer doInBackground(String... params) {
            // Callers always pass String.valueOf of an int, so parsing succeeds.
            int curPage = Integer.parseInt(params[0]);

            if (mBooksMgr.getContentType() == 2) {
                if (!mBooksMgr.parseCategoryItems()) {
                    return -1;
                }
            } else if (!mBooksMgr.parseBooksRecord(curPage)) {
                return -1;
            }

            return 0;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mDialog.dismiss();

            // The activity may have been destroyed while the task ran, and onDestroy nulls the
            // manager.
            if (null == mBooksMgr) {
                return;
            }

            // On failure while opening a category, the type falls back to 2 and its title.
            // addViewWhenNullBooks then does nothing, because it only acts on types 3 and 4, so
            // only a failed search gets the empty view.
            if (result == -1) {
                getFanshuBooksError();
                if (mBooksMgr.getContentType() == 4) {
                    mBooksMgr.setContentType(2);
                    updateTitle();
                }

                addViewWhenNullBooks();
            } else if (result == -2) {
            	Toast.makeText(ManagedShopActivity.this, R.string.tips_error_memory_exhausted, Toast.LENGTH_SHORT).show();
            } else if (mBooksMgr.getContentType() == 2) {
                updateFanshuCategory();
            } else {
                updateFanshuBooks();
            }
        }
    }

    /**
     * Maps the content type to the second title text; any other value leaves the title unchanged.
     */
    private void updateTitle() {
        int type = mBooksMgr.getContentType();

        switch (type) {
            case 0: {
                mSecondTitleFanshuHome.setText(R.string.fanshu_book_commend);
            }
                break;

            case 1: {
                mSecondTitleFanshuHome.setText(R.string.fanshu_book_order);
            }
                break;

            case 2: {
                mSecondTitleFanshuHome.setText(R.string.fanshu_book_category);
            }
                break;

            case 3: {
                mSecondTitleFanshuHome.setText(R.string.menu_apabishop_search);
            }
                break;

            case 4: {
                mSecondTitleFanshuHome.setText(R.string.menu_apabishop_category_books);
            }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the manager's last error text as a short toast.
     */
    public void getFanshuBooksError() {
        if (mBooksMgr != null) {
            Toast.makeText(this, mBooksMgr.getError(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Category list clicks: footer rows are ignored, and only in type 2 does a click record its
     * position and open the category's books.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        cancelTask();
        if (position >= parent.getCount() - mViewCategoryListview.getFooterViewsCount()) {
            return;
        }

        if (mBooksMgr.getContentType() == 2) {
            mIsEnterFromCategory = true;
            mEnterFromCategoryPos = position;
            onCategoryBooks(position);
        }
    }

    /**
     * Refuses on the first page or when there is nothing loaded, showing the disabled drawable and
     * a first-page toast. Otherwise it fetches the previous page, for example "2" from page 3.
     */
    public void onPreView() {
        if (null == mBooksMgr) {
            return;
        }

        if (mBooksMgr.getCurPage() == 1 || mBooksMgr.getTotalPage() == 0
                || mBooksMgr.getItemCount() == 0) {
            mBtnBookPreView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.online_preview_no_responser));
            Toast.makeText(this, R.string.prompt_online_firstview, Toast.LENGTH_SHORT).show();
            return;
        }

        GetFanshuBooksTask tast = new GetFanshuBooksTask();
        tast.initTask(this);
        tast.execute(String.valueOf(mBooksMgr.getCurPage() - 1));
    }

    /**
     * Mirrors onPreView: refuses on the last page or when empty, otherwise fetches the next page,
     * for example "4" from page 3.
     */
    public void onNextView() {
        if (null == mBooksMgr) {
            return;
        }

        if (mBooksMgr.getCurPage() == mBooksMgr.getTotalPage() || mBooksMgr.getTotalPage() == 0
                || mBooksMgr.getItemCount() == 0) {
            mBtnBookNextView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.online_nextview_no_responser));
            Toast.makeText(this, R.string.prompt_online_lastview, Toast.LENGTH_SHORT).show();
            return;
        }

        GetFanshuBooksTask tast = new GetFanshuBooksTask();
        tast.initTask(this);
        tast.execute(String.valueOf(mBooksMgr.getCurPage() + 1));
    }

    /**
     * Cancels the current adapter's cover loading; it is called before clicks, key presses and
     * destruction.
     */
    private void cancelTask() {
        cancelUpdateCoverTask();
    }

    private void cancelUpdateCoverTask() {
        if (mBookAdapter != null) {
            mBookAdapter.cancleTask();
        }
    }

    /**
     * The user buttons in the book list footer and the category list footer; both show the same
     * name after logon.
     */
    private Button mUuerName;
    private Button mCategoryUserName;
    /**
     * Passes the current content type to the dialog, so a successful logon reloads that same type.
     */
    View.OnClickListener mBtnUserNameListener = new View.OnClickListener() {

        public void onClick(View view) {
            showLoginDlg(mBooksMgr.getContentType());
        }
    };

    private void hideVirtualKeyboard() {
        UIUtils.hideVirtualKeyboard(this, mSearchLayout);
    }

    /**
     * Hides the panel, then reads and trims the query; an empty query shows a toast and leaves the
     * type unchanged. The type switches to 3 before the search cache check, so updateHomeContent
     * fetches the first results when the cache is empty.
     */
    private void onFindListener() {
        if (mIsSearchShow) {
            hideSearchBooks();
        }

        EditText emArea = (EditText) findViewById(R.id.fanshu_search_content);
        String strKey = emArea.getText().toString();
        // Check search key, if keyword is empty, not to do.
        strKey = strKey.trim();
        if (strKey == null || strKey.length() == 0 || strKey == "") {
            Toast.makeText(this, R.string.error_search_null, Toast.LENGTH_SHORT).show();
            return;
        }

        mBooksMgr.setContentType(3);
        updateTitle();

        if (strKey != mBooksMgr.getSearchKey()) {
            mBooksMgr.clearSearchBooks();
        }
        mBooksMgr.setSearchKey(strKey);

        updateHomeContent();
    }

    /**
     * Builds the login dialog. The remember flag comes from the ShopLoadPwd preferences under the
     * base URL plus savePwd, defaulting to true. A known user name is filled in and made
     * non-focusable, so the password field takes focus; the saved password is filled in only when
     * the flag is set.
     */
    private void showLoginDlg(final int type) {
        final RelativeLayout loginLayout =
                (RelativeLayout) getLayoutInflater().inflate(R.layout.managed_login, null);

        final AlertDialog loginDlg = new AlertDialog.Builder(this).create();
        loginDlg.setTitle(R.string.dlg_login_title);
        loginDlg.setView(loginLayout);

        final EditText editUser = (EditText) loginLayout.findViewById(R.id.fanshu_login_user);
        final EditText editPwd = (EditText) loginLayout.findViewById(R.id.fanshu_login_pwd);
        final CheckBox isSavePwd = (CheckBox) loginLayout.findViewById(R.id.apabi_login_save_pwd);
        editUser.setNextFocusDownId(R.id.fanshu_login_pwd);
        // Next-focus-down cycles between the two fields.
        editPwd.setNextFocusDownId(R.id.fanshu_login_user);

        SharedPreferences sharedata = this.getSharedPreferences("ShopLoadPwd", Context.MODE_PRIVATE);

        savePwd = sharedata.getBoolean(mBooksMgr.getBaseUrl()+"savePwd", true);

        isSavePwd.setChecked(savePwd);

        if (mBooksMgr.getUser().length() > 0) {

            editUser.setText(mBooksMgr.getUser().toCharArray(), 0, mBooksMgr.getUser().length());
            editUser.setCursorVisible(false);
            editUser.setFocusable(false);

            editPwd.setCursorVisible(true);
            editPwd.setFocusable(true);
        }

        if (mBooksMgr.getPwd().length() > 0) {
            if(savePwd)
            {
           	 editPwd.setText(mBooksMgr.getPwd());
            }
        }

        // Tapping a field makes it focusable again and focuses it, undoing the non-focusable state
        // set above.
        editUser.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                editUser.setCursorVisible(true);
                editUser.setFocusable(true);
                editUser.requestFocus();
                editUser.setFocusableInTouchMode(true);
                editUser.requestFocusFromTouch();

            }
        });

        editPwd.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                editPwd.setCursorVisible(true);
                editPwd.setFocusable(true);
                editPwd.requestFocus();
                editPwd.setFocusableInTouchMode(true);
                editPwd.requestFocusFromTouch();
            }
        });

        loginDlg.setButton(super.getText(R.string.btn_login_Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        hideVirtualKeyboard();
                        // The checkbox is read before the task starts, because doInBackground
                        // passes savePwd to logOn.
                        savePwd = isSavePwd.isChecked();
                        // read user name and password.
                        EditText user =
                                (EditText) loginLayout.findViewById(R.id.fanshu_login_user);
                        EditText pwd = (EditText) loginLayout.findViewById(R.id.fanshu_login_pwd);

                        String strUser = user.getText().toString();
                        String strPwd = pwd.getText().toString();

                        // Both fields must be non-empty before a logon starts; otherwise only a
                        // toast appears.
                        if (strUser.length() > 0 && strPwd.length() > 0) {
                            LogonFanshuTask tast = new LogonFanshuTask();
                            tast.InitTask(ManagedShopActivity.this);
                            tast.execute(strUser, strPwd, String.valueOf(type));
                        } else {
                            Toast.makeText(ManagedShopActivity.this, R.string.error_log_fanshu,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        // Cancel only dismisses the dialog, which the dialog does for any of its buttons.
        loginDlg.setButton2(super.getText(R.string.btn_login_Cancle),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        editUser.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.getId() == R.id.fanshu_login_user) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        editPwd.setCursorVisible(true);
                        editPwd.setFocusable(true);
                        editPwd.requestFocus();
                        editPwd.setFocusableInTouchMode(true);
                        editPwd.requestFocusFromTouch();
                    }
                }
                // Returns false, so Enter still reaches the user field after focus moves to the
                // password.
                return false;
            }
        });

        editPwd.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.getId() == R.id.fanshu_login_pwd) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        hideVirtualKeyboard();

                        String strUserName = editUser.getText().toString();
                        String strPwd = ((EditText) v).getText().toString();
                        // An empty password keeps the dialog open and consumes the Enter key.
                        if (strPwd == null || strPwd.length() == 0) {
                            ((EditText) v).setCursorVisible(true);
                            ((EditText) v).setFocusable(true);
                            ((EditText) v).requestFocus();
                            ((EditText) v).setFocusableInTouchMode(true);
                            ((EditText) v).requestFocusFromTouch();
                            return true;
                        }
                        loginDlg.dismiss();
                        savePwd = isSavePwd.isChecked();

                        if (strUserName.length() > 0 && strPwd.length() > 0) {
                            LogonFanshuTask tast = new LogonFanshuTask();
                            tast.InitTask(ManagedShopActivity.this);
                            tast.execute(strUserName, strPwd, String.valueOf(type));
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.error_log_fanshu,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return false;
            }
        });

        loginDlg.show();
    }

    /**
     * Logs on in the background with a user name, password and content type given as text. On
     * success it saves the remember flag, reloads the books of that type and shows the user name
     * on both footer buttons. On failure it keeps only the user name and shows the manager's error
     * or a generic message.
     */
    private class LogonFanshuTask extends AsyncTask<String, Void, Integer> {

        private Context mContext;
        private ProgressDialog mDialog = null;
        String mUser;
        String mPwd;
        private int mType = -1;

        public void InitTask(Context context) {
            mContext = context;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setIcon(android.R.drawable.ic_popup_sync);
            mDialog.setMessage(getString(R.string.prompt_logon_shop));
            mDialog.show();
        }

        protected Integer doInBackground(String... params) {
            mUser = params[0];
            mPwd = params[1];

            // The type comes from String.valueOf of an int in showLoginDlg, so parsing succeeds.
            mType = Integer.valueOf(params[2]);

            if (!mBooksMgr.logOn(mUser, mPwd,savePwd)) {
                return -1;
            }
            return 0;
        }

        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mDialog.dismiss();

            if (null == mBooksMgr) {
                return;
            }

            if (result == -1) {
                // On failure the password and token are stored as empty strings, and only the user
                // name is kept.
                mBooksMgr.setUserInfo(mUser, "","");

                if (mBooksMgr.getError().length() > 0) {
                    Toast.makeText(ManagedShopActivity.this, mBooksMgr.getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ManagedShopActivity.this, R.string.error_log_fanshu,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (result == 0) {
                // The flag is stored under the base URL, so each shop keeps its own
                // remember-password setting.
                SharedPreferences sharedata = getSharedPreferences("ShopLoadPwd", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedata.edit();
             // save remember password into sharedata
                String base = mBooksMgr.getBaseUrl();
                edit.putBoolean(base + "savePwd", savePwd);
                edit.commit();
                refreshBooks(mType);
                mUuerName.setText(mUser);
                mCategoryUserName.setText(mUser);
                // The token read here is the one the manager holds after a successful logOn.
                mBooksMgr.setUserInfo(mUser,mPwd,mBooksMgr.getToken());
                if (mType < 0) {
                    return;
                }

            }
        }
    }

    /**
     * Toggles the choices popup; closing it hands the keyboard back to the search box.
     */
    private View.OnClickListener mBtnCurSearchChoiceListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (mSearchChoicesContainer.getVisibility() == View.VISIBLE) {
                mSearchChoicesContainer.setVisibility(View.GONE);
                UIUtils.showSoftInput(ManagedShopActivity.this, searchContent);
            } else {
                showFanshuSearchChoices();
            }
        }
    };

    /**
     * Focus moves to the remove_focus view before the popup is made visible. Losing focus triggers
     * the search box listener that hides the popup, so the reverse order would hide it at once.
     */
    private void showFanshuSearchChoices() {
        EditText searchContent = (EditText) this.findViewById(R.id.remove_focus);
        searchContent.requestFocus();

        OnlineSearchChoices searchChoicesAdapter = new OnlineSearchChoices(this, mSearchChoices);
        mLvSearchChoices.setAdapter(searchChoicesAdapter);

        Animation showSearchChoices = AnimationUtils.loadAnimation(this, R.anim.online_search_choices_scale_alpha);
        
        mSearchChoicesContainer.setVisibility(View.VISIBLE);
        mSearchChoicesContainer.startAnimation(showSearchChoices);
    }

    /**
     * Choice positions map to search types starting at 1: the first label gives 1 and the fifth
     * gives 5. Refocusing the search box also fires its hide listener, and the explicit hide
     * covers any case where focus does not change.
     */
    private AdapterView.OnItemClickListener mLvSearchChoicesListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            mBtnCurSearchChoice.setText(mSearchChoices.get(position));
            mBooksMgr.setSearchType(position + 1);

            searchContent.requestFocus();
            if (mSearchChoicesContainer.getVisibility() == View.VISIBLE) {
                mSearchChoicesContainer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * The class id is read before clearBooksInfo and written back afterwards, so a reload of type
     * 4 stays in the same category. The task then fetches the manager's current page for the given
     * type.
     */
    public void refreshBooks(int type) {
        String classId = mBooksMgr.getCategoryClassID();

        mBooksMgr.clearBooksInfo();
        mBooksMgr.setContentType(type);
        mBooksMgr.setCategoryClassID(classId);

        GetFanshuBooksTask tast = new GetFanshuBooksTask();
        tast.initTask(this);
        tast.execute(String.valueOf(mBooksMgr.getCurPage()));
    }
}
