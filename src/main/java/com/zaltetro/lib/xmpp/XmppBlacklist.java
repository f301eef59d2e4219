/*
 * Maintains a server-side XMPP privacy list named blacklist that blocks messages from chosen
 * users. Every operation reads the static connection, which a BlacklistConnectionListener added
 * through registerListener fills in. Until that connection is authenticated, queries answer false
 * or an empty list and adding reports failure. Adding fetches the existing list or starts an empty
 * one, appends a deny rule, then uploads and activates it. Removing drops the matching rules and
 * deletes the list once nothing is left. Users are identified by their username plus
 * KFTools.APP_AT_DOMAIN.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.PrivacyItem;

/**
 * 
 * 黑名单.
 * 
 */
public class XmppBlacklist {

	/**
	 * Shared by all callers and replaced on each new connection; package-visible so the listener
	 * can write it.
	 */
	static XMPPConnection connection;

	/**
	 * Set only when the single instance is built, so the context passed to later getInstance calls
	 * is ignored; it is used to look up toast strings.
	 */
	private static Context context;
	private static XmppBlacklist instance;

	private XmppBlacklist(Context ctx) {
		context = ctx;
	}

	public static XmppBlacklist getInstance(Context ctx) {
		if (instance == null)
			instance = new XmppBlacklist(ctx);
		return instance;
	}

	/**
	 * 获取黑名单的列表
	 */
	@SuppressWarnings("unchecked")
	public static List getPrivacyItems() {
		// Without an authenticated connection the caller gets this empty list; a missing manager
		// below yields null instead.
		List items = new ArrayList();
		if ((connection == null) || (!connection.isAuthenticated())) {
			return items;
		}
		PrivacyListManager privacyManager = PrivacyListManager.getInstanceFor(connection);

		// The existence check performs its own lookup of all lists before the named list is
		// fetched.
		if (isPrivacyListExisting("blacklist")) {
			if (privacyManager == null) {
				KFLog.d("privacy manager is null");
				items = null;
			} else {
				PrivacyList list = null;
				try {
					list = privacyManager.getPrivacyList("blacklist");
				} catch (Exception e) {
					e.printStackTrace();
					return items;
				}
				// Only reached once the list was fetched.
				items = list.getItems();
			}
		}
		return items;
	}

	/**
	 * 黑名单是否存在
	 * 
	 * @return 名为privacyListName的列表是否存在
	 */
	public static boolean isPrivacyListExisting(String privacyListName) {
		boolean result = false; // 默认黑名单不存在
		if ((connection == null) || (!connection.isAuthenticated())) {
			return result;
		}

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(connection);
		if (privacyManager == null) {
			KFLog.d("privacy manager is null");
			return result;
		}
		try {
			// If this fails, the list is reported as not existing.
			return privacyListFound(privacyManager, privacyListName);
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}		
	}

	/** whether the server holds the named list; a failed lookup throws */
	private static boolean privacyListFound(PrivacyListManager privacyManager, String privacyListName) throws Exception {
		// Throws whatever getPrivacyLists throws. isPrivacyListExisting turns that into false, and
		// addUserToBlackList turns it into a failure toast.
		PrivacyList[] privacyLists = privacyManager.getPrivacyLists();
		for (int i = 0; i < privacyLists.length; i++) 
		{
			KFLog.d("listname:"+privacyLists[i].toString());
			
			// Lists are matched by their toString form, compared exactly and case-sensitively with
			// the requested name.
			if (privacyLists[i].toString().equals(
					privacyListName))
				return true;
		}

		return false;
	}

	/**
	 * 把用户加入黑名单
	 * 
	 * @param username
	 *            用户名, 需要shield的username
	 */
	public void addUserToBlackList(String username) {
		
		// For username alice, the blocked address is alice followed by APP_AT_DOMAIN.
		String shieldUserJID = username + KFTools.APP_AT_DOMAIN;

		if ((connection != null) && (connection.isAuthenticated())) {
		
		@SuppressWarnings("unchecked")
		List items;
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(connection);
		// A failed lookup stops here: taking it for "no list" would replace the stored list.
		boolean listFound;
		try {
			listFound = privacyListFound(privacyManager, "blacklist");
		} catch (Exception e) {
			e.printStackTrace();
			KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_failed_to_make_blacklist"), null, false);
			return;
		}
		if (listFound) {
			PrivacyList list = null;
			try {
				list = privacyManager.getPrivacyList("blacklist");
			} catch (Exception e) {
				e.printStackTrace();
				KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_failed_to_make_blacklist"), null, false);
				return;
			}
			items = list.getItems();
		} else {
			items = new ArrayList();
		}

		// The new item's order is one above the highest existing order, placing it after all
		// existing rules; a deny rule that only filters messages.
		int order = 0;
		// Example: existing orders 0 and 3 give max(0,1)=1, then max(1,4)=4, so the new rule gets
		// order 4; an empty list gives 0.
		for (Object existing : items) {
			order = Math.max(order, ((PrivacyItem) existing).getOrder() + 1);
		}
		PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid.toString(),
				false, order);
		item.setValue(shieldUserJID);
		item.setFilterMessage(true);
		items.add(item);
		try {
			if (privacyManager == null) {
				KFLog.d("privacy manager is null");
				KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_failed_to_make_blacklist"), null, false);
				return;
			}
			// The list is stored before it is made active, so activation names a list the server
			// already holds; a failure in either step skips the success toast.
			privacyManager.updatePrivacyList("blacklist", items);			
			privacyManager.setActiveListName("blacklist");
		} catch (Exception e) {
			e.printStackTrace();			
			KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_failed_to_make_blacklist"), null, false);
			return;
		}
		} else {
			// With no authenticated connection, nothing is sent and only the failure toast
			// appears.
			KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_failed_to_make_blacklist"), null, false);
			return;
		}
		
		// Reached only after the list was updated and made active, so this toast confirms the
		// change.
		KFMainService.displayToast(KFResUtil.getResofR(context).getString("zaltetro_make_blacklist_successed"), null, false);
	}

	/**
	 * 是否用被列到User在黑名单里面
	 * 
	 * @param username
	 *            用户名, 是否被Shield的username
	 */
	public boolean isUserExistInPrivacyList(String username)
	{
		boolean result = false;

		if ((connection == null) || (!connection.isAuthenticated())) 
		{
			return result;
		}

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(connection);

		if (isPrivacyListExisting("blacklist")) 
		{
			PrivacyList list = null;
			try
			{
				list = privacyManager.getPrivacyList("blacklist");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return result;
			}
			List items = list.getItems();

			for (int i = 0; i < items.size(); i++) 
			{
				// Every item's value is compared, whatever its type, with the exact address
				// username plus APP_AT_DOMAIN.
				if (((PrivacyItem) items.get(i)).getValue().equals(username + KFTools.APP_AT_DOMAIN))
					return true;
			}
		}

		return result;
	}

	/**
	 * 注册连接监听器
	 * 
	 * @param manager
	 */
	public void registerListener(KFXmppManager manager) 
	{
		// The listener copies each new connection into the static field that these methods read.
		manager.registerConnectionChangeListener(new BlacklistConnectionListener(this));
	}

	/**
	 * 移出User从黑名单
	 * 
	 * @param username
	 *            用户名, 需要解除shield的username
	 */
	public void removeUserFromBlackList(String username) 
	{
		String shieldUserJID = username + KFTools.APP_AT_DOMAIN;

		// Offline removal returns without any toast, unlike addUserToBlackList.
		if ((connection == null) || (!connection.isAuthenticated()))
		{
			return;
		}
			

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(connection);
		if (isPrivacyListExisting("blacklist"))
		{
			PrivacyList list = null;		

			if (privacyManager == null) 
			{
				KFLog.d("privacy manager is null");
				return;
			}
			try
			{
				list = privacyManager.getPrivacyList("blacklist");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return;
			}
			List items = list.getItems();

			Iterator iterator = items.iterator();
			// The iterator lets matching items be removed during traversal, so every duplicate of
			// the address goes, not just the first.
			while (iterator.hasNext()) 
			{
				PrivacyItem item = (PrivacyItem) iterator.next();
				if ((item.getType() == PrivacyItem.Type.jid)
						&& (item.getValue().equals(shieldUserJID))) 
					iterator.remove();
			}

			// an empty list is deleted instead of updated
			if (items.size() == 0) 
			{
				try 
				{
					// Failures of the delete or the update are only printed; the caller gets no
					// result or toast.
					privacyManager.deletePrivacyList("blacklist");					
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			} 
			else 
			{
				try 
				{
					privacyManager.updatePrivacyList("blacklist", items);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
}
