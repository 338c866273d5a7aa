/*
 * Builds a menu dialog from a layout with four items, lets the caller place and fade its window,
 * and reports taps to a listener as item numbers 0 to 3. loadMenu must run before any other
 * method, because they all use the dialog it creates.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.apabi.reader.R;

/*
 * 菜单对话框
 */
public class MenuDialog implements View.OnClickListener, DialogInterface.OnKeyListener {
	private Dialog mainMenuDialog = null;
	public static int DEFAULT_STYLE = 0;
	
	public interface OnMenuDialogItemClickListener {
		void onMenuDialogItemClick(int itemId);
	}

	OnMenuDialogItemClickListener menuItemListener = null;

	/**
	 * The layout must contain all four item ids, because each found view gets this object as its
	 * click listener. Tapping outside the dialog or pressing the menu key closes it.
	 */
	public void loadMenu(Context context, int layoutID, int styleId) {
		final View mainMenuView = View.inflate(context, layoutID, null);
		mainMenuDialog = new Dialog(context, styleId);
		mainMenuDialog.setContentView(mainMenuView);

		final View menu_account = mainMenuView.findViewById(R.id.item_account);
		final View menu_set = mainMenuView.findViewById(R.id.item_set);
		final View menu_about = mainMenuView.findViewById(R.id.item_about);
		final View menu_exit = mainMenuView.findViewById(R.id.item_exit);
		menu_account.setOnClickListener(this);
		menu_set.setOnClickListener(this);
		menu_about.setOnClickListener(this);
		menu_exit.setOnClickListener(this);

		mainMenuDialog.setCanceledOnTouchOutside(true);
		mainMenuDialog.setOnKeyListener(this);
	}

	/**
	 * Overwrites the position, size and alpha in the window's current attributes and applies them
	 * back; Android reads x and y relative to the window's gravity.
	 */
	public void setMenuParams(int startX, int startY, int windowWidth,
			int windowHeight, float alpha) {
		final Window dialogWindow = mainMenuDialog.getWindow();
		final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = startX;
		lp.y = startY;
		lp.height = windowHeight;
		lp.width = windowWidth;
		lp.alpha = alpha;
		dialogWindow.setAttributes(lp);
	}

	public void setMenuParams(WindowManager.LayoutParams lp) {
		Window dialogWindow = mainMenuDialog.getWindow();
		dialogWindow.setAttributes(lp);
	}

	public void showMenu() {
		mainMenuDialog.show();
	}

	public void setOnMenuDialogItemClickListener(
			OnMenuDialogItemClickListener itemListener) {
		menuItemListener = itemListener;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs. A listener must be set, since it is
		// called without a null check.
		closeMenuDialog();
		switch (v.getId()) {
		case R.id.item_account:
			menuItemListener.onMenuDialogItemClick(0);
			break;
		case R.id.item_set:
			menuItemListener.onMenuDialogItemClick(1);
			break;
		case R.id.item_about:
			menuItemListener.onMenuDialogItemClick(2);
			break;
		case R.id.item_exit:
			menuItemListener.onMenuDialogItemClick(3);
			break;
		default:
			break;
		}
	}

	public void closeMenuDialog() {
		mainMenuDialog.dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the menu key's down event closes a showing menu, and returning false leaves every
		// key, this one included, to default handling.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_MENU)) {
			if (mainMenuDialog.isShowing()) {
				closeMenuDialog();
			}
		}
		return false;
	}

}
