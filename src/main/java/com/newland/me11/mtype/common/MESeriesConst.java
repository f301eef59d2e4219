/*
 * Holds string identifiers for the magnetic-stripe track encryption modes of ME series terminals,
 * grouped in the nested TrackEncryptAlgorithm holder. Each value is exactly its own constant name,
 * so code can compare a received mode string against either one. The class keeps no state and has
 * no methods.
 */
package com.newland.me11.mtype.common;

/**
 * ME系列POS常量信息
 *
 */
public class MESeriesConst {

    /**
     * 磁条卡加密算法常量
     */
    public static final class TrackEncryptAlgorithm {

        /**
         * 明文模式
         */
        public static final String BY_PLAIN_MODEL = "BY_PLAIN_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_TONGYIN_MODEL = "BY_TONGYIN_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_DIANYIN_MODEL = "BY_DIANYIN_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_ALLINPAY_MODEL = "BY_ALLINPAY_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_HANDPAY_MODEL = "BY_HANDPAY_MODEL";

        /**
         * 全磁道加密模式
         */
        public static final String BY_FULLTRACK_ENCRYPT_MODEL = "BY_FULLTRACK_ENCRYPT_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_CHINAUMS_BOX_MODEL = "BY_CHINAUMS_BOX_MODEL";

        /**
         * 指令加密模式
         */
        public static final String BY_EPTOK_MODEL = "BY_EPTOK_MODEL";
        /**
         * The constants from here to the end carry no documentation; like those above, each value
         * repeats the constant's name character for character, so adding a mode means adding one
         * more string whose value equals its name.
         */
        public static final String BY_LAKALA_KAIDIANBAO_MODEL = "BY_LAKALA_KAIDIANBAO_MODEL";
        public static final String BY_ICARDPAY_MODEL = "BY_ICARDPAY_MODEL";
        public static final String BY_MINIPAY_MODEL = "BY_MINIPAY_MODEL";
        public static final String BY_JIFUBAO_MODEL = "BY_JIFUBAO_MODEL";
        public static final String BY_M10_MODEL = "BY_M10_MODEL";
        public static final String BY_UNIONPAY_MODEL = "BY_UNIONPAY_MODEL";
        public static final String BY_QDONE_MODEL = "BY_QDONE_MODEL";
        public static final String BY_HEFU_MODEL = "BY_HEFU_MODEL";
        public static final String BY_HANXIN_MODEL = "BY_HANXIN_MODEL";
        public static final String BY_YIFUBAO_MODEL = "BY_YIFUBAO_MODEL";
        public static final String BY_FUIOU_MODEL = "BY_FUIOU_MODEL";
        public static final String BY_99BILL_MODEL = "BY_99BILL_MODEL";
        public static final String BY_GUOTONGFY_MODEL = "BY_GUOTONGFY_MODEL";
        public static final String BY_SHENFU_MODEL = "BY_SHENFU_MODEL";
    }

}
