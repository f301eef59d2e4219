/*
 * Builds the hex text of field 55 from EMV tag values in a map keyed by tag name, packing each as
 * tag, one-byte length and value in a fixed order. tradeType 2 and 4 give the same layout, ending
 * with 9F35, a zero-padded 9F41 and a fixed suffix. Type 3 drops 9F35 and 9F41 and ends with 9F74
 * instead, and any other type yields an empty string. Missing or empty values become empty, so
 * their tags are still written with a zero length.
 */
package com.zaldalia.p27.lib.model;

import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.Global;

import java.util.Map;

public class Command1C05Entity {
	//根据参数拼接55域内容
	public static String get55Reg(Map<String, String> tm, int tradeType) {
		String region_55_Str = "";//接收参数(组合)

	String reg_55_82 = getTagValue(tm.get("82"));
	String reg_55_84 = getTagValue(tm.get("84"));
	String reg_55_95 = getTagValue(tm.get("95"));
	String reg_55_9A = getTagValue(tm.get("9A"));
	String reg_55_9C = getTagValue(tm.get("9C"));
	String reg_55_5F2A = getTagValue(tm.get("5F2A"));
	String reg_55_9F02 = getTagValue(tm.get("9F02"));
	String reg_55_9F03 = getTagValue(tm.get("9F03"));
	String reg_55_9F10 = getTagValue(tm.get("9F10"));
	String reg_55_9F1A = getTagValue(tm.get("9F1A"));
	String reg_55_9F26 = getTagValue(tm.get("9F26"));
	String reg_55_9F27 = getTagValue(tm.get("9F27"));
	String reg_55_9F33 = getTagValue(tm.get("9F33"));
	String reg_55_9F34 = getTagValue(tm.get("9F34"));
	String reg_55_9F35 = getTagValue(tm.get("9F35"));
	String reg_55_9F36 = getTagValue(tm.get("9F36"));
	String reg_55_9F37 = getTagValue(tm.get("9F37"));
	String reg_55_9F41 = getTagValue(tm.get("9F41"));//流水
	String s = "";
	if (tradeType == 4){
		//-----流水不超过4位时前补0000-----------
		if(reg_55_9F41.length() <= 4){
			// A serial of up to four characters gets four zeros in front, so "12" becomes "000012"
			// and "0001" becomes "00000001"; longer serials pass unchanged.
			reg_55_9F41 = "0000"+reg_55_9F41;
		}
		// The trailing constant is already in tag-length-value form and is appended as it stands.
		region_55_Str = pack55PartTlv("9F33", reg_55_9F33) + pack55PartTlv("95", reg_55_95) +
                pack55PartTlv("9F1A", reg_55_9F1A) + pack55PartTlv("9A", reg_55_9A) +
                pack55PartTlv("9F37", reg_55_9F37) + pack55PartTlv("82", reg_55_82) +
                pack55PartTlv("9F36", reg_55_9F36) + pack55PartTlv("9F26", reg_55_9F26) +
                pack55PartTlv("9F10", reg_55_9F10) + pack55PartTlv("9C", reg_55_9C) +
                pack55PartTlv("9F02", reg_55_9F02) + pack55PartTlv("5F2A", reg_55_5F2A) +
                 pack55PartTlv("9F03", reg_55_9F03) + pack55PartTlv("9F34", reg_55_9F34) +
                 pack55PartTlv("9F27", reg_55_9F27) + pack55PartTlv("84", reg_55_84) +
                 pack55PartTlv("9F35", reg_55_9F35) + pack55PartTlv("9F41", reg_55_9F41) +
                 "9F090200019F1E083132333435363738";
	}else if(tradeType == 2){
		//-----流水不超过4位时前补0000-----------
		if(reg_55_9F41.length() <= 4){
			reg_55_9F41 = "0000"+reg_55_9F41;
		}
		region_55_Str =pack55PartTlv("9F33", reg_55_9F33) + pack55PartTlv("95", reg_55_95) +

                pack55PartTlv("9F1A", reg_55_9F1A) + pack55PartTlv("9A", reg_55_9A) +

                pack55PartTlv("9F37", reg_55_9F37) + pack55PartTlv("82", reg_55_82) +

                pack55PartTlv("9F36", reg_55_9F36) + pack55PartTlv("9F26", reg_55_9F26) +

                pack55PartTlv("9F10", reg_55_9F10) + pack55PartTlv("9C", reg_55_9C) +

                pack55PartTlv("9F02", reg_55_9F02) + pack55PartTlv("5F2A", reg_55_5F2A) +

                pack55PartTlv("9F03", reg_55_9F03) + pack55PartTlv("9F34", reg_55_9F34) +

                pack55PartTlv("9F27", reg_55_9F27) + pack55PartTlv("84", reg_55_84) +

                pack55PartTlv("9F35", reg_55_9F35) + pack55PartTlv("9F41", reg_55_9F41) +

                "9F090200019F1E083132333435363738";
	}else if(tradeType == 3){
		// 9F74 skips getTagValue, and only null is replaced by an empty string.
		s = tm.get("9F74") == null ?"" : tm.get("9F74");
		region_55_Str =

                pack55PartTlv("9F33", reg_55_9F33) + pack55PartTlv("95", reg_55_95) +

                pack55PartTlv("9F1A", reg_55_9F1A) + pack55PartTlv("9A", reg_55_9A) +

                pack55PartTlv("9F37", reg_55_9F37) + pack55PartTlv("82", reg_55_82) +

                pack55PartTlv("9F36", reg_55_9F36) + pack55PartTlv("9F26", reg_55_9F26) +

                pack55PartTlv("9F10", reg_55_9F10) + pack55PartTlv("9C", reg_55_9C) +

                pack55PartTlv("9F02", reg_55_9F02) + pack55PartTlv("5F2A", reg_55_5F2A) +

                pack55PartTlv("9F03", reg_55_9F03) + pack55PartTlv("9F34", reg_55_9F34) +

                pack55PartTlv("9F27", reg_55_9F27) + pack55PartTlv("84", reg_55_84) +

                pack55PartTlv("9F74", s);
	}
		return region_55_Str;
	}

	private static String getTagValue(String value) {
		// Whatever Global.isEmpty treats as empty maps to "", so pack55PartTlv gets no null from
		// the tags read through here.
		if (Global.isEmpty(value)) {
			return "";
		} else {
			return value;
		}
	}
	//长度以单个字符写入，再转为十六进制
	private static String pack55PartTlv(String t, String v) {
		// The length is the value's byte count, v.length()/2, stored as a single character and
		// passed through DCCharUtils to hex. A 16-character 9F10 value gives a count of 8, and
		// integer division rounds an odd length down.
		return t + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (v.length()/2))) + v;
	}
}
