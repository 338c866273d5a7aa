/*
 * Shows the reader's common settings as four stacked lists: a status-bar toggle, general reading
 * options, a fixed-layout zoom option and reflow options. Each list has an inner BaseAdapter that
 * caches its titles, descriptions and current value labels. onItemClick routes a tap by the list's
 * view id and the row position to a radio-button dialog, the brightness dialog or a child settings
 * activity. Confirming a dialog writes the choice into the shared SettingsInfo singleton and
 * pushes the new label back into the adapter. The hyphenation language read at startup is compared
 * again on exit, and a difference flags settings, deletes cached files and notifies
 * ReaderDataEntry.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.apabi.domain.ViewDefinitions;
import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.domain.settings.SlideEvent;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.view.reusable.ScreenBrightnessDlg;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * One activity instance is the click listener for all four lists, so onItemClick has to tell the
 * lists apart by the parent view's id before it reads the row position.
 */
public class ReaderSettingsCommonActivity extends Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * Row indexes of the second general list; they must match the order in which
	 * ReaderSettingsNormalViewAdapterTwo adds its five rows, so reordering that constructor means
	 * renumbering these constants too.
	 */
	private static final int TURN_PAGE_ANIMATION_MENU_POSITION = 0;
	private static final int CLICK_AREA_TURN_PAGE_MENU_POSITION = 1;
    private static final int SLIDE_VERTICAL_RADIO_MENU_POSITION = 2;
	private static final int SCREEN_BRIGHTNESS_MENU_POSITION = 3;
	private static final int SCREEN_ORIENTATION_MENU_POSITION = 4;
	/**
	 * Row indexes of the reflow list, matching ReaderSettingsReflowViewAdapter's order: theme,
	 * page margin, then hyphenation language.
	 */
	private static final int REFLOW_THEME_POSITION = 0;
	private static final int REFLOW_PAGE_MARGIN_POSITION = 1;
	private static final int REFLOW_HYPHEN_LANGUAGE = 2;
	/**
	 * Only row of the fixed-layout list; the same index is passed to the fixed adapter's
	 * setTextChanged when the zoom dialog is confirmed.
	 */
	private static final int ZOOM_TYPE_FOR_LANDSCAPE = 0;
    /**
     * Only row of the first general list, which holds the system status bar toggle.
     */
    private static final int SHOW_SYSTEM_STATE_BAR_MENU_POSITION = 0;

    /**
     * Alias for this activity, used as the Context for dialogs, inflation and intents, and
     * captured by the inner adapters and listeners.
     */
    private Activity mContext = this;
    private ListView mReaderSettingsFixedLv;
    private ListView mReaderSettingsReflowLv;

    private ReaderSettingsNormalViewAdapter mReaderSettingsNormalViewAdapter;
	private ReaderSettingsNormalViewAdapterTwo mReaderSettingsNormalViewAdapterTwo;
	private ReaderSettingsFixedViewAdapter mReaderSettingsFixedViewAdapter;
    private ReaderSettingsReflowViewAdapter mReaderSettingsReflowViewAdapter;
	private ListView mReaderSettingsNormalLv;
	private ListView mReaderSettingsNormalLvTwo;
	/**
	 * Set once at the end of init and not updated afterwards, so refreshDrdState compares the
	 * current language against the value at screen creation, not against the last confirmed
	 * choice.
	 */
	private int hyphen =0;//用来判断连字状态是否有改变

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All view setup happens in init; nothing reads savedInstanceState, so a recreated
		// activity rebuilds its labels from SettingsInfo rather than from saved UI state.
		init();
	}



	/**
	 * 常用设置界面初始化
	 */
    private void init() {

        // requestWindowFeature has to run before setContentView, otherwise Android throws an
        // AndroidRuntimeException; that is why it comes first here.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// onStart later calls setFullScreenState with true, so the state set here only lasts until
		// the activity starts.
		ScreenUtil.setFullScreenState(ReaderSettingsCommonActivity.this, false);
		// Inflated with a null parent and then set as the content view; every list and button
		// below is found inside this root layout.
		LinearLayout settingLayout = (LinearLayout) View.inflate(this, R.layout.reader_settings_common, null);
		this.setContentView(settingLayout);

		//阅读设置   第一个
		mReaderSettingsNormalLv = (ListView) settingLayout.findViewById(R.id.listview_reader_setting_common_normal);
		mReaderSettingsNormalLv.setVerticalScrollBarEnabled(false);
		// The click listener is this activity; onItemClick checks
		// R.id.listview_reader_setting_common_normal to route taps from this list.
		mReaderSettingsNormalLv.setOnItemClickListener(this);
		// The adapter constructors read SettingsInfo when they are built, so the labels shown
		// reflect the stored settings at creation time; later edits are pushed in with
		// setTextChanged, setIconChanged or setChanged.
		mReaderSettingsNormalViewAdapter = new ReaderSettingsNormalViewAdapter();
		mReaderSettingsNormalLv.setAdapter(mReaderSettingsNormalViewAdapter);

		//阅读设置   第二个
		mReaderSettingsNormalLvTwo = (ListView) settingLayout.findViewById(R.id.listview_reader_setting_common_normal_second);
		mReaderSettingsNormalLvTwo.setVerticalScrollBarEnabled(false);
		mReaderSettingsNormalLvTwo.setFooterDividersEnabled(false);
		mReaderSettingsNormalLvTwo.setOnItemClickListener(this);
		mReaderSettingsNormalViewAdapterTwo=new  ReaderSettingsNormalViewAdapterTwo();
		mReaderSettingsNormalLvTwo.setAdapter(mReaderSettingsNormalViewAdapterTwo);

		//固定版式设置   第三个
		mReaderSettingsFixedLv = (ListView) settingLayout.findViewById(R.id.listview_reader_setting_common_fixed);
		mReaderSettingsFixedLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsFixedLv.setFooterDividersEnabled(false);
		mReaderSettingsFixedLv.setOnItemClickListener(this);
		mReaderSettingsFixedViewAdapter = new ReaderSettingsFixedViewAdapter();
		mReaderSettingsFixedLv.setAdapter(mReaderSettingsFixedViewAdapter);

		//流式版式设置    第四个
		mReaderSettingsReflowLv = (ListView) settingLayout.findViewById(R.id.listview_reader_setting_common_reflow);
		mReaderSettingsReflowLv.setVerticalScrollBarEnabled(false);
		mReaderSettingsReflowLv.setOnItemClickListener(this);
		mReaderSettingsReflowViewAdapter = new ReaderSettingsReflowViewAdapter();
		mReaderSettingsReflowLv.setAdapter(mReaderSettingsReflowViewAdapter);

		//返回按钮
		Button btnBack = (Button) settingLayout.findViewById(R.id.button_back);
        // Back leaves without setting a result, so the caller receives the default
        // RESULT_CANCELED; the hyphenation check still runs first.
        btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDrdState();
				mContext.finish();
			}
		});

		//完成按钮
		Button btnFinish = (Button) settingLayout.findViewById(R.id.button_finish);
		// Finish leaves with RESULTCODE_FINISH so the caller can tell a confirmed exit from a
		// plain back; onActivityResult here relies on the same code to close the chain of settings
		// screens.
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshDrdState();
				mContext.setResult(ActivityCode.RESULTCODE_FINISH);
				mContext.finish();
			}
		});


		// Snapshot of the hyphenation language for refreshDrdState. It is read after the reflow
		// adapter has already read the same value for its label, so both start from the same
		// stored setting.
		hyphen = SettingsInfo.getInstance().getCommonSettings().getHyphen()
				.getLanguage();
		// SCREEN_ORIENTATION_USER lets this screen follow the user's device orientation
		// preference, independent of the orientation choice stored in the common settings.
		mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is ignored: any child activity that returns RESULTCODE_FINISH makes
		// this screen run the hyphenation check and finish with the same code, so pressing Finish
		// in a child closes this screen as well.
		if (resultCode == ActivityCode.RESULTCODE_FINISH) {
			//有变化，关闭此界面
			refreshDrdState();
			mContext.setResult(ActivityCode.RESULTCODE_FINISH);
			mContext.finish();
		}
	}

	/**
	 * 记录页面
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics agent records the time
		// this screen is visible.
		MobclickAgent.onPause(this);// umeng统计：结束记录界面
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// The full-screen state is applied before super.onStart, each time the activity becomes
		// visible, including returns from child activities.
		ScreenUtil.setFullScreenState(this, true);
		super.onStart();
	}


	/**
	 * 恢复页面
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// umeng统计：开始记录界面
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onRestart runs when this screen comes back from a child activity such as the theme or
		// click-area screen; those children change settings this screen cannot observe directly,
		// so their labels are re-read here.
		setChanged();
	}

	/**
	 * 设置List项的监听器
	 */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each branch returns or ends the if chain, so a tap is handled only by the branch of the
		// list it came from.
		if (parent.getId() == R.id.listview_reader_setting_common_normal) {
			if (position == SHOW_SYSTEM_STATE_BAR_MENU_POSITION) {
				this.onShowSysStatusBar(position);
			}
            return;
        }

		//阅读设置  第二个
		else if (parent.getId() == R.id.listview_reader_setting_common_normal_second) {
			// The checks are separate ifs, but the positions are distinct constants, so at most
			// one of them fires for a given tap. Page animation and vertical slide share
			// onDlgShow, which uses the position to pick its title and options.
			if (position == TURN_PAGE_ANIMATION_MENU_POSITION) {
				this.onDlgShow(position);
			}
			if (position == CLICK_AREA_TURN_PAGE_MENU_POSITION) {
				// The click-area screen edits the setting itself; its label here is refreshed by
				// setChanged when onRestart runs on return.
				Intent urIntent = new Intent(mContext, ReaderSettingsTurnPageAreaOnClick.class);
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_READING_GESTURE_SETTINGS);
			}
			if(position == SLIDE_VERTICAL_RADIO_MENU_POSITION) {
				this.onDlgShow(position);
			}
			if (position == SCREEN_BRIGHTNESS_MENU_POSITION) {
				// The brightness row opens ScreenBrightnessDlg; its listener writes the new value
				// text back into this row.
				this.onScreenLight(position);
			}
			if (position == SCREEN_ORIENTATION_MENU_POSITION) {// 屏幕方向
				this.onScreenOrientation(position);
			}
			return;
		} else if (parent.getId() == R.id.listview_reader_setting_common_fixed) {
			// Positions other than the zoom row fall through to default and do nothing.
			switch (position) {
			case ZOOM_TYPE_FOR_LANDSCAPE:
				this.onSetZoomTypeOnLandscapeForFixedtype(position);//点击修改页面放大模式
				break;
			default:
				break;
			}
		} else if (parent.getId() == R.id.listview_reader_setting_common_reflow) {
			switch (position) {
			case REFLOW_THEME_POSITION:
				// 主题
				Intent urIntent = new Intent(mContext,
						ReaderSettingsThemeActivity.class);
				// The theme screen stores the theme itself; this screen's label is refreshed from
				// SettingsInfo in onRestart.
				startActivityForResult(urIntent, ActivityCode.REQUESTCODE_THEME_SETTINGS);
				break;
			case REFLOW_PAGE_MARGIN_POSITION:
				// 页边距
				Intent intentPageMargin = new Intent(mContext,
						ReaderSettingsPageMargin.class);
				// The page margin row shows an empty value label, so nothing on this screen is
				// refreshed after that child returns.
				startActivityForResult(intentPageMargin, ActivityCode.REQUESTCODE_PAGE_MARGIN_SETTINGS);
				break;
			case REFLOW_HYPHEN_LANGUAGE:
				this.onHyphenLanguage(position);
				break;
			default:
				break;
			}
		}
	}


    /**
     * Toggles the stored flag between STATE_ON and STATE_OFF and swaps the row icon to match.
     * Example: stored STATE_ON gives the off icon and stores STATE_OFF; any other stored value
     * gives the on icon and keeps the default STATE_ON. The write happens immediately on tap, with
     * no dialog or cancel step.
     */
    private void onShowSysStatusBar(int position) {
        int showSysStatusBar = SettingsInfo.getInstance().getCommonSettings().getShowSystemStatus();

        int showSysStatusBarTemp = SettingsBaseInfo.STATE_ON;
        if (showSysStatusBar == SettingsBaseInfo.STATE_ON) {
            mReaderSettingsNormalViewAdapter.setIconChanged(position, getResources().getDrawable(R.drawable.button_gesture_page_off));
            showSysStatusBarTemp = SettingsBaseInfo.STATE_OFF;
        } else {
            mReaderSettingsNormalViewAdapter.setIconChanged(position, getResources().getDrawable(R.drawable.button_gesture_page_on));
        }

        SettingsInfo.getInstance().getCommonSettings().setShowSystemStatus(showSysStatusBarTemp);
    }

	/**
	 * 阅读、流式设置显示内容修改
	 */
	private void setChanged() {
		mReaderSettingsReflowViewAdapter.setTextChanged(REFLOW_THEME_POSITION, this.getThemeString());
		mReaderSettingsNormalViewAdapterTwo.setTextChanged(CLICK_AREA_TURN_PAGE_MENU_POSITION, this.getClickTurnPageArea());
	}

	/**
	 * Maps a stored on/off flag to the toggle icon: STATE_OFF gives the off drawable, and any
	 * other value gives the on drawable. The first general adapter uses it for its initial icon.
	 */
	private Drawable getIcon(int booleanItem) {
    	Drawable icon;
        if (booleanItem == SettingsBaseInfo.STATE_OFF) {
            icon = getResources().getDrawable(R.drawable.button_gesture_page_off);
        } else {
            icon = getResources().getDrawable(R.drawable.button_gesture_page_on);
        }
        return icon;
    }

	/**
	 * 页面放大模式，点击修改单选框的选择
	 */
	private void onSetZoomTypeOnLandscapeForFixedtype(final int position) {


		// Inflated with a null parent because the AlertDialog becomes the view's container through
		// setView.
		LinearLayout pageZoomLayout = (LinearLayout) this.getLayoutInflater()
				.inflate(R.layout.reader_settings_common_mode_dlg, null);

		AlertDialog pageZoomDlg = new AlertDialog.Builder(mContext).create();

		pageZoomDlg.setTitle(this
				.getString(R.string.reader_settings_page_zoom_type_for_landscape_description));
		pageZoomDlg.setView(pageZoomLayout);

		final RadioButton pageZoomFitWidth = (RadioButton) pageZoomLayout
				.findViewById(R.id.reader_common_mode_one);

		final RadioButton pageZoomFitPage = (RadioButton) pageZoomLayout
				.findViewById(R.id.reader_common_mode_two);

		pageZoomFitWidth.setText(this
				.getString(R.string.reader_settings_page_zoom_percent_fit_width));// 按版式宽度缩放
		pageZoomFitPage.setText(this
				.getString(R.string.reader_settings_page_zoom_percent_fit_page));// 按页面缩放

		if (SettingsInfo.getInstance().getCommonSettings()
				.getZoomTypeForLandscapeView() == ViewDefinitions.PAGEZOOM_FIT_WIDTH) {
			pageZoomFitWidth.setChecked(true);
		} else {
			pageZoomFitPage.setChecked(true);
		}
        // Sets D-pad down navigation from either option to the view with the dialog layout's id,
        // so key users can move focus off the radio buttons.
        pageZoomFitWidth.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);
        pageZoomFitPage.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);

		// setButton and setButton2 are the older AlertDialog calls for the positive and negative
		// buttons; the listener runs when the user confirms.
		pageZoomDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Both the global and the common-settings change flags are raised on every
						// OK, even when the already stored option is confirmed again.
						SettingsInfo.getInstance().setChanges(true);
						SettingsInfo.getInstance().getCommonSettings().setChanges(true);
						int zoomTypeForLandscape;
						// Only two outcomes exist: when the fit-width button is not checked,
						// fit-page is stored, so the label and the stored value always agree.
						if (pageZoomFitWidth.isChecked()) {
							mReaderSettingsFixedViewAdapter.setTextChanged(position, getResources().getString(R.string.reader_settings_page_zoom_percent_fit_width));
							zoomTypeForLandscape = ViewDefinitions.PAGEZOOM_FIT_WIDTH;

						} else {
							mReaderSettingsFixedViewAdapter.setTextChanged(position, getResources().getString(R.string.reader_settings_page_zoom_percent_fit_page));
							zoomTypeForLandscape = ViewDefinitions.PAGEZOOM_FIT_PAGE;
						}
						SettingsInfo.getInstance().getCommonSettings().setZoomTypeForLandscapeView(zoomTypeForLandscape);
					}

				});
		pageZoomDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}

				});

		pageZoomDlg.show();
	}

	/**
	 * 返回更新后的主题字符串
	 * @return
	 */
	private String getThemeString() {
		int currentModel = SettingsInfo.getInstance().getCommonSettings().getTheme();
		switch (currentModel) {
			case SettingsBaseInfo.REFLOW_THEME_WHITE:
				// 白色模式
				return getResources().getString(
						R.string.reader_settings_reflow_theme_white);
			case SettingsBaseInfo.REFLOW_THEME_DEFALT:
				// 默认模式
				return getResources().getString(
						R.string.reader_settings_reflow_theme_default);
			case SettingsBaseInfo.REFLOW_THEME_NIGHT:
				// 夜间模式
				return getResources().getString(
						R.string.reader_settings_reflow_theme_night);
			case SettingsBaseInfo.REFLOW_THEME_GREEN:
				// 护眼绿
				return getResources().getString(
						R.string.reader_settings_reflow_theme_green);
			case SettingsBaseInfo.REFLOW_THEME_PINK:
				// 粉色
				return getResources().getString(
						R.string.reader_settings_reflow_theme_pink);
			case SettingsBaseInfo.REFLOW_THEME_YELLOW:
				// 女王黄
				return getResources().getString(
						R.string.reader_settings_reflow_theme_yellow);
			case SettingsBaseInfo.REFLOW_THEME_BLUE:
				// 蓝色
				return getResources().getString(
						R.string.reader_settings_reflow_theme_blue);
			case SettingsBaseInfo.REFLOW_THEME_RICE_YELLOW:
				// 米白
				return getResources().getString(
						R.string.reader_settings_reflow_theme_rice_yellow);
			case SettingsBaseInfo.REFLOW_THEME_LAMBSKIN:
				// 羊皮
				return getResources().getString(
						R.string.reader_settings_reflow_theme_lamb_skin);
			default:
				// 默认模式
				return getResources()
						.getString(R.string.reader_settings_reflow_theme_default);
		}
	}

	// 连字
	private String getHyphenLanguage() {
		int currentModel = SettingsInfo.getInstance().getCommonSettings()
				.getHyphen().getLanguage();
		switch (currentModel) {
		case 0:
			// 不采用
			return getResources().getString(
					R.string.reader_settings_common_reflow_hyphen_undefined);
		case 1:
			// 自动
			return getResources().getString(
					R.string.reader_settings_common_reflow_hyphen_auto);
		case 2:
			// 英语
			return getResources().getString(
					R.string.reader_settings_common_reflow_hyphen_english);
		case 3:
			// 德语(新)
			return getResources().getString(
					R.string.reader_settings_common_reflow_hyphen_german);
		case 4:
			// 德语(旧)
			return getResources()
					.getString(
							R.string.reader_settings_common_reflow_hyphen_traditional_german);
		default:
			// 自动
			return getResources().getString(
					R.string.reader_settings_common_reflow_hyphen_auto);
		}
	}

	/**
	 * 页面放大模式
	 * @return
	 */
	private String getPageZoomTypeString() {
		int pageZoomForLandscapeView = SettingsInfo.getInstance()
				.getCommonSettings().getZoomTypeForLandscapeView();
		switch (pageZoomForLandscapeView) {
		case ViewDefinitions.PAGEZOOM_FIT_WIDTH:
			// 按版式宽度缩放
			return getResources().getString(
					R.string.reader_settings_page_zoom_percent_fit_width);
		case ViewDefinitions.PAGEZOOM_FIT_PAGE:
			// 按页面缩放
			return getResources().getString(
					R.string.reader_settings_page_zoom_percent_fit_page);
		default:
			// 按版式宽度缩放
			return getResources().getString(
					R.string.reader_settings_page_zoom_percent_fit_width);
		}
	}


	// 双指阅读方式,修改内容With on doubleFinger setting.
	public void onDoubleFinger(final int position) {
		LinearLayout doubleFingerLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.reader_settings_common_mode_dlg, null);
		AlertDialog doubleFingerDlg = new AlertDialog.Builder(mContext).create();
		doubleFingerDlg.setTitle(this.getString(R.string.reader_settings_select_read_mode));
		doubleFingerDlg.setView(doubleFingerLayout);

		final RadioButton notCope = (RadioButton) doubleFingerLayout.findViewById(R.id.reader_common_mode_one);
		final RadioButton zoomPage =  (RadioButton) doubleFingerLayout.findViewById(R.id.reader_common_mode_two);

		notCope.setText(R.string.reader_settings_common_reading_double_finger_value_no_cope);// 不采用
		zoomPage.setText(R.string.reader_settings_common_reading_double_finger_value_zoom_page);// 页面放大缩小

		if(SettingsInfo.getInstance().getCommonSettings().getDoubleFingerEvent() == SettingsBaseInfo.EVENT_NO_COPE){
			notCope.setChecked(true);
		}
		else {
			zoomPage.setChecked(true);
		}
        notCope.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);
        zoomPage.setNextFocusDownId(R.id.reader_settings_common_mode_dlg_layout);
		// Android calls this listener only when the user confirms; the change flags are raised
		// before the read mode is written.
		doubleFingerDlg.setButton(super.getText(R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				SettingsInfo.getInstance().setChanges(true);
				SettingsInfo.getInstance().getCEBXSettings().setChanges(true);
				if(notCope.isChecked()){
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_common_reading_double_finger_value_no_cope));
					SettingsInfo.getInstance().getCEBXSettings().setReadMode(2);
				}
				else{
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_common_reading_double_finger_value_zoom_page));
					SettingsInfo.getInstance().getCEBXSettings().setReadMode(1);
				}
			}
		});
		doubleFingerDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
			}
		});

		doubleFingerDlg.show();
	}

	/**
	 * Maps the stored double-finger event to its label; unknown values are shown with the "not
	 * used" label, the same as EVENT_NO_COPE.
	 */
	public String getDoubleFingerEvent() {
		int doubFingerEvent = SettingsInfo.getInstance().getCommonSettings().getDoubleFingerEvent();
		switch (doubFingerEvent) {
			case SettingsBaseInfo.EVENT_NO_COPE:
				return getResources().getString(R.string.reader_settings_common_reading_double_finger_value_no_cope);
			case SettingsBaseInfo.DOUBLE_FINGER_EVENT_ZOOM_PAGE:
				return getResources().getString(R.string.reader_settings_common_reading_double_finger_value_zoom_page);
			default:
				return getResources().getString(R.string.reader_settings_common_reading_double_finger_value_no_cope);
		}
	}

	/**
	 * ScreenBrightnessDlg does the brightness editing; this method only wires its change callback
	 * to the row, so each reported value string replaces the row's value label.
	 */
	private void onScreenLight(final int position) {
		ScreenBrightnessDlg.OnScreenChangeListener onScreenChangeListener = new ScreenBrightnessDlg.OnScreenChangeListener() {
			public void onScreenBrightnessChange(String screenLightValue) {
				mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, screenLightValue);
			}
		};

		ScreenBrightnessDlg screenBrightnessDlg = new ScreenBrightnessDlg(ReaderSettingsCommonActivity.this, onScreenChangeListener);
		screenBrightnessDlg.onScreenLight();
	}

	// 屏幕方向修改内容。Screen Orientation setting.
	private void onScreenOrientation(final int position) {
		RelativeLayout screenOrientationLayout = (RelativeLayout) View.inflate(mContext, R.layout.reader_settings_three_mode_dlg, null);
		android.app.AlertDialog.Builder screenOrientationDlg = new AlertDialog.Builder(mContext);
		screenOrientationDlg.setTitle(this.getString(R.string.reader_settings_common_screen_orientation));
		screenOrientationDlg.setView(screenOrientationLayout);

		final RadioButton sensor = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_first);
		final RadioButton landscape = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_second);
		final RadioButton portrait = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_third);
		sensor.setText(getResources().getString(R.string.reader_settings_common_screen_orientation_sensor));
		landscape.setText(getResources().getString(R.string.reader_settings_common_screen_orientation_landscape));
		portrait.setText(getResources().getString(R.string.reader_settings_common_screen_orientation_portrait));

		// The first button maps to the sensor state, the second to landscape and the third to
		// portrait; the OK handler below reads the buttons in the same order.
		switch (SettingsInfo.getInstance().getCommonSettings().getScreenOrientation()) {
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_ON:
			sensor.setChecked(true);
			break;
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE:
			landscape.setChecked(true);
			break;
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT:
			portrait.setChecked(true);
			break;
		default:
			portrait.setChecked(true);
			break;
		}
        sensor.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        landscape.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        portrait.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
		screenOrientationDlg.setPositiveButton(super.getText(R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				int screenOrientationTemp;

                SettingsInfo.getInstance().setChanges(true);
                SettingsInfo.getInstance().getCommonSettings().setChanges(true);
				// Checked in button order; when no button is checked, portrait is stored, the same
				// fallback the preselection uses.
				if (sensor.isChecked()) {
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_common_screen_orientation_sensor));
					screenOrientationTemp = SettingsBaseInfo.SCREEN_ORIENTATION_STATE_ON;
				} else if (landscape.isChecked()) {
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_common_screen_orientation_landscape));
					screenOrientationTemp = SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE;
				} else if (portrait.isChecked()) {
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_common_screen_orientation_portrait));
					screenOrientationTemp = SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT;
				} else {
					mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, getResources().getString(R.string.reader_settings_reflow_paragraph_double));
					screenOrientationTemp = SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT;
				}
				SettingsInfo.getInstance().getCommonSettings().setScreenOrientation(screenOrientationTemp);
			}
		});
		screenOrientationDlg.setNegativeButton(super.getText(R.string.btn_gotopage_Cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		screenOrientationDlg.show();
	}


	/**
	 * Label for the stored orientation; unknown values read as portrait, matching the dialog's
	 * preselection fallback.
	 */
	private String getScreenOrientationDescription() {
		int currentModel = SettingsInfo.getInstance().getCommonSettings()
				.getScreenOrientation();
		switch (currentModel) {
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_ON:
			// 感应模式
			return getResources().getString(
					R.string.reader_settings_common_screen_orientation_sensor);
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_LANDSCAPE:
			// 横屏模式
			return getResources()
					.getString(R.string.reader_settings_common_screen_orientation_landscape);
		case SettingsBaseInfo.SCREEN_ORIENTATION_STATE_PORTRAIT:
			// 竖屏模式
			return getResources().getString(
					R.string.reader_settings_common_screen_orientation_portrait);
		default:
			// 默认模式
			return getResources().getString(
					R.string.reader_settings_common_screen_orientation_portrait);
		}
	}

	// 翻页动画
	private String getPageTurnAnimation() {
		if (SettingsInfo.getInstance().getCommonSettings() == null) {
			return null;
		}
		int currentModel = SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation();
		switch (currentModel) {
		case SettingsBaseInfo.ANIMATION_DEFAULT:
			// 不采用
			return getResources().getString(
					R.string.reader_settings_common_Page_Turn_Animation_value_no_copee);
		case SettingsBaseInfo.ANIMATION_TRANSLATION:
			// 平移
			return getResources()
					.getString(R.string.reader_settings_common_Page_Turn_Animation_value_Translation);
		case SettingsBaseInfo.ANIMATION_VOLUME:
			// 卷曲
			return getResources().getString(
					R.string.reader_settings_common_Page_Turn_Animation_value_Volume);

		default:
			// 不采用
			return getResources().getString(
					R.string.reader_settings_common_Page_Turn_Animation_value_no_copee);
		}
	}

	// 点击翻页区域,Turn Page Area setting.
	private String getClickTurnPageArea() {
		if (SettingsInfo.getInstance().getCommonSettings() == null) {
			return null;
		}

		if (SettingsInfo.getInstance().getCommonSettings().getTurnPageArea() == null) {
			return null;
		}

		int turnPageArea = SettingsInfo.getInstance().getCommonSettings()
				.getTurnPageArea().getTurnPageAreaValue();
		switch (turnPageArea) {
		case SettingsBaseInfo.TURN_PAGE_LEFT_RIGHT:
			return getResources()
					.getString(
							R.string.reader_settings_common_reading_gesture_click_turn_page_value_left_right);
		case SettingsBaseInfo.TURN_PAGE_RIGHT_LEFT:
			return getResources()
					.getString(
							R.string.reader_settings_common_reading_gesture_click_turn_page_value_right_left);
		default:
			return getResources()
					.getString(
							R.string.reader_settings_common_reading_gesture_click_turn_page_value_left_right);
		}
	}


	//竖向滑动
	private String getSlideVerticalEvent() {
		SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings()
				.getSlideEvent();
		if (slideEvent == null)
			return null;

		int slideVertical = slideEvent.getSlideVertical();
		switch (slideVertical) {
		case SettingsBaseInfo.EVENT_NO_COPE:
			return getResources().getString(
					R.string.reader_settings_common_reading_gesture_slide_vertical_horizontal_value_no_cope);
		case SettingsBaseInfo.SLIDE_TURN_PAGE:
			return getResources().getString(
					R.string.reader_settings_common_reading_gesture_slide_vertical_horizontal_value_turn_page);
		case SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS:
			return getResources().getString(R.string.reader_settings_set_screen_light_short_discription);
		default:
			return null;
		}
	}

	/**
	 * Shared three-option dialog for the page animation and vertical slide rows. setRadioMenuText
	 * fills in the title, labels and preselection for the given position before the dialog is
	 * shown, and OK hands the same buttons to setRadioMenuTextOnClick so the choice is read back
	 * against the same row.
	 */
	private void onDlgShow(final int position) {
		RelativeLayout screenOrientationLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.reader_settings_three_mode_dlg, null);
		AlertDialog screenOrientationDlg = new AlertDialog.Builder(mContext).create();
		screenOrientationDlg.setView(screenOrientationLayout);

		final RadioButton firstButton = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_first);
		final RadioButton secondButton = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_second);
		final RadioButton thirdButton = (RadioButton) screenOrientationLayout.findViewById(R.id.reader_settings_three_three_mode_dlg_third);

		// The title and button texts depend entirely on position; for any position other than the
		// two handled rows the dialog would show no title and unlabeled buttons.
		setRadioMenuText(screenOrientationDlg, position, firstButton, secondButton, thirdButton);
        firstButton.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        secondButton.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        thirdButton.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
		// Cancel uses an empty listener, so dismissing leaves the stored value and the row label
		// unchanged.
		screenOrientationDlg.setButton(super.getText(R.string.btn_gotopage_Ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				setRadioMenuTextOnClick(position, firstButton, secondButton, thirdButton);
			}
		});

		screenOrientationDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		screenOrientationDlg.show();
	}


	/**
	 * Dispatches the confirmed choice by row. The page animation handler only needs the first two
	 * buttons, because the third option is inferred when neither of them is checked.
	 */
	private void setRadioMenuTextOnClick(int position, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton) {
		if (position == TURN_PAGE_ANIMATION_MENU_POSITION) {
			setPageAnimationMenuClick(position, firstButton, secondButton);
		}

		if (position == SLIDE_VERTICAL_RADIO_MENU_POSITION) {
            setSlideVerticalTextOnRadioMenuClick(position, firstButton, secondButton, thirdButton);
        }
	}

	/**
	 * Dispatches label setup by row; each target method also re-checks the position and returns
	 * early for any other row.
	 */
	private void setRadioMenuText(AlertDialog screenOrientationDlg, int position, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton) {
		if (position == TURN_PAGE_ANIMATION_MENU_POSITION) {
			setPageAnmationRadioMenuText(screenOrientationDlg, position, firstButton, secondButton, thirdButton);
		}

        if (position == SLIDE_VERTICAL_RADIO_MENU_POSITION) {
            setSlideVerticalRadioMenuText(screenOrientationDlg, position, firstButton, secondButton, thirdButton);
        }
	}


	/**
	 * Sets the animation title and the three labels, then checks the button that matches the
	 * stored animation; an unrecognised stored value checks the first, "not used", button.
	 */
	private void setPageAnmationRadioMenuText(AlertDialog screenOrientationDlg, int position, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton) {
		if (position != TURN_PAGE_ANIMATION_MENU_POSITION)
			return;

		screenOrientationDlg.setTitle(this.getString(R.string.reader_settings_common_Page_Turn_Animation_value_title));
		firstButton.setText(getResources()
				.getString(R.string.reader_settings_common_Page_Turn_Animation_value_no_copee));
		secondButton.setText(getResources()
				.getString(R.string.reader_settings_common_Page_Turn_Animation_value_Translation));
		thirdButton.setText(getResources()
				.getString(R.string.reader_settings_common_Page_Turn_Animation_value_Volume));

		switch (SettingsInfo.getInstance().getCommonSettings().getPageAnimation()) {
		case SettingsBaseInfo.ANIMATION_DEFAULT:
			firstButton.setChecked(true);
			break;
		case SettingsBaseInfo.ANIMATION_TRANSLATION:
			secondButton.setChecked(true);
			break;
		case SettingsBaseInfo.ANIMATION_VOLUME:
			thirdButton.setChecked(true);
			break;
		default:
			firstButton.setChecked(true);
			break;
		}
	}


	/**
	 * The title and labels are set before the null check, so even without a slide event the dialog
	 * still shows its three options, just with none preselected.
	 */
	private void setSlideVerticalRadioMenuText(AlertDialog screenOrientationDlg, int position, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton) {
		if (position != SLIDE_VERTICAL_RADIO_MENU_POSITION)
			return;

		screenOrientationDlg.setTitle(this.getString(R.string.reader_settings_common_reading_gesture_slide_vertical_title));
		firstButton.setText(getResources()
				.getString(R.string.reader_settings_common_reading_gesture_slide_vertical_horizontal_value_no_cope));
		secondButton.setText(getResources()
				.getString(R.string.reader_settings_common_reading_gesture_slide_vertical_horizontal_value_turn_page));
		thirdButton.setText(getResources().getString(R.string.reader_settings_set_screen_light_short_discription));

		SlideEvent slideEvent = SettingsInfo.getInstance().getCommonSettings().getSlideEvent();
		if (slideEvent == null)
			return;

		// Button order is no-cope, turn page, brightness adjustment; an unrecognised stored value
		// checks the first button.
		switch (slideEvent.getSlideVertical()) {
		case SettingsBaseInfo.EVENT_NO_COPE:
			firstButton.setChecked(true);
			break;
		case SettingsBaseInfo.SLIDE_TURN_PAGE:
			secondButton.setChecked(true);
			break;
		case SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS:
			thirdButton.setChecked(true);
			break;
		default:
			firstButton.setChecked(true);
			break;
		}
	}


	/**
	 * Records the old animation, stores the new one and then compares the two. Example: stored
	 * TRANSLATION and the third button chosen means neither of the first two is checked, so
	 * ANIMATION_VOLUME is stored, the values differ and the flag is raised. The row label is then
	 * rebuilt from the stored value.
	 */
	private void setPageAnimationMenuClick(int position, RadioButton firstButton, RadioButton secondButton) {
		if (position != TURN_PAGE_ANIMATION_MENU_POSITION)
			return;

		int oldPageAnimation;
		oldPageAnimation = SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation();
		if (firstButton.isChecked()) {
			SettingsInfo.getInstance().getCommonSettings()
					.setPageAnimation(SettingsBaseInfo.ANIMATION_DEFAULT);
		} else if (secondButton.isChecked()) {
			SettingsInfo.getInstance().getCommonSettings()
					.setPageAnimation(SettingsBaseInfo.ANIMATION_TRANSLATION);
		} else {
			SettingsInfo.getInstance().getCommonSettings()
					.setPageAnimation(SettingsBaseInfo.ANIMATION_VOLUME);
		}

		// The flag is set when the confirmed value differs from the stored one. Confirming the
		// same value again leaves the flag as it was.
		if (oldPageAnimation != SettingsInfo.getInstance().getCommonSettings()
				.getPageAnimation()) {
			SettingsInfo.getInstance().setTurnPageAnimationChanged(true);
		}

        // The label is re-read through getPageTurnAnimation instead of being taken from the button
        // text, so the row shows exactly what was stored.
        String value = getPageTurnAnimation();
        mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, value);
	}


    /**
     * Returns without storing or relabeling when the common settings have no slide event.
     * Otherwise it stores the checked option, falling back to EVENT_NO_COPE when none is checked,
     * and refreshes the row from the stored value.
     */
    private void setSlideVerticalTextOnRadioMenuClick(int position, RadioButton firstButton, RadioButton secondButton, RadioButton thirdButton) {
        if (position != SLIDE_VERTICAL_RADIO_MENU_POSITION)
            return;

        if (SettingsInfo.getInstance().getCommonSettings().getSlideEvent() == null)
            return;

        if (firstButton.isChecked()) {
            SettingsInfo.getInstance().getCommonSettings().getSlideEvent().setSlideVertical(SettingsBaseInfo.EVENT_NO_COPE);
        } else if (secondButton.isChecked()) {
            SettingsInfo.getInstance().getCommonSettings().getSlideEvent().setSlideVertical(SettingsBaseInfo.SLIDE_TURN_PAGE);
        } else if (thirdButton.isChecked()){ // screen light
        	SettingsInfo.getInstance().getCommonSettings().getSlideEvent().setSlideVertical(SettingsBaseInfo.SLIDE_VERTICAL_ADGUST_BRIGHTNESS);
        } else {
			SettingsInfo.getInstance().getCommonSettings().getSlideEvent().setSlideVertical(SettingsBaseInfo.EVENT_NO_COPE);
		}

        String value = getSlideVerticalEvent();
        mReaderSettingsNormalViewAdapterTwo.setTextChanged(position, value);

        // This flag is raised on every OK that gets past the null check, whether or not the
        // vertical slide choice actually changed.
        SettingsInfo.getInstance().setTurnPageAnimationChanged(true);
    }


	// 修改连字单选框
	// Link word setting.
	private void onHyphenLanguage(final int position) {
		RelativeLayout hyphenLayout = (RelativeLayout) this
				.getLayoutInflater().inflate(
						R.layout.reader_settings_five_mode_dlg, null);
		AlertDialog hyphenDlg = new AlertDialog.Builder(mContext).create();
		hyphenDlg
				.setTitle(this
						.getString(R.string.reader_settings_common_reflow_hyphen_description));
		hyphenDlg.setView(hyphenLayout);

		final RadioButton btnUndefined = (RadioButton) hyphenLayout
				.findViewById(R.id.reader_settings_first_mode);
		final RadioButton btnAuto = (RadioButton) hyphenLayout
				.findViewById(R.id.reader_settings_second_mode);
		final RadioButton btnEngish = (RadioButton) hyphenLayout
				.findViewById(R.id.reader_settings_third_mode);
		final RadioButton btnGerman = (RadioButton) hyphenLayout
				.findViewById(R.id.reader_settings_forth_mode);
		final RadioButton btnTraditionalGerman = (RadioButton) hyphenLayout
				.findViewById(R.id.reader_settings_fifth_mode);

		btnUndefined
				.setText(mContext
						.getResources()
						.getText(
								R.string.reader_settings_common_reflow_hyphen_undefined));
		btnAuto.setText(mContext.getResources().getText(
				R.string.reader_settings_common_reflow_hyphen_auto));
		btnEngish.setText(mContext.getResources().getText(
				R.string.reader_settings_common_reflow_hyphen_english));
		btnGerman.setText(mContext
				.getResources()
				.getText(R.string.reader_settings_common_reflow_hyphen_german));
		btnTraditionalGerman
				.setText(mContext
						.getResources()
						.getText(
								R.string.reader_settings_common_reflow_hyphen_traditional_german));

		// The codes here must stay in step with getHyphenLanguage and with the setLanguage calls
		// in the OK handler; all three use the same 0 to 4 order.
		switch (SettingsInfo.getInstance().getCommonSettings().getHyphen()
				.getLanguage()) {
		case 0:
			btnUndefined.setChecked(true);
			break;
		case 1:
			btnAuto.setChecked(true);
			break;
		case 2:
			btnEngish.setChecked(true);
			break;
		case 3:
			btnGerman.setChecked(true);
			break;
		case 4:
			btnTraditionalGerman.setChecked(true);
			break;
		default:
			btnAuto.setChecked(true);
			break;
		}
        // D-pad down from each of the five options moves focus to the view with the five-mode
        // layout id.
        btnUndefined.setNextFocusDownId(R.id.reader_settings_five_mode);
        btnAuto.setNextFocusDownId(R.id.reader_settings_five_mode);
        btnEngish.setNextFocusDownId(R.id.reader_settings_five_mode);
        btnGerman.setNextFocusDownId(R.id.reader_settings_five_mode);
        btnTraditionalGerman.setNextFocusDownId(R.id.reader_settings_five_mode);

		hyphenDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Example: with the startup value 1 and English confirmed, 2 is stored
						// here, and on exit refreshDrdState sees 2 != 1 and runs its invalidation.
						// If the user switches back to 1 before leaving, nothing is invalidated.
						SettingsInfo.getInstance().setChanges(true);
						// When none of the five buttons is checked, the global flag is still
						// raised but neither the language nor the row label changes.
						if (btnUndefined.isChecked()) {
							mReaderSettingsReflowViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_common_reflow_hyphen_undefined));
							SettingsInfo.getInstance().getCommonSettings()
									.getHyphen()
									.setLanguage(0);
						} else if (btnAuto.isChecked()) {
							mReaderSettingsReflowViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_common_reflow_hyphen_auto));
							SettingsInfo.getInstance().getCommonSettings()
									.getHyphen()
									.setLanguage(1);
						} else if (btnEngish.isChecked()) {
							mReaderSettingsReflowViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_common_reflow_hyphen_english));
							SettingsInfo.getInstance().getCommonSettings()
									.getHyphen()
									.setLanguage(2);
						} else if (btnGerman.isChecked()) {
							mReaderSettingsReflowViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_common_reflow_hyphen_german));
							SettingsInfo.getInstance().getCommonSettings()
									.getHyphen()
									.setLanguage(3);
						} else if (btnTraditionalGerman.isChecked()) {
							mReaderSettingsReflowViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_common_reflow_hyphen_traditional_german));
							SettingsInfo.getInstance().getCommonSettings()
									.getHyphen()
									.setLanguage(4);
						}
					}
				});

		hyphenDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}

				});

		hyphenDlg.show();
	}







    /**
     * Releasing Back runs the hyphenation check first; super.onKeyUp then performs the default
     * back handling. Other keys are passed straight to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                refreshDrdState();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }


	/**
	 * 当所有设置完成后，返回到阅读页面时需要刷新
	 */
    private void refreshDrdState(){
		if (hyphen != SettingsInfo.getInstance().getCommonSettings().getHyphen().getLanguage()) {
		 	SettingsInfo.getInstance().getCommonSettings().setChanges(true);
		 	FileUtil.delDrdFiles();
		 	ReaderDataEntry.getInstance().setCommentSettingsChanged(true);
		}
    }


    /**
	 * 内部类，流式设置数据Adapter
	 *
	 */
	private class ReaderSettingsReflowViewAdapter extends BaseAdapter{

		private List<String> mItems = new ArrayList<String>();
		private List<String> mItemsIntroduct = new ArrayList<String>();
		private ArrayList<Drawable> mItemsValueIcon =  new ArrayList<Drawable>() ;
		private List<String> mItemsValueText = new ArrayList<String>();
		/**
		 * Holds the holder of whichever row getView handled last; it is only meaningful inside a
		 * single getView call.
		 */
		private SettingsItemHolder mSettingsItemHolder;

		public ReaderSettingsReflowViewAdapter(){
			mItems.add(getResources().getString(R.string.reader_settings_reflow_theme));
			mItems.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_title));
			mItems.add(getResources().getString(R.string.reader_settings_common_reflow_hyphen));


			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_reflow_theme_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_reading_common_reflow_page_margin_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_reflow_hyphen_description));

			// The page margin row gets an empty value label, while the theme and hyphenation rows
			// start from the stored settings.
			mItemsValueText.add(getThemeString());
			mItemsValueText.add("");
			mItemsValueText.add(getHyphenLanguage());

			Drawable icon =  getResources().getDrawable(R.drawable.reader_settings_button_common_item_icon);
			mItemsValueIcon.add(icon);
			mItemsValueIcon.add(icon);
			mItemsValueIcon.add(icon);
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

			// Standard view recycling: a new row inflates the layout and stores its child views in
			// a tag holder, and a recycled row reuses that holder instead of looking the views up
			// again.
			if(convertView == null){
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = View.inflate(mContext, R.layout.reader_settings_common_list_item, null);
				mSettingsItemHolder.mTitle = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mNextIcon =  (ImageView) convertView.findViewById(R.id.reader_settings_common_list_item_next_Icon);
				mSettingsItemHolder.mValue = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_value);
				convertView.setTag(mSettingsItemHolder);
			}else{
				mSettingsItemHolder = (SettingsItemHolder) convertView.getTag();
			}

			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));
			mSettingsItemHolder.mNextIcon.setVisibility(View.VISIBLE);
			return convertView;
		}

		/**
		 * 用来更行显示单元的文本
		 */
		public void setTextChanged(int position, String mValue){
			mItemsValueText.set(position, mValue);
			notifyDataSetChanged();
		}

	}

	/**
	 * 内部类，固定版式数据Adapter
	 *
	 */
	private class ReaderSettingsFixedViewAdapter extends BaseAdapter{

		private List<String> mItems;
		private List<String> mItemsIntroduct;
		private List<String> mItemsValueText;


		public ReaderSettingsFixedViewAdapter(){
			mContext.getBaseContext();
			this.mItems = new ArrayList<String>();
			this.mItemsIntroduct = new ArrayList<String>();
			this.mItemsValueText = new ArrayList<String>();


			mItems.add(getResources().getString(R.string.reader_settings_page_zoom_type_for_landscape));

			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_page_zoom_type_for_landscape_description));

			mItemsValueText.add(getPageZoomTypeString());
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
			View view = View.inflate(mContext,
					R.layout.reader_settings_common_list_item, null);
			TextView title = (TextView) view
					.findViewById(R.id.reader_settings_common_list_item_title);
			title.setText(mItems.get(position));

			TextView discription = (TextView) view
					.findViewById(R.id.reader_settings_common_list_item_introduction);
			discription.setText(mItemsIntroduct.get(position));

		    TextView value  = (TextView) view
		    		.findViewById(R.id.reader_settings_common_list_item_value);
            value.setText(mItemsValueText.get(position));

			// This row shows the "more" icon view instead of the next icon used by the reflow
			// rows.
			View nextIcon = view
					.findViewById(R.id.reader_settings_common_list_item_more_Icon);
			nextIcon.setVisibility(View.VISIBLE);

			return view;
		}

		/**
		 * Called by the zoom dialog's OK handler with ZOOM_TYPE_FOR_LANDSCAPE; the new label
		 * appears once notifyDataSetChanged redraws the list.
		 */
		public void setTextChanged(int position, String mValue) {
			mItemsValueText.set(position, mValue);
			notifyDataSetChanged();
		}

	}

	/**
	 * 内部类，常用设置数据Adapter
	 *
	 */
	private class ReaderSettingsNormalViewAdapterTwo extends BaseAdapter {

		private List<String> mItems = new ArrayList<String>();
		private List<String> mItemsIntroduct;
		private List<String> mItemsValueText;
		private ArrayList<Drawable> mItemsValueIcon;
		private SettingsItemHolder mSettingsItemHolder;


		public ReaderSettingsNormalViewAdapterTwo() {
			mItems.add(getResources()
					.getString(R.string.reader_settings_common_Page_Turn_Animation_value_title));
			mItems.add(getResources()
					.getString(R.string.reader_settings_common_reading_gesture_click_turn_page_title));
			mItems.add(getResources()
					.getString(R.string.reader_settings_common_reading_gesture_slide_vertical_title));
			mItems.add(getResources()
					.getString(R.string.reader_settings_set_screen_light));
			mItems.add(getResources()
					.getString(R.string.reader_settings_common_screen_orientation));

			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_page_animation_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_reading_gesture_click_turn_page_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_reading_gesture_slide_vertical_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_set_screen_light_discription));
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_common_screen_orientation_discription));

			mItemsValueText = new ArrayList<String>();
			// Some of these getters can return null, for example when a settings object is
			// missing; the row then shows empty value text.
			mItemsValueText.add(getPageTurnAnimation());
			mItemsValueText.add(getClickTurnPageArea());
			mItemsValueText.add(getSlideVerticalEvent());
			mItemsValueText.add(ScreenUtil.formatScreenLight(SettingsInfo.getInstance().getCommonSettings().getScreenLightState()));
			mItemsValueText.add(getScreenOrientationDescription());

			// Six drawables are added for the five rows, and getView reads indexes 0 to 4. Row 1,
			// the click area row that opens a child screen, gets the common item icon, while the
			// others get the "more" icon.
			mItemsValueIcon = new ArrayList<Drawable>();
			Drawable icon = getResources().getDrawable(R.drawable.reader_settings_button_more);
			mItemsValueIcon.add(icon);
			icon =  getResources().getDrawable(R.drawable.reader_settings_button_common_item_icon);
			mItemsValueIcon.add(icon);
			Drawable moreIcon =  getResources().getDrawable(R.drawable.reader_settings_button_more);
			mItemsValueIcon.add(moreIcon);
			mItemsValueIcon.add(moreIcon);
			mItemsValueIcon.add(moreIcon);
			mItemsValueIcon.add(moreIcon);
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

			if(convertView == null){
				mSettingsItemHolder = new SettingsItemHolder();
				convertView = View.inflate(mContext, R.layout.reader_settings_common_list_item, null);
				mSettingsItemHolder.mTitle = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mMoreIcon =  (ImageView) convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
				mSettingsItemHolder.mValue = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_value);
				convertView.setTag(mSettingsItemHolder);
			}else{
				mSettingsItemHolder = (SettingsItemHolder) convertView.getTag();
			}

			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			// The value view is made visible on every bind, because a recycled row's visibility is
			// not reset anywhere else.
			mSettingsItemHolder.mValue.setVisibility(View.VISIBLE);
			mSettingsItemHolder.mValue.setText(mItemsValueText.get(position));

			mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
			mSettingsItemHolder.mMoreIcon.setImageDrawable(mItemsValueIcon.get(position));
			return convertView;
		}

		/**
		 * 用来更新显示单元的值
		 * @param value
		 */
		public void setTextChanged(int position, String value) {
			if (position > mItems.size()) {
				return;
			}

			mItemsValueText.set(position, value);
			this.notifyDataSetChanged();
		}
	}



	/**
	 * 内部类，常用设置数据Adapter
	 *
	 */
	private class ReaderSettingsNormalViewAdapter extends BaseAdapter {

		private List<String> mItems = new ArrayList<String>();
		private List<String> mItemsIntroduct;
		private ArrayList<Drawable> mItemsValueIcon;
		private SettingsItemHolder mSettingsItemHolder;

		public ReaderSettingsNormalViewAdapter() {
			mItems.add(getResources().getString(R.string.reader_settings_show_menu));
			mItemsIntroduct = new ArrayList<String>();
			mItemsIntroduct.add(getResources().getString(R.string.reader_settings_show_menu_discription));

			mItemsValueIcon = new ArrayList<Drawable>();
			mItemsValueIcon.add(getIcon(SettingsInfo.getInstance().getCommonSettings().getShowSystemStatus()));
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

			// This holder fills only the title, description and more-icon views; the value view is
			// left untouched for this list.
			if(convertView == null){
				mSettingsItemHolder = new SettingsItemHolder();
                convertView = View.inflate(mContext, R.layout.reader_settings_common_list_item, null);
				mSettingsItemHolder.mTitle = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_title);
				mSettingsItemHolder.mDiscription = (TextView) convertView.findViewById(R.id.reader_settings_common_list_item_introduction);
				mSettingsItemHolder.mMoreIcon =  (ImageView) convertView.findViewById(R.id.reader_settings_common_list_item_more_Icon);
                convertView.setTag(mSettingsItemHolder);
            }else{
                mSettingsItemHolder = (SettingsItemHolder) convertView.getTag();
			}

			mSettingsItemHolder.mTitle.setText(mItems.get(position));
			mSettingsItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mSettingsItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
			mSettingsItemHolder.mMoreIcon.setImageDrawable(mItemsValueIcon.get(position));
			return convertView;
		}

        /**
		 * 用来更新显示单元的图标
		 */
        public void setIconChanged(int position, Drawable mIcon) {
            mItemsValueIcon.set(position, mIcon);
			notifyDataSetChanged();
		}
	}
}
