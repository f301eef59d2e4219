/*
 * Sends command E2 06 with a key mode and a one-byte key index, the same first two fields as
 * KeyLoadCommand but without key bytes. The reply is an empty FinalResult.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;

@CommandEntity(code = { (byte) 0xE2, 0x06 }, responseClass = KeySelectCommand.KeySelectResponse.class)
public class KeySelectCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPKeyModeFormatter.class, description = "")
    private QPKeyMode keyMode;
    @CommandField(maxLength = 1, minLength = 1, index = 1, formatter = OneByteIntFormatter.class, description = "")
    private int keyIndex;

    public KeySelectCommand(QPKeyMode keyMode, int keyIndex) {
        this.keyMode = keyMode;
        this.keyIndex = keyIndex;
    }

    @ResponseEntity
    public static class KeySelectResponse extends FinalResult {
    }
}
