package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Account registration (in-band, XEP-0077) and password change. Both block; call them off the
 * main thread.
 */
public class XmppAccountManager {

	public static final int REGISTER_FAILED = 0;
	public static final int REGISTER_SUCCESS = 1;
	/** the user name is taken */
	public static final int REGISTER_EXISTS = 2;

	/**
	 * Registers userName@APP_DOMAIN over a connection of its own.
	 * 
	 * @return REGISTER_SUCCESS, REGISTER_EXISTS or REGISTER_FAILED
	 */
	public static int register(String userName, String password) {
		ConnectionConfiguration config = new ConnectionConfiguration(KFTools.APP_DOMAIN, KFTools.APP_PORT,
				KFTools.APP_DOMAIN);
		XMPPConnection connection = new XMPPConnection(config);
		int result = REGISTER_FAILED;
		try {
			connection.connect();
			new AccountManager(connection).createAccount(userName, password);
			result = REGISTER_SUCCESS;
		} catch (XMPPException e) {
			KFLog.e("register " + userName, e);
			if (e.getXMPPError() != null
					&& ("conflict".equals(e.getXMPPError().getCondition()) || e.getXMPPError().getCode() == 409)) {
				result = REGISTER_EXISTS;
			}
		} finally {
			connection.disconnect();
		}
		return result;
	}

	/**
	 * Changes the password of the logged-in user.
	 * 
	 * @return true if the server accepted it
	 */
	public static Boolean changePassword(String password) {
		XMPPConnection connection = KFXmppManager.getConnection();
		if (connection == null || !connection.isAuthenticated()) {
			return false;
		}
		try {
			new AccountManager(connection).changePassword(password);
			return true;
		} catch (XMPPException e) {
			KFLog.e("changePassword", e);
			return false;
		}
	}
}
