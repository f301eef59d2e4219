/*
 * Triple-DES helpers in ECB mode without padding, built on the standard Cipher API. Key expansion
 * and block-length checks sit in tripleKey and des3, and every public routine goes through them.
 * On top of these come an X9.8 PIN block encryption under a working key that a master key
 * decrypts, an X9.19 MAC, and track decryption routines. The track routines differ only in how
 * they get the key: from a fixed constant, from a repeated random number, or from a key derived
 * with a factor. Failures reach callers as IllegalArgumentException.
 */
package com.braridex.hrtpayment.utils;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密、PIN 加密、MAC 计算以及各型号刷卡器磁道数据解密。
 * <p>
 * 密钥均为 8/16/24 字节（8 字节为单 DES，16 字节按 K1K2K1 使用），数据按 ECB、无填充处理，
 * 长度须为 8 的倍数。
 * <p>
 * 加密磁道的约定（各刷卡器相同）：二磁道按十六进制半字节排列，分隔符为 'D'，末尾补 'F'
 * 至 16 的倍数后整体 3DES-ECB 加密。解密后去掉末尾的 'F'（I21B 与新大陆 M7A 由调用方截断）。
 * 未由应用下载磁道密钥的刷卡器使用下列出厂磁道密钥。
 */
public class DESUtil {

    /** 联迪 M18S 磁道密钥（LandiM18SBluetoothConnectMethod.loadKey 只下载其在主密钥下的密文） */
    public static final String M18S_TRACK_KEY = "0019E7066E4E75792257DC6C1E1E6B3B";
    /** 艾创 M7A 磁道密钥 */
    public static final String ELVOTRO_MPOS_TRACK_KEY = "3C5E7A9B1D2F40618A9CB3D5E7F90214";
    /** 艾创 I21B 磁道主密钥，按随机数分散出过程密钥 */
    public static final String I21B_TRACK_KEY = "6D8F1A3C5E7B9D0F2143658799ABCDEF";

    /** 新大陆 ME15C 下载到刷卡器的磁道（数据）工作密钥，与 ME15CBluetoothConnectMethod.dataKey 相同 */
    private static final String ME15C_DATA_KEY = "723784823AC327236BD58E9F1A323728723784823AC32723";

    /**
     * Expands a key to 24 bytes. 8 bytes become K1K1K1, which acts as single DES; 16 bytes become
     * K1K2K1; any other length throws.
     */
    private static byte[] tripleKey(byte[] key) {
        byte[] k = new byte[24];
        if (key.length == 8) {
            System.arraycopy(key, 0, k, 0, 8);
            System.arraycopy(key, 0, k, 8, 8);
            System.arraycopy(key, 0, k, 16, 8);
        } else if (key.length == 16) {
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        } else if (key.length == 24) {
            System.arraycopy(key, 0, k, 0, 24);
        } else {
            throw new IllegalArgumentException("密钥长度须为8、16或24字节: " + key.length);
        }
        return k;
    }

    private static byte[] des3(int mode, byte[] key, byte[] data) throws Exception {
        // Checked before the cipher is built, because NoPadding cannot handle a partial 8-byte
        // block.
        if (data.length % 8 != 0) {
            throw new IllegalArgumentException("数据长度须为8的倍数: " + data.length);
        }
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(tripleKey(key), "DESede"));
        return cipher.doFinal(data);
    }

    /**
     * 3DES ECB 加密
     */
    public static byte[] des3EncodeECB(byte[] key, byte[] data) throws Exception {
        return des3(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * 3DES ECB 解密
     */
    public static byte[] des3DecodeECB(byte[] key, byte[] data) throws Exception {
        return des3(Cipher.DECRYPT_MODE, key, data);
    }

    /**
     * Takes hex and returns hex. Any failure, including odd-length or non-hex input rejected by
     * hexStringToByte, is rethrown as IllegalArgumentException with the cause kept.
     */
    private static String decodeHex(byte[] key, String hexData) {
        try {
            return hexConvert.byte2HexString(des3DecodeECB(key, hexConvert.hexStringToByte(hexData)));
        } catch (Exception e) {
            throw new IllegalArgumentException("解密失败: " + e.getMessage(), e);
        }
    }

    private static String trimPadding(String s) {
        int end = s.length();
        // Strips every trailing upper-case F, the case byte2HexString always produces. A string
        // made only of F becomes empty.
        while (end > 0 && s.charAt(end - 1) == 'F') {
            end--;
        }
        return s.substring(0, end);
    }

    /**
     * 明文 PIN 加密（ANSI X9.8 格式）：PIN 块 "06"+PIN 补 F 至 16 位，与 "0000"+卡号去掉校验位后的右 12 位异或，
     * 再用 PIN 工作密钥加密。pinKey 为主密钥 masterKey 加密的 PIN 工作密钥密文。返回 16 位十六进制。
     */
    public static String des3EncodePwd(String pwd, String cardNo, String masterKey, String pinKey) {
        // Length prefix plus the PIN digits, padded to 16 hex chars; for example, PIN 123456 gives
        // 06123456FFFFFFFF.
        String pinField = String.format(Locale.US, "%02d", pwd.length()) + pwd;
        while (pinField.length() < 16) {
            pinField += "F";
        }
        String digits = cardNo.replaceAll("\\D", "");
        // Takes the 12 digits before the check digit: for 1234567890123456 that is 456789012345.
        // With 12 digits or fewer, the digits are instead left-padded with zeros to 12.
        String pan12 = digits.length() > 12 ? digits.substring(digits.length() - 13, digits.length() - 1)
                : ("000000000000" + digits).substring(digits.length());
        byte[] pinBlock = hexConvert.hexStringToByte(pinField);
        byte[] panBlock = hexConvert.hexStringToByte("0000" + pan12);
        for (int i = 0; i < 8; i++) {
            pinBlock[i] ^= panBlock[i];
        }
        try {
            // The working key is first decrypted with the first 32 hex chars of masterKey. Keys
            // shorter than 32 chars throw inside the try and come out as IllegalArgumentException.
            byte[] plainPinKey = des3DecodeECB(hexConvert.hexStringToByte(masterKey.substring(0, 32)),
                    hexConvert.hexStringToByte(pinKey.substring(0, 32)));
            return hexConvert.byte2HexString(des3EncodeECB(plainPinKey, pinBlock));
        } catch (Exception e) {
            throw new IllegalArgumentException("PIN加密失败: " + e.getMessage(), e);
        }
    }

    /**
     * ANSI X9.19 MAC。macData 为十六进制数据，末尾补 0 至 8 字节的倍数；macKey 为 MAC 密钥，
     * masterKey 非空时 macKey 为其加密的密文；二者皆为空时密钥按 16 字节 0 计算。返回 16 位十六进制。
     */
    public static String des3Mac(String macData, String macKey, String masterKey) {
        try {
            byte[] key;
            // A null or empty macKey takes this branch whatever masterKey holds. A masterKey of 32
            // or more hex chars means macKey is a ciphertext that must be decrypted.
            if (macKey == null || macKey.length() == 0) {
                key = new byte[16];
            } else if (masterKey != null && masterKey.length() >= 32) {
                key = des3DecodeECB(hexConvert.hexStringToByte(masterKey.substring(0, 32)),
                        hexConvert.hexStringToByte(macKey.substring(0, 32)));
            } else {
                key = hexConvert.hexStringToByte(macKey.substring(0, 32));
            }
            StringBuilder hex = new StringBuilder(macData);
            // Pads with hex zeros to whole 8-byte blocks, and an empty input still yields one
            // block. For example, 20 hex chars are padded to 32, which gives two blocks.
            while (hex.length() == 0 || hex.length() % 16 != 0) {
                hex.append('0');
            }
            byte[] data = hexConvert.hexStringToByte(hex.toString());
            byte[] left = new byte[8];
            System.arraycopy(key, 0, left, 0, 8);
            byte[] block = new byte[8];
            // block starts at zero and carries the running result, so each data block is XORed
            // with the previous ciphertext before it is encrypted.
            for (int off = 0; off < data.length; off += 8) {
                for (int i = 0; i < 8; i++) {
                    block[i] ^= data[off + i];
                }
                // 前面各块用左半密钥单 DES 链接，最后一块用整个密钥 3DES 加密
                block = des3EncodeECB(off + 8 < data.length ? left : key, block);
            }
            return hexConvert.byte2HexString(block);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("MAC计算失败: " + e.getMessage(), e);
        }
    }

    /**
     * BBPOS 音频刷卡器：磁道/55 域密文以本次随机数为过程密钥（随机数字节重复至 16 字节）加密，
     * 解密后去掉末尾补位 F。
     */
    public static String des3DecodeData(String randomNumber, String encData) {
        byte[] rnd = hexConvert.hexStringToByte(randomNumber);
        // An empty random number leaves no bytes to repeat, so it is refused.
        if (rnd.length == 0) {
            throw new IllegalArgumentException("随机数为空");
        }
        byte[] key = new byte[16];
        // Cycles the random bytes. 8 bytes appear twice and act as single DES through tripleKey,
        // and 4 bytes appear four times.
        for (int i = 0; i < 16; i++) {
            key[i] = rnd[i % rnd.length];
        }
        return trimPadding(decodeHex(key, encData));
    }

    /**
     * 按分散因子（8 字节）分散过程密钥：左半为因子加密，右半为因子取反后加密。
     */
    private static byte[] disperse(byte[] masterKey, byte[] factor) throws Exception {
        if (factor.length != 8) {
            throw new IllegalArgumentException("分散因子须为8字节: " + factor.length);
        }
        byte[] inverse = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Bitwise complement; for example, 0x0F becomes 0xF0.
            inverse[i] = (byte) ~factor[i];
        }
        byte[] key = new byte[16];
        System.arraycopy(des3EncodeECB(masterKey, factor), 0, key, 0, 8);
        System.arraycopy(des3EncodeECB(masterKey, inverse), 0, key, 8, 8);
        return key;
    }

    /**
     * 艾创 I21B：磁道密文用 I21B_TRACK_KEY 按 random（随机数+"FF313233"，共 8 字节）分散出的过程密钥解密。
     * 返回解密后的十六进制（含末尾补位 F，由调用方截断）。
     */
    public static String des3I21BTrackData(String encTracks, String random) {
        try {
            // random must decode to exactly 8 bytes, or disperse throws.
            byte[] key = disperse(hexConvert.hexStringToByte(I21B_TRACK_KEY), hexConvert.hexStringToByte(random));
            return decodeHex(key, encTracks);
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException("磁道解密失败: " + e.getMessage(), e);
        }
    }

    /**
     * 联迪 M18S：二磁道密文用 M18S_TRACK_KEY 解密，返回分隔符为 D 的二磁道。
     */
    public static String M18SGetTrackData(String encTrack) {
        return trimPadding(decodeHex(hexConvert.hexStringToByte(M18S_TRACK_KEY), encTrack));
    }

    /**
     * 新大陆 ME15C：磁道中 16 位（8 字节）密文块用应用下载的磁道（数据）工作密钥
     * ME15C_DATA_KEY 解密，返回 16 位明文。
     */
    public static String ME15GetTrackData(String encBlock) {
        // Returns the decrypted hex as is, with no F trimming.
        return decodeHex(hexConvert.hexStringToByte(ME15C_DATA_KEY), encBlock);
    }

    /**
     * P27：二磁道密文用应用下载的磁道密钥 key（48 位十六进制）解密，去掉末尾补位 F。
     */
    public static String P27GetTrackData(String key, String encTrack) {
        // The caller supplies the key as hex. Its decoded length must be 8, 16 or 24 bytes, or
        // tripleKey rejects it.
        return trimPadding(decodeHex(hexConvert.hexStringToByte(key), encTrack));
    }

    /**
     * 艾创 M7A：二磁道有扰数据用 ELVOTRO_MPOS_TRACK_KEY 解密，返回十六进制（含末尾补位 F，由调用方截断）。
     */
    public static String ElvotroMposSGetTrackData(String encTrack) {
        return decodeHex(hexConvert.hexStringToByte(ELVOTRO_MPOS_TRACK_KEY), encTrack);
    }
}
