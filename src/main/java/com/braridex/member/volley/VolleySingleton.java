/*
 * Builds one app-wide Volley request queue on an Apache HTTP client from MyHttp, with a cookie
 * store of its own, and hands out that queue, the store and a JSON POST helper. getInstance
 * creates the instance on its first call. addJsonObjectRequest logs the body, may rewrite the URL
 * to the second host through changeUrl, then queues the request with a very long timeout.
 */
package com.braridex.member.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.reconciliation.utils.MyHttp;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * 
 * 服务器请求
 *
 */
public class VolleySingleton {
		private static VolleySingleton mInstance;
	    private RequestQueue mRequestQueue;
	    /**
	     * Receives cookies set by responses to requests sent through this queue's client, and is
	     * exposed through getCookieStore.
	     */
	    private BasicCookieStore cookieStore;
	    /**
	     * 私有的构造 方法，保证类不被外部实例化
	     */
	    private VolleySingleton(Context context) {

	    	DefaultHttpClient httpClient = MyHttp.getHttp();
    	    cookieStore = new BasicCookieStore();
    	    httpClient.setCookieStore(cookieStore);
    	    
    	    HttpStack stack = new HttpClientStack(httpClient);
    	    
    	    mRequestQueue = Volley.newRequestQueue(context,stack);
	    }

	    public BasicCookieStore getCookieStore() {
			return cookieStore;
		}
	    /**
	     * 对单例所依赖的类提供实例
	     */
	    public static VolleySingleton getInstance(Context context) {
	        if (mInstance == null) {
	            // Only the first caller's context is used to build the queue; contexts passed
	            // later are ignored.
	            mInstance = new VolleySingleton(context);
	        }
	        return mInstance;
	    }

	    /**
	     * 对外提供请求的工具
	     */
	    public RequestQueue getRequestQueue() {
	        return mRequestQueue;
	    }
	    
	    public void add(Request<?> request){
	    	mRequestQueue.add(request);
	    }
	    
	    public synchronized void addJsonObjectRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorlistener, JSONObject jsonRequest,String URL){
	    	LogUtils.d("Request params = " + jsonRequest);
	    	String requestUrl = changeUrl(URL);
	    	JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, requestUrl, jsonRequest, listener, errorlistener);
	    	// Sets an initial timeout of 1,000,000 ms and a retry count of -1, so Volley makes no
	    	// retry after the first attempt.
	    	objectRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, -1, 1.0f));
	    	mRequestQueue.add(objectRequest);
	    }

		private static String changeUrl(String url) {
			LogUtils.dking("Request URL===="+url);
			 
			try{
				int perfixIndex = 0;
				String tempRequestURL = "";
				if (!Constant.HOSTID.equals("1")) {
					if(url.contains("com") && url.contains("hyb")){
						perfixIndex = url.indexOf("com");
						tempRequestURL = url.substring(perfixIndex + 3, url.length());
					}else if((url.contains("cn")&&url.contains("hyb"))){
						perfixIndex = url.indexOf("cn");
						tempRequestURL = url.substring(perfixIndex + 2, url.length());
					}
					url = Constant.URL_POS1 + tempRequestURL;
					LogUtils.dking("双域名=====切换成功===========");
					 LogUtils.dking("http url 切换后Url= " + url + ";====状态值：==="+Constant.HOSTID);
				}
			}catch(Exception e){
				// An exception leaves url as it stood before the step that failed, and that value
				// is returned.
				LogUtils.dking("双域名切换异常================");
			}
			
			return url;
		}	
}
