/*
 * Static wrappers that run every DRM processor call while holding one shared lock, from creation
 * through opening and closing CEBX, PDF and EPUB documents, CFX and license setup, request and URL
 * retrieval, license saving, renew and return, expiry lookup and destruction. Each method forwards
 * its arguments unchanged and returns the processor's own result or status code. Because the lock
 * is static, calls on different processor instances are serialized too, not just calls on the same
 * one.
 */
package com.galvovex.apabi.juscenter;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class DRMProcessorAssistant {
	
	/**
	 * Single process-wide monitor shared by all methods; a slow native call here blocks all other
	 * callers of this class.
	 */
	private static Object mLock = new Object();
	
	//-----------------------------
    // @createInstance
    //-----------------------------
	public static DRMProcessorWrapper create(String workingDir, String ratifyFilename)
	{
		// Construction is also done under the lock so it cannot overlap with other processor
		// calls.
		synchronized (mLock) {
			return new DRMProcessorWrapper(workingDir, ratifyFilename);
		}
	}
	
	//-----------------------------
    // @openDoc
    //-----------------------------
	public static CEBXDocWrapper OpenDoc(DRMProcessorWrapper drmProcessor, String strFileName, int readsize, String contentURI)
	{
		synchronized (mLock) {
			return drmProcessor.OpenDoc(strFileName, readsize, contentURI);
		}
	}
	
	//-----------------------------
    // @openPDFDoc
    //-----------------------------
	public static PDFDocWrapper OpenPDFDoc(DRMProcessorWrapper drmProcessor, String strFileName, String contentURI)
	{
		synchronized (mLock) {
			return drmProcessor.OpenPDFDoc(strFileName, contentURI);
		}
	}
	
	//-----------------------------
    // @openEPUBDoc
    //-----------------------------
	public static EPUBDocWrapper OpenEPUBDoc(DRMProcessorWrapper drmProcessor, String strFileName, String contentURI)
    {
        synchronized (mLock) {
            return drmProcessor.OpenEPUBDoc(strFileName, contentURI);
        }
    }
	    
	//-----------------------------
    // @closeDoc
    //-----------------------------
	public static void CloseDoc(DRMProcessorWrapper drmProcessor, CEBXDocWrapper cebxDocWrapper) {
	    synchronized (mLock) {
	    	drmProcessor.CloseDoc(cebxDocWrapper);
	    }
	}
	
	//-----------------------------
    // @closePDFDoc
    //-----------------------------
	public static void ClosePDFDoc(DRMProcessorWrapper drmProcessor, PDFDocWrapper pdfDocWrapper) {
	    synchronized (mLock) {
	    	drmProcessor.ClosePDFDoc(pdfDocWrapper);
	    }
	}
	    
	//-----------------------------
    // @closeEPUBDoc
    //-----------------------------
	public static void CloseEPUBDoc(DRMProcessorWrapper drmProcessor, EPUBDocWrapper epubDocWrapper) {
	    synchronized (mLock) {
	    	drmProcessor.CloseEPUBDoc(epubDocWrapper);
	    }
	}
	    
	//-----------------------------
    // @SetCFXStream
    //-----------------------------
	public static int SetCFXStream(DRMProcessorWrapper drmProcessor, byte[] bytesCFXStream) {
		synchronized (mLock){
			return drmProcessor.SetCFXStream(bytesCFXStream);
		}
	}
	    
	//-----------------------------
    // @SetCFXFileName
    //-----------------------------
	public static int SetCFXFileName(DRMProcessorWrapper drmProcessor, String strCFXFileName) {
		synchronized (mLock){
			return drmProcessor.SetCFXFileName(strCFXFileName);
		}
	}

	/**
	 * strCFXData is passed straight to the processor as the holder for the requested element's
	 * data.
	 */
	public static int GetCFXData(DRMProcessorWrapper drmProcessor, String strElementName, DmString strCFXData){
		synchronized (mLock){
			return drmProcessor.GetCFXData(strElementName,strCFXData);	
		}
	}

	public static int SetLicenseFileName(DRMProcessorWrapper drmProcessor, String strLicenseFileName){
		synchronized (mLock){
			return drmProcessor.SetLicenseFileName(strLicenseFileName);
		}
	}

	public static int AddExtentionData(DRMProcessorWrapper drmProcessor, String strExtKey, String strExtData)
    {
		synchronized (mLock){
			return drmProcessor.AddExtentionData(strExtKey, strExtData);
		}
	}

	/**
	 * Request and URL methods hand the caller's holder objects to the processor unchanged; the
	 * integer result is the processor's status.
	 */
	public static int GetRequest(DRMProcessorWrapper drmProcessor, DmBytesArray byteArrayRequest){
		synchronized (mLock){	
			return drmProcessor.GetRequest(byteArrayRequest);
		}
	}

	public static int GetLicenseUrl(DRMProcessorWrapper drmProcessor, DmList urls){
		synchronized (mLock){	
			return drmProcessor.GetLicenseUrl(urls);
		}
	}

	public static int GetContentUrl(DRMProcessorWrapper drmProcessor, DmList urls){
		synchronized (mLock){	
			return drmProcessor.GetContentUrl(urls);
		}
	}
	/**
	 * Passes the ticket bytes and licenseId holder to the processor's SaveLicense.
	 */
	public static int SaveLicense(DRMProcessorWrapper drmProcessor, byte[] ticket, DmString licenseId){
		synchronized (mLock){	
			return drmProcessor.SaveLicense(ticket, licenseId);
		}
	}
	
    /**
     * The renew and return pairs follow the same pattern as GetRequest and GetLicenseUrl.
     */
    public static int GetRenewRequest(DRMProcessorWrapper drmProcessor, DmBytesArray request){
		synchronized (mLock){	
			return drmProcessor.GetRenewRequest(request);
		}
	}
    
    public static int GetRenewLicenseUrl(DRMProcessorWrapper drmProcessor, DmList urls){
		synchronized (mLock){	
			return drmProcessor.GetRenewLicenseUrl(urls);
		}
	}
    public static int GetReturnRequest(DRMProcessorWrapper drmProcessor, DmBytesArray request){
		synchronized (mLock){	
			return drmProcessor.GetReturnRequest(request);
		}
	}
    public static int GetReturnLicenseUrl(DRMProcessorWrapper drmProcessor, DmList urls){
		synchronized (mLock){	
			return drmProcessor.GetReturnLicenseUrl(urls);
		}
	}
    
    public static int ValidateReturn(DRMProcessorWrapper drmProcessor, byte[] ticket, DmString licenseId){
		synchronized (mLock){	
			return drmProcessor.ValidateReturn(ticket, licenseId);
		}
	}
    /**
     * Both time holders are handed to the processor in one locked call.
     */
    public static  int GetExpiredTime(DRMProcessorWrapper drmProcessor, DmString startTime, DmString endTime){
		synchronized (mLock){	
			return drmProcessor.GetExpiredTime(startTime, endTime);
		}
	}
    
	//-----------------------------
    // @Destroy
    //-----------------------------
	public static void Destroy(DRMProcessorWrapper drmProcessor) {
		synchronized (mLock){
			drmProcessor.Destroy();
		}
	}
}
