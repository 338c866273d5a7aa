/*
 * Persists the reader's settings and the two sets of login details as small XML files, and keeps
 * one boolean flag in SharedPreferences. Each save method builds the XML text in memory with a
 * private write helper using XmlSerializer, then writes that text over the target file. Each load
 * method parses a file with DOM and copies element attributes into the SettingsInfo singleton or
 * into a user-info object. getSettingsInfo reads the LastReaderVersion element and sends the root
 * element to one of four version-specific loaders, and newer formats restore more elements. I/O,
 * parse and format errors are logged and swallowed rather than thrown.
 */
package com.galvovex.apabi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Xml;

import com.galvovex.apabi.domain.ApabiUserInfo;
import com.galvovex.apabi.domain.FontInfo;
import com.galvovex.apabi.domain.readingdata.basics.DefaultValues;
import com.galvovex.apabi.domain.settings.Annotations;
import com.galvovex.apabi.domain.settings.Bookshelf;
import com.galvovex.apabi.domain.settings.CEBX;
import com.galvovex.apabi.domain.settings.Common;
import com.galvovex.apabi.domain.settings.EPUB;
import com.galvovex.apabi.domain.settings.PDF;
import com.galvovex.apabi.domain.settings.PageMargin;
import com.galvovex.apabi.domain.settings.SettingsInfo;
import com.galvovex.apabi.domain.settings.SlideEvent;
import com.galvovex.apabi.domain.settings.TXT;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.onlineshop.managed.api.UserInfo;
import com.galvovex.apabi.reader.FilePathMgr;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.reader.view.txt.TXTPageViewParent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 读各种参数（包括SharedPreference）的接口.
 * 
 */
public final class IOSettings {
	private static final String TAG = "IOSettings";

	/**
	 * Reader version found by the last getSettingsInfo call that parsed a file, either from the
	 * LastReaderVersion element or, if that is absent, from the installed package; it is
	 * reassigned on each such call.
	 */
	private static String version;

	/**
	 * Writes the organization and user to Apabi.xml in the online-shop folder under the reader
	 * cache root. The file is the one loadApabiUserInfo reads back.
	 */
	public static void saveApabiUserInfo(String organization, String user) {
		String userInfoFilePath = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot() + JusCenter.getOnlineShopCurrentDirName();
		File cacheRootPath = new File(userInfoFilePath);
		if (!cacheRootPath.exists()) {
			// mkdir creates only the last folder level, so the cache root itself must already
			// exist. If it does not, the write below fails with FileNotFoundException, which is
			// only logged.
			cacheRootPath.mkdir();
		}
		userInfoFilePath += "/Apabi.xml";
		File file = new File(userInfoFilePath);
		String content = writeApabiUserInfoContent(organization, user);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// Opening a FileOutputStream without append truncates the file, so each save replaces
			// the previous content completely.
			FileOutputStream output = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(output);

			osw.write(content);
			osw.close();
			output.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return;
	}

	/**
	 * Fills the given object from Apabi.xml and returns nothing. If the file is missing or cannot
	 * be parsed, userInfo is left as it was.
	 */
	public static void loadApabiUserInfo(final ApabiUserInfo userInfo) {
		String userInfoFilePath = ReaderDataEntry.getInstance()
				.getApabiReaderCacheRoot() + JusCenter.getOnlineShopCurrentDirName() + "/Apabi.xml";
		File file = new File(userInfoFilePath);
		if (!file.exists()) {
			return;
		}

		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		try {
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(file);
			// getElementsByTagName searches all descendants of the root. The attributes are used
			// only when exactly one Apabi element exists, so a file with zero or duplicate entries
			// changes nothing.
			NodeList nodeList = doc.getDocumentElement().getElementsByTagName(
					"Apabi");
			if (nodeList.getLength() == 1) {
				Element itemNode = (Element) nodeList.item(0);
				if (itemNode != null) {
					// Under DOM rules a missing attribute reads as an empty string rather than
					// null, so a present element with no Organization attribute clears the field.
					userInfo.organization = itemNode
							.getAttribute("Organization");
					userInfo.user = itemNode.getAttribute("User");
				}
			}

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString());
		}

		return;
	}

	/**
	 * Stores the online-shop user name and password for the current shop folder in fanshu.xml. It
	 * uses the same write-then-close sequence as saveApabiUserInfo, but under a different root
	 * folder.
	 */
	public static void saveFanshuUserInfo(String user, String pwd) {
		// Kept in the app's private files, not under the reader's cache, as it holds the password.
		String userInfoFilePath = AndroidUtil.getAppDataFilePath(JusCenter.getOnlineShopCurrentDirName());
		File cacheRootPath = new File(userInfoFilePath);
		if (!cacheRootPath.exists()) {
			cacheRootPath.mkdir();
		}
		userInfoFilePath += "/fanshu.xml";
		File file = new File(userInfoFilePath);
		String content = writeFanshuUserInfoContent(user, pwd);

		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream output = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(output);

			osw.write(content);
			osw.close();
			output.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return;
	}

	/**
	 * Returns null only when fanshu.xml does not exist. If the file exists but fails to parse, it
	 * returns a new UserInfo whose fields were never set, so callers must handle both outcomes.
	 */
	public static UserInfo loadFanshuUserInfo() {
		UserInfo userInfo = new UserInfo();
		String userInfoFilePath = AndroidUtil.getAppDataFilePath(JusCenter.getOnlineShopCurrentDirName() + "/fanshu.xml");
		File file = new File(userInfoFilePath);
		if (!file.exists()) {
			return null;
		}
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc;
		try {
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			NodeList nodeList = root.getElementsByTagName("fanshu");
			if (nodeList.getLength() == 1) {
				Element itemNode = (Element) nodeList.item(0);
				if (itemNode != null) {
					userInfo.setUserName(itemNode.getAttribute("User"));
				}
			}
			// The password is read from a separate pwd element, independently of the fanshu
			// element. A file holding only one of the two elements still yields a partially filled
			// UserInfo.
			nodeList = root.getElementsByTagName("pwd");
			int itemCount = nodeList.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) nodeList.item(0);
				if (itemNode != null) {
					userInfo.setPassword(itemNode.getAttribute("pwdValue"));
				}
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
		} catch (ParserConfigurationException e) {
			Log.e(TAG, e.toString());
		}

		return userInfo;
	}

	/**
	 * Builds the Apabi.xml text: a UserInfo root with Version 1 and one Apabi child carrying
	 * Organization and User attributes. This is exactly the shape loadApabiUserInfo looks for.
	 */
	private static String writeApabiUserInfoContent(String organization,
			String user) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			// The XML declaration states UTF-8 with standalone set, while the caller writes the
			// text through an OutputStreamWriter created without an explicit charset.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "UserInfo");
			serializer.attribute("", "Version", "1");
			serializer.startTag("", "Apabi");
			serializer.attribute("", "Organization", organization);
			serializer.attribute("", "User", user);
			serializer.endTag("", "Apabi");
			serializer.endTag("", "UserInfo");
			serializer.endDocument();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// If serialization throws, the text produced up to that point is returned and then written
		// to disk by the caller.
		return writer.toString();
	}

	/**
	 * Builds the fanshu.xml text: a UserInfo root with Version 1, a fanshu element carrying User,
	 * and a pwd element carrying pwdValue. These are the two elements loadFanshuUserInfo reads
	 * separately.
	 */
	private static String writeFanshuUserInfoContent(String user, String pwd) {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "UserInfo");
			serializer.attribute("", "Version", "1");
			serializer.startTag("", "fanshu");
			serializer.attribute("", "User", user);
			serializer.endTag("", "fanshu");
			serializer.startTag("", "pwd");
			serializer.attribute("", "pwdValue", pwd);
			serializer.endTag("", "pwd");
			serializer.endTag("", "UserInfo");
			serializer.endDocument();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return writer.toString();
	}

	/**
	 * Saves the whole SettingsInfo singleton to the settings file path held by ReaderDataEntry.
	 * Nothing is written when the singleton or that path is null.
	 */
	public static void saveSettingsInfo() {

		if (SettingsInfo.getInstance() == null) {
			return;
		}

		String settingsFullPath = ReaderDataEntry.getInstance()
				.getSettingsFilePath();
		if (settingsFullPath == null) {
			return;
		}

		// The full document is serialized before the file is opened, so a serializer failure still
		// results in whatever text was produced, not in an untouched file.
		String content = writeSettingsInfo();

		try {
			File file = new File(settingsFullPath);
			// No createNewFile call here: the FileOutputStream constructor creates the file if it
			// is missing, but the parent folder must already exist.
			FileOutputStream output = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(output);

			osw.write(content);
			osw.close();
			output.close();
		} catch (FileNotFoundException e) {
			Log.e(TAG, e.toString());
		} catch (IOException e) {
			Log.e(TAG, e.toString());
		}

		return;
	}

	/**
	 * Serializes every settings group as one element, mostly as attributes, under a SettingsInfo
	 * root. The element and attribute names must stay identical to those read in
	 * getSettingsInfo13A14, or loaded values fall back to their defaults.
	 */
	private static String writeSettingsInfo() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SettingsInfo");
			serializer.attribute("", "Version", "1");

			serializer.startTag("", "FileStorePath");
			SettingsInfo info = SettingsInfo.getInstance();
			serializer.text(info.getFileStorePath());
			serializer.endTag("", "FileStorePath");

			serializer.startTag("", "CLoseUpgradeTipsState");
			serializer.text(new Integer(info.getCloseUpgradeTipsState())
					.toString());
			serializer.endTag("", "CLoseUpgradeTipsState");

			// The running reader version is recorded here, and the next getSettingsInfo uses it to
			// choose which loader parses this file. A version string for which no dedicated branch
			// exists is parsed by getSettingsInfo13A14.
			serializer.startTag("", "LastReaderVersion");
			serializer
					.text(ReaderDataEntry.getInstance().getReaderVersion());
			serializer.endTag("", "LastReaderVersion");

			// 最后一次阅读状态
			serializer.startTag("", "LastStateGotoSet");
			serializer.text(String.valueOf(info.getLastStateGotoSet()));
			serializer.endTag("", "LastStateGotoSet");

			serializer.startTag("", "Common");
			Common commonSettings = info.getCommonSettings();
			serializer.attribute("", "ShowSystemState",
					String.valueOf(commonSettings.getShowSystemStatus()));
			serializer.attribute("", "PageAnimation",
					String.valueOf(commonSettings.getPageAnimation()));
			serializer.attribute("", "ScreenLightState",
					String.valueOf(info.getCommonSettings()
							.getScreenLightState()));
			serializer.attribute("", "ScreenOrientationState",
					String.valueOf(commonSettings.getScreenOrientation()));
			serializer.attribute("", "ZoomTypeForLandscape",
					String.valueOf(commonSettings.getZoomTypeForLandscapeView()));
			serializer.attribute("", "Theme",
					String.valueOf(commonSettings.getTheme()));
			serializer.attribute("", "Hyphenation",
					String.valueOf(commonSettings.getHyphen().getLanguage()));
			serializer.endTag("", "Common");

			// The turn-page area belongs to the Common settings but gets its own element, so it is
			// read by a separate lookup on load.
			serializer.startTag("", "TurnPageArea");
			serializer.attribute("", "TurnPageAreaValue", String
					.valueOf(commonSettings.getTurnPageArea()
							.getTurnPageAreaValue()));
			serializer.endTag("", "TurnPageArea");

			serializer.startTag("", "CEBX");
			CEBX settingsOfCEBX = info.getCEBXSettings();
			serializer.attribute("", "ReadMode",
					String.valueOf(settingsOfCEBX.getReadMode()));
			serializer.attribute("", "LineSpace",
					String.valueOf(settingsOfCEBX.getLineSpaceType()));
			serializer.attribute("", "ParagraphSpace",
					String.valueOf(settingsOfCEBX.getParagraphSpaceType()));
			serializer.attribute("", "CnFontFullPath",
					String.valueOf(settingsOfCEBX.getCnCurFontFullPath()));
			serializer.attribute("", "CnFontName",
					String.valueOf(settingsOfCEBX.getCnCurFontName()));
			serializer.attribute("", "EnFontFullPath",
					String.valueOf(settingsOfCEBX.getEnCurFontFullPath()));
			serializer.attribute("", "EnFontName",
					String.valueOf(settingsOfCEBX.getEnCurFontName()));
			
			serializer.attribute("", "IsDefaultStyle",
					String.valueOf(settingsOfCEBX.getDefaultStyle()));
			serializer.attribute("", "IsSegmentTop",
					String.valueOf(settingsOfCEBX.getSegmentTop()));
			serializer.endTag("", "CEBX");

			serializer.startTag("", "EPUB");
			EPUB settingsOfEPUB = info.getEPUBSettings();
			serializer.attribute("", "Align",
					String.valueOf(settingsOfEPUB.getAlign()));
			serializer.attribute("", "Indent",
					String.valueOf(settingsOfEPUB.getIndent()));
			serializer.attribute("", "LineSpace",
					String.valueOf(settingsOfEPUB.getLineSpaceType()));
			serializer.attribute("", "ParagraphSpace",
					String.valueOf(settingsOfEPUB.getParagraphSpaceType()));
			serializer.attribute("", "CnFontFullPath",
					String.valueOf(settingsOfEPUB.getCnCurFontFullPath()));
			serializer.attribute("", "CnFontName",
					String.valueOf(settingsOfEPUB.getCnCurFontName()));
			serializer.attribute("", "EnFontFullPath",
					String.valueOf(settingsOfEPUB.getEnCurFontFullPath()));
			serializer.attribute("", "EnFontName",
					String.valueOf(settingsOfEPUB.getEnCurFontName()));
			serializer.endTag("", "EPUB");

			// Line and note values of the CEBX settings are written as separate CEBXFixed and
			// CEBXNote elements rather than as attributes of CEBX.
			serializer.startTag("", "CEBXFixed");
			serializer.attribute("", "FixedLineWidth",
					String.valueOf(settingsOfCEBX.getCEBXFixed().getLineWidth()));
			serializer.attribute("", "FixedLineColor",
					String.valueOf(settingsOfCEBX.getCEBXFixed().getLineColor()));
			serializer.endTag("", "CEBXFixed");

			serializer.startTag("", "CEBXNote");
			serializer.attribute("", "NoteTextColor", String
					.valueOf(settingsOfCEBX.getCEBXNote().getNoteTextColor()));
			serializer
					.attribute(
							"",
							"NoteBackgroundColor",
							String.valueOf(settingsOfCEBX.getCEBXNote()
									.getBackgroundColor()));
			serializer.endTag("", "CEBXNote");

			serializer.startTag("", "PDF");
			PDF settingsOfPDF = info.getPDFSettings();
			serializer.attribute("", "FontFullPath",
					String.valueOf(settingsOfPDF.getCurFontFullPath()));
			serializer.attribute("", "FontName",
					String.valueOf(settingsOfPDF.getCurFontName()));
			serializer.endTag("", "PDF");

			serializer.startTag("", "TXT");
			TXT settingsOfTXT = info.getTXTSettings();
			serializer.attribute("", "FontFullPath",
					String.valueOf(settingsOfTXT.getCurFontFullPath()));
			serializer.attribute("", "FontName",
					String.valueOf(settingsOfTXT.getCurFontName()));
			serializer.attribute("", "DefaultFontSize",
					String.valueOf(settingsOfTXT.getDefaultFontSize()));
			serializer.attribute("", "LineSpace",
					String.valueOf(settingsOfTXT.getLineSpaceType()));
			serializer.attribute("", "ParagraphSpace",
					String.valueOf(settingsOfTXT.getParagraphSpaceType()));
			serializer.attribute("", "IngoreBlankLine",
					String.valueOf(settingsOfTXT.getBlankLineStrategy()));
			serializer.attribute("", "SnapMode",
					String.valueOf(settingsOfTXT.getSnapMode()));
			serializer.endTag("", "TXT");

			serializer.startTag("", "Bookshelf");
			serializer.attribute("", "BookshelfState",
					String.valueOf(info.getBookShelfSettings()
							.getBookshelfState()));
			serializer.attribute("", "BooklistState",
					String.valueOf(info.getBookShelfSettings()
							.getBooklistState()));
			serializer.attribute("", "LocallistCurPage",
					String.valueOf(info.getBookShelfSettings()
							.getLocallistCurPage()));
			serializer.attribute("", "DownloadlistCurPage",
					String.valueOf(info.getBookShelfSettings()
							.getDownloadlistCurPage()));
			serializer.endTag("", "Bookshelf");

			serializer.startTag("", "SlideEvent");
			SlideEvent slideSettings = commonSettings.getSlideEvent();
			serializer.attribute("", "SlideHorizontal",
					String.valueOf(slideSettings.getSlideHorizontal()));
			serializer.attribute("", "SlideVertical",
					String.valueOf(slideSettings.getSlideVertical()));
			serializer.endTag("", "SlideEvent");

			serializer.startTag("", "PageMargin");
			PageMargin pageMarginSettings = info.getPageMarginSettings();
			serializer.attribute("", "LeftPageMargin",
					String.valueOf(pageMarginSettings.getLeft()));
			serializer.attribute("", "RightPageMargin",
					String.valueOf(pageMarginSettings.getRight()));
			// Top and bottom margins are stored as the amount above
			// PageMargin.MIN_TOP_BOTTOM_MARGIN. For example, a top of 30 with a minimum of 10 is
			// written as "20".
			serializer
					.attribute(
							"",
							"TopPageMargin",
							String.valueOf(pageMarginSettings.getTop()
									- PageMargin.MIN_TOP_BOTTOM_MARGIN));
			serializer
					.attribute(
							"",
							"BottomPageMargin",
							String.valueOf(pageMarginSettings.getBottom()
									- PageMargin.MIN_TOP_BOTTOM_MARGIN));
			serializer.endTag("", "PageMargin");

			serializer.startTag("", "Annotation");
			Annotations annotationSettings = info.getAnnotationSettings();
			serializer.attribute("", "LineWidth",
					String.valueOf(annotationSettings.getLineWidth()));
			serializer.attribute("", "HighLightColor",
					String.valueOf(annotationSettings.getHighLightColor()));
			serializer.attribute("", "DeleteLineColor",
					String.valueOf(annotationSettings.getDeleteLineColor()));
			serializer.attribute("", "UnderLineColor",
					String.valueOf(annotationSettings.getUnderLineColor()));
			serializer.endTag("", "Annotation");

			
			serializer.endTag("", "SettingsInfo");
			serializer.endDocument();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// On any exception the partial document text is returned. A failure after, say, the PDF
		// element leaves later groups and the closing root tag out of the saved file.
		return writer.toString();
	}

	/**
	 * Loads the settings file found through FilePathMgr into the SettingsInfo singleton. The steps
	 * run in this order: FileStorePath, then version detection, then one version-specific loader.
	 * Each early return before parsing leaves all settings unchanged and logs a numbered tag.
	 */
	public static void getSettingsInfo(Context context) {
		if (SettingsInfo.getInstance() == null) {
			Log.e(TAG, "getSettingsInfo 1");
			return;
		}

		String settingsFullPath = FilePathMgr.getSettingsFilePath(context);
		if (settingsFullPath == null) {
			Log.e(TAG, "getSettingsInfo 2");
			return;
		}
		File settingsFile = new File(settingsFullPath);
		Log.e(TAG, "getSettingsInfo settingsFile = " + settingsFile);
		if (!settingsFile.exists()) {
			Log.e(TAG, "getSettingsInfo 3");
			return;
		}
		DocumentBuilderFactory docBuilderFactory;
		DocumentBuilder docBuilder;
		Document doc = null;
		try {
			docBuilderFactory = DocumentBuilderFactory.newInstance();
			docBuilder = docBuilderFactory.newDocumentBuilder();
			doc = docBuilder.parse(settingsFile);

			if (doc == null) {
				Log.e(TAG, "getSettingsInfo 4");
				return;
			}

			Element root = doc.getDocumentElement();

			// FileStorePath is applied before the version is known. A later return because no
			// version could be found therefore still keeps this value.
			String path = XmlDomUtil.getNodeValue(root, "FileStorePath");
			if (path != null) {
				SettingsInfo.getInstance().setFileStorePath(path);
			}

			// Files without LastReaderVersion fall back to the installed package's version name.
			// That way a file from a build that did not write the tag is still parsed by one of
			// the loaders below.
			version = XmlDomUtil.getNodeValue(root, "LastReaderVersion");
			if (version == null) { //版本检测，针对老版本使用
				try {
					version = VersionGetter.getVersionName(context);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// If neither the file nor the package manager supplies a version, no loader runs, and
			// apart from FileStorePath the settings keep their current values.
			if (version == null) {
				Log.e(TAG, "getSettingsInfo 5");
				return;
			}
			// The version is stored on SettingsInfo before dispatch because getSettingsInfo13A14
			// checks it through isSameVersion to decide whether to read SnapMode.
			SettingsInfo.getInstance().setReaderVersion(version);

			// Dispatch uses contains for the 1.2 line and exact matches for the older ones. For
			// example, "1.2.3" goes to getSettingsInfo12, "1.1.0" to getSettingsInfo11 and "1.0.0"
			// to getSettingsInfo10. Any other string, such as "1.1.1" or "1.4.0", goes to
			// getSettingsInfo13A14.
			if (version.contains("1.2.")) {
				getSettingsInfo12(root);
			    Log.e(TAG, "getSettingsInfo 6");
			} else if (version.equals("1.1.0")) {
				getSettingsInfo11(root);
				Log.e(TAG, "getSettingsInfo 7");
			} else if (version.equals("1.0.0")) {
				getSettingsInfo10(root);
				Log.e(TAG, "getSettingsInfo 8");
			} else
				getSettingsInfo13A14(root);

		} catch (IOException e) {
			Log.e(TAG, e.toString());
		} catch (SAXException e) {
			Log.e(TAG, e.toString());
		} catch (ParserConfigurationException e) {
			Log.e("Parse", e.toString());
		}

		return;
	}

	
	
	/**
	 * Loader for the newest format, and the counterpart of writeSettingsInfo. Each group is
	 * applied only when its element occurs exactly once; otherwise the group keeps its current
	 * in-memory values.
	 */
	public static void getSettingsInfo13A14(Element root) {
		if (root == null) {
			return;
		}

		// All groups share one try block. An exception such as a non-numeric CLoseUpgradeTipsState
		// aborts every group after it, while groups already applied keep their loaded values.
		try {
			String CLoseUpgradeTipsState = XmlDomUtil.getNodeValue(root,
					"CLoseUpgradeTipsState");
			if (CLoseUpgradeTipsState != null) {
				SettingsInfo.getInstance().setCloseUpgradeTipsState(
						new Integer(CLoseUpgradeTipsState));
			}

			NodeList childnodes = root.getElementsByTagName("Common");
			int itemCount = childnodes.getLength();
			SettingsInfo info = SettingsInfo.getInstance();
			Common commonSettings = SettingsInfo.getInstance()
					.getCommonSettings();
			// These Common attributes are read inline rather than through
			// loadCommonSharedSettings, using the same defaults plus PageAnimation,
			// ScreenOrientationState and Hyphenation.
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					commonSettings.setShowSystemStatus(getNodeIntAttribute(
							itemNode, "ShowSystemState", 1));

					commonSettings.setPageAnimation(getNodeIntAttribute(
							itemNode, "PageAnimation", 1));

					int light = getNodeIntAttribute(itemNode,
							"ScreenLightState", 179);
					SettingsInfo.getInstance().getCommonSettings()
							.setScreenLightState(light);

					int orientation = getNodeIntAttribute(itemNode,
							"ScreenOrientationState", 1);
					Log.e(TAG, "getSettingsInfo orientation = " + orientation);
					commonSettings.setScreenOrientation(orientation);

					commonSettings.setZoomTypeForLandscapeView(getNodeIntAttribute(
							itemNode, "ZoomTypeForLandscape", 1));
					
					commonSettings.setTheme(getNodeIntAttribute(itemNode,
							"Theme", 2));
					
					commonSettings.setHyphenation(getNodeIntAttribute(itemNode,
							"Hyphenation", 1));
					

				}
			}
			
			childnodes = root.getElementsByTagName("TurnPageArea");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					int value = getNodeIntAttribute(itemNode, "TurnPageAreaValue", 1);
					SettingsInfo.getInstance().getCommonSettings().getTurnPageArea().setTurnPageAreaValue(value);
				}
			}
			childnodes = root.getElementsByTagName("CEBX");
			itemCount = childnodes.getLength();
			CEBX settingsOfCEBX = info.getCEBXSettings();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					// The font is installed from the file's name and path first, then its path is
					// checked on disk. A font file deleted since the last save is thereby replaced
					// by the format's default font.
					FontInfo.SingleFontInfo cnFont = new FontInfo.SingleFontInfo();
					cnFont.setFontName(itemNode.getAttribute("CnFontName"));
					cnFont.setFontFullPath(itemNode
							.getAttribute("CnFontFullPath"));
					settingsOfCEBX.setCnCurFontInfo(cnFont);

					FontInfo.SingleFontInfo enFont = new FontInfo.SingleFontInfo();
					enFont.setFontName(itemNode.getAttribute("EnFontName"));
					enFont.setFontFullPath(itemNode
							.getAttribute("EnFontFullPath"));
					settingsOfCEBX.setEnCurFontInfo(enFont);
					
					if (!FileUtil.isFileExist(settingsOfCEBX
							.getCnCurFontFullPath())) {
						SettingsInfo.getInstance().getCEBXSettings()
								.resetCnDefaultFont();
					}

					if (!FileUtil.isFileExist(settingsOfCEBX
							.getEnCurFontFullPath())) {
						SettingsInfo.getInstance().getCEBXSettings()
								.resetEnDefaultFont();
					}

					settingsOfCEBX.setReadMode(getNodeIntAttribute(itemNode,
							"ReadMode", 2));
					settingsOfCEBX.setLineSpaceType(getNodeIntAttribute(
							itemNode, "LineSpace", 15));
					settingsOfCEBX
							.setParagraphSpaceType(getNodeIntAttribute(
									itemNode, "ParagraphSpace", 5));
					
					// These two attributes are passed as raw strings with no fallback, so a
					// missing attribute is passed on as an empty string.
					settingsOfCEBX.setDefaultStyle(itemNode.getAttribute("IsDefaultStyle"));
					settingsOfCEBX.setSegmentTop(itemNode.getAttribute("IsSegmentTop"));
				}
			}

			childnodes = root.getElementsByTagName("CEBXFixed");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					settingsOfCEBX.getCEBXFixed().setLineWidth(
							getNodeIntAttribute(itemNode, "FixedLineWidth", 1));
					settingsOfCEBX.getCEBXFixed().setLineColor(
							getNodeIntAttribute(itemNode, "FixedLineColor",
									-4239));
				}
			}

			childnodes = root.getElementsByTagName("CEBXNote");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					settingsOfCEBX.getCEBXNote().setNoteTextColor(
							getNodeIntAttribute(itemNode, "NoteTextColor",
									-16777216));
					settingsOfCEBX.getCEBXNote().setBackgroundColor(
							getNodeIntAttribute(itemNode,
									"NoteBackgroundColor", -1));
				}
			}

			childnodes = root.getElementsByTagName("EPUB");
			itemCount = childnodes.getLength();
			EPUB settingsOfEPUB = info.getEPUBSettings();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					FontInfo.SingleFontInfo cnFont = new FontInfo.SingleFontInfo();
					cnFont.setFontName(itemNode.getAttribute("CnFontName"));
					cnFont.setFontFullPath(itemNode
							.getAttribute("CnFontFullPath"));
					settingsOfEPUB.setCnCurFontInfo(cnFont);

					FontInfo.SingleFontInfo enFont = new FontInfo.SingleFontInfo();
					enFont.setFontName(itemNode.getAttribute("EnFontName"));
					enFont.setFontFullPath(itemNode
							.getAttribute("EnFontFullPath"));
					settingsOfEPUB.setEnCurFontInfo(enFont);

					if (!FileUtil.isFileExist(settingsOfEPUB
							.getCnCurFontFullPath())) {
						SettingsInfo.getInstance().getEPUBSettings()
								.resetCnDefaultFont();
					}

					if (!FileUtil.isFileExist(settingsOfEPUB
							.getEnCurFontFullPath())) {
						SettingsInfo.getInstance().getEPUBSettings()
								.resetEnDefaultFont();
					}

					settingsOfEPUB.setAlign(getNodeIntAttribute(itemNode,
							"Align", 1));
					settingsOfEPUB.setIndent(getNodeIntAttribute(itemNode,
							"Indent", 2));
					settingsOfEPUB.setLineSpaceType(getNodeIntAttribute(
							itemNode, "LineSpace", 10));
					settingsOfEPUB
							.setParagraphSpaceType(getNodeIntAttribute(
									itemNode, "ParagraphSpace", 5));
				}
			}

			childnodes = root.getElementsByTagName("PDF");
			itemCount = childnodes.getLength();
			PDF settingsOfPDF = info.getPDFSettings();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					FontInfo.SingleFontInfo font = new FontInfo.SingleFontInfo();
					font.setFontName(itemNode.getAttribute("FontName"));
					font.setFontFullPath(itemNode
							.getAttribute("FontFullPath"));
					settingsOfPDF.setCurFontInfo(font);

					if (!FileUtil.isFileExist(settingsOfPDF
							.getCurFontFullPath())) {
						SettingsInfo.getInstance().getPDFSettings()
								.resetDefaultFont();
					}
				}
			}

			childnodes = root.getElementsByTagName("TXT");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					// The font, size, spacing and blank-line attributes are shared with the 1.2
					// loader.
					loadTxtSharedSettings(itemNode);
					// SnapMode is restored only when the reader version set by getSettingsInfo
					// matches 1.4.0. Other versions keep the current snap mode.
					if (info.isSameVersion("1.4.0")) {
						info.getTXTSettings().setSnapMode(getNodeIntAttribute(itemNode, "SnapMode", 3));
					}
				}
			}

			childnodes = root.getElementsByTagName("Bookshelf");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				// No null check here because loadBookshelfSettings checks for null itself.
				loadBookshelfSettings(itemNode);
			}
			
			childnodes = root.getElementsByTagName("SlideEvent");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					SlideEvent slideEventSettings = commonSettings.getSlideEvent();
					slideEventSettings.setSlideHorizontal(getNodeIntAttribute(
							itemNode, "SlideHorizontal", 2));
					slideEventSettings.setSlideVertical(getNodeIntAttribute(
							itemNode, "SlideVertical", 2));
				}
			}
			
			childnodes = root.getElementsByTagName("PageMargin");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					PageMargin pageMarginSettings = info.getPageMarginSettings();
					pageMarginSettings.setLeft(getNodeIntAttribute(
							itemNode, "LeftPageMargin", 0));
					pageMarginSettings.setRight(getNodeIntAttribute(
							itemNode, "RightPageMargin", 0));
					// The fallback for a missing or invalid top or bottom margin is
					// PageMargin.MIN_TOP_BOTTOM_MARGIN itself. The stored value is passed to the
					// setter as read, with no adjustment.
					pageMarginSettings.setTop(getNodeIntAttribute(
							itemNode, "TopPageMargin", 
							PageMargin.MIN_TOP_BOTTOM_MARGIN + 0));
					pageMarginSettings.setBottom(getNodeIntAttribute(
							itemNode, "BottomPageMargin", 
							PageMargin.MIN_TOP_BOTTOM_MARGIN + 0));
				}
			}
			
			childnodes = root.getElementsByTagName("Annotation");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					Annotations annotationSettings = info.getAnnotationSettings();
					annotationSettings.setLineWidth(getNodeIntAttribute(
							itemNode, "LineWidth", 1));
					annotationSettings.setHighLightColor(getNodeIntAttribute(
							itemNode, "HighLightColor", DefaultValues.DEFAULT_HIGHLIGHT_COLOR));
					annotationSettings.setDeleteLineColor(getNodeIntAttribute(
							itemNode, "DeleteLineColor", DefaultValues.DEFAULT_DELETELINE_COLOR));
					annotationSettings.setUnderLineColor(getNodeIntAttribute(
							itemNode, "UnderLineColor", DefaultValues.DEFAULT_UNDERLINE_COLOR));
				}
			}
			
		} catch (NullPointerException e) {
			ReaderLog.e("NullPointer", e.toString());
		} catch (NumberFormatException e) {
			ReaderLog.e("NumberFormat", e.toString());
		} catch (Exception e) {
			ReaderLog.e("OtherException", e.toString());
		}
	}

	/**
	 * Loader for 1.2 files. It restores a subset of the groups: Common with page animation and
	 * orientation, CEBX read mode and spacing, the shared TXT settings and Bookshelf. Fonts for
	 * CEBX, EPUB and PDF, margins, annotations and slide events keep their current values.
	 */
	public static void getSettingsInfo12(Element root) {
		if (root == null) {
			return;
		}

		try {

			NodeList childnodes = root.getElementsByTagName("Common");
			if (childnodes.getLength() == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {

					SettingsInfo
							.getInstance()
							.getCommonSettings()
							.setPageAnimation(
									getNodeIntAttribute(itemNode,
											"PageAnimation", 1));

					// The shared helper sets status bar, light, landscape zoom and theme, between
					// the page-animation and orientation values read here.
					loadCommonSharedSettings(itemNode);

					SettingsInfo
							.getInstance()
							.getCommonSettings()
							.setScreenOrientation(
									getNodeIntAttribute(itemNode,
											"ScreenOrientationState", 1));
				}
			}

			childnodes = root.getElementsByTagName("CEBX");
			int itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					CEBX settingsOfCEBX = SettingsInfo.getInstance()
							.getCEBXSettings();
					settingsOfCEBX.setReadMode(getNodeIntAttribute(itemNode,
							"ReadMode", 2));
					settingsOfCEBX.setLineSpaceType(getNodeIntAttribute(
							itemNode, "LineSpace", 15));
					settingsOfCEBX
							.setParagraphSpaceType(getNodeIntAttribute(
									itemNode, "ParagraphSpace", 5));
				}
			}

			childnodes = root.getElementsByTagName("TXT");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					loadTxtSharedSettings(itemNode);
				}
			}

			childnodes = root.getElementsByTagName("Bookshelf");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				loadBookshelfSettings(itemNode);
			}

		} catch (NullPointerException e) {
			ReaderLog.e("NullPointer", e.toString());
		} catch (NumberFormatException e) {
			ReaderLog.e("NumberFormat", e.toString());
		} catch (Exception e) {
			ReaderLog.e("OtherException", e.toString());
		}
	}

	/**
	 * Loader for 1.1.0 files. It restores only the shared Common values, the CEBX read mode and
	 * the TXT spacing and blank-line values, and leaves the TXT font and font size untouched.
	 */
	public static void getSettingsInfo11(Element root) {

		if (root == null) {
			return;
		}

		try {
			NodeList childnodes = root.getElementsByTagName("Common");
			if (childnodes.getLength() == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					loadCommonSharedSettings(itemNode);
				}
			}

			childnodes = root.getElementsByTagName("CEBX");
			int itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					SettingsInfo
							.getInstance()
							.getCEBXSettings()
							.setReadMode(
									getNodeIntAttribute(itemNode, "ReadMode", 2));
				}
			}

			// Unlike loadTxtSharedSettings, this reads only the three spacing and blank-line
			// attributes, with the same defaults.
			childnodes = root.getElementsByTagName("TXT");
			itemCount = childnodes.getLength();
			if (itemCount == 1) {
				Element itemNode = (Element) childnodes.item(0);
				if (itemNode != null) {
					TXT settingsOfTXT = SettingsInfo.getInstance()
							.getTXTSettings();
					settingsOfTXT.setLineSpaceType(getNodeIntAttribute(
							itemNode, "LineSpace", 15));
					settingsOfTXT
							.setParagraphSpaceType(getNodeIntAttribute(
									itemNode, "ParagraphSpace", 5));
					settingsOfTXT.setBlankLineStrategy(getNodeIntAttribute(
							itemNode, "IngoreBlankLine", 2));
				}
			}

		} catch (NullPointerException e) {
			ReaderLog.e("NullPointer", e.toString());
		} catch (NumberFormatException e) {
			ReaderLog.e("NumberFormat", e.toString());
		} catch (Exception e) {
			ReaderLog.e("OtherException", e.toString());
		}

	}

	/**
	 * Loader for 1.0.0 files. Unlike the later formats, it reads element text instead of
	 * attributes: the first ReadMode and LightMode elements.
	 */
	public static void getSettingsInfo10(Element root) {
		if (root == null) {
			return;
		}
		try {
			// When no ReadMode element exists, item(0) returns null and getFirstChild throws a
			// NullPointerException. The catch then logs it, so LightMode is never read in that
			// case.
			Node firstChildOfReadMode = root.getElementsByTagName("ReadMode")
					.item(0).getFirstChild();
			if (firstChildOfReadMode != null) {
				SettingsInfo.getInstance()
						.getCEBXSettings()
						.setReadMode(
								Integer.parseInt(firstChildOfReadMode
										.getNodeValue()));
			}

			NodeList childnodes = root.getElementsByTagName("LightMode");

			// The light level is taken from the LightMode element's text and fed to the same
			// setter that later formats fill from ScreenLightState.
			Node firstChildOfLightMode = childnodes.item(0).getFirstChild();
			if (firstChildOfLightMode != null) {
				int light = Integer.parseInt(firstChildOfLightMode
						.getNodeValue());
				SettingsInfo.getInstance().getCommonSettings()
						.setScreenLightState(light);
			}
		} catch (NullPointerException e) {
			ReaderLog.e("NullPointer", e.toString());
		} catch (NumberFormatException e) {
			ReaderLog.e("NumberFormat", e.toString());
		} catch (Exception e) {
			ReaderLog.e("OtherException", e.toString());
		}
	}

	/**
	 * Thin delegate to XmlDomUtil, passing retIfFailed as the fallback. The fallback values
	 * scattered through the loaders are therefore the effective defaults for each setting.
	 */
	public static int getNodeIntAttribute(Element node, String attributeName,
			int retIfFailed) {
		return XmlDomUtil.getNodeIntAttribute(node, attributeName, retIfFailed);
	}

	/**
	 * Long counterpart of getNodeIntAttribute, used for BooklistState.
	 */
	public static long getNodeLongAttribute(Element node,
			String attributeName, long retIfFailed) {
		return XmlDomUtil.getNodeLongAttribute(node, attributeName, retIfFailed);
	}

	/**
	 * Common values that the 1.1 and 1.2 formats both store: status bar, screen light, landscape
	 * zoom and theme. A null element is ignored.
	 */
	private static void loadCommonSharedSettings(Element itemNode) {
		if (itemNode == null) {
			return;
		}

		SettingsInfo info = SettingsInfo.getInstance();
		info.getCommonSettings().setShowSystemStatus(
				getNodeIntAttribute(itemNode, "ShowSystemState", 1));

		int light = getNodeIntAttribute(itemNode, "ScreenLightState", 179);
		info.getCommonSettings().setScreenLightState(light);

		info.getCommonSettings().setZoomTypeForLandscapeView(
				getNodeIntAttribute(itemNode, "ZoomTypeForLandscape", 1));

		info.getCommonSettings().setTheme(
				getNodeIntAttribute(itemNode, "Theme", 2));

	}

	/**
	 * Restores the four bookshelf attributes for the 1.2 and newer formats, and is ignored for a
	 * null element. It is called without a caller-side null check.
	 */
	private static void loadBookshelfSettings(Element itemNode) {
		if (itemNode == null) {
			return;
		}

		Bookshelf bookshelfSettings = SettingsInfo.getInstance()
				.getBookShelfSettings();
		bookshelfSettings.setBookshelfState(getNodeIntAttribute(itemNode,
				"BookshelfState", 1));
		// BooklistState is read as a long, unlike the other bookshelf values, with 1L as the
		// fallback.
		bookshelfSettings.setBooklistState(getNodeLongAttribute(itemNode,
				"BooklistState", 1L));
		bookshelfSettings.setLocallistCurPage(getNodeIntAttribute(itemNode,
				"LocallistCurPage", 1));
		bookshelfSettings.setDownloadlistCurPage(getNodeIntAttribute(itemNode,
				"DownloadlistCurPage", 1));

	}

	/**
	 * TXT values shared by the 1.2 and newer formats: font, default font size, line and paragraph
	 * spacing, and blank-line handling. Callers apply SnapMode separately when needed.
	 */
	private static void loadTxtSharedSettings(Element itemNode) {
		if (itemNode == null) {
			return;
		}

		TXT settingsOfTXT = SettingsInfo.getInstance().getTXTSettings();
		FontInfo.SingleFontInfo font = new FontInfo.SingleFontInfo();
		font.setFontName(itemNode.getAttribute("FontName"));
		font.setFontFullPath(itemNode.getAttribute("FontFullPath"));
		// The font from the file is set first so that the existence check below tests the stored
		// path rather than the previous font's path.
		settingsOfTXT.setCurFontInfo(font, false);

		// A stored font whose file no longer exists is replaced by the TXT default font.
		if (!FileUtil.isFileExist(settingsOfTXT.getCurFontFullPath())) {
			SettingsInfo.getInstance().getTXTSettings().resetDefaultFont();
		}

		// When DefaultFontSize is missing or invalid, the size falls back to the static default
		// held by TXTPageViewParent.
		settingsOfTXT
				.setDefaultFontSize(getNodeIntAttribute(itemNode,
						"DefaultFontSize",
						TXTPageViewParent.defultTxtFontSize));

		settingsOfTXT.setLineSpaceType(getNodeIntAttribute(itemNode,
				"LineSpace", 15));
		settingsOfTXT
				.setParagraphSpaceType(getNodeIntAttribute(itemNode,
						"ParagraphSpace", 5));
		settingsOfTXT.setBlankLineStrategy(getNodeIntAttribute(itemNode,
				"IngoreBlankLine", 2));
	}
	
	/**
	 * Records the flag under the key StingsState in the private user_info preferences. commit
	 * writes synchronously, so the value is on disk once this returns.
	 */
	public static void saveSettingsState(Context context, boolean isChanged){
		SharedPreferences userInfo = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		userInfo.edit().putBoolean("StingsState", isChanged).commit();
	}
	/**
	 * Reads the flag stored by saveSettingsState, returning false when it was never saved.
	 */
	public static boolean getSettingsState(Context context){
		SharedPreferences userInfo = context.getSharedPreferences("user_info",
				Context.MODE_PRIVATE);
		return userInfo.getBoolean("StingsState", false);
	}
}
