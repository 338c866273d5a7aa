/*
 * Passes calls through to the CEBX, PDF and EPUB kernel wrappers. Most calls first record a memory
 * mark with MemoryAnalyzer. The three DRM open methods follow the same sequence: read the device
 * ID and the DRM working directory, create a DRM processor, open the document through it, and
 * return both in a DRMDocAssistant. Each close method expects the assistant made by its matching
 * open method. It closes the document through the same processor and then destroys the processor.
 */
package com.galvovex.apabi.domain.doc.cebx;

import android.graphics.Bitmap;

import com.galvovex.apabi.juscenter.DRMProcessorAssistant;
import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.MemoryAnalyzer;
import com.galvovex.apabi.util.ReaderLog;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXStructureDocWrapper;
import com.galvovex.commondef.CommonBitmapInfoDev;
import com.galvovex.commondef.CommonRect;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class KernelCalls {

	/**
	 * Log tag passed to every ReaderLog call in this class.
	 */
	private static final String tag = "KernelCalls";

	//file related API
	public static boolean init(CEBXFileWrapper cebxFileObj,
			String resourceDir, String workingDir, String DRMWorkingDir) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Init(resourceDir, workingDir, DRMWorkingDir);
	}

	public static int getDocSecurityType(CEBXFileWrapper cebxFileObj) {
		return cebxFileObj.GetDocSecurityType(0);
	}

	public static boolean open(CEBXFileWrapper cebxFileObj, String fileName) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.Open(fileName, 0);
	}

	//DRM doc related API
	public static DRMDocAssistant openDoc(String fileName, String voucherInfoName) {
		MemoryAnalyzer.markCurrentQty();

		DRMProcessorWrapper drmWrapper = null;
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "call");
		String deviceID = ReaderDataEntry.getInstance().getDeviceId();
		
		// Returning here, before create, leaves nothing to release.
		if (deviceID == null) {
			ReaderLog.e(tag, "openDoc Device ID is null, program error.");
			return null;
		}
		String workingDir = JusCenter.getDRMWorkingDir();
		if (workingDir == null)
			return null;
		// The processor created here is owned by the returned assistant and stays alive until a
		// close method destroys it.
		drmWrapper = DRMProcessorAssistant.create(workingDir, deviceID);
		
		ReaderLog.t(tag, "openDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openDoc", "call");
		CEBXDocWrapper docWrapper = DRMProcessorAssistant.OpenDoc(drmWrapper,
				fileName, 0, voucherInfoName);
		ReaderLog.t(tag, "openDoc", "back");
		
		// A failed open only logs the inputs used to build the processor; the processor is kept
		// and handed back to the caller.
		if (docWrapper == null) {
			ReaderLog.t(tag  , "openDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + workingDir + " ,diviceID is " + deviceID);
			ReaderLog.e(tag, "openDoc returned doc is null");
		}
		return new DRMDocAssistant(docWrapper, drmWrapper);
	}

//	DRM PDF文档相关接口, only for DRM doc
	public static DRMDocAssistant openPDFDoc(String fileName, String voucherInfoName) {
		MemoryAnalyzer.markCurrentQty();
		DRMProcessorWrapper drmWrapper = null;
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "call");
		String deviceID = ReaderDataEntry.getInstance().getDeviceId();
		if (deviceID == null) {
			ReaderLog.e(tag, "openPDFDoc Device ID is null, program error.");
			return null;
		}
		String workingDir = JusCenter.getDRMWorkingDir();
		if (workingDir == null)
			return null;
		drmWrapper = DRMProcessorAssistant.create(workingDir,deviceID);
		ReaderLog.t(tag, "openPDFDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openPDFDoc", "call");
		PDFDocWrapper docWrapper = DRMProcessorAssistant.OpenPDFDoc(drmWrapper, fileName,voucherInfoName);
		ReaderLog.t(tag, "openPDFDoc", "back");
		
		if (docWrapper == null) {
			ReaderLog.t(tag  , "openPDFDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + workingDir + " ,diviceID is " + deviceID);
			ReaderLog.e(tag, "openPDFDoc returned doc is null");
		}
		return new DRMDocAssistant(docWrapper, drmWrapper);
	}

//	DRM EPUB文档相关接口, only for DRM doc
	public static DRMDocAssistant openEPUBDoc(String fileName, String voucherInfoName) {
		MemoryAnalyzer.markCurrentQty();
		DRMProcessorWrapper drmWrapper = null;
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "call");
		String deviceID = ReaderDataEntry.getInstance().getDeviceId();
		
		if (deviceID == null) {
			ReaderLog.e(tag, "openEPUBDoc Device ID is null, program error.");
			return null;
		}
		String workingDir = JusCenter.getDRMWorkingDir();
		if (workingDir == null)
			return null;
		ReaderLog.t(tag, "workingDir = ", workingDir);
		drmWrapper = DRMProcessorAssistant.create(workingDir,deviceID);
		ReaderLog.t(tag, "openEPUBDoc DRMProcessorWrapper construction", "back");
		ReaderLog.t(tag, "openEPUBDoc", "call");
		EPUBDocWrapper docWrapper = DRMProcessorAssistant.OpenEPUBDoc(drmWrapper, fileName,voucherInfoName);
		ReaderLog.t(tag, "openEPUBDoc", "back");
		
		if (docWrapper == null) {
			ReaderLog.t(tag  , "openEPUBDoc arguments used to construct DRMProcessorWrapper ", "working dir is " + workingDir + " ,diviceID is " + deviceID);
			ReaderLog.e(tag, "openEPUBDoc creturned doc is null");
		}
		
		return new DRMDocAssistant(docWrapper, drmWrapper);
	}

	//doc related API
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.OpenDoc(0);
	}

	/**
	 * Password variant of the plain open; the kernel receives the password unchanged.
	 */
	public static CEBXDocWrapper openDoc(CEBXFileWrapper cebxFileObj,
			String password) {
		MemoryAnalyzer.markCurrentQty();
		return cebxFileObj.OpenDoc(0, password);

	}

	/**
	 * Only handles DRM assistants holding a CEBX document. A null document only destroys the DRM
	 * wrapper. A null assistant, a missing DRM wrapper or another document type returns without
	 * closing anything or destroying the wrapper.
	 */
	public static void closeDoc(DRMDocAssistant drmAssistant) {
		if (drmAssistant == null)
			return;
		if(drmAssistant.drmWrapper == null)
			return;

		if (drmAssistant.docWrapper == null) {
			JusCenter.destroyDRMWrapper(drmAssistant.drmWrapper);
			// Clearing the field makes a second closeDoc stop at the null drmWrapper check instead
			// of destroying the processor twice.
			drmAssistant.drmWrapper = null;
			return;
		}
		// On a type mismatch the method returns early, so neither the document nor the processor
		// is released here.
		if(!(drmAssistant.docWrapper instanceof CEBXDocWrapper)){
			ReaderLog.e(tag, "closeDoc wrapper is not instanceof CEBXDocWrapper return");
			return;
		}
		CEBXDocWrapper docWrapper = (CEBXDocWrapper) drmAssistant.docWrapper;
		// The document is closed through its processor before that processor is destroyed; the
		// destroy must come second.
		DRMProcessorAssistant.CloseDoc(drmAssistant.drmWrapper,docWrapper);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "call");
		JusCenter.destroyDRMWrapper(drmAssistant.drmWrapper);
		ReaderLog.t(tag, "closeDoc destroyDRMWrapper", "back");
	}

	/**
	 * Only handles DRM assistants holding a PDF document. A null document only destroys the DRM
	 * wrapper. Any other case returns without closing or destroying anything.
	 */
	public static void closePDFDoc(DRMDocAssistant drmAssistant) {
		if (drmAssistant == null)
			return;
		if(drmAssistant.drmWrapper == null)
			return;
		
		if (drmAssistant.docWrapper == null) {
			JusCenter.destroyDRMWrapper(drmAssistant.drmWrapper);
			drmAssistant.drmWrapper = null;
			return;
		}
		if(!(drmAssistant.docWrapper instanceof PDFDocWrapper)){
			ReaderLog.e(tag, "closePDFDoc wrapper is not instanceof PDFDocWrapper return");
			return;
		}
		PDFDocWrapper docWrapper = (PDFDocWrapper) drmAssistant.docWrapper;
		
		DRMProcessorAssistant.ClosePDFDoc(drmAssistant.drmWrapper, docWrapper);
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "call");
		JusCenter.destroyDRMWrapper(drmAssistant.drmWrapper);
		
		ReaderLog.t(tag, "closePDFDoc destroyDRMWrapper", "back");
	}
	
	/**
	 * Only handles DRM assistants holding an EPUB document. A null document only destroys the DRM
	 * wrapper. Any other case returns without closing or destroying anything.
	 */
	public static void closeEPUBDoc (DRMDocAssistant docAssistant){
		if(docAssistant == null)
			return;
		if(docAssistant.drmWrapper == null)
			return;
		if (docAssistant.docWrapper == null) {
			JusCenter.destroyDRMWrapper(docAssistant.drmWrapper);
			docAssistant.drmWrapper = null;
			return;
		}
		if(!(docAssistant.docWrapper instanceof EPUBDocWrapper)){
			ReaderLog.e(tag, "closeEPUBDoc is not instanceof EPUBDocWrapper return");
			return;
		}
		EPUBDocWrapper docWrapper = (EPUBDocWrapper)docAssistant.docWrapper;
		DRMProcessorAssistant.CloseEPUBDoc(docAssistant.drmWrapper, docWrapper);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "call");
		JusCenter.destroyDRMWrapper(docAssistant.drmWrapper);
		ReaderLog.t(tag, "closeEPUBDoc destroyDRMWrapper", "back");
	}
	
	public static CEBXStructureDocWrapper getStructureDoc(
			CEBXDocWrapper cebxDocObj) {
		MemoryAnalyzer.markCurrentQty();
		return cebxDocObj.GetStructureDoc();
	}

	public static boolean renderPage(CEBXDocWrapper cebxDocObj,
			CommonBitmapInfoDev infoDev, int[] pixelBuffer, int pageNo,
			int subPageNo, CommonRect validPageRect1, float xScale,
			float yScale, float fRotate, long dwFlags) {
		MemoryAnalyzer.markCurrentQty();
		
		return cebxDocObj.RenderPage(infoDev, pixelBuffer, pageNo, subPageNo,
				validPageRect1, xScale, yScale, fRotate, dwFlags);
	}

	/**
	 * Bitmap variant: renders straight into bmp through RenderPageOnBitmap instead of filling an
	 * int pixel buffer.
	 */
	public static boolean renderPage(CEBXDocWrapper cebxDocObj,
			CommonBitmapInfoDev infoDev, Bitmap bmp, int pageNo,
			int subPageNo, CommonRect validPageRect1, float xScale,
			float yScale, float fRotate, long dwFlags) {
		MemoryAnalyzer.markCurrentQty();
		return cebxDocObj.RenderPageOnBitmap(bmp, pageNo, subPageNo,
				validPageRect1, xScale, yScale, fRotate, dwFlags);
	}

	/**
	 * Pairs a document wrapper with the DRM processor that opened it. The document is typed Object
	 * so one holder can carry a CEBX, PDF or EPUB wrapper, and each close method checks the
	 * concrete type. Both fields are public, and the close methods set drmWrapper to null when
	 * they destroy it.
	 */
	public static class DRMDocAssistant {
		public Object docWrapper = null;
		public DRMProcessorWrapper drmWrapper = null;
		
		public DRMDocAssistant(Object docWrapper1, DRMProcessorWrapper drmWrapper1){
			this.docWrapper = docWrapper1;
			drmWrapper = drmWrapper1;
		}
		/**
		 * Checks only the processor field. After a close for a null document has cleared
		 * drmWrapper, this returns false.
		 */
		public boolean isDRMProtected(){
			return (this.drmWrapper != null);
		}
	}
}
