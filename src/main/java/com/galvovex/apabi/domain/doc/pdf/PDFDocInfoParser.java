/*
 * Opens a PDF and fills a FileInfo with its metadata, page count, a small cover image and its file
 * size. A voucher file next to the content selects the DRM path through KernelCalls; otherwise
 * PDFInitializer opens the file. open must succeed before getBookInfo. docWrapper is shared by
 * every reader method, and mDocInfo caches the document info after the first title, author or
 * publisher call. close releases the document unless the parser was built around a wrapper flagged
 * isUsed.
 */
package com.galvovex.apabi.domain.doc.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galvovex.apabi.domain.doc.DocInfoParser;
import com.galvovex.apabi.domain.doc.cebx.KernelCalls;
import com.galvovex.apabi.domain.doc.info.FileInfo;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.LengthConverter;
import com.galvovex.apabi.util.ReaderLog;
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
	
	private PDFDocWrapper  docWrapper = null;	
	private PDFInitializer initializer;
	private KernelCalls.DRMDocAssistant drmAssistant = null;
	private CommonDocInfo  mDocInfo = null;
	private boolean isSecurity;
	/**
	 * When true, close keeps the document open because the wrapper is used elsewhere.
	 */
	private boolean isUsed = false;
    private String voucherFilePath = null;
    private boolean fromNetwork = false;

	public PDFDocInfoParser() {
		docWrapper = null;
	}

    /**
     * Wraps an already open document; open still sets up the initializer and paths, then returns
     * true without reopening.
     */
    public PDFDocInfoParser(PDFDocWrapper doc, boolean isUsed) {
        docWrapper = doc;
        this.isUsed = isUsed;
    }
	
	/**
	 * The initializer must be set up before anything else; if that fails, false is returned and
	 * mFilePath stays unset.
	 */
	public boolean open(String filePath, String workingDir, String resDir, String drmWorkingDir) {		
		
		initializer = new PDFInitializer();
		
		if (!initializer.isInitialized()) {
			if (!initializer.init(resDir, workingDir, drmWorkingDir))
				return false;
		}
        mFilePath = filePath;
        voucherFilePath = JusCenter.getVoucherPathByContentPath(mFilePath);
        // A wrapper given to the constructor short-circuits the open, so the voucher path is
        // computed but never checked.
        if (null != docWrapper) {
            return true;
        } else {
            // A document still held by the initializer is closed before the new one is opened.
            if (initializer.isOpen()) {
                initializer.close();
            }
            // The DRM result depends only on whether a wrapper was obtained, yet fromNetwork is
            // set to true either way.
            if (isDRMProtected()) {
                openDRMDoc();
                initializer.setDoc(docWrapper);
                fromNetwork = true;
                return docWrapper != null;
            }
            // isSecurity is only recorded when the plain open fails. docWrapper is still taken
            // from the initializer, so the return needs both a true open and a non-null wrapper.
            boolean ret = initializer.open(filePath);
            if (!ret) {
                isSecurity = initializer.isEncryptPDF();
            }
                docWrapper = initializer.getDoc();
                return ret && docWrapper != null;
        }
    }

    /**
     * docWrapper is left as it was when no assistant comes back or its wrapper is not a
     * PDFDocWrapper.
     */
    private void openDRMDoc() {
        drmAssistant = KernelCalls.openPDFDoc(mFilePath, voucherFilePath);
        if (null != drmAssistant) {
            if (drmAssistant.docWrapper instanceof PDFDocWrapper) {
                docWrapper = (PDFDocWrapper) drmAssistant.docWrapper;
            }
        }
    }

    private boolean isDRMProtected() {
        // A missing voucher path means no DRM; otherwise DRM depends only on whether the voucher
        // file exists.
        if (voucherFilePath == null){
            return false;
        }
        File f = new File(voucherFilePath);
        return f.exists();
    }
     
	  
	public FileInfo getBookInfo() {
		Log.e("DocInfoParser", "PDF:"+ mFilePath +", getBookInfo");
		ReaderLog.p("PDFDocInfoParser", "getBookInfo");
		FileInfo ret = new FileInfo();
		
		/****************************  Title  ********************************/
		String title = getTitle();
		// An empty or missing document title falls back to the file name taken from the path.
		if(title == null || title.length() == 0) {
			title = FileUtil.getFileNameByPath(mFilePath);
		}
		if(title != null && title.length() > 0){
			ret.setTitle(title);
		}
		/****************************  Author  ********************************/
		String author = getAuthor();
		if(author != null && author.length() > 0){
			ret.setAuthor(author);
		}
		/****************************  Publisher  ********************************/
		String publisher = getPublisher();
		if(publisher != null && publisher.length() > 0){
			ret.setPublisher(publisher);
		}
		/**************************** FilePath  ********************************/
		ret.setFilePath(mFilePath);
		/**************************** FileFormat  ********************************/
		ret.setFileFormat(getConcreteExtension());

		/**************************** Total Page Count and Cover ********************************/
		if(docWrapper != null){
			ReaderLog.p("PDFDocInfoParser", "getBookInfo");
			// Page count and cover are only filled when a document is open; otherwise the info
			// carries just the name, path, format, flags and size.
			ret.setTotolPageCount(docWrapper.GetPageCount());
			
			PDFFontRegister fontRegister = new PDFFontRegister(docWrapper);
			// Default fonts are registered and set before the cover is drawn. If this fails, null
			// is returned and all info gathered so far is dropped.
			if(!fontRegister.initialize(null, true)) {
				ReaderLog.e("PDFDocInfoParser", "false returned by fontRegister.initialize");
				return null;
			}
			
			// The cover title falls back to the file name; the cover file location itself comes
			// from mFilePath.
			String coverFileName = (getTitle() == null || getTitle().length() == 0) ? FileUtil.getFileName(mFilePath)
					: getTitle();
			String coverPath = createAndSaveCover(coverFileName, docWrapper, ret);
			ret.setCoverPath(coverPath);
		}
		Log.e("DocInfoParser", "PDF:"+ mFilePath +", isSecurity:"+ isSecurity);
		ret.setIsSecurity(isSecurity);
		// The source id is 99 for a document opened through the DRM path and 0 otherwise.
		ret.setFileSourceId(fromNetwork?99:0);
		ret.setFileSize(getFileSize(mFilePath));
		return ret;
	}
	
    /**
     * 生成文件大小
     * @param filePath
     * @return
     */
    private int getFileSize(String filePath) {
        // A null or empty path gives 0; otherwise the size from FileUtil is cast to int.
        return filePath == null || filePath.length() == 0 ? 0 : (int) FileUtil.getFileSize(filePath);
    }
	
	public String getTitle(){
		if(docWrapper == null)
			return "";
		
		// The first getter to run fills mDocInfo for all three getters. It maps a null field to an
		// empty string; later calls return the cached field as stored, which may be null.
		if(mDocInfo != null) {
			return mDocInfo.title;
		}
		
		//else
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		return mDocInfo.title == null ? "" : mDocInfo.title;
		
	}
	
	public String getAuthor(){
		if(docWrapper == null)
			return "";
				
		if(mDocInfo != null) {
			return mDocInfo.author;
		}
		
		//else
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		return mDocInfo.author == null ? "" : mDocInfo.author;
	}
	
	public String getPublisher(){
		if(docWrapper == null)
			return "";		
	
		if(mDocInfo != null) {
			return mDocInfo.publisher;
		}
		
		//else
		mDocInfo = new CommonDocInfo();
		docWrapper.GetDocInfo(mDocInfo);
		return mDocInfo.publisher == null ? "" : mDocInfo.publisher;		
	}   

	public void close() {
		// The cached info is always cleared, even when isUsed keeps the document open.
		mDocInfo = null;
		if(isUsed){
			return;
		}
		if(docWrapper != null){
            // A DRM document is closed through KernelCalls, any other through the initializer.
            if (drmAssistant != null && drmAssistant.isDRMProtected()) {
                KernelCalls.closePDFDoc(drmAssistant);
            } else {
                initializer.close();
            }
		}
		initializer.setDoc(null);
	}
	
	protected String getConcreteExtension() {
		return "pdf";
	 }
	
	private static final int WHITE = 0xFFFFFFFF;
	
	private String createAndSaveCover(String title, PDFDocWrapper fileWrapper, FileInfo destForCoverBmp) {
		
		// No cover is made without a book info folder, or when that folder cannot be created.
		if(mBookInfoFolder == null)
			return null;
		
		if(!createFolderIfDesired())
			return null;
	
		FileOutputStream bitmapWriter;
		try {
			String coverPath = getCoverPath(mFilePath);
			File file = new File(coverPath);
			//return the path directly if cover exists
			if(!file.exists()) {
				file.createNewFile();
			}
			else if(file.length() != 0){
				return coverPath;
			}
			
			// The first page is rendered into a 68 by 100 pixel image.
			Bitmap bmToBeSaved = drawFirstPage(fileWrapper, 68, 100);
			if(bmToBeSaved == null)
				return null;
			
			destForCoverBmp.setCoverBmp(bmToBeSaved);
			
			bitmapWriter = new FileOutputStream(file);
			try {
				// The stream is closed in finally, so a failed write does not leave the file open.
				bmToBeSaved.compress(Bitmap.CompressFormat.PNG, 100, bitmapWriter);
			} finally {
				bitmapWriter.close();
			}
			return coverPath;
			   
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Bitmap drawFirstPage(PDFDocWrapper fileWrapper, int imageWidth, int imageHeight) {
		CommonRect pageRect = new CommonRect();
		
		PDFPageRender pdfPageRender = new PDFPageRender(fileWrapper);
		// The page box of page 1 is in document units, and the converter turns units into dots at
		// 160 DPI.
		pdfPageRender.getPageBox(1, 0, pageRect);
		float mmsPerUnit = pdfPageRender.getMmsPerDocUnit();
		float dotsPerUnit = LengthConverter.milliMetersToDots(mmsPerUnit, 160);
		
		float pageWidthInDots = Math.abs(pageRect.right - pageRect.left) * dotsPerUnit;
		float pageHeightInDots = Math.abs(pageRect.bottom - pageRect.top) * dotsPerUnit;
		
		CommonRect rcPage = new CommonRect();
		rcPage.left = pageRect.left;
		rcPage.right = pageRect.right;
		rcPage.top = pageRect.top;
		rcPage.bottom = pageRect.bottom;
		
		// The smaller scale fits the whole page in the image. For a 600 by 800 dot page at 68 by
		// 100, scaleX is 0.113 and scaleY is 0.125, so 0.113 is used and the page fills 68 by
		// about 90.
		float scaleX = (float)imageWidth/pageWidthInDots;
		float scaleY = (float)imageHeight/pageHeightInDots;
		float scale = Math.min(scaleX, scaleY);
		
		CommonBitmapInfoDev infodev = new CommonBitmapInfoDev();
		infodev.biWidth  = imageWidth;
		infodev.biHeight = imageHeight;
		infodev.biPixelFormat = 2;
		// The stride is four bytes per pixel, one int per pixel of the buffer.
		infodev.biStride = infodev.biWidth << 2;
		infodev.biDPI    = 160;
		
		long flag = pdfPageRender.getSmoothParamForRender(true); //anti-alias
		      
		int[] bitmapBuffer = new int[infodev.biWidth * infodev.biHeight];
		// The buffer starts white, so areas the renderer leaves untouched come out as white.
		Arrays.fill(bitmapBuffer, WHITE);
		if(!pdfPageRender.renderPage(infodev, bitmapBuffer, 1, 160, rcPage, scale, scale, 0, flag))
			return null;
		   
		Bitmap entireBm = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(entireBm);
		
		//align to center
		final int offsetX = (imageWidth - (int)(scale*pageWidthInDots)) >> 1;
		final int offsetY = (imageHeight - (int)(scale*pageHeightInDots)) >> 1;
		Rect rect = new Rect(0, 0, imageWidth, imageHeight);
		Paint paint = new Paint();
		paint.setColor(WHITE);
		// The canvas is painted white first, so the strip left by the offset is white.
		canvas.drawRect(rect, paint);
		// The full buffer is drawn shifted by the offsets, without alpha, and rows pushed past the
		// bottom edge are clipped.
		canvas.drawBitmap(bitmapBuffer, 0, imageWidth, offsetX, offsetY,
						  imageWidth, imageHeight, false, null);

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return entireBm;
	}	
}
