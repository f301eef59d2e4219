/*
 * Keeps the search, connect and card reading of MoFangBluetoothConnectMethod and replaces key
 * loading and PIN entry with calls into the static Controler API. Each of these calls blocks, so
 * both run on a new Thread and report to the given Handler with a Message.
 */
package com.braridex.hrtpayment.connection.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.braridex.hrtpayment.utils.ByteUtils;
import com.braridex.hrtpayment.utils.PubString;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.util.Misc;

import java.util.Arrays;

/***
 * M60 蓝牙刷卡器（魔方 MF 读卡器，com.mf.mpos 驱动）。搜索、连接、读卡与魔方相同；
 * 主密钥和工作密钥装入刷卡器，密码在刷卡器上输入，由刷卡器用 PIN 密钥加密。
 */
public class M60BluetoothConnectMethod extends MoFangBluetoothConnectMethod {

    public M60BluetoothConnectMethod(Context context) {
        super(context);
    }

    /**
     * 主密钥明文下载（16 字节密钥 + 4 字节校验值），PIN/MAC 密钥为主密钥加密的密文（各 16 + 4 字节）
     */
    @Override
    public void loadKey(final Handler handler, final String masterKey, final String pinKey, final String macKey) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The decoded key is split into bytes 0-8 and 8-16 as the two key halves and bytes
                // 16-20 as the check value, so masterKey must decode to at least 16 bytes or
                // copyOfRange throws.
                byte[] tmk = ByteUtils.string2hex(masterKey);
                LoadMainKeyResult mainRet = Controler.LoadMainKey(CommEnum.MAINKEYENCRYPT.PLAINTEXT, CommEnum.KEYINDEX.INDEX0,
                        CommEnum.MAINKEYTYPE.DOUBLE, Arrays.copyOfRange(tmk, 0, 8), Arrays.copyOfRange(tmk, 8, 16),
                        Arrays.copyOfRange(tmk, 16, 20));
                // Success needs both a NOERROR link result and the reader's own load flag. The
                // working keys are sent only after the main key has loaded.
                boolean loaded = mainRet.commResult.equals(CommEnum.COMMRET.NOERROR) && mainRet.loadResult;
                if (loaded) {
                    // The PIN and MAC key texts are joined and sent as one block, with its length
                    // given in bytes.
                    byte[] workKeys = ByteUtils.string2hex(pinKey + macKey);
                    LoadWorkKeyResult workRet = Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0, CommEnum.WORKKEYTYPE.DOUBLE,
                            workKeys, workKeys.length);
                    loaded = workRet.commResult.equals(CommEnum.COMMRET.NOERROR) && workRet.loadResult;
                }
                Message message = Message.obtain();
                if (loaded) {
                    message.what = 117;
                } else {
                    message.what = 118;
                    message.obj = "密钥加载失败";
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 持卡人在刷卡器上输入密码，返回 PIN 密钥加密的密码块（未输密码时为空）
     */
    @Override
    public void inputPwd(final Handler handler, Activity context, final String pan) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputPinResult pinRet = Controler.InputPin((byte) 6, (byte) 60, pan);
                Message message = Message.obtain();
                // A clean link with key type OK gives INPUT_PASSWORD_COMPLETE. The password is the
                // pin block converted with Misc.hex2asc, or empty when pwdLen is 0. A clean link
                // with any other key type gives TRANS_CANCEL, and a link error gives 114 with a
                // fixed text.
                if (pinRet.commResult.equals(CommEnum.COMMRET.NOERROR) && pinRet.keyType.equals(CommEnum.POSKEYTYPE.OK)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("password", pinRet.pwdLen == 0 ? "" : Misc.hex2asc(pinRet.pinBlock));
                    message.what = PubString.INPUT_PASSWORD_COMPLETE;
                    message.setData(bundle);
                } else if (pinRet.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                    message.what = PubString.TRANS_CANCEL;
                } else {
                    message.what = 114;
                    message.obj = "密码输入失败";
                }
                handler.sendMessage(message);
            }
        }).start();
    }
}
