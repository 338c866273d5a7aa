/*
 * Reads metadata, cover, page count, catalog and page bitmaps from a CEBX file through the cebxkit
 * file and document wrappers. Calls work at two levels: open initializes the kit and opens the
 * file, setting isOpen. Metadata getters then fill docInfo and custominfoList on demand through
 * extractInfo. Page count and rendering open the document on demand through openDoc, which uses
 * KernelCalls and the recorded voucher path when the security type is 2. close undoes both levels
 * and drops the cached metadata, so a later open reads everything again.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.docengine.CatalogEngine;
import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.apabikit.wrap.Kit;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.cebxkit.CxDocCustomInfo;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;
import com.galvovex.commondef.CommonRect;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CEBXDocInfoParser extends DocInfoParser
{
	public static final String CAPITAL_CEBX_FILE_EXTENTION = "CEBX";
	/**
	 * Each field is matched against custom item names ignoring case, and either name of a pair
	 * counts as the same field.
	 */
	private static final String TITLE_ITEM_NAME_CHS = "书名";
	private static final String TITLE_ITEM_NAME_ENU = "Title";
	private static final String PUBLISHER_ITEM_NAME_CHS = "出版社";
	private static final String PUBLISHER__ITEM_NAME_ENU = "Publisher";
	private static final String AUTHOR_ITEM_NAME_CHS = "作者";
	private static final String AUTHOR_ITEM_NAME_ENU = "Author";
	
	/**
	 * Stays null until extractInfo runs; together with docInfo it marks the metadata as extracted.
	 */
	private List<CxDocCustomInfo> custominfoList = null;
	private CommonDocInfo docInfo = null;
	/**
	 * isOpen tracks the file level, while isDocOpened tracks the document level and becomes true
	 * only once docWrapper is obtained.
	 */
	private boolean isOpen = false;
	private boolean isDocOpened = false;
	private CEBXFileWrapper fileWrapper = null;
	private CEBXDocWrapper docWrapper = null;
	/**
	 * Used only for documents of security type 2; while it is null, openDoc refuses such
	 * documents.
	 */
	private String voucherFilePath = null;
	/**
	 * Set only on the DRM path in openDoc; close checks it to choose KernelCalls.closeDoc over
	 * CloseDoc.
	 */
	private KernelCalls.DRMDocAssistant drmAssistant = null;
	/**
	 * Becomes true only when openDoc takes the DRM path; getBookInfo turns it into source id 99.
	 */
	private boolean fromNetwork = false;
	
	@Override
	public boolean open(String filePath, String voucherFilePath, String workingDir, String resDir, String drmWorkingDir)
	{
		// The base directories are recorded before delegating, so getDRMWorkingDir is available
		// later in openDoc.
		super.init(resDir, workingDir, drmWorkingDir);
		this.voucherFilePath = voucherFilePath;
		// The overloads taking a voucher path record it, and openDoc needs that path for DRM
		// documents.
		return open(filePath, workingDir, resDir, drmWorkingDir);
	}
	
	/**
	 * This overload passes null directories, so it succeeds only when the kit is already
	 * initialized; otherwise the check in the four-argument open rejects it.
	 */
	public boolean open(String filePath, String voucherFilePath)
	{
		this.voucherFilePath = voucherFilePath;
		return open(filePath, null, null, null);
	}
	
	public boolean open(String filePath, String workingDir, String resDir, String drmWorkingDir)
	{
		// A second open without close is refused; reOpen closes first so that it can switch files.
		if (isOpen)
		{
			return false;
		}
		mFilePath = filePath;
		fileWrapper = new CEBXFileWrapper();
		
		// Directories are required only for the first kit initialization; once the kit is
		// initialized, init is still called, but with whatever values were passed.
		if (!CEBXSyncCaller.isInitialized(fileWrapper) && (workingDir == null || resDir == null))
		{
			ReaderLog.e("CEBXDocInfoParser", "resource dir and work dir required!");
			return false;
		}
		if (!CEBXSyncCaller.init(fileWrapper, resDir, workingDir, drmWorkingDir))
		{
			ReaderLog.e("CEBXDocInfoParser", "open failed for CEBXFileWrapper.Init failed");
			return false;
		}
		
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "call");
		// The default GB and ANSI fonts are registered on the file wrapper before any open, so the
		// file can resolve these face names.
		fileWrapper.RegisterFontFaceName(Kit.getInstance().getDefaultGBFont().getFontName(), Kit.getInstance().getDefaultGBFont().getFontFullPath());
		fileWrapper.RegisterFontFaceName(Kit.getInstance().getDefaultAnsiFont().getFontName(), Kit.getInstance().getDefaultAnsiFont().getFontFullPath());
		// A callback set on the base class takes precedence, and then filePath is only stored in
		// mFilePath.
		if (fileOPCallback != null)
		{
			if ( !fileWrapper.OpenOP(fileOPCallback, 0) )
			{
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.OpenOP", "false returned");
				return false;
			}
		}
		else
		{
			if ( !fileWrapper.Open(filePath, 0))
			{
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "false returned");
				return false;
			}
		}
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "true returned");
		// isOpen is set only after a successful open, so a failed open leaves close as a no-op.
		isOpen = true;
		return true;
	}
	
	public boolean reOpen(String filePath, String workingDir, String resDir, String drmWorkingDir)
	{
		if (isOpen)
		{
			close();
		}
		return open(filePath, workingDir, resDir, drmWorkingDir);
	}
	
	@Override
	public void close()
	{
		if (!isOpen)
		{
			return;
		}
		
		isOpen = false;
		// Clearing both caches makes isInfoExtracted false, so metadata is read again after a
		// reopen.
		custominfoList = null;
		docInfo = null;
		if (fileWrapper == null)
		{
			return;
		}
		
		if (isDocOpened && docWrapper != null)
		{			
			// A document opened through the DRM path is closed through KernelCalls with its
			// assistant rather than through CloseDoc.
			if (drmAssistant != null && drmAssistant.isDRMProtected())
			{
				KernelCalls.closeDoc(drmAssistant);
				fileWrapper.Close();
				isDocOpened = false;
				docWrapper = null;
				drmAssistant = null;
			}
			else
			{
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.CloseDoc", "call");
				fileWrapper.CloseDoc(docWrapper);
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.CloseDoc", "return");
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Close", "call");
				fileWrapper.Close();
				ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Close", "return");
				
				isDocOpened = false;
				docWrapper = null;
			}
		}
		else
		{
			// The document was never opened, so only the file level is closed.
			fileWrapper.Close();
		}
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "call");
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "return");
	}
	
	@Override
	public FileInfo getBookInfo()
	{
		Log.e("DocInfoParser", "CEBX:" + mFilePath + ", getBookInfo");
		ReaderLog.p("CEBXDocInfoParser", "getBookInfo");
		// Metadata is extracted on first use; the result is null if the file is not open.
		if (!isInfoExtracted() && !extractInfo())
		{
			return null;
		}
		
		FileInfo bookInfo = new FileInfo(mFilePath);
		bookInfo.setAuthor(getAuthorFromDocCustom(docInfo, custominfoList));
		bookInfo.setTitle(getTitleFromDocCustom(docInfo, custominfoList));
		bookInfo.setPublisher(getPublisherFromDocCustom(docInfo, custominfoList));
		
		// A null cover path, for example when there is no info folder, leaves the cover unset.
		String coverPath = getCoverFilePath(bookInfo, fileWrapper);
		if (coverPath != null)
		{
			bookInfo.setCoverPath(coverPath);
		}
		Log.e("DocInfoParser", "CEBX:" + mFilePath + ", isSecurity:" + isSecurityDoc());
		bookInfo.setIsSecurity(isSecurityDoc());
		
		// getPageCount opens the document as a side effect; -1 on failure leaves the page count
		// unset.
		int pageCount = getPageCount();
		if (pageCount > 0)
		{
			bookInfo.setTotolPageCount(pageCount);
		}
		
		bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
		// fromNetwork can only be true here because getPageCount above already ran openDoc.
		bookInfo.setFileSourceId(fromNetwork ? 99 : 0);
		return bookInfo;
	}
	
	/**
	 * Both helpers read the security type of document index 0: 1 counts as a security document and
	 * 2 as a DRM document.
	 */
	private boolean isSecurityDoc()
	{
		return fileWrapper.GetDocSecurityType(0) == 1;
	}
	
	private boolean isDRMDoc()
	{
		return fileWrapper.GetDocSecurityType(0) == 2;
	}
	
	public boolean isInfoExtracted()
	{
		return custominfoList != null && docInfo != null;
	}
	
	public boolean extractInfoIfNotExtracted()
	{
		if (isInfoExtracted())
		{
			return true;
		}
		else
		{
			return extractInfo();
		}
	}
	
	/**
	 * Each call reads everything again and replaces both caches; it fails only when the file is
	 * not open, and the wrapper calls' results are not checked.
	 */
	public boolean extractInfo()
	{
		if (!isOpen)
		{
			return false;
		}
		ReaderLog.t("CEBXDocInfoParser", "GetDocInfo", "call");
		docInfo = new CommonDocInfo();
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "call");
		fileWrapper.GetDocInfo(0, docInfo);
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "return");
		
		custominfoList = new ArrayList<CxDocCustomInfo>();
		// A count of zero leaves an empty but non-null list, which still counts as extracted.
		int customCount = fileWrapper.GetCustomInfoCount(0);
		for (int i = 0; i < customCount; i++)
		{
			CxDocCustomInfo custominfo = new CxDocCustomInfo();
			ReaderLog.t("CEBXDocInfoParser", "GetCustomInfo", "call");
			fileWrapper.GetCustomInfo(0, i, custominfo);
			ReaderLog.t("CEBXDocInfoParser", "GetCustomInfo", "return");
			custominfoList.add(custominfo);
		}
		
		return true;
	}
	
	public String getAuthor()
	{
		if (!isInfoExtracted() && !extractInfo())
		{
			return null;
		}
		return getAuthorFromDocCustom(docInfo, custominfoList);
	}
	
	@Override
	public String getTitle()
	{
		if (!isInfoExtracted() && !extractInfo())
		{
			return null;
		}
		return getTitleFromDocCustom(docInfo, custominfoList);
	}
	
	@Override
	public int getPageCount()
	{
		if (!isDocOpened && !openDoc())
		{
			return -1;
		}
		
		if (isDocOpened && docWrapper != null)
		{
			return docWrapper.GetPageCount();
		}
		return -1;
	}
	
	@Override
	public CatalogData getCatalog()
	{
		// The catalog is available only after the document has been opened, for example by
		// getPageCount or getPageData; before that the result is null.
		if (docWrapper == null)
		{
			return null;
		}
		CEBXOutlineWrapper outline = docWrapper.GetOutline();
		CatalogEngine engine = CatalogEngine.create(outline, null, null, null, null);
		return engine.getCatalog();
	}
	
	/**
	 * Every matching item overwrites the previous one, so the last match wins: items Author=A and
	 * then 作者=B give B. Fallbacks apply in order: custom item, docInfo.author (returned even if
	 * empty), mDefaultAuthor, and finally "".
	 */
	private String getAuthorFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList)
	{
		String author = "";
		for (int i = 0; i < custominfoList.size(); i++)
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && customInfo.itemValue != null &&
				(customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_CHS) || customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_ENU) ) )
			{
				author = customInfo.itemValue;
			}
		}
		
		if (author.length() == 0 && docInfo.author != null)
		{
			return docInfo.author;
		}
		else if (author.length() == 0 && mDefaultAuthor != null)
		{
			author = mDefaultAuthor;
		}
		
		return author;
	}
	
	/**
	 * Uses the same last-match rule as the author lookup, but the final fallback is the file name
	 * taken from mFilePath.
	 */
	private String getTitleFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList)
	{
		String title = "";
		for (int i = 0; i < custominfoList.size(); i++)
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && customInfo.itemValue != null &&
				(customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_CHS) || customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_ENU) ) )
			{
				title = customInfo.itemValue;
			}
		}
		
		if (title.length() == 0 && docInfo.title != null)
		{
			return docInfo.title;
		}
		else if (title.length() == 0)
		{
			title = FileUtil.getFileNameByPath(mFilePath);
		}
		
		return title;
	}
	
	/**
	 * Uses the same last-match rule; with no match and a null docInfo.publisher the result is "".
	 */
	private String getPublisherFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList)
	{
		String publisher = "";
		for (int i = 0; i < custominfoList.size(); i++)
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && customInfo.itemValue != null &&
				(customInfo.itemName.equalsIgnoreCase(PUBLISHER_ITEM_NAME_CHS) || customInfo.itemName.equalsIgnoreCase(PUBLISHER__ITEM_NAME_ENU) ) )
			{
				publisher = customInfo.itemValue;
			}
		}
		
		if (publisher.length() == 0 && docInfo.publisher != null)
		{
			return docInfo.publisher;
		}
		
		return publisher;
	}
	
	/**
	 * The cover is cached as a file at getCoverPath(mFilePath), and an existing non-empty file is
	 * reused without reading the document. A new or empty file is filled from the cover data. If
	 * there is no cover data, the empty file stays and its path is still returned. Any exception
	 * gives null.
	 */
	private String getCoverFilePath(FileInfo info, CEBXFileWrapper fileWrapper)
	{
		if (mBookInfoFolder == null)
		{
			return null;
		}
		
		if (!createFolderIfDesired())
		{
			return null;
		}
			
		try
		{
			final String coverPath = getCoverPath(mFilePath);
			File file = new File(coverPath);
			if (!file.exists())
			{
				file.createNewFile();
			}
			else
			{
				if (file.length() != 0)
				{
					return coverPath;
				}
			}
			
			CommonFileInfo fileinfo = new CommonFileInfo();
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "call");
			fileWrapper.GetDocCoverData(0, fileinfo);
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "return");
			// Only a positive length with a buffer is written, and the length is cast to int for
			// the write.
			if (fileinfo.filedatalength > 0 && fileinfo.filedataBuf != null)
			{
				FileOutputStream fileStream = new FileOutputStream(file);
				DataOutputStream outputStream = new DataOutputStream(fileStream);
				
				try
				{
					outputStream.write(fileinfo.filedataBuf, 0, (int)fileinfo.filedatalength);
				}
				finally
				{
					if( outputStream != null)
						outputStream.close();
					if( fileStream != null)
						fileStream.close();
				}
			}
			
			return coverPath;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	private boolean openDoc()
	{
		// Once the document is opened, later calls simply report whether a wrapper was obtained.
		if (isDocOpened)
		{
			return docWrapper == null ? false : true;
		}
		
		if (isOpen && fileWrapper != null)
		{
			if (fileWrapper.GetDocSecurityType(0) == 2)
			{
				// A DRM document cannot be opened without a voucher path.
				if (voucherFilePath == null)
				{
					return false;
				}
				drmAssistant = KernelCalls.openDoc(fileWrapper.getXEKFileID(), mFilePath, voucherFilePath, getDRMWorkingDir(), getDeviceId());
				// docWrapper is taken only when the assistant reports DRM protection and holds a
				// CEBXDocWrapper; otherwise it stays null and the method returns false.
				if (drmAssistant != null && drmAssistant.isDRMProtected() && drmAssistant.docWrapper instanceof CEBXDocWrapper)
				{
					docWrapper = (CEBXDocWrapper) drmAssistant.docWrapper;
					fromNetwork = true;
				}
			}
			else
			{
				docWrapper = fileWrapper.OpenDoc(0);
			}
			
			if (docWrapper != null)
			{
				// If a default font face cannot be set, the fixed fallback name is tried with the
				// same charset argument.
				if (!docWrapper.SetDefaultFontFaceName(Kit.getInstance().getDefaultGBFont().getFontName(), 134))
				{
					docWrapper.SetDefaultFontFaceName("DefaultGBFontName", 134);
				}
				if (!docWrapper.SetDefaultFontFaceName(Kit.getInstance().getDefaultAnsiFont().getFontName(), 0))
				{
					docWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
				}
				// isDocOpened is set only when a wrapper was obtained, so a failed attempt is
				// retried on the next call.
				isDocOpened = true;
			}
			return isDocOpened;
		}
		else
		{
			return false;
		}
	}

	@Override
	protected String getConcreteExtension()
	{
		return "cebx";
	}

	@Override
	public byte[] getCoverData()
	{
		// The cover is read straight from the wrapper on each call, without the file cache used by
		// getBookInfo.
		if (fileWrapper == null)
		{
			return null;
		}
		
		CommonFileInfo fileinfo = new CommonFileInfo();
		fileWrapper.GetDocCoverData(0, fileinfo);
		return fileinfo.filedataBuf;
	}

	@Override
	public int getDocSecurityType()
	{
		// Security is checked first, so a type 1 document maps to 3 and a type 2 document maps to
		// 2.
		if (this.isSecurityDoc())
		{
			return 3;
		}
		else if (this.isDRMDoc())
		{
			return 2;
		}
		else
		{
			return 1;
		}
	}

	@Override
	public Bitmap getPageData( int pageNum, int imageWidth, int imageHeigth, int density, CommonRect pageRect )
	{
		// openDoc is idempotent, so every page request after the first reuses the opened document.
		if(!openDoc())
		{
			return null;
		}

		CEBXPageRender pageRender = new CEBXPageRender(docWrapper);
		pageRender.getPageBox(pageNum, 0, pageRect);
		
		float fDocUnit = pageRender.getMmsPerDocUnit();
		
		// The factor turns document units into device dots at this density, using the render's
		// millimetres per document unit.
		float factor = LengthConverter.milliMetersToDots(fDocUnit, density);
		
		float pageWidth = Math.abs(pageRect.right - pageRect.left) * factor;
		float pageHeight = Math.abs(pageRect.bottom - pageRect.top) * factor;

		// The renderer receives its own copy of the page box, separate from the caller's pageRect.
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top = pageRect.top;
		rcPage.bottom = pageRect.bottom;
		// The image is shrunk along one axis to keep the page's aspect ratio. For a page of
		// 600x800 dots and a 300x300 request: xScale is 0.5 and yScale is 0.375, so scale is 0.375
		// and the width becomes 300*0.75 = 225, giving a 225x300 bitmap. The compound assignment
		// truncates toward zero.
		float xScale = imageWidth / pageWidth;
		float yScale = imageHeigth / pageHeight;
		float scale = Math.min(xScale, yScale);
		if (xScale > yScale)
		{
			imageWidth *= (yScale / xScale);
		}
		else if (xScale < yScale)
		{
			imageHeigth *= (xScale / yScale);
		}

		Bitmap target = Bitmap.createBitmap(imageWidth, imageHeigth, Bitmap.Config.ARGB_8888);
		target.eraseColor(0xFFFFFFFF); // Fill background with white color
		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = imageWidth;
		infodev.biHeight = imageHeigth;
		infodev.biPixelFormat = 2;
		// Each ARGB_8888 pixel takes four bytes, so the stride is the width times four.
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI = density;
		long smoothTag = pageRender.getSmoothParamForRender(true);
		pageRender.setTextColor(Color.argb(255, 0, 0, 0));
		// If rendering fails, the bitmap is discarded and null is returned.
		if (!pageRender.renderPage(infodev, target, pageNum, density, rcPage, scale, scale, 0, smoothTag))
		{
			return null;
		}
		
		return target;	
	}

}
