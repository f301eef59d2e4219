/*
 * Builds a 0200 sale message through ISOMSGOperate's static setters, checks the exact hex string
 * form() produces, and checks that ulParse reads it back. The fields live in static state shared
 * across tests, so setUp first clears it with resetAllFields, then sets TPDU, MTI and seven
 * fields, and every test starts from the same message.
 */
package com.braridex.hrtpayment.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** ISO 8583 packing of the sale message: TPDU, "1304", BCD MTI, bitmap, BCD/LLVAR/ASCII fields. */
public class ISOMSGOperateTest {

    private static final String PAN = "6222021234567890123";
    /**
     * 19 PAN digits plus 8 plus 10 make 37, the length prefix expected in the packed field 35.
     */
    private static final String TRACK2 = PAN + "D2512101" + "0000012345";

    @Before
    public void setUp() {
        ISOMSGOperate.resetAllFields();
        ISOMSGOperate.setTPDU("6000030000", 10);
        new ISOMSGOperate().setMTI("0200", 4);
        ISOMSGOperate.setField(2, PAN, PAN.length());
        ISOMSGOperate.setField(3, "000000", 6);
        ISOMSGOperate.setField(4, "000000000123", 12);
        ISOMSGOperate.setField(11, "000017", 6);
        ISOMSGOperate.setField(35, TRACK2, TRACK2.length());
        ISOMSGOperate.setField(41, "12345678", 8);
        ISOMSGOperate.setField(49, "156", 3);
    }

    @Test
    public void formPacksHeaderBitmapAndFields() {
        // Bitmap bytes: 70 sets bits 2, 3 and 4; 20 in the second byte sets bit 11; 20 in the
        // fifth sets 35; 80 in the sixth sets 41; 80 in the seventh sets 49. No secondary bitmap
        // is present.
        String expected = "6000030000" + "1304" + "0200"
                + "7020000020808000"          // fields 2,3,4,11 | 35,41,49
                + "19" + "0" + PAN            // LLVAR n19, BCD left-padded to even
                + "000000" + "000000000123" + "000017"
                + "37" + "0" + TRACK2         // LLVAR z37
                + "3132333435363738"          // ans8 in ASCII
                + "0156";                     // n3 padded to 4 digits
        assertEquals(expected, ISOMSGOperate.form());
    }

    @Test
    public void parseReadsBackWhatFormWrote() {
        String msg = ISOMSGOperate.form();
        // The packed string is kept while the static fields are cleared, so every value read back
        // can only come from parsing it.
        ISOMSGOperate.resetAllFields();
        assertTrue(ISOMSGOperate.ulParse(msg, msg.length(), new String[1]));
        assertEquals("0200", ISOMSGOperate.ulGetMTI());
        assertEquals(PAN, ISOMSGOperate.ulGetField(2));
        assertEquals("000000000123", ISOMSGOperate.ulGetField(4));
        // After parsing, the D separator in track 2 comes back as '='.
        assertEquals(TRACK2.replace('D', '='), ISOMSGOperate.ulGetField(35));
        assertEquals("12345678", ISOMSGOperate.ulGetField(41));
        assertEquals("156", ISOMSGOperate.ulGetField(49));
    }

    @Test
    public void wrongInputIsRefused() {
        // Field numbers 1 and 65 are refused with false.
        assertFalse(ISOMSGOperate.setField(1, "X", 1));
        assertFalse(ISOMSGOperate.setField(65, "X", 1));
        String msg = ISOMSGOperate.form();
        // The first 20 hex characters hold only the TPDU (10), 1304 (4), the MTI (4) and one
        // bitmap byte, so ulParse must return false on the cut message.
        assertFalse(ISOMSGOperate.ulParse(msg.substring(0, 20), 20, new String[1]));
    }
}
