/*
 * Builds command E2 07 from a key mode, a four-byte SNR and a one-byte block number, placed at
 * indexes 0 to 2. The reply type adds no fields to FinalResult.
 */
package com.newland.mobjack;

import com.newland.me11.mtype.module.common.quickpass.QPKeyMode;

@CommandEntity(code = { (byte) 0xE2, 0x07 }, responseClass = AuthenticateBySnrCommand.AuthenticateBySnrResponse.class)
public class AuthenticateBySnrCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = QPKeyModeFormatter.class, description = "")
    private QPKeyMode keyMode;
    @CommandField(maxLength = 4, minLength = 4, index = 1, formatter = ByteArrayFormatter.class, description = "SNR")
    private byte[] SNR;
    @CommandField(maxLength = 1, minLength = 1, index = 2, formatter = OneByteIntFormatter.class, description = "要认证的块号")
    private int blockNo;

    // Arguments are stored as given; the exact sizes, 4 bytes for SNR and 1 for blockNo, come only
    // from the field annotations.
    public AuthenticateBySnrCommand(QPKeyMode keyMode, byte[] SNR, int blockNo) {
        this.keyMode = keyMode;
        this.SNR = SNR;
        this.blockNo = blockNo;
    }

    @ResponseEntity
    public static class AuthenticateBySnrResponse extends FinalResult {
    }
}
