/*
 * Pairs an integer code with a message. Fixed negative codes cover local audio, queue and timing
 * errors. fromCode turns a device status byte into an ErrorCode, using a static table for known
 * codes and a fallback text for the rest.
 */
package com.newland.mobjack;

import java.util.HashMap;

/**
 * 错误代码。
 */
final class ErrorCode {
	final static public ErrorCode AUDIO_TRACK_INIT_ERROR = new ErrorCode(-1,"AudioTrack初始化错误");
	final static public ErrorCode AUDIO_TRACK_ERROR = new ErrorCode(-2,"AudioTrack错误");
	final static public ErrorCode AUDIO_RECORD_INIT_ERROR = new ErrorCode(-3,"AudioRecord初始化错误");
	final static public ErrorCode AUDIO_RECORD_ERROR = new ErrorCode(-4,"AudioRecord化错误");
	final static public ErrorCode QUEUE_OVERFLOW = new ErrorCode(-5,"队列溢出");
	final static public ErrorCode RESPONSE_TIMEOUT = new ErrorCode(-6,"响应超时");
	final static public ErrorCode COMM_ERROR = new ErrorCode(-7,"通讯错误");
	final static public ErrorCode TIMEOUT = new ErrorCode(-8,"超时");
	/**
	 * Filled once in the static block and only read afterwards, by fromCode.
	 */
	final private static HashMap<Integer,String> messages=new HashMap<Integer,String>();
	//static init block to initialize the messages map.
	static {
		messages.put(0, "命令执行成功");
		messages.put(2, "命令CRC校验错误");
		messages.put(3, "命令参数错误");
		messages.put(4, "命令长度错误");
		messages.put(33,"卡数据解码错误");
		messages.put(49, "KSN/密钥尚未设置");
		messages.put(50, "KSN/密钥设置已达到允许的最大次数");
		messages.put(51, "内部密钥校验错误");
		messages.put(64, "手机认证失败");
		messages.put(65, "未进行双向认证");
	}
	int code;
	String message;
	public ErrorCode(int code,String message){
		this.code=code;
		this.message=message;
	}
	public static ErrorCode fromCode(byte errorCode){
		// The byte is sign-extended, so values above 0x7F become negative: 0x80 looks up -128,
		// finds no entry and gets the fallback text.
		String message= messages.get((int)errorCode);
		if(message==null){
			message="Unkown error";
		}
		// A new object is built on every call, even for a code that matches a constant, so compare
		// ErrorCode instances by code rather than by identity.
		return new ErrorCode(errorCode,message);
	}
}
