package com.zaltetro.lib.xmpp;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of the entity capabilities (XEP-0115) seen from contacts.
 */
public class XmppEntityCapsCache {

	private static final Map<String, String> cache = new HashMap<String, String>();

	/** drops every entry (on low storage) */
	public static void emptyCache() {
		synchronized (cache) {
			cache.clear();
		}
	}
}
