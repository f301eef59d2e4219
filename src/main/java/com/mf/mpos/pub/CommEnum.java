/*
 * Holds shared int result codes and a set of enums that each turn a named option into a single
 * byte through toByte. Most enums keep an explicit number in a private field and cast it to byte,
 * so the declared number decides the byte, not the constant's position. UPDATESTATUS instead
 * derives its byte from its ordinal and can map a byte back to a constant. A few enums store no
 * value, so only their ordinal or name can tell their constants apart. Several enums also map a
 * constant, or a reply string, to a fixed Chinese display label.
 */
package com.mf.mpos.pub;

public class CommEnum {
    /**
     * Result codes are plain ints running from RESULT_OK at 12336 up to RESULT_STATUS at 12344;
     * being ints rather than an enum, they are matched by value and nothing limits a status to
     * this range.
     */
    public static final int RESULT_OK = 12336;
    public static final int RESULT_CMD_NOT_SUPPORT = 12337;
    public static final int RESULT_PARAMS = 12338;
    public static final int RESULT_DATALEN = 12339;
    public static final int RESULT_PARSE_DATA = 12340;
    public static final int RESULT_FRAME = 12340;
    public static final int RESULT_CHECKLRC = 12341;
    public static final int RESULT_OTHER_ERRORS = 12342;
    public static final int RESULT_TIMEOUT = 12343;
    public static final int RESULT_STATUS = 12344;

    /**
     * Values follow a sum pattern: COMBINED is MAGCARD plus IC (1+2=3), MAG_RFID is 1+4=5, IC_RFID
     * is 2+4=6 and MAG_IC_RFID is 1+2+4=7.
     */
    public static enum OPENCARDTYPE {
        MAGCARD(1),
        IC(2),
        COMBINED(3),
        RFID(4),
        MAG_RFID(5),
        IC_RFID(6),
        MAG_IC_RFID(7);

        private int m_type;

        private OPENCARDTYPE(int type) {
            this.m_type = type;
        }

        /**
         * The cast keeps only the low 8 bits; every value in this enum is below 128, so the byte
         * equals the declared number.
         */
        public byte toByte() {
            return (byte) this.m_type;
        }
    }

    public static enum PANMASK {
        NOMASK(0),
        MASK(1);

        private int m_mask;

        private PANMASK(int mask) {
            this.m_mask = mask;
        }

        public byte toByte() {
            return (byte) this.m_mask;
        }
    }

    /**
     * COMBINED (6) is TRACK2 plus TRACK3 (2+4), and each _N constant is its base value plus 16,
     * e.g. TRACK2_N is 2+16=18, so the two sets differ only in that bit.
     */
    public static enum READCARDTRACK {
        TRACK2(2),
        TRACK3(4),
        COMBINED(6),
        TRACK2_N(18),
        TRACK3_N(20),
        COMBINED_N(22);

        private int m_track;

        private READCARDTRACK(int track) {
            this.m_track = track;
        }

        public byte toByte() {
            return (byte) this.m_track;
        }
    }

    public static enum POWERACTION {
        POWEROFF(1),
        SUSPEND(2);

        private int m_action;

        private POWERACTION(int action) {
            this.m_action = action;
        }

        public byte toByte() {
            return (byte) this.m_action;
        }
    }

    public static enum MAINKEYTYPE {
        SIGNALE(1),
        DOUBLE(2);

        private int m_mainKeyLen;

        private MAINKEYTYPE(int mainkeyType) {
            this.m_mainKeyLen = mainkeyType;
        }

        public byte toByte() {
            return (byte) this.m_mainKeyLen;
        }
    }

    /**
     * WORKKEYTYPE shares 1 and 2 with MAINKEYTYPE and KEKTYPE and adds DOUBLEMAG as 3, so a bare
     * byte does not say which of these enums produced it.
     */
    public static enum WORKKEYTYPE {
        SIGNALE(1),
        DOUBLE(2),
        DOUBLEMAG(3);

        private int m_workKeyType;

        private WORKKEYTYPE(int workKeyType) {
            this.m_workKeyType = workKeyType;
        }

        public byte toByte() {
            return (byte) this.m_workKeyType;
        }
    }

    public static enum KEKTYPE {
        SIGNALE(1),
        DOUBLE(2);

        private int m_kekType;

        private KEKTYPE(int kektype) {
            this.m_kekType = kektype;
        }

        public byte toByte() {
            return (byte) this.m_kekType;
        }
    }

    /**
     * Values start at 0 and rise by one in declared order, so toByte here happens to equal the
     * ordinal.
     */
    public static enum MAINKEYENCRYPT {
        KEK(0),
        MAINKEY(1),
        PLAINTEXT(2),
        KEK_SN(3),
        KEK_FIXED(4);

        private int m_encrypt;

        private MAINKEYENCRYPT(int encrypt) {
            this.m_encrypt = encrypt;
        }

        public byte toByte() {
            return (byte) this.m_encrypt;
        }
    }

    /**
     * Each index stores its own number, 0 through 9, so toByte reads the field rather than the
     * position and stays correct even if constants are reordered.
     */
    public static enum KEYINDEX {
        INDEX0(0),
        INDEX1(1),
        INDEX2(2),
        INDEX3(3),
        INDEX4(4),
        INDEX5(5),
        INDEX6(6),
        INDEX7(7),
        INDEX8(8),
        INDEX9(9);

        private int m_key;

        private KEYINDEX(int key) {
            this.m_key = key;
        }

        public byte toByte() {
            return (byte) this.m_key;
        }
    }

    /**
     * Values are not contiguous: the first three are 0 to 2 and the ENCRYPTION_MAC constants start
     * at 10, so a MACALG cannot be recovered from a byte by ordinal.
     */
    public static enum MACALG {
        UCB(0),
        X99(1),
        EBC(2),
        ENCRYPTION_MAC_UPAY(10),
        ENCRYPTION_MAC_X99(11),
        ENCRYPTION_MAC_X919(12),
        ENCRYPTION_MAC_XOR(13);

        private int m_macAlg;

        private MACALG(int macAlg) {
            this.m_macAlg = macAlg;
        }

        public byte toByte() {
            return (byte) this.m_macAlg;
        }
    }

    /**
     * DEFAULT is 255, above the signed byte range, so toByte yields -1; compare a byte with
     * DEFAULT.toByte() rather than with 255, which a Java byte never equals.
     */
    public static enum POSSTATUS {
        WORKKEYLOAD(0),
        MAINKEYLOAD(1),
        KEKLOAD(2),
        DEFAULT(255);

        private int m_status;

        private POSSTATUS(int status) {
            this.m_status = status;
        }

        public byte toByte() {
            return (byte) this.m_status;
        }
    }

    public static enum POSKEYTYPE {
        OK(0),
        CANCEL(6);

        private int m_key;

        private POSKEYTYPE(int key) {
            this.m_key = key;
        }

        public byte toByte() {
            return (byte) this.m_key;
        }
    }

    public static enum ICAIDACTION {
        CLEAR(1),
        ADD(2),
        DELETE(3),
        READLIST(4),
        READAPPOINT(5);

        private int m_action;

        private ICAIDACTION(int action) {
            this.m_action = action;
        }

        public byte toByte() {
            return (byte) this.m_action;
        }
    }

    public static enum ICPUBLICKEYACTION {
        CLEAR(1),
        ADD(2),
        DELETE(3),
        READLIST(4),
        READAPPOINT(5);

        private int m_action;

        private ICPUBLICKEYACTION(int action) {
            this.m_action = action;
        }

        public byte toByte() {
            return (byte) this.m_action;
        }
    }

    /**
     * No stored value; only ordinal and name distinguish the two modes.
     */
    public static enum CONNECTMODE {
        BLUETOOTH,
        AUDIO;
    }

    public static enum UPDATERESCODE {
        SUCC,
        ERRPOR_PARAM,
        ERROR_CMD,
        ERROR_STATUS;

        private UPDATERESCODE() {
        }

        /**
         * Every constant has its own case, so the empty initial string is not returned for any of
         * them; ERROR_STATUS runs on into default, which only breaks.
         */
        public String toDisplayName() {
            String errDesc = "";
            switch (this) {
                case SUCC:
                    errDesc = "成功";
                    break;
                case ERRPOR_PARAM:
                    errDesc = "参数错误";
                    break;
                case ERROR_CMD:
                    errDesc = "命令失败";
                    break;
                case ERROR_STATUS:
                    errDesc = "非法命令序列";
                default:
                    break;
            }

            return errDesc;
        }

        /**
         * Only the exact strings "00", "01" and "02" map to SUCC, ERRPOR_PARAM and ERROR_CMD; any
         * other string, e.g. "03", yields ERROR_STATUS, and a null argument throws
         * NullPointerException from equals.
         */
        public static CommEnum.UPDATERESCODE fromString(String res) {
            return res.equals("00") ? SUCC:(res.equals("01") ?ERRPOR_PARAM:(res.equals("02") ?ERROR_CMD:ERROR_STATUS));
        }
    }

    public static enum UPDATESTATUS {
        BEGIN,
        UPDATEING,
        END;

        private UPDATESTATUS() {
        }

        /**
         * As with UPDATERESCODE, each of the three constants has a case, so every constant gets a
         * non-empty label.
         */
        public String toDisplayName() {
            String statusDesc = "";
            switch (this) {
                case BEGIN:
                    statusDesc = "准备升级";
                    break;
                case UPDATEING:
                    statusDesc = "升级中";
                    break;
                case END:
                    statusDesc = "已完成";
                default:
                    break;
            }

            return statusDesc;
        }

        /**
         * Byte 1 gives BEGIN, 2 UPDATEING and 3 END; 0, negatives or anything above 3 index
         * outside values() and throw ArrayIndexOutOfBoundsException, since no range check is made.
         */
        public static CommEnum.UPDATESTATUS frombyte(byte status) {
            return values()[status - 1];
        }

        /**
         * Inverse of frombyte: ordinal plus one, so END.toByte() is 3 and frombyte(3) returns END;
         * reordering or inserting constants changes both mappings together.
         */
        public byte toByte() {
            return (byte) (this.ordinal() + 1);
        }
    }

    public static enum UPDATEERRORCODE {
        CANCEL,
        FILENOTFOUND,
        OTHERERROR;

        private UPDATEERRORCODE() {
        }
    }

    /**
     * GOTOSTRIPE (254) and FAIL (255) exceed 127, so toByte returns -2 and -1; compare a byte with
     * toByte() or mask it with 0xFF before comparing it with these numbers.
     */
    public static enum EMVDEALONLINERSP {
        SUCC(1),
        GAC2_AAC(2),
        GOTOONLINE(3),
        REJECT(4),
        GOTOSTRIPE(254),
        FAIL(255);

        private int m_result;

        private EMVDEALONLINERSP(int result) {
            this.m_result = result;
        }

        public byte toByte() {
            return (byte) this.m_result;
        }
    }

    public static enum FORCEONLINE {
        NO(0),
        YES(1);

        private int m_force;

        private FORCEONLINE(int type) {
            this.m_force = type;
        }

        public byte toByte() {
            return (byte) this.m_force;
        }
    }

    /**
     * Declared order does not match the values: FULL is 6 and PART is 1, so toByte, not the
     * ordinal, gives the right byte.
     */
    public static enum EMVEXECTYPE {
        FULL(6),
        PART(1);

        private int m_type;

        private EMVEXECTYPE(int type) {
            this.m_type = type;
        }

        public byte toByte() {
            return (byte) this.m_type;
        }
    }

    public static enum ECASHPERMIT {
        FORBIT(0),
        PERMIT(1);

        private int m_permit;

        private ECASHPERMIT(int ecpermit) {
            this.m_permit = ecpermit;
        }

        public byte toByte() {
            return (byte) this.m_permit;
        }
    }

    public static enum TRANSTYPE {
        FUNC_BALANCE,
        FUNC_SALE,
        FUNC_PREAUTH,
        FUNC_AUTHSALE,
        FUNC_AUTHSALEOFF,
        FUNC_AUTHSETTLE,
        FUNC_ADDTO_PREAUTH,
        FUNC_REFUND,
        FUNC_VOID_SALE,
        FUNC_VOID_AUTHSALE,
        FUNC_VOID_AUTHSETTLE,
        FUNC_VOID_PREAUTH,
        FUNC_VOID_REFUND,
        FUNC_OFFLINE,
        FUNC_ADJUST,
        FUNC_EP_LOAD,
        FUNC_EP_PURCHASE,
        FUNC_CASH_EP_LOAD,
        FUNC_NOT_BIND_EP_LOAD,
        FUNC_INSTALMENT,
        FUNC_VOID_INSTALMENT,
        FUNC_BONUS_IIS_SALE,
        FUNC_VOID_BONUS_IIS_SALE,
        FUNC_BONUS_ALLIANCE,
        FUNC_VOID_BONUS_ALLIANCE,
        FUNC_ALLIANCE_BALANCE,
        FUNC_ALLIANCE_REFUND,
        FUNC_INTEGRALSIGNIN,
        FUNC_QPBOC,
        FUNC_EC_PURCHASE,
        FUNC_EC_LOAD,
        FUNC_EC_LOAD_CASH,
        FUNC_EC_NOT_BIND_OUT,
        FUNC_EC_NOT_BIND_IN,
        FUNC_EC_VOID_LOAD_CASH,
        FUNC_EC_REFUND,
        FUNC_EC_BALANCE,
        FUNC_APPOINTMENT_SALE,
        FUNC_VOID_APPOINTMENT_SALE,
        FUNC_MAG_LOAD_CASH,
        FUNC_MAG_LOAD_ACCOUNT,
        FUNC_PHONE_SALE,
        FUNC_VOID_PHONE_SALE,
        FUNC_REFUND_PHONE_SALE,
        FUNC_PHONE_PREAUTH,
        FUNC_VOID_PHONE_PREAUTH,
        FUNC_PHONE_AUTHSALE,
        FUNC_PHONE_AUTHSALEOFF,
        FUNC_VOID_PHONE_AUTHSALE,
        FUNC_PHONE_BALANCE,
        FUNC_ORDER_SALE,
        FUNC_VOID_ORDER_SALE,
        FUNC_ORDER_PREAUTH,
        FUNC_VOID_ORDER_PREAUTH,
        FUNC_ORDER_AUTHSALE,
        FUNC_VOID_ORDER_AUTHSALE,
        FUNC_ORDER_AUTHSALEOFF,
        FUNC_ORDER_REFUND,
        FUNC_EMV_SCRIPE,
        FUNC_EMV_REFUND,
        FUNC_PBOC_LOG,
        FUNC_LOAD_LOG,
        FUNC_REVERSAL,
        FUNC_TC,
        FUNC_SETTLE,
        /**
         * As the last constant its ordinal, 65, equals the number of transaction types declared
         * above it; adding a constant before it raises that number, and since this enum stores no
         * values every constant is known only by ordinal or name.
         */
        COUNTTRANSTYPECOUNT;

        private TRANSTYPE() {
        }
    }

    /**
     * Like the other valueless enums, these results have no byte mapping of their own.
     */
    public static enum STARTEMVRESULT {
        SUCC,
        ACCEPT,
        REJECT,
        ONLINE,
        FAIL,
        FALLBACK;

        private STARTEMVRESULT() {
        }
    }

    public static enum SWIPECARDTYPE {
        USERCACEL,
        MAGCARD,
        ICCARD,
        RFID,
        FORCEIC,
        TIMEOVER,
        CHECKERR;

        private SWIPECARDTYPE() {
        }

        public String toDisplayName() {
            // Each of the seven constants has a label in the chain, so the name() fallback is
            // reached only by a constant not listed there.
            return this == USERCACEL ? "用户取消" : (this == MAGCARD ? "磁条卡" : (this == ICCARD ? "IC卡" : (this == RFID ? "RIID卡" : (this == FORCEIC ? "强制使用IC卡" : (this == TIMEOVER ? "超时" : (this == CHECKERR ? "校验错误" : this.name()))))));
        }
    }

    public static enum COMMRET {
        NOERROR,
        CMDNOTSUPPORT,
        PARAMSERR,
        DATALENERR,
        PARSEDATAERR,
        LRCDATAERR,
        OTHERERR,
        TIMEOUT,
        STATUS,
        CONNFAIL,
        CONNDISCONNECT,
        CANCEL;

        private COMMRET() {
        }

        public String toDisplayName() {
            // Only five of the twelve constants have a label; the rest fall back to name(), so
            // PARAMSERR displays as "PARAMSERR" and NOERROR as "NOERROR".
            return this == CANCEL ? "已取消" : (this == CMDNOTSUPPORT ? "命令不支持" : (this == CONNDISCONNECT ? "设备未连接" : (this == CONNFAIL ? "连接失败" : (this == TIMEOUT ? "接收超时" : this.name()))));
        }
    }
}
