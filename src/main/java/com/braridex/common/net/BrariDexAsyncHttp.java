/*
 * Sends HTTP POST requests through the async client and hands the server reply to caller
 * callbacks. Each request calls getInstance for a client with a 30-second timeout and persistent
 * cookies. Form posts pass through changeUrl, which may switch the host, while JSON posts go to
 * the URL as given. The JSON-object variant can wrap the request as header plus body, with the
 * header carrying the app version. The named endpoint methods only pick a URL from Constant and
 * delegate.
 */
package com.braridex.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Http请求
 */
public class BrariDexAsyncHttp {

	/**
	 * 请求超时时间
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Overwritten by each getInstance call, so it holds only the client of the latest request.
	 */
	private static AsyncHttpClient client;

	/**
	 * Builds a new client on every call instead of reusing the field. Because the cookie store is
	 * persistent, cookies from earlier responses still go out with later requests.
	 */
	private static AsyncHttpClient getInstance(Context context) {
		client = new AsyncHttpClient();

		client.setTimeout(TIMEOUT);
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(myCookieStore);

		return client;
	}

	public static void uploadFiles_post(Context context, String url,
			RequestParams params,
			final AsyncHttpResponseHandleInterface asyncHttpResponseHandleInterface) {
		LogUtils.dking("http url = " + url);
		LogUtils.dking("http request = " + params.toString());
		// The URL is logged before it is rewritten, so the log shows the URL the caller passed.
		url = changeUrl(url);
		getInstance(context).post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable e, String error) {
				super.onFailure(e, error);
				LogUtils.dking("error = " + error);
				// Failure passes on only the error text, and the Throwable is dropped.
				asyncHttpResponseHandleInterface.onFailed(error);
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				LogUtils.dking("http response = " + response);
				asyncHttpResponseHandleInterface.onSuccess(response);

			}
		});
	}

	/**
	 * 以JSON提交请求, isBlack为true时包装为header/body结构
	 */
	public static void uploadFile_json(Context context, String url,
			JSONObject request, final Type typeToken,
			final AsyncHttpResponseHandleInterface2 asyncHttpResponseHandleInterface,boolean isBlack) {
			LogUtils.d("http url = " + url);
			LogUtils.d("http request = " + request.toString());
			JSONObject jsonObject=request;
			// With isBlack the payload becomes {"header": ..., "body": request}. Without it, the
			// request object is sent unchanged.
			if (isBlack) {
				jsonObject = new JSONObject();
				try {
					JSONObject jsonObject_header = packageJsonHeader(context);
					jsonObject.put("header", jsonObject_header);
					jsonObject.put("body", request);

				} catch (Exception e) {
					// If building the wrapper throws, the method returns without posting and
					// without calling either callback.
					return;
				}
			}
			StringEntity entity = null;
			try {
				// The body is the JSON text as a string entity, and the content type is given
				// separately to post.
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
				return;
			}
			// This overload posts to url exactly as given, without changeUrl.
			getInstance(context).post(context, url, entity, "application/json", new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onSuccess(String response) {
					super.onSuccess(response);
					LogUtils.d("http response = " + response);
					Gson gson = new Gson();
					}

				@Override
				public void onFailure(Throwable e, String error) {
					super.onFailure(e, error);
					LogUtils.d("error = " + error);

					asyncHttpResponseHandleInterface.onFailed(error);
				}
			});
	}
			/*获取应用版本号及设置手机端头部信息*/
			private static JSONObject packageJsonHeader(Context context) {
				JSONObject header = new JSONObject();
				try {
					header.put("channel", "android");
					// agent_id and token_id are sent as empty strings here, and channel is always
					// "android".
					header.put("agent_id", "");
					header.put("version_no", getVersion(context));
					header.put("token_id", "");
				} catch (Exception e) {
					e.printStackTrace();
					header = null;
				}
	return header;
}

	private static final String HEADER_CHANNEL = "channel";//手机渠道
	private static final String HEADER_ID = "agent_id";//手机编号
	private static final String HEADER_VER = "version_no";//手机版本号
	private static final String TOKEN_ID = "token_id";//唯一凭证

	/**
	 * 请求响应
	 */
	public static void uploadFile_json(Context context, String url,
									   HttpEntity entity,
									   final AsyncHttpResponseHandleInterface asyncHttpResponseHandleInterface) {
		LogUtils.dking("http url = " + url);
		try {
			// The entity is read only for logging. A failed read is printed and the request still
			// goes out.
			LogUtils.dking("http request = "
					+ EntityUtils.toString(entity));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		getInstance(context).post(context, url, entity, "application/json",
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

					@Override
					public void onSuccess(String response) {
						super.onSuccess(response);
						LogUtils.dking("http response = " + response);
						asyncHttpResponseHandleInterface.onSuccess(response);
					}

					@Override
					public void onFailure(Throwable e, String error) {
						super.onFailure(e, error);
						LogUtils.dking("error = " + error);
						asyncHttpResponseHandleInterface.onFailed(error);
					}
				});
	}

	/*获取版本号*/
	private static String getVersion(Context context) {// 获取版本号
		String versionName;
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to "1.00" when the package lookup fails, so version_no always has a
			// value.
			versionName = "1.00";
		}
		return versionName;
	}


	/*商户账号设置签名*/
	public static void setSMposSign(
			Context context,
			RequestParams params,
			final AsyncHttpResponseHandleInterface asyncHttpResponseHandleInterface) {
		uploadFiles_post(context, Constant.SET_SMPOSSIGN, params, asyncHttpResponseHandleInterface);
	}
	public static void setSMposSignNew(
			Context context,
			RequestParams params,
			final AsyncHttpResponseHandleInterface asyncHttpResponseHandleInterface) {
		uploadFiles_post(context, Constant.SET_SMPOSSIGN_NEW, params, asyncHttpResponseHandleInterface);
	}
	/*商户账号设置交易信息*/
	public static void setSMposTxnInfo(
			Context context,
			HttpEntity entity,
			final AsyncHttpResponseHandleInterface asyncHttpResponseHandleInterface){
		uploadFile_json(context,Constant.SET_SMPOS_TXNINFO,entity,asyncHttpResponseHandleInterface);
}
	private static String changeUrl(String url) {
		LogUtils.dking("Request URL====" + url);
		try {
			String newUrl = "";
			// Any HOSTID other than "1" switches to the URL_POS1 host. With "1", the url is
			// returned unchanged.
			if(!Constant.HOSTID.equals("1")) {
				// Both branches need "hyb" in the url. idx + 3 skips the three letters of "com"
				// (idx + 2 for "cn") and keeps what follows. A url matching both takes the "com"
				// branch. One matching neither leaves newUrl empty, so the request goes to
				// URL_POS1 alone.
				if (url.contains("com") && url.contains("hyb")) {
					int idx = url.indexOf("com");
					newUrl = url.substring(idx + 3, url.length());
				} else if (url.contains("cn") && url.contains("hyb")) {
					int idx = url.indexOf("cn");
					newUrl = url.substring(idx + 2, url.length());
				}
				url = Constant.URL_POS1 + newUrl;
				LogUtils.dking("双域名=====切换成功===========");
				LogUtils.dking("http url 切换后Url= " + url+";====状态值：===" + Constant.HOSTID);
			}

		} catch (Exception e) {
			// An exception while rewriting is only logged, and url is returned as it stood at that
			// point.
			LogUtils.dking("双域名切换异常================");
		}
		return url;
	}

	/**
	 * 返回服务器响应的回调2接口
	 */
	public interface AsyncHttpResponseHandleInterface2<T> {
		/**
		 * Receives the parsed value together with the raw response text.
		 */
		public abstract void onSuccess(T titCategory, String result);

		public abstract void onFailed(String error);
	}

	/**
	 * 返回服务器响应的回调接口
	 */
	public interface AsyncHttpResponseHandleInterface {
		public abstract void onSuccess(String result);

		public abstract void onFailed(String error);
	}

}
