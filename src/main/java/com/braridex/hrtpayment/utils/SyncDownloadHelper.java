/*
 * Posts a JSON request through the shared VolleySingleton and returns at once. The outcome reaches
 * the caller later through the given SyncDownloadHandlePointer.
 */
package com.braridex.hrtpayment.utils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONObject;

public class SyncDownloadHelper {

	public static void DownloadDate(Context context, JSONObject jsonRequest
			, String url, final SyncDownloadHandlePointer pointer){
		VolleySingleton.getInstance(context).getRequestQueue();
		// These adapters only forward to pointer, so a null pointer fails when the response or
		// error arrives, not at call time.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				pointer.ResponseHandler(response);
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				pointer.ErrorResponseHandler(error);
			}
		};

		VolleySingleton.getInstance(context).addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
	}
}
