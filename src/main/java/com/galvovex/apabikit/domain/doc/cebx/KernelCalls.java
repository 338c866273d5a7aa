/*
 * Wraps calls into the CEBX, PDF and EPUB kernels. Most entry points first record the current
 * memory level with MemoryAnalyzer.markCurrentQty and then forward to the wrapper. The DRM open
 * methods create one DRMProcessorWrapper per document and return it paired with the opened
 * document in a DRMDocAssistant. The matching close method closes the document through that
 * processor and then destroys the processor. Plain CEBX use goes init, open, openDoc, and then
 * getStructureDoc or renderPage on the returned document.
 */
package com.galvovex.apabikit.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabikit.juscenter.DRMProcessorAssistant;
import com.galvovex.apabikit.util.MemoryAnalyzer;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

/**
 * 把类似如下的代码块:
 * <pre>
 * 
 *  cebxFileObj.Init(resDir, workingDir, drmWorkingDir);
 *  
 * </pre>
 * 简单化成: <pre>KernelCalls.init(cebxFileObj, resDir, workingDir, drmWorkingDir);</pre>
 */
public class KernelCalls {
	private static final String tag = "KernelCalls";

	public static boolean init(CEBXFileWrapper cebxFileObj, String resDir, String workingDir,
			String drmWorkingDir) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Init(resDir, workingDir, drmWorkingDir);
	}
	
	/**
	 * Passes a fixed first argument of 0 and returns the kernel's int unchanged; the same 0 is
	 * passed by open and both openDoc overloads.
	 */
	public static int getDocSecurityType(CEBXFileWrapper cebxFileObj) {
		return cebxFileObj.GetDocSecurityType(0);
	}
	
	public static boolean open(CEBXFileWrapper cebxFileObj, String filePath) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Open(filePath, 0);
	}

	/**
	 * Pairs one open document with the processor that opened it. The document is typed Object
	 * because it may be a CEBX, PDF or EPUB wrapper, and each close method picks its path by the
	 * runtime type of docWrapper.
	 */
	public static class DRMDocAssistant {
		public Object docWrapper = null;
		public DRMProcessorWrapper drmWrapper = null;
		public DRMDocAssistant (Object wrapper, DRMProcessorWrapper drmWrapper) {
			docWrapper = wrapper;
			this.drmWrapper = drmWrapper;
		}
		/**
		 * Only the processor is checked. An assistant whose document failed to open still reports
		 * true and still owns a processor that must be destroyed.
		 */
		public boolean isDRMProtected () {
			return drmWrapper != null;
		}
	}
	
	/**
	 * 通过DRM处理器打开CEBX文档
	 */
	public static DRMDocAssistant openDoc(long xekfile, String cebxPath, String voucherPath, String drmWorkingDir, String deviceId) {
		// Returns null only when deviceId or drmWorkingDir is null or empty, and in that case no
		// processor is created. Otherwise it returns an assistant even when the open fails; that
		// assistant holds a null docWrapper and a live processor, which closeDoc then destroys.
		// The XEK handle is set on the processor before the document is opened.
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "call");
		// An empty string counts as missing, the same as null, for both values.
		if(deviceId == null || deviceId.length() == 0 || drmWorkingDir == null ||
				drmWorkingDir.length() == 0) {
			ReaderLog.e(tag, "openDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openDoc", "call");
		drmWrapper.setXEKFile(xekfile);
		CEBXDocWrapper doc = DRMProcessorAssistant.OpenDoc(drmWrapper, cebxPath, 0, voucherPath);
		ReaderLog.t(tag, "openDoc", "back");
		// A failed open is only logged, together with the arguments the processor was built from,
		// and then falls through to the normal return.
		if(doc == null) {
			ReaderLog.t(tag, "openDoc arguments used to construct DRMProcessorWrapper ",
					"working dir is "+drmWorkingDir+" ," + "diviceID is "+deviceId);
			ReaderLog.e(tag, "openDoc returned doc is null");
		}
		DRMDocAssistant drmAssistant = new DRMDocAssistant(doc, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * 通过DRM处理器打开PDF文档
	 */
	public static DRMDocAssistant openPDFDoc(String pdfPath, String voucherPath, String drmWorkingDir, String deviceId) {
		// Same contract as the CEBX DRM openDoc, except that no XEK file is set. A failed open
		// still yields an assistant with a null document, which closePDFDoc cleans up.
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "call");
		if(deviceId == null || deviceId.length() == 0 || drmWorkingDir == null ||
				drmWorkingDir.length() == 0) {
			ReaderLog.e(tag, "openPDFDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openPDFDoc", "call");
		PDFDocWrapper doc = DRMProcessorAssistant.OpenPDFDoc(drmWrapper, pdfPath, voucherPath);
		ReaderLog.t(tag, "openPDFDoc", "back");
		if(doc == null) {
			ReaderLog.t(tag, "openPDFDoc arguments used to construct DRMProcessorWrapper ",
					"working dir is "+drmWorkingDir+" ," + "diviceID is "+deviceId);
			ReaderLog.e(tag, "openPDFDoc returned doc is null");
		}
		DRMDocAssistant drmAssistant = new DRMDocAssistant(doc, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * 通过DRM处理器打开EPUB文档
	 */
	public static DRMDocAssistant openEPUBDoc(String epubPath, String voucherPath, String drmWorkingDir, String deviceId) {
		// Same contract as openPDFDoc. The working directory is also logged before the processor
		// is built.
		MemoryAnalyzer.markCurrentQty();
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "call");
		if(deviceId == null || deviceId.length() == 0 || drmWorkingDir == null ||
				drmWorkingDir.length() == 0) {
			ReaderLog.e(tag, "openEPUBDoc Device ID  or drmWorkingDir is null, program error.");
			return null;
		}
		ReaderLog.t(tag, "workingDir = ", drmWorkingDir);
		DRMProcessorWrapper drmWrapper = DRMProcessorAssistant.create(drmWorkingDir, deviceId);
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openEPUBDoc", "call");
		EPUBDocWrapper doc = DRMProcessorAssistant.OpenEPUBDoc(drmWrapper, epubPath, voucherPath);
		ReaderLog.t(tag, "openEPUBDoc", "back");
		if(doc == null) {
			ReaderLog.t(tag, "openEPUBDoc arguments used to construct DRMProcessorWrapper ",
					"working dir is "+drmWorkingDir+" ," + "diviceID is "+deviceId);
			ReaderLog.e(tag, "openEPUBDoc creturned doc is null");
		}
		DRMDocAssistant drmAssistant = new DRMDocAssistant(doc, drmWrapper);
		return drmAssistant;
	}
	
	/**
	 * Opens the document of an already opened file without a password and returns whatever the
	 * kernel yields, including null.
	 */
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj) {
		MemoryAnalyzer.markCurrentQty();
		CEBXDocWrapper doc = cebxFileObj.OpenDoc(0);
		return doc;
	}
	
	/**
	 * Password variant; otherwise identical to the overload above.
	 */
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj, String pwd) {
		MemoryAnalyzer.markCurrentQty();
		CEBXDocWrapper doc = cebxFileObj.OpenDoc(0, pwd);
		return doc;
	}
	
	public static void closeDoc(DRMDocAssistant drmAssistant) {
		// With no assistant or no processor there is nothing to release.
		if(drmAssistant == null || drmAssistant.drmWrapper == null) {
			return;
		}
		// A non-CEBX docWrapper returns here, before Destroy, so the processor is left
		// alive in that case. A null docWrapper has its processor destroyed before returning.
		if(!(drmAssistant.docWrapper instanceof CEBXDocWrapper)) {
			if(drmAssistant.docWrapper == null) {
				DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
			}
			ReaderLog.e(tag, "closeDoc wrapper is not instanceof CEBXDocWrapper return");
			return;
		}
		CEBXDocWrapper docWrapper = (CEBXDocWrapper) drmAssistant.docWrapper;
		// The document is closed through its own processor first, and only then is the processor
		// destroyed.
		DRMProcessorAssistant.CloseDoc(drmAssistant.drmWrapper, docWrapper);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "back");
	}
	
	public static void closePDFDoc(DRMDocAssistant drmAssistant) {
		if(drmAssistant == null || drmAssistant.drmWrapper == null) {
			return;
		}
		// As in closeDoc, a non-PDF docWrapper returns before the processor is destroyed.
		if(!(drmAssistant.docWrapper instanceof PDFDocWrapper)) {
			if(drmAssistant.docWrapper == null) {
				DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
			}
			ReaderLog.e(tag, "closePDFDoc wrapper is not instanceof PDFDocWrapper return");
			return;
		}
		PDFDocWrapper docWrapper = (PDFDocWrapper) drmAssistant.docWrapper;
		// Same order as closeDoc: close the PDF through the processor, then destroy the processor.
		DRMProcessorAssistant.ClosePDFDoc(drmAssistant.drmWrapper, docWrapper);
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "back");
	}
	
	public static void closeEPUBDoc(DRMDocAssistant drmAssistant) {
		if(drmAssistant == null || drmAssistant.drmWrapper == null) {
			return;
		}
		// As in closeDoc, a non-EPUB docWrapper returns before the processor is destroyed.
		if(!(drmAssistant.docWrapper instanceof EPUBDocWrapper)) {
			if(drmAssistant.docWrapper == null) {
				DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
			}
			ReaderLog.e(tag, "closeEPUBDoc is not instanceof EPUBDocWrapper return");
			return;
		}
		EPUBDocWrapper docWrapper = (EPUBDocWrapper) drmAssistant.docWrapper;
		// Same order as closeDoc: close the EPUB through the processor, then destroy the
		// processor.
		DRMProcessorAssistant.CloseEPUBDoc(drmAssistant.drmWrapper, docWrapper);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "call");
		DRMProcessorAssistant.Destroy(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "back");
	}
	
	public static CEBXStructureDocWrapper getStructureDoc(CEBXDocWrapper cebxDocObj) {
		MemoryAnalyzer.markCurrentQty();
		return cebxDocObj.GetStructureDoc();
	}
	
	public static boolean renderPage(CEBXDocWrapper cebxDocObj, CommonBitmapInfoDev infodev,
			int[] bitmap, int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag) {
		MemoryAnalyzer.markCurrentQty();
		// The int-array variant hands infodev to the kernel along with the pixel array.
		return cebxDocObj.RenderPage(infodev, bitmap, pagenum, dpi, rcPage, xscale, yscale, rotate,
				smoothTag);
	}
	
	public static boolean renderPage(CEBXDocWrapper cebxDocObj, CommonBitmapInfoDev infodev, Bitmap bitmap,
			int pagenum, int dpi, CommonRect rcPage, float xscale, float yscale,
			float rotate, long smoothTag) {
		MemoryAnalyzer.markCurrentQty();
		// The Bitmap variant draws directly into the Android Bitmap; infodev is not forwarded.
		return cebxDocObj.RenderPageOnBitmap(bitmap, pagenum, dpi,
				rcPage, xscale, yscale, rotate,
				smoothTag);
	}
}
