/*
 * A field-less request whose response has no packed fields and only pins a serialVersionUID.
 */
package com.newland.mobjack;

@CommandEntity(commandCode = {0x1d, 0x08}, responseClass = SerializableMessage.SerializableResponse.class)
public class SerializableMessage extends PlainRequest{

    @ResponseEntity
    public static final class SerializableResponse extends FinalResult {
        private static final long serialVersionUID = -4351088268290398302L;


    }
}
