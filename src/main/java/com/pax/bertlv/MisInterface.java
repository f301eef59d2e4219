/*
 * Builds and parses one framed message: STX, a two-byte big-endian LEN, PATH, TYPE, a six-byte
 * SESSIONID, DOWNLOAD, a two-byte RSPCODE, the CONT payload, ETX and an LRC byte. The field-taking
 * constructors fill the header, derive LEN from the payload size and XOR the bytes from LEN
 * through ETX into LRC; getEncoder writes the fields in that order, and the byte[] constructor
 * reads them back in the same order through getDecoder. Session IDs come from a static counter
 * shared by all instances.
 */
package com.pax.bertlv;

import com.pax.utils.ConvertTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MisInterface {
	
	/**
	 * 数据头
	 */
	private byte STX = -1;
	/**
	 * 数据长度
	 */
	private byte[] LEN = new byte[2];
	/**
	 * 请求类型
	 */
	private byte PATH = -1;
	/**
	 * 数据类型
	 */
	private byte TYPE = -1;
	/**
	 * 序列号
	 */
	private byte[] SESSIONID = new byte[6];
	/**
	 * 下载分包标志
	 */
	private byte DOWNLOAD = -1;
	/**
	 * 响应码
	 */
	private byte[] RSPCODE = new byte[2];
	/**
	 * 数据内容
	 */
	private byte[] CONT = null;
	/**
	 * 尾
	 */
	private byte ETX = -1;
	/**
	 * 校验码
	 */
	private byte LRC = -1;
	
	
	/**
	 * 11 is PATH 1 + TYPE 1 + SESSIONID 6 + DOWNLOAD 1 + RSPCODE 2, so LEN counts those bytes plus
	 * CONT but not STX, LEN, ETX or LRC; a 20-byte CONT gives LEN 31, sent as 0x00 0x1F.
	 */
	private static final short mStaticPackLen = 11;
	/**
	 * Next counter value for getSessionID; static, so every instance created in the process draws
	 * from one sequence.
	 */
	private static int mSessionSeed = 1;

	public MisInterface(byte PATH, byte[] CONT) throws IOException{
		STX = 0x02;
		this.PATH = PATH;
		TYPE = (byte)0x01;	//请求
		SESSIONID = getSessionID();
		DOWNLOAD = 0x00;	//不分包
		RSPCODE = new byte[]{0x30, 0x30};
		this.CONT = CONT;
		short nLen;
		if (CONT != null){
			nLen = (short)(CONT.length + mStaticPackLen);
		}else{
			nLen = 11;
		}
		LEN = shortDecimalToBYTE(nLen);
		ETX = 0x03;
					
		ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
		try {
			lrcStream.write(LEN);
			lrcStream.write(this.PATH);
			
			lrcStream.write(TYPE);
			
			lrcStream.write(SESSIONID);
			
			lrcStream.write(DOWNLOAD);
			
			lrcStream.write(RSPCODE);
			
			if (this.CONT != null){
				lrcStream.write(this.CONT);
			}
			lrcStream.write(ETX);
			// STX is not part of the XOR; it starts at the first LEN byte and ends with ETX.
			LRC = byteLRCVerify(lrcStream.toByteArray());
		} catch (IOException e) {
			throw new IOException(e.getMessage());
		} finally{
			lrcStream.close();
		}
	}
	
	/**
	 * Keeps the STX, TYPE, SESSIONID, DOWNLOAD and RSPCODE of the given instance and sets only a
	 * new PATH and CONT, so the new frame carries the given frame's session ID; SESSIONID and
	 * RSPCODE are that instance's own arrays, not copies.
	 */
	public MisInterface(byte PATH, byte[] CONT, MisInterface misInterface) throws IOException{
		STX = misInterface.getSTX();
		this.PATH = PATH;
		TYPE = misInterface.getTYPE();
		SESSIONID  = misInterface.getSESSIONID();
		DOWNLOAD = misInterface.getDOWNLOAD();
		RSPCODE = misInterface.getRSPCODE();
		this.CONT = CONT;
		short nLen;
		if (CONT != null){
			nLen = (short)(CONT.length + mStaticPackLen);
		}else{
			nLen = 11;
		}
		LEN = shortDecimalToBYTE(nLen);
		ETX = 0x03;
        ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
        try {
			lrcStream.write(LEN);
			lrcStream.write(this.PATH);
			
			lrcStream.write(TYPE);
			
			lrcStream.write(SESSIONID);
			
			lrcStream.write(DOWNLOAD);
			
			lrcStream.write(RSPCODE);
			
			if (this.CONT != null){
				lrcStream.write(this.CONT);
			}
			lrcStream.write(ETX);
			
			LRC = byteLRCVerify(lrcStream.toByteArray());
			lrcStream.close();
			
		} catch (IOException e) {
			LRC = 0;
			throw new IOException(e.getMessage());
		} finally{
			lrcStream.close();
		}
	}
	
	/**
	 * RespCode replaces the 0x30 0x30 default; LEN still counts two response-code bytes, so
	 * RespCode must be two bytes long for LEN to match the frame.
	 */
	public MisInterface(byte PATH, byte[] RespCode, byte[] CONT) throws IOException{
		STX = 0x02;
		this.PATH = PATH;
		TYPE = (byte)0x01;	//请求
		SESSIONID = getSessionID();
		DOWNLOAD = 0x00;	//不分包
		RSPCODE = RespCode;
		this.CONT = CONT;
		short nLen;
		if (CONT != null){
			nLen = (short)(CONT.length + mStaticPackLen);
		}else{
			nLen = 11;
		}
		LEN = shortDecimalToBYTE(nLen);
		ETX = 0x03;
					
		ByteArrayOutputStream lrcStream = new ByteArrayOutputStream();
		try {
			lrcStream.write(LEN);
			lrcStream.write(this.PATH);
			
			lrcStream.write(TYPE);
			
			lrcStream.write(SESSIONID);
			
			lrcStream.write(DOWNLOAD);
			
			lrcStream.write(RSPCODE);
			
			if (this.CONT != null){
				lrcStream.write(this.CONT);
			}
			lrcStream.write(ETX);
			
			LRC = byteLRCVerify(lrcStream.toByteArray());
		} catch (IOException e) {
			throw new IOException(e.getMessage());
		} finally{
			lrcStream.close();
		}
	}
	
	public MisInterface(byte[] buffer) throws IOException{
		getDecoder(buffer);
	}
	
	/**
	 * 取得该MisPacket实例的编码后的数组
	 * @return
	 */
	public byte[] getEncoder(){
		ByteArrayOutputStream packStream = new ByteArrayOutputStream();
		
		byte[] data = null;
		try {
			packStream.write(STX);
			packStream.write(LEN);
			packStream.write(PATH);
			packStream.write(TYPE);
			packStream.write(SESSIONID);
			packStream.write(DOWNLOAD);
			packStream.write(RSPCODE);
			if (CONT != null)
				packStream.write(CONT);
			packStream.write(ETX);
			packStream.write(LRC);
			
			packStream.close();
			
			// If a write throws, the empty catch leaves data null and null is returned.
			data = packStream.toByteArray();
		} catch (IOException e1) {

		}
		
		return data;
	}
	
	
	/**
	 * 取得解码后的MisPacket实例
	 * @param byteBuff 待解释的缓冲区.
	 * @throws 解码数据错误将抛出IOException
	 */
	private void getDecoder(byte[] byteBuff) throws IOException{
		int nRet = 0;
		
		ByteArrayInputStream decStream = new ByteArrayInputStream(byteBuff);
		
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		STX = (byte)nRet;
		
		try {
			decStream.read(LEN);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		PATH = (byte)nRet;
		
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		TYPE = (byte)nRet;
		
		try {
			decStream.read(SESSIONID);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		DOWNLOAD = (byte)nRet;
		
		try {
			decStream.read(RSPCODE);
			// LEN is read as unsigned and the header size removed: LEN 0x00 0x10 gives 16 - 11 = 5
			// payload bytes, and a negative result or one larger than the bytes left after RSPCODE
			// throws before CONT is allocated.
			int nContLen = (byteArrayToShort(LEN) & 0xFFFF) - mStaticPackLen;
			if (nContLen < 0 || nContLen > decStream.available()){
				throw new IOException("数据读取错误!");
			}
			CONT = new byte[nContLen];
			decStream.read(CONT);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		// ETX and LRC must still follow CONT; a buffer that ends early throws here.
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		ETX = (byte)nRet;
		
		nRet = decStream.read();
		if (nRet == -1){
			throw new IOException("数据读取错误!");
		}
		LRC = (byte)nRet;
		
	}
	
	
	/**
	 * 产生会话ID,即序列号, 规则: 系统时间 + 序列号： 0 - 999999之间循环，即1-999999
	 * @return
	 */
	private static byte[] getSessionID(){
		int nRand = mSessionSeed;
		// The current seed is returned and then advanced; after 999999 it wraps to 1, so the
		// counter part runs from 1 to 999999.
		mSessionSeed ++;
		if (mSessionSeed > 999999){
			mSessionSeed = 1;
		}
		//时分秒
		SimpleDateFormat df = new SimpleDateFormat("HHmmss");
		
		String session = df.format(new Date());
		// Six time digits plus the six-digit counter make 12 decimal digits, e.g. 14:05:09 with
		// counter 42 gives "140509000042", which packed two digits a byte fills the six SESSIONID
		// bytes.
		session += String.format("%06d", nRand);
		
		return ConvertTools.decimalStringToBCD(session);
	}
	
	/**
	 * 整型转换为6字节长度的ASCII码“000001”的格式
	 * @param nValue
	 * @return
	 */
	private static byte[] intToByteASC(int nValue){
		// Zero-pads to six digits: 42 gives the ASCII bytes of "000042"; values above 999999 give
		// more than six bytes.
		String strValue = String.format("%06d", nValue);
		return strValue.getBytes();
	}
	
	/**
	 * 2字节无符号短整数转换为2字节长度的数组，高字节数组索性内
	 * @param len
	 * @return
	 */
	private byte[] shortDecimalToBYTE(short len){
		// Big-endian split: 300 gives 0x01 0x2C.
		return new byte[]{(byte)((len >> 8) & 0xFF), (byte) (len & 0xFF)};
	}
	
	/**
	 * 2字节数组转换成2个字节的无符号短整型
	 * @param byteArray
	 * @return
	 */
	private short byteArrayToShort(byte[] byteArray){
		// Reverses shortDecimalToBYTE: 0x01 0x2C gives 300; results from 0x8000 up come out
		// negative as a short, which is why getDecoder masks with 0xFFFF.
		return (short)(((short)(byteArray[0] << 8) & 0xFF00) + (short)(byteArray[1] & 0xFF));
	}
	
	
	/**
	 * .从STX,到ETX的校验值,后一字节与前一字节取异或 ((((STX ^ LEN1) ^ LEN2) ^ ......) ^ ETX)
	 * @param byteDataArray
	 * @return
	 */
	private byte byteLRCVerify(byte[] byteDataArray){
		// Starts from the first byte and XORs each later one in; every caller passes at least the
		// two LEN bytes, so index 0 exists.
		byte byteChk = byteDataArray[0];
		for (int n=1; n<byteDataArray.length; n++){
			byteChk = (byte)(byteDataArray[n] ^ byteChk);
		}
		return byteChk;
	}
	
	/**
	 * 取STX
	 * @return
	 */
	public byte getSTX() {
		return STX;
	}
	/**
	 * 取LEN
	 * @return
	 */
	public byte[] getLEN() {
		// Returns the field's own array, not a copy; the same holds for getSESSIONID, getRSPCODE
		// and getCONT, so changing a returned array changes what getEncoder writes.
		return LEN;
	}
	
	/**
	 * 取PATH
	 * @return
	 */
	public byte getPATH() {
		return PATH;
	}
	
	/**
	 * 取数据类型TYPE
	 * @return
	 */
	public byte getTYPE() {
		return TYPE;
	}
	
	/**
	 * 取序列号SESSIONID
	 * @return
	 */
	public byte[] getSESSIONID() {
		return SESSIONID;
	}
	
	/**
	 * 取下载数据分包标志DOWNLOAD
	 * @return
	 */
	public byte getDOWNLOAD() {
		return DOWNLOAD;
	}
	
	/**
	 * 取返回代码RSPCODE
	 * @return
	 */
	public byte[] getRSPCODE() {
		return RSPCODE;
	}
	
	/**
	 * 取实际数据CONT
	 * @return
	 */
	public byte[] getCONT(){
		return CONT;
	}
	
	/**
	 * 取标志结束位ETX
	 * @return
	 */
	public byte getETX() {
		return ETX;
	}
	
	/**
	 * 取LRC
	 * @return
	 */
	public byte getLRC() {
		return LRC;
	}
}
