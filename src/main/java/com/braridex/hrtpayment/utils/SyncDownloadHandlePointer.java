/*
 * Receives the outcome of SyncDownloadHelper.DownloadDate: the response JSON on success, the
 * Volley error otherwise.
 */
package com.braridex.hrtpayment.utils;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface SyncDownloadHandlePointer {
	public void ResponseHandler(JSONObject response);
	public void ErrorResponseHandler(VolleyError error);
}
