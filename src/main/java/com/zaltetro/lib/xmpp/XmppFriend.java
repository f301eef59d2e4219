package com.zaltetro.lib.xmpp;

/**
 * One roster entry with its presence, as XmppBuddies broadcasts it.
 */
public class XmppFriend {

	public String jid;
	public String name;
	public String status;
	/** 0 available, 1 away, 3 do not disturb, 5 offline or unknown */
	public int state;

	public XmppFriend(String jid, String name, String status, int state) {
		this.jid = jid;
		this.name = name;
		this.status = status;
		this.state = state;
	}
}
