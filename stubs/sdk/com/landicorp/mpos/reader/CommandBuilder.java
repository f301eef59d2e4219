// Stand-in for the Landi mPOS reader SDK (not served by any registry): builds the requests of
// BasicReaderController and splits the replies, written from BasicReaderController's calls (the
// one-letter overloads are how that class calls them). Request layout: see ReaderCommand. Parameter
// tags are this stand-in's own (DFxx) or the EMV tag where one fits; the simulated reader
// (ReaderDevice, behind CommunicationManagerBase) reads the same tags.
package com.landicorp.mpos.reader;

import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeleteAIDParameter;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.UserData;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CommandBuilder {
    // request parameter tags
    public static final String T_SUB_OP = "DF01";
    public static final String T_TIMEOUT = "DF02";
    public static final String T_TEXT1 = "DF03";
    public static final String T_TEXT2 = "DF04";
    public static final String T_LINE = "DF05";
    public static final String T_WAIT_TYPE = "DF06";
    public static final String T_SLOT = "DF07";
    public static final String T_INDEX = "DF08";
    public static final String T_RAW = "DF09";
    public static final String T_HEADER = "DF0A";
    public static final String T_DATE_TIME = "DF0B";
    public static final String T_KEY_INDEX = "DF10";
    public static final String T_KEY_ID = "DF11";
    public static final String T_KEY_DATA = "DF12";
    public static final String T_PAN = "DF13";
    public static final String T_BATCH_NO = "DF14";
    public static final String T_TRACE_NO = "DF15";
    public static final String T_MERCHANT_NAME = "DF16";
    public static final String T_MERCHANT_NO = "DF17";
    public static final String T_TERMINAL_NO = "DF18";

    public CommandBuilder() {
    }

    private static ReaderCommand cmd(long code) {
        return new ReaderCommand(code);
    }

    /** Tag list of a DOL: the tags' bytes one after the other. */
    private static byte[] tagList(List<String> tags) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (tags != null) {
            for (String t : tags) {
                byte[] b = StringUtil.hexStringToBytes(t);
                out.write(b, 0, b.length);
            }
        }
        return out.toByteArray();
    }

    /**
     * Splits a reply into data and the two trailing status bytes; null when it is shorter than
     * the status.
     */
    public BasicResponsePacket f(byte[] reply) {
        if (reply == null || reply.length < 2) {
            return null;
        }
        byte[] data = null;
        if (reply.length > 2) {
            data = new byte[reply.length - 2];
            System.arraycopy(reply, 0, data, 0, data.length);
        }
        return new BasicResponsePacket(data, reply[reply.length - 2], reply[reply.length - 1]);
    }


    public ReaderCommand a() {
        return cmd(BasicReaderController.RESET_DEVICE);
    }

    public ReaderCommand b() {
        return cmd(BasicReaderController.GET_DEVICE_CAPABILITY);
    }

    public ReaderCommand c() {
        return cmd(BasicReaderController.GET_DATE_TIME);
    }

    public ReaderCommand d() {
        return cmd(BasicReaderController.GET_DEVICE_INFO);
    }

    public ReaderCommand e() {
        return cmd(BasicReaderController.TEST_COMMUNICATION_LINK);
    }

    public ReaderCommand f() {
        return cmd(BasicReaderController.CHECK_IC_CARD_ON);
    }

    public ReaderCommand g() {
        return cmd(BasicReaderController.CLEAR_SCREEN_AND_BACKLIGHT_OFF);
    }

    public ReaderCommand h() {
        return cmd(BasicReaderController.BACKLIGHT_OFF);
    }

    public ReaderCommand i() {
        return cmd(BasicReaderController.BACKLIGHT_ON);
    }

    public ReaderCommand j() {
        return cmd(BasicReaderController.CLEAR_SCREEN);
    }

    public ReaderCommand k() {
        return cmd(BasicReaderController.GET_DEVICE_ELECTRICITY);
    }

    public ReaderCommand l() {
        return cmd(BasicReaderController.READ_REVERSAL);
    }

    public ReaderCommand m() {
        return cmd(BasicReaderController.CLEAR_REVERSAL);
    }

    public ReaderCommand n() {
        return cmd(BasicReaderController.CLEAR_AIDS);
    }

    public ReaderCommand o() {
        return cmd(BasicReaderController.EMV_STOP);
    }

    public ReaderCommand p() {
        return cmd(BasicReaderController.QUERRY_KEY_INFO);
    }

    public ReaderCommand q() {
        return cmd(BasicReaderController.ACQUIRE_TERMINAL_AUTHEN_DATA);
    }

    public ReaderCommand r() {
        return cmd(BasicReaderController.ACQUIRE_KEY_LOAD_REQUEST_DATA);
    }

    public ReaderCommand s() {
        return cmd(BasicReaderController.CREATE_KEY_PAIR);
    }

    public ReaderCommand a(String kblayout, List<String> capList, int timeout) {
        return cmd(BasicReaderController.GET_DEVICE_KEYBOARD).put(T_TEXT1, kblayout).put(T_TIMEOUT, timeout);
    }

    public ReaderCommand a(UserData data, int timeout) {
        return cmd(BasicReaderController.SET_USER_DATA).put(T_BATCH_NO, data.getBatchNo()).put(T_TRACE_NO, data.getTraceNo()).put(T_MERCHANT_NAME, data.getMerchantName()).put(T_TIMEOUT, timeout);
    }

    public ReaderCommand a(int tag, int timeout) {
        return cmd(BasicReaderController.GET_USER_DATA).put(T_SUB_OP, tag).put(T_TIMEOUT, timeout);
    }

    public ReaderCommand a(String date) {
        return cmd(BasicReaderController.SET_DATE_TIME).put(T_DATE_TIME, date);
    }

    public ReaderCommand a(MPosTerminalInfo info) {
        return cmd(BasicReaderController.SET_TERMINAL_INFO).put(T_MERCHANT_NO, info.getMerchantNo()).put(T_TERMINAL_NO, info.getTerminalNo());
    }

    public ReaderCommand a(BasicReaderListeners.WaitCardType capList, String kblayout, String cardData, int timeout) {
        return cmd(BasicReaderController.WAITING_CARD).put(T_WAIT_TYPE, (byte) (capList == BasicReaderListeners.WaitCardType.MAGNETIC_IC_CARD_RFCARD ? 0x07 : 0x03)).put(T_TEXT1, kblayout).put(T_TEXT2, cardData).put(T_TIMEOUT, timeout);
    }

    public ReaderCommand a(int timeout) {
        return cmd(BasicReaderController.WAITING_CARD_UNPLUG).put(T_TIMEOUT, timeout);
    }

    public ReaderCommand a(byte type) {
        return cmd(BasicReaderController.POWER_UP_IC_CARD).put(T_SLOT, type);
    }

    public ReaderCommand b(byte slot) {
        return cmd(BasicReaderController.POWER_DOWN_IC_CARD).put(T_SLOT, slot);
    }

    public ReaderCommand a(byte slot, byte[] apdu) {
        return cmd(BasicReaderController.SEND_APDU).put(T_SLOT, slot).put(T_RAW, apdu);
    }

    public ReaderCommand c(byte level) {
        return cmd(BasicReaderController.SET_BACKLIGHT_LEVEL).put(T_SUB_OP, level);
    }

    public ReaderCommand a(int mode, int line, String msg, boolean timeOut, int timeOutValue) {
        return cmd(BasicReaderController.DISPLAY_LINES).put(T_SUB_OP, mode).put(T_LINE, line).put(T_TEXT1, msg).put(T_TIMEOUT, timeOut ? timeOutValue : 0);
    }

    public ReaderCommand a(ArrayList<MPosScreenLine> lines, boolean waitKey, int waitTime) {
        return cmd(BasicReaderController.DISPLAY_LINES_LIST).put(T_TIMEOUT, waitTime);
    }

    public ReaderCommand b(int val) {
        return cmd(BasicReaderController.BEEP).put(T_SUB_OP, val);
    }

    public ReaderCommand c(int on) {
        return cmd(on == 1 ? BasicReaderController.LIGHT_ON : BasicReaderController.LIGHT_OFF).put(T_SUB_OP, on);
    }

    public ReaderCommand a(int timeOut, ArrayList<MPosPrintLine> lines) {
        return cmd(BasicReaderController.PRINT).put(T_TIMEOUT, timeOut);
    }

    public ReaderCommand b(byte index, byte[] x509Key) {
        return cmd(BasicReaderController.LOAD_X509_CRT).put(T_KEY_INDEX, index).put(T_KEY_DATA, x509Key);
    }

    public ReaderCommand d(byte publicKeyIndex) {
        return cmd(BasicReaderController.REQUEST_RSA_PIN).put(T_KEY_INDEX, publicKeyIndex);
    }

    public ReaderCommand a(byte[] reversalData) {
        return cmd(BasicReaderController.WRITE_REVERSAL).put(T_RAW, reversalData);
    }

    public ReaderCommand a(MPosAID aid) {
        return cmd(BasicReaderController.ADD_AID).put(T_HEADER, aid.getHeader()).put(T_RAW, aid.getAidData());
    }

    public ReaderCommand b(byte[] rawAid) {
        return cmd(BasicReaderController.ADD_AID).put(T_RAW, rawAid);
    }

    public ReaderCommand a(MPosDeleteAIDParameter param) {
        return cmd(BasicReaderController.DELETE_AID).put(T_RAW, param.getAid());
    }

    public ReaderCommand a(MPosAddPublicKeyParameter parameter) {
        return cmd(BasicReaderController.ADD_PUBLIC_KEY).put(T_HEADER, parameter.getHeader()).put(T_RAW, parameter.getKeyData());
    }

    public ReaderCommand c(byte[] rawPublicKey) {
        return cmd(BasicReaderController.ADD_PUBLIC_KEY).put(T_RAW, rawPublicKey);
    }

    public ReaderCommand a(MPosDeletePublicKeyParameter parameter) {
        return cmd(BasicReaderController.DELETE_PUBLIC_KEY).put(T_RAW, parameter.getRid()).put(T_KEY_INDEX, parameter.getIndex());
    }

    public ReaderCommand e(byte paramType) {
        return cmd(BasicReaderController.CLEAR_PUBLIC_KEYS).put(T_SUB_OP, paramType);
    }

    public ReaderCommand a(List<BERTLV> tlvList) {
        return cmd(BasicReaderController.SET_TLV).put(T_RAW, TlvUtils.pack(tlvList));
    }

    public ReaderCommand a(DOLType domtype, List<String> dolIndexList) {
        return cmd(BasicReaderController.CONFIG_DOL).put(T_SUB_OP, (byte) (domtype == DOLType.ONLINE_DOL ? 1 : 2)).put(T_RAW, tagList(dolIndexList));
    }

    public ReaderCommand a(DOLType dOLType) {
        return cmd(BasicReaderController.GET_DOL_DATA).put(T_SUB_OP, (byte) (dOLType == DOLType.ONLINE_DOL ? 1 : 2));
    }

    public ReaderCommand a(MPosEMVStartParameter p) {
        return cmd(BasicReaderController.START_EMV_TRADE).put("9C", p.getTransactionType()).put("9F02", StringUtil.hexStringToBytes(p.getAuthorizedAmount())).put("9F03", StringUtil.hexStringToBytes(p.getOtherAmount())).put("9A", StringUtil.hexStringToBytes(p.getDate())).put("9F21", StringUtil.hexStringToBytes(p.getTime())).put(T_SUB_OP, (byte) ((p.isForbidContactCard() ? 1 : 0) | (p.isForbidContactlessCard() ? 2 : 0) | (p.isForbidMagicCard() ? 4 : 0) | (Boolean.TRUE.equals(p.getForceOnline()) ? 8 : 0)));
    }

    public ReaderCommand a(MPosCandidateAID candidateAID) {
        return cmd(BasicReaderController.FINAL_SELECT).put(T_RAW, candidateAID.getAid());
    }

    public ReaderCommand b(List<BERTLV> tlvList) {
        return cmd(BasicReaderController.EMV_PROCESS).put(T_RAW, TlvUtils.pack(tlvList));
    }

    public ReaderCommand a(MPosCardHolderValidResult r) {
        return cmd(BasicReaderController.EMV_CONTINUE_TRADE).put(T_SUB_OP, (byte) (r.getStep() == null ? 0 : r.getStep().ordinal())).put(T_LINE, (byte) (r.getWay() == null ? 0 : r.getWay().ordinal()));
    }

    public ReaderCommand a(MPosPBOCOnlineData d) {
        return cmd(BasicReaderController.EMV_COMPLETE).put("8A", d.getAuthorizationRespCode()).put("91", d.getIssuerAuthentication()).put("71", d.getScript71()).put("72", d.getScript72());
    }

    public ReaderCommand a(MPosQPBOCStartTradeParameter p) {
        return cmd(BasicReaderController.QPBOC_START).put("9C", p.getTradeType()).put("9F02", StringUtil.hexStringToBytes(p.getTradeAmount())).put("9F03", StringUtil.hexStringToBytes(p.getOtherAmount())).put("9A", StringUtil.hexStringToBytes(p.getDate())).put("9F21", StringUtil.hexStringToBytes(p.getTime()));
    }

    public ReaderCommand a(byte op, int index) {
        return cmd(op == 0x21 ? BasicReaderController.READ_OFFLINE_FLOW : op == 0x22 ? BasicReaderController.DELETE_OFFLINE_FLOW : op == 0x23 ? BasicReaderController.GET_OFFLINE_FLOW_NUM : BasicReaderController.DELETE_ALL_OFFLINE_FLOW).put(T_SUB_OP, op).put(T_INDEX, index);
    }

    public ReaderCommand a(LoadKeyParameter p) {
        return cmd(BasicReaderController.LOAD_TRACK_KEY).put(T_KEY_INDEX, p.getMasterKeyIndex()).put(T_KEY_ID, p.getKeyID()).put(T_KEY_DATA, p.getKey());
    }

    public ReaderCommand b(LoadKeyParameter p) {
        return cmd(BasicReaderController.LOAD_SESSION_KEY).put(T_KEY_INDEX, p.getMasterKeyIndex()).put(T_KEY_ID, p.getKeyID()).put(T_KEY_DATA, p.getKey());
    }

    public ReaderCommand c(LoadKeyParameter p) {
        return cmd(BasicReaderController.LOAD_PIN_KEY).put(T_KEY_INDEX, p.getMasterKeyIndex()).put(T_KEY_ID, p.getKeyID()).put(T_KEY_DATA, p.getKey());
    }

    public ReaderCommand d(LoadKeyParameter p) {
        return cmd(BasicReaderController.LOAD_MAC_KEY).put(T_KEY_INDEX, p.getMasterKeyIndex()).put(T_KEY_ID, p.getKeyID()).put(T_KEY_DATA, p.getKey());
    }

    public ReaderCommand a(MPocCalculateMacDataIn in) {
        return cmd(BasicReaderController.CALC_MAC).put(T_KEY_INDEX, in.getMacKeyIndex()).put(T_RAW, in.getMacDataIn());
    }

    public ReaderCommand a(MPosInputPinDataIn in) {
        return cmd(BasicReaderController.INPUT_PIN).put(T_KEY_INDEX, in.getKeyIndex()).put(T_SUB_OP, in.getPinMode()).put(T_TIMEOUT, in.getTimeout() & 0xFF).put("9F02", in.getAmount()).put(T_PAN, in.getPan());
    }

    public ReaderCommand a(MPosTrackParameter p) {
        return cmd(BasicReaderController.GET_TRACK_DATA_CIPHER).put(T_KEY_INDEX, p.getTrackKeyIndex()).put(T_TIMEOUT, p.getTimeout() & 0xFF);
    }

    public ReaderCommand b(MPosTrackParameter p) {
        return cmd(BasicReaderController.GET_TRACK_DATA_PLAIN).put(T_TIMEOUT, p.getTimeout() & 0xFF);
    }

    public ReaderCommand a(PANParameter p) {
        return cmd(BasicReaderController.GET_PAN).put(T_SUB_OP, p.getForceSwipe());
    }

    public ReaderCommand b(PANParameter p) {
        return cmd(BasicReaderController.GET_PAN_CIPHER).put(T_KEY_INDEX, p.getDataKeyIndex());
    }

    public ReaderCommand a(String input, byte minLen, byte maxLen, byte inputMode, int timeOut) {
        return cmd(BasicReaderController.WAIT_FOR_INPUT_DATA).put(T_TEXT1, input).put(T_TIMEOUT, timeOut);
    }

    public ReaderCommand d(byte[] data) {
        return cmd(BasicReaderController.DISPATCH_SERVER_AUTHEN_DATA).put(T_RAW, data);
    }

    public ReaderCommand e(byte[] data) {
        return cmd(BasicReaderController.UPDATE_MASTER_KEY).put(T_RAW, data);
    }

    public ReaderCommand a(Byte index, byte[] data) {
        return cmd(BasicReaderController.LOAD_MASTER_KEY).put(T_KEY_INDEX, index).put(T_KEY_DATA, data);
    }

    public ReaderCommand a(Byte index, String hexPubKey, String hexEncryptedMasterKey) {
        return cmd(BasicReaderController.UPDATE_MASTER_KEY_WITH_PARAMS).put(T_KEY_INDEX, index).put(T_RAW, StringUtil.hexStringToBytes(hexEncryptedMasterKey));
    }

    public ReaderCommand c(byte keyType, byte[] keyIndexBytesFromData) {
        return cmd(BasicReaderController.GET_CIPHER_DATA).put(T_KEY_ID, keyType).put(T_RAW, keyIndexBytesFromData);
    }
}
