package com.mf.mpos.pub.swiper;

import com.mf.mpos.util.Misc;

/*
 * 刷卡信息
 */
public class SwiperInfo {

	/*
	 * byte[] mac;
	 * 消费MAC数据
	 */
	public byte[] mac;
	/*
	 * Error result;
	 * 刷卡执行结果
	 */
	public Error result;
	/*
	 * boolean isMag;
	 * 是否磁条卡:真/假
	 */
	public boolean isMag;
	/*
	 * boolean isForceic;
	 * 是否强制IC卡:真/假
	 */
	public boolean isForceic;
	/*
	 * boolean isIcCard;
	 * 是否IC卡:真/假
	 */
	public boolean isIcCard;
	/*
	 * boolean isRfid;
	 * 是否非接卡:真/假
	 */
	public boolean isRfid;
	/*
	 * boolean isFallBack;
	 * 是否FallBack:真/假
	 */
	public boolean isFallBack;
	/*
	 * String sPan;
	 * 主账号
	 */
	public String sPan;
	/*
	 * String sExpData;
	 * 有效期
	 */
	public String sExpData;
	/*
	 * String serviceCode;
	 * 服务代码
	 */
	public String serviceCode;
	/*
	 * int track2Len;
	 * 二磁道长度
	 */
	public int track2Len;
	/*
	 * String sTrack2;
	 * 磁道二信息
	 */
	public String sTrack2;
	/*
	 * int track3Len;
	 * 三磁道长度
	 */
	public int track3Len;
	/*
	 * String sTrack3;
	 * 磁道三信息
	 */
	public String sTrack3;
	/*
	 * byte[] randomdata;
	 * 数据随机数
	 */
	public byte[] randomdata;
	/*
	 * byte[] tlvData;
	 * IC卡数据
	 */
	public byte[] tlvData;
	/*
	 * int nDatalen;
	 * IC卡数据长度
	 */
	public int nDatalen;
	
	/*
	 * String pansn;
	 * 卡片序列号
	 */
	public String pansn;
	
	/*
	 * 重写对象toString(),输出刷卡信息
	 */
	@Override
	public String toString() {
		// result must be set before calling, otherwise this throws on the first line.
		StringBuilder sb=new StringBuilder();
		sb.append("结果:"+this.result.toDisplayName()+"\n");
		sb.append("是否磁条卡:"+(this.isMag?"是":"否")+"\n");
		sb.append("是否强制ic卡:"+(this.isForceic?"是":"否")+"\n");
		sb.append("是否IC卡:"+(this.isIcCard?"是":"否")+"\n");
		sb.append("是否非接:"+(this.isRfid?"是":"否")+"\n");
		sb.append("是否FallBack:"+(this.isFallBack?"是":"否")+"\n");
		sb.append("主账号:"+this.sPan+"\n");
		sb.append("卡有效期:"+this.sExpData+"\n");
		sb.append("服务代码:"+this.serviceCode+"\n");
		sb.append("二磁道长度:"+this.track2Len+"\n");
		sb.append("磁道二信息:"+this.sTrack2+"\n");
		sb.append("三磁道长度:"+this.track3Len+"\n");
		sb.append("磁道三信息:"+this.sTrack3+"\n");
		// Fields read by neither path are printed as null.
		sb.append("数据随机数:"+Misc.hex2asc(this.randomdata)+"\n");
		sb.append("卡片序列号:"+this.pansn+"\n");
		// Prints only the first nDatalen bytes of tlvData as hex.
		sb.append("IC卡数据:"+Misc.hex2asc(this.tlvData, this.nDatalen, 0)+"\n");
		return sb.toString();
	}
	
}
