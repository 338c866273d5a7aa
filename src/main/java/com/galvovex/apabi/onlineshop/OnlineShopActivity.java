/*
 * Lists the user's online bookstores and lets them open one, delete one, add a new one by URL or
 * from a cloud shop list, or scan a QR code. The adapter starts with a built-in shop entry from
 * `initShopInfo`, and `ReadShopListInfo` then appends the stored shops from `ShopListInfoStorage`.
 * A tap on the last row, or on a row whose platform is not "0", puts a books manager into the
 * static `ApabiShopActivity.mApabiBooksMgr` and sets `ApabiLoginDialog.useOrgan` before the login
 * dialog opens. Platform "0" rows open `ManagedShopActivity` directly. Adding a store goes through
 * `onAddStoreOkClick`, then `setAddingShopInfo`, then `GetStoreAddedSource`, which commits or
 * clears the pending entry and saves the list.
 */
package com.galvovex.apabi.onlineshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.dimensionalcode.CameraCaptureActivity;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.onlineshop.apabi.datamanager.DefaultApabiBooksMgr;
import com.galvovex.apabi.onlineshop.apabi.datamanager.LocalApabiBooksMgr;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ShopItemInfo;
import com.galvovex.apabi.onlineshop.apabi.datamanager.ShopListInfoStorage;
import com.galvovex.apabi.onlineshop.managed.BooksMgr;
import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.tianyue.ShopItem;
import com.galvovex.apabi.onlineshop.tianyue.ShopList;
import com.galvovex.apabi.reader.MyAdapter;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.view.reusable.ReaderToast;
import com.galvovex.apabi.util.AndroidUtil;
import com.galvovex.apabi.util.SharedPrefrenceHistory;
import com.galvovex.apabi.util.UIUtils;
import com.galvovex.apabi.util.WirelessNetworkChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OnlineShopActivity extends Activity implements OnItemClickListener, OnClickListener{
    /**
     * Offset from the end of the adapter: rows at or below count - 1 - 1 are stored shops that can
     * take a context menu, and the final row is the default Apabi entry.
     */
    public static final int LOCAL_LIST_ITEM_MIN_POS = 1;
    private OnlineShopAdapter mOnlineShopAdapter;

    private TextView addStroeDlgtips;
    private ListView mCloudPlatList;
    private View shopUrlContent;
    /**
     * Cloud shop list cached after the first successful `CloudShopTask`; it stays null after a
     * failed fetch, so the next click on the cloud tab retries.
     */
    private List<OnlineShop> mCloudShops = null;
    /**
     * 0 means the cloud/managed tab and 1 means the shop URL tab. It selects the
     * `SharedPrefrenceHistory` key for the last typed URL and is passed on to
     * `ShopListInfoStorage.parseLogo`. It is a field, so it keeps its value from one add-store
     * dialog to the next.
     */
    private int platformKind = 1;
    /**
     * URL input of the add-store dialog that is open now; it is reassigned each time
     * `showAddStoreDlg` runs.
     */
    EditText baseUrl = null;
    /**
     * Built-in shop entry handed to the adapter, or null when `initShopInfo` finds no matching
     * data.
     */
    private ShopItem shopItem;
    
    /**
     * Request code for the camera permission, matched again in `onRequestPermissionsResult`.
     */
    private final int CAMERA = 111;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The theme is set before `setContentView` so the inflated layout picks it up; on API
        // levels below 24 the manifest theme stays in force.
        if (Build.VERSION.SDK_INT >= 24) {
        	setTheme(R.style.AppTheme);
		}
        setContentView(R.layout.online_home);
        
        // Must run before the adapter is built, because the adapter takes `shopItem` in its
        // constructor.
        initShopInfo("tylib");
        ListView mLvBookStore = (ListView) findViewById(R.id.online_home_listView);
        mLvBookStore.setDivider(null);
        mLvBookStore.setVerticalScrollBarEnabled(false);
        mLvBookStore.setOnItemClickListener(this);
        // Enables the long-press delete menu built in `onCreateContextMenu`.
        registerForContextMenu(mLvBookStore);
        mOnlineShopAdapter = new OnlineShopAdapter(this,shopItem);
        mLvBookStore.setAdapter(mOnlineShopAdapter);
        findViewById(R.id.button_finish).setOnClickListener(this);
        findViewById(R.id.button_scanFromTwoCode).setOnClickListener(this);
        findViewById(R.id.btn_online_home_add_local_store)
                .setOnClickListener(this);
        // The "null" argument is never read by `ReadShopListInfo`; the task only loads and
        // displays the stored shop list.
        new ReadShopListInfo()
                .execute(new String[] {
                        "null"
                });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, 
    		@NonNull String[] permissions, @NonNull int[] grantResults) {
    	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	// Runtime permissions exist only from API 23. A denied camera request shows a full-screen
    	// popup that explains the need and links to the app's settings page; a granted request
    	// does nothing here, so the user taps the scan button again.
    	if (Build.VERSION.SDK_INT>=23) {
    		View popupView = View.inflate(this, R.layout.permission_layout, null);
    		int windowWidth = WindowManager.LayoutParams.MATCH_PARENT;
    		int windowHeight = WindowManager.LayoutParams.MATCH_PARENT;
    		if (requestCode == CAMERA) {	
    			//没有获得授权
    			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
    				PopupWindow cameraPop = new PopupWindow(popupView, windowWidth, windowHeight);
    				String[][] content = {
    						{
    								"• 相机权限：",
    								"扫描二维码，下载书籍。"
    						}
    				};
    				showPop(popupView, cameraPop, content);
    			}
    		}
    	}
    }
    
    /**
     * Makes the popup focusable and touchable but not dismissable by an outside touch, centres it
     * over the decor view, and fills its list with the label/description rows from `content`. The
     * "open permission" button sends the user to the app detail settings.
     */
    private void showPop(View popupView, PopupWindow popupWindow, String[][] content) {
    	popupWindow.setFocusable(true);
    	popupWindow.setTouchable(true);
    	popupWindow.setOutsideTouchable(false);
    	popupWindow.setBackgroundDrawable(null);
    	popupWindow.showAtLocation((getWindow().getDecorView()), Gravity.CENTER,0, 0);
    	popupWindow.showAsDropDown(popupView);
    	popupView.findViewById(R.id.tv_open_permission).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			AndroidUtil.getAppDetailSettingIntent(OnlineShopActivity.this);
    		}
    	});
    	ListView listView = (ListView) popupView.findViewById(R.id.lv_permission);
    	MyAdapter adapter = new MyAdapter(this, content);
    	listView.setAdapter(adapter);
    }

    /**
     * Switches on the result code rather than the request code, so a finish or QR result from any
     * child (managed shop, Apabi shop or camera) is passed up to this activity's caller before
     * this activity closes. Other result codes are ignored.
     */
    protected void onActivityResult(int requestResult, int resultCode, Intent data) {
        switch (resultCode) {
        case ActivityCode.RESULTCODE_FINISH:
            setResult(ActivityCode.RESULTCODE_FINISH);
            finish();
            break;
        case ActivityCode.QR_CODE_RESULTCODE:
            setResult(ActivityCode.QR_CODE_RESULTCODE);
            finish();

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the shared shop list storage release or persist its state when this screen goes
        // away.
        ShopListInfoStorage.onQuit();
    }

    /**
     * Maps a tapped row to a shop. The last row opens the default Apabi login without organization
     * use. Any other row is turned into an index into the stored shop list and dispatched by its
     * platform string. A missing network shows a toast and stops before any state is touched.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!WirelessNetworkChecker.checkWirelessEnable(this)) {
            Toast.makeText(this, getResources().getText(R.string.error_log_on_online),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (position == mOnlineShopAdapter.getCount() - 1) {
            ApabiShopActivity.mApabiBooksMgr = new DefaultApabiBooksMgr(this.getBaseContext());
            ApabiLoginDialog.useOrgan = false;
            showApabiLoginDlg(position);
        } else {
            // Storage index counted back from the end. For example, with 5 rows a tap on position
            // 1 gives 5 - 1 - 1 - 1 = 2, and position 3 gives index 0.
            int nPos = mOnlineShopAdapter.getCount() - 1 - position - 1;
            ShopItemInfo shopItem = ShopListInfoStorage.getShopListInfo().get(nPos);
            // The shop's server id is published to `BooksMgr` before the platform is checked, so
            // it changes even when the click then returns early.
            BooksMgr.onlineShopName = shopItem.getServerId();
            String platForm = shopItem.getPlatForm();
            // An empty, missing or non-numeric platform makes the tap do nothing, with no message
            // to the user.
            if (null == platForm || 0 == platForm.length()) {
                return;
            }
            int iPlatform = -1;
            try {
                iPlatform = Integer.parseInt(platForm);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return;
            }
            // Platform "0" is a managed store, opened directly with its title and base URL. Any
            // other number goes through the Apabi login with organization use.
            if (iPlatform == 0) {
                Bundle bundle = new Bundle();
                Intent urIntent = new Intent(this, ManagedShopActivity.class);
                bundle.putString("shopName", shopItem.getTitle());
                urIntent.putExtras(bundle);
                urIntent.putExtra("baseUrl", shopItem.getBaseUrl());
                startActivityForResult(urIntent, 1);
                MobclickAgent.onEvent(this, "FANSHU_VIEW");
            } else {
                ShopItemInfo itemInfo = ShopListInfoStorage.getShopListInfo()
                        .get(nPos);
                if (null == itemInfo || null == itemInfo.getBaseUrl()) {
                    return;
                }
                // The login dialog and `ApabiShopActivity` read this static manager, so it must be
                // set before `showApabiLoginDlg` runs.
                ApabiShopActivity.mApabiBooksMgr = new LocalApabiBooksMgr(this.getBaseContext(),
                        itemInfo, nPos);
                ApabiLoginDialog.useOrgan = true;
                showApabiLoginDlg(position);
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        if (null != info) {
            // No menu on the last row (the default Apabi entry). For example, with 5 rows the menu
            // appears only for positions 0 to 3.
            if (info.position > mOnlineShopAdapter.getCount() - 1 - LOCAL_LIST_ITEM_MIN_POS) {
                return;
            }
        } else {
            return;
        }
        getMenuInflater().inflate(R.menu.reader_settings_font, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        if (null == info) {
            return false;
        }
        ArrayList<ShopItemInfo> shopListInfo = ShopListInfoStorage.getShopListInfo();
        // Uses the same position-to-index mapping as `onItemClick`, so the deleted storage entry
        // matches the tapped row.
        int mListPos = mOnlineShopAdapter.getCount() - 1 - info.position - 1;
        // Rejects negative indices, which would come from positions past count - 2.
        if ( mListPos < 0 || mListPos > shopListInfo.size() ){
            return false;
        }
        if (item.getItemId() == (R.id.reader_settings_font_delete)) {
            // Storage and adapter are updated separately: storage by its list index, the adapter
            // by its row position.
            ShopListInfoStorage.deleteShopItem(mListPos);
            mOnlineShopAdapter.deleteItem(info.position);
            mOnlineShopAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Builds the add-store dialog with two tabs. The shop tab takes a typed URL; the cloud tab
     * lists cloud shops, and its last row switches to a typed URL for a hosted store. The dialog
     * opens on the shop tab, prefilled with the URL last saved under history key "1".
     */
    private void showAddStoreDlg() {
        final Dialog addStoreDlg = new Dialog(this, R.style.add_store_dlg_style);
        final RelativeLayout loginLayout = (RelativeLayout) addStoreDlg.getLayoutInflater()
                .inflate(R.layout.apabi_add_local_store_dlg, null);
        addStoreDlg.setContentView(loginLayout);

        
        mCloudPlatList = (ListView) loginLayout.findViewById(R.id.shop_list);
        shopUrlContent = loginLayout.findViewById(R.id.url_content);
        mCloudPlatList.setOnItemClickListener(new CloudOnItemClickListener());

        addStroeDlgtips = (TextView) loginLayout.findViewById
                (R.id.apabi_add_store_dlg_tips);
        baseUrl = (EditText) loginLayout
                .findViewById(R.id.apabi_add_store_dlg_url);

        // History key "1" matches the shop tab that the dialog first shows.
        String historyString = SharedPrefrenceHistory.getData(OnlineShopActivity.this,
                "shopUrl", Integer.toString(1), "");
        baseUrl.setText(historyString);
        baseUrl.setSelection(historyString.length());
        
        
        showSoftInput(baseUrl);

        baseUrl.setOnClickListener(onClickListener);

        Button commit = (Button) loginLayout
                .findViewById(R.id.commit);
        commit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = baseUrl.getText().toString();
                UIUtils.hideVirtualKeyboard(OnlineShopActivity.this,
                        loginLayout);
                addStoreDlg.dismiss();

                // A visible cloud list means the user picked shops from it. Each checked shop is
                // added with platform 0. Otherwise the typed URL is added under the current
                // `platformKind`, which stays 0 after the cloud list's last row switched to URL
                // entry.
                if (mCloudPlatList.getVisibility() == View.VISIBLE) {
                    if (mCloudShops != null) {
                        for (OnlineShop onlineShop : mCloudShops) {
                            if (onlineShop.isChecked()) {
                                String webUrl = onlineShop.getWebApiUrl();
                                onAddStoreOkClick(webUrl.subSequence(
                                             webUrl.indexOf("//") + 2,webUrl.length()).toString(),
                                             0);
                            }
                        }
                    }
                } else
                    onAddStoreOkClick(url, platformKind);
            }
        });
        Button cancle = (Button) loginLayout
                .findViewById(R.id.cancel);
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addStoreDlg.dismiss();
            }
        });

        baseUrl.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down submits a non-empty URL the same way the commit button does.
                // An empty field keeps the dialog open and refocuses the input; both cases consume
                // the key, and all other keys fall through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String url = ((EditText) v).getText().toString();
                    if (0 != url.length()) {
                        UIUtils.hideVirtualKeyboard(OnlineShopActivity.this, v);

                        addStoreDlg.dismiss();

                        onAddStoreOkClick(url, platformKind);

                        return true;
                    } else {
                        ((EditText) v).setCursorVisible(true);
                        // Restores a visible cursor and touch focus so the user can type straight
                        // away.
                        v.setFocusable(true);
                        v.requestFocus();
                        v.setFocusableInTouchMode(true);
                        v.requestFocusFromTouch();
                        return true;
                    }

                }
                return false;
            }
        });
        
        final Button cloudPlatform = (Button) loginLayout.findViewById(R.id.cloud_platform);
        final RelativeLayout cloudPlatformLayout = (RelativeLayout) loginLayout.findViewById(R.id.layout_cloud_platform_btn);
        final RelativeLayout shopsLayout = (RelativeLayout) loginLayout.findViewById(R.id.layout_shops_btn);
        final Button shops = (Button) loginLayout.findViewById(R.id.shops_btn);
        final ImageView shops_ClickIcon = (ImageView) loginLayout.findViewById(R.id.imageview_shops_btn);
        final ImageView cloudPlatform_ClickIcon = (ImageView) loginLayout.findViewById(R.id.imageview_cloud_platform_btn);
        shopsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_add_shop_btn_stops));

        // Switches to the cloud tab and sets `platformKind` to 0. The first time, it fetches the
        // shop list in the background; after that, it clears earlier checks and rebinds the cached
        // list, so earlier picks do not carry over. It also loads the URL last saved for key "0"
        // and hides the keyboard, since the URL field is now hidden.
        cloudPlatformLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                platformKind = 0;
                mCloudPlatList.setVisibility(View.VISIBLE);
                shopUrlContent.setVisibility(View.GONE);
                cloudPlatform.setTextColor(Color.WHITE);
                shops.setTextColor(Color.BLACK);
                shops_ClickIcon.setVisibility(View.GONE);
                cloudPlatform_ClickIcon.setVisibility(View.VISIBLE);
                cloudPlatformLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_add_shop_btn_cloudplatform));
                shopsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_add_shop_btn_shops_unclick));

                if (null == mCloudShops) {
                    new CloudShopTask(OnlineShopActivity.this).execute();
                }else{
                    for (OnlineShop shop : mCloudShops){
                        shop.setChecked(false);
                    }
                    mCloudPlatList.setAdapter(new CloudAdapter(OnlineShopActivity.this,mCloudShops));
                }
                // Looks up the same URL view that the field holds, because both come from this
                // dialog's layout.
                EditText baseUrl = (EditText) loginLayout
                        .findViewById(R.id.apabi_add_store_dlg_url);

                String historyString = SharedPrefrenceHistory.getData(OnlineShopActivity.this,
                        "shopUrl", Integer.toString(platformKind), "");

                baseUrl.setText(historyString);
                baseUrl.setSelection(historyString.length());

                UIUtils.hideVirtualKeyboard(OnlineShopActivity.this, baseUrl);
            }
        });
        // Switches back to URL entry for a shop (`platformKind` 1), restores that tab's hint text
        // and last saved URL, and shows the keyboard.
        shopsLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                platformKind = 1;
                mCloudPlatList.setVisibility(View.GONE);
                shopUrlContent.setVisibility(View.VISIBLE);
                shops_ClickIcon.setVisibility(View.VISIBLE);
                cloudPlatform_ClickIcon.setVisibility(View.GONE);
                shops.setTextColor(Color.WHITE);
                cloudPlatform.setTextColor(Color.BLACK);
                shopsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_add_shop_btn_stops));
                cloudPlatformLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_add_shop_btn_cloudplatform_unclick));
                
                addStroeDlgtips.setText(getString(R.string.tips_input_digital_resource_store));
                
                EditText baseUrl = (EditText) loginLayout
                        .findViewById(R.id.apabi_add_store_dlg_url);

                String historyString = SharedPrefrenceHistory.getData(OnlineShopActivity.this,
                        "shopUrl", Integer.toString(platformKind), "");

                baseUrl.setText(historyString);
                baseUrl.setSelection(historyString.length());

                UIUtils.showSoftInput(OnlineShopActivity.this, baseUrl);
            }
        });
        addStoreDlg.show();
    }
    /**
     * Focuses the input at once but asks for the keyboard 500 ms later on a `Timer` thread, giving
     * the dialog time to show. The timer cancels itself after its single run.
     */
    private void showSoftInput(final EditText inputBox) {
        inputBox.setFocusable(true);
        inputBox.setFocusableInTouchMode(true);
        inputBox.requestFocus();

         final Timer   timer   =   new  Timer ();
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        OnlineShopActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                 inputManager.showSoftInput(inputBox, 0);
                 timer.cancel();
            }
        },500);
    }


    /**
     * Handles taps in the cloud shop list. The last row switches the dialog to typed-URL entry for
     * a hosted store. Any other row toggles its check mark and stored checked flag, and its
     * background colour marks the checked state.
     */
    private class CloudOnItemClickListener implements OnItemClickListener {
        /**
         * Adapter position of the last shop row toggled, or -1 before any tap; each dialog gets a
         * new listener, so this starts over per dialog.
         */
        private int selectedPos = -1;

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {

            // The list stays hidden from then on, so a commit takes the typed URL with
            // `platformKind` still 0.
            if (parent.getCount() - 1 == position) {
                parent.setVisibility(View.GONE);
                shopUrlContent.setVisibility(View.VISIBLE);
                addStroeDlgtips.setText("请输入云出版托管书店地址：");
                UIUtils.showSoftInput(OnlineShopActivity.this, baseUrl);
            } else {
                View checkIcon = view.findViewById(R.id.cloud_shop_check_icon);
                OnlineShop onlineShop = (OnlineShop) parent.getAdapter().getItem(position);
                // The check icon's visibility, not the model flag, decides whether this tap checks
                // or unchecks the row.
                if(checkIcon.getVisibility() == View.INVISIBLE){
                	checkIcon.setVisibility(View.VISIBLE);
                	onlineShop.setChecked(true);
                	view.setBackgroundColor(Color.WHITE );
                }else {
                	checkIcon.setVisibility(View.INVISIBLE);
                	onlineShop.setChecked(false);
                	view.setBackgroundColor(Color.TRANSPARENT);
				}
                
                // This unchecks the previously picked row, so at most one cloud shop stays
                // checked. The previous row's view is looked up only while it is on screen.
                if(selectedPos != -1 && 
                		selectedPos != position){
                	View prevRow = parent.getChildAt(selectedPos - parent.getFirstVisiblePosition());
                	onlineShop = (OnlineShop) parent.getAdapter().getItem(selectedPos);
                	if(onlineShop.isChecked() ){
                		if (prevRow != null) {
                			prevRow.setBackgroundColor(Color.TRANSPARENT);
                			prevRow.findViewById(R.id.cloud_shop_check_icon).setVisibility(View.INVISIBLE);
                		}
                		onlineShop.setChecked(false);
                	}
                }
                
                // Recorded even when this tap unchecked the row; tapping the same row again skips
                // the previous-row step because the positions are equal.
                selectedPos = position;
            }
        }
    }

    /**
     * Shared tap handler for the URL field that brings back the cursor and touch focus.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText) v).setCursorVisible(true);
            v.setFocusable(true);
            v.requestFocus();
            v.setFocusableInTouchMode(true);
            v.requestFocusFromTouch();
        }
    };
    
    /**
     * Fetches the cloud shop list while a progress dialog shows, then binds it to the cloud list
     * in the dialog that is open now.
     */
    private class CloudShopTask extends AsyncTask<String, Integer, Integer> {

        private ProgressDialog mDialog = null;
        private int SUCCESS = 1;
        private int FAILED = 0;
        private Context mContext;

        CloudShopTask(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mDialog = new ProgressDialog(mContext);
            mDialog.setIcon(android.R.drawable.ic_popup_sync);
            mDialog.setMessage(getString(R.string.prompt_get_online_shop));
            mDialog.show();
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            try {
                // The cache field is written from the background thread and read on the UI thread
                // in `onPostExecute`.
                mCloudShops = OnlineShopResource.getOnlineShops();
                return SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
                return FAILED;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            mDialog.dismiss();
            // On failure the dialog just closes, leaving the list empty and `mCloudShops` as it
            // was.
            if (result == SUCCESS) {
                mCloudPlatList.setAdapter(new CloudAdapter(OnlineShopActivity.this, mCloudShops));
            }
        }

    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_finish:
			setResult(ActivityCode.RESULTCODE_FINISH);
			finish();
			break;
		case R.id.button_scanFromTwoCode:
			int camera;
			camera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			// On API 23 and up a missing camera permission is requested first, and the scan does
			// not start in that tap. Older versions, or a granted permission, go straight to the
			// camera screen.
			if (Build.VERSION.SDK_INT >= 23 && camera == PackageManager.PERMISSION_DENIED) {
				// 没有授权，申请权限
				ActivityCompat.requestPermissions(this,
						new String[] {Manifest.permission.CAMERA,}, CAMERA);
			} else {
				Intent intent = new Intent(
						getApplicationContext(),
						CameraCaptureActivity.class);
				// Its result comes back through `onActivityResult`, where a QR result code closes
				// this screen too.
				startActivityForResult(intent, 0);
				MobclickAgent.onEvent(this, "QRCODE_SCAN");
			}
			break;
		case R.id.btn_online_home_add_local_store:
			if (!WirelessNetworkChecker
					.checkWirelessEnable(this)) {
				Toast.makeText(
						this,
						getResources().getText(
								R.string.error_log_on_online),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Falls into `default`, which only breaks.
			showAddStoreDlg();
		default:
			break;
		}
	}
    

    /**
     * Opens the Apabi login for the manager already stored in `ApabiShopActivity.mApabiBooksMgr`.
     * A successful login opens `ApabiShopActivity`; a failed one shows the manager's own error, or
     * a generic one when it has none.
     */
    private void showApabiLoginDlg(int position){
        if (WirelessNetworkChecker.checkWirelessEnable(this) == false) {
            String errorTip = getResources().getString(
                    R.string.error_log_on_online);
            ReaderToast.getInstance().show(this, errorTip, false);
            return;
        }

        // Both current callers pass a non-negative adapter position, so this only guards other
        // callers.
        if (position < 0) {
            return;
        }

        final ApabiLoginDialog.OnApabiLoginListener onApabiLoginListener =
            new ApabiLoginDialog.OnApabiLoginListener(){

                @Override
                public void OnApabiLoginFailed() {
                    String errorTip = null;
                    // The manager may hold a server-side message from the failed attempt, which is
                    // preferred over the generic text.
                    if (ApabiShopActivity.mApabiBooksMgr != null) {
                        errorTip = ApabiShopActivity.mApabiBooksMgr.getError();
                    }
                    if (errorTip == null) {
                        errorTip = getResources().getString(R.string.error_log_apabi);
                    }
                    ReaderToast.getInstance().show(OnlineShopActivity.this, errorTip, false);
                }

                @Override
                public void OnApabiLoginOk(String baseUrl, String strOrganization,
                        String strUser, String strPwd) {

                    gotoApabiActivity();
                }

                @Override
                public void OnApabiLoginOk() {
                    gotoApabiActivity();

                }
            };
        boolean hasTouristButton, needSaveUserInfo, hasOrgnization;
        // Only the last row (the default Apabi entry) gets the organization field, the tourist
        // button and saved credentials. For example, with 5 rows only position 4 exceeds 5 - 1 - 1
        // = 3.
        if (position > mOnlineShopAdapter.getCount() - 1 - LOCAL_LIST_ITEM_MIN_POS){
            hasOrgnization = hasTouristButton = needSaveUserInfo = true;
        } else {
            hasOrgnization = hasTouristButton = needSaveUserInfo = false;
        }
        ApabiLoginDialog apabiLoginDialog =
            new ApabiLoginDialog(this, onApabiLoginListener, hasTouristButton);
        // Prefills the organization and user name the manager already has, skipping empty values.
        if (ApabiShopActivity.mApabiBooksMgr != null) {
            String organization = ApabiShopActivity.mApabiBooksMgr.getOrganization();
            String user = ApabiShopActivity.mApabiBooksMgr.getUser();
            if (organization != null && organization.length() != 0) {
                apabiLoginDialog.setOrgnaization(organization);
            }
            if (user != null && user.length() != 0) {
                apabiLoginDialog.setUserName(user);
            }
        }

        apabiLoginDialog.setNeedSaveUserInfo(needSaveUserInfo);
        apabiLoginDialog.setOrganizationVisiable(hasOrgnization);
        // Reads the manager without a null check, relying on `onItemClick` having set it just
        // before this call.
        apabiLoginDialog.showApabiLoginDlg(ApabiShopActivity.mApabiBooksMgr.getBaseUrl(), false);

    }

    /**
     * Starts the shop with request code 1, so its finish or QR result is passed up through
     * `onActivityResult`.
     */
    public void gotoApabiActivity() {
        Bundle bundle = new Bundle();
        Intent urIntent = new Intent(this, ApabiShopActivity.class);
        urIntent.putExtras(bundle);
        startActivityForResult(urIntent, 1);
        MobclickAgent.onEvent(this, "CDL_LOGIN");
    }


    /**
     * Loads the saved shop list off the UI thread behind a non-cancelable progress dialog, then
     * appends the shops to the adapter in order of when they were added.
     */
    private class ReadShopListInfo extends AsyncTask<String, Integer, Integer> {

        private ProgressDialog mProgressDialog;
        @Override
        protected Integer doInBackground(String... params) {
            // The -1/0 result is not checked in `onPostExecute`, which looks at the list itself
            // instead.
            if ( !ShopListInfoStorage.readShopListInfo(OnlineShopActivity.this) ) {
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDialog.dismiss();
            // A null or empty list leaves the adapter as built in `onCreate`, with only its
            // initial rows.
            ArrayList<ShopItemInfo> shopListInfo = ShopListInfoStorage.getShopListInfo();
            if (shopListInfo == null || shopListInfo.size() == 0) {
                return ;
            }

            // Sorts the shared storage list in place, so later index lookups in `onItemClick` and
            // `onContextItemSelected` use this order.
            Collections.sort(shopListInfo, new ItemComparator());

            for (ShopItemInfo itemInfo : shopListInfo) {
                if (itemInfo == null) {
                    continue;
                }

                mOnlineShopAdapter.addItemInfo(itemInfo.getTitle(), itemInfo.getDescription(),
                        itemInfo.getLogo(), itemInfo.getServerId(), itemInfo.getPlatForm());
            }

            mOnlineShopAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(OnlineShopActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Orders by add time, oldest first. The comparator never returns 0, so equal times are
         * ordered by the order the sort compares them in.
         */
        private class ItemComparator implements Comparator<ShopItemInfo> {
            @Override
            public int compare(ShopItemInfo lhs, ShopItemInfo rhs) {

                if (lhs.getAddTiem() > rhs.getAddTiem()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }


    /**
     * Checks a new store URL in the background through `parseLogo`. Then it either commits the
     * pending entry set by `setAddingShopInfo` and shows it, or discards it and shows an error.
     */
    private class GetStoreAddedSource extends AsyncTask<String, Integer, Integer> {
        private String mBaseUrl;
        private ProgressDialog mProgressDialog;
        private Context mContext;
        private int mPlatformKind = 1;

        /**
         * Must be called before `execute`, because `onPreExecute` needs the context for its
         * progress dialog.
         */
        public void init(Context context, String baseUrl, int platformKind) {
            mContext = context;
            mBaseUrl = baseUrl;
            mPlatformKind = platformKind;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            mProgressDialog.dismiss();
            // Result 0 means `parseLogo` succeeded for this URL and platform.
            if (result == 0) {
                ShopItemInfo shopItemInfo = ShopListInfoStorage.getAddingShopInfo();
                if (shopItemInfo != null) {
                    // The pending entry is moved into the saved list before it is shown, so
                    // storage and adapter grow together.
                    ShopListInfoStorage.addAddingShopInfo();
                    mOnlineShopAdapter.addItemInfo(shopItemInfo.getTitle(),
                            shopItemInfo.getDescription(),
                            shopItemInfo.getLogo(),
                            shopItemInfo.getServerId(),
                            shopItemInfo.getPlatForm());
                }
            } else {
                // Clears the pending entry so a later add of the same or another URL starts fresh.
                ShopListInfoStorage.clearAddingShopInfo();
                String errorTip = getResources().getString(R.string.apabi_add_store_dlg_error_tips);
                ReaderToast.getInstance().show(OnlineShopActivity.this, errorTip, false);
            }
            mOnlineShopAdapter.notifyDataSetChanged();
            // Saved on both paths, after either the new entry or the cleared pending state.
            ShopListInfoStorage.saveShopListInfo();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getResources()
                    .getString(R.string.apabi_add_store_dlg_task_dlg_message));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // `parseLogo` fetches the store's details over the network, so it runs here and not on
            // the UI thread.
            if (ShopListInfoStorage.parseLogo(mContext, mBaseUrl, mPlatformKind)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Returns false and shows a toast when `WirelessNetworkChecker` reports no usable network.
     */
    public boolean isWirelessExist() {
        if (WirelessNetworkChecker.checkWirelessEnable(this) == false) {
            String errorTip = getResources().getString(R.string.error_log_on_online);
            ReaderToast.getInstance().show(this, errorTip, false);
            return false;
        }
        return true;
    }

    /**
     * Saves the entered URL under the tab's history key before any check, so even an offline or
     * empty attempt becomes the next prefill. It then checks the network, rejects empty input,
     * adds a scheme if needed, marks the URL as pending and starts `GetStoreAddedSource`.
     */
    private void onAddStoreOkClick(String url, int platformKind) {
        //记录地址
        SharedPrefrenceHistory.saveData(OnlineShopActivity.this,
                "shopUrl", Integer.toString(platformKind), url);

        if (!isWirelessExist()) {
            return;
        }

        if (url == null || url.length() == 0) {
            String errorTip = getResources().getString(R.string.msg_input_cannot_be_empty);
            ReaderToast.getInstance().show(OnlineShopActivity.this, errorTip, false);
            return;
        }

        if (!url.contains("http://") && !url.contains("https://")) {
            url = "http://" + url;
        }
        // A false result means the store is already known, so no task starts and the user sees the
        // "exists" message.
        if (!ShopListInfoStorage.setAddingShopInfo(url)) {
            String errorTip = getResources().getString(
                    R.string.apabi_add_store_dlg_exist_tips);
            ReaderToast.getInstance().show(OnlineShopActivity.this, errorTip, false);
            return;
        }

        // A new task object is made for each add, because an `AsyncTask` can run only once.
        GetStoreAddedSource getStoreAddedSource = new GetStoreAddedSource();
        getStoreAddedSource.init(OnlineShopActivity.this, url, platformKind);
        getStoreAddedSource.execute();

    }

    /**
     * Sets `shopItem` to the entry with the given id from the bundled shop list data, or to null
     * for an empty id or missing data. Asking for the id that is already loaded also clears it.
     */
    private void initShopInfo(String shopId){
        if(shopId==null || shopId.length()==0){
            shopItem = null;
            return;
        }
        // In `onCreate` the field is still null, so this branch does not apply to the first call.
        if(shopItem!=null && shopId.equals(shopItem.id)){
            shopItem = null;
            return;
        }
        ShopList shoplist = new ShopList();
        // If the data is null the method stops before parsing, leaving no built-in shop.
        byte[] data = shoplist.getShopData();
        if(data==null) {
            shopItem = null;
            return;
        }
        shoplist.parse(data);
        shopItem = shoplist.get(shopId);
    }

}
