/*
 * Builds the shelf's menu dialog from the shelf menu resource and style, then shows it. The
 * display's height and width go into its parameters. Item clicks are handled by
 * OnShelfMenuItemClickListener, which receives the activity and the quit callback. No state is
 * kept between calls.
 */
package com.galvovex.apabi.reader.readershelf;

import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;

import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.reusable.OnConfirmDialog;

public class ShelfPopupMenuProxy {

	public static void showPopupMenu(Activity atv, OnConfirmDialog onQuit) {

		WindowManager windowManager = atv.getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		MenuDialog bottomMenu = new MenuDialog();

		bottomMenu.loadMenu(atv, R.menu.shelf_menu,R.style.shelf_menu_dialog);

		bottomMenu.setMenuParams(0, display.getHeight(), display.getWidth(),
				113, 1.0f);

		bottomMenu.setOnMenuDialogItemClickListener(new OnShelfMenuItemClickListener(
				atv, onQuit));
		
		bottomMenu.showMenu();
	}
	
}
