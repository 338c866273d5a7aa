/*
 * Drives a native DRM processor handle. The constructor creates the handle, runs Init with the
 * working directory and registers the device ID; license, content-URL and request calls then go
 * straight to native methods. Opening and closing documents in the three formats depends on
 * mInitialized, which starts at 0 and is not changed by Java code in this class. The public
 * overloads fill in array lengths or a throwaway count holder before calling the private native
 * versions.
 */
package com.galvovex.drmkit;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import java.io.Serializable;

public class DRMProcessorWrapper implements Serializable{
	private static final long serialVersionUID = 5956958264127244943L;
	
	/**
	 * isInitialized tests for nonzero, while the open and close methods require a positive value,
	 * so a negative value reads as initialized yet still blocks them.
	 */
	public int mInitialized;
	public long mDRMProcessor;
	/**
	 * Document handles that the CEBX wrapper is built from; Java code here only sets them to zero.
	 */
	private long mXEKDoc;
	/**
	 * A nonzero value makes OpenDoc use the open path that takes no file name.
	 */
	private long mXEKFile;
	private long mXEKStructureDoc;
	
	public DRMProcessorWrapper(String workingDir,String deviceID)
	{
		mInitialized = 0;
		// The handle is created first because Init and SetDeviceId both run on it; their int
		// results are ignored.
		mDRMProcessor = this.Create();
		mXEKDoc = 0;
		mXEKFile = 0;
		mXEKStructureDoc =0;
		this.Init(workingDir);
		this.SetDeviceId(deviceID);
	}
	
	public void setXEKFile(long xekFile)
	{
		mXEKFile = xekFile;
	}
	
	public boolean isInitialized()
	{
		return mInitialized != 0;
	}
	
	/**
	 * Returns a wrapper only when the native open returns zero, and builds it from the mXEKDoc and
	 * mXEKStructureDoc fields rather than from that return value. A nonzero return or a
	 * non-positive mInitialized gives null. With mXEKFile at 0 the document is reopened by name;
	 * otherwise strFileName is not used.
	 */
	public CEBXDocWrapper OpenDoc(String strFileName,int mIndex, String mAKey)
	{
		CEBXDocWrapper m_CEBXDoc = null;
		long nativePtr = 0;
		if( mInitialized > 0 )
		{
			if(mXEKFile == 0)
			{
				if((nativePtr = this.DRMReOpenXEKDoc(strFileName, mIndex, mAKey)) == 0)
				{
					m_CEBXDoc = new CEBXDocWrapper(mXEKDoc,mXEKStructureDoc);
				}
			}
			else
			{
				if((nativePtr = this.DRMOpenXEKDoc(mIndex, mAKey)) == 0)
				{
					m_CEBXDoc = new CEBXDocWrapper(mXEKDoc,mXEKStructureDoc);
				}
			}
		}
		return m_CEBXDoc;
	}
	
	/**
	 * Opposite sense from OpenDoc: a zero return gives null, and a nonzero value is wrapped as the
	 * document. OpenEPUBDoc follows the same rule.
	 */
	public PDFDocWrapper OpenPDFDoc(String strFileName,String mAKey)
	{
		PDFDocWrapper m_pdfPdfDoc = null;
		long nativePtr = 0;
		if( mInitialized > 0)
		{
			if((nativePtr = this.nativeDRMOpenPDFDoc(strFileName, mAKey)) == 0)
			{
				return null;
			}
			m_pdfPdfDoc = new PDFDocWrapper(nativePtr);
		}
		return m_pdfPdfDoc;
	}
	
	public EPUBDocWrapper OpenEPUBDoc(String strFileName, String mAKey)
	{
		EPUBDocWrapper m_peubDoc = null;
		long nativePtr = 0;
		if( mInitialized > 0)
		{
			if((nativePtr = this.nativeDRMOpenEPUBDoc(strFileName, mAKey)) == 0)
			{
				return null;
			}
			m_peubDoc = new EPUBDocWrapper(nativePtr);
		}
		return m_peubDoc;
	}
	
	public void CloseDoc(CEBXDocWrapper m_CEBXDoc)
	{
		if( m_CEBXDoc == null )
		{
			return;
		}
		if( mInitialized <= 0 )
		{
			return;
		}
		
		// Any result other than 1 clears both document handles.
		if(this.DRMCloseXEKDoc(m_CEBXDoc) != 1)
		{
			mXEKDoc = 0;
			mXEKStructureDoc = 0;
		}
	}
	
	public void ClosePDFDoc(PDFDocWrapper m_PDFDoc)
	{
		if( m_PDFDoc == null )
		{
			return;
		}
		if( mInitialized <= 0 )
		{
			return;
		}
		
		this.nativeDRMClosePDFDoc(m_PDFDoc);
	}
	
	public void CloseEPUBDoc(EPUBDocWrapper m_EPUBDoc)
	{
		if( m_EPUBDoc == null )
		{
			return;
		}
		if( mInitialized <= 0 )
		{
			return;
		}
		
		this.nativeDRMCloseEPUBDoc(m_EPUBDoc);
	}
	
	/**
	 * A null array throws NullPointerException before the native call; the full array length is
	 * always sent.
	 */
	public int SetCFXStream(byte[] CFXContent)
	{
		return SetCFXStream(CFXContent,CFXContent.length);
	}
	
	/**
	 * The count written into the scratch DmInt is discarded, so callers see only what is added to
	 * licenseUrlList. The other URL getters below follow the same pattern.
	 */
	public int GetLicenseUrl(DmList licenseUrlList)
	{
		DmInt nCount = new DmInt();
		return GetLicenseUrl(licenseUrlList, nCount);
	}
	
	public int GetContentUrl(DmList contentUrlList)
	{
		DmInt nCount = new DmInt();
		return GetContentUrl(contentUrlList, nCount);
	}
	
	public int SaveLicense(byte[] response, DmString strError)
	{
		return SaveLicense(response,response.length, strError);
	}
	
	public int GetRenewLicenseUrl(DmList urllist)
	{
		DmInt nCount = new DmInt();
		return GetRenewLicenseUrl(urllist, nCount);
	}
	
	public int GetReturnLicenseUrl(DmList urllist)
	{
		DmInt nCount = new DmInt();
		return GetReturnLicenseUrl(urllist, nCount);
	}
	
	public int ValidateReturn(byte[] response, DmString strError)
	{
		return ValidateReturn(response,response.length,strError);
	}
	
	private native long Create();
	public native void Destroy();
	
	public native int Init(String workingDir);
	
	public native int SetCFXFileName(String strCFXFileName);
	public native int GetCFXData(String strUTF8FieldName, DmString utf8Content);
	private native int SetCFXStream(byte[] CFXContent,int CFXContentLength);
	
	public native int SetLicenseFileName(String strLicenseFileName);
	private native int GetLicenseUrl(DmList licenseUrlList, DmInt nCount);
	private native int SaveLicense(byte[] response, int length, DmString strError);
	
	private native int SetDeviceId(String deviceID);
	public native int AddExtentionData(String name,String value);
	public native int GetRequest(DmBytesArray request);
	
	private native int GetContentUrl(DmList contentUrlList, DmInt nCount);
	public native int GetExpiredTime(DmString strExpiredTime, DmString strError);
	
	private native long DRMOpenXEKDoc(int mIndex, String mAKey);
	private native long nativeDRMOpenPDFDoc(String strFileName,String mAKey);
	private native long nativeDRMOpenEPUBDoc(String strFileName,String mAKey);
	
	private native long DRMReOpenXEKDoc(String strFileName,int mIndex, String mAKey);
	
	private native int DRMCloseXEKDoc(CEBXDocWrapper m_CEBXDoc);
	private native int nativeDRMClosePDFDoc(PDFDocWrapper m_PDFDoc);
	private native int nativeDRMCloseEPUBDoc(EPUBDocWrapper m_EPUBDoc);
	
	public native int GetRenewRequest(DmBytesArray request);
	private native int GetRenewLicenseUrl(DmList urllist, DmInt nCount);
	
	public native int GetReturnRequest(DmBytesArray request);
	private native int GetReturnLicenseUrl(DmList urllist, DmInt nCount);
	private native int ValidateReturn(byte[] response, int length, DmString strError);
}
