/*
 * Holds the result of an ME11 card-reader open. It mirrors SwipResult, except that it records
 * ModuleType values where SwipResult keeps swipe read models. The full constructor always sets
 * SUCCESS and keeps the caller's array references as given. The type-only constructor leaves every
 * data field null.
 */
package com.newland.me11.mtype.module.external.me11;

import com.newland.me11.mtype.ModuleType;
import com.newland.me11.mtype.module.common.swiper.Account;
import com.newland.me11.mtype.module.common.swiper.SwipResultType;
import com.newland.me11.mtype.util.Dump;

/**
 * Exposes no setters, so every field is fixed once the constructor returns.
 */
public class ME11SwipResult {

	private SwipResultType rsltType;
	private Account account;
	private ModuleType[] moduleTypes;
	private byte[] firstTrackData;
	private byte[] secondTrackData;
	private byte[] thirdTrackData;
	private byte[] trackDatas;
	private String validDate;
	private String serviceCode;
	
	private byte[] ksn;

	// ic卡特殊不可预知数
	private byte[] extInfo;

	/**
	 * Any data argument may be null; toString prints a missing value as "null".
	 */
	public ME11SwipResult(Account account, ModuleType[] moduleTypes, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData, byte[] trackDatas, String validDate, String serviceCode, byte[] ksn, byte[] extInfo) {
		this.rsltType = SwipResultType.SUCCESS;
		this.account = account;
		this.moduleTypes = moduleTypes;
		this.firstTrackData = firstTrackData;
		this.secondTrackData = secondTrackData;
		this.thirdTrackData = thirdTrackData;
		this.trackDatas = trackDatas;
		this.validDate = validDate;
		this.serviceCode = serviceCode;
		this.ksn = ksn;
		this.extInfo = extInfo;
	}

	/**
	 * Sets only rsltType, so every data getter on such an instance returns null. Check getRsltType
	 * first.
	 */
	public ME11SwipResult(SwipResultType rsltType) {
		this.rsltType = rsltType;
	}

	public Account getAccount() {
		return account;
	}

	public byte[] getExtInfo() {
		return extInfo;
	}

	public byte[] getFirstTrackData() {
		return firstTrackData;
	}

	public byte[] getKsn() {
		return ksn;
	}

	/**
	 * Returns the moduleTypes array passed to the full constructor, or null after the type-only
	 * constructor.
	 */
	public ModuleType[] getReadModels() {
		return moduleTypes;
	}

	public SwipResultType getRsltType() {
		return rsltType;
	}

	public byte[] getSecondTrackData() {
		return secondTrackData;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public byte[] getThirdTrackData() {
		return thirdTrackData;
	}

	public byte[] getTrackDatas() {
		return trackDatas;
	}

	public String getValidDate() {
		return validDate;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("swipRslt(");
		result.append("rsltType:" + rsltType + ",");
		result.append("acct:" + (account == null ? "null" : account) + ",");
		result.append("readModels:");
		// moduleTypes needs this check because the type-only constructor never assigns it.
		// toString still labels these values readModels and appends a '|' after each one, so two
		// entries print as A|B|.
		if (this.moduleTypes != null) {
			for (ModuleType moduelType : moduleTypes) {
				result.append(moduelType + "|");
			}
		} else {
			result.append("null");
		}
		result.append(",");
		// Track data prints as a hex dump through Dump.getHexDump. validDate, serviceCode, ksn and
		// extInfo never appear in this text.
		result.append("firstTrackData:" + (firstTrackData == null ? "null" : Dump.getHexDump(firstTrackData)) + ",");
		result.append("secondTrackData:" + (secondTrackData == null ? "null" : Dump.getHexDump(secondTrackData)) + ",");
		result.append("thirdTrackData:" + (thirdTrackData == null ? "null" : Dump.getHexDump(thirdTrackData)) + ",");
		result.append("trackDatas:" + (trackDatas == null ? "null" : Dump.getHexDump(trackDatas)));
		result.append(")");
		return result.toString();
	}
}
