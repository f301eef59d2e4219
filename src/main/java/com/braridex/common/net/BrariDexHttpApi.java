/*
 * Turns each reconciliation endpoint call into a form POST whose result comes back as a Handler
 * message. Every public method fetches its URL from Constant and passes it, with the params, to
 * asyncTask_Http. That method posts through BrariDexAsyncHttp.uploadFiles_post. It sends HTTP_OK
 * with the reply stored under HTTP_RESULT, or an empty HTTP_ERR message on failure.
 */
package com.braridex.common.net;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braridex.member.utils.LogUtils;
import com.braridex.reconciliation.utils.Constant;
import com.loopj.android.http.RequestParams;

public class BrariDexHttpApi {

	public final static int HTTP_OK = 0;
	public final static int HTTP_ERR = -1;
	public final static String HTTP_RESULT = "http_result";
	private static String result;

	private static void asyncTask_Http(final Context context, String url,
			RequestParams params, final Handler handler) {
		// A null params becomes an empty RequestParams, because uploadFiles_post calls
		// params.toString() for logging.
		BrariDexAsyncHttp.uploadFiles_post(context, url,
				params == null ? new RequestParams() : params,
				new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {

					@Override
					public void onSuccess(String result) {
						try {
							// Callers check msg.what for HTTP_OK or HTTP_ERR. On success they read
							// the raw reply with getData().getString(HTTP_RESULT).
							Message msg = Message.obtain();
							msg.what = HTTP_OK;
							Bundle bundle = new Bundle();
							bundle.putString(HTTP_RESULT, result);
							msg.setData(bundle);
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
							// If building or sending the message throws, the handler gets HTTP_ERR
							// instead, so the caller still hears back.
							handler.sendEmptyMessage(HTTP_ERR);
							LogUtils.iking("获取数据异常");
						}

					}

					@Override
					public void onFailed(String error) {
						// The error text is not passed on, so the caller sees only the HTTP_ERR
						// code.
						handler.sendEmptyMessage(HTTP_ERR);
					}
				});
	}

	public static void updateAutoToAsset(Context context,
			RequestParams params, Handler handler) {
		// URLs come from the reconciliation Constant, which takes a Context. This is not the
		// member Constant used by BrariDexAsyncHttp.
		String url = Constant.updateAutoToAsset(context);
		asyncTask_Http(context, url, params, handler);
	}

	public static void queryRiskTrade(Context context, RequestParams params,
			Handler handler) {
		String url = Constant.getQueryRiskTrade(context);
		asyncTask_Http(context, url, params, handler);
	}

	public static void withdrawcash(Context context, RequestParams params,
			Handler handler) {
		String url = Constant.getQueryCashWithdrawalUrl(context);
		asyncTask_Http(context, url, params, handler);
	}

	public static void loginReconciliation(Context context,
			RequestParams params, Handler handler) {
		String url = Constant.getUserLoginUrl(context);
		asyncTask_Http(context, url, params, handler);
	}

	public static void withdrawAsset(Context context, RequestParams params,
			Handler handler) {
		String url = Constant.getQueryCashAssetUrl(context);
		asyncTask_Http(context, url, params, handler);
	}

	public static void queryWalletInfo(Context context, RequestParams params,
			Handler handler) {
		String url = Constant.getQueryWalletUrl(context);
		asyncTask_Http(context, url, params, handler);

	}
	
	public static void queryBankCardName(Context context,RequestParams params,
			Handler handler) {
		String url=Constant.getQueryBankCardName(context);
		asyncTask_Http(context, url, params, handler);

	}
}
