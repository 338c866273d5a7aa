/*
 * Lets the user view and change the stored account name shown in a one-row settings list. onCreate
 * loads the saved account into mFanshuUserInfo and only then builds the adapter, which reads that
 * field to fill the row. Tapping the row opens a dialog prefilled with the current name. The OK
 * button (non-empty input) or Enter in the field sends the new name to ChangeFanshuUserInfo. That
 * method updates the field, the list row, the saved settings and, if one exists, the shared books
 * manager on ManagedShopActivity.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 切换方数账号
 *
 */
public class ReaderSettingsSwitchFanshuUser extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Current account; replaced by a new object on each accepted switch and read by the dialog
	 * prefill and the adapter constructor.
	 */
	private UserInfo mFanshuUserInfo;
	private ListView mReaderSettingsUserLv;
	private ReaderSettingsUserViewAdapter mReaderSettingsUserViewAdapter;
	/**
	 * A new dialog is built on every tap of the row; this field holds only the most recent one.
	 */
	private AlertDialog mSwitchFanshuDlgDest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/* 设置无标题栏 */
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 设置全屏模式，取消状态栏 */
		ScreenUtil.setFullScreenState(this, false);

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout settingLayout = (LinearLayout)inflater.inflate(
				R.layout.reader_settings_switch_user, null);
		setContentView(settingLayout);

		// This must run before the adapter is built below, because the adapter constructor
		// reads mFanshuUserInfo.
		mFanshuUserInfo = IOSettings.loadFanshuUserInfo();
		// Nothing is saved before the first switch; an empty account stands in.
		if (mFanshuUserInfo == null)
			mFanshuUserInfo = new UserInfo();

		mReaderSettingsUserLv = (ListView) settingLayout
				.findViewById(R.id.listview_reader_setting_switch_user);
		
		mReaderSettingsUserLv.setVerticalScrollBarEnabled(false);
		
		// Row taps go to onItemClick below, which acts only on row 0.
		mReaderSettingsUserLv.setOnItemClickListener(this);
		mReaderSettingsUserViewAdapter = new ReaderSettingsUserViewAdapter();
		mReaderSettingsUserLv.setAdapter(mReaderSettingsUserViewAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause closes it, so the two calls stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * onCreate passes false to ScreenUtil.setFullScreenState; this passes true before
	 * super.onStart, so every start of the activity applies the true state again.
	 */
	public void onStart() {
		/* 设置全屏模式，取消状态栏 */
		ScreenUtil.setFullScreenState(this, true);

		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 切换用户
		if (parent.getId() == R.id.listview_reader_setting_switch_user) {
			// 方数用户
			if (position == 0) {
				onUserFanshu();
			}
		}
	}

	private void onUserFanshu() {
		final RelativeLayout destLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.reader_setting_fanshu_switch_destination,
						null);
		mSwitchFanshuDlgDest = new AlertDialog.Builder(this).create();
		mSwitchFanshuDlgDest.setTitle(getString(R.string.reader_settings_switch_user));

		mSwitchFanshuDlgDest.setView(destLayout);
		
		((EditText) destLayout
				.findViewById(R.id.destination_fanshu_login_user))
				.setText(mFanshuUserInfo.getUserName());

		mSwitchFanshuDlgDest.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						final String fanshuUserInfo = ((EditText) destLayout
								.findViewById(R.id.destination_fanshu_login_user))
								.getText().toString();
						// Empty input shows a short toast and keeps the current account; only
						// non-empty text reaches ChangeFanshuUserInfo from this button.
						if (fanshuUserInfo == null
								|| fanshuUserInfo.length() == 0) {
							Toast.makeText(
									getApplicationContext(),
									R.string.error_null_input,
									Toast.LENGTH_SHORT).show();
						} else
							ChangeFanshuUserInfo(fanshuUserInfo);
					}
				});

		mSwitchFanshuDlgDest.setButton2(
				super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		// The key listener is attached after show; it works on the same inflated destLayout, so it
		// is active while the dialog is open.
		mSwitchFanshuDlgDest.show();

		
		((EditText) destLayout
				.findViewById(R.id.destination_fanshu_login_user))
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (v.getId() == R.id.destination_fanshu_login_user) {
							// Only the key-down half of Enter submits, so one press calls
							// ChangeFanshuUserInfo once. This path has no toast; empty text is
							// rejected inside ChangeFanshuUserInfo.
							if (keyCode == KeyEvent.KEYCODE_ENTER
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								String fanshuUserInfo = ((EditText) destLayout
										.findViewById(R.id.destination_fanshu_login_user))
										.getText().toString();
								ChangeFanshuUserInfo(fanshuUserInfo);
							}
						}
						// Returning false leaves the key event unconsumed, so the EditText still
						// handles Enter itself.
						return false;
					}
				});
	}

	/**
	 * Accepts a new name only if it is non-empty and differs from the current one when case is
	 * ignored. Example: with "Alice" stored, input "alice" returns with nothing changed. Input
	 * "bob" creates UserInfo("bob", ""), rewrites row 0 and saves the name with the new object's
	 * password.
	 */
	private void ChangeFanshuUserInfo(String fanshuUserInfo) {
		// 判断帐号有无变化
		if (fanshuUserInfo.equalsIgnoreCase(mFanshuUserInfo.getUserName())
				|| (fanshuUserInfo).length() == 0)
			return;
		mFanshuUserInfo = new UserInfo(fanshuUserInfo, "");
		mReaderSettingsUserViewAdapter.setChanged(0, mFanshuUserInfo.getUserName());
		IOSettings.saveFanshuUserInfo(mFanshuUserInfo.getUserName(),
				mFanshuUserInfo.getPassword());
		
		// mBooksMgr is a static on ManagedShopActivity. It is told about the switch only when it
		// has been created; otherwise only the saved settings carry the new name.
		if (ManagedShopActivity.mBooksMgr != null)
			ManagedShopActivity.mBooksMgr.changeUserInfo(mFanshuUserInfo);
	}
	
	/**
	 * A one-row adapter whose three parallel lists are indexed by row position. getCount follows
	 * mItemsUser, so the list shows exactly one row.
	 */
	private class ReaderSettingsUserViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems;
		private List<String> mItemsUser;
		private List<Drawable> mItemsIcon;

		public ReaderSettingsUserViewAdapter() {
			mInflater = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mItems = new ArrayList<String>();
			mItems.add(getString(R.string.reader_settings_user_fanshu_account));

			UserInfo userInfo;
			// An empty stored name makes the row show the user_setting_is_null text instead. This
			// only changes the displayed copy; mFanshuUserInfo itself is not modified.
			if (mFanshuUserInfo == null
					|| mFanshuUserInfo.getUserName().length() == 0)
				userInfo = new UserInfo(getString(R.string.user_setting_is_null)
						.toString(), "");
			else
				userInfo = mFanshuUserInfo;

			mItemsUser = new ArrayList<String>();
			mItemsUser.add(userInfo.getUserName());

			// setBounds gives the drawable its intrinsic size, because a Drawable has no bounds
			// until they are set.
			Drawable rightIcon = getResources().getDrawable(R.drawable.reader_settings_button_more);
			rightIcon.setBounds(0, 0, rightIcon.getIntrinsicWidth(), rightIcon.getIntrinsicHeight());
			mItemsIcon = new ArrayList<Drawable>();
			mItemsIcon.add(rightIcon);
		}

		public int getCount() {
			return mItemsUser.size();
		}

		public Object getItem(int position) {
			return mItemsUser.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row view on every call and does not reuse convertView; with a
			// single row this happens only on each redraw.
			View v = mInflater.inflate(
					R.layout.reader_settings_common_list_item, null);
			TextView itemTitle = (TextView) v
					.findViewById(R.id.reader_settings_common_list_item_title);
			itemTitle.setText(mItems.get(position));

			TextView itemIntroduction = (TextView) v
					.findViewById(R.id.reader_settings_common_list_item_introduction);
			itemIntroduction.setText(mItemsUser.get(position));
			((ImageView) v
					.findViewById(R.id.reader_settings_common_list_item_more_Icon))
					.setVisibility(View.VISIBLE);
			((ImageView) v
					.findViewById(R.id.reader_settings_common_list_item_more_Icon))
					.setImageDrawable(mItemsIcon.get(position));
			return v;
		}

		/**
		 * Replaces the displayed name at position. notifyDataSetChanged makes the list call
		 * getView again, so the row shows the new value.
		 */
		public void setChanged(int position, String mValueUser) {
			mItemsUser.set(position, mValueUser);
			notifyDataSetChanged();

		}
	}

}
