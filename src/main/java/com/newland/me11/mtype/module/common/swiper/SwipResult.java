/*
 * Holds the outcome of one swipe read. The full constructor always marks the result SUCCESS and
 * keeps the caller's array references as given. The single-argument constructor sets only the
 * type, so every data getter then returns null. toString shows the track bytes as hex dumps but
 * never prints validDate, serviceCode, ksn or extInfo.
 */
package com.newland.me11.mtype.module.common.swiper;

import com.newland.me11.mtype.util.Dump;

/**
 * 刷卡结果对象
 * 
 * @see com.newland.me11.mtype.module.common.swiper.SwipResultType
 * 
 */
public class SwipResult {

	private SwipResultType rsltType;
	private Account account;
	private SwiperReadModel[] readModels;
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
	 * Any of the data arguments may be null; toString prints a null as "null" instead of failing.
	 */
	public SwipResult(Account account, SwiperReadModel[] readModels, byte[] firstTrackData, byte[] secondTrackData, byte[] thirdTrackData, byte[] trackDatas, String validDate, String serviceCode, byte[] ksn, byte[] extInfo) {
		this.rsltType = SwipResultType.SUCCESS;
		this.account = account;
		this.readModels = readModels;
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
	 * Leaves every field except rsltType null, so check getRsltType before reading card data from
	 * such a result.
	 */
	public SwipResult(SwipResultType rsltType) {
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
	 * Returns the stored array itself, so changes a caller makes to it show up in this result.
	 */
	public SwiperReadModel[] getReadModels() {
		return readModels;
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

	/**
	 * Returns the combined track buffer from the constructor, which is kept apart from the three
	 * per-track arrays.
	 */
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
		// readModels needs this check because the type-only constructor never sets it. Each model
		// is followed by a '|', so two models print as READ_FIRST_TRACK|READ_SECOND_TRACK|.
		if (readModels != null) {
			for (SwiperReadModel readModel : readModels) {
				result.append(readModel + "|");
			}
		} else {
			result.append("null");
		}
		result.append(",");
		result.append("firstTrackData:" + (firstTrackData == null ? "null" : Dump.getHexDump(firstTrackData)) + ",");
		result.append("secondTrackData:" + (secondTrackData == null ? "null" : Dump.getHexDump(secondTrackData)) + ",");
		result.append("thirdTrackData:" + (thirdTrackData == null ? "null" : Dump.getHexDump(thirdTrackData)) + ",");
		// The last field takes no trailing comma, so the text ends with the dump and then a
		// closing parenthesis.
		result.append("trackDatas:" + (trackDatas == null ? "null" : Dump.getHexDump(trackDatas)));
		result.append(")");
		return result.toString();
	}
}
