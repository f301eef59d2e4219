/*
 * Builds one outbound frame from fields appended in order, and createPacket serializes it. The
 * layout is 'M','F', two BCD length bytes, 0x2F, the command high then low byte, a one-byte ID,
 * the data, 0x02 and an XOR checksum. The static ID is shared by every message, and MessageComm
 * accepts only a reply carrying ID + 1.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageSend  {
	private final String TAG = "MessageSend";
    public static int ID = -1;
	public int cmd;
	List<byte[]> srcArrays = new ArrayList<byte[]>();
	public MessageSend(int cmd){
		this.cmd = cmd;
	}


	public void Add(String r) {
		Add(MFUtils.getBytes(r));
	}

	/**
	 * Writes the low byte first, so 0x01020304 becomes 04 03 02 01, whereas Add(short) writes the
	 * high byte first.
	 */
	public void Add(int value){
		byte[] b = new byte[4];
        b[3] = (byte) (value >> 24);
        b[2] = (byte) (value >> 16 & 0xFF);
        b[1] = (byte) (value >> 8 & 0xFF);
        b[0] = (byte) (value & 0xFF);
        Add(b);
	}
	
	public void Add(short value){
		byte[] b = new byte[2];
        b[0] = (byte) (value >> 8 & 0xFF);
        b[1] = (byte) (value & 0xFF);
        Add(b);
	}
	
	public void AddLL(String r){		
		byte[] br = Misc.Str2LLxx(r);
		Add(br);
	}
	
	public void AddLL(byte[] b){
		if (b != null) 
			AddLL(b, b.length);
		else 
			AddLL(b, 0);
	}
	
	public void AddLL(byte[] b,int len){
		byte[] br = Misc.byte2LLxx(b, len);
		Add(br);
	}
	
	public void Add(byte value){
		byte[] br = {value};
		Add(br);
	}
	
	/**
	 * Stores the array reference, so changes made before createPacket appear in the packet.
	 */
	public void Add(byte[] r){
		srcArrays.add(r);
	}
	
	public void Add(byte[] r, int len){
		byte[] d = new byte[len];
		Misc.memcpy(d, r, len);
		srcArrays.add(d);
	}
	
	public void AddInt2(int v){
		byte[] temp = new byte[2];
		Misc.Int2ToByte(v, temp, 0, 2);
		Add(temp);
	}
    
    /**
     * The first call seeds ID with a random 0..127 and then advances it. After that, each call
     * adds 1 and wraps 0x7F to 0.
     */
    public static void newid(){
    	if(ID == -1){
    		Random r = new Random();
    		ID = r.nextInt() & 0x7F;
    	}
    	if(ID == 0x7F){
    		ID = 0;
    	}
    	else{
    		ID++;
    	}
    }
    /**
     * With 3 data bytes, dlen is 7, so the length bytes are 0x00 0x07 and the packet is 13 bytes,
     * which is datalen + 10.
     */
    public int createPacket(byte[] buffer){
    	int count = 0;
    	byte[] data = MFUtils.streamCopy(srcArrays);
		int datalen = data.length;

        buffer[count++] = 'M';
        buffer[count++] = 'F';

        int dlen = datalen + 4;
        buffer[count++] = MessageFactory.Hex2BCD((dlen / 100) & 0xFF);
        buffer[count++] = MessageFactory.Hex2BCD((dlen % 100) & 0xFF);

        buffer[count++] = 0x2F;

        buffer[count++] = (byte) ((cmd / 256) & 0xFF);
        buffer[count++] = (byte) ((cmd % 256) & 0xFF);
        // The ID is renewed for every packet, retries included.
        newid();
        buffer[count++] = (byte) ID;

        if(data != null){
        	for(int i=0;i<datalen;i++){
        		buffer[count++] = data[i];
        	}
        }
        
        buffer[count++] = 0x02;
        
        byte[] lrcdata = new byte[count - 2];
        int len = 0;
        for(int i=2;i<count;i++) {
			lrcdata[len++] = buffer[i];
        }
		byte lrc = MessageFactory.checkLRC(lrcdata, len);
        buffer[count++] = lrc;
        return count;
    }
  }
