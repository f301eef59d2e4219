package com.braridex.hrtpayment.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 3DES, PIN block, X9.19 MAC and reader track decoding. */
public class DESUtilTest {

    private static final String K1K2 = "0123456789ABCDEFFEDCBA9876543210";

    private static byte[] hex(String s) {
        return hexConvert.hexStringToByte(s);
    }

    @Test
    public void des3KnownAnswer() throws Exception {
        // single-length key (K1=K2=K3) reduces to DES: the classic DES test vector
        assertEquals("85E813540F0AB405", hexConvert.byte2HexString(
                DESUtil.des3EncodeECB(hex("133457799BBCDFF1133457799BBCDFF1"), hex("0123456789ABCDEF"))));
        byte[] cipher = DESUtil.des3EncodeECB(hex(K1K2), hex("00112233445566778899AABBCCDDEEFF"));
        assertEquals("00112233445566778899AABBCCDDEEFF",
                hexConvert.byte2HexString(DESUtil.des3DecodeECB(hex(K1K2), cipher)));
    }

    @Test
    public void pinBlockIsAnsiX98UnderThePinWorkingKey() throws Exception {
        String pinKeyPlain = "1111111111111111222222222222222" + "2";
        // The working key goes in encrypted under K1K2, so des3EncodePwd must decrypt it first;
        // decoding with the clear key checks the block.
        String pinKeyCipher = hexConvert.byte2HexString(DESUtil.des3EncodeECB(hex(K1K2), hex(pinKeyPlain)));
        String block = DESUtil.des3EncodePwd("123456", "6222021234567890123", K1K2 + "00000000", pinKeyCipher);
        // 06123456FFFFFFFF xor 0000123456789012 (PAN without check digit, rightmost 12)
        assertEquals("06122662A9876FED",
                hexConvert.byte2HexString(DESUtil.des3DecodeECB(hex(pinKeyPlain), hex(block))));
    }

    @Test
    public void macIsAnsiX919() {
        // Sixteen bytes make two 8-byte MAC blocks; an empty third argument is accepted.
        assertEquals("E80726A9C2D8FD25", DESUtil.des3Mac("4E6F77206973207468652074696D6520", K1K2, ""));
    }

    @Test
    public void trackBlocksDecodeWithTheLoadedKeys() throws Exception {
        // ME15C: the 8-byte block the reader encrypts with the data key the app loads
        String me15cDataKey = "723784823AC327236BD58E9F1A323728723784823AC32723";
        // ME15GetTrackData takes no key, so this data key must match the one it holds.
        String enc = hexConvert.byte2HexString(DESUtil.des3EncodeECB(hex(me15cDataKey), hex("1210100000123456")));
        assertEquals("1210100000123456", DESUtil.ME15GetTrackData(enc));
        // P27: whole track 2 as nibbles, padded with F, under the data key given
        String p27Key = "11111111111111111111111111111111" + "1111111111111111";
        String track = "6222021234567890123D2512101000001234";
        // 36 track nibbles plus 12 F make 48, exactly three 8-byte blocks; the F padding is gone
        // after decoding.
        String encTrack = hexConvert.byte2HexString(DESUtil.des3EncodeECB(hex(p27Key), hex(track + "FFFFFFFFFFFF")));
        assertEquals(track, DESUtil.P27GetTrackData(p27Key, encTrack));
    }

    @Test(expected = IllegalArgumentException.class)
    public void dataNotInWholeBlocksIsRefused() throws Exception {
        // Seven bytes are not a multiple of eight, and no padding is added.
        DESUtil.des3EncodeECB(hex(K1K2), hex("01020304050607"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void oddHexIsRefused() {
        hexConvert.hexStringToByte("ABC");
    }
}
