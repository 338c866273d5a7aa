/*
 * Shows a one-row settings list for the user's account. Tapping that row opens a dialog whose
 * organization and user fields are prefilled from an ApabiUserInfo loaded through IOSettings.
 * Either the dialog's OK button or Enter in the user field, with both fields non-empty, calls
 * ChangeApabiUserInfo. That method skips a pair equal to the current one, ignoring case. Otherwise
 * it updates the in-memory info, the row text and the saved settings, and passes the pair to the
 * shop's books manager when that static field is set.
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.apabi.domain.ApabiUserInfo;
import com.galvovex.apabi.onlineshop.apabi.ApabiShopActivity;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.util.IOSettings;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item-click listener for the account list.
 */
public class ReaderSettingsSwitchApabiUser extends Activity implements
		OnItemClickListener {

	private Button btnBack = null;
	private Button btnFinish = null;

	private ApabiUserInfo mApabiUserInfo;

	/**
	 * Replaced by a freshly built dialog on every tap of the account row.
	 */
	private AlertDialog mSwitchApabiDlgDest;
	
	private ListView mReaderSettingsUserLv;
	private ReaderSettingsUserViewAdapter mReaderSettingsUserViewAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.setFullScreenState(this, false);
		final LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout Viewer = (LinearLayout) inflater.inflate(
				R.layout.reader_settings_switch_user, null);
		setContentView(Viewer);

		// Loaded before the adapter is created, because the adapter's constructor reads
		// mApabiUserInfo to build its row text.
		mApabiUserInfo = new ApabiUserInfo();
		IOSettings.loadApabiUserInfo(mApabiUserInfo);
		
		mReaderSettingsUserLv= (ListView)Viewer.findViewById(R.id.listview_reader_setting_switch_user);
		mReaderSettingsUserLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsUserLv.setOnItemClickListener(this);
		mReaderSettingsUserViewAdapter = new ReaderSettingsUserViewAdapter();
		mReaderSettingsUserLv.setAdapter(mReaderSettingsUserViewAdapter);

		btnBack = (Button)Viewer.findViewById(R.id.button_back);
		btnBack.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		btnFinish = (Button)Viewer.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(ActivityCode.RESULTCODE_FINISH);
				finish();
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Each start passes true to setFullScreenState, while onCreate passed false.
	 */
	@Override
	public void onStart() {
		ScreenUtil.setFullScreenState(this, true);
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Clicks from any other list are ignored, and only row 0 exists, so only it opens the
		// dialog.
		if (!(parent.getId() == R.id.listview_reader_setting_switch_user))
			return;
		
		if (position == 0) {
			onUserApabi();
		}
	}

	private void onUserApabi() {
		
		final RelativeLayout destLayout = (RelativeLayout) this
				.getLayoutInflater().inflate(
						R.layout.reader_setting_apabi_switch_destination, null);
		// A new dialog and layout are built each time, so the fields always start from the current
		// mApabiUserInfo.
		mSwitchApabiDlgDest = new AlertDialog.Builder(ReaderSettingsSwitchApabiUser.this)
				.create();		
		// 设置Title的内容
		mSwitchApabiDlgDest.setTitle(getString(R.string.reader_settings_switch_user));
		// 设置要显示的View
		mSwitchApabiDlgDest.setView(destLayout);

		((EditText) destLayout.findViewById(R.id.destination_login_organization))
				.setText(this.mApabiUserInfo.organization);
		((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
				.setText(this.mApabiUserInfo.user);

		// AlertDialog buttons close the dialog after their handler runs, so an empty field shows
		// the toast and the dialog still closes.
		mSwitchApabiDlgDest.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String organization = ((EditText) destLayout
								.findViewById(R.id.destination_login_organization))
								.getText().toString();
						String user = ((EditText) destLayout
								.findViewById(R.id.destination_apabi_login_user))
								.getText().toString();
						// getText().toString() does not return null, so in practice only the
						// emptiness checks decide here.
						if ((organization == null) || (organization.length() == 0)
								|| (user == null) || (user.length() == 0)) {
							Toast.makeText(getApplicationContext(),
									R.string.error_null_input, Toast.LENGTH_SHORT)
									.show();
						} else {
							ChangeApabiUserInfo(organization, user);
						}
					}
				});
		// Cancel only dismisses the dialog; nothing is saved.
		mSwitchApabiDlgDest.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		// The key listeners below are attached after show, on the same inflated views the dialog
		// displays.
		mSwitchApabiDlgDest.show();

		((EditText) destLayout.findViewById(R.id.destination_login_organization))
				.setOnKeyListener(new OnKeyListener() {
					// Enter in the organization field only resets the text to itself. Returning
					// false lets the key event continue to normal handling.
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((v.getId() == R.id.destination_login_organization)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							String mStrOrg = ((EditText) v).getText().toString();
							((EditText) v).setText(mStrOrg);
						}
						return false;
					}
				});

		((EditText) destLayout.findViewById(R.id.destination_apabi_login_user))
				.setOnKeyListener(new OnKeyListener() {
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((v.getId() == R.id.destination_apabi_login_user)
								&& (keyCode == KeyEvent.KEYCODE_ENTER)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							// Enter in the user field applies the same validation as OK but does
							// not close the dialog. Its empty-input toast is shown for the long
							// duration instead of the short one.
							String organization = ((EditText) destLayout
									.findViewById(R.id.destination_login_organization))
									.getText().toString();
							String user = ((EditText) destLayout
									.findViewById(R.id.destination_apabi_login_user))
									.getText().toString();
							if ((organization == null)
									|| (organization.length() == 0)
									|| (user == null) || (user.length() == 0)) {
								Toast.makeText(getApplicationContext(),
										R.string.error_null_input, Toast.LENGTH_LONG)
										.show();
							} else {
								ChangeApabiUserInfo(organization, user);
							}
						}
						return false;
					}
				});
	}
	
	/**
	 * Repeats the emptiness guard for direct callers. An unchanged pair, compared ignoring case,
	 * returns early, so changing only letter case is never saved.
	 */
	private void ChangeApabiUserInfo(String organization, String user) {
		if ((organization.length() == 0) || (user.length() == 0))
			return;
		if ((organization.equalsIgnoreCase(this.mApabiUserInfo.organization) && user
				.equalsIgnoreCase(this.mApabiUserInfo.user))) {
			return;
		}
		this.mApabiUserInfo.organization = organization;
		this.mApabiUserInfo.user = user;
		
		// Row 0 is the only row, so its description text is replaced with the new pair.
		mReaderSettingsUserViewAdapter.setChanged(0, this.mApabiUserInfo.organization, this.mApabiUserInfo.user);
		IOSettings.saveApabiUserInfo(this.mApabiUserInfo.organization,
				this.mApabiUserInfo.user);
		// The static books manager is told about the new user only when it is non-null; the saved
		// settings are written either way.
		if (ApabiShopActivity.mApabiBooksMgr != null)
		{
			ApabiShopActivity.mApabiBooksMgr.changeUserInfo(organization, user);
		}

	}
	
	/**
	 * Keeps parallel single-element lists for the row title, the description text and the icon,
	 * all indexed by row position.
	 */
	private class ReaderSettingsUserViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String> mItems;
		private List<Drawable> mItemsIcon;
		private List<String> mItemsUserOrganization;

		public ReaderSettingsUserViewAdapter() {
			super();

			mInflater = (LayoutInflater) getBaseContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			mItems = new ArrayList<String>();
			mItems.add(getString(R.string.reader_settings_user_apabi_account));
			
			mItemsUserOrganization = new ArrayList<String>();
			String mStrInit;
			// A null or empty organization or user, either one, shows the placeholder text instead
			// of the joined pair.
			if ((mApabiUserInfo.organization == null)
					|| (mApabiUserInfo.organization.length() == 0)
					|| (mApabiUserInfo.user == null)
					|| (mApabiUserInfo.user.length() == 0)) {
				mStrInit = (getString(R.string.user_setting_is_null))
						.toString();
			} else {
				mStrInit = (mApabiUserInfo.organization
						+ getString(R.string.separator) + mApabiUserInfo.user);
			}
			mItemsUserOrganization.add(mStrInit);

			Drawable mIcon1 = getResources().getDrawable(
					R.drawable.reader_settings_button_more);
			// Explicit bounds give the drawable its intrinsic size.
			mIcon1.setBounds(0, 0, mIcon1.getIntrinsicWidth(),
					mIcon1.getIntrinsicHeight());
			mItemsIcon = new ArrayList<Drawable>();
			mItemsIcon.add(mIcon1);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view on every call and ignores convertView; with a single row this
			// costs little.
			View convertView_item = mInflater.inflate(R.layout.reader_settings_common_list_item, null);
			// 设置条目文本
			((TextView) convertView_item.findViewById(R.id.reader_settings_common_list_item_title)).setText(this.mItems
					.get(position));
			// 设置条目提示文本
			((TextView) convertView_item.findViewById(R.id.reader_settings_common_list_item_introduction)).setText(this.mItemsUserOrganization
					.get(position));

			// 显示更多图标
			((ImageView) convertView_item.findViewById(R.id.reader_settings_common_list_item_more_Icon))
					.setVisibility(View.VISIBLE);
			// 设置条目图标
			((ImageView) convertView_item.findViewById(R.id.reader_settings_common_list_item_more_Icon))
					.setImageDrawable(this.mItemsIcon.get(position));
			return convertView_item;
		}

		/**
		 * The placeholder appears only when both values are empty; if only one is empty, the
		 * separator still joins them. ChangeApabiUserInfo always passes two non-empty values, so
		 * from there the pair is always joined.
		 */
		public void setChanged(int position, String mValueOrg, String mValueUser) {
			String mStrValue;
			if (((mValueOrg == null) || (mValueOrg.length() == 0))
					&& ((mValueUser == null) || (mValueUser.length() == 0))) {
				mStrValue = getString(R.string.user_setting_is_null);
			} else {
				mStrValue = (mValueOrg + getString(R.string.separator) + mValueUser);

			}
			this.mItemsUserOrganization.set(position, mStrValue);

			notifyDataSetChanged();
		}
	}
}
