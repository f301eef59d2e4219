package com.braridex.member.volley;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 
 * Http请求
 *
 */
public class HttpRequest  implements Response.Listener<JSONObject>,Response.ErrorListener{
	/**
	 * Only one instance exists, so tag, url, handler and context belong to the latest post call; a
	 * reply arriving after a newer post is delivered with the newer tag and handler.
	 */
	private static HttpRequest httpRequest;
	private int tag;
	private String url;
	private Handler handler;
	private Context context;
	
	private HttpRequest(){
		
	}
	
	public static synchronized HttpRequest getHTTPRequest(){
		if(httpRequest==null){
			httpRequest=new HttpRequest();
			
			return httpRequest;
		}else{
			return httpRequest;
		}
	}
	
	public synchronized void post(Context context, Handler h,JSONObject jsonObject,String url,int tag){
		this.context=context;
		this.handler=h;
		this.url=url;
		this.tag=tag;
		RequestQueue requestQueue=VolleySingleton.getInstance(context).getRequestQueue();
		// This object is both success and error listener, so every reply goes back through
		// onResponse or onErrorResponse.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url, jsonObject, this, this);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onResponse(JSONObject json) {
		Message msg = new Message();
		// Receivers match on what for the request tag, and arg1 is 1 on success or -1 on error;
		// the body sits in the Bundle under "json".
		msg.what = tag;
		msg.arg1 = 1;
		Bundle bd = new Bundle();
		bd.putString("json", json.toString());
		msg.setData(bd);
		handler.sendMessage(msg);
	}

	@Override
	public void onErrorResponse(VolleyError volleyError) {
		Message msg = new Message();
		msg.what = tag;
		msg.arg1 = -1;
		Bundle bd = new Bundle();
		// networkResponse is null when no HTTP response was received (timeout, no connection)
		bd.putString("json", "code==" + (volleyError.networkResponse == null ? "null" : String.valueOf(volleyError.networkResponse.statusCode)) + "," + volleyError.getMessage());
		msg.setData(bd);
		handler.sendMessage(msg);
	}
	
}
