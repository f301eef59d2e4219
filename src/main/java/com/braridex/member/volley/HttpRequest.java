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
	 * The shared instance only sends; each post call makes its own listener instance, whose tag,
	 * url, handler and context are those of that call.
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
		HttpRequest listener=new HttpRequest();
		listener.context=context;
		listener.handler=h;
		listener.url=url;
		listener.tag=tag;
		RequestQueue requestQueue=VolleySingleton.getInstance(context).getRequestQueue();
		// The listener object is both success and error listener, so this request's reply goes
		// back through its onResponse or onErrorResponse with this call's tag and handler.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,url, jsonObject, listener, listener);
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
