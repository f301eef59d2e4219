/*
 * Checks that TLVParser.parse turns hex BER-TLV data into a list of TLV entries holding tag,
 * length and value as hex text, and that searchTLV finds an entry by tag. The tests cover two-byte
 * tags and a constructed template, the long length form, and a value that runs past the data,
 * which must be refused.
 */
package com.braridex.hrtpayment.connection.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** BER-TLV parsing into TLV nodes (two-byte tags, long lengths, constructed templates). */
public class TLVParserTest {

    @Test
    public void parsesPrimitiveAndNestedElements() {
        // This is four top-level elements: 9F26 with 8 bytes, 9F27 with 1 byte 80, 5F34 with 1
        // byte 01, and template 70 of 3 bytes whose content 8A0130 is one nested element 8A
        // holding 30.
        String hex = "9F260811223344556677889F2701805F3401017003" + "8A0130";
        List<TLV> list = TLVParser.parse(hex);
        assertEquals(4, list.size());
        assertEquals("9F26", list.get(0).tag);
        assertEquals("08", list.get(0).length);
        assertEquals("1122334455667788", list.get(0).value);
        assertFalse(list.get(0).isNested);
        TLV template = list.get(3);
        assertEquals("70", template.tag);
        assertTrue(template.isNested);
        // 8A lies only inside the 70 template, so this hit shows searchTLV descends into nested
        // elements, while a tag found nowhere gives null.
        assertEquals("30", TLVParser.searchTLV(list, "8A").value);
        assertNull(TLVParser.searchTLV(list, "9F10"));
    }

    @Test
    public void longLengthForm() {
        StringBuilder v = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            v.append("AB");
        }
        // 81 says one length byte follows, and C8 is 200, so the value is 200 bytes or 400 hex
        // characters; the length field keeps both bytes as written.
        List<TLV> list = TLVParser.parse("9F1081C8" + v);
        assertEquals("81C8", list.get(0).length);
        assertEquals(400, list.get(0).value.length());
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueRunningPastTheDataIsRefused() {
        // Length 08 announces eight bytes but only three (112233) follow.
        TLVParser.parse("9F2608112233");
    }
}
