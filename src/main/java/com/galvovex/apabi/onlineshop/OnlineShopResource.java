/*
 * Fetches XML from shop servers over HTTP and turns it into model objects: a list of online shops
 * from a fixed address, and logo descriptions from a shop's base URL under one of two API paths.
 * Each fetch goes through getDatasGet, which buffers the whole body in memory. A pull-parser loop
 * then builds objects as start tags arrive and commits them on end tags. Each parser first reads a
 * status code from the first attribute of its status element and throws the exception picked by
 * creatException when that code is not zero.
 */
package com.galvovex.apabi.onlineshop;

import android.util.Xml;

import com.galvovex.apabi.onlineshop.managed.api.Logo;
import com.galvovex.apabi.onlineshop.managed.api.Logo.Language;
import com.galvovex.apabi.onlineshop.managed.defs.BalanceLessException;
import com.galvovex.apabi.onlineshop.managed.defs.DownloadApiExeption;
import com.galvovex.apabi.onlineshop.managed.defs.EmailExistedException;
import com.galvovex.apabi.onlineshop.managed.defs.HttpResFailException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalAPIException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalParamsException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalTokenException;
import com.galvovex.apabi.onlineshop.managed.defs.IllegalUserNameOrPassException;
import com.galvovex.apabi.onlineshop.managed.defs.NoRightsException;
import com.galvovex.apabi.onlineshop.managed.defs.ResultReturnException;
import com.galvovex.apabi.onlineshop.managed.defs.TimeoutException;
import com.galvovex.apabi.onlineshop.managed.defs.UnKnownException;
import com.galvovex.apabi.onlineshop.managed.defs.UserNameExistedException;
import com.galvovex.apabi.onlineshop.managed.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public class OnlineShopResource {

	/**
	 * Both timeouts are in milliseconds, 20 seconds each, and are read on every call to
	 * getDatasGet, so changing these public fields affects later requests.
	 */
	public static int CONNECTION_TIMEOUT = 20 * 1000;
	public static int SO_TIMEOUT = 20 * 1000;
	private static int SUCCESS_CODE = 0;
	private static String BASEURL = "http://shops.example/resources/sites.xml";
	/**
	 * Downloads the shop list from BASEURL and parses it with the stream overload.
	 */
	public static List<OnlineShop> getOnlineShops() throws Exception {
		InputStream content = HttpUtils.getDatasGet(BASEURL);
		return getOnlineShops(content);
	}  
	
	/**
	 * baseUrl is joined directly with a path that starts with a slash; the reply is parsed by the
	 * Message-rooted logo parser.
	 */
	public static Logo getLogoTg(String baseUrl) throws Exception{//天阅书城logo信息
		String urlContent = "/bookstore/api.do?api=getlogo"; 
		InputStream content = getDatasGet(baseUrl+urlContent);
		return getLogoTg(content);
	}
	
	/**
	 * Same as getLogoTg but uses the mobile API path, whose reply is parsed by the Return-rooted
	 * parser.
	 */
	public static Logo getLogoSz(String baseUrl) throws Exception{//数字报刊logo信息
		String urlContent = "/mobile.mvc?api=getlogo"; 
		InputStream content = getDatasGet(baseUrl+urlContent);
		return getLogoSz(content);
	}
	
	
	
	/**
	 * Runs one GET with a fresh client and reads the whole entity into a byte array, so the
	 * returned stream stays readable after the connection manager is shut down. Any status other
	 * than 200 raises HttpResFailException; timeouts and I/O failures propagate to the caller.
	 */
	public static InputStream getDatasGet(String httpUrl) throws TimeoutException,
	HttpResFailException, IOException {
		InputStream content = null;
		HttpGet httpRequest = new HttpGet(httpUrl);
		HttpClient httpclient = new DefaultHttpClient();
		try {
			// These keys are the Apache HttpClient parameter names for connect and read timeouts.
			httpclient.getParams().setParameter("http.connection.timeout", CONNECTION_TIMEOUT);
			httpclient.getParams().setParameter("http.socket.timeout", SO_TIMEOUT);
			
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				//找不到该文件抛出自定义错误
				throw new HttpResFailException();
			}
			byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
			if(data == null){
				throw new HttpResFailException();
			}
			content = new ByteArrayInputStream(data);
		} catch (UnsupportedEncodingException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (ParseException e) {
			throw e;
		} finally {
			// Runs on success and failure alike, releasing the per-call client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		return content;
	}
	/**
	 * Parses a shop-list document: a status element, then a Records element holding record
	 * elements whose id, title, type, version and webapiuri children fill an OnlineShop.
	 */
	public static List<OnlineShop> getOnlineShops(InputStream content) throws DownloadApiExeption, Exception{
		List<OnlineShop> onlineShops = null;  
		OnlineShop onlineShop = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8"); 
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				break;

			case XmlPullParser.START_TAG:
				if("Message".equalsIgnoreCase(parser.getName())){
					// The status is taken from the first attribute by position, not by name; a
					// non-numeric value throws NumberFormatException.
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if(SUCCESS_CODE!=code){
						throw creatException(code);
					}
				}
				else if("Records".equalsIgnoreCase(parser.getName())){
					// The list is created only here, so Records must appear before any record ends
					// and must be present for the final append below.
					onlineShops = new ArrayList<OnlineShop>();  
				}
				else if("record".equalsIgnoreCase(parser.getName())){
					onlineShop = new OnlineShop();
				}
				else if("id".equalsIgnoreCase(parser.getName())){
					// nextText reads the element's text and moves to its end tag, so field
					// elements never reach the END_TAG branch.
					onlineShop.setId(parser.nextText());
				}
				else if("title".equalsIgnoreCase(parser.getName())){
					onlineShop.setTitle(parser.nextText());
				}
				else if("type".equalsIgnoreCase(parser.getName())){
					onlineShop.setType(parser.nextText());
				}
				else if("version".equalsIgnoreCase(parser.getName())){
					onlineShop.setVersion(parser.nextText());
				}
				else if("webapiuri".equalsIgnoreCase(parser.getName())){
					onlineShop.setWebApiUrl(parser.nextText());
				}
				break;
				
			case XmlPullParser.END_TAG:
				if("record".equalsIgnoreCase(parser.getName())){
					// A record is committed only at its end tag; field tags must sit inside a
					// record, since onlineShop is null outside one.
					onlineShops.add(onlineShop);
					onlineShop = null;
				}
				break;
				
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			event = parser.next();
		}
		
		// An entry with only a title set is always appended after the parsed shops, so the result
		// holds one more item than the document has records.
		onlineShop = new OnlineShop();
		onlineShop.setTitle("其它...");
		onlineShops.add(onlineShop);
		return onlineShops;   
			
	}
	/**
	 * Parses a logo reply rooted at Message: the Logo is created only after a zero status, so
	 * shopId, type, version and logo must follow that element. Each language element, keyed by its
	 * first attribute, collects imgUrl, title and note, and is stored in the languages map at its
	 * end tag; a repeated key replaces the earlier entry.
	 */
	public static Logo getLogoTg(InputStream content) throws DownloadApiExeption, Exception{
		Logo logo = null;  
		Language language = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8"); 
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				
				break;

			case XmlPullParser.START_TAG:
				if("Message".equalsIgnoreCase(parser.getName())){
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if(SUCCESS_CODE!=code){
						throw creatException(code);
					}
					logo = new Logo();
				}
				else if("shopId".equalsIgnoreCase(parser.getName())){
					logo.setShopId(parser.nextText());
				}
				else if("type".equalsIgnoreCase(parser.getName())){
					logo.setType(parser.nextText());
				}
				else if("version".equalsIgnoreCase(parser.getName())){
					logo.setVersion(parser.nextText());
				}
				else if("logo".equalsIgnoreCase(parser.getName())){
					// The map is created when the logo element starts, so language elements must
					// come after it.
					logo.setLanguages(new HashMap<String, Language>());
				}
				else if("language".equalsIgnoreCase(parser.getName())){
					language = new Language();
					language.setLanguage(parser.getAttributeValue(0));
				}
				else if("imgUrl".equalsIgnoreCase(parser.getName())){
					language.setImgUrl(parser.nextText());
				}
				else if("title".equalsIgnoreCase(parser.getName())){
					language.setTitle(parser.nextText());
				}
				else if("note".equalsIgnoreCase(parser.getName())){
					language.setNote(parser.nextText());
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				if("language".equalsIgnoreCase(parser.getName())){
					logo.getLanguages().put(language.getLanguage(), language);
					language = null;
				}
				break;
				
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			event = parser.next();
		}
		return logo;   
	}
	/**
	 * Same loop as getLogoTg, except the status element is Return and the shop id is read from
	 * ServerId.
	 */
	public static Logo getLogoSz(InputStream content) throws DownloadApiExeption, Exception{
		Logo logo = null;  
		Language language = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(content, "UTF-8"); 
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
				
				break;

			case XmlPullParser.START_TAG:
				if("Return".equalsIgnoreCase(parser.getName())){
					int code = Integer.parseInt(parser.getAttributeValue(0));
					if(SUCCESS_CODE!=code){
						throw creatException(code);
					}
					logo = new Logo();
				}
				else if("ServerId".equalsIgnoreCase(parser.getName())){
					logo.setShopId(parser.nextText());
				}
				else if("type".equalsIgnoreCase(parser.getName())){
					logo.setType(parser.nextText());
				}
				else if("version".equalsIgnoreCase(parser.getName())){
					logo.setVersion(parser.nextText());
				}
				else if("logo".equalsIgnoreCase(parser.getName())){
					logo.setLanguages(new HashMap<String, Language>());
				}
				else if("language".equalsIgnoreCase(parser.getName())){
					language = new Language();
					language.setLanguage(parser.getAttributeValue(0));
				}
				else if("imgUrl".equalsIgnoreCase(parser.getName())){
					language.setImgUrl(parser.nextText());
				}
				else if("title".equalsIgnoreCase(parser.getName())){
					language.setTitle(parser.nextText());
				}
				else if("note".equalsIgnoreCase(parser.getName())){
					language.setNote(parser.nextText());
				}
				
				break;
				
			case XmlPullParser.END_TAG:
				if("language".equalsIgnoreCase(parser.getName())){
					logo.getLanguages().put(language.getLanguage(), language);
					language = null;
				}
				break;
				
			case XmlPullParser.END_DOCUMENT:
				break;
			}
			event = parser.next();
		}
		return logo;   
	}
	/**
	 * Maps a server status code to a typed exception that the parsers then throw; -1 and any code
	 * not listed give UnKnownException, while for example -1009 yields BalanceLessException.
	 */
	private static DownloadApiExeption creatException(int code){
		if(code==-1){
			return new UnKnownException();
		}
		else if(code==-1009){
			return new BalanceLessException();
		}
		else if(code==-1008){
			return new EmailExistedException();
		}
		else if(code==-1001){
			return new IllegalAPIException();
		}
		else if(code==-1003){
			return new IllegalParamsException();
		}
		else if(code==-1002){
			return new IllegalTokenException();
		}
		else if(code==-1006){
			return new IllegalUserNameOrPassException();
		}
		else if(code==-1004){
			return new NoRightsException();
		}
		else if(code==-1005){
			return new ResultReturnException();
		}
		else if(code==-1007){
			return new UserNameExistedException();
		}
		else{
			return new UnKnownException();
		}
	}
}
