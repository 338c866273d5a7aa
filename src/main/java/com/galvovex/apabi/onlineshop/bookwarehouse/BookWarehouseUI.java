/*
 * Shows a remote book catalog as either a list of catalogs or a paged list of books, backed by a
 * static BookWarehouseMgr that holds the current URL, title, page, items, link history and login
 * state. Navigation sets the URL and title on the manager, clears the old view through
 * clearInfoWhenSwitchToOther, then calls UpdateHomeContent. That starts GetWarehouseBooksTask,
 * which parses off the UI thread and, by the manager's error id, shows a web view, the lists, or
 * an error view. For book lists, UpdateBookCover downloads covers into mImageList, which
 * BookAdapter shares; the volatile mCancelCoverTask flag stops it. Link clicks on the detail
 * screen arrive as broadcasts and drive navigation here.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.CatalogInfo;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.DownloadUtil;
import com.galvovex.apabi.util.UIUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * The gesture callbacks at the end only stop cover downloads, on onDown and onFling.
 */
public class BookWarehouseUI extends Activity implements GestureDetector.OnGestureListener{
	private BookAdapter 				mBookAdapter 			= null;
	private CatalogAdapter 			mCatalogAdapter 	= null;
	/**
	 * Static, so it is reachable through the class rather than one instance; onDestroy sets it to
	 * null, so code that can run after that must check for null.
	 */
	public static BookWarehouseMgr mBooksMgr		= null;
	// Task需要退出标志
	private volatile boolean											mCancelRequestTask 					= false;
	/**
	 * Written on the UI thread and read inside UpdateBookCover's worker loop, hence volatile; true
	 * makes the loop exit and makes setImage drop results.
	 */
	private volatile boolean 											mCancelCoverTask 						= false;
	/**
	 * The back key and the search key both consult this, so the search bar is closed before any
	 * navigation happens.
	 */
	private boolean 											mIsSearchShow 							= false;
	/**
	 * onStart runs every time the activity becomes visible, so this keeps the receiver registered
	 * once, matching the single unregister in onDestroy.
	 */
	private boolean 											mReceiverRegistered 				= false;
	/**
	 * Holds one name button per list footer; LogonTask updates every entry after a successful
	 * login, because the two footers are separate views.
	 */
	private ArrayList<Button> 						mUserNameButtons 						= new ArrayList<Button>();
	private Button    										mBtnPrivateBooks;
	private Button    										mBtnHomePage;
	private Button 												mBtnSearch;
	private Button 												mBtnPreView;
	private Button 												mBtnNextView;
	private Button 												mUserNoBook;
	private TextView 											mSearchContent;
	private LinearLayout 									mListViewContainer;
	private ListView 											mListViewCatalogs;
	private ListView 											mListViewBooks;
	private WebView 											mHtmlView;
	private TextView 											mListFooterTip;
	private TextView 											mSecondTitle;
	private RelativeLayout 								mSearchLayout;
	private RelativeLayout 								mUserLayout;			// 用户登录显示视图
	private RelativeLayout 								mFooterLayout;		// 底部导航视图
	private Button 												mUuerName;					// 用户名
	private Animation 										mShowAction;
	private Animation 										mHideAction;
	/**
	 * Slot i holds the picture for item i of the current page. BookAdapter receives this same
	 * list, so setImage followed by notifyDataSetChanged shows a new cover. It is guarded by the
	 * synchronized methods setLengthImage, setImage and resetImage.
	 */
	private ArrayList<Bitmap> 						mImageList 					= null;
	/**
	 * Used both to register the receiver and to check the action in onReceive, so both must stay
	 * the same string.
	 */
	public static final String 						DETAIL_ACTIVITY_LINK_CLICK_EVENT  = "com.galvovex.apabi.onlineshop.BookWarehouse.BookWarehouseUI.ClickLinksListner";

	@Override
	public void onCreate(Bundle savedInstanceState){
		// All views are looked up first; the footers are then added before UpdateWarehouseCatalogs
		// or UpdateWarehouseBooks sets any adapter.
		super.onCreate(savedInstanceState);
		// 设置屏幕一直处于清醒状态
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 设置当前界面布局
		LayoutInflater factory = LayoutInflater.from(this);
		RelativeLayout viewLayout = (RelativeLayout) factory.inflate(R.layout.book_warehouse_first_index, null);
		setContentView(viewLayout);
		mUserLayout = (RelativeLayout) factory.inflate(R.layout.online_shop_bottom_user_name, null);
		// The paging footer with previous and next buttons, attached only to the books list in
		// addNavigationFooterToList.
		mFooterLayout = (RelativeLayout) factory.inflate(R.layout.control_store_listitem, null);
		// 获取子View
		mSecondTitle = (TextView) findViewById(R.id.warehouse_first_index_second_title);
		mBtnPrivateBooks = (Button) findViewById(R.id.btn_warehouse_private);
		mBtnPrivateBooks.setOnClickListener(mPrivateBooksListener);
		mBtnHomePage = (Button) findViewById(R.id.btn_warehouse_first_index);
		mBtnHomePage.setOnClickListener(mHomePageListener);
		mBtnSearch = (Button) findViewById(R.id.btn_warehouse_first_index_search);
		mBtnSearch.setOnClickListener(mSearchListener);
		mSearchLayout = (RelativeLayout) findViewById(R.id.relative_layout_warehouse_first_index_search);
		Button searchButton = (Button) findViewById(R.id.btn_warehouse_first_index_search_execute);
		searchButton.setOnClickListener(mSearchExecuteListener);
		mSearchContent = (TextView) findViewById(R.id.textview_warehouse_first_index_search_content);
		mShowAction = AnimationUtils.loadAnimation(this, R.anim.menu_push_up_in);
		mHideAction = AnimationUtils.loadAnimation(this, R.anim.menu_push_down_out);
		mListViewContainer = (LinearLayout) findViewById(R.id.layout_warehouse_first_index_list_container);
		mListViewCatalogs = (ListView) findViewById(R.id.warehouse_first_index_catalogs_listView);
		mListViewBooks = (ListView) findViewById(R.id.warehouse_first_index_books_listView);
		mHtmlView = (WebView)findViewById(R.id.warehouse_html_webview);
		
		initLIstview();
		addNavigationFooterToList();
		// These run before the manager is created below. The name buttons therefore show the
		// not-logged-in text unless the static manager still holds a non-null value.
		addUserFooterToList(mListViewCatalogs);
		addUserFooterToList(mListViewBooks);
		// 设置内容点击事件监听接口
		mListViewCatalogs.setOnItemClickListener(mCatalogsListItemClick);
		mListViewBooks.setOnItemClickListener(mBooksListItemClick);

		// 默认第一次启动关闭listview中的内容图片的数据管理器，所以这里设置为true
		mCancelCoverTask = true;
		initImage();
		// Replaces any manager left in the static field, so every new instance starts from empty
		// history and login state.
		mBooksMgr = new BookWarehouseMgr();
		// Sets the home URL and title, then starts the first fetch; the list stays empty until
		// GetWarehouseBooksTask finishes.
		initHomeContent();
	}
	
	@Override
	public void onStart(){
		// 接收来自详细信息界面的链接点击事件
		if(!mReceiverRegistered){
			registerReceiver(OnClickLinksListner, new IntentFilter(DETAIL_ACTIVITY_LINK_CLICK_EVENT));
			mReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	public void onRestart(){
		// 判断是不是从详细界面的链接跳转过来
		if(!mBooksMgr.isOnDetailLinksListener()){
			if(!mBooksMgr.getClickedLinks().isEmpty()){
				mBooksMgr.onKeyCodeBack();
				// 判断是否是私有书仓界面
				if(!isPrivateCatalog()){
					UpdateHomeContent();
				}
			}
		}
		
		super.onRestart();
	}
	
	@Override
	public void onDestroy(){
	  // Both flags are raised before the manager is nulled. A pending onPostExecute returns early
	  // and the cover loop stops instead of reaching the null field.
	  mCancelCoverTask = true;
	  mCancelRequestTask = true;
		mBooksMgr.onDestroy();
		mBooksMgr = null;
		// 取消注册接收来自详细界面的链接点击事件
		unregisterReceiver(OnClickLinksListner);
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Pairs with the onPause call below, so the analytics agent can time each visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open search bar; it returns false after hiding, so the key is
			// reported as unhandled.
			if(mIsSearchShow){
				hideSearchBooks();
				return false;
			}
			// 判断是不是从详细界面的链接跳转过来
			if(mBooksMgr.isOnDetailLinksListener()){
				mBooksMgr.popClicked();
				clearInfoWhenSwitchToOther();
				mBooksMgr.setIsOnDetailLinksListener(false);
				startDetailActivity();
				return true;
			}
			// 当前界面是大书仓内容界面或者私有书仓的业面
			mBooksMgr.popClicked();
			if(!mBooksMgr.getClickedLinks().isEmpty()){
				mBooksMgr.onKeyCodeBack();
				// 判断是否是私有书仓界面
				if(isPrivateCatalog()){
					// The private area is reloaded through LogonTask, passing both credentials as
					// null, instead of through GetWarehouseBooksTask.
					LogonTask tast = new LogonTask();
					tast.execute(new String[]{null, null});
				}else{
					UpdateHomeContent();
				}
				return true;
			}
			
			
			return super.onKeyDown(keyCode, event);
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			// The search key only toggles the search bar and is always consumed.
			if(mIsSearchShow){
				hideSearchBooks();
			}else if(!mIsSearchShow) {
				showSearchBooks();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private boolean isPrivateCatalog(){
		// True when the current URL contains the private vault URL, for example with a query.
		// getCurUrl() must not be null here.
		if(mBooksMgr.getCurUrl().contains("http://bookvault.example/s/myvault.php/")){
			return true;
		}
		return false;
	}

	// 初始化大书仓内容
	private void initHomeContent(){
		// This home URL must stay identical to the one that mHomePageListener compares against and
		// sets.
		mBooksMgr.setCurUrl("http://www.bookvault.example/s/index.php/");
		mBooksMgr.setCurTitle( getResources().getString(R.string.online_shop_warehouse_subtitle));
		UpdateHomeContent();
	}

	private void initLIstview(){
		mListViewBooks.setVerticalScrollBarEnabled(false);
		mListViewBooks.setDivider(null);
		mListViewCatalogs.setVerticalScrollBarEnabled(false);
		mListViewCatalogs.setDivider(null);
	}
	
	// 启动图书详细信息的展示界面
	private void startDetailActivity(){
		Intent urIntent = new Intent(this,BookWarehouseDetailActivity.class);
		startActivityForResult(urIntent,21);
	}

	/**
	 * Only the books list gets paging; catalog lists have no previous or next buttons.
	 */
	private void addNavigationFooterToList(){
		mListViewBooks.addFooterView(mFooterLayout);
		mBtnPreView = (Button)mFooterLayout.findViewById(R.id.btn_cnotrol_listitem_preview);
		mBtnNextView = (Button)mFooterLayout.findViewById(R.id.btn_control_listitem_nextview);
		mBtnPreView.setOnClickListener(mPreviousListener);
		mBtnNextView.setOnClickListener(mNextListener);
		mListFooterTip = (TextView)mFooterLayout.findViewById(R.id.control_listItem_cur_view);
	}

	private void addUserFooterToList(ListView listView){
		// Each list gets its own footer view, since a view can have only one parent.
		mUserLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.online_shop_bottom_user_name, null);
		// Each call appends the new button to mUserNameButtons, so mUuerName ends up pointing at
		// the last footer's button only.
		listView.addFooterView(mUserLayout);
		mUuerName = (Button)mUserLayout.findViewById(R.id.online_shop_bottom_user_name_content);
		mUserNameButtons.add(mUuerName);
		mUuerName.setOnClickListener(mBtnUserNameListener);
		if((null != mBooksMgr) && (null != mBooksMgr.getUser())){
			mUuerName.setText(mBooksMgr.getUser());
		}else{
			mUuerName.setText(this.getResources().getString(R.string.btn_online_login_null));
		}
	}
	

	private void initImage(){
		mImageList = new ArrayList<Bitmap>();
	}
	
	// 按当前内容数目填充默认图片
	private synchronized void setLengthImage(){
		// Appends one placeholder per visible item so setImage can later replace slot i in place.
		// For example, 10 items add 10 placeholders. A type other than 1 or 2 adds null entries.
		// Old entries are cleared first, so slot i always matches item i.
		if(mImageList == null){
			mImageList = new ArrayList<Bitmap>();
		}
		Bitmap iconItem = null;
		// 判断当前内容是内容目录还是书籍
		if(SaxXmlParser.TYPE_CATALOG == mBooksMgr.getType()){
			iconItem = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.category_listitem_icon)).getBitmap();
		}else if(SaxXmlParser.TYPE_BOOK == mBooksMgr.getType()){
			iconItem = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.cebx_default_cover)).getBitmap();
		}
		// The placeholder count follows the number of items on the current page, not the overall
		// total.
		int listSize = mBooksMgr.getCurViewCount();
		mImageList.clear();
		for (int i = 0; i < listSize; i++) {
			mImageList.add(iconItem);
		}
	}

	/**
	 * Always returns true because the fetch is asynchronous; results appear only through the
	 * task's onPostExecute. A new task is built each time because an AsyncTask instance can run
	 * only once.
	 */
	private boolean UpdateHomeContent(){
		GetWarehouseBooksTask getWarehouseBooksTask = new GetWarehouseBooksTask();
		getWarehouseBooksTask.execute(new String[]{});
		return true;
	}

	// 更新图书仓库界面
	private boolean UpdateWarehouseUI(){
		// Returns false and draws nothing when a destroy has begun, when there is no manager, or
		// when there are zero items; in the last case the empty view with a login button is shown
		// instead.
		if(mCancelRequestTask){
			return false;
		}
		if(null == mBooksMgr){
			return false;
		}
		// 判断分类或者书籍是否为空
		if(mBooksMgr.getTotalCount() == 0){
			String message = getTipsWhenNullBooks();
			addViewWhenNull(message);
			return false;
		}
		// 更新第二次标题
		UpdateTitle();
		// 设置长度图片
		setLengthImage();
		// 判断当前内容是分类还是书籍
		if(SaxXmlParser.TYPE_CATALOG == mBooksMgr.getType()){
			UpdateWarehouseCatalogs();
		}else if(SaxXmlParser.TYPE_BOOK == mBooksMgr.getType()){
			// 显示图书时更新导航
			UpdateFooter();
			UpdateWarehouseBooks();
		}
		// 开始线程更新图片
		startUpdateUI();
		return true;
	}

	// 更新图书分类目录列表
	private boolean UpdateWarehouseCatalogs(){
		// The same ListView instance is reused across loads. It must be removed from the container
		// before being added again, because a view with a parent cannot be added to another
		// parent.
		mListViewContainer.removeAllViews();
		mCatalogAdapter = new CatalogAdapter(mListViewContainer.getContext(),mBooksMgr);
		mListViewCatalogs.setAdapter(mCatalogAdapter);
		mListViewContainer.addView(mListViewCatalogs);
		return true;
	}

	// 更新图书列表
	private boolean UpdateWarehouseBooks(){
		mListViewContainer.removeAllViews();
		// Passes mImageList by reference, so covers written later by setImage appear once
		// notifyDataSetChanged runs.
		mBookAdapter = new BookAdapter(mListViewContainer.getContext(),mBooksMgr,mImageList);
		mListViewBooks.setAdapter(mBookAdapter);
		mListViewBooks.setVisibility(View.VISIBLE);
		mListViewContainer.addView(mListViewBooks);
		return true;
	}

	// 切换时清除界面内容和数据
	private void clearInfoWhenSwitchToOther(){
		// Cover loading is stopped and images cleared before the manager drops its data, so the
		// worker loop does not keep indexing the old items.
		stopUpdateUI();
		mListViewContainer.removeAllViews();
		mBooksMgr.clearInfoWhenSwitchToOther();
	}

	// 获取分类或者书籍为空时的提示信息
	private String getTipsWhenNullBooks(){
		// The manager's error text wins when it is non-empty. Otherwise the type picks a fallback:
		// a book list gets the empty-category text and a catalog gets the empty-search text. Any
		// other type yields null, and addViewWhenNull then keeps the layout's own text.
		String strTips = mBooksMgr.getErrorDescription(this);
		if (strTips != null && 0 != strTips.length()) {
			return strTips;
		}
		if (mBooksMgr.getType() == SaxXmlParser.TYPE_BOOK) {
			strTips = this.getResources().getString(R.string.error_null_categorys_item_list);
		}
		else if (mBooksMgr.getType() == SaxXmlParser.TYPE_CATALOG) {
			strTips = this.getResources().getString(R.string.error_search_result_null);
		}
		return strTips;
	}

	// 更新标题
	private void UpdateTitle(){
		// With no title the default subtitle is used. For a book list the total is appended in
		// brackets, so a title "Novels" with total 25 becomes "Novels" followed by the bracket
		// strings around "25".
		String title = mBooksMgr.getCurTitle();
		if(title == null){
			mSecondTitle.setText(this.getResources().getString(R.string.online_shop_warehouse_subtitle));
			return;
		}
		// 判断当前是否为书籍列表
		if(mBooksMgr.getType() == SaxXmlParser.TYPE_BOOK){
			title = title + this.getResources().getString(R.string.left_bracket) + mBooksMgr.getTotal() + this.getResources().getString(R.string.right_bracket);
		}			
		mSecondTitle.setText(title);
	}

	// 更新导航，在电子书状态时，可设置翻页
	private void UpdateFooter(){
		if(mBooksMgr.getType() != SaxXmlParser.TYPE_BOOK){
			return;
		}
		// Returns without changes when the total is unknown or the current page is 0. Otherwise
		// totalPage must parse as an int, or Integer.valueOf throws.
		String totalPage = mBooksMgr.getTotalPage();
		int curPage = mBooksMgr.getCurPageNum();
		if(totalPage == null || curPage == 0){
			return;
		}
		// The tip reads current over total using File.separator as the divider. For example, page
		// 1 of "3" shows "1/3", dims previous and keeps next; page 3 of "3" dims next and keeps
		// previous; page 1 of "1" dims both.
		mListFooterTip.setText(curPage + File.separator + totalPage);
		int totalPageNum = Integer.valueOf(totalPage);
		if(curPage == 1){
			mBtnPreView.setBackgroundResource(R.drawable.online_preview_no_responser);
			if(curPage == totalPageNum){
				mBtnNextView.setBackgroundResource(R.drawable.online_nextview_no_responser);
			}else{
				mBtnNextView.setBackgroundResource(R.drawable.online_nextview);
			}
		}else if(curPage == totalPageNum){
			mBtnNextView.setBackgroundResource(R.drawable.online_nextview_no_responser);
			if(curPage == 1){
				mBtnPreView.setBackgroundResource(R.drawable.online_preview_no_responser);
			}else{
				mBtnPreView.setBackgroundResource(R.drawable.online_preview);
			}
		}else{
			mBtnPreView.setBackgroundResource(R.drawable.online_preview);
			mBtnNextView.setBackgroundResource(R.drawable.online_nextview);
		}
	}
	
	// 获取图书出错提示
	public void GetwApabiBooksError(){
		// Shows the manager's error text as a short toast; with no manager nothing is shown.
		if (mBooksMgr != null) {
			Toast.makeText(this, mBooksMgr.getError(), Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
	// 执行搜索
	public void onSearchExe(String searchContent){
		if(mBooksMgr == null){
			return;
		}
		// The manager builds the search URL from the typed text. If that fails or yields an empty
		// string, the current view is left untouched.
		String searchUrl = mBooksMgr.getSearchUrl(searchContent);
		if(searchUrl == null || 0 == searchUrl.length()){
			return;
		}
		mBooksMgr.setSearchUrl(searchUrl);
		mBooksMgr.setCurTitle(mBooksMgr.getCurSearchLink().getLinkTitle());
		clearInfoWhenSwitchToOther();
		UpdateHomeContent();
	}
	
	// 翻页功能上翻
	public void onPreView(){
		if(mBooksMgr == null){
			return;
		}
		// On page 1, or when the total is unknown, only the disabled look and a first-page toast
		// are shown.
		if(mBooksMgr.getCurPageNum() == 1 || mBooksMgr.getTotalPage() == null){
			mBtnPreView.setBackgroundResource(R.drawable.online_preview_no_responser);
			Toast.makeText(this, R.string.prompt_online_firstview, Toast.LENGTH_SHORT).show();
			return;
		}
		String preUrl = mBooksMgr.getPreviousUrl();
		if(preUrl == null || 0 == preUrl.length()){
			return;
		}
		mBooksMgr.setSearchUrl(preUrl);
		mBooksMgr.setCurTitle(mBooksMgr.getCurTitle());
		clearInfoWhenSwitchToOther();
		// The page counter changes only after a previous URL was found, so a missing URL leaves
		// the count as it was.
		mBooksMgr.minusCurPageNum();
		UpdateHomeContent();
	}
	// 下翻页功能
	public void onNextView(){
		if(mBooksMgr == null){
			return;
		}
		// An unknown (null) total page count is treated as 0, so paging stops; otherwise
		// getTotalPage() must hold decimal text.
		String strTotalPage = mBooksMgr.getTotalPage();
		int totalPage = (strTotalPage == null) ? 0 : Integer.valueOf(strTotalPage);
		// For example, on page 3 of "3", or with a total of 0, the last-page toast appears and no
		// request is made.
		if(mBooksMgr.getCurPageNum() == totalPage || totalPage == 0){
			mBtnNextView.setBackgroundResource(R.drawable.online_nextview_no_responser);
			Toast.makeText(this, R.string.prompt_online_lastview, Toast.LENGTH_SHORT).show();
			return;
		}
		String nextUrl = mBooksMgr.getNextUrl();
		if(nextUrl == null || 0 == nextUrl.length()){
			return;
		}
		mBooksMgr.setSearchUrl(nextUrl);
		mBooksMgr.setCurTitle(mBooksMgr.getCurTitle());
		// Here the counter is raised before the view is cleared, while onPreView lowers it after
		// clearing.
		mBooksMgr.addCurPageNum();
		clearInfoWhenSwitchToOther();
		UpdateHomeContent();
		
		return;
	}
	
	/**
	 * 显示搜索框和搜索按钮
	 */
	private void showSearchBooks(){
		// Starts the slide-in animation, then makes the bar visible; hideSearchBooks does the same
		// in reverse.
		mSearchLayout.startAnimation(mShowAction);
		mSearchLayout.setVisibility(View.VISIBLE);
		mIsSearchShow = true;
	}

	/**
	 * 隐藏搜索框和搜索按钮
	 */
	private void hideSearchBooks(){
		mSearchLayout.startAnimation(mHideAction);
		mSearchLayout.setVisibility(View.GONE);
		mIsSearchShow = false;
	}

	// 打开网页界面
	private void toVebView(String curUrl) {
		if(curUrl == null){
			return;
		}
		int nLen = curUrl.length();
		if(curUrl.endsWith("/")){
			curUrl = curUrl.substring(0, nLen-1);
		}
		// 判断当前URL是否为有效网址
		if(URLUtil.isNetworkUrl(curUrl)){
			// 隐藏Listview,显示WebView
			mListViewContainer.removeAllViews();
			mListViewContainer.addView(mHtmlView);
			mHtmlView.setVisibility(View.VISIBLE);
			mHtmlView.loadUrl(curUrl);
		}
	}
	
	// 隐藏软键盘
	private void hideVirtualKeyboard() {
		UIUtils.hideVirtualKeyboard(BookWarehouseUI.this, mSearchLayout);
	}

	/**
	 * 显示输入用户名、密码对话框
	 */
	private void showLoginDlg(){
		LayoutInflater inflater = getLayoutInflater();
		final RelativeLayout loginLayout = (RelativeLayout) inflater.inflate(R.layout.fanshu_login, null);
		AlertDialog loginDlg = (new AlertDialog.Builder(this)).create();
		loginDlg.setTitle(R.string.dlg_login_title);
		loginDlg.setView(loginLayout);
		// 登录界面如果存在用户名则不让编辑输入法不显示
		final EditText editUser = (EditText)loginLayout.findViewById(R.id.fanshu_login_user);
		// A stored, non-empty name is prefilled and made unfocusable, so input goes to the
		// password field; tapping the name field makes it editable again.
		if((null != mBooksMgr.getUser()) && (! (0 == mBooksMgr.getUser().length()))){
			editUser.setText(mBooksMgr.getUser());
			editUser.setCursorVisible(false);
			editUser.setFocusable(false);
			EditText editPwd = (EditText)loginLayout.findViewById(R.id.fanshu_login_pwd);
			editPwd.setCursorVisible(true);
			editPwd.setFocusable(true);
		}
		editUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editUser.setCursorVisible(true);// 再次点击显示光标
				editUser.setFocusable(true);
				editUser.requestFocus(); // 取得焦点
				editUser.setFocusableInTouchMode(true);
				editUser.requestFocusFromTouch();
			}
		});
		
		loginDlg.setButton(super.getText(R.string.btn_login_Ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The keyboard is hidden before login starts. The typed strings, which may be
				// empty, are passed to LogonTask as parameters 0 and 1.
				hideVirtualKeyboard();
				String user = ((EditText)loginLayout.findViewById(R.id.fanshu_login_user)).getText().toString();
				String pwd = ((EditText)loginLayout.findViewById(R.id.fanshu_login_pwd)).getText().toString();
				LogonTask tast = new LogonTask();
				tast.execute(new String[]{user, pwd});
			}
		});
		loginDlg.setButton2(super.getText(R.string.btn_login_Cancle), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		
		((EditText)loginLayout.findViewById(R.id.fanshu_login_pwd)).setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (v.getId() == R.id.fanshu_login_pwd) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
						event.getAction();
					}
				}
				// Always returns false, so Enter in the password field still gets the default
				// handling.
				return false;
			}
		});
		
		loginDlg.show();
	}
	
	private void startUpdateUI(){
		// The cancel flag is cleared even for catalog pages, but covers are only downloaded for
		// book lists.
		mCancelCoverTask = false;
		if( SaxXmlParser.TYPE_BOOK != mBooksMgr.getType()){
			return;
		}
		UpdateBookCover updateBookCover = new UpdateBookCover();
		updateBookCover.execute(new Integer[]{});
	}
	
	// 停止数据更新线程down和fling事件响应需要用到
	public void stopUpdateUI(){
		// After this, images are cleared, so later setImage calls are dropped by both the flag and
		// the size check until setLengthImage refills the list.
		mCancelCoverTask = true;
		resetImage();
	}
  
	// 设置图片，按顺序设置:Image
	private synchronized void setImage(int nPos, Bitmap bitmap){
		// Synchronized with setLengthImage and resetImage, so a worker write cannot overlap a
		// UI-thread clear. For example, after a clear the size is 0, and slot 4 is ignored instead
		// of throwing.
		if(mCancelCoverTask){
			return;
		}
		// 判断图片是否为空
		if(null == bitmap){
			return;
		}
		// 判断数组是否为空数组
		if(mImageList == null){
			mImageList = new ArrayList<Bitmap>();
		}
		// 判断位置是否越界
		int nListSize = mImageList.size();
		if(nPos >= nListSize){

			return;
		}	
		// 重新设置图片
		mImageList.set(nPos, bitmap);
	}
	
	// 重置图片缓存
	private synchronized void resetImage(){
		// 判断数组是否为空数组
		if(mImageList == null){
			return;
		}
		// 清空数据
		mImageList.clear();
	}
	
	// 获取当前屏幕显示的内容中第一个在UI屏幕上的内容位置
	public int getFirstVisuablePosOnView(){
		// Returns -1 when the manager's type is neither book nor catalog.
		int nPos = -1;
		if( SaxXmlParser.TYPE_BOOK == mBooksMgr.getType()){
			nPos = mListViewBooks.getFirstVisiblePosition();
		}else if(SaxXmlParser.TYPE_CATALOG == mBooksMgr.getType()){
			nPos = mListViewCatalogs.getFirstVisiblePosition();
		}
		return nPos;
	}
	
	// 设置书仓为空时需要显示的内容
	private void addViewWhenNull(String message){
		mListViewContainer.removeAllViews();
		RelativeLayout categoryNullLayout =  (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.online_category_books_null, null);
		mListViewContainer.addView(categoryNullLayout);
		TextView nullDescription = (TextView) categoryNullLayout.findViewById(R.id.online_category_null_description);
		
		// An empty or null message keeps the layout's default description.
		if(null == message || 0 == message.length()){
				
		}else {
			nullDescription.setText(message);
		}
		mUserNoBook = (Button) categoryNullLayout.findViewById(R.id.online_category_null_button);
		// This button also opens the login dialog; its label shows the stored user name or the
		// not-logged-in text.
		mUserNoBook.setOnClickListener(mBtnUserNameListener);
		
		String userName = mBooksMgr.getUser();
		if(null == userName || (0 == userName.length())){
			mUserNoBook.setText(this.getResources().getString(R.string.btn_online_login_null));
		}else {
			mUserNoBook.setText(userName);
		}
	}
	
	AdapterView.OnItemClickListener mCatalogsListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// 判断当前内容是不是分类
			if(SaxXmlParser.TYPE_CATALOG != mBooksMgr.getType()){
				return;
			}
			CatalogInfo catalogInfo = (CatalogInfo)mBooksMgr.getItem(position);
			if(catalogInfo == null){
				return;
			}
			// 获取点击的链接对象
			LinkInfo clickLink = catalogInfo.getLink();
			if(clickLink == null){
				return;
			}

			// 判断当前链接是不是私有书籍
			if(clickLink.isPrivateCatalog()){
				showLoginDlg();
			}// 判断当前链接是不是网页内容，如是就跳转WebView显示
			else if(clickLink.isHtmlLink()){
				toVebView(clickLink.getLinkUrl());
			}// 由于点击的书仓的分类，所以需要切换界面显示
			else{
				String clickUrl = clickLink.getLinkUrl();
				mBooksMgr.setCurUrl(clickUrl.trim());
				mBooksMgr.setCurTitle(catalogInfo.getTitle());
				clearInfoWhenSwitchToOther();
				UpdateHomeContent();
			}
			
		}
	};
	
	AdapterView.OnItemClickListener mBooksListItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// 判断当前分类是不是书籍
			if(SaxXmlParser.TYPE_BOOK != mBooksMgr.getType()){
				return;
			}
			// 保存当前点击的书籍的信息
			mBooksMgr.setLastDetailBook(position);
			// 启动图书详细信息界面
			startDetailActivity();
		}
	};
	
	private View.OnClickListener mPrivateBooksListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Already in the private area, so the login dialog is not shown again.
			if(isPrivateCatalog()){
				return;
			}
			showLoginDlg();
		}
	};
	
	private View.OnClickListener mHomePageListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing happens when already at home; otherwise covers stop, the manager's state is
			// cleared with clearAll, and home is fetched again.
			if("http://www.bookvault.example/s/index.php/".equals(mBooksMgr.getCurUrl())){
				return;
			}
			stopUpdateUI();
			mBooksMgr.clearAll();
			mBooksMgr.setCurUrl("http://www.bookvault.example/s/index.php/");
			mBooksMgr.setCurTitle(getResources().getString(R.string.online_shop_warehouse_subtitle));
			UpdateHomeContent();
		}
	};
	
	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mIsSearchShow){
				hideSearchBooks();
			}else{
				showSearchBooks();
			}
		}
	};

	private View.OnClickListener mSearchExecuteListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The bar is hidden and the keyboard closed before onSearchExe rebuilds the view.
			String strSearch = mSearchContent.getText().toString();
			if(strSearch == null){
				Toast.makeText(BookWarehouseUI.this, getResources().getString(R.string.error_search_null), Toast.LENGTH_SHORT).show();
			}else{
				hideVirtualKeyboard();
				// 隐藏搜索栏
				hideSearchBooks();
				onSearchExe(strSearch);
			}
		}
	};
	
	//上翻页点击事件
	private View.OnClickListener mPreviousListener = new View.OnClickListener() {
		public void onClick(View v) {
			onPreView();
		}
	};
	
	// 下翻页点击事件
	private View.OnClickListener mNextListener = new View.OnClickListener() {
		public void onClick(View v) {
			 onNextView();
		}
	};
	
	// 用户名点击跳转到登录界面
	View.OnClickListener mBtnUserNameListener  = new View.OnClickListener() {
		public void onClick(View v) {
			showLoginDlg();
		}
	};
	
	// 获取书仓内容的任务
	private class GetWarehouseBooksTask extends AsyncTask<String, Void, Integer>{

		private ProgressDialog mDialog = null;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			mDialog = new ProgressDialog(BookWarehouseUI.this);
			mDialog.setIcon(android.R.drawable.ic_popup_sync);
			mDialog.setMessage(BookWarehouseUI.this.getString(R.string.prompt_get_apabi_books));
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params){
			// Copies the static field into a local, so a null set by onDestroy after the check
			// cannot reach parseList; -1 means nothing was parsed.
			BookWarehouseMgr booksMgr = mBooksMgr;
			if (mCancelRequestTask || booksMgr == null) {
				return -1;
			}

			booksMgr.parseList();

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			mDialog.dismiss();

			// The dialog is dismissed first so it cannot outlive the activity; a destroy that has
			// begun then stops any view changes.
			if (mCancelRequestTask) {
				return;
			}

			int errorId = mBooksMgr.getErrorId();
			// The outcome is read from the manager's error id, not from the task result. HTML
			// pages open in the web view, a finished parse redraws the lists, unauthorized shows
			// the login-prompt empty view, and every other id shows a toast.
			if(errorId == SaxXmlParser.GET_HTML){
				toVebView(mBooksMgr.getCurUrl());
			}else if(errorId == SaxXmlParser.GET_FINISH){
				UpdateWarehouseUI();
			}else if(errorId == SaxXmlParser.ERROR_UNOAUTHORIZED){
				String unOauthorization = BookWarehouseUI.this.getResources().getString(R.string.user_null_dlg_login_title);
				addViewWhenNull(unOauthorization);
			}else {
				String error = mBooksMgr.getErrorDescription(BookWarehouseUI.this);
				Toast.makeText(BookWarehouseUI.this, error, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 登录任务
	private class LogonTask extends AsyncTask<String, Void, Integer>{

		private ProgressDialog mDialog = null;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			mDialog = new ProgressDialog(BookWarehouseUI.this);
			mDialog.setIcon(android.R.drawable.ic_popup_sync);
			mDialog.setMessage(BookWarehouseUI.this.getString(R.string.prompt_logon_shop));
			mDialog.show();
		}

		@Override
		protected Integer doInBackground(String... params){
			// The params array must have two entries; the back key passes both as null, and the
			// dialog passes the typed text.
			String user = params[0];
			String pwd = params[1];
			if (!mBooksMgr.logOn(user, pwd,BookWarehouseUI.this)) {
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			mDialog.dismiss();

			if (-1 == result.intValue()) {
				Toast.makeText(BookWarehouseUI.this, R.string.error_log_apabi,Toast.LENGTH_SHORT).show();
			}else {
				// After a successful login, an HTML result leaves the view alone; otherwise every
				// name button shows the user and the view is redrawn from the data the login
				// loaded.
				if(mBooksMgr.getErrorId() == SaxXmlParser.GET_HTML){
					return;
				}
				for (Button userNameButton : mUserNameButtons) {
					userNameButton.setText(mBooksMgr.getUser());
				}
				// 跳转到私有界面
				UpdateWarehouseUI();
			}
		}
	}
	
	// 更新书籍封面
	private class UpdateBookCover extends AsyncTask<Integer, Integer, String>{

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params){
			// 获取当前内容数目
			int nItemCount = mBooksMgr.getCurViewCount();
			if(nItemCount < 1){
				return null;
			}
			// 判断线程是否需要退出
			if(mCancelCoverTask){
				return null;
			}
			// The cancel flag is checked before each item, after each download, and after each
			// write, so a stop request takes effect within one download.
			for(int i=0;(i<nItemCount) && (!mCancelCoverTask);i++){
				// 获取当前图书资源的URL
				String strUrl = null;
				BookInfo  bookInfo = null;
				CatalogInfo catalogInfo = null;
				if( SaxXmlParser.TYPE_BOOK == mBooksMgr.getType()){
					bookInfo = (BookInfo)mBooksMgr.getItem(i);
					strUrl = bookInfo.getCoverUrl();
				}else if(SaxXmlParser.TYPE_CATALOG == mBooksMgr.getType()){
					catalogInfo = (CatalogInfo)mBooksMgr.getItem(i);
					strUrl = catalogInfo.getCoverLink().getLinkUrl();
				}
				if(null == strUrl){
					continue;
				}
				// 获取图片
				Bitmap bitmap = DownloadUtil.getBookImage(strUrl);
				// A failed download leaves the placeholder in that slot and moves on to the next
				// item.
				if(bitmap == null){
					continue;
				}
				if(mCancelCoverTask){
					return null;
				}
				
				// 设置图片
				setImage(i, bitmap);
				if(mCancelCoverTask){
					continue;
				}
				// The image is stored before progress is published, so the refresh shown by the
				// adapter already includes it.
				publishProgress(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... progress){
			// Progress that arrives after a stop is ignored, so a cleared list is not redrawn with
			// stale data.
			if(!mCancelCoverTask){
				if(SaxXmlParser.TYPE_BOOK == mBooksMgr.getType()){
						mBookAdapter.notifyDataSetChanged();
				}else if(SaxXmlParser.TYPE_CATALOG == mBooksMgr.getType()){
					mCatalogAdapter.notifyDataSetChanged();
				}
				
			}
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled(){
			// A cancelled task also stops cover loading and clears images.
			stopUpdateUI();
			super.onCancelled();
		}
	}

	
	@Override
	public boolean onDown(MotionEvent e){
		// Stops cover downloads on touch-down only while they run; returning false leaves the
		// gesture unconsumed.
		if(!mCancelCoverTask){
			stopUpdateUI();
		}
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		if(!mCancelCoverTask){
			stopUpdateUI();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e){
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY){
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e){
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e){
		return false;
	}
	
	/**
	 * Registered in onStart and unregistered in onDestroy.
	 */
	private BroadCastReceiver OnClickLinksListner = new BroadCastReceiver();
	
	private class BroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断是否是详细界面的链接点击消息
			if(DETAIL_ACTIVITY_LINK_CLICK_EVENT.equals(intent.getAction())){
				Bundle bundle = intent.getExtras();
				if(bundle == null){
					return;
				}
		   	// 获取点击的连接
		   	int	linkPosition = bundle.getInt("LinkPos");
		   	BookInfo bookInfo = mBooksMgr.getLastDateilBook();
		   	if(null == bookInfo){
		   		return;
		   	}
		   	// The index must fall inside the last detail book's link list. For example, with 3
		   	// links only 0 to 2 are accepted.
		   	if(null == bookInfo.getLinks() || linkPosition < 0 || linkPosition >= bookInfo.getLinks().size()){
		   		return;
		   	}
		   	LinkInfo linkInfo = bookInfo.getLinks().get(linkPosition);
		   	if(null == linkInfo){
		   		return;
		   	}
		   	if(linkInfo.getLinkUrl() == null){
		   		return;
		   	}
		   	// The flag is set before navigating, so the back key and onRestart know that a
		   	// detail-screen link led here. It stays set even for link types that cause no
		   	// navigation.
		   	mBooksMgr.setIsOnDetailLinksListener(true);
		   	// 判断是否是网页
		   	if(linkInfo.isHtmlLink()){
		   		clearInfoWhenSwitchToOther();
		   		toVebView(linkInfo.getLinkUrl());
		   	}else if(linkInfo.isCatalog()){
		   		mBooksMgr.setCurUrl(linkInfo.getLinkUrl());
		   		mBooksMgr.setCurTitle(linkInfo.getLinkTitle());
		   		clearInfoWhenSwitchToOther();
		   		UpdateHomeContent();
		   	}
		  }
	  }
	};

}
