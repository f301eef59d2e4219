/*
 * Asks the link for the security status under command type CMD_TYPE_SECURITY and returns it as
 * text. A successful reply must carry exactly 8 bytes, which are decoded as GBK into stabuf[0].
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class ArqSecurity extends ArqServerFunction {
    private static final byte CMD_TYPE_SECURITY = 0x07;
    private static final byte CMD_GET_STATUS    = 0x01;

    private static final short SECURITY_FAILED  = 0x0701;
    private static final short SECURITY_SUCCESS = 0x0000;

    public ArqSecurity(Context ctx, ArqService service) {
        super(ctx, service);
    }

    /**
     * Returns 0 with the status stored, -2 for a null array, -1 when the exchange fails, and -3
     * for SECURITY_FAILED. Any other code gives -4, and so does a success reply whose payload is
     * not exactly 8 bytes. stabuf needs at least one element.
     */
    public int getStatus(String[] stabuf) {
        final String TAG = "ArqSecurity.getStatus";
        int ret = -1;
        byte [] tmp_buf = new byte[16];
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

        if (stabuf == null) {
            Log.e(TAG, "Bad args: stabuf == null.");
            return -2;
        }

        trans.setArqTimeOut();
        ret = sendRecvMessage(CMD_TYPE_SECURITY, CMD_GET_STATUS, trans);

        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            return -1;
        } else {
            short respond = trans.getFrameRespond();
            if (respond == SECURITY_SUCCESS) {
                ret = trans.getFrameDataLen();
                int len = 8;
                if (ret == len) {
                    ret = trans.getFrameData(tmp_buf, 0, len);
                    if (ret == len) {
                        try {
                            stabuf[0] = new String(tmp_buf, 0, len, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                } else {
                    Log.e(TAG, "Frame data length = " + ret + " != " + len);
                }
            }

            // A success reply with a wrong length also ends up here. Because it is not
            // SECURITY_FAILED it returns -4, and the log shows the length that was reported or
            // read.
            if (respond == SECURITY_FAILED) {
                Log.e(TAG, "get security status failed.");
                return -3;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
                return -4;
            }
        }
    }
}
