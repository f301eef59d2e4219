/*
 * Holds shared constants and process-wide settings for code that talks to a card device: trade
 * result codes, device model lists, key material, preference names, single-character protocol and
 * APDU status values, and integer state codes. No methods are defined, and other code reads these
 * static fields directly. Several fields are public and not final: the debug and log switches, the
 * MAC key text, the server address, the preference names, the initialization flags and the message
 * counter. Any caller can change these, and every later reader sees the new value. Final constants
 * built from method calls are computed once, when the class first initializes.
 */
package com.zaldalia.p27.lib.util;

/**
 * Only static members are declared, but the class keeps the default public constructor, so
 * instances can be created even though they carry no state of their own.
 */
public class DcConstant {

    /**
     * Trade result codes are four-digit strings, with success "0000" and failures "0001" to
     * "0006". Being Strings, they must be compared with equals, because == on separately built
     * strings can be false even when the digits match.
     */
    public static final String TRADE_VALUE_EXCEPTION_CARD = "0003";
    public static final String TRADE_VALUE_EXCEPTION_ERROR = "0001";
    // 业务异常码
    public static final String TRADE_VALUE_EXCEPTION_NOCONNECT = "0004";
    public static final String TRADE_VALUE_EXCEPTION_OUTTIME = "0002";
    public static final String TRADE_VALUE_EXCEPTION_SWIPER_IC = "0005";
    // 业务返回码
    public static final String TRADE_VALUE_SUCCESS = "0000";

    /**
     * TRADE_STATE_TAG below holds the same text as TRADE_VALUE_SUCCESS, so a check against either
     * constant accepts the same value.
     */
    public static final String TRADE_VALUE_EXCEPTION_CODE = "0006";

    // 业务成功标示
    public static final String TRADE_STATE_TAG = "0000";

    // isDebug 是否工作在测试模式
    public static boolean isDebug = false;

    // 是否输出log日志
    public static boolean isWriterLog = false;

    // 是否需要play停止
    private static final String playNeedStop = ",ZTE N881E,CoolPad8020+,HUAWEI D2-2010,";

    /**
     * Each model list is one string with a comma before and after every entry. A search for a name
     * wrapped in commas, such as ",8720,", matches only a whole entry, while a bare "8720" would
     * also hit any longer entry containing those digits. One model string appears both here and in
     * the play-stop list, so being in one list does not exclude the other.
     */
    private static final String rValue1Str = ",HUAWEI D2-2010,ZTE U950,HUAWEI A199,HUAWEI P6-U06,";

    /**
     * The list is split over two literals joined with +. The entries stay separate only because
     * the first part ends with a comma. A new entry needs a comma on each side, or it merges with
     * its neighbour.
     */
    private static final String rValue0Str = ",GT-N7000,SCH-I699,GT-S5831i,HUAWEI G700-T00,HTC T329t,Lenovo K860i,ZTE N5,8720,"
            + "Lenovo S898t,K-Touch U86,8150D,HTC 606w,GT-I9308,SCH-N719,SM-N9008V,";

    /**
     * The two final key strings below are built at class initialization: hex text is parsed into
     * bytes, turned into chars and wrapped in a String. If that conversion fails, the class cannot
     * initialize, and every later use of DcConstant fails too.
     */
    public static String MACKey = "12345678";
    // 55域数据数据加密密钥
    public static final String REGION_55_ENCKey = new String(DCCharUtils.ByteToCharArray(DCCharUtils
            .hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
    // PIN加密密钥
    public static final String PIN_ENCKey = new String(DCCharUtils.ByteToCharArray(DCCharUtils
            .hexString2ByteArray("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
    // 服务器IP设置
    public static String SERVER_IP = "192.168.2.115";

    // 联机交易使用的初始化设备密钥最后时间的sharepreferences
    public static String SYSPREFERENCE = "com.zaldalia.p27";
    /**
     * These are key names inside the SYSPREFERENCE store. Because they are not final, reassigning
     * one points every later lookup that uses the field at a different entry.
     */
    public static String SYSPREFERENCE_TIME = "signtime";
    public static String SYSPREFERENCE_60_2 = "region_60_2";
    // 设备是否正确初始化标记
    public static boolean PosIsNotInit = false;
    /**
     * The initialization state markers are the char values 255, 0 and 1. They are not final, so
     * assigning one changes what every comparison against it means.
     */
    public static char PosInitStateFF = 0xFF;
    public static char PosInitState00 = 0x00;
    public static char PosInitState01 = 0x01;

    public static final char IndicatingBit_2F = 0x2F;

    public static final char IndicatingBit_3F = 0x3F;

    public static final char IndicatingBit_4F = 0x4F;

    /**
     * Status bytes are held as char, which is unsigned, so APDU_SW1_90 is 144. A status byte read
     * into a Java byte is signed: 0x90 arrives as -112 and equals this constant only after masking
     * with 0xFF.
     */
    public static final char APDU_SW1_62 = 0X62;

    public static final char APDU_SW1_63 = 0X63;

    public static final char APDU_SW1_65 = 0X65;

    public static final char APDU_SW1_67 = 0X67;

    public static final char APDU_SW1_69 = 0X69;

    public static final char APDU_SW1_6A = 0X6A;

    public static final char APDU_SW1_6D = 0X6D;

    public static final char APDU_SW1_6E = 0X6E;

    public static final char APDU_SW1_6F = 0X6F;

    public static final char APDU_SW1_90 = 0X90;
    // IC卡状态
    public static final char APDU_SW1_93 = 0X93;
    public static final char APDU_SW1_94 = 0X94;

    /**
     * SW2 values reuse numbers found elsewhere. APDU_SW2_03 equals OrderEndTAG and OrderId_2_03,
     * so a raw 0x03 can only be told apart by its position in the message.
     */
    public static final char APDU_SW2_00 = 0X00; // SW2

    public static final char APDU_SW2_03 = 0X03;

    public static final char APDU_SW2_81 = 0X81;

    public static final char APDU_SW2_82 = 0X82;

    public static final char APDU_SW2_83 = 0X83;

    public static final char APDU_SW2_85 = 0X85;

    public static final char APDU_SW2_86 = 0X86;

    public static final char APDU_SW2_87 = 0X87;

    // 音频模块状态保存名
    public static final String AUDIOSTATEPREFERENCES = "com.zaldalia.cswiperapi.audiopreferences";

    // 通信协议标示-起始段标识
    public static final char START_CHAR_1_4C = 0x4C;
    public static final char START_CHAR_2_4B = 0x4B;

    public static final char OrderEndTAG = 0X03;

    /**
     * At 0x80, TAG_DEAL_MAC is above 0x7F, so it needs the same masked comparison as the status
     * bytes.
     */
    public static final char TAG_DEAL_MAC = 0X80;

    public static final char OrderId_2_00 = 0X00;

    public static final char OrderId_2_01 = 0X01;

    public static final char OrderId_2_02 = 0X02;

    public static final char OrderId_2_03 = 0X03;

    public static final char OrderId_2_04 = 0X04;

    public static final char OrderId_2_05 = 0X05;

    public static final char OrderId_2_06 = 0X06;

    public static final char OrderId_2_07 = 0X07;

    public static final char OrderId_2_08 = 0X08;

    public static final char OrderId_2_09 = 0X09;

    public static final char OrderId_2_10 = 0X10;

    public static final char OrderId_2_12 = 0X12;

    /**
     * OrderId_2_1A (0x1a) and OrderId_1_1A (0x1A) hold the same value. One switch cannot use both
     * as case labels, because duplicate constant labels do not compile.
     */
    public static final char OrderId_2_1A = 0X1a;

    public static final char OrderId_2_21 = 0X21;

    public static final char OrderId_2_22 = 0X22;

    public static final char OrderId_2_5A = 0X5A;

    public static final char OrderId_1_1A = 0X1A;

    public static final char OrderId_1_F1 = 0XF1;

    public static final char OrderId_1_1C = 0X1C;

    public static final char OrderId_1_1D = 0X1D; // EMV

    public static final char OrderId_1_D1 = 0XD1; // EMV

    public static final char OrderId_1_1E = 0X1E; // EMV

    public static final int PARTPAKAGELEN = 256;

    // PBOC中TAG状态
    public static final char TAG_DEAL_PSW = 0X40;

    /**
     * The timeout is given in seconds, so code that waits in milliseconds must multiply it, giving
     * 30000.
     */
    public static final int TOTime = 30; // 交易超时时间 /秒

    // 声波状态标识
    public static final int STATE_CONNECT_SUCCESS = 1001;

    /**
     * The state codes mostly come in pairs: an odd request code followed by the next even number
     * as its result. For example, STATE_ENC_DATA is 1007 and STATE_ENC_RESULT is 1008, and the
     * pairs run up to 1062.
     */
    public static final int STATE_CONNECT_FAIL = 1002;

    public static final int STATE_NO_CONNECTED = 1003;

    public static final int STATE_DISCONNECTED = 1004;

    public static final int STATE_SEND_ORDER = 1005;

    public static final int STATE_RECEIVE_MSG = 1006;

    public static final int STATE_ENC_DATA = 1007;

    public static final int STATE_ENC_RESULT = 1008;

    public static final int STATE_DEC_DATA = 1009;

    public static final int STATE_DEC_RESULT = 1010;

    public static final int STATE_GET_DEVICEINFO = 1011;

    public static final int STATE_GET_DEVICEINFO_RESULT = 1012;

    public static final int STATE_OPEN_DEVICE_ICORUP = 1013;

    public static final int STATE_OPEN_DEVICE_ICORUP_RESULT = 1014;

    public static final int STATE_OPEN_DEVICE_IC = 1015;

    public static final int STATE_OPEN_DEVICE_IC_RESULT = 1016;

    public static final int STATE_OPEN_DEVICE_UP = 1017;

    public static final int STATE_OPEN_DEVICE_UP_RESULT = 1018;

    public static final int STATE_GET_ICCARD_NUMBER = 1019;

    public static final int STATE_GET_ICCARD_NUMBER_RESULT = 1020;

    public static final int STATE_GET_UPCARD_NUMBER = 1021;

    public static final int STATE_GET_UPCARD_NUMBER_RESULT = 1022;

    public static final int STATE_CANCLE_OPER = 1023;

    public static final int STATE_CANCLE_OPER_RESULT = 1024;

    public static final int STATE_DEAL_PBOC_TRANSMIT = 1025;

    public static final int STATE_DEAL_PBOC_TRANSMIT_RESULT = 1026;

    public static final int STATE_DEAL_PBOC_TWO_TRANSMIT = 1027;

    public static final int STATE_DEAL_PBOC_TWO_TRANSMIT_RESULT = 1028;

    public static final int STATE_DELETE_INITDATA_TRANSMIT = 1029;

    public static final int STATE_DELETE_INITDATA_TRANSMIT_RESULT = 1030;

    public static final int STATE_ENC_PINBLOCK_TRANSMIT = 1031;

    public static final int STATE_ENC_PINBLOCK_TRANSMIT_RESULT = 1032;

    public static final int STATE_PBOC_END_TRANSMIT = 1033;

    public static final int STATE_PBOC_END_TRANSMIT_RESULT = 1034;

    public static final int STATE_GET_REVERSAL_TRANSMIT = 1035;

    public static final int STATE_GET_REVERSAL_TRANSMIT_RESULT = 1036;

    public static final int STATE_DEL_REVERSAL_TRANSMIT = 1037;

    public static final int STATE_DEL_REVERSAL_TRANSMIT_RESULT = 1038;

    public static final int STATE_SET_TAC_TRANSMIT = 1039;

    public static final int STATE_SET_TAC_TRANSMIT_RESULT = 1040;

    public static final int STATE_SET_TRADEINFO_TRANSMIT = 1041;

    public static final int STATE_SET_TRADEINFO_TRANSMIT_RESULT = 1042;

    public static final int STATE_GET_PIN_STATE_TRANSMIT = 1043;

    public static final int STATE_GET_PIN_STATE_TRANSMIT_RESULT = 1044;

    public static final int STATE_LOAD_MAINKEY_TRANSMIT = 1045;

    public static final int STATE_LOAD_MAINKEY_TRANSMIT_RESULT = 1046;

    public static final int STATE_LOAD_WORKKEY_TRANSMIT = 1047;

    public static final int STATE_LOAD_WORKKEY_TRANSMIT_RESULT = 1048;

    public static final int STATE_CALCMAC_TRANSMIT = 1049;

    public static final int STATE_CALCMAC_TRANSMIT_RESULT = 1050;

    public static final int STATE_VERIFYMAC_TRANSMIT = 1051;

    public static final int STATE_VERIFYMAC_TRANSMIT_RESULT = 1052;

    public static final int STATE_WRITE_USERINFO = 1053;

    public static final int STATE_WRITE_USERINFO_RESULT = 1054;

    public static final int STATE_READ_USERINFO = 1055;

    public static final int STATE_READ_USERINFO_RESULT = 1056;

    public static final int STATE_GET_IC_CARDNUM = 1057;

    public static final int STATE_GET_IC_CARDNUM_RESULT = 1058;

    public static final int STATE_WRITE_DEVICEINFO = 1059;

    public static final int STATE_WRITE_DEVICEINFO_RESULT = 1060;

    public static final int STATE_UPDATE_HARDWARE = 1061;

    public static final int STATE_UPDATE_HARDWARE_RESULT = 1062;

    public static final int STATE_SCAN_SUCCESS = 1063;

    public static final int STATE_SCAN_OVER = 1064;

    /**
     * The codes 1065 and 1066 are unassigned, and STATENEEDICCARD (1069) is declared after 1071,
     * so values are not in declaration order. A new code must be checked against every value here
     * to stay unique.
     */
    public static final int STATE_DETECTEDCARD = 1067;

    public static final int STATE_OUTTIME = 1068;

    public static final int STATE_DEAL_EMV_TRANSMIT_RESULT = 1070;

    public static final int STATE_PRESSCANCLE = 1071; // 按键取消支付

    public static final int STATENEEDICCARD = 1069; // 不需要插卡返回结果

    // 报文序号
    public static int MESSAGE_SSC = 0;
}
