package com.braridex.reconciliation.utils;

import com.braridex.HRTApplication;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * 阻塞式 HttpClient 表单 POST。所有请求共用一个 DefaultHttpClient (线程安全的连接管理, 共用 cookie,
 * 所以登录后的会话对后面的请求有效; VolleySingleton 也用它)。HTTPS 用平台默认信任的证书。
 * 必须在非 UI 线程调用。
 */
public class MyHttp {
	/**
	 * Used for the wait for a pooled connection, for connecting and for reading.
	 */
	private static final int TIMEOUT = 30 * 1000;
	private static DefaultHttpClient httpClient;

	/**
	 * Synchronized so that threads calling at once build only one client and share its cookies.
	 */
	public static synchronized DefaultHttpClient getHttp() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// The form body is sent at once, without waiting for a 100 Continue reply.
			HttpProtocolParams.setUseExpectContinue(params, false);
			ConnManagerParams.setTimeout(params, TIMEOUT);
			// At most 20 connections in all, shared by every request.
			ConnManagerParams.setMaxTotalConnections(params, 20);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}

	/**
	 * 以 UTF-8 表单 POST 参数, 返回 200 时的响应体, 其余状态返回 null。
	 */
	public static String httpPost(String url, List<NameValuePair> params) throws ClientProtocolException, IOException {
		HttpPost post = new HttpPost(url);
		if (HRTApplication.getInstance() != null) {
			// 带上 BrariDexAsyncHttp 持久保存的 cookie: 对账的登录 (phoneUser_login) 走的是它
			for (Cookie c : new PersistentCookieStore(HRTApplication.getInstance()).getCookies()) {
				getHttp().getCookieStore().addCookie(c);
			}
		}
		if (params != null) {
			// Without params the POST has no body.
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		}
		HttpResponse response = getHttp().execute(post);
		// Only 200 counts; any other status, 2xx included, returns null.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		}
		// The unread body is consumed so the connection goes back to the pool of 20.
		if (response.getEntity() != null) {
			response.getEntity().consumeContent();
		}
		return null;
	}
}
