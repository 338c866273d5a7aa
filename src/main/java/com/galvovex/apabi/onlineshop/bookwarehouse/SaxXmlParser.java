/*
 * Fetches feed documents over HTTP and parses them with a SAX handler of type BookWarehouse.
 * Progress and failures are reported by writing status codes and a content type into the shared
 * BookWarehouseUI.mBooksMgr, rather than only through return values. HttpRequest builds a fresh
 * HttpClient, checks the status and Content-Type, buffers the body in the static mBufHttpEntity
 * and returns its stream. parseXML and reParseXML feed that stream to a parser, and clearBuffer
 * drops the buffer afterwards. requestLogin sends a Basic authorization header, stores it on
 * success and parses the reply the same way. Because mBufHttpEntity is a single static field, a
 * second concurrent HttpRequest replaces the reference held for the first.
 */
package com.galvovex.apabi.onlineshop.bookwarehouse;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.BookWarehouse;
import com.galvovex.apabi.onlineshop.bookwarehouse.feeddata.LinkInfo;
import com.galvovex.apabi.util.Base64;
import com.galvovex.apabi.util.ReaderLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SaxXmlParser {
	public static final String HTTPS_SCHEME = "https";
	public static final String DEFAULT_HTTP_SCHEME = "http";
	public static final String DEFAULT_APABI_READER_USER_AGENT = "Apabi Reader/";
	
	/**
	 * Content kinds stored with mBooksMgr.setType; SetContentType only ever writes TYPE_UNKNOWN or
	 * TYPE_HTML.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_CATALOG = 1;
	public static final int TYPE_BOOK = 2;
	public static final int TYPE_HTML = 3;
	
	/**
	 * Status codes written with mBooksMgr.setErrorId; the GET_ values mark progress rather than
	 * failure, e.g. parseXML writes GET_OK before parsing and GET_FINISH after it.
	 */
	public static final int ERROR_CONNECT = 1;
	public static final int ERROR_XML_STREAM = 2;
	public static final int ERROR_REQUEST = 3;
	public static final int ERROR_URL_NULL = 4;
	public static final int ERROR_SAX_PARSER_NULL = 5;
	public static final int ERROR_UNKNOWN = 6;
	public static final int ERROR_UNOAUTHORIZED = 7;
	public static final int GET_OK = 11;
	public static final int GET_HTML = 12;
	public static final int GET_FINISH = 13;
	
	/**
	 * Results returned by requestLogin, which also returns -1 when an exception is thrown.
	 */
	public static final int LOGIN_OK = 21;
	public static final int LOGIN_UNAUTHORILIZED = 22;
	public static final int LOGIN_ERROR = 23;
	
	/**
	 * Keeps a reference to the buffered body from the latest HttpRequest until clearBuffer drops
	 * it.
	 */
	private static BufferedHttpEntity mBufHttpEntity = null;
	
	/**
	 * Builds a LinkInfo from a link element's attributes. href and type are required, and null is
	 * returned if either is absent; rel and title are copied only when present.
	 */
	public static LinkInfo getLink(Attributes attrs) {		
		if(attrs == null) return null;
		String linkType = attrs.getValue("type");
		String linkRel = attrs.getValue("rel");
		String linkHerf = attrs.getValue("href");
		String linkTitle = attrs.getValue("title");
		if((linkHerf == null) ||(linkType == null)) return null;		
		LinkInfo tempLinkInfo = new LinkInfo();
		tempLinkInfo.setLinkType(linkType);
		tempLinkInfo.setLinkUrl(linkHerf);
		if(linkRel != null)tempLinkInfo.setLinkRel(linkRel);
		if(linkTitle != null)tempLinkInfo.setLinkTitle(linkTitle);
		return tempLinkInfo;
	}
	
	/**
	 * Opening the connection sends nothing; getResponseCode does, so a returned connection has
	 * already completed a request with status 200. A null URL sets ERROR_URL_NULL and any other
	 * status sets ERROR_CONNECT. URL or I/O errors only print a trace and return null without
	 * setting an error id.
	 */
	public static HttpURLConnection getConnect(String targetUrl) {
		try {
			if (targetUrl == null) {
				BookWarehouseUI.mBooksMgr.setErrorId(ERROR_URL_NULL);
				return null;
			}			
			HttpURLConnection conn = null;
				URL httpurl = new URL(targetUrl);
				conn = (HttpURLConnection) httpurl.openConnection();										
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);
				return null;
			}			
			return conn;	
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null on null input, on a non-200 reply (setting ERROR_CONNECT), or on any exception,
	 * which sets no error id.
	 */
	public static InputStream getXMLStream(HttpURLConnection conn){
		if(conn == null) return null;
		InputStream is = null;
		try {
			conn.setDoInput(true);
			conn.setDefaultUseCaches(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", DEFAULT_APABI_READER_USER_AGENT);	
			conn.setConnectTimeout(20000);		
			conn.connect();
			if (HttpURLConnection.HTTP_OK != conn.getResponseCode()) {
				BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);
				return null;
			}			
			is = conn.getInputStream();
			return is;
		} catch (IOException e) {
			return null;
		}catch (Exception e) {
			return null;
		}
	}	

	/**
	 * Wraps the stream for a SAX parser and declares its encoding as UTF-8; null input gives null.
	 */
	public static InputSource getXMLInputSource(InputStream is){
		if(is == null)return null;
		InputSource inputSource = new InputSource();
		inputSource.setEncoding(Xml.Encoding.UTF_8.name());
		inputSource.setByteStream(is);
		return inputSource;
	}
	
	/**
	 * Builds a client with a thread-safe connection manager that handles http on port 80 and https
	 * on port 443. It uses 20 second connect and read timeouts, with stale checks and redirects
	 * on. An empty or null userAgent falls back to DEFAULT_APABI_READER_USER_AGENT. Any exception
	 * sets ERROR_CONNECT and returns null.
	 */
	public static HttpClient newHttpClient(String userAgent) {
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			if(httpParams == null) return null;
			httpParams.clear();
			//设置没有网络连接超时时间
	        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);
	        HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
	        //设置服务器响应超时时间
	        HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
	        //设置传输数据块
	        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
	        HttpClientParams.setRedirecting(httpParams, true);
	        HttpProtocolParams.setUserAgent(httpParams,
	        		TextUtils.isEmpty(userAgent)? DEFAULT_APABI_READER_USER_AGENT: userAgent);
	        PlainSocketFactory normal = PlainSocketFactory.getSocketFactory();
	        Scheme schemeNormal = new Scheme(DEFAULT_HTTP_SCHEME, normal, 80);
	        SchemeRegistry schemeRegistry = new SchemeRegistry();
	        schemeRegistry.register(new Scheme(HTTPS_SCHEME, SSLSocketFactory.getSocketFactory(), 443));
	        schemeRegistry.register(schemeNormal);	           
	    
	        ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
	        if(conMgr == null )return null;
	        conMgr.closeIdleConnections(20, TimeUnit.SECONDS);
	        return new DefaultHttpClient(conMgr, httpParams);
        }catch(Exception e){
        	BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);
			return null;
        }
	}
	 
	/**
	 * Each call creates its own client and shuts its connection manager down in finally, so no
	 * connection is reused between calls.
	 */
	public static InputStream HttpRequest(String urlPath) throws ClientProtocolException,
	UnsupportedEncodingException, IOException {
		if(urlPath == null) {
			BookWarehouseUI.mBooksMgr.setErrorId(ERROR_URL_NULL);
			return null;
		}
			HttpClient httpclient = null;
			try {
				String urlStr = urlPath.trim();
				URL url = new URL(urlStr);
				HttpGet httpPost = new HttpGet(url.toURI());
				httpclient = newHttpClient(DEFAULT_APABI_READER_USER_AGENT);
				HttpResponse httpResponse = httpclient.execute(httpPost);
				if(httpResponse == null){
					BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);
					return null;
				}
				int status = httpResponse.getStatusLine().getStatusCode();
				// Statuses 401 and 407 map to ERROR_UNOAUTHORIZED and every other non-200 status
				// maps to ERROR_CONNECT; the request is aborted in both cases before null is
				// returned.
				if (status != HttpURLConnection.HTTP_OK){
					if((status == HttpURLConnection.HTTP_PROXY_AUTH)||(status == HttpURLConnection.HTTP_UNAUTHORIZED)){
						BookWarehouseUI.mBooksMgr.setErrorId(ERROR_UNOAUTHORIZED);
						httpPost.abort();
					}
					else{
						BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);	
						httpPost.abort();						
					}
					return null;
				}
				SetContentType(httpResponse);
				// An HTML reply returns null without a new error id, because SetContentType has
				// already written GET_HTML. If the header mentions neither xml nor html, the type
				// left by an earlier call is what gets tested here.
				if(TYPE_HTML == BookWarehouseUI.mBooksMgr.getType()){
					return null;
				}
				HttpEntity entity = httpResponse.getEntity();
				if (entity == null) {
					BookWarehouseUI.mBooksMgr.setErrorId(ERROR_REQUEST);
					return null;
				}
				// The old buffer is dropped before the body is wrapped in a BufferedHttpEntity,
				// whose stream is what callers read after the client has been shut down in
				// finally.
				clearBuffer();
				mBufHttpEntity = new BufferedHttpEntity(entity);
				InputStream is = mBufHttpEntity.getContent();
				if (is == null) {
					BookWarehouseUI.mBooksMgr.setErrorId(ERROR_XML_STREAM);
					return null;
				}
				entity.consumeContent();
				return is;
			} catch (URISyntaxException e) {
                e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpclient != null) httpclient.getConnectionManager().shutdown();
			}

		return null;
	}
	public static void clearBuffer(){
		if(mBufHttpEntity != null){
			mBufHttpEntity = null;
		}
	}
	
	 /**
	  * A null stream from HttpRequest is not treated as an error here, so the error id HttpRequest
	  * set is left as it is. A parse failure writes ERROR_UNKNOWN, and the buffer is dropped in
	  * finally on every path.
	  */
	 public static void parseXML(String urlStr) {
			if(urlStr == null) return ;
			InputStream is = null;
			try {
				is = HttpRequest(urlStr);
				if(is != null){	
					BookWarehouseUI.mBooksMgr.setErrorId(GET_OK);					
					BookWarehouse handler = new BookWarehouse();
					Xml.parse(is, Xml.Encoding.UTF_8, handler);
					BookWarehouseUI.mBooksMgr.setErrorId(GET_FINISH);
					is.close();
				}
			} catch (Exception e) {
				ReaderLog.i("parse sax xml error!", "parse sax xml error!");
				BookWarehouseUI.mBooksMgr.setErrorId(ERROR_UNKNOWN);
				return;
			} finally{
				clearBuffer();
			}
	 }
	 
	 /**
	  * All Content-Type header values are joined and searched, and xml is tested first. A value
	  * such as application/xhtml+xml therefore counts as xml and sets TYPE_UNKNOWN, while
	  * text/html sets TYPE_HTML and GET_HTML. With no header the joined text is empty and nothing
	  * is written.
	  */
	 public static void SetContentType(HttpResponse httpResponse){
		 Header[] headers = httpResponse.getHeaders("Content-Type");
		 if (headers != null) {
	            StringBuilder sb = new StringBuilder();
	            for (Header header : headers) {
	            	sb.append(header.getValue());
	            }
	            if(sb.toString().contains("xml")){
	            	BookWarehouseUI.mBooksMgr.setType(TYPE_UNKNOWN);
	            }
	            else if(sb.toString().contains("html")){
					BookWarehouseUI.mBooksMgr.setType(TYPE_HTML);
					BookWarehouseUI.mBooksMgr.setErrorId(GET_HTML);
				}
	        }
		 
	 }
	 /**
	  * Unlike parseXML, this reports success as a boolean, lets the parser detect the encoding
	  * from the stream, and writes no error id itself. It also leaves mBufHttpEntity set until the
	  * next clearBuffer. true means the whole document was parsed.
	  */
	 public static boolean reParseXML(String urlStr) {
		 if(urlStr == null) return false;
			InputStream is = null;
			try {
				is = HttpRequest(urlStr);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(is == null) return false;
			InputSource inputSource = new InputSource();
			inputSource.setByteStream(is);		
			SAXParserFactory spf = SAXParserFactory.newInstance();
			if(spf == null) return false;
			XMLReader xmlReader = null;
			try {
				xmlReader = spf.newSAXParser().getXMLReader();
				// do not resolve external entities from the downloaded document
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}
			if(xmlReader == null)return false;		
			BookWarehouse handler = new BookWarehouse();
			xmlReader.setContentHandler(handler);	
			try {
				xmlReader.parse(inputSource);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}	
			return false;
	 }	 
	 public boolean checkHeaderIsXML(String header){
			 if (header.contains("xml")){
				
			 }
			 else if (header.contains("html")){
				 
			 }
			 return false;
	 }
		/**
	     * 启动WIFI设置界面
	     * 在某些ROM中，可能会启动失败
	     */
		public static void startWirelessSettings(Context context){
			// Opens the system wireless settings through an explicit settings component; if the
			// activity cannot be started, the failure is reported as ERROR_CONNECT.
			final Intent intent;
			try{
				intent = new Intent();
				intent.setAction("android.settings.WIRELESS_SETTINGS");
				intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
				context.startActivity(intent);
			}catch(Exception e){
				BookWarehouseUI.mBooksMgr.setErrorId(SaxXmlParser.ERROR_CONNECT);
			}
		}
		
		//login 
		public static int requestLogin(String name, String psw){
			// A new non-empty name and password take priority and replace the stored
			// authorization; otherwise the stored value is sent. If both are missing, LOGIN_ERROR
			// is returned at once.
			String oauthorization = BookWarehouseUI.mBooksMgr.getOauthorization();
			InputStream is = null;
        	int code = LOGIN_ERROR;
			if(((name == null) || (psw == null) || (name.length() == 0) || (psw.length() == 0)) &&
					((oauthorization == null) || (oauthorization.length() == 0)))
			{					
				return code;
			}
			HttpURLConnection connection = null;
			try {
				if (((name != null) && (psw != null) && (name.length() != 0) && (psw.length() != 0))){
					oauthorization = getBase64(name, psw);
				}
				URL urlHttp = new URL("https://shucang.com/s/myshucang.php/");
				connection = (HttpURLConnection) urlHttp
				.openConnection();
				connection.setRequestProperty("Accept", "text/xml");
				connection.setRequestProperty("Accept-Charset", "UTF-8");
				connection.setRequestProperty("Authorization", oauthorization);
				connection.setRequestProperty("User-Agent", DEFAULT_APABI_READER_USER_AGENT);
				// The authorization is saved only after a 200 reply, so rejected credentials never
				// overwrite the stored value.
				if( HttpURLConnection.HTTP_OK !=  connection.getResponseCode()){
					return LOGIN_UNAUTHORILIZED;
				}
				BookWarehouseUI.mBooksMgr.setOauthorization(oauthorization);
				is = connection.getInputStream();
				if (is == null) {
					BookWarehouseUI.mBooksMgr.setErrorId(ERROR_CONNECT);
					return LOGIN_UNAUTHORILIZED;
				}
				BookWarehouseUI.mBooksMgr.setErrorId(GET_OK);					
				BookWarehouse handler = new BookWarehouse();
				Xml.parse(is, Xml.Encoding.UTF_8, handler);
				is.close();
				connection.disconnect();
				BookWarehouseUI.mBooksMgr.setErrorId(GET_FINISH);
				code = LOGIN_OK;
			} catch (Exception e) {
				Log.e("error", "LOgin error");
				// Any exception returns -1, which is neither LOGIN_OK nor LOGIN_UNAUTHORILIZED;
				// finally still closes the stream and disconnects.
				return -1;
			} finally {
				if (is != null) {
					try { is.close(); } catch (IOException e) { }
				}
				if (connection != null) connection.disconnect();
			}
			return code;
		}
		
		/**
		 * Builds the value of an HTTP Basic Authorization header. name and psw are joined with a
		 * colon, e.g. "a" and "b" give "a:b", and the bytes of that text in the platform default
		 * charset are Base64 encoded and prefixed with "Basic ".
		 */
		private static String getBase64(String name, String psw){
			if ((name == null) || (psw == null)) return null;
			StringBuilder sb  = new StringBuilder(name).append(":").append(psw);
			String sbStr = sb.toString();
			sbStr = "Basic " + Base64.encodeBytes(sbStr.getBytes());
			return sbStr;
		}
}
