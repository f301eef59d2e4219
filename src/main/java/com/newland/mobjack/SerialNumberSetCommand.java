/*
 * Sends command E2 12 with a serial number of up to 200 bytes and no minimum, the same size
 * SerialNumberQuery reads back; the reply is empty.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x12 }, responseClass = SerialNumberSetCommand.SerialNumberSetResponse.class)
public class SerialNumberSetCommand extends PlainRequest {
    @CommandField(maxLength = 200, index = 0, formatter = ByteArrayFormatter.class, description = "")
    private byte[] serial;

    public SerialNumberSetCommand(byte[] serial) {
        this.serial = serial;
    }

    @ResponseEntity
    public static class SerialNumberSetResponse extends FinalResult {
    }
}
