/*
 * Shows a five-row settings list for plain-text reading: font, line spacing, paragraph spacing,
 * blank-line handling and snap mode. Tapping a row either opens a radio-button dialog or starts
 * the font activity. Confirming a dialog writes the choice into the shared SettingsInfo TXT object
 * and updates the row's value text. The values captured in onCreate are compared with the live
 * settings whenever the screen is left by the back button, the finish button, the back key or a
 * finish result from the font screen. If any of them differ, cached TXT drd files are deleted and
 * ReaderDataEntry is flagged. The finish paths also pass RESULTCODE_FINISH back to the caller.
 */
package com.galvovex.apabi.reader.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvovex.apabi.domain.settings.SettingsBaseInfo;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.domain.settings.TXT;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.common.ActivityCode;
import com.galvovex.apabi.reader.view.ReadingViewActivity;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the row-click listener for its own list and the click listener for both header buttons,
 * so onItemClick and onClick are the only entry points for user input besides the back key.
 */
public class ReaderSettingsTXTActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Index of the font row. The adapter constructor adds rows in the order font, line space,
	 * paragraph space, blank line, snap mode, and onItemClick switches on this constant plus the
	 * literals 1 to 4. The list order and those cases must change together.
	 */
	private final int REFLOW_FONT_POSITION = 0;

	private ReaderSettingsTXTViewAdapter mReaderSettingsTXTViewAdapter;

	/**
	 * Copies of the TXT settings taken once in onCreate and never updated afterwards.
	 * isSettingsChanged compares the live settings against them, so a value changed and then set
	 * back within one visit counts as unchanged.
	 */
	private String txtFontFullPath;
	private int blank;
	private int lineSpace;
	private int paragraphSpace;
	private int snapMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, otherwise Android throws
		// when the window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ScreenUtil.setFullScreenState(this, false);
		setContentView(R.layout.reader_settings_txt);

		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_finish).setOnClickListener(this);

		ListView mReaderSettingsTXTLv = (ListView) findViewById(R.id.listview_reader_setting_txt);
		mReaderSettingsTXTLv.setVerticalScrollBarEnabled(false);

		mReaderSettingsTXTLv.setOnItemClickListener(this);

		// The adapter constructor reads its value texts straight from the SettingsInfo singleton,
		// not from the snapshot fields below, so the rows show the current settings regardless of
		// the order of these two steps.
		mReaderSettingsTXTViewAdapter = new ReaderSettingsTXTViewAdapter();
		mReaderSettingsTXTLv.setAdapter(mReaderSettingsTXTViewAdapter);

		// The dialogs change this same TXT object in place. The snapshot therefore has to be
		// copied into fields here, before any dialog can run, or there would be nothing to compare
		// against later.
		TXT txtSettings = SettingsInfo.getInstance().getTXTSettings();
		txtFontFullPath = txtSettings.getCurFontFullPath();
		blank = txtSettings.getBlankLineStrategy();
		lineSpace = txtSettings.getLineSpaceType();
		paragraphSpace = txtSettings.getParagraphSpaceType();
		snapMode = txtSettings.getSnapMode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULTCODE_FINISH is acted on, meaning the font screen asked for the whole settings
		// flow to close. This screen settles drd state and passes the same code up to its own
		// caller. Any other result keeps it open, and onRestart then refreshes the font row.
		if (resultCode == ActivityCode.RESULTCODE_FINISH) {
			refreshDrdState();
			setResult(ActivityCode.RESULTCODE_FINISH);
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onRestart() {
		// Runs when the activity comes back from being stopped, typically after the font screen.
		// The font may have changed there, so the font row's text is re-read from settings before
		// the screen is shown again.
		mReaderSettingsTXTViewAdapter.setTextChanged(REFLOW_FONT_POSITION,
				getFontName());
		ScreenUtil.setFullScreenState(this, true);
		super.onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		// Full-screen state is set before super.onStart; onCreate set it to false, and every start
		// afterwards switches it on.
		ScreenUtil.setFullScreenState(this, true);
		super.onStart();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the adapter's row order: 0 opens the font activity, 1 to 4 open the
		// line, paragraph, blank-line and snap-mode dialogs. Any other position is ignored.
		switch (position) {
		case REFLOW_FONT_POSITION:
			onReflowFont(position);
			break;
		case 1:
			onLineSpace(position);
			break;
		case 2:
			onParagraphSpace(position);
			break;
		case 3:
			onIngoreBlankLine(position);
			break;
		case 4:
			onSnapMode(position);
			break;
		default:
			break;
		}
	}

	/**
	 * Both buttons run refreshDrdState first so cached files are cleared before the activity goes
	 * away. Back finishes without setting a result, so the caller receives the default result.
	 * Finish sets RESULTCODE_FINISH so the caller can close as well.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			refreshDrdState();
			finish();
			break;
		case R.id.button_finish:
			refreshDrdState();
			setResult(ActivityCode.RESULTCODE_FINISH);
			finish();
			break;
		}
	}

	int lastFontSize;
	SeekBar selReflowFontSize;
	TextView reflowFontSize;
	String titleLeft;

	private String getFontSize() {
		if (SettingsInfo.getInstance().getTXTSettings() == null) {
			return "";
		}
		return String.valueOf(getFontSizeSp());
	}

	private int getFontSizeSp() {
		int FontSizePx = SettingsInfo.getInstance().getTXTSettings()
				.getDefaultFontSize();
		float density = getResources().getDisplayMetrics().density;
		return (int) (((float) FontSizePx) / density + 0.5f);
	}

	/**
	 * Maps the stored line-gap constant to its label. An unrecognised value falls back to the
	 * single-spacing label, matching the option onLineSpace pre-checks for the same case.
	 */
	private String getLineSpaceString() {
		String lineSpace;
		switch (SettingsInfo.getInstance().getTXTSettings().getLineSpaceType()) {
		case SettingsBaseInfo.LINE_GAP_ONE:
			lineSpace = getResources().getString(
					R.string.reader_settings_reflow_line_space_one);
			break;
		case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
			lineSpace = getResources().getString(
					R.string.reader_settings_reflow_line_space_one_half_half);
			break;
		case SettingsBaseInfo.LINE_GAP_ONE_HALF:
			lineSpace = getResources().getString(
					R.string.reader_settings_reflow_line_space_one_half);
			break;
		case SettingsBaseInfo.LINE_GAP_DOUBLE:
			lineSpace = getResources().getString(
					R.string.reader_settings_reflow_line_space_double);
			break;
		default:
			lineSpace = getResources().getString(
					R.string.reader_settings_reflow_line_space_one);
			break;
		}
		return lineSpace;
	}

	/**
	 * Maps the stored paragraph-spacing constant to its label; an unrecognised value shows the
	 * zero-spacing label.
	 */
	private String getParagraphSpaceString() {
		String paragraphSpace;
		switch (SettingsInfo.getInstance().getTXTSettings()
				.getParagraphSpaceType()) {
		case SettingsBaseInfo.PARA_SPACEING_ZERO:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_zero);
			break;
		case SettingsBaseInfo.PARA_SPACEING_HALF:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_zero_half);
			break;
		case SettingsBaseInfo.PARA_SPACEING_ONE:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_one);
			break;
		case SettingsBaseInfo.PARA_SPACEING_ONE_HALF:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_one_half);
			break;
		case SettingsBaseInfo.PARA_SPACEING_DOUBLE:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_double);
			break;
		default:
			paragraphSpace = getResources().getString(
					R.string.reader_settings_reflow_paragraph_zero);
			break;
		}
		return paragraphSpace;
	}

	/**
	 * Maps the stored blank-line strategy to its label: BLANKLINE_COPY shows the "not" text,
	 * BLANKLINE_SINGLE the "one" text, BLANKLINE_IGNOREALL the "all" text. An unrecognised value
	 * also shows the "all" text.
	 */
	private String getIngoreBlankLineString() {
		String ingoreBlankLine;
		switch (SettingsInfo.getInstance().getTXTSettings()
				.getBlankLineStrategy()) {
		case SettingsBaseInfo.BLANKLINE_COPY:
			ingoreBlankLine = getResources().getString(
					R.string.reader_settings_reflow_ingore_blank_line_not);
			break;
		case SettingsBaseInfo.BLANKLINE_SINGLE:
			ingoreBlankLine = getResources().getString(
					R.string.reader_settings_reflow_ingore_blank_line_one);
			break;
		case SettingsBaseInfo.BLANKLINE_IGNOREALL:
			ingoreBlankLine = getResources().getString(
					R.string.reader_settings_reflow_ingore_blank_line_all);
			break;
		default:
			ingoreBlankLine = getResources().getString(
					R.string.reader_settings_reflow_ingore_blank_line_all);
			break;
		}
		return ingoreBlankLine;
	}

	/**
	 * Snap modes are stored as bare ints: 0 left, 1 right, 2 center, 3 twain; anything else shows
	 * the twain label. onSnapMode lists its buttons as left, center, right, twain, so the stored
	 * code and the on-screen position differ for 1 and 2.
	 */
	private String getSnapModeString() {
		String SnapMode;
		switch (SettingsInfo.getInstance().getTXTSettings().getSnapMode()) {
		case 0:
			SnapMode = getResources().getString(
					R.string.reader_settings_reflow_snap_mode_left);
			break;
		case 1:
			SnapMode = getResources().getString(
					R.string.reader_settings_reflow_snap_mode_right);
			break;
		case 2:
			SnapMode = getResources().getString(
					R.string.reader_settings_reflow_snap_mode_center);
			break;
		case 3:
			SnapMode = getResources().getString(
					R.string.reader_settings_reflow_snap_mode_twain);
			break;
		default:
			SnapMode = getResources().getString(
					R.string.reader_settings_reflow_snap_mode_twain);
			break;
		}
		return SnapMode;
	}

	/**
	 * Builds a four-option dialog from a shared layout, labels the radio buttons in code,
	 * pre-checks the stored value and applies the choice only on OK. Example: stored
	 * LINE_GAP_ONE_HALF checks the third button. Picking the fourth and pressing OK sets the row
	 * text to the double label and stores LINE_GAP_DOUBLE. The position argument is the clicked
	 * row, used to update that row's value.
	 */
	private void onLineSpace(final int position) {
		RadioButton lineSpaceOne, lineSpaceOneHalfHalf, lineSpaceOneHalf, lineSpaceDouble;
		RelativeLayout lineSpaceLayout = (RelativeLayout) View.inflate(this,
				R.layout.reader_settings_four_mode_dlg, null);
		final AlertDialog lineSpaceDlg = new AlertDialog.Builder(this).create();

		lineSpaceDlg.setTitle(getString(R.string.reader_settings_reflow_line_space_discription));
		lineSpaceDlg.setView(lineSpaceLayout);

		lineSpaceOne = (RadioButton) lineSpaceLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_first);
		lineSpaceOneHalfHalf = (RadioButton) lineSpaceLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_second);
		lineSpaceOneHalf = (RadioButton) lineSpaceLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_third);
		lineSpaceDouble = (RadioButton) lineSpaceLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_forth);

		lineSpaceOne.setText(getResources().getString(
				R.string.reader_settings_reflow_line_space_one));
		lineSpaceOneHalfHalf.setText(getResources().getString(
				R.string.reader_settings_reflow_line_space_one_half_half));
		lineSpaceOneHalf.setText(getResources().getString(
				R.string.reader_settings_reflow_line_space_one_half));
		lineSpaceDouble.setText(getResources().getString(
				R.string.reader_settings_reflow_line_space_double));

		// Pre-selects the button for the stored value; an unrecognised value selects single
		// spacing.
		switch (SettingsInfo.getInstance().getTXTSettings().getLineSpaceType()) {
		case SettingsBaseInfo.LINE_GAP_ONE:
			lineSpaceOne.setChecked(true);
			break;
		case SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF:
			lineSpaceOneHalfHalf.setChecked(true);
			break;
		case SettingsBaseInfo.LINE_GAP_ONE_HALF:
			lineSpaceOneHalf.setChecked(true);
			break;
		case SettingsBaseInfo.LINE_GAP_DOUBLE:
			lineSpaceDouble.setChecked(true);
			break;
		default:
			lineSpaceOne.setChecked(true);
			break;
		}

        // Pressing down from any option moves focus to the view with the dialog layout's id,
        // giving D-pad users a way out of the radio list.
        lineSpaceOne.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceOneHalfHalf.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceOneHalf.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        lineSpaceDouble.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);

		// The OK handler sets the global changes flag before looking at the buttons, even if the
		// chosen option equals the stored one. Buttons are tested in order and the first checked
		// one is applied. refreshDrdState decides about deleting files by comparing values, not by
		// this flag.
		lineSpaceDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						SettingsInfo.getInstance().setChanges(true);
						if (lineSpaceOne.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_line_space_one));
							SettingsInfo.getInstance().getTXTSettings()
									.setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE);
						} else if (lineSpaceOneHalfHalf.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_line_space_one_half_half));
							SettingsInfo.getInstance().getTXTSettings()
									.setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF_HALF);
						} else if (lineSpaceOneHalf.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_line_space_one_half));
							SettingsInfo.getInstance().getTXTSettings()
									.setLineSpaceType(SettingsBaseInfo.LINE_GAP_ONE_HALF);
						} else if (lineSpaceDouble.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_line_space_double));
							SettingsInfo.getInstance().getTXTSettings()
									.setLineSpaceType(SettingsBaseInfo.LINE_GAP_DOUBLE);
						}
					}
				});

		// The cancel listener is empty. The dialog dismisses itself on any button, so cancelling
		// leaves both the settings and the row text untouched.
		lineSpaceDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		lineSpaceDlg.show();
	}

	/**
	 * Three-option dialog for blank-line handling built the same way as onLineSpace. The buttons
	 * map in order to BLANKLINE_COPY, BLANKLINE_SINGLE and BLANKLINE_IGNOREALL.
	 */
	private void onIngoreBlankLine(final int position) {
		RadioButton blankLineNot, blankLineOne, blankLineAll;
		RelativeLayout blankLineLayout = (RelativeLayout) View.inflate(this,
				R.layout.reader_settings_three_mode_dlg, null);
		final AlertDialog blankLineDlg = new AlertDialog.Builder(this).create();

		blankLineDlg.setTitle(getString(R.string.reader_settings_reflow_ingore_blank_line_discription));
		blankLineDlg.setView(blankLineLayout);

		blankLineNot = (RadioButton) blankLineLayout
				.findViewById(R.id.reader_settings_three_three_mode_dlg_first);
		blankLineOne = (RadioButton) blankLineLayout
				.findViewById(R.id.reader_settings_three_three_mode_dlg_second);
		blankLineAll = (RadioButton) blankLineLayout

		.findViewById(R.id.reader_settings_three_three_mode_dlg_third);
		blankLineNot.setText(getResources().getString(
				R.string.reader_settings_reflow_ingore_blank_line_not));
		blankLineOne.setText(getResources().getString(
				R.string.reader_settings_reflow_ingore_blank_line_one));
		blankLineAll.setText(getResources().getString(
				R.string.reader_settings_reflow_ingore_blank_line_all));

		// An unrecognised stored strategy pre-checks the last option, matching the label
		// getIngoreBlankLineString shows for it.
		switch (SettingsInfo.getInstance().getTXTSettings()
				.getBlankLineStrategy()) {
		case SettingsBaseInfo.BLANKLINE_COPY:
			blankLineNot.setChecked(true);
			break;
		case SettingsBaseInfo.BLANKLINE_SINGLE:
			blankLineOne.setChecked(true);
			break;
		case SettingsBaseInfo.BLANKLINE_IGNOREALL:
			blankLineAll.setChecked(true);
			break;
		default:
			blankLineAll.setChecked(true);
			break;
		}

        // Down from any option moves focus to the view with the three-mode layout id.
        blankLineNot.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        blankLineOne.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);
        blankLineAll.setNextFocusDownId(R.id.reader_settings_three_mode_dlg_layout);

		blankLineDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					// Tests the middle option first, then the first, then the last. Whichever
					// checked button is found first decides the stored strategy and the row text.
					public void onClick(DialogInterface dialog, int whichButton) {
						SettingsInfo.getInstance().setChanges(true);
						if (blankLineOne.isChecked()) {

							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_ingore_blank_line_one));
							SettingsInfo.getInstance().getTXTSettings()
									.setBlankLineStrategy(SettingsBaseInfo.BLANKLINE_SINGLE);
						} else if (blankLineNot.isChecked()) {

							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_ingore_blank_line_not));
							SettingsInfo.getInstance().getTXTSettings()
									.setBlankLineStrategy(SettingsBaseInfo.BLANKLINE_COPY);
						} else if (blankLineAll.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_ingore_blank_line_all));
							SettingsInfo.getInstance().getTXTSettings()
									.setBlankLineStrategy(SettingsBaseInfo.BLANKLINE_IGNOREALL);
						}
					}
				});
		// Empty cancel listener; dismissal alone discards the selection.
		blankLineDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		blankLineDlg.show();
	}

	/**
	 * Four-option dialog for snap mode, reusing the line-space layout. Button mapping: one is 0
	 * (left), two is 2 (center), three is 1 (right), four is 3 (twain). Example: stored 1 checks
	 * the third button, and confirming with the second button stores 2 and shows the center label.
	 */
	private void onSnapMode(final int position) {
		RadioButton one, two, three, four;

		RelativeLayout snapModeLayout = (RelativeLayout) View.inflate(this,
				R.layout.reader_settings_four_mode_dlg, null);
		final AlertDialog snapModeDlg = new AlertDialog.Builder(this).create();

		snapModeDlg.setTitle(getString(R.string.reader_settings_reflow_snap_mode));
		snapModeDlg.setView(snapModeLayout);

		one = (RadioButton) snapModeLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_first);
		two = (RadioButton) snapModeLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_second);
		three = (RadioButton) snapModeLayout

		.findViewById(R.id.reader_settings_four_mode_dlg_third);
		four = (RadioButton) snapModeLayout
				.findViewById(R.id.reader_settings_four_mode_dlg_forth);

		one.setText(this.getResources().getString(
				R.string.reader_settings_reflow_snap_mode_left));
		two.setText(this.getResources().getString(
				R.string.reader_settings_reflow_snap_mode_center));
		three.setText(this.getResources().getString(
				R.string.reader_settings_reflow_snap_mode_right));
		four.setText(this.getResources().getString(
				R.string.reader_settings_reflow_snap_mode_twain));

		// Pre-check follows the same code-to-button mapping as the OK handler; an unrecognised
		// code checks the twain option.
		switch (SettingsInfo.getInstance().getTXTSettings().getSnapMode()) {
		case 0:
			one.setChecked(true);
			break;
		case 1:
			three.setChecked(true);
			break;
		case 2:
			two.setChecked(true);
			break;
		case 3:
			four.setChecked(true);
			break;
		default:
			four.setChecked(true);
			break;
		}

        // Down from any option moves focus to the view with the four-mode layout id.
        one.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        two.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        three.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);
        four.setNextFocusDownId(R.id.reader_settings_four_mode_dlg_layout);

		snapModeDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					// Each branch writes the int matching the button's label, not the button's
					// position, so the row text and stored code stay consistent with
					// getSnapModeString.
					public void onClick(DialogInterface dialog, int whichButton) {
						SettingsInfo.getInstance().setChanges(true);
						if (one.isChecked()) {

							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_snap_mode_left));
							SettingsInfo.getInstance().getTXTSettings()
									.setSnapMode(0);
						} else if (two.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_snap_mode_center));
							SettingsInfo.getInstance().getTXTSettings()
									.setSnapMode(2);
						} else if (three.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_snap_mode_right));
							SettingsInfo.getInstance().getTXTSettings()
									.setSnapMode(1);
						} else if (four.isChecked()) {
							mReaderSettingsTXTViewAdapter
									.setTextChanged(
											position,
											getResources()
													.getString(
															R.string.reader_settings_reflow_snap_mode_twain));
							SettingsInfo.getInstance().getTXTSettings()
									.setSnapMode(3);
						}
					}
				});
		// Empty cancel listener; dismissal alone discards the selection.
		snapModeDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		snapModeDlg.show();
	}

	/**
	 * Five-option dialog for paragraph spacing. Unlike the other dialogs it sets no button texts
	 * in code, so the labels come from the five-mode layout itself.
	 */
	private void onParagraphSpace(final int position) {
		RadioButton zero, zeroHalf, one, oneHalf, two;

		RelativeLayout paragraphSpaceLayout = (RelativeLayout) View.inflate(
				this, R.layout.reader_settings_five_mode_dlg, null);
		final AlertDialog paragraphSpaceDlg = new AlertDialog.Builder(this)
				.create();

		paragraphSpaceDlg.setTitle(getString(R.string.reader_settings_reflow_paragraph_space_discription));
		paragraphSpaceDlg.setView(paragraphSpaceLayout);

		zero = (RadioButton) paragraphSpaceLayout
				.findViewById(R.id.reader_settings_first_mode);
		zeroHalf = (RadioButton) paragraphSpaceLayout
				.findViewById(R.id.reader_settings_second_mode);
		one = (RadioButton) paragraphSpaceLayout
				.findViewById(R.id.reader_settings_third_mode);
		oneHalf = (RadioButton) paragraphSpaceLayout
				.findViewById(R.id.reader_settings_forth_mode);
		two = (RadioButton) paragraphSpaceLayout
				.findViewById(R.id.reader_settings_fifth_mode);

		// An unrecognised stored value pre-checks the second option (half spacing).
		switch (SettingsInfo.getInstance().getTXTSettings()
				.getParagraphSpaceType()) {
		case SettingsBaseInfo.PARA_SPACEING_ZERO:
			zero.setChecked(true);
			break;
		case SettingsBaseInfo.PARA_SPACEING_HALF:
			zeroHalf.setChecked(true);
			break;
		case SettingsBaseInfo.PARA_SPACEING_ONE:
			one.setChecked(true);
			break;
		case SettingsBaseInfo.PARA_SPACEING_ONE_HALF:
			oneHalf.setChecked(true);
			break;
		case SettingsBaseInfo.PARA_SPACEING_DOUBLE:
			two.setChecked(true);
			break;
		default:
			zeroHalf.setChecked(true);
			break;
		}

        // Down from any option moves focus to the view with the five-mode id.
        zero.setNextFocusDownId(R.id.reader_settings_five_mode);
        zeroHalf.setNextFocusDownId(R.id.reader_settings_five_mode);
        one.setNextFocusDownId(R.id.reader_settings_five_mode);
        oneHalf.setNextFocusDownId(R.id.reader_settings_five_mode);
        two.setNextFocusDownId(R.id.reader_settings_five_mode);

		paragraphSpaceDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					// Buttons map in order to PARA_SPACEING_ZERO, HALF, ONE, ONE_HALF and DOUBLE.
					// Each branch updates the row text and the stored type together.
					public void onClick(DialogInterface dialog, int whichButton) {
						SettingsInfo.getInstance().setChanges(true);
						if (zero.isChecked()) {
							mReaderSettingsTXTViewAdapter.setTextChanged(
									position, getResources().getString(
											R.string.reader_settings_reflow_paragraph_zero));
							SettingsInfo.getInstance().getTXTSettings()
									.setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ZERO);
						} else if (zeroHalf.isChecked()) {
							mReaderSettingsTXTViewAdapter.setTextChanged(
									position, getResources().getString(
											R.string.reader_settings_reflow_paragraph_zero_half));
							SettingsInfo.getInstance().getTXTSettings()
									.setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_HALF);
						} else if (one.isChecked()) {
							mReaderSettingsTXTViewAdapter.setTextChanged(
									position, getResources().getString(
											R.string.reader_settings_reflow_paragraph_one));
							SettingsInfo.getInstance().getTXTSettings()
									.setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ONE);
						} else if (oneHalf.isChecked()) {
							mReaderSettingsTXTViewAdapter.setTextChanged(
									position, getResources().getString(
											R.string.reader_settings_reflow_paragraph_one_half));
							SettingsInfo.getInstance().getTXTSettings()
									.setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_ONE_HALF);
						} else if (two.isChecked()) {
							mReaderSettingsTXTViewAdapter.setTextChanged(
									position, getResources().getString(
											R.string.reader_settings_reflow_paragraph_double));
							SettingsInfo.getInstance().getTXTSettings()
									.setParagraphSpaceType(SettingsBaseInfo.PARA_SPACEING_DOUBLE);
						}
					}
				});

		// Empty cancel listener; dismissal alone discards the selection.
		paragraphSpaceDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		paragraphSpaceDlg.show();
	}

	private void onReflowFontSize(final int position) {

		RelativeLayout reflowFontSizeLayout = (RelativeLayout) View.inflate(
				this, R.layout.reader_settings_font_size_dlg, null);

		titleLeft = getString(R.string.reader_settings_reflow_font_size) + getString(R.string.colon);

		AlertDialog mFontSizeDlg = new AlertDialog.Builder(this).create();
		mFontSizeDlg.setTitle(titleLeft + getFontSizeSp());
		mFontSizeDlg.setView(reflowFontSizeLayout);

		reflowFontSize = (TextView) reflowFontSizeLayout
				.findViewById(R.id.reader_setting_reflow_font_size);
		reflowFontSize.setTextSize(getFontSizeSp());

		// the seek bar progress starts at font size 8
		selReflowFontSize = (SeekBar) reflowFontSizeLayout
				.findViewById(R.id.reader_settings_seekbar_reflow_font_size);
		selReflowFontSize.setProgress(getFontSizeSp() - 8);
		lastFontSize = SettingsInfo.getInstance().getTXTSettings()
				.getDefaultFontSize();

		selReflowFontSize
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
						int mSize = seekBar.getProgress() + 8;
						mFontSizeDlg.setTitle(titleLeft + String.valueOf(mSize));
						reflowFontSize.setTextSize(mSize);
					}

					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						mFontSizeDlg.setTitle(titleLeft
								+ String.valueOf(progress + 8));
						reflowFontSize.setTextSize(progress + 8);
					}
				});

		mFontSizeDlg.setButton(super.getText(R.string.btn_gotopage_Ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						if (lastFontSize == selReflowFontSize.getProgress()) {
							return;
						}
						SettingsInfo.getInstance().setChanges(true);
						SettingsInfo.getInstance().getTXTSettings()
								.setChanges(true);
						int FontSizeSp = selReflowFontSize.getProgress() + 8;
						float density = getResources().getDisplayMetrics().density;
						int FontSizePx = (int) ((float) FontSizeSp * density + 0.5f);

						SettingsInfo.getInstance().getTXTSettings()
								.setDefaultFontSize(FontSizePx);
						mReaderSettingsTXTViewAdapter.setTextChanged(position,
								getFontSize());
					}
				});

		mFontSizeDlg.setButton2(super.getText(R.string.btn_gotopage_Cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		mFontSizeDlg.show();
	}

	public float getDPIFromPixels(int pixels) {
		float density = getScaledDensity(this);
		float FontSizeSp = 0.0f;
		if (density < 0.000001f) {
			FontSizeSp = (float) (pixels*160 / ReadingViewActivity.densityDpi);
		} else {
			FontSizeSp = ((float) pixels) / density;
		}
		return FontSizeSp;
	}

	private static float getScaledDensity(Activity activity) {
		if (activity == null) {
			return -1.0f;
		} else {
			float realScale = activity.getResources().getDisplayMetrics().scaledDensity;
			if (realScale > 0.000001f) {
				return realScale;
			} else {
				return -1.0f;
			}
		}
	}

	/**
	 * Starts the font screen for a result, tagging the intent with this screen's request code
	 * under "EntryActivity". A finish result is handled in onActivityResult; otherwise the new
	 * font name is picked up in onRestart when this screen returns.
	 */
	private void onReflowFont(int position) {

		Intent selFontIntent = new Intent(this, ReaderSettingsFontActivity.class);
		selFontIntent.putExtra("EntryActivity", ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS);
		startActivityForResult(selFontIntent, ActivityCode.REQUESTCODE_TXT_FONT_SETTINGS);
	}

	/**
	 * Returns an empty string when there are no TXT settings or the stored name is null or empty,
	 * so the font row shows a blank value rather than failing.
	 */
	private String getFontName() {
		if (SettingsInfo.getInstance().getTXTSettings() != null) {
			String fountName = "";
			fountName = SettingsInfo.getInstance().getTXTSettings()
					.getCurFontName();
			if (fountName == null || fountName.length() == 0) {
				return "";
			}
			// The stored placeholder name "DefaultGBFontName" is swapped for a fixed display name
			// before being shown; any other name is returned as stored.
			if ("DefaultGBFontName".equals(fountName)) {
				fountName = "\u65b9\u6b63\u5170\u4ead\u520a\u9ed1";
			}
			return fountName;
		}
		return "";
	}

	/**
	 * Backs the settings list with three parallel lists indexed by row: titles and descriptions
	 * fixed at construction, and value texts that setTextChanged replaces. All three must keep the
	 * same length and order.
	 */
	private class ReaderSettingsTXTViewAdapter extends BaseAdapter {

		/**
		 * One holder field reused across getView calls; it only ever points at the holder of the
		 * row currently being bound.
		 */
		private SettingsItemHolder mItemHolder;
		private List<String> mItems = new ArrayList<String>();
		private List<String> mItemsIntroduct = new ArrayList<String>();
		private List<String> mItemsValueText = new ArrayList<String>();

		/**
		 * Built during onCreate, so the getString calls and the value lookups run on the
		 * activity's resources and current settings at that moment.
		 */
		ReaderSettingsTXTViewAdapter() {
			mItems.add(getResources().getString(
					R.string.reader_settings_reflow_font));
			mItems.add(getResources().getString(R.string.reader_settings_txt_line_space));
			mItems.add(getResources().getString(
					R.string.reader_settings_txt_paragraph_space));
			mItems.add(getResources().getString(
					R.string.reader_settings_reflow_ingore_blank_line));
			mItems.add(getResources().getString(
					R.string.reader_settings_reflow_snap_mode));

			mItemsIntroduct.add(getResources().getString(
					R.string.reader_settings_reflow_font_discription));
			mItemsIntroduct.add(getResources().getString(
					R.string.reader_settings_reflow_line_space_discription));
			mItemsIntroduct.add(getResources().getString(
					R.string.reader_settings_reflow_paragraph_space_discription));
			mItemsIntroduct
					.add(getResources()
							.getString(
									R.string.reader_settings_reflow_ingore_blank_line_discription));
			mItemsIntroduct.add(getResources().getString(
					R.string.reader_settings_reflow_snap_mode_discription));

			// Value texts are added in the same order as the titles so that index i holds row i's
			// current setting.
			mItemsValueText.add(getFontName());
			mItemsValueText.add(getLineSpaceString());
			mItemsValueText.add(getParagraphSpaceString());
			mItemsValueText.add(getIngoreBlankLineString());
			mItemsValueText.add(getSnapModeString());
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// View-holder pattern: child views are looked up once per inflated row and stored in
			// its tag. Recycled rows skip the findViewById calls.
			if (convertView == null) {
				mItemHolder = new SettingsItemHolder();
				convertView = View.inflate(ReaderSettingsTXTActivity.this,
						R.layout.reader_settings_common_list_item, null);

				mItemHolder.mTitle = (TextView) convertView
						.findViewById(R.id.reader_settings_common_list_item_title);
				mItemHolder.mDiscription = (TextView) convertView
						.findViewById(R.id.reader_settings_common_list_item_introduction);
				mItemHolder.mValue = (TextView) convertView
						.findViewById(R.id.reader_settings_common_list_item_value);
				mItemHolder.mMoreIcon = (ImageView) convertView
						.findViewById(R.id.reader_settings_common_list_item_more_Icon);

				convertView.setTag(mItemHolder);
			} else {
				mItemHolder = (SettingsItemHolder) convertView.getTag();
			}

			// Every field is rebound on each call because a recycled view may previously have
			// shown another row.
			mItemHolder.mTitle.setText(mItems.get(position));
			mItemHolder.mDiscription.setText(mItemsIntroduct.get(position));
			mItemHolder.mValue.setText(mItemsValueText.get(position));
			mItemHolder.mMoreIcon.setVisibility(View.VISIBLE);
			// Only the font row gets its drawable replaced, since it opens a separate screen
			// instead of a dialog.
			if (position == REFLOW_FONT_POSITION) {
				mItemHolder.mMoreIcon.setImageDrawable(getResources()
						.getDrawable(
								R.drawable.reader_settings_button_common_item_icon));
			}

			return convertView;
		}

		/**
		 * Replaces one row's value and calls notifyDataSetChanged so the ListView rebinds visible
		 * rows. The position must lie within 0 to 4, or List.set throws IndexOutOfBoundsException.
		 */
		void setTextChanged(int position, String mValue) {
			mItemsValueText.set(position, mValue);
			notifyDataSetChanged();
		}
	}

	/**
	 * Releasing the hardware back key settles drd state first, then defers to the default key
	 * handling. The on-screen back button does not pass through here and calls refreshDrdState
	 * itself in onClick.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			refreshDrdState();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * When any tracked value differs from the onCreate snapshot, marks the TXT settings as
	 * changed, deletes cached TXT drd files through FileUtil and flags ReaderDataEntry that TXT
	 * settings changed. If nothing differs, it does nothing, even if a dialog set the changes
	 * flag.
	 */
	private void refreshDrdState() {
		if (isSettingsChanged()) {
			SettingsInfo.getInstance().getTXTSettings().setChanges(true);
			FileUtil.delTXTDrdFiles();
			ReaderDataEntry.getInstance().setTxtSettingsChanged(true);
		}
	}

	/**
	 * Compares font path, blank-line strategy, line space, paragraph space and snap mode with
	 * their snapshots; any single difference returns true. Example: line space opened as
	 * LINE_GAP_ONE, switched to double, then back to one gives false, and no files are deleted.
	 */
	private boolean isSettingsChanged() {
		TXT txtSettings = SettingsInfo.getInstance().getTXTSettings();
		if (!(txtFontFullPath.equals(txtSettings.getCurFontFullPath()))
				|| blank != txtSettings.getBlankLineStrategy()
				|| lineSpace != txtSettings.getLineSpaceType()
				|| paragraphSpace != txtSettings.getParagraphSpaceType()
				|| snapMode != txtSettings.getSnapMode()) {
			return true;
		}
		return false;
	}

}
