/*
 * Serializable roster entry keyed by jid, carrying a nick, an int relation, and optional time and
 * type strings. Ordering and equality both depend on jid only: compareTo reduces String.compareTo
 * of the two jids to -1, 0 or 1, and equals compares jids, so sorting a list of entries orders
 * them by jid.
 */
package com.zaltetro.lib.ui.entity;

import java.io.Serializable;

/**
 * 好友分组对象
 */
public class KFRosterEntity implements Serializable,Comparable {

    /**JID*/
    private String jid;

    /**昵称*/
    private String nick;

    /**逻辑关系.我订阅我不?备注:两个值,0我没有订阅,1我已订阅*/
    private int relation;
    
    private String type;

    private String time;
    
    /**
     * Leaves every string field null and relation at 0.
     */
    public KFRosterEntity() {
	}
    
    public KFRosterEntity(String jid, String nick, int relation) {
        this.jid = jid;
        this.nick = nick;
        this.relation = relation;
    }
    public KFRosterEntity(String jid, String nick, String time, int relation) {
        this.jid = jid;
        this.nick = nick;
        this.time = time;
        this.relation = relation;
    }

    /**
     * For example, jid "a" against "b" gives -1, and equal jids give 0; both jids must be
     * non-null, since String.compareTo is called on one and passed the other.
     */
    public int compareTo(KFRosterEntity entity) {
        int res = 0;
        String characters = entity.jid;

        if (jid.compareTo(characters) > 0) {
            res = 1;
        } else if (jid.compareTo(characters) < 0) {
            res = -1;
        }
        return res;
    }

    @Override
    public boolean equals(Object o) {
        // Expects a KFRosterEntity and compares only its jid with this one's; nick, relation, time
        // and type play no part.
        return ((KFRosterEntity) o).jid.equals(jid);
    }

    @Override
    public int compareTo(Object entity) {
        return compareTo((KFRosterEntity) entity);
    }
    
    public String getJid() {
        return jid;
    }
    public String getNick() {
        return nick;
    }
    public int getRelation() {
        return relation;
    }
    public String getTime() {
		return time;
	}
    public String getType() {
		return type;
	}
    public void setJid(String jid) {
        this.jid = jid;
    }
    public void setNick(String nick) {
        this.nick = nick;
    }
    public void setRelation(int relation) {
        this.relation = relation;
    }
    public void setTime(String time) {
		this.time = time;
	}
    public void setType(String type) {
		this.type = type;
	}
}
