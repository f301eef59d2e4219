/*
 * Builds and parses one framed packet. A frame is start byte 0x02, a type byte, a big-endian
 * 16-bit code, a big-endian 16-bit data length, the data, an XOR checksum, and an end-mode byte:
 * 0x03 for part of a multi-packet message, 0x17 for a single packet. buildFrame fills the fields
 * and the frame from its arguments, and parse fills the fields from received bytes and stores its
 * status in parseResult. encode rebuilds the frame from whatever the fields currently hold.
 */
package com.landicorp.robert.comm.audio2;

public class Packet2 {
    // packet types
    public static final byte TYPE_CODE_S = (byte)'S';
    public static final byte TYPE_CODE_M = (byte)'M';

    public static final int NO_ERROR = 0;
    public static final int ERROR_NO_START = -1;
    public static final int ERROR_LENGTH = -2;
    public static final int ERROR_TYPE = -3;
    public static final int ERROR_CHECKSUM = -4;
    public static final int ERROR_END_MODE = -5;
    public static final int ERROR_STATE = -6;
    public static final int ERROR_SIZE = -7;
    public static final int ERROR_SEQUENCE = -8;
    public static final int ERROR_TIMEOUT = -9;
    public static final int ERROR_IO = -10;
    public static final int ERROR_UNKNOWN = -11;

    /**
     * These share their values with ERROR_STATE through ERROR_UNKNOWN, so a numeric result cannot
     * tell the two names apart.
     */
    public static final int ERROR_BUSY = -6;
    public static final int ERROR_SIZE_LIMIT = -7;
    public static final int ERROR_SEQUENCE_LIMIT = -8;
    public static final int ERROR_TIMEOUT_LIMIT = -9;
    public static final int ERROR_IO_LIMIT = -10;
    public static final int ERROR_UNKNOWN_LIMIT = -11;




    public static final byte START_BYTE = 0x02;

    public static final byte ACK_BYTE = 0x17;

    public static final byte VERSION = 0x03;

    // Send packet types
    public static final byte TYPE_A = (byte) 65;   // A
    public static final byte TYPE_N = (byte) 78;   // N
    public static final byte TYPE_D = (byte) 68;   // D
    public static final byte TYPE_P = (byte) 80;   // P
    public static final byte TYPE_C = (byte) 67;   // C
    /**
     * The same seven type bytes that parse accepts.
     */
    public static final byte[] TYPE_CODES = {'A', 'N', 'D', 'P', 'C', 'S', 'M'};


    private byte startByte = START_BYTE; // start byte
    private byte endMode = (byte) 0x00; // end mode
    private short code = 0;  // Packet2 code
    private int dataLength = 0; // data length
    private byte type = (byte) 0x00; // Packet2 type
    private byte checksum = 0; //checksum byte
    private byte[] data = null;  // data bytes
    private byte[] frame = null; //packet frame bytes

    /**
     * Set only by the raw-data constructor; other instances report 0.
     */
    private int parseResult = 0;

    public Packet2() {

    }

    public Packet2(byte[] rawData) {
        this.parseResult = this.parse(rawData);
    }


    public Packet2(byte[] data, byte type, short code, boolean isMultiPacket) {
        this.buildFrame(data, type, code, isMultiPacket);
    }

    public static byte xorOf(byte[] value, int startIndex, int length) {
        byte sum = 0;
        // Stops at the end of the array, so a range running past it XORs only the bytes present; a
        // zero length gives 0.
        for (int i = startIndex; i < value.length && i < startIndex + length; ++i) {
            sum ^= value[i];
        }
        return sum;
    }

    /**
     * @return the parseResult
     */
    public int getParseResult() {
        return parseResult;
    }

    /**
     * Example: data {0x01,0x02}, type 'A' (0x41) and code 1 give checksum
     * 0x41^0x00^0x01^0x00^0x02^0x01^0x02 = 0x41, and for a single packet the 10-byte frame 02 41
     * 00 01 00 02 01 02 41 17.
     */
    protected byte[] buildFrame(byte[] data, byte p_type, short p_code, boolean isMultiPacket){
        this.type = p_type;
        this.code = p_code;

        if (data != null) {
            this.data = data;
            dataLength = (short) this.data.length;
        }else{
            this.data = null;
            this.dataLength = 0;
        }

        if (isMultiPacket) {
            this.endMode = (byte) 0x03;
        } else {
            this.endMode = (byte) 0x17;
        }

        // The checksum covers type, code, length and data, but not the start byte or the end-mode
        // byte.
        this.checksum = 0;
        this.checksum ^= type;
        this.checksum ^= (byte) ((this.code >> 8) & 0xFF);
        this.checksum ^= (byte) (this.code & 0xFF);
        this.checksum ^= (byte) ((dataLength >> 8) & 0xFF);
        this.checksum ^= (byte) (dataLength & 0xFF);

        if (this.data != null)
            this.checksum ^= xorOf(this.data, 0, this.data.length);

        // Eight bytes of overhead: start, type, two code bytes, two length bytes, checksum and end
        // mode.
        this.frame = new byte[dataLength + 8];
        this.frame[0] = this.startByte;
        this.frame[1] = this.type;
        this.frame[2] = (byte) ((this.code >> 8) & 0xFF);
        this.frame[3] = (byte) (this.code & 0xFF);
        this.frame[4] = (byte) ((dataLength >> 8) & 0xFF);
        this.frame[5] = (byte) (dataLength & 0xFF);
        int index = 6;

        if (this.data != null) {
            System.arraycopy(this.data, 0, this.frame, index, this.data.length);
            index += this.data.length;
        }

        this.frame[index] = this.checksum;
        this.frame[index+1] = this.endMode;

        return this.frame;
    }

    protected int parse(byte[] packet) {
        int i = 0;
        // Bytes before the first 0x02 are skipped, so leading noise is tolerated; with no 0x02 at
        // all the result is ERROR_NO_START.
        for(i=0; i<packet.length; ++i){
            if(packet[i]==START_BYTE){
                break;
            }
        }
        if(i>=packet.length){
            i=-1;
        }

        if(i>=0) {
            // Eight bytes counted from the start byte is the smallest possible packet, one with no
            // data.
            if (packet.length >= i + 8) {
                int index = i;
                this.startByte = packet[index++];
                this.type = packet[index++]; if(type!=TYPE_A&&type!=TYPE_N&&type!=TYPE_D&&type!=TYPE_P&&type!=TYPE_C&&type!=TYPE_CODE_S&&type!=TYPE_CODE_M){ return ERROR_TYPE;}
                this.code = (short) ((packet[index++] << 8) & 0xff00);
                this.code |= (short) (packet[index++] & 0xff);
                // A high length byte of 0x80 or more makes the short negative, so lengths above
                // 0x7FFF are rejected as ERROR_LENGTH.
                this.dataLength = (short) ((packet[index++] << 8) & 0xff00);
                this.dataLength |= (short) (packet[index++] & 0xff);
                if (this.dataLength < 0) {
                    return ERROR_LENGTH;
                } else if (this.dataLength + index + 2 <= packet.length) {
                    this.data = new byte[this.dataLength];
                    System.arraycopy(packet, index, this.data, 0, this.dataLength);
                    index += this.dataLength;
                    this.checksum = packet[index++];
                    this.endMode = packet[index++];
                    if (this.endMode == (byte)0x17){
                        // Covers the dataLength + 6 bytes from type through checksum; XORing the
                        // stored checksum into the bytes it was computed from gives zero when they
                        // match.
                        if (xorOf(packet, i+1, this.dataLength + 6) != 0){
                            return ERROR_CHECKSUM;
                        }
                        // a single packet with a matching checksum yields ERROR_IO
                        return ERROR_IO;
                    }
                    else if(this.endMode != (byte)0x03){
                        // Only a 0x03 end mode falls through to NO_ERROR.
                        return ERROR_END_MODE;
                    }
                } else {
                    return ERROR_LENGTH;
                }
            } else {
                return ERROR_LENGTH;
            }
        }else{
            return ERROR_NO_START;
        }

        return NO_ERROR;
    }

    public byte getType() {
        return this.type;
    }

    public void setType(byte type){
        this.type = type;
    }

    public short getCode() {
        return this.code;
    }

    public int getDataLength() {
        return this.dataLength;
    }

    public byte getChecksum() {
        return this.checksum;
    }

    public void setChecksum(byte checksum){
        this.checksum = checksum;
    }

    public byte getStartByte(){
        return this.startByte;
    }


    public byte getEndMode(){
        return this.endMode;
    }


    public byte[] getData() {
        return this.data;
    }


    /**
     * A null argument leaves dataLength unchanged; encode() sets it to 0 when data is null.
     */
    public void setData(byte[] data){
        this.data = data;
        if (this.data != null) {
            this.dataLength = (short) data.length;
        }
    }


    public byte[] encode() {
       // Recomputes the checksum, so a value stored by setChecksum does not survive; the current
       // end mode decides between multi and single.
       return buildFrame(this.data, this.type, this.code, this.endMode == (byte) 0x03);
    }


    /**
     * For a multi-packet frame the stored checksum is written back
     * into the frame before it is returned.
     * @return the frame bytes
     */
    public byte[] getFrame() {
        // parse() never builds frame, so for a parsed packet this returns null until encode()
        // runs.
        if(this.endMode == (byte) 0x03) {
            if(this.frame!=null && this.frame.length>=2) {
                frame[frame.length - 2] = this.getChecksum();
            }
        }
        return this.frame;
    }

}
