/*
 * Performs blocking HTTP GET and POST calls for Request objects and returns the response body as
 * bytes, or null on any failure. Both methods first relax the thread policy, take the address from
 * Request.getUrl(), apply the same connect and read timeout, and keep the body only for HTTP 200.
 * Exceptions are printed and swallowed, so callers see null rather than an error.
 */
package com.galvovex.apabi.onlineshop.tianyue;

import com.galvovex.apabi.util.FileUtil;
import com.galvovex.apabi.util.ReaderLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Interaction {
	/**
	 * Milliseconds: 10 * 1000 gives 10 seconds for connecting and for each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	// Relaxes StrictMode via reflection so network calls are allowed on the current thread
	private void fixedConnectException() {
		try {
			Class<?> strictModeClass = Class.forName("android.os.StrictMode");
			Class strictModeThreadPolicyClass = Class.forName("android.os.StrictMode$ThreadPolicy");
			Object laxPolicy = strictModeThreadPolicyClass.getField("LAX").get(null);
			Method method_setThreadPolicy = strictModeClass.getMethod("setThreadPolicy", strictModeThreadPolicyClass);
			method_setThreadPolicy.invoke(null, laxPolicy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null request, a non-200 status or any exception; a 200 reply with no
	 * input stream also yields null.
	 */
	public byte[] doGet(Request request) {
		if (request == null)
			return null;

		// Runs before the connection is opened so the relaxed policy already applies to the
		// network calls below.
		fixedConnectException();

		byte[] result = null;
		String urlString = request.getUrl();
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setReadTimeout(TIMEOUT);
			connection.setConnectTimeout(TIMEOUT);

			// getResponseCode performs the request; any status other than 200, such as 204 or 404,
			// is logged and turned into null.
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
			    ReaderLog.e("doGet", "responseCode : " + responseCode);
				return null;
			}

			InputStream is = connection.getInputStream();
			if (is != null) {
				result = input2byte(is);
				is.close();
			}
			// The finally block disconnects as well, so the connection is released on the early
			// return and exception paths too.
			connection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return result;

	}

	/**
	 * Sends request.getData() as the POST body, with isZipData choosing a zip or an XML
	 * Content-Type. Returns null when there is no body, and in the same failure cases as doGet.
	 */
	public byte[] doPost(Request request, boolean isZipData) {
		if (request == null)
			return null;

		fixedConnectException();

		String urlString = request.getUrl();
		byte[] data = request.getData();
		// A null or empty body skips the network entirely.
		if (data != null && data.length > 0) {
			byte[] result = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setReadTimeout(TIMEOUT);
				connection.setConnectTimeout(TIMEOUT);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				if(isZipData){
					connection.setRequestProperty("Content-Type", "application/x-zip-compressed");
				}else{
					connection.setRequestProperty("Content-Type", "text/xml");
				}
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				// The connection is opened and the whole body written and closed before the status
				// is read.
				connection.connect();
				OutputStream outStream = connection.getOutputStream();
				outStream.write(data);
				if(outStream != null){
					outStream.flush();
					outStream.close();
				}
				
				// Reading the status after the body is sent; non-200 codes are logged and give
				// null.
				int responseCode = connection.getResponseCode();
				if(responseCode != HttpURLConnection.HTTP_OK){
					ReaderLog.e("doPost", "responseCode : " + responseCode);
					return null;
				}
				
				InputStream is = connection.getInputStream();
				if(is != null){
					result = input2byte(is);
					is.close();
				}
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (connection != null)
					connection.disconnect();
			}
			return result;
		} else 
			return null;
	}

	/**
	 * Reads the whole stream into memory through FileUtil; the caller closes the stream
	 * afterwards.
	 */
	private byte[] input2byte(InputStream inStream) {
	    return FileUtil.input2byte(inStream);
	}
}
