/*
 * Sends command E2 02 with a timeout packed into two bytes, the same width the card search and
 * card activate commands use for their timeout.
 */
package com.newland.mobjack;

@CommandEntity(code = { (byte) 0xE2, 0x02 }, responseClass = TimeoutCommand.TimeoutResponse.class)
public class TimeoutCommand extends PlainRequest {
    @CommandField(maxLength = 2, minLength = 2, index = 0, formatter = TwoByteIntFormatter.class, description = "")
    private int timeOut;

    public TimeoutCommand(int timeOut) {
        this.timeOut = timeOut;
    }

    @ResponseEntity
    public static class TimeoutResponse extends FinalResult {
    }
}
