/*
 * Reacts to incoming presence packets. Every packet is first forwarded to the service with its
 * bare sender and its type. The four subscription types then also trigger a PRESENCE_SUBSCRIBE
 * broadcast whose type extra names the case. A subscribe request is also stored as a notification
 * conversation and message keyed by the sender's local name, unless a message for that name
 * already exists. Other presence types stop after the service call.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Presence.Type;
import org.jivesoftware.smack.util.StringUtils;

public class PresencePacketListener implements PacketListener
{	
	private Context context;


	public PresencePacketListener(XMPPConnection connection, Context context, KFSettingsManager settingsManager) 
	{
		this.context = context;
	}


	@Override
	public void processPacket(Packet packet) 
	{
		Presence presence = (Presence) packet;
		
		// Drops the resource: bob@host/phone becomes bob@host, which is what the service call and
		// the broadcasts carry.
		String from = StringUtils.parseBareAddress(presence.getFrom());
		
		// Runs for every presence type, before any branching.
		KFTools.startSvcXMPPPresence(this.context, from, presence.getType());
		
        if (presence.getType().equals(Type.subscribe)) // 查找好友请求
        {
			Intent subscribeBroadcast = new Intent("com.zaltetro.lib.action.PRESENCE_SUBSCRIBE");	
			subscribeBroadcast.putExtra("type", "subscribe");
			subscribeBroadcast.putExtra("from", from);
			this.context.sendBroadcast(subscribeBroadcast);

			// record the request as a subscribe notification if not stored yet
	        if(!KFMessageHelper.getMessageHelper(this.context).containsMessage(StringUtils.parseName(from)))
	        {
	        	// Both rows use the fixed notification key, so all subscribe requests collect
	        	// under one conversation.
	        	KFConversationHelper.getConversationHelper(this.context.getApplicationContext()).addOrUpdate("zaltetro_subscribe_notification_message", StringUtils.parseName(from), "subscribe");
	        	KFMessageHelper.getMessageHelper(this.context.getApplicationContext()).addMessage("zaltetro_subscribe_notification_message", StringUtils.parseName(from), 0);
	        }
        }
        else if (presence.getType().equals(Type.subscribed)) // 加为好友
        {
        	Intent subscribeBroadcast = new Intent("com.zaltetro.lib.action.PRESENCE_SUBSCRIBE");
			subscribeBroadcast.putExtra("type", "subscribed");
			subscribeBroadcast.putExtra("from", from);
			this.context.sendBroadcast(subscribeBroadcast);
        }
        else if (presence.getType().equals(Type.unsubscribe)) // 解除好友
        {
        	Intent subscribeBroadcast = new Intent("com.zaltetro.lib.action.PRESENCE_SUBSCRIBE");
			subscribeBroadcast.putExtra("type", "unsubscribe");
			subscribeBroadcast.putExtra("from", from);
			this.context.sendBroadcast(subscribeBroadcast);
        }
        else if (presence.getType().equals(Type.unsubscribed)) // 解除好友
        {
        	Intent subscribeBroadcast = new Intent("com.zaltetro.lib.action.PRESENCE_SUBSCRIBE");
			subscribeBroadcast.putExtra("type", "unsubscribed");			
			subscribeBroadcast.putExtra("from", from);
			this.context.sendBroadcast(subscribeBroadcast);
        }

		
	}

}
