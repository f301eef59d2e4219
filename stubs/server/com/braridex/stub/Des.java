// Stand-in helper of the replacement servers (test side): the 3DES work of the platform's key centre
// (working keys encrypted under the terminal master key, key check values, MAC and PIN block).
package com.braridex.stub;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Des {

    private Des() {
    }

    /** A 16-byte (double length) key as the 24 bytes K1 K2 K1 that DESede takes. */
    static byte[] key24(byte[] key) {
        if (key.length == 24) {
            return key;
        }
        byte[] k = new byte[24];
        if (key.length == 8) {
            System.arraycopy(key, 0, k, 0, 8);
            System.arraycopy(key, 0, k, 8, 8);
            System.arraycopy(key, 0, k, 16, 8);
        } else {
            System.arraycopy(key, 0, k, 0, 16);
            System.arraycopy(key, 0, k, 16, 8);
        }
        return k;
    }

    static byte[] encrypt(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    static byte[] decrypt(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key24(key), "DESede"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Key check value: the first 4 bytes of the key encrypting 8 zero bytes, as 8 hex digits. */
    static String kcv(byte[] key) {
        return Hex.encode(encrypt(key, new byte[8]), 0, 4);
    }

    /**
     * The PIN of an ANSI X9.8 (format 0) PIN block encrypted under pinKey, for the card number pan;
     * null when the block does not decode to a PIN.
     */
    static String pin(byte[] pinKey, byte[] block, String pan) {
        byte[] clear = decrypt(pinKey, block);
        String digits = pan.length() >= 13 ? pan.substring(pan.length() - 13, pan.length() - 1) : pan;
        while (digits.length() < 12) {
            digits = "0" + digits;
        }
        byte[] p = Hex.decode("0000" + digits);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(String.format("%02X", (clear[i] ^ p[i]) & 0xff));
        }
        String f = sb.toString();
        int n = Character.digit(f.charAt(1), 16);
        // Checks only control nibble and length: non-decimal PIN digits or non-F fill, which X9.8
        // format 0 forbids, still give a PIN.
        if (f.charAt(0) != '0' || n < 4 || n > 12) {
            return null;
        }
        return f.substring(2, 2 + n);
    }
}
