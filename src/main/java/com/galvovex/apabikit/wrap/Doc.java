/*
 * Wraps a format-specific DocInfoParser behind one document API. create and open choose a CEBX,
 * EPUB, PDF or TXT parser from the document type and open the file with directories taken from the
 * Kit singleton. Rendering, metadata and catalog calls then delegate to that parser. The
 * docInfoParser field is the shared state: it is replaced by open and setApabiKitFileOP and
 * cleared by destroy. The expected order is to initialize Kit, create, optionally attach a file-op
 * callback, open, query, and then close.
 */
package com.galvovex.apabikit.wrap;

import android.graphics.Bitmap;

import com.galvovex.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.galvovex.apabikit.def.APABIKIT_DOC_TYPE;
import com.galvovex.apabikit.def.ApabiKitDocInfo;
import com.galvovex.apabikit.def.CatalogData;
import com.galvovex.apabikit.domain.doc.DocInfoParser;
import com.galvovex.apabikit.domain.doc.cebx.CEBXDocInfoParser;
import com.galvovex.apabikit.domain.doc.epub.EPUBDocInfoParser;
import com.galvovex.apabikit.domain.doc.info.FileInfo;
import com.galvovex.apabikit.domain.doc.pdf.PDFDocInfoParser;
import com.galvovex.apabikit.domain.doc.txt.TXTDocInfoParser;
import com.galvovex.cebxkit.internal.CEBXCBFileOP;
import com.galvovex.commondef.CommonRect;

public class Doc {

	/**
	 * Returns null if Kit is not initialized or the type is not one of the four handled formats.
	 * The parser chosen here is replaced by the two-argument open.
	 */
	public static Doc create(APABIKIT_DOC_TYPE type) {

		if (!Kit.getInstance().isInitialize()) {
			return null;
		}

		DocInfoParser apabikitDocInfoParser = null;

		switch (type) {
		case APABIKIT_DOC_TYPE_CEBX:
			apabikitDocInfoParser = new CEBXDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			apabikitDocInfoParser = new EPUBDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			apabikitDocInfoParser = new PDFDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			apabikitDocInfoParser = new TXTDocInfoParser();
			break;
		default:
			return null;
		}

		return new Doc(apabikitDocInfoParser);
	}

	/**
	 * Null after destroy. Every method except getPageCount and getCatalog checks for null first.
	 */
	private DocInfoParser docInfoParser;

	private Doc(DocInfoParser docInfoParser) {
		this.docInfoParser = docInfoParser;
	}

	/**
	 * Always builds a fresh parser for the type, which drops any callback attached by
	 * setApabiKitFileOP. Both the success and failure paths report the parser's security type
	 * through convertDocSecurity. For example, a failed open with security type 2 returns DRM.
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String docpath, APABIKIT_DOC_TYPE type) {

		if (!Kit.getInstance().isInitialize()) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		}

		switch (type) {
		case APABIKIT_DOC_TYPE_CEBX:
			docInfoParser = new CEBXDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_EPUB:
			docInfoParser = new EPUBDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_PDF:
			docInfoParser = new PDFDocInfoParser();
			break;
		case APABIKIT_DOC_TYPE_TXT:
			docInfoParser = new TXTDocInfoParser();
			break;
		default:
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
		}

		if (docInfoParser.open(docpath, null, Kit.getInstance().getWorkingDir(), Kit.getInstance().getAppRootDir(),
				Kit.getInstance().getDrmWorkingDir())) {

			// security type 1 means the document opened without restrictions
			if (docInfoParser.getDocSecurityType() != 1) {
				// A successful open with security type 2 or 3 still reports DRM or SECURITY rather
				// than success, and any other value besides 1 reports FAILED.
				return convertDocSecurity(docInfoParser.getDocSecurityType());
			} else {
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
			}

		} else {
			return convertDocSecurity(docInfoParser.getDocSecurityType());
		}

	}

	/**
	 * Maps 2 to DRM and 3 to SECURITY. Both 1 and any unknown value map to FAILED.
	 */
	private APABIKIT_DOC_OPEN_RETURN convertDocSecurity(int securityType) {
		APABIKIT_DOC_OPEN_RETURN ret;
		switch (securityType) {
		case 1:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
			break;
		case 2:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_DRM;
			break;
		case 3:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY;
			break;
		default:
			ret = APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
			break;
		}

		return ret;

	}

	/**
	 * Returns only SUCCESSFUL or FAILED and does not inspect the security type. The type argument
	 * matters only when a new parser is built. A parser carrying a file-op callback is reused
	 * whatever type is passed, so an unsupported type does not stop that open.
	 */
	public APABIKIT_DOC_OPEN_RETURN open(String docpath, String passwd, APABIKIT_DOC_TYPE type) {

		if (!Kit.getInstance().isInitialize()) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNINITIALIZE;
		}

		// keep a parser that already has a file-op callback attached
		if (null == docInfoParser || !docInfoParser.hasFileOP()) {
			switch (type) {
			case APABIKIT_DOC_TYPE_CEBX:
				docInfoParser = new CEBXDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_EPUB:
				docInfoParser = new EPUBDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_PDF:
				docInfoParser = new PDFDocInfoParser();
				break;
			case APABIKIT_DOC_TYPE_TXT:
				docInfoParser = new TXTDocInfoParser();
				break;
			default:
				return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_UNSURPORTED;
			}

		}

		if (docInfoParser.open(docpath, passwd, Kit.getInstance().getWorkingDir(), Kit.getInstance().getAppRootDir(),
				Kit.getInstance().getDrmWorkingDir())) {

			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
		}

		return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;

	}

	/**
	 * Leaves the parser in place, so the same Doc can be opened again. destroy is what drops the
	 * parser.
	 */
	public void close() {
		if (null == docInfoParser)
			return;
		docInfoParser.close();
	}

	/**
	 * Returns null when there is no parser or Kit is not initialized. Otherwise it passes the
	 * Kit's screen density along with the requested size.
	 */
	public Bitmap getCover(boolean small, int width, int height) {

		if (null == docInfoParser)
			return null;

		if (!Kit.getInstance().isInitialize()) {
			return null;
		}

		return docInfoParser.getCover(small, width, height, Kit.getInstance().getDensity());
	}

	/**
	 * Uses the same guards as getCover. index, size, density and clipRect go straight to the
	 * parser.
	 */
	public Bitmap getPageData(int index, int width, int height, CommonRect clipRect) {

		if (null == docInfoParser)
			return null;

		if (!Kit.getInstance().isInitialize()) {
			return null;
		}

		return docInfoParser.getPageData(index, width, height, Kit.getInstance().getDensity(), clipRect);
	}

	/**
	 * Copies title, author and publisher, and puts totalPageCount into number. Returns null when
	 * there is no parser or the parser has no book info.
	 */
	public ApabiKitDocInfo getDocInfo() {

		if (null == docInfoParser)
			return null;

		FileInfo info = docInfoParser.getBookInfo();

		if (null == info)
			return null;

		ApabiKitDocInfo apabiKitInfo = new ApabiKitDocInfo();
		apabiKitInfo.title = info.getTitle();
		apabiKitInfo.author = info.getAuthor();
		apabiKitInfo.publisher = info.getPublisher();
		apabiKitInfo.number = info.totalPageCount;

		return apabiKitInfo;
	}

	/**
	 * Always replaces the current parser with a CEBX one. Call this before the password open,
	 * which keeps a parser that has a callback.
	 */
	public void setApabiKitFileOP(CEBXCBFileOP op) {
		docInfoParser = new CEBXDocInfoParser();
		docInfoParser.setFileOPCallback(op);
	}

	/**
	 * Does not close the parser first. After this call, close, getCover and the other guarded
	 * methods return early.
	 */
	public void destroy() {
		if (null == docInfoParser)
			return;

		docInfoParser = null;
	}

	/**
	 * Ignored when no parser exists, so it must follow create or setApabiKitFileOP.
	 */
	public void setDeviceId(String deviceId) {
		if (null == docInfoParser)
			return;

		docInfoParser.initDeviceId(deviceId);
	}
	
	/**
	 * Has no null check, so a parser must exist before this call or getCatalog.
	 */
	public int getPageCount(){
		return docInfoParser.getPageCount();
	}
	
	public CatalogData getCatalog(){
		return docInfoParser.getCatalog();
	}
}
