/*
 * Reads book metadata, a cover image and the page count from a CEBX file through the cebxkit file
 * and document wrappers. open() must succeed before anything else; it initializes and opens a
 * CEBXFileWrapper. extractInfo() then fills the document info and the custom item list. openDoc()
 * opens the document lazily for page counting, through KernelCalls when the file's security type
 * is 2. getBookInfo() combines all of these, and close() releases the document, the file and the
 * wrapper and resets the flags so open() can run again.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.graphics.Bitmap;
import android.util.Log;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CxDocCustomInfo;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonFileInfo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The concrete implement of cebx document parser.
 * 
 */
public class CEBXDocInfoParser extends DocInfoParser
{
	/**
	 * Upper-case extension drawn on the generated default cover when the file carries no cover
	 * data.
	 */
	public static final String CAPITAL_CEBX_FILE_EXTENTION 		= "CEBX";

	/**
	 * Custom item names are compared case-insensitively, and each field accepts either its Chinese
	 * or its English item name.
	 */
	private static final String TITLE_ITEM_NAME_CHS 			= "书名";		
	private static final String TITLE_ITEM_NAME_ENU 			= "Title";
	private static final String AUTHOR_ITEM_NAME_CHS 			= "作者";
	private static final String AUTHOR_ITEM_NAME_ENU 			= "Author";	
	private static final String PUBLISHER_ITEM_NAME_CHS 		= "出版社";
	private static final String PUBLISHER__ITEM_NAME_ENU 		= "Publisher";
	
	/**
	 * Both are filled together by extractInfo() and cleared by close(); isInfoExtracted() treats
	 * both non-null as extracted.
	 */
	private List<CxDocCustomInfo> custominfoList 				= null;
	private CommonDocInfo 		docInfo 						= null;

	/**
	 * isOpen guards the file wrapper's lifecycle, and isDocOpened records that openDoc() already
	 * made its one attempt.
	 */
	private boolean 			isOpen 							= false;	
	private boolean 			isDocOpened 					= false;
	private CEBXFileWrapper 	fileWrapper 					= null;
	private CEBXDocWrapper 		docWrapper 						= null;
	
	/**
	 * Set by the longer open() overloads and not cleared by close(), so reOpen() keeps using it;
	 * when null, openDoc() asks JusCenter for a voucher by content path.
	 */
	private String 				voucherFilePath 				= null;
	/**
	 * Non-null only after a security-type-2 open; close() checks it to choose between the
	 * KernelCalls path and the plain wrapper path.
	 */
	private KernelCalls.DRMDocAssistant drmAssistant 			= null;
	
	/**
	 * Becomes true only when the DRM assistant supplied the document wrapper; getBookInfo() turns
	 * it into the file source id.
	 */
	private boolean 	fromNetwork = false;
	
	/**
	 * Returns false while already open, so a second open needs close() or reOpen() first. Resource
	 * and working dirs are required only until APISyncCaller reports the kernel initialized; after
	 * that, null dirs are accepted.
	 */
	@Override
	public boolean open(String filepath, String workingDir,
			String resourceDir, String powerDir) 
	{
		if (isOpen) 
		{
			return false;
		}
		
		// Stored before the checks, so it holds the new path even when this open fails.
		mFilePath = filepath;
		fileWrapper = new CEBXFileWrapper();
		// need resourceDir & workingDir unless already initialized
		if (!APISyncCaller.isInitialized(fileWrapper) 
				&& (workingDir == null || resourceDir == null)) 
		{				
			ReaderLog.e("CEBXDocInfoParser", "resource dir and work dir required!");
			return false;
		}
		
		if (!APISyncCaller.init(fileWrapper, resourceDir, workingDir, powerDir)) 
		{				
			ReaderLog.e("CEBXDocInfoParser", "open failed for CEBXFileWrapper.Init failed");
			return false;
		}
		
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "call");
		if (!fileWrapper.Open(filepath, 0)) 
		{
			ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "false returned");
			// Destroyed here because isOpen is still false, and close() would return early without
			// releasing this wrapper.
			fileWrapper.Destroy();
			return false;
		}
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Open", "true returned");
		
		// Only from here on does close() have anything to release.
		isOpen = true;
		return true;
	}
	
	public boolean open(String filepath, String voucherFilepath,
			String workingDir, String resourceDir, String powerDir) 
	{
		// Kept for openDoc(), which reads it only when it meets a DRM document.
		voucherFilePath = voucherFilepath;
		return open(filepath, workingDir, resourceDir, powerDir);
	}
	
	public boolean open(String filepath, String voucherFilepath) 
	{
		// Passes null dirs, so this succeeds only when APISyncCaller already reports the kernel
		// initialized.
		return open(filepath, voucherFilepath, null, null, null);
		
	}
	
	public boolean reOpen(String filepath, String workingDir,
			String resourceDir, String powerDir) 
	{
		// Closing first means that, unlike open(), this never fails merely because the parser is
		// already open.
		if (isOpen) 
		{
			close();
		}
		return open(filepath, workingDir, resourceDir, powerDir);
	}
	
	@Override
	public void close() 
	{
		if (!isOpen) 
		{
			return;
		}
		// Cleared first so that a repeated close() returns at the top.
		isOpen = false;
		
		custominfoList = null;
		docInfo = null;
		
		if (fileWrapper == null)
		{
			return;
		}
			
		if (isDocOpened && docWrapper != null) 
		{				
			if (drmAssistant != null && drmAssistant.isDRMProtected()) 
			{
				KernelCalls.closeDoc(drmAssistant);
				fileWrapper.Close();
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
		// Reset on every path so the next open() starts a fresh lazy openDoc().
		isDocOpened = false;
		docWrapper = null;
		fromNetwork = false;
		drmAssistant = null;
		
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "call");
		fileWrapper.Destroy();
		ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.Destroy", "return");
	}
	
	/**
	 * Returns null only when info can't be extracted, that is when the parser is not open. A
	 * failed cover lookup or a page count of -1 leaves that field unset instead of failing the
	 * whole call.
	 */
	@Override
	public FileInfo getBookInfo() 
	{
		Log.e("DocInfoParser", "CEBX:" + mFilePath + ", getBookInfo");
		ReaderLog.p("CEBXDocInfoParser", "getBookInfo");
		
		// The one-pass loop lets break jump straight to the null return.
		do 
		{
			if (!isInfoExtracted() && !extractInfo()) 
			{
			break;
			}
			
			FileInfo bookInfo = new FileInfo(mFilePath);
			bookInfo.setAuthor(getAuthorFromDocCustom(docInfo, custominfoList));
			bookInfo.setTitle(getTitleFromDocCustom(docInfo, custominfoList));
			bookInfo.setPublisher(getPublisherFromDocCustom(docInfo, custominfoList));
			
			String coverPath = getCoverFilePath(bookInfo, fileWrapper);
			if (coverPath != null) 
			{
				bookInfo.setCoverPath(coverPath);
			}
			
			Log.e("DocInfoParser", "CEBX:" + mFilePath + ", isSecurity:" + isSecurityDoc());
			bookInfo.setIsSecurity(isSecurityDoc());
			
			// Opens the document lazily on first use; -1 means it could not be opened.
			int pageCount = getPageCount();
			if (pageCount > 0) 
			{
				bookInfo.setTotolPageCount(pageCount);
			}
			bookInfo.setFileFormat(FileUtil.getFileExt(mFilePath));
			bookInfo.setFileSize((int) FileUtil.getFileSize(mFilePath));
			// 99 marks a document obtained through the DRM channel, 0 a local one
			bookInfo.setFileSourceId(fromNetwork ? 99 : 0);
			
			return bookInfo;
			
		} while (false);
		
		return null;
	}

	private boolean isSecurityDoc() 
	{
		// Reads the security type from the file wrapper, so it needs only the file open, not the
		// document.
		return (fileWrapper.GetDocSecurityType(0) == 1);
	}
	
	public boolean isInfoExtracted() 
	{
		// True from a successful extractInfo() until close().
		return (custominfoList != null && docInfo != null);
	}
	
	public boolean extractInfoIfNotExtracted() 
	{
		if (isInfoExtracted()) 
		{
			return true;
		}
		return extractInfo();
	}
	
	/**
	 * Fails only when the file is not open; otherwise it returns true whatever the kernel filled
	 * in.
	 */
	public boolean extractInfo() 
	{
		do 
		{
			if (!isOpen) 
			{
				break;
			}
			
			ReaderLog.t("CEBXDocInfoParser", "GetDocInfo", "call");
			docInfo = new CommonDocInfo();
			ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "call");
			// Document index 0 is the one read here and in every other wrapper call of this
			// parser.
			fileWrapper.GetDocInfo(0, docInfo);
			ReaderLog.t("CEBXDocInfoParser", "CEBXFileWrapper.GetDocInfo", "return");
			
			// A fresh list replaces any earlier one, so calling this again re-reads the items
			// instead of appending to them.
			custominfoList = new ArrayList<CxDocCustomInfo>();
			// A count of 0 leaves an empty but non-null list, which still counts as extracted.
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
					
		} while (false);
		
		return false;
	}
	
	public String getAuthor() 
	{
		do 
		{
			// Extracts on demand; null only when the parser is not open.
			if (!isInfoExtracted() && !extractInfo()) 
			{
				break;
			}
			
			return getAuthorFromDocCustom(docInfo, custominfoList);
					
		} while (false);
		
		return null;
	}
	
	@Override
	public String getTitle() 
	{
		do 
		{
			if (!isInfoExtracted() && !extractInfo()) 
			{
				break;
			}
			
			return getTitleFromDocCustom(docInfo, custominfoList);
					
		} while (false);
		
		return null;
	}
	
	public int getPageCount() 
	{
		// Returns -1 when the parser isn't open or no voucher is found; if openDoc() ran but got
		// no wrapper, the check below also gives -1.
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
	
	/**
	 * Precedence is custom item, then docInfo.author, then mDefaultAuthor, then an empty string.
	 * For example, items [作者=A, Author=B] give B, while no items, a null docInfo.author and no
	 * default give "".
	 */
	private String getAuthorFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList) 
	{
		String author = "";
		
		// the last matching custom item wins
		for (int i = 0; i < custominfoList.size(); i++) 
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && 
					customInfo.itemValue != null)
			{
				if(customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_CHS))
				{
					author = customInfo.itemValue;
				}
				else if (customInfo.itemName.equalsIgnoreCase(AUTHOR_ITEM_NAME_ENU))
				{
					author = customInfo.itemValue;
				}
			}
		}
		
		// A non-null but empty docInfo.author is returned here as well, so the default is skipped.
		if (author.length() == 0 && docInfo.author != null) 
		{
			return docInfo.author;
		}

		if (author.length() == 0 && mDefaultAuthor != null) 
		{
			author = mDefaultAuthor;
		}
		
		return author;
	}
	
	/**
	 * Uses the same last-match scan. Without a custom title it uses docInfo.title when non-null,
	 * and otherwise the file name from mFilePath; for example, no items and a null docInfo.title
	 * give the file's name.
	 */
	private String getTitleFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList) 
	{
		String title = "";
		
		for (int i = 0; i < custominfoList.size(); i++) 
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && 
					customInfo.itemValue != null && 
							(customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_CHS) || 
									customInfo.itemName.equalsIgnoreCase(TITLE_ITEM_NAME_ENU))) 
			{
				title = customInfo.itemValue;
			}
		}
		
		if (title.length() == 0 && docInfo.title != null) 
		{
			return docInfo.title;
		}

		if (title.length() == 0) 
		{
			title = FileUtil.getFileNameByPath(mFilePath);
		}
		
		return title;
	}
	
	/**
	 * Has no default of its own: with neither a custom item nor docInfo.publisher, the result is
	 * an empty string.
	 */
	private String getPublisherFromDocCustom(CommonDocInfo docInfo, List<CxDocCustomInfo> custominfoList) 
	{
		String publisher = "";
		
		for (int i = 0; i < custominfoList.size(); i++) 
		{
			CxDocCustomInfo customInfo = custominfoList.get(i);
			if (customInfo.itemName != null && 
					customInfo.itemValue != null && 
							(customInfo.itemName.equalsIgnoreCase(PUBLISHER_ITEM_NAME_CHS) || 
									(customInfo.itemName.equalsIgnoreCase(PUBLISHER__ITEM_NAME_ENU)))) 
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
	 * Returns null when no book info folder is set, when the folder can't be created, or on any
	 * exception. An existing non-empty cover file is reused without a kernel call; otherwise the
	 * kernel's cover bytes are written, or a default PNG showing info's title is drawn.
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
			String coverPath = getCoverPath(mFilePath);
			File file = new File(coverPath);
			if (!file.exists()) 
			{
				// An empty file counts as missing by the length check above, so a cover whose
				// write failed is produced again next time.
				file.createNewFile();
			}
			else if (file.length() != 0) 
			{
				return coverPath;
			}
			
			CommonFileInfo fileinfo = new CommonFileInfo();			
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "call");
			fileWrapper.GetDocCoverData(0, fileinfo);
			ReaderLog.t("CEBXDocInfoParser", "GetDocCoverData", "return");
			if (fileinfo.filedatalength > 0 && fileinfo.filedataBuf != null) 
			{
				FileOutputStream fileStream = new FileOutputStream(file);
				DataOutputStream outputStream = new DataOutputStream(fileStream);
				try
				{
				// Writes exactly filedatalength bytes from the start of the buffer.
				outputStream.write(fileinfo.filedataBuf, 0, (int)fileinfo.filedatalength);
				}
				finally
				{
				
				// Closing the DataOutputStream also closes fileStream; the second close is
				// harmless.
				if (outputStream != null) 
				{
					outputStream.close();
				}
				
				if (fileStream != null) 
				{
					fileStream.close();
				}
				}
			} 
			else 
			{
				File bitmapFile = new File(coverPath);
				if (bitmapFile.length() == 0) 
				{
					Bitmap bp = createDefaultBitmap(info.getTitle(), CAPITAL_CEBX_FILE_EXTENTION);
					FileOutputStream bitmapWriter = new FileOutputStream(bitmapFile);
					// The quality value is ignored for PNG, which is lossless.
					bp.compress(Bitmap.CompressFormat.PNG, 100, bitmapWriter);
					bitmapWriter.close();
				}
			}
			return coverPath;			
		} 
		catch (Exception e) 
		{
			// Errors are only printed, and getBookInfo() then leaves the cover path unset.
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Opens the document once per open file, through KernelCalls for security type 2 and through
	 * fileWrapper.OpenDoc otherwise. It returns true after any attempt that reached the kernel,
	 * even when docWrapper is still null, so callers must check docWrapper themselves.
	 */
	private boolean openDoc() 
	{
		do 
		{
			if (isDocOpened) 
			{
				// Later calls report the earlier outcome without trying again.
				return (docWrapper != null);
			}
			
			if (!isOpen || fileWrapper == null) 
			{
				break;
			}
			
			// security type 2 is a DRM protected document
			if (fileWrapper.GetDocSecurityType(0) == 2) 
			{
				// 如果有设置凭证文件（voucherFilePath）则使用这个凭证文件，否则使用凭证管理中心
				String voucherFilepath = (voucherFilePath != null) ? voucherFilePath
						: JusCenter.getVoucherPathByContentPath(mFilePath);
				
				if (voucherFilepath == null) 
				{
					// isDocOpened stays false here, so the next call looks for a voucher again.
					break;
				}

				drmAssistant = KernelCalls.openDoc(mFilePath, voucherFilepath);
				if (drmAssistant != null && drmAssistant.isDRMProtected()) 
				{
					// Only a CEBX wrapper is accepted; any other kind leaves docWrapper null while
					// drmAssistant stays set for close().
					if (drmAssistant.docWrapper instanceof CEBXDocWrapper) 
					{
						docWrapper = (CEBXDocWrapper) drmAssistant.docWrapper;
						fromNetwork = true;
					}					
				}
			} 
			else 
			{
				docWrapper = fileWrapper.OpenDoc(0);
			}
			
			if (docWrapper == null) 
			{				
				ReaderLog.e("CEBXDocInfoParser", "Failed to open doc.");
			}
				
			// Set even when docWrapper is null, so a failed open isn't retried before close().
			isDocOpened = true;
			return true;
			
		} while (false);
		
		return false;
	}

	@Override
	protected String getConcreteExtension() 
	{
		return "cebx";
	}
}
