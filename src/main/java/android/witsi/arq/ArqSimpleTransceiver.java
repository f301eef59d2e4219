/*
 * Builds a request in the transceiver's own buffer and returns that buffer: command type and id,
 * the payload length in two BCD bytes, then the bytes added through the inherited appendParameter
 * methods.
 */
package android.witsi.arq;

import android.util.Log;

public class ArqSimpleTransceiver extends ArqTransceiver {

    private final static String TAG = "ArqSimpleTransceiver";

    public ArqSimpleTransceiver() {
        return;
    }

    @Override
    public byte[] buildSendPackage(byte cmdType, byte cmdId) {
        byte[] bcd2 = new byte[2];
        byte[] buf;
        int len;
        buf = getTransceiverBuffer();

        buf[0] = cmdType;
        buf[1] = cmdId;
        byte[] tmpbuf = this.toByteArray();
        if (tmpbuf == null) {
            len = 0;
        } else {
            len = tmpbuf.length;
        }
        // Payloads over 1024 bytes give null; up to 1024 fit the 1028-byte buffer after its 4-byte
        // header, e.g. 12 bytes fill buf[4..15].
        if (len > 1024) {
            Log
                    .e(
                            "ArqSimpleTransceiver",
                            "Send Package Data Length must <= 1024; len = "
                                    + len);
            buf = null;
        } else {
            // Copy NDU Data Length
            ArqConverts.dec2Bcd(len, bcd2, 2);
            buf[2] = bcd2[0];
            buf[3] = bcd2[1];

            // Copy NDU Data contents.
            for (int i = 0; i < len; i++) {
                buf[i + 4] = tmpbuf[i];
            }
        }

        return buf;
    }
}
