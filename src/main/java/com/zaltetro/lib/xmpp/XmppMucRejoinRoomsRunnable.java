package com.zaltetro.lib.xmpp;

import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFSLog;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * Thread to re-join a persisted set of MUCs after a new connection to the XMPP server.
 */
class XmppMucRejoinRoomsRunnable
  implements Runnable
{
  final XmppMuc muc;

  XmppMucRejoinRoomsRunnable(XmppMuc muc)
  {
    this.muc = muc;
  }

  private void rejoinRooms()
  {
    ArrayList chatGroups = XmppMuc.chatGroupDb.getGroups();
    KFChatGroupsEntity groupEntity;
    RoomInfo info;
    if (chatGroups!=null)
    {
    	// Stops as soon as the connection loses authentication.
    	for (int i = 0; i < chatGroups.size() && XmppMuc.connection.isAuthenticated(); i++) {
    		
    		groupEntity = (KFChatGroupsEntity)chatGroups.get(i);
    		// Rooms without server info are skipped but stay in the database.
    		info = XmppMuc.getRoomInfo(groupEntity.getMucjid());
    		if(info!=null)
    		{
    			KFSLog.d("info is not null:" + info.toString());
    			// join room
    			MultiUserChat chat = new MultiUserChat(XmppMuc.connection, groupEntity.getMucjid());
    			try
    			{
    				boolean isPasswordProtected = info.isPasswordProtected();
    				// The stored password is sent only to protected rooms. The timeout is a fixed
    				// 5000 ms.
    				if (isPasswordProtected)
    					chat.join(groupEntity.getNick(), groupEntity.getPassword(), XmppMuc.history, 5000L);
    				else
    				{
    					chat.join(groupEntity.getNick(), null, XmppMuc.history, 5000L);
    				}
    			}
    			catch (XMPPException e)
    			{
    				e.printStackTrace();
    				if (XmppMuc.settingsManager.debugLog)
    					KFSLog.d("rejoinRooms: leaving " + chat.getRoom() + " because of XMMPException" + e);
    				// One failed room is skipped while still authenticated. Otherwise the whole
    				// rejoin stops.
    				if (XmppMuc.connection.isAuthenticated()) continue;
    				return;
    			}
    			// Keyed by the stored room JID, the same form joinRoom uses.
    			XmppMuc.joinedRooms.put(groupEntity.getMucjid(), chat);
    		}else{
    			KFSLog.d("info is not null");
    		}
    	}
    }
  }

  @Override
  public void run()
  {
    rejoinRooms();
  }
}
