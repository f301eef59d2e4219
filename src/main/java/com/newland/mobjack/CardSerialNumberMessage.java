/*
 * A request tagged with a two-byte command code that carries a card serial number string as its
 * only packed field; its nested response adds no fields to FinalResult.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {(byte) 0xf1, 0x04}, responseClass = CardSerialNumberMessage.CardSerialNumberResponse.class)
public class CardSerialNumberMessage extends PlainRequest {

    // Encoded by StringSerializer with a length ceiling of 1024.
    @PackField(description = "", index = 0, maxLen = 1024, converter = StringSerializer.class)
    private String csn;

    public CardSerialNumberMessage(String csn) {
        this.csn = csn;
    }

    @ResponseEntity
    public static class CardSerialNumberResponse extends FinalResult {
    }
}
