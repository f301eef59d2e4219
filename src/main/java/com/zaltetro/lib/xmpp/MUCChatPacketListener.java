/*
 * Handles incoming group chat messages. The sender address is split into the group's bare address
 * and the sender's nickname. Messages whose nickname equals the local username, or that carry no
 * body, are dropped. A kept body is classified as image, voice, location or text, then stored as a
 * conversation entry and a history record, broadcast as a MESSAGE_RECEIVED intent, and handed to
 * the service along with a wakelock request.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

/**
 * MUC聊天消息监听器
 */
public class MUCChatPacketListener implements PacketListener
{
	private Context context;	
	/**
	 * Source of the local username; a group message counts as our own only when its nickname
	 * equals that username exactly.
	 */
	private KFSettingsManager settingsManager;
	
	public MUCChatPacketListener(Context context)
	{
		this.context = context;
		
		this.settingsManager = KFSettingsManager.getSettingsManager(context);
		
	}
	
	
	@Override
	public void processPacket(Packet packet)
	{
			// The cast throws ClassCastException for anything but a Message, so this listener must
			// only receive message packets.
			Message message = (Message)packet;
			String mucJID = message.getFrom();
			
			Intent intent = new Intent("com.zaltetro.lib.action.MESSAGE_RECEIVED");
			
			String groupID = StringUtils.parseBareAddress(mucJID);
			String nickName = StringUtils.parseResource(mucJID);
			
			KFSLog.d("mucJID:"+groupID+" nick:"+nickName+" body:"+message.getBody());
			
			// ignore messages sent by ourselves and messages without a body
			if(!this.settingsManager.getUsername().equals(nickName) && message.getBody() != null)
			{
				//Store into database
				String displayBody = "";
				String conversationLabel = "";
				// Order matters: an image body is checked first, then a voice URL, then a
				// location, so a body matching several prefixes takes the earliest branch. A null
				// body never reaches here.
				if(message.getBody().startsWith("<img")) //htmlstring
				{
					conversationLabel = "图片";
					displayBody = message.getBody();
				}
				else if(message.getBody().startsWith("http") && message.getBody().endsWith(".amr"))  //voice file
				{
					conversationLabel = "语音";
					
					// Only the last path segment is kept: a body ending in /voice/123.amr yields
					// 123.amr, which is then mapped to the local voice path.
					String[] urlParts = message.getBody().split("/");
					displayBody = KFFileUtils.getVoiceWritePath(urlParts[urlParts.length-1]);
				}
				else if(message.getBody().startsWith("zaltetro_location:"))
				{
					conversationLabel = "位置";
					displayBody = message.getBody();
				}
				else //字符串表情转换成表情符号显示
				{
					// The conversation list shows the raw text, while the history record and the
					// broadcast get the text with expression codes converted to face symbols.
					conversationLabel = message.getBody();
					displayBody = KFExpressionUtil.CNtoFace(message.getBody());
				}
				
				
				KFConversationHelper.getConversationHelper(context).addOrUpdate(groupID, conversationLabel, "groupchat");
			
				ChatHistoryDb.getInstance(context).addRecord(groupID, nickName, displayBody, 0);
				
			        intent.putExtra("body", displayBody);
			        intent.putExtra("from", message.getFrom());
			        intent.putExtra("nick", nickName);
			        intent.putExtra("type", "groupchat");
			        context.sendBroadcast(intent);
				
		    	//wake up interface and respond to message
				KFMainService.maybeAquireWakelock();
				// The service receives the original body, not the converted or mapped displayBody.
				KFTools.startSvcXMPPMsg(this.context, message.getBody(), mucJID, "groupchat");
				
			}
	}
}
