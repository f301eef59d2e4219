/*
 * Builds and queues HTTP requests to a set of server endpoints through the app's shared Volley
 * queue, and returns before any reply arrives. Each public method picks a URL (fixed in the code,
 * read from Constant, or passed in by the caller) and hands it, with the caller's listeners, to
 * one of four private senders. sendToServer wraps the payload as {"header": ..., "body": ...},
 * sendToServerNoHead wraps it as {"body": ...}, sendToServer_old posts the payload unchanged, and
 * sendToTransServer_old posts a form-encoded map and expects a string reply. Every sender first
 * passes the URL through changeUrl, which may replace the host depending on Constant.HOSTID.
 * Replies and errors reach the caller only through the listener and the error listener.
 */
package com.braridex.common.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrariDexVolleyApi {

    private static final String TAG = "king";


    /**
     * The boolean only reports whether the envelope could be built. True means the request was
     * queued, not that the server accepted it. The server's answer arrives later through listener
     * or errorListener.
     */
    private static boolean sendToServer(JSONObject jsonRequest, Context context, String Url,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject();

        try {
            // 设置头
            jsonObject.put("header", packageJsonHeader(context));
            jsonObject.put("body", jsonRequest);

        } catch (Exception e) {
            // A failing put returns false before anything is logged or queued, so neither of the
            // caller's listeners will ever be called for this request.
            return false;
        }

        // Logs the whole envelope, header included, and does so before the URL is rewritten.
        LogUtils.iking(jsonObject.toString());
        Url = changeUrl(Url);

        // The rewritten URL, not the one the caller passed, is the one used for the queued
        // request. The listener receives the reply as a parsed JSONObject.
        VolleySingleton.getInstance(context).addJsonObjectRequest(listener,
                errorListener, jsonObject, Url);
        return true;
    }
    /**
     * Same flow as sendToServer but with no header object, for endpoints that expect only {"body":
     * ...}.
     */
    private static boolean sendToServerNoHead(JSONObject jsonRequest, Context context, String Url,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("body", jsonRequest);
        } catch (Exception e) {
            return false;
        }

        LogUtils.iking(jsonObject.toString());
        Url = changeUrl(Url);

        VolleySingleton.getInstance(context).addJsonObjectRequest(listener,
                errorListener, jsonObject, Url);
        return true;
    }

    /**
     * JSON keys that packageJsonHeader writes into the request header.
     */
    private static final String HEADER_ID = "agent_id", HEADER_VER = "version_no",
            HEADER_CHANNEL = "channel", USER_ID = "user_id", TOKEN_ID = "token_id";

    /**
     * Sends the caller's object as the entire request body with no envelope, so jsonRequest must
     * already have the shape the endpoint expects. Unlike the other JSON senders it never returns
     * false.
     */
    private static boolean sendToServer_old(JSONObject jsonRequest, Context context, String url,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        VolleySingleton.getInstance(context).getRequestQueue();

        // jsonRequest is dereferenced here, so a null argument throws before any request is
        // queued.
        LogUtils.iking(jsonRequest.toString());
        url = changeUrl(url);

        VolleySingleton.getInstance(context).addJsonObjectRequest(listener,
                errorListener, jsonRequest, url);

        return true;
    }

    /**
     * Posts the map as form fields and hands the raw String reply to listener. The anonymous
     * request keeps a reference to the map and reads it through getParams when Volley builds the
     * body, so the caller's later changes to the map can still be sent. Its keys and values must
     * be Strings to fit the Map<String, String> that getParams returns.
     */
    private static boolean sendToTransServer_old(final HashMap map, Context context, String Url,
                                                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
        RequestQueue mRequestQueue = VolleySingleton.getInstance(context)
                .getRequestQueue();
        Url = changeUrl(Url);
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                Url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return map;
            }
        };
        // Each attempt may wait up to 2,000,000 ms, about 33 minutes. A backoff multiplier of 1f
        // keeps that timeout from growing between attempts.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(2000000, -1, 1f));

        mRequestQueue.add(jsObjRequest);
        return true;
    }

    /**
     * 组json格式数据 头
     *
     * @param context
     * @return
     */
    public static org.json.JSONObject packageJsonHeader(Context context) {
        // Header fields: channel is always "android". agent_id is Constant.AGENT_ID turned into a
        // string by concatenation, so a number 7 becomes "7". version_no comes from getVersion,
        // and token_id is sent as an empty string. If any put throws, the method returns null and
        // sendToServer sends the request without a header.
        org.json.JSONObject headerObject = new org.json.JSONObject();
        try {
            headerObject.put(HEADER_CHANNEL, "android");
            headerObject.put(HEADER_ID, Constant.AGENT_ID + "");
            headerObject.put(HEADER_VER, getVersion(context));
            headerObject.put(TOKEN_ID, "");
        } catch (Exception e) {
            e.printStackTrace();
            headerObject = null;
        }
        return headerObject;
    }

    public static String getVersion(Context context) {
        // Reads versionName from this app's own package info. If the lookup throws
        // NameNotFoundException, "1.00" is used instead.
        String version;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "1.00";
        }
        return version;
    }

    public static boolean loan(Context context, JSONObject jsonRequest,
                               Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener) {


        // Fixed endpoint, sent inside the header/body envelope.
        String Url = "https://mpos.merchant.example/CubeMPOSConsole/credit/sendEmail.do";

        return sendToServer(jsonRequest, context, Url, listener, errorListener);
    }


    public static boolean GoodsDisplay(Context context, JSONObject jsonRequest,
                                       Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener, String Url) {

        // The caller supplies the URL, and the payload is sent raw with no envelope.
        // KeepDevice_Token below works the same way.
        return sendToServer_old(jsonRequest, context, Url, listener, errorListener);
    }

    public static boolean KeepDevice_Token(Context context, JSONObject jsonRequest,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener, String url) {
        return sendToServer_old(jsonRequest, context, url, listener, errorListener);
    }


    /**
     * 登陆
     *
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean loginDuiZhang(Context context, HashMap jsonRequest,
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener) {
        // This URL comes from the reconciliation module's Constant, which needs the Context, and
        // not from the imported Constant used everywhere else. The request is sent as a form post
        // with a String reply.
        String url = com.braridex.reconciliation.utils.Constant.getUserLoginUrl(context);
        return sendToTransServer_old(jsonRequest, context, url, listener,
                errorListener);
    }

    /**
     * 查询t0 权限
     *
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean queryChangeT0Status(Context context, HashMap jsonRequest,
                                              Response.Listener<String> listener,
                                              Response.ErrorListener errorListener) {
        // The URL is computed by a Constant method instead of read from a field, and the request
        // goes out as a form post like the login above.
        String url = Constant.queryChangeToStatus();
        return sendToTransServer_old(jsonRequest, context, url, listener,
                errorListener);
    }


    /**
     * synchronized locks on the class object. Since life is the only synchronized method here, it
     * only keeps concurrent calls to life itself from overlapping, and only while the request is
     * built and queued; the network exchange happens later on Volley's threads.
     */
    public synchronized static boolean life(Context context, JSONObject jsonRequest,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {

        String url = Constant.CreditCardPayment;
        return sendToServer(jsonRequest, context, url, listener, errorListener);

    }

    public static boolean getPermission(Context context, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {

        // Sent raw through sendToServer_old, so jsonRequest is the whole request body.
        String url = "https://mpos.merchant.example/CubeMPOSConsole/merEmployee/queryEmployeeMenu.do";
        return sendToServer_old(jsonRequest, context, url, listener, errorListener);
    }


    public static boolean insertCreditCardInfo(Context context, JSONObject jsonRequest,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {

        // Fixed endpoint with envelope. deleteCard, queryBank and queryCardList below follow the
        // same pattern, each with its own path.
        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/insertCreditCardInfo.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean deleteCard(Context context, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/deleteCard.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean queryBank(Context context, JSONObject jsonRequest,
                                    Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/creditCard/queryBank.do";

        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    public static boolean queryCardList(Context context, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/queryCardList.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean isPrintTicket(Context context, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener, String url) {
        // The caller picks the URL. The request is still wrapped in header and body.
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    public static boolean login(Context context, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/merchant/merlogin.do";
        // The older login sends the payload raw. new_login below sends the envelope, so the same
        // jsonRequest does not produce the same request body in both.
        return sendToServer_old(jsonRequest, context, url, listener, errorListener);
    }


    /**
     * 新登陆接口
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean new_login(Context context, JSONObject jsonRequest,
                                Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {

        // Uses the Constant URL and the header/body envelope.
        String url = Constant.NEW_LOGIN_URL;
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean huiRebateReport(Context context, JSONObject jsonRequest,
                                          Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/report/merHMD/huiRebateReport.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    public static boolean findbank(Context context, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {

        // Constant supplies the URL and the payload is wrapped in the envelope. getBinBnak further
        // down does the same.
        String url = Constant.FIND_BANK;
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static void queryDishes(Context context, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/food/dish/queryCategory.do";
        // These void wrappers drop sendToServer's result. If the envelope cannot be built, nothing
        // is queued and neither listener fires, so the caller gets no signal at all.
        sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    public static void addDishes(Context context, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/food/dish/addCategory.do";
        sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static void handleCategory(Context context, JSONObject jsonRequest,
                                      Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener, String url) {
        // The caller passes the URL, so one method can serve several category operations.
        // updateDeleteDish works the same way for dishes.
        sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static void dishShowList(Context context, JSONObject jsonRequest,
                                    Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {

        String url = "https://mpos.merchant.example/CubeMPOSConsole/food/dish/queryAllDishes.do";
        sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    public static void updateDeleteDish(Context context, JSONObject jsonRequest,
                                        Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener, String url) {

        sendToServer(jsonRequest, context, url, listener, errorListener);

    }

    public static boolean getBinBnak(Context context, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String url = Constant.GET_BIN_BANK;
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean getMid(Context context, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String url = Constant.GET_MID;
        // Unlike most Constant-based wrappers, this one sends the payload raw through
        // sendToServer_old.
        return sendToServer_old(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean orderSetting(Context context, JSONObject jsonRequest,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        // orderSetting and queryGetTableType below share the same path prefix and both use the
        // envelope.
        String url = "https://mpos.merchant.example/CubeMPOSConsole/order/rule/addRule.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean queryGetTableType(Context context, JSONObject jsonRequest,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = "https://mpos.merchant.example/CubeMPOSConsole/order/rule/queryRule.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean queryLatestUserNo(Context context, JSONObject jsonRequest,
                                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/queryLatestUserNo.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    public static boolean queryTrans(Context context, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/queryTrans.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    /**
     * 申请返现
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean applyRebate(Context context, JSONObject jsonRequest,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener
            , String url) {
         // The URL comes from the caller even though the method is named for one operation.
         return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    /**
     * 获取通知
     *
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean getNotice(Context context, final JSONObject jsonRequest,
                                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // final on jsonRequest only stops the parameter from being reassigned here; the object is
        // still wrapped and sent as-is.
        String url = "https://mpos.merchant.example/CubeMPOSConsole/migrateMpos/queryHYBNotice.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    /**
     * 更新小费状态
     *
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean hmdConsumeCallUpdate(Context context, final JSONObject jsonRequest,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {

        // Fixed endpoint with envelope. The matching query method below uses the same pattern.
        String url = "https://mpos.merchant.example/CubeMPOSConsole/huimaidan/merchant/hmdConsumeCallUpdate.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }


    /**
     * 查询是否有小费
     *
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean hmdConsumeCallUQuery(Context context, final JSONObject jsonRequest,
                                               Response.Listener<JSONObject> listener,
                                               Response.ErrorListener errorListener) {
        String url = "https://mpos.merchant.example/CubeMPOSConsole/huimaidan/merchant/hmdConsumeCallUQuery.do";
        return sendToServer(jsonRequest, context, url, listener, errorListener);
    }

    /**
     * 设置商户授权协议
     * @param context
     * @param jsonRequest
     * @param listener
     * @param errorListener
     * @return
     */
    public static boolean setAgreeAgreement(Context context, JSONObject jsonRequest,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener ) {
        String url = Constant.SET_AGREE_AGREEMENT;
        // The only wrapper that uses sendToServerNoHead, so the server sees a body with no agent,
        // version or channel fields.
        return sendToServerNoHead(jsonRequest, context, url, listener, errorListener);
    }



    private static String changeUrl(String Url) {

        // When Constant.HOSTID equals "1", the URL is only logged and returned unchanged.
        LogUtils.dking("Request URL====" + Url);
        try {
            String tempStr = "";
            // With any other HOSTID, the path after the host is kept and put behind
            // Constant.URL_POS1 instead.
            if (!Constant.HOSTID.equals("1")) {
                if (Url.contains("com") && Url.contains("hyb")) {
                    int index = Url.indexOf("com");
                    tempStr = Url.substring(index + 3, Url.length());
                } else if (Url.contains("cn") && Url.contains("hyb")) {
                    int index = Url.indexOf("cn");
                    tempStr = Url.substring(index + 2, Url.length());
                }
                // If neither branch matched, tempStr is still "" and the URL becomes URL_POS1 with
                // no path.
                Url = Constant.URL_POS1 + tempStr;
                LogUtils.dking("双域名=====切换成功===========");
                LogUtils.dking("http url 切换后Url= " + Url + ";====状态值：===" + Constant.HOSTID);

            }
        } catch (Exception e) {

            // Any exception, for example a null Url or HOSTID, is logged and swallowed. Url keeps
            // the value it had when the exception was thrown, which is the caller's original value
            // if it came before the reassignment.
            LogUtils.dking("双域名切换异常================");
        }

        return Url;

    }


}
