package com.pax.mposapi;

import java.util.HashMap;

/**
 * All callbacks arrive on newly started worker threads, so UI work has to be posted back to the
 * main thread.
 */
public interface TradeListener {
   /**
    *  交易成功回调函数
    * @param tranCode 交易码EnumTransCode
    * @param result 交易结果hashMap集合
    *
    */
    public void onTransSucceed(int tranCode, HashMap<String, String> result);

    /**
     *
     * @param tranCode 交易码EnumTransCode
     * @param errorCode 返回错误码EnumErrorCode
     * @param resultmsg 返回错误信息
     */
    public void onTransFailed(int tranCode, int errorCode, String resultmsg);

    /**
     *
     * @param transCode 交易码EnumTransCode
     * @param progressCode 进度提示信息EnumProgressCode
     * @param message 交易信息
     *
     */
    public void onProgress(int transCode, int progressCode, String message);

}
