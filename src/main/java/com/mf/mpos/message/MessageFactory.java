/*
 * Byte helpers for the frame format: an XOR checksum, two-digit decimal/BCD conversion, and
 * private readers for a two-byte length field.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.MFUtils;

import java.util.Map;

@SuppressWarnings("unused")
public class MessageFactory 
{
	private final static String TAG = "MessageFactory";
	private static Map<String, Object> resultMap;

	/**
	 * XORs the first length bytes together, so zero length returns 0. createPacket applies it from
	 * the length field through the 0x02 trailer.
	 */
	public static byte checkLRC(byte[] buff, int length)
	{
		 
			byte check_value = 0; 
			for (int i = 0; i < length; i++)
			{
				check_value = (byte)(buff[i] ^ check_value);	
			}		 
			return check_value; 		
	}
	
    /** 
     * 将十六进制转换为BCD码 
     */  
	public static byte Hex2BCD(int value){
		int t_h = value/10;
		int t_l = value -t_h*10;
		return (byte)(((t_h<<4)+t_l)&0xff);
	}
	
    /** 
     * 将十BCD码转换为十六进制 
     */  
	public static byte BCD2Hex(int value){
		int t_h = (value&0xf0)>>4;
		int t_l = (value&0x0f);
		return (byte)(t_h*10+t_l);
	}

	private static byte[] getBytes(byte[] data,int offset, int len) {
		byte[] content = null;
        if (len == 2 && data[offset] == 0 && data[offset+1] == 0) {
            content = new byte[2];
            content[0] = 0;
            content[1] = 0;
        } else {
            content = new byte[len];
            int i = 0;
            for (int count = offset; count < offset + len; count++) {
                content[i++] = data[count];
            }
        }
        return content;
    }

    /** 
     * 获取内容长度 
     */   

    private static int getLen(byte[] data,int offset) {
        int len = 2;
        if (data[offset] != 0 || data[offset + 1] != 0) {
            byte[] b_ver = new byte[] { data[offset],data[offset + 1]};
            try {
                len = Integer.parseInt(MFUtils.bytes2Hex(b_ver, 2)) + 2;
            } catch (Exception e) {
                e.printStackTrace();
                len = 0;
            }
        }
        return len;
    }
}
