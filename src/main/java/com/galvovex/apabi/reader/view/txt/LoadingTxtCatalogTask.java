/*
 * Loads a saved table of contents for a text file from an XML file on a background thread and
 * hands it to a receiver. init must run before execute: it stores the receiver and context, takes
 * the path from the receiver and presets the result code to OtherErrors. doInBackground parses the
 * file into a TxtCatalog. onPostExecute then gives the receiver the result code and the catalog,
 * which is null on failure. mResultFlag carries the code from the background step to the UI-thread
 * step.
 */
package com.galvovex.apabi.reader.view.txt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galvovex.apabi.domain.doc.txt.TxtCatalog;
import com.galvovex.apabi.domain.doc.txt.TxtCatalogElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LoadingTxtCatalogTask extends AsyncTask<String, String, TxtCatalog> {
	protected static final String	TAG = "LoadingTxtCatalogTask";
	
	/**
	 * Checked before each CatalogNode; when false the node loop breaks early.
	 */
	private volatile boolean mIsRunning = true;
	private Context mContext = null;
	private ReceiverOfLoadedTxtCatalog mLoadedReceiver = null;
	/**
	 * Result code for the receiver; init presets OtherErrors, so any path that does not overwrite
	 * it reports that code.
	 */
	private int mResultFlag = -1;
	private String mPathForLoading = null;
	
	/**
	 * Returns false and stores nothing when either argument is null; doInBackground then returns
	 * null without reading. The path is fetched once here, so the receiver must know it before
	 * init.
	 */
	public boolean init(ReceiverOfLoadedTxtCatalog receiver, Context context) {
		if (null == receiver || null == context) {
			return false;
		}
		
		mLoadedReceiver = receiver;
		mContext = context;
		
		mResultFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_OtherErrors;
		mPathForLoading = mLoadedReceiver.getPathForLoading();
		
		return true;
	}
	
	private boolean isReadyForRunning() {
		return null != mContext && null != mLoadedReceiver;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		// Only logs here; doInBackground repeats the same check and returns null.
		if (!isReadyForRunning()) {
			Log.e("Error", "task not ready to run!");
			return;
		}
	}
	
	@Override
	protected TxtCatalog doInBackground(String... params) {
		if (!isReadyForRunning()) {
			return null;
		}

		return loadCatalog();
	}

	@Override
	protected void onPostExecute(TxtCatalog result) {
		super.onPostExecute(result);
		
		// Without a successful init nobody is notified of the result.
		if (null == mLoadedReceiver) {
			return;
		}
		
		mLoadedReceiver.postLoading(mResultFlag, result);
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
    
	/**
	 * Expects a root holding FilePath and CharSize, plus CatalogNode elements each with Title and
	 * PosInChar. Returns null when the file is missing or on any exception.
	 */
	private TxtCatalog loadCatalog() {
		File file = new File(mPathForLoading);
		if (!file.exists()) {
			mResultFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_FileNotExist;
			return null;
		}
		
		ArrayList<TxtCatalogElement> elements = new ArrayList<TxtCatalogElement>();
		try {
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// 禁止 DOCTYPE 与外部实体
			try {
				docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// A parser without this feature only logs a warning, and parsing continues with
				// entity expansion turned off below.
				Log.w(TAG, e.toString());
			}
			docBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			// getElementsByTagName searches all descendants, so the first FilePath anywhere in the
			// document is used.
			NodeList filePathNode = root.getElementsByTagName("FilePath");
			String filePathRecorded = getNodeValue(filePathNode);
			NodeList charSizeList = root.getElementsByTagName("CharSize");
			String strCharSize = getNodeValue(charSizeList); 
			long charSize = 0;
			// A missing CharSize leaves the size at 0; non-numeric text throws
			// NumberFormatException, caught below, giving a null result with OtherErrors.
			if (null != strCharSize) {
				charSize = Long.parseLong(strCharSize);
			}
			TxtCatalog catalog = new TxtCatalog(charSize, filePathRecorded);
			
			NodeList nodeList = root.getElementsByTagName("CatalogNode");
			final int itemCount = nodeList.getLength();
			for (int i = 0; i < itemCount; i++) {
				if (!mIsRunning) {
					mResultFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_Canceled;
					break;
				}
					
				Element itemNode = (Element) nodeList.item(i);
				if (null == itemNode) {
					Log.e(TAG, "null pointer ! itemNode");
				}
				NodeList titleNode = itemNode.getElementsByTagName("Title");
				String catalogTitle = getNodeValue(titleNode);
				if (null == catalogTitle) {
					Log.w(TAG, "null catalog title!");
				}
				NodeList posNode = itemNode.getElementsByTagName("PosInChar");
				if (null == posNode) {
					Log.e(TAG, "null position for catalog.");
				}
				String strPos = getNodeValue(posNode);
				if (null == strPos) {
					Log.e(TAG, "strPos is null!");
				}
				// Long.parseLong throws on null or bad text, so one node without a valid PosInChar
				// discards the whole catalog.
				long catalogPosInChar = Long.parseLong(strPos);
				// Elements keep document order.
				elements.add(new TxtCatalogElement(catalogTitle, catalogPosInChar));
				catalog.setElements(elements);
			}
			
			// Reached only when no exception was thrown.
			mResultFlag = ReceiverOfLoadedTxtCatalog.ErrorCode_OK;
			return catalog;
		}
		catch (NumberFormatException e) {
			Log.e("Parse", e.toString());
		} catch (IOException e) {
			Log.e("I/O", e.toString());
		} catch (SAXException e) {
			Log.e("I/O", e.toString());
		} catch (ParserConfigurationException e) {
			Log.e("I/O", e.toString());
		}
		catch (Exception e) {
			Log.e("OtherException", e.toString());
		}
		
		return null;
	}
	
	/**
	 * Returns the value of the first child of the first node, e.g. "1024" for
	 * <CharSize>1024</CharSize>. It returns null for an empty list or an element without children,
	 * and also when that child is an element rather than text.
	 */
	private String getNodeValue(NodeList nodeList) {
		if (null == nodeList) {
			Log.e(TAG, "input error ! null pointer !");
		}
		
		Node item = nodeList.item(0);
		if (null == item) {
			return null;
		}
		
		Node firstChild = item.getFirstChild();
		if (null == firstChild) {
			return null;
		}
		
		return firstChild.getNodeValue();
	}
}
