/*
 * Holds a group chat address together with an optional nickname and password, filled in by
 * whichever constructor is used; fields a constructor leaves out stay null until set through the
 * setters.
 */
package com.zaltetro.lib.ui.entity;

/**
 * kchat群聊对象
 */
public class KFChatGroupsEntity {
	
	/**昵称*/
	private String nick;
	
	/**密码*/
	private String password;
	
	/**群聊jid*/
    private String mucjid;
    
    public KFChatGroupsEntity(String mucjid) {
        this.mucjid = mucjid;
    }
    
    /**
     * Leaves password null, so callers reading getPassword must allow for that.
     */
    public KFChatGroupsEntity(String mucjid, String nick) {
    	 this.mucjid = mucjid;
         this.nick = nick;
    }

    public KFChatGroupsEntity(String mucjid, String nick, String password) {
   	 	this.mucjid = mucjid;
        this.nick = nick;
        this.password = password;
    }
    
    public String getMucjid() {
        return mucjid;
    }
    
    public String getNick() {
        return nick;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setMucjid(String mucjid) {
        this.mucjid = mucjid;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
}
