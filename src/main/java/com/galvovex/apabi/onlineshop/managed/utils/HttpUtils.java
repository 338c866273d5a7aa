package com.galvovex.apabi.onlineshop.managed.utils;

import com.galvovex.apabi.onlineshop.OnlineShopResource;
import com.galvovex.apabi.onlineshop.managed.defs.HttpResFailException;
import com.galvovex.apabi.onlineshop.managed.defs.TimeoutException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the shop APIs' replies as streams. A status other than 200 or an empty body throws
 * HttpResFailException.
 */
public class HttpUtils {

	/**
	 * The GET is the one OnlineShopResource already holds.
	 */
	public static InputStream getDatasGet(String httpUrl) throws TimeoutException,
	HttpResFailException, IOException {
		return OnlineShopResource.getDatasGet(httpUrl);
	}

	/**
	 * Posts the params as a UTF-8 form, with the same timeouts as the GET.
	 */
	public static InputStream getDatasPost(String httpUrl, List<NameValuePair> params)
			throws TimeoutException, HttpResFailException, IOException {
		HttpPost httpRequest = new HttpPost(httpUrl);
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter("http.connection.timeout", OnlineShopResource.CONNECTION_TIMEOUT);
		httpclient.getParams().setParameter("http.socket.timeout", OnlineShopResource.SO_TIMEOUT);

		try {
		HttpResponse httpResponse = httpclient.execute(httpRequest);
		if (httpResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
			throw new HttpResFailException();
		}
		byte[] data = EntityUtils.toByteArray(httpResponse.getEntity());
		if (data == null) {
			throw new HttpResFailException();
		}
		return new ByteArrayInputStream(data);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
