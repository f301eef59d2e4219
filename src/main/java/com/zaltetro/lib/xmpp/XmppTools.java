/*
 * Two static string checks, one for a bare JID and one for a plausible server name.
 */
package com.zaltetro.lib.xmpp;

public class XmppTools
{
    public static boolean isValidJID(String jid) {
		// Bare means it contains an @ and no resource slash: a@b passes, a@b/r fails.
		return (!jid.contains("/") && jid.contains("@"));
	}
    
    public static boolean isValidServername(String servername) {
		int length = servername.length();
		int firstDot = servername.lastIndexOf('.');
		int firstSlash = servername.indexOf('/');
		// firstDot actually holds the last dot, and --length turns length into the last index
		// after the length check, so a.b passes while ab. fails; a name starting with a slash also
		// fails.
		return length >= 3 && firstDot != -1 && firstDot != --length
				&& firstSlash != 0;
	}
}
