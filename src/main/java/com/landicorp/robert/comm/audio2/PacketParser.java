package com.landicorp.robert.comm.audio2;

/**
 * Accepts raw received bytes and yields parsed Packet2 objects.
 */
public interface PacketParser {

    /**
     *  Passes received data to the parser.
     *
     * @param textBytesCount byte value passed with the data
     * @param data to be parsed
     */
    int feed(byte textBytesCount, byte data[]);



    /**
     *  Returns the next packet from the parser.
     *
     * @param timeout timeout
     * @return Packet
     */
    Packet2 nextPacket(int timeout);



}
