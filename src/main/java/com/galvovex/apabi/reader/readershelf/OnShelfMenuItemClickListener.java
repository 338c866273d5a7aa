/*
 * Maps taps on the shelf's menu dialog to actions: feedback, settings, about, or an exit
 * confirmation. The public constructor supplies the host activity and the responder that the exit
 * confirmation receives. The activity is the context for every launched screen.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.settings.AboutApabiReader;
import com.galvovex.apabi.reader.settings.SettingsHome;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;
import com.galvovex.apabi.reader.view.reusable.SimpleConfirmationDialog;
import com.umeng.fb.UMFeedbackService;

public class OnShelfMenuItemClickListener implements MenuDialog.OnMenuDialogItemClickListener {
	/**
	 * Private, so instances always come through the two-argument constructor, which chains here.
	 */
	private OnShelfMenuItemClickListener() {

	}

	private Activity mAtv = null;
	private OnConfirmDialog mQuitResponser = null;

	public OnShelfMenuItemClickListener(Activity atv, OnConfirmDialog quitResponser) {
		this();
		mAtv = atv;
		mQuitResponser = quitResponser;
	}

	/**
	 * Positions 0 to 3 are feedback, settings, about and exit. Any other position is ignored.
	 */
	public void onMenuDialogItemClick(int position) {
		switch (position) {
		case 0:
			onFeedbackClick();
			break;

		case 1:
			onSettings();
			break;

		case 2:
			onAboutUs();
			break;

		case 3:
			onExit();
			break;

		default:
			break;
		}
	}

	private void onExit() {
		// mQuitResponser receives the outcome of the prompt_exit confirmation.
		new SimpleConfirmationDialog(mAtv, R.string.prompt_exit, mQuitResponser);
	}

	private void onAboutUs() {
		Intent intent = new Intent(mAtv, AboutApabiReader.class);
		mAtv.startActivity(intent);
	}

	private void onSettings() {
		Bundle bundle = new Bundle();

		Intent intent = new Intent(mAtv, SettingsHome.class);
		intent.putExtras(bundle);
		// The result comes back to the host activity under the request code
		// HOMECONTENT_BOOKSHELF_SETTINGS.
		mAtv.startActivityForResult(intent, ReaderShelf.HOMECONTENT_BOOKSHELF_SETTINGS);
	}

	private void onFeedbackClick() {
		UMFeedbackService.openUmengFeedbackSDK(mAtv);
	}
}
