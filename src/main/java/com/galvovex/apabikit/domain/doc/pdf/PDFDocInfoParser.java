/*
 * Opens a PDF through PDFDocWrapper and builds a FileInfo from it: title, author and publisher
 * from cached document info, page count, a first-page thumbnail saved as a PNG, file size and
 * security flags. open must run first; it initializes a PDFSyncCaller, then takes the DRM path
 * through KernelCalls when the voucher file exists, or else opens the file directly. close
 * releases the document through the same path that opened it, unless the wrapper was supplied as
 * already in use. getDocSecurityType reports 2 for DRM-opened files, 3 for encrypted local files
 * and 1 otherwise.
 */
package com.galvovex.apabikit.domain.doc.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.KernelCalls;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.util.FileUtil;
import com.galvovex.apabikit.util.LengthConverter;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonDocInfo;
import com.galvovex.commondef.CommonRect;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class PDFDocInfoParser extends DocInfoParser {	
	private static final int WHITE = 0xffffffff;
	/**
	 * When supplied by the constructor, open keeps this wrapper and does not reopen the file.
	 */
	private PDFDocWrapper docWrapper = null;	
	private KernelCalls.DRMDocAssistant drmAssistant = null;
	/**
	 * Filled by whichever of the title, author and publisher getters runs first, and cleared by
	 * close.
	 */
	private CommonDocInfo mDocInfo = null;
	/**
	 * When true, close leaves the document open for its owner.
	 */
	private boolean isUsed = false;
	private String voucherFilePath = null;
	/**
	 * Set only on the DRM path, and it drives the source id and the security type.
	 */
	private boolean fromNetwork = false;
	private PDFSyncCaller initializer; 
	/**
	 * Set only when a plain open fails, from the initializer's encryption check.
	 */
	private boolean isSecurity;
	
	public PDFDocInfoParser() {
		docWrapper = null;				
	}	

	/** 
	 * @param doc : target doc.
	 * @param isUsed : whether the document has been occupied, 
	 *       if true means the doc has been occupied, the document should not be closed internal.
	 */
	public PDFDocInfoParser(PDFDocWrapper doc, boolean isUsed) {
		docWrapper = doc;		
		this.isUsed = isUsed;		
	}

	/**
	 * open @param filePath. before the open operation, @method init is invoked automatically.
	 * */
	@Override
	public boolean open(String filePath, String voucherFile, 
			String workingDir, String resDir, String drmWorkingDir) {
		// The base parser is set up first, then the PDFSyncCaller is initialized only if it is not
		// already; a failed init makes open return false.
		super.init(resDir, workingDir, drmWorkingDir);
		initializer = new PDFSyncCaller();
		if (!initializer.isInitialized()) {
			if (!initializer.init(resDir, workingDir, drmWorkingDir)) {
				return false;
			}
		}
		
		mFilePath = filePath;
		voucherFilePath = voucherFile;			  
		// A wrapper given to the constructor short-circuits the open; otherwise any document still
		// open in the initializer is closed before a new one is opened.
		if (docWrapper != null)
			return true;
		else if (initializer.isOpen())
			initializer.close();

		if (isDRMProtected()) {		
			// The DRM wrapper is handed to the initializer as well, and the call succeeds only if
			// a wrapper was obtained.
			openDRMDoc();
			initializer.setDoc(docWrapper);			
			fromNetwork = true;
			return docWrapper != null;
					
		} else {
			boolean ret = initializer.open(filePath);
			// On failure, record whether the file is encrypted so getBookInfo and
			// getDocSecurityType can report it.
			if (!ret) {
				isSecurity = initializer.isEncryptPDF();
			}
			docWrapper = initializer.getDoc();			
				
			return ret && docWrapper != null;
		}        		
	}

	private void openDRMDoc() {   
		drmAssistant = KernelCalls.openPDFDoc(mFilePath, voucherFilePath, getWorkingDir(),
				getDeviceId()); 
		// The assistant's wrapper is used only when it is a PDFDocWrapper; otherwise docWrapper
		// stays null and open returns false.
		if (drmAssistant != null && drmAssistant.docWrapper instanceof PDFDocWrapper ) {
			docWrapper = (PDFDocWrapper)drmAssistant.docWrapper;
		} 
	}

	private boolean isDRMProtected() {
		// DRM is decided only by whether the voucher file exists on disk.
		if(null == voucherFilePath){
			return false;
		}
		File f = new File(voucherFilePath);
		return f.exists();
	}

	@Override
	public FileInfo getBookInfo() {
		Log.e("DocInfoParser", "PDF:" + mFilePath + ", getBookInfo");
		ReaderLog.p("PDFDocInfoParser", "getBookInfo");
		FileInfo ret = new FileInfo();

		/*  title */
		String title = getTitle();
		// An empty or missing PDF title falls back to the file name.
		if (title == null || title.length() == 0) {
			title = FileUtil.getFileNameByPath(mFilePath);
		}		

		if (title != null && title.length() > 0) {
			ret.setTitle(title);
		}	


		/* author */
		String author = getAuthor();
		if (author != null && author.length() > 0) {
			ret.setAuthor(author);
		}

		/* publisher */
		String publisher = getPublisher();
		if (publisher != null && publisher.length() > 0) {
			ret.setPublisher(publisher);
		}

		/* file path whether exist or not ,we should handle it*/		
		ret.setFilePath(mFilePath);		

		/* file format */
		String fileFormat = getConcreteExtension();
		ret.setFileFormat(fileFormat);			

		/* page count  */
		if (docWrapper != null) {
			ReaderLog.p("PDFDocInfoParser", "getBookInfo");
			int pageCount =  docWrapper.GetPageCount();
			ret.setTotolPageCount(pageCount);				
			/** @Note.
			 * format(pdf parser) & properties(title) should be given first.
			 * this call should be made after invoking method of getting page count!.
			 * registerFonts should always be invoked whether there're fonts or not!
			 * Never Change the Sequence!
			 * */
			PDFFontRegister fontRegister = new PDFFontRegister(docWrapper);
			/* whether resource is file path*/			
			if (!fontRegister.initialize(null,true)) {
				// A font setup failure makes the whole result null.
				ReaderLog.e("PDFDocInfoParser", "false returned by fontRegister.initialize");
				return null;
			}

			String coverPath = createAndSaveCover(getTitle() != null && getTitle().length() != 0 ? 
					getTitle() : FileUtil.getFileNameByPath(mFilePath), docWrapper, ret);
			// createAndSaveCover may return null, which setCoverPath ignores, leaving the cover
			// path unset.
			ret.setCoverPath(coverPath);	     
		}		

		Log.e("DocInfoParser", "PDF:" + mFilePath + ", isSecurity:"+isSecurity);
		ret.setIsSecurity(isSecurity);

		// DRM-opened files get source id 99, and all others get 0.
		ret.setFileSourceId(fromNetwork ? 99 : 0);

		/* file size */
		ret.setFileSize(getFileSize(mFilePath));
		return ret;
	}

	private int getFileSize(String filePath){
		int ret = 0;
		if (filePath != null && filePath.length() != 0) {
			// The long size is cast to int to fit FileInfo.fileSize.
			ret = (int) FileUtil.getFileSize(filePath);
		}
		return ret;
	}

	@Override
	public String getTitle() {	
		if (docWrapper == null) {
			return "";
		}
		
		// Later calls return the cached field as stored; only the first call maps null to an empty
		// string.
		if(mDocInfo != null) return mDocInfo.title;
		
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		
		return mDocInfo.title == null? "" : mDocInfo.title;
		
	}

	public String getAuthor() {		
		if (docWrapper == null) {
			return "";
		}
		if(mDocInfo != null) return mDocInfo.author;
		
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		return mDocInfo.author == null? "" : mDocInfo.author;
	}

	public String getPublisher() {	
		if (docWrapper == null) {
			return "";
		}
		
		if(mDocInfo != null) return mDocInfo.publisher;
		
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		return mDocInfo.publisher == null? "" : mDocInfo.publisher;
	}

	@Override
	public void close() {						
		mDocInfo = null;
		// mDocInfo has already been cleared, but a document owned elsewhere is not closed.
		if (isUsed)
			return;

		if (docWrapper != null) {			
			// A DRM document is closed through KernelCalls, and any other document through the
			// initializer.
			if (drmAssistant != null && drmAssistant.isDRMProtected()) {
				KernelCalls.closePDFDoc(drmAssistant);
			} else {
				initializer.close();
			}			
		}
		// Drops the initializer's reference; the docWrapper field itself keeps its value.
		initializer.setDoc(null);
	}

	@Override
	protected String getConcreteExtension() {
		return "pdf";
	}	

	private String createAndSaveCover(String title, PDFDocWrapper fileWrapper, 
			FileInfo destForCoverBmp) {
		// No book-info folder, or a failure to create it, means no cover.
		if (mBookInfoFolder == null) {
			return null;
		}		

		if (!createFolderIfDesired()) {
			return null;
		}		
		
		try {			
			String coverPath = getCoverPath(mFilePath);			
			File file = new File(coverPath);
			// The file is created before rendering, so a failed render leaves an empty file; an
			// empty file is rendered again on the next call, while a non-empty one is reused as
			// is.
			if (!file.exists()) {
				file.createNewFile();
			}
			else {
				if (file.length() != 0)
					return coverPath;				
			}			

			/* openning failed of corrupted file maybe! */			
			Bitmap bmToBeSaved = drawFirstPage(fileWrapper, 68, 100);
			if (bmToBeSaved == null)
				return null;
			/* store into cache, which has increased its reference.
			 * focus on the operation sequence! 
			 * */
			destForCoverBmp.setCoverBmp(bmToBeSaved); 			

			FileOutputStream bitmapWriter = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect.
			bmToBeSaved.compress(Bitmap.CompressFormat.PNG, 100, bitmapWriter); 
			bitmapWriter.close();

			return coverPath;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		return null;
	}										

	private Bitmap drawFirstPage(PDFDocWrapper fileWrapper, int imageWidth, int imageHeight) {
		CommonRect pageRect = new CommonRect();		
		PDFPageRender pageRender = new PDFPageRender(fileWrapper);
		// Reads the box of page 1, which is the page rendered below.
		pageRender.getPageBox(1, 0, pageRect);

		int nXDPI = 160;
		int nYDPI =	nXDPI;
		float pixelsPerMMX = pageRender.getMmsPerDocUnit();
		float pixelsPerMMY = pixelsPerMMX; 

		// The page extent is multiplied by these factors to express the page size in pixels at 160
		// dpi.
		float docUnituXDPI = LengthConverter.milliMetersToDots(pixelsPerMMX, nXDPI);
		float docUnituYDPI = LengthConverter.milliMetersToDots(pixelsPerMMY, nYDPI);
		float pageWidth = Math.abs(pageRect.right - pageRect.left) * docUnituXDPI;		
		float pageHeight = Math.abs(pageRect.bottom - pageRect.top) * docUnituYDPI;		
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top= pageRect.top;
		rcPage.bottom = pageRect.bottom;

		float xScale = imageWidth / pageWidth;
		float yScale = imageHeight / pageHeight;
		// The smaller scale fits the whole page inside the image while keeping its aspect; a
		// 200×400 page in 68×100 gives scales 0.34 and 0.25, so 0.25 is used and the page is drawn
		// 50×100.
		float scale = Math.min(xScale, yScale);

		/* config bitmap info according to the specified image size. */
		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = imageWidth;
		infodev.biHeight = imageHeight;
		infodev.biPixelFormat = 2;
		// Four bytes per pixel, so a width of 68 gives a stride of 272.
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI = nXDPI;		

		long smoothTag = pageRender.getSmoothParamForRender(true);

		int[] pageData = new int[infodev.biWidth * infodev.biHeight];
		// The buffer starts white, so any part the renderer leaves untouched stays white.
		Arrays.fill(pageData, 0xffffffff);
		if (!pageRender.renderPage(infodev, pageData,  1, nXDPI, rcPage, scale, scale, 0, smoothTag)) 
			return null;

		Bitmap target = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		// Centers the scaled page; in the 50×100 example offsetX is (68 - 50) >> 1 = 9 and offsetY
		// is 0.
		int offsetX = (imageWidth - (int)(scale * pageWidth)) >> 1;
		int offsetY = (imageHeight - (int)(scale * pageHeight)) >> 1;
		Rect targetRect = new Rect(0, 0,
				imageWidth, imageHeight);		
		Paint p = new Paint();		
		p.setColor(WHITE);
		// The target is painted white before the page pixels are drawn over it.
		canvas.drawRect(targetRect, p);

		canvas.drawBitmap(pageData, 0, imageWidth, offsetX, offsetY, imageWidth, imageHeight, false, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return target;
	}	
	
	@Override
	protected Bitmap getFirstCover(int imageWidth, int imageHeight, int nXDPI){
		CommonRect pageRect = new CommonRect();		
		PDFPageRender pageRender = new PDFPageRender(docWrapper);
		pageRender.getPageBox(1, 0, pageRect);

		float fDocUnit = pageRender.getMmsPerDocUnit();
		int nYDPI =	nXDPI;
		float pixelsPerMMX = fDocUnit;
		float pixelsPerMMY = pixelsPerMMX; 		
		
		float docUnituXDPI = LengthConverter.milliMetersToDots(pixelsPerMMX, nXDPI);
		float docUnituYDPI = LengthConverter.milliMetersToDots(pixelsPerMMY, nYDPI);
		float pageWidth = Math.abs(pageRect.right - pageRect.left) * docUnituXDPI;		
		float pageHeight = Math.abs(pageRect.bottom - pageRect.top) * docUnituYDPI;		
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top= pageRect.top;
		rcPage.bottom = pageRect.bottom;

		float xScale = imageWidth / pageWidth;
		float yScale = imageHeight / pageHeight;
		float scale = Math.min(xScale, yScale);

		/* config bitmap info according to the specified image size. */
		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth = imageWidth;
		infodev.biHeight = imageHeight;
		infodev.biPixelFormat = 2;
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI = nXDPI;		

		long smoothTag = pageRender.getSmoothParamForRender(true);

		int[] pageData = new int[infodev.biWidth * infodev.biHeight];
		Arrays.fill(pageData, 0xffffffff);
		if (!pageRender.renderPage(infodev, pageData,  1, nXDPI, rcPage, scale, scale, 0, smoothTag)) 
			return null;

		Bitmap target = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		int offsetX = (imageWidth - (int)(scale * pageWidth)) >> 1;
		int offsetY = (imageHeight - (int)(scale * pageHeight)) >> 1;
		Rect targetRect = new Rect(0, 0,
				imageWidth, imageHeight);		
		Paint p = new Paint();		
		p.setColor(WHITE);
		canvas.drawRect(targetRect, p);

		canvas.drawBitmap(pageData, 0, imageWidth, offsetX, offsetY, imageWidth, imageHeight, false, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return target;
	}

	@Override
	public int getDocSecurityType() {		
		// DRM-opened files report 2, encrypted local files report 3, and all others report 1.
		if (fromNetwork) {
			return 2;
		}
		else if (isSecurity && !fromNetwork) {	
			return 3;
		}
		
		return 1;
	}	
}
