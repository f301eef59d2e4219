/*
 * Folds reader communication statuses and card-open outcomes into the single error set returned in
 * SwiperInfo.result, and gives each error a Chinese display name.
 */
package com.mf.mpos.pub.swiper;

import com.mf.mpos.pub.CommEnum.COMMRET;
import com.mf.mpos.pub.CommEnum.SWIPECARDTYPE;

/*
 * 基类错误代码定义,全部调用都将返回这些代码值
 */
public enum Error{
	
	NOERROR, 
	/*
	 * 用户取消操作
	 */
	USERCACEL, 
	/*
	 * 强制插卡
	 */
	FORCEIC,
	/*
	 * 用卡超时
	 */
	TIMEOVER, 
	/*
	 * 代码执行失败
	 */
	FAIL, 

	/*
	 * 执行其他错误
	 */
	OTHERERR,  
	/*
	 * 设备连接失败
	 */
	CONNFAIL, 
	/*
	 * 设备未连接
	 */
	CONNDISCONNECT, 

	/*
	 * 通讯超时
	 */
	COMMTIMEOUT,

	;
	
	/**
	 * Only the five statuses listed here map to their own errors; every other communication status
	 * becomes OTHERERR.
	 */
	public static Error COMMRET(COMMRET comr){
		Error e=Error.OTHERERR;
		switch (comr) {
		case NOERROR:e=Error.NOERROR;break ;
		case TIMEOUT:e=Error.COMMTIMEOUT;break ;
		case CONNFAIL:e=Error.CONNFAIL;break ;
		case CONNDISCONNECT:e=Error.CONNDISCONNECT;break ;
		case CANCEL:e=Error.USERCACEL;break ;
		default:
			e=Error.OTHERERR;
			break;
		}
		return e;
	}
	/**
	 * Keeps the incoming error unless the card type is USERCACEL, FORCEIC or TIMEOVER; for
	 * example, MAGCARD with NOERROR returns NOERROR.
	 */
	public static Error SWIPECARDTYPE(Error e,SWIPECARDTYPE comr){
		switch (comr) {
		case USERCACEL:e=Error.USERCACEL;;break ;
		case FORCEIC:e=Error.FORCEIC;break ;
		case TIMEOVER:e=Error.TIMEOVER;break ;
		default:
			break;
		}
		return e;
	}
	
	/**
	 * OTHERERR has no text in this chain and falls through to name().
	 */
	public String toDisplayName(){
		return this==NOERROR?"成功":(
				this==USERCACEL?"用户取消":(
				this==FORCEIC?"强制IC卡":(	
				this==TIMEOVER?"用卡超时":(	
				this==FAIL?"交易失败":(	
				this==FAIL?"交易失败":(	
				this==CONNFAIL?"设备连接失败":(
				this==CONNDISCONNECT?"设备未连接":(
				this==COMMTIMEOUT?"通讯超时":name()))))))));
	}
	
}
