/*
 * Mutable record of one conversation: its identifying name, an id, the last message, its time, an
 * unread count and a type string. Equality rests on name alone, so two entries with the same name
 * but different counts or messages compare equal, and List methods such as indexOf or contains,
 * which use equals, find the existing entry for a name.
 */
package com.zaltetro.lib.ui.entity;

/**
 * 会话对象
 */
public class KFConversationEntity {
    /**id*/
    private int id;
    /**名字,唯一确定一个会话session*/
    private String name;
    /**昵称*/
    private String nickname;
    /**时间*/
    private String time;
    /**最后一条消息*/
    private String msg;
    /**未读消息数*/
    private int count;
    private String type;

    public KFConversationEntity(){}

    /**
     * Leaves id at 0 and type and nickname null.
     */
    public KFConversationEntity(String name, String time, String msg, int count){
        this.count = count;
        this.name = name;
        this.time = time;
        this.msg = msg;
    }

    public KFConversationEntity(int id, String name, String time, String msg, String type, int count){
    	this.id = id;
        this.count = count;
        this.name = name;
        this.time = time;
        this.msg = msg;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }
    
    public String getNickname() {
		return nickname;
	}

    public String getTime() {
        return time;
    }

    public String getType() {
		return type;
	}

    public void setCount(int count) {
        this.count = count;
    }
    
    public void setId(int id) {
		this.id = id;
	}

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public void setNickname(String nickname) {
		this.nickname = nickname;
	}

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
		this.type = type;
	}

	@Override
    public String toString(){
        // Includes only count, name, time and msg; id, type and nickname do not appear in the
        // text.
        return "ConversationEntity [count=" + count + ", name=" + name + ", time=" + time + ", msg=" + msg + "]";
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // Matches any KFConversationEntity whose name equals this one, with two null names
        // counting as equal; a null argument or any other type gives false.
        if(o != null
                && (o == this || (o instanceof KFConversationEntity)
                        && (this.name != null ? this.name.equals(((KFConversationEntity) o).name)
                                : ((KFConversationEntity) o).name == null))){
            result = true;
        }
        return result;
    }
}
