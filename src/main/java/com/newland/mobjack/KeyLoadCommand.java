/*
 * Sends command E2 05 to load a six-byte key under a key mode and a one-byte key index; the reply
 * has no fields beyond FinalResult.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;

@CommandEntity(code = { (byte) 0xE2, 0x05 }, responseClass = KeyLoadCommand.KeyLoadResponse.class)
public class KeyLoadCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPKeyModeFormatter.class, description = "")
    private QPKeyMode keyMode;
    // KeySelectCommand sends the same mode and index pair without the key bytes.
    @CommandField(maxLength = 1, minLength = 1, index = 1, formatter = OneByteIntFormatter.class, description = "")
    private int keyIndex;
    @CommandField(maxLength = 6, minLength = 6, index = 2, formatter = ByteArrayFormatter.class, description = "")
    private byte[] key;

    public KeyLoadCommand(QPKeyMode keyMode, int keyIndex, byte[] key) {
        this.keyMode = keyMode;
        this.keyIndex = keyIndex;
        this.key = key;
    }

    @ResponseEntity
    public static class KeyLoadResponse extends FinalResult {
    }
}
