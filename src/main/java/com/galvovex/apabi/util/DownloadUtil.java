/*
 * Fetches data over HTTP for the reader: it parses an XML response into a DOM document, downloads
 * book covers into bitmaps and percent-encodes URLs. One cover method decodes straight from a
 * response buffered in memory. The other caches each cover as a file named after its id and
 * decodes from that file. The fetch methods report failure by returning null.
 */
package com.galvovex.apabi.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.apabi.juscenter.JusCenter;
import com.galvovex.apabi.reader.ReaderDataEntry;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;

public class DownloadUtil {
	//输入输出流转为XML文件对象
	  static public Document getXMLDocument(HttpURLConnection urlCon) {
		  if (urlCon == null) return null;
	    Document xmlDoc = null;
	    try {
	      // The inner call swallows parse errors, so disconnect runs whenever the stream opens;
	      // only an IOException from getInputStream skips it, and then null is returned.
	      xmlDoc = getXMLDocument(urlCon.getInputStream());
	      urlCon.disconnect();
	    }
	    catch (IOException ex1) {
	    	ex1.printStackTrace();
	    }
	    return xmlDoc;
	  }
	    static public Document getXMLDocument(InputStream inputStream) {
		    if (inputStream == null) return null;
		    Document xmlDoc = null;
		        try {
			        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			        // 不加载外部实体
			        try {
				        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        } catch (ParserConfigurationException ignored) {
			        }
			        DocumentBuilder docBuilder;
			        docBuilder = factory.newDocumentBuilder();			
			        //解析流文件
			        xmlDoc=docBuilder.parse(inputStream);
			        // The stream is closed here only when parsing succeeds; on any error the
			        // method returns null and leaves the stream to the caller.
			        inputStream.close();
		        } catch (IOException ex1) {
		        } catch (Exception ex2) {
		        }
		    return xmlDoc;
	}
	  
	  
	  static public Bitmap getBookImage(String covepicurl){
			Bitmap bmp = null;
			try {
				// An empty URL returns null without any request; a null URL throws, and the outer
				// catch also turns that into null.
				if (covepicurl.length()>0) {
					URL booksUrl = new URL(covepicurl);
					HttpGet httpRequest = new HttpGet(booksUrl.toURI());
					HttpClient httpclient=new DefaultHttpClient();
					try {
					HttpResponse response = httpclient.execute(httpRequest);						
					HttpEntity entity = response.getEntity();							
					// Buffering reads the whole body into memory before decoding, and the
					// connection manager is shut down afterwards, whatever happens.
					BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
					InputStream instream =bufHttpEntity.getContent();
					try {
						bmp= BitmapFactory.decodeStream(instream);
					} finally {
						instream.close();
					}
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
				}
			} catch (Exception e) {
				bmp = null;
			}
			return bmp;
		}
	  
	  private static void closeQuietly(Closeable c) {
		  if (c == null) return;
		  try {
			  c.close();
		  } catch (IOException ignored) {
		  }
	  }

	  private static final int DOWNLOAD_BUFFER_SIZE = 1024;
	  static public Bitmap getBookImageByTempFile(String metaid, String covepicurl){
		  Bitmap bmp = null;
			try {
				if (covepicurl.length()>0) {

					// Covers are kept under the reader cache root, in the current online shop
					// directory, as tempCover/<metaid>.bmp.
					String fullpath = ReaderDataEntry.getInstance().getApabiReaderCacheRoot() + JusCenter.getOnlineShopCurrentDirName() + File.separator + "tempCover";
					File tempCoverPath = new File(fullpath);
					if(!tempCoverPath.exists())
			    	{
			    		tempCoverPath.mkdirs();
			    	}
					fullpath = fullpath + File.separator + metaid +".bmp";
					File file = new File(fullpath);
					// An existing file is reused without downloading. The file is created before
					// the download and removed again if the download fails.
					if(!file.exists())
					{
						file.createNewFile();
						boolean downloaded = false;
						HttpURLConnection urlConn = null;
						InputStream inputStream = null;
						FileOutputStream fos = null;
						DataOutputStream outputStream = null;
						BufferedInputStream inStream = null;
						try {
						URL booksUrl = new URL(covepicurl);
						urlConn = (HttpURLConnection)booksUrl.openConnection();
						urlConn.setRequestProperty("User-Agent",AndroidUtil.getUserAgentName(ReaderDataEntry.getInstance().getReaderShelfContext()));
						urlConn.setDoInput(true);
						inputStream = urlConn.getInputStream();
						fos = new FileOutputStream(file);				  
						outputStream = new DataOutputStream(fos);
						inStream = new BufferedInputStream(inputStream);
						int downloadSize = 0;
						byte []buffer = new byte[DOWNLOAD_BUFFER_SIZE];
						int len ;
						// Copies at most DOWNLOAD_BUFFER_SIZE bytes per pass until read returns
						// zero or less.
						while((len = inStream.read(buffer)) > 0){
							outputStream.write(buffer,0,len);
							downloadSize += len;
						}
						if(inStream != null){
							inStream.close();
						}
						if(outputStream != null){
							outputStream.close();
						}
						if(fos != null){
							fos.close();
						}
						inputStream.close();
						urlConn.disconnect();
						// Set only once the copy and the explicit closes have all succeeded; if
						// any step throws, the finally block closes what is still open before the
						// deletion runs, and the outer catch returns null.
						downloaded = true;
						} finally {
							closeQuietly(inStream);
							closeQuietly(outputStream);
							closeQuietly(fos);
							closeQuietly(inputStream);
							if (urlConn != null) {
								urlConn.disconnect();
							}
							if (!downloaded) {
								file.delete();
							}
						}
					}

					bmp= BitmapFactory.decodeFile(fullpath);
				}
			} catch (Exception e) {
				bmp = null;
			}
			return bmp;
		}

	
	public static String normalizeURL(String srcURL) 
	{
		String formatURL = "";
		
		// Works on the bytes of the platform default charset, so a non-ASCII character becomes
		// several %xx groups, one per byte.
		byte[] buf = srcURL.getBytes();
		for(int i = 0; i < buf.length; ++i) 
		{
			// 非ASCII字节和空格替换为%加该字节的16进制表示
			byte ch = buf[i];
			if(ch < 0 || ch == 0x20)
			{
				// Bytes are negative here only for values 0x80 and above; %02x prints a byte as
				// unsigned, so a space gives %20 and the byte 0xC3 gives %c3, in lowercase.
				formatURL += String.format("%%%02x", ch);
			}
			else 
			{
				formatURL += (char)ch;
			}
		}
		
		return formatURL;
	}
	
}
