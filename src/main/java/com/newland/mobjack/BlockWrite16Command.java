/*
 * Sends command E2 0A to write a block: one block-number byte followed by exactly 16 data bytes,
 * with an empty FinalResult reply.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x0A }, responseClass = BlockWrite16Command.BlockWrite16Response.class)
public class BlockWrite16Command extends PlainRequest {
    @CommandField(maxLength = 1, minLength = 1, index = 0, formatter = OneByteIntFormatter.class, description = "")
    private int blockNo;
    // Sixteen bytes here, against four in BlockWriteCommand under code E2 0B.
    @CommandField(maxLength = 16, minLength = 16, index = 1, formatter = ByteArrayFormatter.class, description = "Data")
    private byte[] data;

    public BlockWrite16Command(int blockNo, byte[] data) {
        this.blockNo = blockNo;
        this.data = data;
    }

    @ResponseEntity
    public static class BlockWrite16Response extends FinalResult {
    }
}
