package com.zaltetro.lib.xmpp;

import java.io.Serializable;

/**
 * A text message on its way to KFMainService (it travels as an Intent extra).
 */
public class XmppMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public XmppMsg(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}
}
