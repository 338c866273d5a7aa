/*
 * Lets the user view and change two stored accounts. One is an Apabi account with organization and
 * user name, shown in row 0. The other has only a user name and is shown in row 1. onCreate loads
 * both accounts before building the two-row adapter, which copies their values into parallel
 * lists. Tapping a row opens a matching dialog, and OK or Enter in its user field calls the
 * matching Change method. That method checks the input, then updates the field, the row, the saved
 * settings and the shop manager if one exists. The back button closes the screen; the finish
 * button opens ReaderShelf and then closes.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.ApabiUserInfo;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.onlineshop.managed.ManagedShopActivity;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.readershelf.ReaderShelf;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 切换用户
 * 
 */
public class ReaderSettingsSwitchUser extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Created empty and filled in place by IOSettings.loadApabiUserInfo. ChangeApabiUserInfo later
	 * mutates this same object instead of replacing it.
	 */
	private ApabiUserInfo mApabiUserInfo;
	/**
	 * Loaded from IOSettings, or a fresh UserInfo when nothing is saved. It is replaced with a new
	 * object on each accepted switch.
	 */
	private UserInfo mFanshuUserInfo;
	private ListView mReaderSettingsUserLv;
	private ReaderSettingsUserViewAdapter mReaderSettingsUserViewAdapter;
	private AlertDialog mSwitchApabiDlgDest;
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
		LinearLayout settingLayout = (LinearLayout) inflater.inflate(
				R.layout.reader_settings_switch_user, null);
		setContentView(settingLayout);

		// Both accounts must be loaded before the adapter is created below, because its
		// constructor reads mApabiUserInfo and mFanshuUserInfo.
		mApabiUserInfo = new ApabiUserInfo();
		IOSettings.loadApabiUserInfo(mApabiUserInfo);
		mFanshuUserInfo = IOSettings.loadFanshuUserInfo();
		// Nothing is saved before the first switch; an empty account stands in.
		if (mFanshuUserInfo == null)
			mFanshuUserInfo = new UserInfo();

		mReaderSettingsUserLv = (ListView) settingLayout
				.findViewById(R.id.listview_reader_setting_switch_user);
		mReaderSettingsUserLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsUserLv.setOnItemClickListener(this);
		mReaderSettingsUserViewAdapter = new ReaderSettingsUserViewAdapter();
		mReaderSettingsUserLv.setAdapter(mReaderSettingsUserViewAdapter);
		// btnBack and btnFinish are declared at the end of the class. Back only closes this
		// screen; finish also starts ReaderShelf first.
		btnBack = ((Button) settingLayout.findViewById(R.id.button_back));
		btnBack.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnFinish = (Button) settingLayout.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Starts the shelf and then finishes this activity, so pressing back from the
				// shelf does not return to the account screen.
				Intent urIntent = new Intent(ReaderSettingsSwitchUser.this,
						ReaderShelf.class);
				startActivity(urIntent);

				finish();
			}
		});
	}

	public void onStart() {
		/* 设置全屏模式，取消状态栏 */
		ScreenUtil.setFullScreenState(this, true);

		super.onStart();
	}

	/**
	 * Row positions match the adapter lists: 0 is the Apabi account and 1 is the other account.
	 * Any other position does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 切换用户
		if (parent.getId() == R.id.listview_reader_setting_switch_user) {
			// apabi用户
			if (position == 0) {
				onUserApabi();
			}

			// 方数用户
			if (position == 1) {
				onUserFanshu();
			}
		}
	}

	private void onUserApabi() {
		final RelativeLayout destLayout = (RelativeLayout) getLayoutInflater()
				.inflate(R.layout.reader_setting_apabi_switch_destination,
						null);
		mSwitchApabiDlgDest = new AlertDialog.Builder(this).create();
		mSwitchApabiDlgDest.setTitle(getString(R.string.reader_settings_switch_user));

		mSwitchApabiDlgDest.setView(destLayout);
		
		((EditText) destLayout.findViewById(R.id.destination_login_organization))
				.setText(mApabiUserInfo.organization);
		((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
				.setText(mApabiUserInfo.user);
		// OK passes both fields unchecked. Empty values are rejected silently inside
		// ChangeApabiUserInfo; unlike the single-account screen, no toast is shown.
		mSwitchApabiDlgDest.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						final String organization = ((EditText) destLayout
								.findViewById(R.id.destination_login_organization))
								.getText().toString();
						final String user = ((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
						.getText().toString();
						ChangeApabiUserInfo(organization, user);
					}
				});

		mSwitchApabiDlgDest.setButton2(
				super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		mSwitchApabiDlgDest.show();

		((EditText) destLayout
				.findViewById(R.id.destination_login_organization))
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Enter in the organization field does not submit. It sets the field's
						// text to its current content, and returning false lets the EditText
						// handle the key as usual.
						if (v.getId() == R.id.destination_login_organization) {
							if (keyCode == KeyEvent.KEYCODE_ENTER) {

								String mStrOrg = ((EditText) v).getText()
										.toString();

								((EditText) v).setText(mStrOrg);
							}
						}
						return false;
					}
				});

		// 在用户名输入框中按回车即提交
		((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
			.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (v.getId() == R.id.destination_apabi_login_user) {
						// This checks only the key code and not the action, so one Enter press can
						// call ChangeApabiUserInfo on both key down and key up. The second call
						// finds the values already stored and returns early.
						if (keyCode == KeyEvent.KEYCODE_ENTER) {
							final String organization = ((EditText) destLayout
									.findViewById(R.id.destination_login_organization))
									.getText().toString();
							final String user = ((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
							.getText().toString();
							ChangeApabiUserInfo(organization, user);
						}
					}
					return false;
				}
			});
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
		// Unlike the single-account screen, OK here has no empty-input toast. An empty name is
		// dropped silently inside ChangeFanshuUserInfo.
		mSwitchFanshuDlgDest.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						final String fanshuUserInfo = ((EditText) destLayout
								.findViewById(R.id.destination_fanshu_login_user))
								.getText().toString();

						ChangeFanshuUserInfo(fanshuUserInfo);
					}
				});

		mSwitchFanshuDlgDest.setButton2(
				super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

		mSwitchFanshuDlgDest.show();

		// 在用户名输入框中按回车即提交
		((EditText) destLayout
				.findViewById(R.id.destination_fanshu_login_user))
				.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (v.getId() == R.id.destination_fanshu_login_user) {
							// As with the Apabi field, both the key-down and key-up events of
							// Enter reach ChangeFanshuUserInfo. The repeat is ignored because the
							// name then matches the stored one.
							if (keyCode == KeyEvent.KEYCODE_ENTER) {
								String fanshuUserInfo = ((EditText) destLayout
										.findViewById(R.id.destination_fanshu_login_user))
										.getText().toString();
								ChangeFanshuUserInfo(fanshuUserInfo);
							}
						}
						return false;
					}
				});
	}

	/**
	 * Skips names that are empty or match the current one when case is ignored. Otherwise it
	 * replaces mFanshuUserInfo, updates row 1's user text and saves the name with an empty
	 * password.
	 */
	private void ChangeFanshuUserInfo(String fanshuUserInfo) {
		// 判断帐号有无变化
		if (fanshuUserInfo.equalsIgnoreCase(mFanshuUserInfo.getUserName())
				|| (fanshuUserInfo).length() == 0)
			return;
		mFanshuUserInfo = new UserInfo(fanshuUserInfo, "");
		// For position 1, setChanged ignores the organization argument, so the "" passed here is
		// never used.
		mReaderSettingsUserViewAdapter.setChanged(1, "",
				mFanshuUserInfo.getUserName());
		IOSettings.saveFanshuUserInfo(mFanshuUserInfo.getUserName(), "");

		// The static ManagedShopActivity manager is updated only when it already exists.
		if (ManagedShopActivity.mBooksMgr != null)
			ManagedShopActivity.mBooksMgr.changeUserInfo(mFanshuUserInfo);
	}

	/**
	 * Needs both values non-empty and rejects the change only when both match the stored pair,
	 * ignoring case. Example: with "ABC"/"x" stored, input "abc"/"X" returns, while "abc"/"y" is
	 * accepted because the user differs. An accepted change keeps the casing just typed.
	 */
	private void ChangeApabiUserInfo(String organization, String user) {
		// 判断帐号有无变化
		if (organization.length() == 0 || user.length() == 0)
			return;

		// Checking emptiness first means a blank field never reaches this comparison, even if the
		// stored value is also blank.
		if (organization.equalsIgnoreCase(mApabiUserInfo.organization)
				&& user.equalsIgnoreCase(mApabiUserInfo.user))
			return;

		// The fields are written in place before the adapter and settings are updated, so both
		// read the new values from mApabiUserInfo.
		mApabiUserInfo.organization = organization;
		mApabiUserInfo.user = user;

		mReaderSettingsUserViewAdapter.setChanged(0, mApabiUserInfo.organization,
				mApabiUserInfo.user);
		IOSettings.saveApabiUserInfo(mApabiUserInfo.organization,
				mApabiUserInfo.user);

		// The Apabi shop manager is static and updated only when it has been created; otherwise
		// the new account takes effect only through the saved settings.
		if (ApabiShopActivity.mApabiBooksMgr != null){
			ApabiShopActivity.mApabiBooksMgr.changeUserInfo(organization, user);
		}
			
	}

	/**
	 * A two-row adapter built on five parallel lists. Every list has one entry per row, and
	 * getView reads each list at the same position, so any new row needs an entry in all five
	 * lists.
	 */
	private class ReaderSettingsUserViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mItems;
		private List<String> mItemsOrganization;
		private List<String> mItemsUser;
		private List<String> mItemsOrganizationContent;
		private List<String> mItemsUserContent;

		public ReaderSettingsUserViewAdapter() {
			mInflater = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			mItems = new ArrayList<String>();
			mItems.add(getString(R.string.online_shop_apabi));
			mItems.add(getString(R.string.online_shop_fanshu));

			mItemsOrganization = new ArrayList<String>();
			mItemsOrganization
					.add(getString(R.string.reader_settings_user_apabi_organization));
			// Row 1 has no organization. This entry and the matching one in
			// mItemsOrganizationContent exist only to keep the lists two entries long, and getView
			// clears that row's organization area anyway.
			mItemsOrganization.add("\0");

			mItemsUser = new ArrayList<String>();
			mItemsUser.add(getString(R.string.reader_settings_user_name));
			mItemsUser.add(getString(R.string.reader_settings_user_name));

			mItemsOrganizationContent = new ArrayList<String>();
			mItemsOrganizationContent.add(mApabiUserInfo.organization);
			mItemsOrganizationContent.add("\0");

			mItemsUserContent = new ArrayList<String>();
			mItemsUserContent.add(mApabiUserInfo.user);
			mItemsUserContent.add(mFanshuUserInfo.getUserName());
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh view on every call without reusing convertView. It fills the title,
		 * both labels and both values from the lists at the same position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = mInflater.inflate(
					R.layout.reader_settings_switch_user_listview, null);
			TextView itemTitle = (TextView) v
					.findViewById(R.id.reader_settings_user_item_title);
			itemTitle.setText(mItems.get(position));

			TextView itemIntroduction = (TextView) v
					.findViewById(R.id.reader_settings_user_item_login_orgination);
			itemIntroduction.setText(mItemsOrganization.get(position));
			itemIntroduction = (TextView) v
					.findViewById(R.id.reader_settings_user_item_login_user);
			itemIntroduction.setText(mItemsUser.get(position));

			itemIntroduction = (TextView) v
					.findViewById(R.id.reader_settings_user_item_login_orgination_content);
			itemIntroduction.setText(mItemsOrganizationContent.get(position));
			itemIntroduction = (TextView) v
					.findViewById(R.id.reader_settings_user_item_login_user_content);
			itemIntroduction.setText(mItemsUserContent.get(position));
			// For row 1 the organization container is emptied, so that row shows no organization
			// label or value.
			if (position == 1){
				LinearLayout lltmp = (LinearLayout)v.findViewById(R.id.reader_settings_user_item_orgcontent);
				lltmp.removeAllViews();
			}

			return v;
		}

		/**
		 * Only position 0 stores mValueOrg; any other position updates just the user value.
		 * Example: setChanged(1, "", "bob") leaves row 1's organization entry untouched.
		 */
		public void setChanged(int position, String mValueOrg, String mValueUser) {
			if (position == 0)
				mItemsOrganizationContent.set(position, mValueOrg);
			mItemsUserContent.set(position, mValueUser);
			notifyDataSetChanged();

		}
	}

	/**
	 * Kept as fields so the listeners wired in onCreate act on the buttons of the inflated layout.
	 */
	private Button btnBack;
	private Button btnFinish;
}
