/*
 * Builds command E2 08 from a key mode, a four-byte SNR, a one-byte block number and a six-byte
 * key, placed at indexes 0 to 3, and expects an empty FinalResult reply. Apart from the extra key
 * field and the command code, it matches AuthenticateBySnrCommand.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;

@CommandEntity(code = { (byte) 0xE2, 0x08 }, responseClass = AuthenticateCommand.AuthenticateResponse.class)
public class AuthenticateCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPKeyModeFormatter.class, description = "")
    private QPKeyMode keyMode;
    @CommandField(maxLength = 4, minLength = 4, index = 1, formatter = ByteArrayFormatter.class, description = "SNR")
    private byte[] SNR;
    @CommandField(maxLength = 1, minLength = 1, index = 2, formatter = OneByteIntFormatter.class, description = "要认证的块号")
    private int blockNo;
    // The annotation requires exactly 6 key bytes, both as minimum and as maximum.
    @CommandField(maxLength = 6, minLength = 6, index = 3, formatter = ByteArrayFormatter.class, description = "")
    private byte[] key;

    public AuthenticateCommand(QPKeyMode keyMode, byte[] SNR, int blockNo, byte[] key) {
        this.keyMode = keyMode;
        this.SNR = SNR;
        this.blockNo = blockNo;
        this.key = key;
    }

    @ResponseEntity
    public static class AuthenticateResponse extends FinalResult {
    }
}
