/*
 * Drives an EMV kernel through the ArqServerFunction message channel. Each call builds an
 * ArqSimpleTransceiver frame carrying command type 0xE0 and a sub-command byte, then either sends
 * it one-way with sendMessage or waits for a reply with sendRecvMessage and reads it back from the
 * same transceiver. startEmv opens a transaction, the resp* methods answer notices the device
 * raises during it, the req* methods push user actions and check the reply code, and stopEmv or
 * abortEmv end it. The optional listener is registered after the one-way startEmv and after the
 * PIN and amount notices are answered. It is unregistered by the stop, abort, completion and
 * getLogFmt calls. Methods return 0, or a length in getEmvData, on success; they return -1 when
 * sending fails, -2 mostly for rejected arguments, and other negative codes for device-reported
 * errors.
 */
package android.witsi.arq;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;

public class ArqEmvLib extends ArqServerFunction
{
    //EMVLIB
    private final static byte CMD_TYPE_EMVLIB                   = (byte)0xE0;
    /**
     * Request codes from this side: all except the one-way startEmv are sent with sendRecvMessage
     * and their reply code is checked.
     */
    private final static byte CMD_START_EMV                     = 0x01;
    private final static byte CMD_STOP_EMV                      = 0x02;
    private final static byte CMD_GET_EMV_DATA                  = 0x03;

    /**
     * Answer codes for device notices; each answer is sent one-way and its payload begins with
     * EMVLIB_SUCCESS as a short, followed by any answer bytes.
     */
    private final static byte RSPD_PWDN_NFC_NOTICE              = 0x04;
    private final static byte RSPD_DISP_PROMPT_DIALOG           = 0x05;
    private final static byte RSPD_CONFIRM_DIALOG               = 0x06;
    private final static byte RSPD_SELECT_ACCOUNT_DIALOG        = 0x07;
    private final static byte RSPD_BANK_REFER_DIALOG            = 0x08;
    private final static byte RSPD_APPLIST_SELECT_DIALOG        = 0x09;
    private final static byte RSPD_CREDENTIALS_CONFIRM_DIALOG   = 0x0A;
    private final static byte RSPD_PIN_INPUT_NOTICE              = 0x0B;
    private final static byte RSPD_PIN_NUMBER_NOTICE            = 0x0C;
    private final static byte RSPD_PIN_INPUT_DONE_NOTICE        = 0x0D;
    private final static byte CMD_REQUEST_PIN_INPUT_DONE        = 0x0E;
    private final static byte RSPD_INPUT_MONEY_NOTICE           = 0x0F;
    private final static byte CMD_REQUEST_INPUT_MONEY_DONE      = 0x10;
    private final static byte RSPD_INPUT_MONEY_DONE_NOTICE      = 0x11;
    private final static byte RSPD_INPUT_MONEY_VALUE_NOTICE     = 0x12;
    private final static byte CMD_EMV_GET_LOG_FMT               = 0x13;
    private final static byte CMD_EMV_GET_LOG_DATA              = 0x14;
    /**
     * Response codes read back with getFrameRespond. getLogFmt and getLogData map each one to its
     * own negative status, and getEmvData maps EMVLIB_GET_DATA_FAILED to -3.
     */
    private final static short EMVLIB_LOAD_FAILED               = -8191;
    private final static short EMVLIB_GET_DATA_FAILED           = -8190;
    private final static short EMVLIB_COMMON_GET_LOG_FMT_FAIL      = -8189;
    private final static short EMVLIB_COMMON_GET_LOG_NULL          = -8188;
    private final static short EMVLIB_COMMON_GET_LOG_RECROD_FAIL   = -8187;
    /**
     * A zero response code means success; the same value is written as the leading short of every
     * RSPD_ answer.
     */
    private final static short EMVLIB_SUCCESS = 0x00;

    /**
     * Each enum is sent as its ordinal byte, so constant order is part of the wire format. For
     * example, ConfirmRes ENTER goes out as 1 and AccountSelRes Credit as 4, and reordering a list
     * changes what the device receives.
     */
    public enum ConfirmRes implements Serializable {ESC, ENTER}
    public enum IssReqRes implements Serializable {CANCEL, ACCEPT, DENIAL}
    public enum AccountSelRes implements Serializable {CANCEL, Default, Savings, Cheque_Debit, Credit}
    public enum TransRes implements Serializable {TRAN_OTHER, TRAN_ACCEPT}

    /**
     * Listener registered under the EMV command type. It stays null when the two-argument
     * constructor is used, which turns every register and unregister call into a no-op.
     */
    private ArqReceiverListener mListener;

    public ArqEmvLib(Context context, ArqService arqService, ArqReceiverListener l) {
        super(context, arqService);
        mListener = l;
    }

    /**
     * Without a listener, startEmv and the notice answers still send their frames, but nothing is
     * registered to receive later notices.
     */
    public ArqEmvLib(Context context, ArqService arqService) {
        super(context, arqService);
    }

    /**
     * Registers mListener for frames of command type 224, so the notices that follow a one-way
     * startEmv reach it; this runs only after the send succeeded.
     */
    private void registerAll() {
        if (mListener != null) {
            registerListener(mListener, CMD_TYPE_EMVLIB & 0xFF);
        }
    }

    /**
     * Makes the same registration, here after respInputAmountNotice has been sent successfully.
     */
    private void registerInputAmt() {
        if (mListener != null) {
            registerListener(mListener, CMD_TYPE_EMVLIB & 0xFF);
        }
    }

    /**
     * Makes the same registration again, here after respPinInputNotice has been sent successfully.
     */
    private void registerInputPin() {
        if (mListener != null) {
            registerListener(mListener, CMD_TYPE_EMVLIB & 0xFF);
        }
    }
    
    /**
     * Detaches the listener. Besides callers, it runs first in abortEmv, stopEmv,
     * respPinInputDoneNotice, reqPinInputEsc, reqInputAmountDone, respInputAmountDoneNotice and
     * getLogFmt.
     */
    public void unRegisterAll() {
        if (mListener != null) {
            this.unregisterListener(mListener);
        }
    }

    /**
     * One-way start: serialises emvTrans into a 1024-byte scratch buffer, sends it without
     * waiting, and registers the listener only if the send succeeded, so progress then arrives as
     * notices. It returns -2 for null params and -1 on send failure.
     */
    public int startEmv(EmvParam emvTrans) {
        String TAG = "startEmv";
        int status = 0;
        int len;
        byte buf[] = new byte[1024];
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (emvTrans == null) {
            Log.e(TAG, "Bad args: emvTrans == null.");
            status = -2;
        } else {
            // outEmvParam writes from offset 0 and returns the byte count, which decides how much
            // of buf is appended to the frame.
            len = emvTrans.outEmvParam(buf, 0);
            trans.appendParameter(buf, len);
            if (sendMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                registerAll();
            }
        }
        return status;
    }

    /**
     * Blocking start: waits on the reply with a timeout of 120 * 1000 and fills emvRet from its
     * data. It returns -1 on send failure, -2 for null params, or -3 for a non-zero response or a
     * short read. This path registers no listener.
     */
    public int startEmv(EmvParam emvTrans, EmvReturn emvRet)
    {
        String TAG = "startEmv";
        int status = 0;
        int len;
        byte buf[] = new byte[1024];
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (emvTrans == null) {
            Log.e(TAG, "Bad args: emvTrans == null.");
            status = -2;
        } else {
            trans.setArqTimeOut(120 * 1000);
            len = emvTrans.outEmvParam(buf, 0);
            trans.appendParameter(buf, len);
            if (sendRecvMessage(CMD_TYPE_EMVLIB, CMD_START_EMV, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond != EMVLIB_SUCCESS) {
                    status = -3;
                } else { // succeed
                    // The whole data length is requested; if fewer bytes come back, -3 is returned
                    // and emvRet is left untouched.
                    int ret = trans.getFrameDataLen();
                    len = trans.getFrameData(buf, 0, ret);
                    if (len != ret) {
                        status = -3;
                    } else {
                        // Two zero bytes are placed before the frame data, so inEmvReturn parses
                        // from offset 0 a zero pair followed by the reply. For 10 data bytes, tmp
                        // is 12 bytes long.
                        byte tmp[] = new byte[len + 2];
                        tmp[0] = (byte)0x00;
                        tmp[1] = (byte)0x00;
                        System.arraycopy(buf, 0, tmp, 2, len);
                        emvRet.inEmvReturn(tmp, 0);
                    }
                }
            }
        }
        return status;
    }

    /**
     * Sends an empty frame with type and sub-command both 0 and does not wait for a reply. The
     * listener is removed first, so it is detached even if the send fails.
     */
    public int abortEmv()
    {
        String TAG = "abortEmv";
        int status = 0;
        unRegisterAll();
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (sendMessage((byte)0x0, (byte)0x0, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Ends the transaction with two bytes, the card mode ordinal then the TransRes ordinal
     * (TRAN_ACCEPT sends 1), and waits for the reply. The listener is removed before the argument
     * check, so a call with a null argument still detaches it and returns -2.
     */
    public int stopEmv(EmvParam.TransMode cardType, TransRes result)
    {
        String TAG = "stopEmv";
        int status = 0;
        unRegisterAll();
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if ((cardType == null) || (result == null)) {
            Log.e(TAG, "Bad args: (cardType == null) || (result == null)");
            status = -2;
        }
        else {
            trans.setArqTimeOut();
            trans.appendParameter((byte)cardType.ordinal());
            trans.appendParameter((byte)result.ordinal());
            int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_STOP_EMV, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond == EMVLIB_SUCCESS) {
                    Log.e(TAG, "Stop emv Processing success.");
                } else {
                    Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                    status = -3;
                }

            }
        }
        return status;
    }

    /**
     * Requests several two-byte tags in one blocking call, using timeout ms, and copies the
     * returned TLV bytes into tlvBuf. On success it returns the TLV length. It returns -3 when the
     * device reports EMVLIB_GET_DATA_FAILED and -4 for a malformed reply or any other code.
     */
    public int getEmvData(int numOfTag, int[] tagBuf, byte[] tlvBuf, int ms)
    {
        String TAG = "getEmvData";
        int status = 0;
        byte[] bcd = new byte[2];
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        // A null tagBuf passes this check and is treated below as a request with no tags; a
        // non-null tagBuf must hold at least numOfTag entries.
        if ((tagBuf != null) && (tagBuf.length < numOfTag)) {
            Log.e(TAG, "Bad args: " + "tagBuf.length = " + tagBuf.length + " " + "numOfTag = " + numOfTag);
            status = -2;
        } else if (tlvBuf == null) {
            Log.e(TAG, "Bad args: tlvBuf = null");
            status = -2;
        } else {
            if (tagBuf == null) {
                Log.e(TAG, "Warn: tagBuf == null, set numOfTag to 0");
                numOfTag = 0;
            }
            trans.setArqTimeOut(ms);
            // The count goes out as one byte, so it must stay within 0 to 255; a count of 256
            // would be sent as 0.
            trans.appendParameter((byte)numOfTag);
            for (int tagIndex = 0; tagIndex < numOfTag; tagIndex++) {
                // Each tag is split big-endian into two bytes, so 0x9F26 goes out as 0x9F then
                // 0x26; any bits above the low 16 are dropped.
                trans.appendParameter((byte)((tagBuf[tagIndex] & 0xFF00) >> 8)); // tag high byte.
                trans.appendParameter((byte)(tagBuf[tagIndex] & 0x00FF)); // tag low byte.
            }
            int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_GET_EMV_DATA, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond == EMVLIB_SUCCESS) {
                    // Reply data starts with a two-byte BCD length, which caps msglen at 9999; the
                    // TLV bytes follow it.
                    ret = trans.getFrameData(bcd, 0, 2);
                    if (ret != 2) {
                        Log.e(TAG, "Got 2-Bytes BCD failed.");
                        Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                        status = -4;
                    } else {
                        int msglen = (int)ArqConverts.bcd2Dec(bcd, 2);
                        // The size check comes before the copy, so an undersized tlvBuf returns -2
                        // without reading the TLV bytes.
                        if (tlvBuf.length < msglen) {
                            Log.e(TAG, "Bad args: tlvBuf.length < msglen");
                            status = -2;
                        } else {
                            ret = trans.getFrameData(tlvBuf, 2, msglen);
                            if (ret != msglen) {
                                Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                                status = -4;
                            } else {
                                status = msglen;
                            }
                        }
                    }
                } else if (respond == EMVLIB_GET_DATA_FAILED) {
                    Log.i(TAG, "get emv data failed.");
                    status = -3;
                } else {
                    Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                    status = -4;
                }
            }
        }
        return status;
    }

    /**
     * Acknowledges the NFC power-down notice with only the success short; no reply is awaited.
     */
    public int respNfcPwrDnNotice()
    {
        String TAG = "respNfcPwrDnNotice";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PWDN_NFC_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Acknowledges the prompt dialog notice with only the success short; no reply is awaited.
     */
    public int respDisplayPromptDialog()
    {
        String TAG = "respDisplayPromptDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_DISP_PROMPT_DIALOG, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Answers a confirm dialog with the success short plus one byte: 0 for ESC or 1 for ENTER. A
     * null choice returns -2 and sends nothing.
     */
    public int respConfirmDialog(ConfirmRes confirm)
    {
        String TAG = "respConfirmDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (confirm == null) {
            Log.e(TAG, "Bad args: confirm = " + confirm);
            status = -2;
        } else {
            trans.appendParameter((short)EMVLIB_SUCCESS);
            trans.appendParameter((byte)confirm.ordinal());
            if (sendMessage(CMD_TYPE_EMVLIB, RSPD_CONFIRM_DIALOG, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            }
        }
        return status;
    }

    /**
     * Sends the chosen account as its ordinal, from 0 for CANCEL up to 4 for Credit; null returns
     * -2 without sending.
     */
    public int respAccountSelect(AccountSelRes result) {
        String TAG = "respAccountSelectDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (result == null) {
            Log.e(TAG, "Bad args: result = " + result);
            status = -2;
        } else {
            trans.appendParameter((short)EMVLIB_SUCCESS);
            trans.appendParameter((byte)result.ordinal());
            if (sendMessage(CMD_TYPE_EMVLIB, RSPD_SELECT_ACCOUNT_DIALOG, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            }
        }
        return status;
    }

    /**
     * Sends the referral outcome as 0 for CANCEL, 1 for ACCEPT or 2 for DENIAL; null returns -2
     * without sending.
     */
    public int respReferBank(IssReqRes result)
    {
        String TAG = "respReferBankDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (result == null) {
            Log.e(TAG, "Bad args: result = " + result);
            status = -2;
        } else {
            trans.appendParameter((short)EMVLIB_SUCCESS);
            trans.appendParameter((byte)result.ordinal());
            if (sendMessage(CMD_TYPE_EMVLIB, RSPD_BANK_REFER_DIALOG, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            }
        }
        return status;
    }

    public int respAppListSelect(int result)
    {
        String TAG = "respAppListSelectDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        // The application index must fit one unsigned byte, 0 to 255, because it is sent as a
        // single byte; 256 would otherwise wrap to 0.
        if ((result < 0) || (result > 0xFF)) {
            Log.e(TAG, "Bad args: result = " + result);
            status = -2;
        } else {
            trans.appendParameter((short)EMVLIB_SUCCESS);
            trans.appendParameter((byte)result);
            if (sendMessage(CMD_TYPE_EMVLIB, RSPD_APPLIST_SELECT_DIALOG, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            }
        }
        return status;
    }

    /**
     * Uses the same layout as respConfirmDialog (success short plus ESC or ENTER ordinal), but
     * under the credentials sub-command.
     */
    public int respCredentialsConfirm(ConfirmRes result)
    {
        String TAG = "respCredentialsConfirmDialog";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (result == null) {
            Log.e(TAG, "Bad args: result = " + result);
            status = -2;
        } else {
            trans.appendParameter((short)EMVLIB_SUCCESS);
            trans.appendParameter((byte)result.ordinal());
            if (sendMessage(CMD_TYPE_EMVLIB, RSPD_CREDENTIALS_CONFIRM_DIALOG, trans) < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            }
        }
        return status;
    }

    /**
     * Acknowledges the PIN entry notice with the low bytes of id and psamNo, so id 0x1234 goes out
     * as 0x34. If the send succeeds, it then registers the listener for the PIN input that
     * follows.
     */
    public int respPinInputNotice(int id, int psamNo)
    {
        String TAG = "respPinInputNotice";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        trans.appendParameter((byte)(id & 0x00FF));
        trans.appendParameter((byte)(psamNo & 0x00FF));
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        } else {
            registerInputPin();
        }
        return status;
    }

    /**
     * Acknowledges the PIN digit count notice with only the success short and leaves the listener
     * as it is.
     */
    public int respNumOfPinNotice()
    {
        String TAG = "respNumOfPinNotice";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_NUMBER_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Detaches the listener before acknowledging that PIN entry finished, so it is removed even if
     * the send fails.
     */
    public int respPinInputDoneNotice()
    {
        String TAG = "respPinInputDoneNotice";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        unRegisterAll();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_PIN_INPUT_DONE_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Asks the device to end PIN entry and waits with a timeout of 20. Unlike the other blocking
     * calls, a non-zero response returns -2 here rather than -3.
     */
    public int reqPinInputEsc()
    {
        String TAG = "reqPinInputDone";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        unRegisterAll();
        trans.setArqTimeOut(20);
        int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_PIN_INPUT_DONE, trans);
        if (ret < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        } else {
            short respond = trans.getFrameRespond();
            if (respond != EMVLIB_SUCCESS) {
                Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                status = -2;
            }
        }
        return status;
    }

    /**
     * Acknowledges the amount entry notice and, only if that send succeeds, registers the listener
     * for the amount input that follows.
     */
    public int respInputAmountNotice()
    {
        String TAG = "respInputMoneyNotice";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        } else {
            registerInputAmt();
        }
        return status;
    }

    /**
     * Pushes the amount entry result and waits for the reply: one ordinal byte, then cash and
     * cashback as six BCD bytes each, 13 bytes in all. A non-zero response returns -3.
     */
    public int reqInputAmountDone(ConfirmRes result, double cash, double cashback)
    {
        String TAG = "reqInputMoneyDone";
        int status = 0;
        byte[] bcd = new byte[6];
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        // The listener is removed before the null check, so it is detached even when -2 is
        // returned.
        unRegisterAll();
        if (result == null) {
            Log.e(TAG, "Bad args: result = " + result);
            status = -2;
        } else {
            trans.setArqTimeOut();
            trans.appendParameter((byte)result.ordinal());
            // The amount is scaled by 100 and rounded to the nearest unit, so 12.34 becomes 1234
            // and 12.349 becomes 1235. Six BCD bytes hold 12 digits.
            ArqConverts.dec2Bcd(Math.round(cash * 100), bcd, 0, 6);
            trans.appendParameter(bcd, 6);
            // Cashback uses the same scaling, so 1.5 goes out as 150.
            ArqConverts.dec2Bcd(Math.round(cashback * 100), bcd, 0, 6);
            trans.appendParameter(bcd, 6);
            int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_REQUEST_INPUT_MONEY_DONE, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond != EMVLIB_SUCCESS) {
                    Log.e(TAG, "serious error: " + "respond = " + respond + "; " + "ret = " + ret);
                    status = -3;
                } else {
                    Log.e(TAG, "request Money input done success.");
                }
            }
        }
        return status;
    }

    /**
     * Reports the entered amounts without a result byte: the success short, then cash and cashback
     * in the same six-byte BCD form as reqInputAmountDone. For example, 5.5 is sent as 550.
     */
    public int respInputAmountDoneNotice(double cash, double cashback)
    {
        String TAG = "respInputMoneyDoneNotice";
        int status = 0;
        byte[] bcd = new byte[6];
        unRegisterAll();
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        ArqConverts.dec2Bcd(Math.round(cash * 100), bcd, 0, 6);
        trans.appendParameter(bcd, 6);
        ArqConverts.dec2Bcd(Math.round(cashback * 100), bcd, 0, 6);
        trans.appendParameter(bcd, 6);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_DONE_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Acknowledges the amount value notice with only the success short.
     */
    public int respInputAmountValue()
    {
        String TAG = "respInputMoneyValue";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        trans.appendParameter((short)EMVLIB_SUCCESS);
        if (sendMessage(CMD_TYPE_EMVLIB, RSPD_INPUT_MONEY_VALUE_NOTICE, trans) < 0) {
            Log.e(TAG, "IO Error!");
            status = -1;
        }
        return status;
    }

    /**
     * Fetches the log format for the given type with a blocking call and stores it in outLog,
     * together with outLog's current trans mode. Device codes map to -3 for load failure, -5 for
     * an empty log, -6 for a format failure and -7 for anything else. -2 covers null arguments and
     * a non-zero setLogFmt result.
     */
    public int getLogFmt(ArqEmvCommon.LogType type, PbocLog outLog)
    {
        String TAG = "ArqEmvLiB.getLogFmt";
        int status = 0;
        unRegisterAll();
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if ((type == null) || (outLog == null)) {
            Log.e(TAG, "Bad args: type == null|| outLog == null");
            status = -2;
        } else {
            trans.setArqTimeOut();
            trans.appendParameter((byte)type.ordinal());
            int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_FMT, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond != EMVLIB_SUCCESS) {
                    if (respond == EMVLIB_LOAD_FAILED) {
                        Log.e(TAG, "emv load fail.");
                        status = -3;
                    } else if (respond == EMVLIB_COMMON_GET_LOG_NULL) {
                        Log.e(TAG, "log is null.");
                        status = -5;
                    } else if (respond == EMVLIB_COMMON_GET_LOG_FMT_FAIL) {
                        Log.e(TAG, "get log fmt failed.");
                        status = -6;
                    } else {
                        Log.e(TAG, "other error: " + "respond = " + respond + "; " + "ret = " + ret);
                        status = -7;
                    }
                } else {
                    byte[] logNum = new byte[1];
                    byte[] fmtLen = new byte[1];
                    byte[] fmtBuf = new byte[256];
                    // Reply data is read in order: the log count byte, then the format length
                    // byte, then that many format bytes.
                    trans.getFrameData(logNum, 0, 1);
                    trans.getFrameData(fmtLen, 1, 1);
                    // Masking the length to 0..255 keeps it within the 256-byte fmtBuf; a length
                    // byte of 0x80 is read as 128 rather than -128.
                    trans.getFrameData(fmtBuf, 2, (int)(fmtLen[0] & 0x00FF));
                    if (outLog.setLogFmt(type, outLog.getTransMode(),
                                             logNum[0], fmtBuf, (int)(fmtLen[0] & 0x00FF)) != 0) {
                        Log.e(TAG, "set log fmt err.");
                        status = -2;
                    }
                }
            }
        }
        return status;
    }

    /**
     * Fetches one record for the log type already held by outLog, so outLog must carry the type to
     * query; the listener is not touched here. Device codes map to -3 for load failure, -5 for a
     * record failure and -6 for others.
     */
    public int getLogData(int index, PbocLog outLog)
    {
        String TAG = "ArqEmvLiB.getLogData";
        int status = 0;
        ArqSimpleTransceiver trans = new ArqSimpleTransceiver();
        if (outLog == null) {
            Log.e(TAG, "Bad args: mode == null || outLog == null");
            status = -2;
        } else {
            trans.setArqTimeOut();
            trans.appendParameter((byte)outLog.getLogType().ordinal());
            // index goes out as one byte, so 256 is sent as 0 and -1 as 255.
            trans.appendParameter((byte)index);
            int ret = sendRecvMessage(CMD_TYPE_EMVLIB, CMD_EMV_GET_LOG_DATA, trans);
            if (ret < 0) {
                Log.e(TAG, "IO Error!");
                status = -1;
            } else {
                short respond = trans.getFrameRespond();
                if (respond != EMVLIB_SUCCESS) {
                    if (respond == EMVLIB_LOAD_FAILED) {
                        Log.e(TAG, "emv load fail.");
                        status = -3;
                    } else if (respond == EMVLIB_COMMON_GET_LOG_RECROD_FAIL) {
                        Log.e(TAG, "get log data failed.");
                        status = -5;
                    } else {
                        Log.e(TAG, "other error: " + "respond = " + respond + "; " + "ret = " + ret);
                        status = -6;
                    }
                } else {
                    byte[] fmtLen = new byte[1];
                    byte[] fmtBuf = new byte[256];
                    // Reply data is a length byte followed by that many record bytes; the length
                    // is masked to 0..255 so the read fits fmtBuf.
                    trans.getFrameData(fmtLen, 0, 1);
                    trans.getFrameData(fmtBuf, 1, (int)(fmtLen[0] & 0x00FF));
                    if (outLog.setLogData(fmtBuf, fmtLen[0]) != 0) {
                        Log.e(TAG, "set log data err.");
                        status = -2;
                    }
                }
            }
        }
        return status;
    }
}
