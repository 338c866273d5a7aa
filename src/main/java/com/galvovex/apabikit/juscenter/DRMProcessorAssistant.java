/*
 * Every static method forwards one call to a DRMProcessorWrapper while holding one class-wide
 * lock, so calls from different threads run one at a time. This holds even when they target
 * different processor instances. The methods pass their arguments through unchanged and return the
 * wrapper's result or status code as-is, with no checks or translation. Documents come from the
 * three Open methods and go back through the matching Close method. License and return exchanges
 * run through request, URL and response methods called in the order their comments describe.
 */
package com.galvovex.apabikit.juscenter;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

public class DRMProcessorAssistant {
	/**
	 * One monitor shared by every method and every processor instance, so calls on two separate
	 * wrappers still wait for each other rather than overlapping.
	 */
	private static Object mLock = new Object();
	
	public static DRMProcessorWrapper create(String workingDir, String deviceId){
		synchronized(mLock){
			// Construction also takes the lock, so building a new processor cannot overlap a call
			// running on an existing one.
			return new DRMProcessorWrapper(workingDir, deviceId);
		}
	}
	
	public static CEBXDocWrapper OpenDoc(
		DRMProcessorWrapper drmProcessorWapper,String filename,int callBackHdl, String package_path){
		synchronized(mLock){
			// No argument is checked here; a null drmProcessorWapper throws NullPointerException
			// inside the block, and the monitor is still released as the exception leaves.
			return drmProcessorWapper.OpenDoc(filename, callBackHdl, package_path);
		}
	}
	
	public static PDFDocWrapper OpenPDFDoc(
		DRMProcessorWrapper drmProcessorWapper,String filename,String package_path){
		synchronized(mLock){
			return drmProcessorWapper.OpenPDFDoc(filename, package_path);
		}
	}
	
	public static EPUBDocWrapper OpenEPUBDoc(
		DRMProcessorWrapper drmProcessorWapper,String filename,String package_path){
		synchronized(mLock){
			return drmProcessorWapper.OpenEPUBDoc(filename, package_path);
		}
	}
	
	public static void CloseDoc(
		DRMProcessorWrapper drmProcessorWapper,CEBXDocWrapper cebxDocWrapper){
		synchronized(mLock){
			// Close pairs with the Open method of the same document type: CloseDoc takes what
			// OpenDoc returned, ClosePDFDoc and CloseEPUBDoc take the PDF and EPUB results.
			drmProcessorWapper.CloseDoc(cebxDocWrapper);
		}
	}
	
	public static void ClosePDFDoc(
		DRMProcessorWrapper drmProcessorWapper,PDFDocWrapper cebxPDFDocWrapper){
		synchronized(mLock){
			drmProcessorWapper.ClosePDFDoc(cebxPDFDocWrapper);
		}
	}
	
	public static void CloseEPUBDoc(
		DRMProcessorWrapper drmProcessorWapper,EPUBDocWrapper cebxEPUBDocWrapper){
		synchronized(mLock){
			drmProcessorWapper.CloseEPUBDoc(cebxEPUBDocWrapper);
		}
	}
	
	public static int SetCFXStream(
		DRMProcessorWrapper drmProcessorWapper,byte[] CFXStream){
		synchronized(mLock){
			// The int is the wrapper's own status and is returned unchanged; nothing here maps it
			// onto ResultCodeForReadingCall values.
			return drmProcessorWapper.SetCFXStream(CFXStream);
		}
	}
	
	public static int SetCFXFileName(
		DRMProcessorWrapper drmProcessorWapper,String CFXFileName){
		synchronized(mLock){
			return drmProcessorWapper.SetCFXFileName(CFXFileName);
		}
	}
	
	public static int GetCFXData(
		DRMProcessorWrapper drmProcessorWapper,String path,DmString sdata){
		synchronized(mLock){
			// sdata is handed to the wrapper as given; any text it carries back comes only from
			// the wrapper call.
			return drmProcessorWapper.GetCFXData(path, sdata);
		}
	}
	
	public static int SetLicenseFileName(
		DRMProcessorWrapper drmProcessorWapper,String licenseFileName){
		synchronized(mLock){
			return drmProcessorWapper.SetLicenseFileName(licenseFileName);
		}
	}
	
	public static int AddExtentionData(
		DRMProcessorWrapper drmProcessorWapper,String keyName,String keyValue){
		synchronized(mLock){
			return drmProcessorWapper.AddExtentionData(keyName, keyValue);
		}
	}
	
	/** 
	 * The caller should send the message contained in request 
	 * to the specifying server. For instance, HTTP servers, etc.
	 */
	public static int GetRequest(DRMProcessorWrapper drmProcessorWapper,DmBytesArray request){
		synchronized(mLock){
			return drmProcessorWapper.GetRequest(request);
		}
	}
	
	/**
	 * Like the renew and return variants, this passes the caller's DmList straight to the wrapper
	 * under the lock.
	 */
	public static int GetLicenseUrl(DRMProcessorWrapper drmProcessorWapper,DmList urlList){
		synchronized(mLock){
			return drmProcessorWapper.GetLicenseUrl(urlList);
		}
	}
	
	public static int GetContentUrl(DRMProcessorWrapper drmProcessorWapper,DmList urlList){
		synchronized(mLock){
			return drmProcessorWapper.GetContentUrl(urlList);
		}
	}
	
	/** 
	 * Should invoke this operation after sending the request which was 
	 * retrieved from the method GetRequest to the specifying server and receiving the response. 
	 */
	public static int SaveLicense(DRMProcessorWrapper drmProcessorWapper,byte[] response,DmString licenseFile){
		synchronized(mLock){
			// Holding the lock here keeps the save from interleaving with another thread's
			// GetRequest or ValidateReturn on any processor.
			return drmProcessorWapper.SaveLicense(response, licenseFile);
		}
	}
	
	public static int GetRenewRequest(DRMProcessorWrapper drmProcessorWapper,DmBytesArray request){
		synchronized(mLock){
			return drmProcessorWapper.GetRenewRequest(request);
		}
	}
	
	public static int GetRenewLicenseUrl(DRMProcessorWrapper drmProcessorWapper,DmList urlList){
		synchronized(mLock){
			return drmProcessorWapper.GetRenewLicenseUrl(urlList);
		}
	}
	
	/** 
	 * The caller should send the message contained in request 
	 * to the specifying server. For instance, HTTP servers, etc.
	 */
	public static int GetReturnRequest(DRMProcessorWrapper drmProcessorWapper,DmBytesArray request){
		synchronized(mLock){
			return drmProcessorWapper.GetReturnRequest(request);
		}
	}
	
	public static int GetReturnLicenseUrl(DRMProcessorWrapper drmProcessorWapper,DmList urlList){
		synchronized(mLock){
			return drmProcessorWapper.GetReturnLicenseUrl(urlList);
		}
	}
	
	/** 
	 * Should invoke this method after sending the message which was retrieved from the 
	 * method GetReturnRequest to the specifying server and receiving the response.
	 */
	public static int ValidateReturn(DRMProcessorWrapper drmProcessorWapper,byte[] response,DmString resultString){
		synchronized(mLock){
			return drmProcessorWapper.ValidateReturn(response, resultString);
		}
	}
	
	/** 
	 * Retrieve the start and end time in the specifying license.
	 */
	public static int GetExpiredTime(
		DRMProcessorWrapper drmProcessorWapper,DmString bindingTime,DmString expireTime){
		synchronized(mLock){
			// Both DmString holders go to the wrapper in a single locked call, so the two values
			// come from one call.
			return drmProcessorWapper.GetExpiredTime(bindingTime, expireTime);
		}
	}
	
	public static void Destroy(DRMProcessorWrapper drmProcessorWapper){
		synchronized(mLock){
			// Destroy takes the same lock, so it waits until no other thread is inside any method
			// of this class.
			drmProcessorWapper.Destroy();
		}
	}
}
