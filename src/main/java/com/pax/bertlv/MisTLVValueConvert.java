/*
 * Turns decoded TLV records into readable name/value pairs and back, driven by a fixed table of
 * tag descriptions. When reading, getMisTLVValueName finds the table entry for a record's tag and
 * turns its value bytes into text. When writing, getKeyData finds the entry by its name key, turns
 * text into value bytes and returns them together with the tag. Both directions dispatch on the
 * entry's format and, for format n, on its type, to paired helpers that mirror each other (byte[]
 * to String and String to byte[]).
 */
package com.pax.bertlv;

import android.util.Log;

import com.pax.utils.ConvertTools;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class MisTLVValueConvert {
	
	/**
	 * The table is searched in order, by tag bytes when reading and by name when writing, so the
	 * first entry with a given tag or name is the one used.
	 */
	private static MisTLVInfo[] mTlvInfoArray = {
					new MisTLVInfo(
							MisConstants.TAG.CardNo,
							"cardNo",
							MisTLVInfo.MisTLVDataFormat.ans,
							19,
							MisTLVInfo.MisTLVDataTYPE.STR
							),
					new MisTLVInfo(
							MisConstants.TAG.SW_DATA1_TAG,
							"swipeData1",
							MisTLVInfo.MisTLVDataFormat.ans,
							102,
							MisTLVInfo.MisTLVDataTYPE.STR
							),
					new MisTLVInfo(
						MisConstants.TAG.SW_DATA2_TAG,
						"swipeData2",
						MisTLVInfo.MisTLVDataFormat.ans,
						102,
						MisTLVInfo.MisTLVDataTYPE.STR
					),
					new MisTLVInfo(
							MisConstants.TAG.PIN_TAG,
							"pin",
							MisTLVInfo.MisTLVDataFormat.n,
							8,
							MisTLVInfo.MisTLVDataTYPE.INT
							),
					new MisTLVInfo(
							MisConstants.TAG.EXPRIY_TAG,
							"expriyDate",
							MisTLVInfo.MisTLVDataFormat.ans,
							4,
							MisTLVInfo.MisTLVDataTYPE.STR
							),
					new MisTLVInfo(
							MisConstants.TAG.CARD_SEQ_TAG,
							"cardSeq",
							MisTLVInfo.MisTLVDataFormat.ans,
							2,
							MisTLVInfo.MisTLVDataTYPE.STR
							),
					
					new MisTLVInfo(
							MisConstants.TAG.NAME_TAG,
							"name",
							MisTLVInfo.MisTLVDataFormat.ans,
							2,
							MisTLVInfo.MisTLVDataTYPE.STR
							),
					
					new MisTLVInfo(
							MisConstants.TAG.FIELD55_TAG,
							"field55",
							MisTLVInfo.MisTLVDataFormat.n,
							8,
							MisTLVInfo.MisTLVDataTYPE.INT
							),
					
					new MisTLVInfo(
							MisConstants.TAG.MACKEY_DATA,
							"mac",
							MisTLVInfo.MisTLVDataFormat.n,
							8,
							MisTLVInfo.MisTLVDataTYPE.INT
							)
					
														};
	
	/**
	 * 将TLV 根据标准转换成具体意义，并获取值名称，与值数据
	 * @param misTLV
	 * @return MisTLVValue
	 */
	public static MisTLVValue getMisTLVValueName(MisTLV misTLV){
		// Returns null when the tag is not in the table. A known tag whose format is b gets an
		// empty value string.
		MisTLVValue misTlvValue = null;
		int nIndex = -1;
		
		for(int i = 0; i < mTlvInfoArray.length; i ++){
			if(Arrays.equals(mTlvInfoArray[i].getTag(), misTLV.getTag())){
				nIndex = i;
				break;
			}
		}
		
		if(nIndex>=0){
			misTlvValue = new MisTLVValue();
			misTlvValue.setTag(mTlvInfoArray[nIndex].getTag());
			misTlvValue.setTagInfo(mTlvInfoArray[nIndex].getTagInfo());
			misTlvValue.setValue(getTlvValueString(mTlvInfoArray[nIndex],misTLV.getData()));
		}

		return misTlvValue;
	}
	
	/**
	 * Format b, and any format not listed, gives an empty string. Within format n, a type that
	 * matches no case gives a fixed placeholder text.
	 */
	private static String getTlvValueString(MisTLVInfo misTlvInfo, byte[] byteValue) {
		String strValue = "";

		switch(misTlvInfo.getFormat()){
			case b:
				break;
			case ans:
				strValue = getANSValue(byteValue);
				break;
			case cn:
				strValue = getCNValue(byteValue);
				break;
			case n:
				switch(misTlvInfo.getType()){
					case STR:
						strValue = getIntSTRValue(byteValue);
						break;
					case DEC:
						strValue = getIntDECValue(byteValue);
						break;
					case INT:
						strValue = getIntValue(byteValue);
						break;
					case BOOLEAN:
						strValue = getBooleanValue(byteValue);
						break;
					case Money:
						strValue = getMoneyValue(byteValue);
						break;
					default:
						strValue = "未定义类型";
						break;
				}
				break;
			default:
				break;
		}
		return strValue;
	}
	
	
	/**
	 * Returns {tag, value bytes}, ready for new MisTLV(tag, value). Returns null when the key is
	 * unknown or its conversion gives null, as it does for format b.
	 */
	public static byte[][] getKeyData(String key,String data){
		byte[][] byteData = null;
		
		for(int i = 0; i < mTlvInfoArray.length; i ++){
			if(mTlvInfoArray[i].getTagInfo().equals(key)){
				byte[] keyData = getTlvValueString(mTlvInfoArray[i],data);
				if(keyData != null){
					byteData = new byte[][]{mTlvInfoArray[i].getTag(), keyData};
				}
				break;
			}
		}
		return byteData;
	}
	
	/**
	 * Uses the same dispatch as the reading overload, and every path that does no conversion
	 * leaves null.
	 */
	private static byte[] getTlvValueString(MisTLVInfo misTlvInfo, String strData) {
		byte[] data = null;
		switch(misTlvInfo.getFormat()){
		case b:
			break;
		case ans:
			data = getANSValue(strData);
			break;
		case cn:
			data = getCNValue(strData);
			break;
		case n:
			switch(misTlvInfo.getType()){
				case STR:
					data = getIntSTRValue(strData);
					break;
				case DEC:
					data = getIntDECValue(strData);
					break;
				case INT:
					data = getIntValue(strData);
					break;
				case BOOLEAN:
					data = getBooleanValue(strData);
					break;
				case Money:
					data = getMoneyValue(misTlvInfo, strData);
					break;
				default:
					data = null;
					break;
			}
			break;
		default:
			break;
		}
		return data;
	}
	
	
	
	
	/**
	 * Decodes the bytes as GBK. If the runtime lacks that charset, the error is logged and an
	 * empty string is returned.
	 */
	private static String getANSValue(byte[] byteData){
		String strValue  ="";
		try{
			strValue = new String(byteData,"GBK");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Log.e("转gbk", "转GBK错误");
		}
    	
		return strValue;
	}
	
	/**
	 * If the GBK charset is missing, this returns null, which makes getKeyData return null.
	 */
	private static byte[] getANSValue(String strData){
		byte[] data = null;
		try{
		   data = strData.getBytes("GBK");
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			Log.e("转gbk", "转GBK错误");
		}
		return data; 
	}
	
	
	/**
	 * Writes each byte as hex, then drops every F digit as padding: 12 3F becomes "123F" and then
	 * "123". An F is dropped wherever it appears, not only at the end.
	 */
	private static String getCNValue(byte[] byteData){
		String strValue  ="";
		String strTempValue ="";
		for(int i = 0; i < byteData.length; i ++){
			strTempValue += String.format("%02X", byteData[i]);
		}
		for(int i = 0; i < strTempValue.length(); i ++){
			if(strTempValue.charAt(i) != 'F'){
				strValue = strValue + strTempValue.charAt(i);
			}
		}

		return strValue;
	}
	
	/**
	 * Odd-length input gets a trailing F so the digits fill whole bytes: "123" becomes "123F"
	 * before BCD packing.
	 */
	private static byte[] getCNValue(String strData){
		String strtemp = strData;
		if(strtemp.length()%2 != 0){
			strtemp = strtemp + "F";
		}
		return ConvertTools.decimalStringToBCD(strtemp);	
	}
	
	/**
	 * Skips leading zero bytes and writes the rest as hex, so 00 01 23 gives "0123". A zero digit
	 * inside the first nonzero byte is kept, and all-zero input gives an empty string.
	 */
	private static String getIntDECValue(byte[] byteData){
		String strValue  ="";
		boolean isCount = false;
		for(int i = 0; i < byteData.length; i ++){
			if( byteData[i] != 0 ){
				isCount = true;
			}
			if(isCount){
				strValue += String.format("%02X", byteData[i]);
			}
		}

		return strValue;
	}
	
	/**
	 * Odd-length input gets a leading 0 so the packed digits stay right-aligned: "123" becomes
	 * "0123".
	 */
	private static byte[] getIntDECValue(String strData){
		String strtemp = strData;
		if(strtemp.length()%2 != 0){
			strtemp = "0" + strtemp;
		}
		return ConvertTools.decimalStringToBCD(strtemp);	
	}
	
	/**
	 * Writes every byte as hex, leading zeros included: 00 12 gives "0012".
	 */
	private static String getIntSTRValue(byte[] byteData){
		String strValue  ="";
		for(int i = 0; i < byteData.length; i ++){
			strValue += String.format("%02X", byteData[i]);
		}

		return strValue;
	}
	
	private static byte[] getIntSTRValue(String strData){
		String strtemp = strData;
		if(strtemp.length()%2 != 0){
			strtemp = "0" + strtemp;
		}
		return ConvertTools.decimalStringToBCD(strtemp);	
	}
	
	/**
	 * Gives the same digit-for-digit output as getIntSTRValue, here for type INT.
	 */
	private static String getIntValue(byte[] byteData){
		String strValue  ="";
		for(int i = 0; i < byteData.length; i ++){
			strValue += String.format("%02X", byteData[i]);
		}

		return strValue;
	}
	
	private static byte[] getIntValue(String strData){
		String strtemp = strData;
		if(strtemp.length()%2 != 0){
			strtemp = "0" + strtemp;
		}
		return ConvertTools.decimalStringToBCD(strtemp);	
	}
	
	/**
	 * Reads only the first byte: zero gives 否, anything else gives 是. An empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getBooleanValue(byte[] byteData){
		String strValue = "";
		if( byteData[0] == 0 ){
			strValue = "否";
		}else{
			strValue = "是";
		}
		return strValue;
	}
	
	private static byte[] getBooleanValue(String strData){
		byte[] data = new byte[1];
		// Only the exact text 否 maps to 0; every other string, empty included, maps to 1.
		if( strData.equals("否") ){
			data[0] = 0;
		}else{
			data[0] = 1;
		}
		return data;
	}
	
	private static String getMoneyValue(byte[] byteData){
		// Reads the BCD digits as a decimal count of cents: 00 00 00 01 23 45 gives
		// "000000012345", then 12345, then "123.45". A digit that is not decimal makes
		// Long.valueOf throw NumberFormatException.
		String strValue = ConvertTools.byteToHexString(byteData);
		strValue = String.valueOf(Long.valueOf(strValue)/100) + "."+String.format("%02d", Long.valueOf(strValue)%100);
		return strValue;
	}
	
	private static byte[] getMoneyValue(MisTLVInfo misTlvInfo, String strData){
		byte[] data ;
		// Scales to cents and zero-pads to 12 digits, which pack into six BCD bytes: "123.45"
		// becomes 12345 and then "000000012345".
		String strTemp = String.format("%012.0f", (Float.valueOf(strData)*100));
		data = ConvertTools.decimalStringToBCD(strTemp);
		return data;
	}
}
