/*
 * Converts between bytes or UTF-8 text and Base64 strings, creating an org.kobjects Base64
 * instance on each call. The two text methods return null when conversion fails; the byte methods
 * let exceptions propagate to the caller.
 */
package com.braridex.hrtpayment.utils;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.kobjects.base64.Base64;

public class Base64Util {
	
	private final static String ENCODING = "UTF-8";
	
	
	/**字节进行64编码 
	 */
	public static String encode(byte[] b) {
		Base64 base64 = new Base64();
		return new String(base64.encode(b));
	}
	
	//字符串进行Base64编码
	public static String encode(String str) {	
		Base64 base64 = new Base64();
		String s = null;
		try {
			// The text becomes UTF-8 bytes before encoding, so non-ASCII characters are kept. Any
			// failure, including a null str, is logged and leaves s null.
			s = new String(base64.encode(str.getBytes(ENCODING)));
		} catch (UnsupportedEncodingException e) {
			Log.d("3des", e.getMessage());
		} catch (Exception e) {
			Log.d("3des", e.getMessage());
		}
		return s;
	}
	
	//字符串进行Base64解码
	public static byte[] decode(String securityText) {
		Base64 base64 = new Base64();
		return base64.decode(securityText);
	}
	
	//字符串进行Base64解码
	public static String decodeString(String securityText) {
		Base64 base64 = new Base64();
		String s = null;
		try{
			// The decoded bytes are read as UTF-8, and any failure silently returns null.
			s = new String(base64.decode(securityText), ENCODING);
		}catch(IOException e){
			
		}catch(Exception e){
			
		}
		
		
		return s ;
	}
}
