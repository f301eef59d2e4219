// Stand-in for the Elvotro reader SDK (not served by any registry): the result of a reader command.
// Return_Result 0 is success, 0x01 timeout, 0x0E cancelled by the user, other values failures.
// Byte arrays are null when the reader did not return that item.
package com.elvotro.protol.android;

public class CommandReturn {
    public byte Return_Result;
    /** MAC computed by the reader (8 bytes) */
    public byte[] Return_PSAMMAC;
    /** encrypted PIN block (8 bytes) */
    public byte[] Return_PSAMPIN;
    /** random number the track key was derived from */
    public byte[] Return_PSAMRandom;
    /** encrypted track 2 */
    public byte[] Return_PSAMTrack;
    /** track 2 in clear (hex nibbles, 'D' separator, padded with 'F') */
    public byte[] Return_Track2;
    /** card number, ASCII */
    public byte[] Return_ENCCardNo;
    /** card sequence number */
    public byte[] CardSerial;
    /** ICC data (TLV) */
    public byte[] emvDataInfo;
    /** expiry date YYMM, ASCII */
    public byte[] cardexpiryDate;
    /** 0 magnetic stripe, 1 chip */
    public int CardType;
}
