/*
 * Holds one chat message as plain mutable fields. The constructors and setters only assign values.
 * The no-argument constructor leaves send at 1, so such a message counts as sent until setSend
 * changes it.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 单聊消息对象
 */
public class KFChatEntity {
	/**id*/
	private int id;
	/**发送时间*/
	private String date;
	/**消息*/
	private String text;
	/**语音长度*/
	private String time;
	/**1 发送, 0 接收*/
	private int send = 1;

	public KFChatEntity() {
	}

	public KFChatEntity(int id, String date, String text, String time, int send) {
		this.id = id;
		this.date = date;
		this.text = text;
		this.time = time;
		this.send = send;
	}

	public int getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Returns the int flag itself, not a boolean. Callers compare it with 1 or 0.
	 */
	public int isSend() {
		return send;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSend(int send) {
		this.send = send;
	}
}
