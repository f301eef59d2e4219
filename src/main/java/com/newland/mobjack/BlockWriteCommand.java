/*
 * Sends command E2 0B with a one-byte block number and exactly four data bytes; the reply adds
 * nothing to FinalResult.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x0B }, responseClass = BlockWriteCommand.BlockWriteResponse.class)
public class BlockWriteCommand extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = OneByteIntFormatter.class, description = "")
    private int blockNo;
    // Four bytes, where BlockWrite16Command sends sixteen.
    @CommandField(maxLength = 4, minLength = 4, index = 1, formatter = ByteArrayFormatter.class, description = "Data")
    private byte[] data;

    public BlockWriteCommand(int blockNo, byte[] data) {
        this.blockNo = blockNo;
        this.data = data;
    }

    @ResponseEntity
    public static class BlockWriteResponse extends FinalResult {
    }
}
