/*
 * Reads values from a JSON reply whose payload sits under the nested path obj then data, either
 * turning its rows field into a list of AccountInfo objects or returning one integer field from
 * it.
 */
package com.braridex.reconciliation.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.braridex.reconciliation.model.AccountInfo;

import java.util.List;

/**
 * 通知解析
 */
public class GsonUtil {

    /**
     * 解析通知list集合
     * @param context
     * @param json
     * */
    public static List<AccountInfo> getAccountInfo(Context context,String json){
        JSONObject jsonMsg = JSONObject.parseObject(json);
        // If the reply lacks obj or data, the lookup yields null and the next call fails before
        // anything is returned.
        JSONObject obj = jsonMsg.getJSONObject("obj");
        JSONObject data = obj.getJSONObject("data");
        // Rows is taken back as text and parsed again so fastjson can build typed AccountInfo
        // items.
        String rowStr = data.getString("rows");
        return JSON.parseArray(rowStr,AccountInfo.class);

    }

    /**
     * 取json中一个int值
     * @param json
     * @param key : json解析关键字
     * */
    public static int getIntFromJson(String json, String key){
        JSONObject jsonMsg = JSON.parseObject(json);
        JSONObject obj = jsonMsg.getJSONObject("obj");
        JSONObject data = obj.getJSONObject("data");
        // getInteger gives an Integer, so a missing key fails when it is unboxed to int.
        return data.getInteger(key);

    }
}
