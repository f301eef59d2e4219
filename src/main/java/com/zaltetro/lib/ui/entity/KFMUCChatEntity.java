/*
 * Mutable record of one group chat message: the group address, sender nick, time, text, a voice
 * length kept as a string, and an integer send state. The send state starts at 1 when the
 * no-argument constructor is used, while the full constructor sets every field from its arguments.
 */
package com.zaltetro.lib.ui.entity;

/**
 * kchat群聊内容对象
 */
public class KFMUCChatEntity {

    /**聊天对象的id*/
    private int id;

    /**群聊jid*/
    private String mucjid;

    /**发送时间*/
    private String time;
    
    /**nick*/
    private String nick;

    /**消息*/
    private String msg;

    /**语音长度*/
    private String voiceLenght;
    
    /**发送状态*/
    private int send = 1;

    /**
     * Leaves send at its default of 1 and every other field at 0 or null.
     */
    public KFMUCChatEntity(){}

    public KFMUCChatEntity(int id, String mucjid, String nick, String time, String msg,
                           String voiceLenght, int send){
    	this.id = id;
        this.mucjid = mucjid;
        this.nick = nick;
        this.time = time;
        this.msg = msg;
        this.voiceLenght = voiceLenght;
        this.send = send;

    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getMucjid() {
        return mucjid;
    }
    
    public String getNick() {
		return nick;
	}

    public String getTime() {
        return time;
    }
    
    /**
     * Reads the voiceLenght field; this getter and its setter are spelled voiceLength.
     */
    public String getVoiceLength() {
		return voiceLenght;
	}

    /**
     * Returns the int send state itself rather than a boolean.
     */
    public int isSend() {
        return send;
    }
    
    public void setId(int id) {
    	this.id = id;
	}
    
    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMucjid(String mucjid) {
        this.mucjid = mucjid;
    }
    
    public void setNick(String nick) {
		this.nick = nick;
	}

    public void setSend(int send) {
        this.send = send;
    }
    
    public void setTime(String time) {
        this.time = time;
    }
    
    public void setVoiceLength(String voiceLength) {
		this.voiceLenght = voiceLength;
	}
    
}
