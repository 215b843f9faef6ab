package com.torlavik.api;

import java.net.ProxySelector;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * HTTP calls through the caller's session. Each returns the response body, or null on any failure.
 */
public class Util {
	public static byte[] Get(String url, List<NameValuePair> params, HttpContext context, CookieStore cookieStore){
		return Get(url + "?" + URLEncodedUtils.format(params, "UTF-8"), context, cookieStore);
	}

	public static byte[] Get(String url, HttpContext context, CookieStore cookieStore){
		try{
			return execute(new HttpGet(url), context, cookieStore);
		}catch(Exception e){
			return null;
		}
	}

	public static byte[] Post(String url, List<NameValuePair> params, HttpContext context, CookieStore cookieStore){
		try{
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			return execute(post, context, cookieStore);
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * Routes by the JVM's proxy settings, so http.proxyHost and http.proxyPort can point the
	 * client at another server.
	 */
	private static byte[] execute(HttpUriRequest request, HttpContext context, CookieStore cookieStore) throws Exception{
		DefaultHttpClient client = new DefaultHttpClient();
		try{
			client.setRoutePlanner(new ProxySelectorRoutePlanner(
					client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
			client.setCookieStore(cookieStore);
			HttpResponse response = client.execute(request, context);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				return null;
			return EntityUtils.toByteArray(response.getEntity());
		}finally{
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * The random tail of the code image's URL, so that no cache answers it.
	 */
	public static String rand(){
		return Double.toString(Math.random());
	}
}
