// Stand-in for the DRM engine (drmkit DRMProcessorWrapper natives): reads trigger and voucher XML, builds the licence, renew and return requests, refuses every licence, return and protected document.
package com.galvovex.enginestub;

import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.drmkit.DRMProcessorWrapper;
import com.galvovex.drmkit.DmBytesArray;
import com.galvovex.drmkit.DmInt;
import com.galvovex.drmkit.DmList;
import com.galvovex.drmkit.DmString;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

@Implements(DRMProcessorWrapper.class)
public class ShadowDRMProcessorWrapper {
	static final int OK = 0;
	static final int FAILED = 1;
	/** What every licence, return and protected open gets: no licence is made, kept or accepted. */
	static final int REFUSED = 2711;
	static final String REFUSED_MESSAGE = "Licence refused";
	private static final String ASSET = "/Trigger/RORequestTrigger/ROTips/Asset/";
	/** The voucher's asset: the licence address (RightsIssuerURI) that returns and renewals go to. */
	private static final String LICENCE_ASSET = "/License/Agreement/Asset";
	private static long nextHandle = 0;

	@RealObject
	private DRMProcessorWrapper real;
	private Document trigger;
	private Document licence;
	private String deviceId;
	private final Map<String, String> extensionData = new LinkedHashMap<>();

	@Implementation
	protected long Create() {
		synchronized (ShadowDRMProcessorWrapper.class) {
			return ++nextHandle;
		}
	}

	@Implementation
	protected void Destroy() {
		trigger = null;
		licence = null;
		extensionData.clear();
	}

	@Implementation
	protected int Init(String workingDir) {
		if (workingDir == null || !new File(workingDir).isDirectory()) {
			return FAILED;
		}
		ReflectionHelpers.setField(real, "mInitialized", 1);
		return OK;
	}

	@Implementation
	protected int SetDeviceId(String deviceID) {
		deviceId = deviceID;
		return OK;
	}

	@Implementation
	protected int SetCFXStream(byte[] CFXContent, int CFXContentLength) {
		trigger = parse(CFXContent, Math.min(CFXContentLength, CFXContent.length), "Trigger");
		return trigger == null ? FAILED : OK;
	}

	@Implementation
	protected int SetCFXFileName(String strCFXFileName) {
		trigger = read(strCFXFileName, "Trigger");
		return trigger == null ? FAILED : OK;
	}

	@Implementation
	protected int GetCFXData(String strUTF8FieldName, DmString utf8Content) {
		return firstText(trigger, strUTF8FieldName, utf8Content);
	}

	/** Puts the text of the first node at path in source into content; FAILED when there is none. */
	static int firstText(Document source, String path, DmString content) {
		NodeList nodes = select(source, path);
		if (nodes == null || nodes.getLength() == 0) {
			return FAILED;
		}
		content.NewResult(nodes.item(0).getTextContent().trim());
		return OK;
	}

	@Implementation
	protected int GetLicenseUrl(DmList licenseUrlList, DmInt nCount) {
		return fillList(trigger, ASSET + "RightsIssuerURI", licenseUrlList);
	}

	@Implementation
	protected int GetContentUrl(DmList contentUrlList, DmInt nCount) {
		return fillList(trigger, ASSET + "ContentURI", contentUrlList);
	}

	@Implementation
	protected int AddExtentionData(String name, String value) {
		extensionData.put(name, value);
		return OK;
	}

	/**
	 * The request is an RORequest holding the device id, the trigger's ROTips and the extension
	 * data, each at its own path under RORequest.
	 */
	@Implementation
	protected int GetRequest(DmBytesArray request) {
		return buildRequest("RORequest", trigger, "/Trigger/RORequestTrigger/ROTips", request);
	}

	/** Builds the named request from the device id, the node at path in source and the extension data. */
	private int buildRequest(String rootName, Document source, String path, DmBytesArray request) {
		NodeList tips = select(source, path);
		if (tips == null) {
			return FAILED;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			Element device = doc.createElement("DeviceID");
			device.setTextContent(deviceId == null ? "" : deviceId);
			root.appendChild(device);
			if (tips.getLength() > 0) {
				root.appendChild(doc.importNode(tips.item(0), true));
			}
			for (Map.Entry<String, String> e : extensionData.entrySet()) {
				String[] names = e.getKey().replaceFirst("^/" + rootName + "/?", "").split("/");
				Element parent = root;
				for (String name : names) {
					if (name.length() == 0) {
						continue;
					}
					Element child = doc.createElement(name);
					parent.appendChild(child);
					parent = child;
				}
				parent.setTextContent(e.getValue());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
			request.NewBytesArray(out.toByteArray());
			return OK;
		} catch (Exception e) {
			return FAILED;
		}
	}

	/** Reads the voucher; a file not yet there is where a licence would be saved, so it holds none. */
	@Implementation
	protected int SetLicenseFileName(String strLicenseFileName) {
		licence = null;
		if (!new File(strLicenseFileName).exists()) {
			return OK;
		}
		licence = read(strLicenseFileName, "License");
		return licence == null ? FAILED : OK;
	}

	@Implementation
	protected int SaveLicense(byte[] response, int length, DmString strError) {
		strError.NewResult(REFUSED_MESSAGE);
		return REFUSED;
	}

	@Implementation
	protected int GetExpiredTime(DmString strExpiredTime, DmString strError) {
		strError.NewResult(REFUSED_MESSAGE);
		return REFUSED;
	}

	@Implementation
	protected int GetRenewRequest(DmBytesArray request) {
		return buildRequest("RORequest", licence, LICENCE_ASSET, request);
	}

	@Implementation
	protected int GetRenewLicenseUrl(DmList urllist, DmInt nCount) {
		return fillList(licence, LICENCE_ASSET + "/RightsIssuerURI", urllist);
	}

	@Implementation
	protected int GetReturnRequest(DmBytesArray request) {
		return buildRequest("ROLogOffRequest", licence, LICENCE_ASSET, request);
	}

	@Implementation
	protected int GetReturnLicenseUrl(DmList urllist, DmInt nCount) {
		return fillList(licence, LICENCE_ASSET + "/RightsIssuerURI", urllist);
	}

	/** No return is accepted: the error is the reply's Error text, if it is a licence reply holding one. */
	@Implementation
	protected int ValidateReturn(byte[] response, int length, DmString strError) {
		NodeList error = select(parse(response, Math.min(length, response.length), "License"), LICENCE_ASSET + "/Error");
		String text = error == null || error.getLength() == 0 ? "" : error.item(0).getTextContent().trim();
		strError.NewResult(text.length() > 0 ? text : REFUSED_MESSAGE);
		return REFUSED;
	}

	/** Nonzero: the protected CEBX document does not open. */
	@Implementation
	protected long DRMOpenXEKDoc(int mIndex, String mAKey) {
		return REFUSED;
	}

	@Implementation
	protected long DRMReOpenXEKDoc(String strFileName, int mIndex, String mAKey) {
		return REFUSED;
	}

	/** Handle 0: the protected PDF does not open. */
	@Implementation
	protected long nativeDRMOpenPDFDoc(String strFileName, String mAKey) {
		return 0;
	}

	@Implementation
	protected long nativeDRMOpenEPUBDoc(String strFileName, String mAKey) {
		return 0;
	}

	@Implementation
	protected int DRMCloseXEKDoc(CEBXDocWrapper m_CEBXDoc) {
		return OK;
	}

	@Implementation
	protected int nativeDRMClosePDFDoc(PDFDocWrapper m_PDFDoc) {
		return OK;
	}

	@Implementation
	protected int nativeDRMCloseEPUBDoc(EPUBDocWrapper m_EPUBDoc) {
		return OK;
	}

	private int fillList(Document source, String path, DmList list) {
		NodeList nodes = select(source, path);
		if (nodes == null || nodes.getLength() == 0) {
			return FAILED;
		}
		list.Newlist(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			list.AddItem(nodes.item(i).getTextContent().trim());
		}
		return OK;
	}

	private static NodeList select(Document source, String path) {
		if (source == null) {
			return null;
		}
		try {
			return (NodeList) XPathFactory.newInstance().newXPath().evaluate(path, source, XPathConstants.NODESET);
		} catch (Exception e) {
			return null;
		}
	}

	/** The file's document with the given root; null when it cannot be read or is none. */
	static Document read(String fileName, String rootName) {
		try {
			byte[] data = Files.readAllBytes(new File(fileName).toPath());
			return parse(data, data.length, rootName);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Trigger, voucher and reply bytes are UTF-16LE (with or without a byte order mark) or UTF-8,
	 * and may be padded with zeros. Anything that is not a document with the given root gives null.
	 */
	private static Document parse(byte[] data, int length, String rootName) {
		Charset charset = StandardCharsets.UTF_8;
		if (length >= 2 && data[1] == 0 || length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xfe) {
			charset = StandardCharsets.UTF_16LE;
		}
		String xml = new String(data, 0, length, charset);
		int end = xml.indexOf('\0');
		if (end >= 0) {
			xml = xml.substring(0, end);
		}
		xml = xml.replace("\uFEFF", "").trim();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
			Node root = doc.getDocumentElement();
			return rootName.equals(root.getNodeName()) ? doc : null;
		} catch (Exception e) {
			return null;
		}
	}
}
