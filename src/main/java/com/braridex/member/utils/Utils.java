package com.braridex.member.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.braridex.HRTApplication;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设备信息: the device description that is sent (with the merchantID) to the server after login,
 * and the manifest meta-data reader.
 */
public class Utils {
    private static final String TAG = "Utils";

    /**
     * 设备信息, set by {@link #initDeviceInfo(Context)} at start-up; null until then.
     */
    public static JSONObject jsonObject;

    /**
     * 读取AndroidManifest中application的meta-data
     */
    public static String getMetaValue(Context context, String metaKey) {
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null) {
                Object value = metaData.get(metaKey);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaValue", e);
        }
        return null;
    }

    /**
     * 收集设备信息 (system, model, app version and push key) into {@link #jsonObject}.
     */
    public static void initDeviceInfo(Context context) {
        JSONObject device = new JSONObject();
        try {
            device.put("deviceType", "android");
            device.put("osVersion", Build.VERSION.RELEASE);
            device.put("model", Build.MODEL);
            device.put("brand", Build.BRAND);
            device.put("appVersion", HRTApplication.versionName);
            String apiKey = getMetaValue(context, "api_key");
            device.put("apiKey", apiKey == null ? "" : apiKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject = device;
    }

    /**
     * 上送推送设备标识 ({@link Constant#MER_TO_SERVER})
     */
    public static void sendDeviceToServer(JSONObject json, Context context) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.MER_TO_SERVER, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogUtils.d("sendDeviceToServer==" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.d("sendDeviceToServer failed: " + error);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }
}
