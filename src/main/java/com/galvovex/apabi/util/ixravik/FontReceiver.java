/*
 * Keeps a shared font list and its set_fonts.xml file in step with broadcasts that install or
 * switch fonts. onReceive checks the extras and reloads ReaderSettingsFontActivity.fontsList from
 * the XML, or creates an empty file. Then, under LOCK, it applies the requested state to the entry
 * whose path ends with the file name, or appends a new entry, and rewrites the whole XML from the
 * list. Requesting state 1 first demotes every other state-1 entry to 0. PullFontService parses
 * and writes the XML.
 */
package com.galvovex.apabi.util.ixravik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.reader.settings.ReaderSettingsFontActivity;
import com.ixravik.util.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * 字体广播接收器
 */
public class FontReceiver extends BroadcastReceiver {
	/** 定义线程锁对象 */
	public static final Object LOCK = new Object();

	/**
	 * Handles only the "ixraVik_market_fontUse" action and reads the extras fontFileName,
	 * fontName and state, where state is 0, 1 or 2.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String actionString = intent.getAction();

		if ("ixraVik_market_fontUse".equals(actionString)) {

			Bundle bundle = intent.getExtras();
			String fontFileName = bundle.getString("fontFileName");// 字体文件名
			String fontName = bundle.getString("fontName");// 获取字体名字

			String stateText = bundle.getString("state"); // 当前字体状态
			Integer state;
			try {
				// A missing or non-numeric state throws NumberFormatException (Integer.valueOf on
				// null does too) and becomes -1, which the range check below rejects.
				state = Integer.valueOf(stateText);
			} catch (NumberFormatException e) {
				state = -1;
			}

			// Only files whose resolved path stays inside the font directory count; see
			// isInsideFontDir.
			Boolean fileExists = fileIsExists(fontFileName);// 判断fontFileName是否在当前SD卡中存在
			if (fileExists && fontName != null && 0 <= state && 2 >= state) {

				// Runs before the lock and replaces the shared list with the file's contents, so
				// in-memory edits not yet written are dropped.
				checkFontSetFile();// 检查xml文件是否存在，不存在则创建

				synchronized (LOCK) {

					switch (state) {
					case 0:// 选中 或者 替换
						// State 0 only downgrades an existing entry that is in state 2; entries in
						// 0 or 1 are left alone. A missing entry falls through and is added with
						// state 0.
						for (int i = 0; i < ReaderSettingsFontActivity.fontsList
								.size(); i++) {
							// An entry matches when its stored path ends with fontFileName.
							if (ReaderSettingsFontActivity.fontsList.get(i)
									.getFontFullPath().endsWith(fontFileName)) { // 判断已安装字体列表中是否存在该字体

								if (ReaderSettingsFontActivity.fontsList.get(i)
										.getState() == 0
										|| ReaderSettingsFontActivity.fontsList
												.get(i).getState() == 1) { // 状态为0或1时不修改
									return;
								}
								ReaderSettingsFontActivity.fontsList.get(i)
										.setState(state);
								refreshXMLFile();
								return;
							}
						}
						break;
					case 1:
						for (int i = 0; i < ReaderSettingsFontActivity.fontsList
								.size(); i++) {

							if (ReaderSettingsFontActivity.fontsList.get(i)
									.getFontFullPath().endsWith(fontFileName)) {

								// An entry already in state 1 needs no change and no rewrite.
								if (state
										.equals(ReaderSettingsFontActivity.fontsList
												.get(i).getState()))
									return;

								// Demote every current state-1 font before promoting this one,
								// e.g. states [1, 2] with a match at index 1 end as [0, 1].
								refreshFontState();

								ReaderSettingsFontActivity.fontsList.get(i)
										.setState(state);

								refreshXMLFile();
								return;
							}
						}
						// No match: demote all state-1 fonts, then break so the new font is added
						// as state 1.
						refreshFontState();
						break;
					case 2:
						for (int i = 0; i < ReaderSettingsFontActivity.fontsList
								.size(); i++) {
							if (ReaderSettingsFontActivity.fontsList.get(i)
									.getFontFullPath().endsWith(fontFileName)) {

								// State 0 becomes 2 directly.
								if (ReaderSettingsFontActivity.fontsList.get(i)
										.getState() == 0) {
									ReaderSettingsFontActivity.fontsList.get(i)
											.setState(state);
									refreshXMLFile();
									return;
								} else if (ReaderSettingsFontActivity.fontsList
										.get(i).getState() == 1) {
									// Moving the in-use font to 2 hands state 1 to the first list
									// entry, e.g. states [0, 1] with a match at index 1 end as [1,
									// 2].
									ReaderSettingsFontActivity.fontsList.get(i)
											.setState(state);
									ReaderSettingsFontActivity.fontsList.get(0)
											.setState(1);
									refreshXMLFile();
									return;
								} else {
									// An entry already in state 2 is left unchanged and nothing is
									// written.
									return;
								}
							}
						}
						break;
					}

					// Reached only when no entry matched; the new entry's path is the bare file
					// name, not the full path that getFonts builds.
					addFontToFontList(fontFileName, fontName, state); // 列表中不存在该字体则添加
					refreshXMLFile();
				}
			} else {
				System.out.println("广播接收数据有误");
			}

		}

	}

	/**
	 * 检查xml文件是否存在，不存在则创建。
	 */
	public void checkFontSetFile() {
		// The list is replaced wholesale: parsed from the file if it exists, otherwise empty and
		// written out as a document with an empty fonts element. Errors are only printed.
		String xmlPath = Tools.sdcardFontPath + "set_fonts.xml";
		File xmlFile = new File(xmlPath);
		try {
			if (xmlFile.exists()) {
				InputStream inputStream = new FileInputStream(xmlFile);
				ReaderSettingsFontActivity.fontsList = PullFontService
						.getFonts(inputStream);
			} else {
				ReaderSettingsFontActivity.fontsList = new ArrayList<FontInfo.SingleFontInfo>();
				FileOutputStream outStream = new FileOutputStream(xmlFile);
				OutputStreamWriter outWriter = new OutputStreamWriter(
						outStream, "UTF-8");
				BufferedWriter writer = new BufferedWriter(outWriter);
				PullFontService.writeXML(ReaderSettingsFontActivity.fontsList,
						writer);
				writer.flush();
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断字体文件是否存在
	 * 
	 * @param fontFileName 字体文件名
	 * @return boolean true字体存在，false字体不存在
	 */
	public boolean fileIsExists(String fontFileName) {

		System.out.println(fontFileName);

		String filePath = Tools.sdcardFontPath + fontFileName;

		File file = new File(filePath);
		// Canonical paths resolve '..' segments, so a name like '../x.ttf' lands outside the font
		// directory and is reported as missing.
		if (!isInsideFontDir(file)) {
			return false;
		}
		return file.exists();
	}

	/**
	 * 判断文件是否位于字体目录之内
	 * 
	 * @param file 文件
	 * @return boolean true位于字体目录内，false不在字体目录内
	 */
	private boolean isInsideFontDir(File file) {
		try {
			String base = new File(Tools.sdcardFontPath).getCanonicalPath();
			// The trailing separator keeps a sibling such as '/sdcard/fontsX' from matching the
			// base '/sdcard/fonts'.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 添加没有字体到字体列表
	 * 
	 * @param fontFileName 文件路径
	 * @param fontName 字体名字
	 * @param state 字体使用状态
	 */
	public void addFontToFontList(String fontFileName, String fontName,
			Integer state) {
		FontInfo.SingleFontInfo font = new FontInfo.SingleFontInfo();
		font.setFontFullPath(fontFileName);
		font.setFontName(fontName);
		font.setState(state);
		// Whether contains finds a duplicate depends on SingleFontInfo's equals; onReceive only
		// calls this after no path-suffix match.
		if (!ReaderSettingsFontActivity.fontsList.contains(font)) {
			ReaderSettingsFontActivity.fontsList.add(font);
		}
	}

	/**
	 * 刷新字体状态，将状态1的字体改为状态0
	 */
	public void refreshFontState() {
		for (int i = 0; i < ReaderSettingsFontActivity.fontsList.size(); i++) {
			if (ReaderSettingsFontActivity.fontsList.get(i).getState() == 1)
				ReaderSettingsFontActivity.fontsList.get(i).setState(0);
		}
	}

	/**
	 * 刷新XMl文件
	 * 
	 * @return 始终返回false
	 */
	public boolean refreshXMLFile() {
		String path = Tools.sdcardFontPath;
		// Collapses doubled separators, e.g. '/sdcard//fonts/' becomes '/sdcard/fonts/';
		// checkFontSetFile uses the path unchanged.
		path = path.replace("//", "/");
		String xmlPath = path + "set_fonts.xml";
		File xmlFile = new File(xmlPath);
		try {
			// Overwrites the whole file from the current list; a failure is only printed.
			FileOutputStream outStream = new FileOutputStream(xmlFile);
			OutputStreamWriter outWriter = new OutputStreamWriter(outStream,
					"UTF-8");
			BufferedWriter writer = new BufferedWriter(outWriter);
			PullFontService.writeXML(ReaderSettingsFontActivity.fontsList,
					writer);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
