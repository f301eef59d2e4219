/*
 * Parses server JSON replies into model lists. Each parser reads a top-level "data" array and
 * builds one model per entry. getjson and getlank read one string field per entry, skip short
 * values, and throw JSONException when a key is missing. QueryType flattens a two-level category
 * tree into a list of beans. It catches every exception and returns whatever it built before the
 * failure.
 */
package com.braridex.member.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.braridex.member.model.CityMsg;
import com.braridex.member.model.Landmark;
import com.braridex.member.model.QueryTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Each kept entry becomes a CityMsg whose name is the raw "cityArry" string.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static List<CityMsg> getjson(String result) throws JSONException{
        List<CityMsg> list_msg = new ArrayList<CityMsg>();

        JSONObject root = new JSONObject(result);
        JSONArray data = root.getJSONArray("data");
        for(int i = 0; i<data.length();i++){
            JSONObject obj = data.getJSONObject(i);
            // Prints to standard output for every entry, even when the entry is later skipped.
            System.out.println("长度"+obj.getString("cityArry").length());
            System.out.println("长度===="+obj.getString("cityArry"));

            // Values of two characters or fewer are dropped; a value of "[]" has length 2, so it
            // adds nothing.
            if(obj.getString("cityArry").length()>2){
                CityMsg msg = new CityMsg();
                msg.setCityName(obj.getString("cityArry"));
                list_msg.add(msg);
            }

        }
        return list_msg;
}
	/**
	 * Mirrors getjson but reads "landmarkAarry" and builds Landmark objects under the same length
	 * rule.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static List<Landmark> getlank(String result) throws JSONException{
        List<Landmark> list_msg = new ArrayList<Landmark>();
        JSONObject root = new JSONObject(result);
        JSONArray data = root.getJSONArray("data");
        for(int i = 0; i<data.length();i++){
            JSONObject obj = data.getJSONObject(i);
            if(obj.getString("landmarkAarry").length()>2){
                Landmark msg = new Landmark();
                msg.setLandmarkName(obj.getString("landmarkAarry"));
                list_msg.add(msg);
            }

        }
        return list_msg;
	
	}
	
	/**
	 * Any malformed entry stops the loops, and the list is returned with the beans added so far.
	 */
	public static List<QueryTypeBean> QueryType(Context context,String response){
    	List<QueryTypeBean> list = new ArrayList<QueryTypeBean>();
    	try { 
		JSONObject obj = new JSONObject(response);
			// LogUtils.d has an empty body, so these logging calls produce no output.
			LogUtils.d("lyj", response+"reaponse..............");
		JSONArray arrayData = obj.getJSONArray("data");
		LogUtils.d("lyj", arrayData+"shuju shuju");
		for(int i=0;i<arrayData.length();i++){
			JSONObject jsonObject = arrayData.getJSONObject(i);
			LogUtils.d("lyj", jsonObject+"shuju shujujsonObject1");
			// Each outer entry's "flag" becomes the parent of every bean built from its inner
			// array.
			String parent=jsonObject.getString("flag");
			LogUtils.d("lyj", parent+"flag=parent");
			JSONArray data2= jsonObject.getJSONArray("data");
			// Builds one bean per inner entry, copying "industryName", "ID" and "parentID".
			for(int j=0;j<data2.length();j++){
				QueryTypeBean queryTypeBean = new QueryTypeBean();
				JSONObject jsonObject2 = data2.getJSONObject(j);
				String son = jsonObject2.getString("industryName");
				LogUtils.d("lyj", son+"son");
				String id= jsonObject2.getString("ID");
				LogUtils.d("lyj", id+"id");
				String parent_id= jsonObject2.getString("parentID");
				LogUtils.d("lyj", parent_id+"parent_id");
				queryTypeBean.setParent(parent);
				queryTypeBean.setSon(son);
				queryTypeBean.setID(id);
				queryTypeBean.setParentid(parent_id);
				list.add(queryTypeBean);
			 }

			 }
			} catch (Exception e) {
		  e.printStackTrace();
		}
		
		return list;
    }
}
