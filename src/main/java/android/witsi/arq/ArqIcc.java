/*
 * Drives a chip card slot on the far end of the link used by the inherited sendRecvMessage, under
 * command type 0x04: presence query, power up, APDU exchange and power down. Each method builds a
 * fresh ArqSimpleTransceiver, sets its timeout, appends the slot id as one byte plus any command
 * data, and decodes the status and payload. Unlike the file operations, replies go straight to
 * getFrameRespond without a check50TypeRespond step. An APDU exchange only makes sense on a slot
 * after iccPowerUp succeeds, and iccPowerDown ends that session.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

public class ArqIcc extends ArqServerFunction {

    public ArqIcc(Context ctx, ArqService arqService) {
        super(ctx, arqService);
    }

    /**
     * Copies 5 status bytes from the reply into status and returns 0; any other outcome after a
     * successful exchange returns -3.
     */
    public int iccPresent(byte[] status) {
        final String TAG = "ArqIcc.iccPresent";
        int ret;
        short respond;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

        // status must hold at least 5 bytes because exactly 5 are copied into its start.
        if (status == null || status.length < 5) {
            if (status == null) {
                Log.e(TAG, "Bad args: status == null");
            } else {
                Log.e(TAG, "Bad args: status.length = " + status.length
                        + " < 5");
            }
            return -2;
        }

        trans.setArqTimeOut();

        ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PRESENT, trans);

        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            respond = trans.getFrameRespond();

            if (respond == ICC_SUCCESS) {
                // A success reply carrying fewer than 5 data bytes falls to the -3 path below.
                ret = trans.getFrameData(status, 0, 5);

                if (ret == 5) {
                    return 0;
                }
            }

            Log.e(TAG, "unknown error: respond = " + respond + "; ret = " + ret);
            ret = -3;
        }

        return ret;
    }

    /**
     * Powers up the slot given by id and copies the card's answer bytes into atrbuf, returning
     * their count.
     */
    public int iccPowerUp(int id, byte[] atrbuf) {
        final String TAG = "ArqIcc.iccPowerUp";
        int ret;
        short respond;
        byte[] bcd;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

        if (atrbuf == null) {
            Log.e(TAG, "Bad args: atrbuf == null");
            return -2;
        }

        trans.setArqTimeOut();

        // Only the low 8 bits of id are sent.
        trans.appendParameter((byte) id);

        ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRUP, trans);

        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            respond = trans.getFrameRespond();

            if (respond == ICC_SUCCESS) {
                // Return length
                bcd = new byte[2];
                ret = trans.getFrameData(bcd, 0, 2);

                if (ret == 2) {
                    // The answer length comes from a 2-byte BCD prefix at position 0, and the
                    // bytes follow from position 2; atrbuf is not sized against this count here.
                    int msglen = (int) ArqConverts.bcd2Dec(bcd, 2);

                    // copy readed data
                    ret = trans.getFrameData(atrbuf, 2, msglen);

                    if (ret == msglen) {
                        return msglen;
                    }
                } else {
                    Log.e(TAG, "Got 2-Bytes BCD failed.");
                }
            }

            // ICC_BADARGS is the peer rejecting the request, and it maps to -2, the same code used
            // for local argument errors.
            if (respond == ICC_BADARGS) {
                Log.e(TAG, "Bad args.");
                ret = -2;
            } else if (respond == ICC_PWRUP_FAIL) {
                Log.e(TAG, "Icc power up failed.");
                ret = -3;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond + "; ret = "
                        + ret);
                ret = -4;
            }
        }

        return ret;
    }

    /**
     * Sends cmdlen bytes of cmdbuf as a command to slot id and copies the response into recbuf,
     * returning the response length.
     */
    public int iccApdu(int id, byte[] cmdbuf, int cmdlen, byte[] recbuf) {
        final String TAG = "ArqIcc.iccApdu";
        int ret;
        short respond;
        byte[] bcd;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

        // Only the first cmdlen bytes are sent, so cmdbuf may be longer than cmdlen.
        if (cmdbuf == null || cmdbuf.length < cmdlen) {
            if (cmdbuf == null) {
                Log.e(TAG, "Bad args: cmdbuf == null.");
            } else {
                Log.e(TAG, "Bad args: cmdbuf.length = " + cmdbuf.length
                        + "; cmdlen = " + cmdlen);
            }
            return -2;
        }

        if (recbuf == null) {
            Log.e(TAG, "Bad args: recbuf == null.");
            return -2;
        }

        trans.setArqTimeOut();

        trans.appendParameter((byte) id);
        // The request layout is the id byte, a 2-byte BCD length, then the command bytes.
        trans.appendParameterDec2Bcd(cmdlen, 2);
        trans.appendParameter(cmdbuf, cmdlen);

        ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_APDU, trans);

        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            respond = trans.getFrameRespond();

            if (respond == ICC_SUCCESS) {
                // Return length
                bcd = new byte[2];
                ret = trans.getFrameData(bcd, 0, 2);

                if (ret == 2) {
                    // As in iccPowerUp, the response length is a BCD prefix and the data starts at
                    // position 2; a short copy with success status returns -4.
                    int reclen = (int) ArqConverts.bcd2Dec(bcd, 2);

                    // copy readed data
                    ret = trans.getFrameData(recbuf, 2, reclen);

                    if (ret == reclen) {
                        return reclen;
                    }
                } else {
                    Log.e(TAG, "Got 2-Bytes BCD failed.");
                }
            }

            if (respond == ICC_BADARGS) {
                Log.e(TAG, "Bad args.");
                ret = -2;
            } else if (respond == ICC_APDU_FAIL) {
                Log.e(TAG, "apdu operation failed.");
                ret = -3;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond + "; ret = "
                        + ret);
                ret = -4;
            }
        }

        return ret;
    }

    /**
     * Needs no buffer, so there is no local argument check; status success gives 0, ICC_BADARGS
     * gives -2, and anything else gives -3.
     */
    public int iccPowerDown(int id) {
        final String TAG = "ArqIcc.iccPowerDown";
        int ret;
        short respond;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();

        trans.setArqTimeOut();

        trans.appendParameter((byte) id);

        ret = sendRecvMessage(CMD_TYPE_ICC, CMD_ICC_PWRDN, trans);

        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            ret = -1;
        } else {
            respond = trans.getFrameRespond();

            if (respond == ICC_SUCCESS) {
                ret = 0;
            } else if (respond == ICC_BADARGS) {
                Log.e(TAG, "Bad args.");
                ret = -2;
            } else {
                Log.e(TAG, "unknown error: respond = " + respond);
                ret = -3;
            }
        }

        return ret;
    }

    // data definition
    private static final byte CMD_TYPE_ICC = (byte) 0x04;

    // The command codes
    private static final byte CMD_ICC_PRESENT = (byte) 0x01;
    private static final byte CMD_ICC_PWRUP = (byte) 0x02;
    private static final byte CMD_ICC_APDU = (byte) 0x03;
    private static final byte CMD_ICC_PWRDN = (byte) 0x04;

    // Respond codes based on the command tag 0x04
    private static final short ICC_SUCCESS = 0x0000;
    /**
     * Failure codes share 0x04, the command type, as their high byte.
     */
    private static final short ICC_BADARGS = 0x0401;
    private static final short ICC_PWRUP_FAIL = 0x0402;
    private static final short ICC_APDU_FAIL = 0x0403;

}
