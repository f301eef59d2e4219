/*
 * Checks ISOUtils conversions between digit strings, BCD bytes, hex text and integers, and
 * round-trips a BER-TLV package through TLVPackage pack and unpack. Truncated TLV data and a value
 * longer than the padleft width must throw IllegalArgumentException.
 */
package com.newland.me11.mtype.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.newland.me11.mtype.tlv.TLVPackage;

import org.junit.Test;

/** BCD/hex/int conversions and the BER-TLV package used for field 55. */
public class ISOUtilsTest {

    @Test
    public void bcdAndIntConversions() {
        // With true, an odd digit count gets a leading 0 (123 gives 0123); with false, it gets a
        // trailing 0 (1230).
        assertEquals("0123", ISOUtils.hexString(ISOUtils.str2bcd("123", true)));
        assertEquals("1230", ISOUtils.hexString(ISOUtils.str2bcd("123", false)));
        assertEquals("123", ISOUtils.bcd2str(ISOUtils.hex2byte("0123"), 0, 3, true));
        // Nine nibbles are read from 6222D2512F: the D nibble becomes '=', and the final F lies
        // past the count.
        assertEquals("6222=2512", ISOUtils.bcd2str(ISOUtils.hex2byte("6222D2512F"), 0, 9, false));
        assertEquals("0042", ISOUtils.hexString(ISOUtils.intToBCD(42, 4, true)));
        // true gives big-endian order here: 0x0102 becomes 01 02, and unPackIntFromBytes reads it
        // back the same way.
        assertArrayEquals(new byte[]{0x01, 0x02}, ISOUtils.intToBytes(0x0102, 2, true));
        assertEquals(0x0102, ISOUtils.unPackIntFromBytes(new byte[]{0x01, 0x02}, 0, 2, true));
        assertEquals("00042", ISOUtils.padleft("42", 5, '0'));
    }

    @Test
    public void tlvPackageRoundTrip() {
        TLVPackage pkg = ISOUtils.newTlvPackage();
        pkg.append(0x9F26, ISOUtils.hex2byte("1122334455667788"));
        pkg.append(0x95, ISOUtils.hex2byte("0000000000"));
        String packed = ISOUtils.hexString(pkg.pack());
        // Tag 9F26, length 08 and eight value bytes, then tag 95, length 05 and five zero bytes,
        // 18 bytes in all.
        assertEquals("9F2608112233445566778895050000000000", packed);
        TLVPackage back = ISOUtils.newTlvPackage();
        back.unpack(ISOUtils.hex2byte(packed));
        assertEquals("1122334455667788", back.getString(0x9F26));
        // Index 1 holds because 95 was the second element appended and unpack keeps the packed
        // order.
        assertEquals(1, back.findIndex(0x95));
    }

    @Test(expected = IllegalArgumentException.class)
    public void truncatedTlvIsRefused() {
        // Length 08 promises eight bytes but only one (11) follows.
        ISOUtils.newTlvPackage().unpack(ISOUtils.hex2byte("9F260811"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void tooLongForPadleftIsRefused() {
        // A six-character value for width 4 throws rather than being cut.
        ISOUtils.padleft("123456", 4, '0');
    }
}
