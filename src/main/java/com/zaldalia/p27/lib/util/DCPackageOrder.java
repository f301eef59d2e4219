/*
 * Builds byte frames and field encodings for a device command protocol, using only static methods
 * and no shared state. getLRCSendOrder puts a command header and optional APDU data between two
 * start characters and an end character plus an XOR check value. packagingTLV and type2Element
 * convert between field numbers and one-character type tags, both through the same table of 6-bit
 * codes. The getPinBlock variants turn a digit string into an eight-position PIN block, with or
 * without the card number, and getRandom draws 32 random hex digits. Character and byte conversion
 * and logging go through DCCharUtils, and encryption through DES3Utils.
 */
package com.zaldalia.p27.lib.util;

import java.security.SecureRandom;

public class DCPackageOrder {
    private final static String TAG = "PackageOrder";

    /**
     * 获取已校验的指令
     *
     * @param start_bit_1
     * @param start_bit_2
     * @param indicating_bit
     * @param orderId_1
     * @param orderId_2
     * @param ssc
     * @param apduByte
     * @param etx
     * @return
     */
    public static byte[] getLRCSendOrder(char start_bit_1, char start_bit_2,
                                         char indicating_bit, char orderId_1, char orderId_2,
                                         char ssc, byte[] apduByte, char etx) {

        // 指令长度 = 数据域长度(apduByte.length) + 4
        int order_leng = 0;
        // apduByte may be null; the data field is then empty and the length value is just 4.
        if (apduByte != null) {
            order_leng = apduByte.length; // APDU指令字段长度
        }
        order_leng = order_leng + 4; // 指令长度

        // The length is written as decimal digits left-padded with zeros to four places, e.g. a
        // 20-byte APDU gives 24 and then "0024"; a length above 9999 keeps all its digits and gets
        // no padding.
        String ol = ("" + order_leng);
        int sol = ol.length();

        for (int i = sol; i < 4; i++) {// 数据域长度-不足四位补零
            ol = "0" + ol;
        }

        // The padded digit string goes through hexString2ByteArray and then ByteToCharArray, and
        // only the first two resulting chars are used as the length field.
        char[] tol = DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(ol)); // 字符转化成两个字节类型

        char ol1 = tol[0];
        char ol2 = tol[1];

        // Command field order: two length chars, indicating_bit, two order-id chars, then ssc. The
        // same bytes are both sent in the frame and fed into the check value.
        String rs = "" + ol1 + ol2 + indicating_bit + orderId_1 + orderId_2 + ssc;

        byte[] tb1 = DCCharUtils.StringToByteArray(rs); // 字符串转化成字节类型

        int tl1 = tb1.length; // 指令域的长度
        int tl2 = 0;

        if (apduByte != null) {
            tl2 = apduByte.length;// 数据域的长度
        }

        // ****************************************************
        // 进行xor纵向冗余校验 begin
        // 将指令与数据内容进行异或---去头去尾----这里分解为指令字节和数据字节两部分
        // ****************************************************

        byte[] tbXor = new byte[tl1 + tl2]; // 总长度

        // The check buffer is the command field followed by the APDU; the start chars and etx are
        // left out, so any change to what sits between them in the frame must be made here too.
        System.arraycopy(tb1, 0, tbXor, 0, tl1); // 将数源组中下标0开始的tl1个元素的值，赋值到tbXor数组中，tbXor从0开始到tl1-1

        if (apduByte != null) {
            System.arraycopy(apduByte, 0, tbXor, tl1, tl2); // 追加数据
        }

        // encXORInt reduces the whole buffer to a single char, which is placed right after etx at
        // the end of the frame.
        char cLrc = DCCharUtils.encXORInt(tbXor);

        DCCharUtils.showLog(TAG, "cLrc::" + cLrc + ">>>(int) cLrc::" + (int) cLrc);

        // ****************************************************
        // 进行xor纵向冗余校验 end
        // ****************************************************

        String rss = "" + start_bit_1 + start_bit_2;

        byte[] tb0 = DCCharUtils.StringToByteArray(rss); // 字符串转化成字节类型
        int tl0 = tb0.length; // 帧头的长度

        byte[] tb3 = DCCharUtils.StringToByteArray(("" + etx + cLrc));
        int tl3 = tb3.length; // 帧尾+校验值

        // Frame layout: start_bit_1 start_bit_2, command field, APDU if present, then etx and the
        // check char. The copy offsets below are built by adding tl0, tl1 and tl2 in that order.
        byte[] retBytes = new byte[tl0 + tl1 + tl2 + tl3];

        System.arraycopy(tb0, 0, retBytes, 0, tl0); // 起始段标示

        System.arraycopy(tb1, 0, retBytes, tl0, tl1); // 已经处理好的指令域内容

        if (apduByte != null) {
            System.arraycopy(apduByte, 0, retBytes, tl0 + tl1, tl2); // 数据域内容
        }

        System.arraycopy(tb3, 0, retBytes, (tl0 + tl1 + tl2), tl3);

        return retBytes;
    }

    /**
     * 按TLV格式打包字段
     *
     * @param element 字段号
     * @param nValue  字段的值
     * @return 打包好的字符串，不支持的字段返回空串
     */
    public static String packagingTLV(int element, String nValue) {

        // element2Type returns 0xFF00 for field numbers it does not know, and the method then
        // returns an empty string instead of a TLV.
        char nType = element2Type(element);

        if (nType == 0xFF00)
            return "";

        // Adds 0x40, 0x80 or 0xC0 to the 6-bit code to set its two high bits, e.g. field 5 gives
        // 0x02 + 0xC0 = 0xC2. Field 255 has a code but no case here, so its type stays 0x19.
        // type2Element removes these bits again with & 0x3F.
        switch (element) {
            case 4:
                nType += 0x80;
                break;
            case 5:
                nType += 0xC0;
                break;
            case 8:
                nType += 0xC0;
                break;
            case 9:
                nType += 0xC0;
                break;
            case 10:
                nType += 0x80;
                break;
            case 11:
                nType += 0xC0;
                break;
            case 12:
                nType += 0xC0;
                break;
            case 13:
                nType += 0xC0;
                break;
            case 14:
                nType += 0xC0;
                break;
            case 15:
                nType += 0xC0;
                break;
            case 16:
                nType += 0xC0;
                break;
            case 17:
                nType += 0x40;
                break;
            case 19:
                nType += 0x80;
                break;
            case 20:
                nType += 0x80;
                break;
            case 24:
                nType += 0x80;
                break;
            case 25:
                nType += 0xC0;
                break;
            case 26:
                nType += 0xC0;
                break;
            case 28:
                nType += 0x80;
                break;
            case 33:
                nType += 0xC0;
                break;
            case 34:
                nType += 0xC0;
                break;
            case 251:
                nType += 0x80;
                break;
            case 252:
                nType += 0x80;
                break;
            case 39:
                nType += 0x80;
                break;
        }


        // nValue must not be null. Its length is counted in chars and written as a single char, so
        // "12345" gets the length char 5.
        int nLength = nValue.length();// 字段的值长度（char）

        String retBytesStr = ("" + nType + (char) nLength + nValue);// 类型 + 长度 + 值

        return retBytesStr;
    }

    /**
     * Maps a field number to its 6-bit type code. Unknown numbers keep 0xFF00, which matches no
     * code and is the value packagingTLV checks for.
     */
    private static char element2Type(int element) {
        char type = 0xFF00;

        switch (element) {
            case 4:
                type = 0x01;
                break;
            case 5:
                type = 0x02;
                break;
            case 8:
                type = 0x03;
                break;
            case 9:
                type = 0x04;
                break;
            case 10:
                type = 0x05;
                break;
            case 11:
                type = 0x06;
                break;
            case 12:
                type = 0x07;
                break;
            case 13:
                type = 0x08;
                break;
            case 14:
                type = 0x09;
                break;
            case 15:
                type = 0x0A;
                break;
            case 16:
                type = 0x0B;
                break;
            case 17:
                type = 0x0C;
                break;
            case 19:
                type = 0x0D;
                break;
            case 20:
                type = 0x0E;
                break;
            case 24:
                type = 0x0F;
                break;
            case 25:
                type = 0x10;
                break;
            case 26:
                type = 0x11;
                break;
            case 28:
                type = 0x12;
                break;
            case 33:
                type = 0x13;
                break;
            case 34:
                type = 0x14;
                break;
            case 251:
                type = 0x17;
                break;
            case 252:
                type = 0x18;
                break;
            case 255:
                type = 0x19;
                break;
            case 39:
                type = 0x16;
                break;
        }
        return type;
    }

    public static int type2Element(char type) {
        int element = 0;

        // Only the low six bits are compared, so 0xC2 and 0x02 both give field 5. Code 0x15 maps
        // to 36, which element2Type has no entry for, and an unknown code returns 0.
        switch ((char) (type & 0x3F)) {
            case 0x01:
                element = 4;
                break;
            case 0x02:
                element = 5;
                break;
            case 0x03:
                element = 8;
                break;
            case 0x04:
                element = 9;
                break;
            case 0x05:
                element = 10;
                break;
            case 0x06:
                element = 11;
                break;
            case 0x07:
                element = 12;
                break;
            case 0x08:
                element = 13;
                break;
            case 0x09:
                element = 14;
                break;
            case 0x0A:
                element = 15;
                break;
            case 0x0B:
                element = 16;
                break;
            case 0x0C:
                element = 17;
                break;
            case 0x0D:
                element = 19;
                break;
            case 0x0E:
                element = 20;
                break;
            case 0x0F:
                element = 24;
                break;
            case 0x10:
                element = 25;
                break;
            case 0x11:
                element = 26;
                break;
            case 0x12:
                element = 28;
                break;
            case 0x13:
                element = 33;
                break;
            case 0x14:
                element = 34;
                break;
            case 0x15:
                element = 36;
                break;
            case 0x17:
                element = 251;
                break;
            case 0x18:
                element = 252;
                break;
            case 0x19:
                element = 255;
                break;
            case 0x16:
                element = 39;
                break;
        }
        return element;
    }

    /**
     * 将文本格式的密码处理成直接使用的密码块
     *
     * @param pinStr
     * @return
     */
    public static String getPinBlock(String pinStr) {
        // Eight positions: a fixed 0x06 first, then three values taken from the PIN, and 0xFF in
        // every remaining place.
        char[] pinCh = new char[8];
        char pinLenChar = 0x06;

        pinCh[0] = pinLenChar;

        char fxChar = 0xFF;

        pinCh[1] = fxChar;
        pinCh[2] = fxChar;
        pinCh[3] = fxChar;
        pinCh[4] = fxChar;
        pinCh[5] = fxChar;
        pinCh[6] = fxChar;
        pinCh[7] = fxChar;

        // Reads the first six characters of pinStr as three two-digit hex values, e.g. "123456"
        // puts 0x12, 0x34 and 0x56 into positions 1 to 3. Shorter input throws
        // StringIndexOutOfBoundsException, non-hex input throws NumberFormatException, and
        // characters after the sixth are ignored.
        for (int i = 0; i < 6; i += 2) {
            String pinSubStr = pinStr.substring(i, i + 2);
            int pinSubStrInt = Integer.valueOf(pinSubStr, 16);
            char pinSubStrChar = (char) pinSubStrInt;
            pinCh[(i / 2) + 1] = pinSubStrChar;
        }
        byte[] iOA = new byte[8];
        // & 0xFF keeps only the low byte of each char before the bytes are turned back into chars
        // by ByteToCharArray.
        for (int i = 0; i < 8; i++) {
            iOA[i] = (byte) (pinCh[i] & 0xFF);
        }

        return new String(DCCharUtils.ByteToCharArray(iOA));
    }

    /**
     * 将文本格式的密码处理成直接使用的密码块
     *
     * @param pinStr 文本格式的密码字符串
     * @param pan    卡号
     * @param type   1-不与卡号异或
     * @return
     */
    public static String getPinBlock(String pinStr, String pan, int type) {
        String retPin = "";
        int i = 0;
        int panLen = pan.length();
        // A card number shorter than 16 characters returns this error text in place of a PIN
        // block, so callers have to check for it.
        if (panLen < 16) {
            return "CardNumber Length Error";
        } else {
            // Takes the 12 characters before the last one, e.g. indices 3 to 14 of a 16-character
            // card number.
            int start = panLen - 12 - 1;
            int end = panLen - 1;
            String panSub = pan.substring(start, end);
            // Positions 0 and 1 of panCh stay zero, so the XOR leaves the first two PIN-block
            // values unchanged; the six card-number values fill positions 2 to 7.
            char[] panCh = new char[8];
            for (i = 0; i < 12; i += 2) {
                String panSubStr2 = panSub.substring(i, i + 2);
                int panSubStrInt2 = Integer.valueOf(panSubStr2, 16);
                char panSubStrChar2 = (char) panSubStrInt2;
                panCh[(i / 2) + 2] = panSubStrChar2;
            }

            char[] pinCh = new char[8];
            char pinLenChar = 0x06;

            pinCh[0] = pinLenChar;

            char fxChar = 0xFF;

            pinCh[1] = fxChar;
            pinCh[2] = fxChar;
            pinCh[3] = fxChar;
            pinCh[4] = fxChar;
            pinCh[5] = fxChar;
            pinCh[6] = fxChar;
            pinCh[7] = fxChar;

            for (i = 0; i < 6; i += 2) {
                String pinSubStr1 = pinStr.substring(i, i + 2);
                int pinSubStrInt1 = Integer.valueOf(pinSubStr1, 16);
                char pinSubStrChar1 = (char) pinSubStrInt1;
                pinCh[(i / 2) + 1] = pinSubStrChar1;
            }

            // With type 1 the PIN array is returned as it is, with no XOR against the card number
            // and without the ByteToCharArray step used on the other path.
            if (type == 1) {
                return new String(pinCh);
            }

            byte[] iOA = new byte[8];
            for (i = 0; i < 8; i++) {
                // Each position is the XOR of the PIN value and the card-number value, cast to a
                // byte.
                iOA[i] = (byte) (pinCh[i] ^ panCh[i]);
            }

            retPin = new String(DCCharUtils.ByteToCharArray(iOA)); // 直接使用的密码块

        }
        return retPin;
    }

    /**
     * 将密码按照没有卡号的处理方式转换成密码块
     *
     * @param pinStr
     * @return
     */
    public static String getPinBlockNoPan(String pinStr) {
        int pinLen = pinStr.length();

        // Pads with 'F' up to 14 characters; a PIN of 14 or more characters is left unpadded.
        for (int i = 0; i < 14 - pinLen; i++) {
            pinStr = pinStr + "F";
        }

        // The PIN length is stored as a single char and passed through StringToByteArray and
        // showResult16Str. It is then put in front of the padded PIN, and hexString2ByteArray
        // converts the combined string.
        String pinLenHex = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (pinLen)));

        byte[] iOA = DCCharUtils.hexString2ByteArray(pinLenHex + pinStr);
        // 3DES加密
        byte[] encbs = DES3Utils
                .encryptMode(DCCharUtils.StringToByteArray(DcConstant.PIN_ENCKey), iOA);

        // The block is encrypted by DES3Utils.encryptMode with DcConstant.PIN_ENCKey, and the
        // result is returned through showResult16Str.
        return DCCharUtils.showResult16Str(encbs);
    }

    /**
     * Picks 32 characters from the 16 hex digits using SecureRandom, then converts the string
     * through hexString2ByteArray and ByteToCharArray.
     */
    public static String getRandom() {
        StringBuffer sbf = new StringBuffer();
        String[] tss = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
                "A", "B", "C", "D", "E", "F"};

        SecureRandom ran = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            int rt = ran.nextInt(16);
            sbf.append(tss[rt]);
        }

        byte[] tb = DCCharUtils.hexString2ByteArray(sbf.toString());

        return new String(DCCharUtils.ByteToCharArray(tb));
    }
}
