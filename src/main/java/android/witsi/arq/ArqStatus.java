/*
 * Sends the status commands of type 0x00 to the device: a mode query (id 0x01), sleep (id 0x02)
 * and reset (id 0x03). Each call builds a fresh ArqSimpleTransceiver with no payload, sets its
 * timeout and passes it to the inherited sendRecvMessage; a negative result becomes -1.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

public class ArqStatus extends ArqServerFunction {
    private static final byte CMD_TYPE_STATUS = (byte) (0x00);
    private static final byte CMD_STATUS_MODE = (byte) (0x01);
    private static final byte CMD_STATUS_SLEEP = (byte) (0x02);
    private static final byte CMD_STATUS_RESET = (byte) (0x03);

    private static final short STATUS_SUCCESS = 0;

    public ArqStatus(Context ctx, ArqService arqService) {
        super(ctx, arqService);
    }

    public int echoWithOutPermission(int timeout) {
        int ret;
        final String TAG = "ArqMisc.echoWithOutPermission";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut(timeout);
        ret = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_MODE, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error! ret = " + ret);
            ret = -1;
        } else {
            // getFrameDataLen excludes the 2-byte respond code, so the mode reply must carry
            // exactly 2 data bytes.
            ret = trans.getFrameDataLen();
            if (ret == 2) {
                // Call success, return data.
                byte[] mode = new byte[2];
                trans.getFrameData(mode, 0, 2);
                // mode[1] is a signed Java byte, so 0x01 to 0x7F return 1 while 0x00 and 0x80 to
                // 0xFF return 0.
                if (mode[1] > 0) {
                    ret = 1;
                } else {
                    ret = 0;
                }
            } else {
                Log.e(TAG, "Got frame data length = " + ret + " != 14");
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Goto sleep.
     * 
     * @return 0 if success, -1 if failed.
     */
    public int Sleep() {
        int ret;
        final String TAG = "ArqMisc.gotoSleep";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        // Sleep and reset wait 10 ms and ignore the reply contents; any non-negative result counts
        // as success.
        trans.setArqTimeOut(10);
        ret = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_SLEEP, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error! ret = " + ret);
            ret = -1;
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * Reset.
     * 
     * @return 0 if success, -1 if failed.
     */
    public int reset() {
        int ret;
        final String TAG = "ArqMisc.reset";
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.setArqTimeOut(10);
        ret = sendRecvMessage(CMD_TYPE_STATUS, CMD_STATUS_RESET, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error! ret = " + ret);
            ret = -1;
        } else {
            ret = 0;
        }

        return ret;
    }
}
