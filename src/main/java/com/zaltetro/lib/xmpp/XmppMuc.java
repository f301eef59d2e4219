/*
 * Wraps Smack's multi-user chat calls in a process-wide singleton whose state lives in static
 * fields. getInstance fills the settings, history, database and joined-room map, and
 * registerListener attaches the listener that supplies the connection. Each network method first
 * checks for an authenticated connection, and otherwise shows the network toast and does nothing
 * else. Room IDs become room JIDs by appending the MUC domain suffix. joinRoom records each
 * successful join both in the in-memory map and in the group database, and leaveRoom undoes both,
 * while createReservedRoom and the three-argument inviteUser reuse joinRoom.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;

import com.zaltetro.lib.db.ChatGroupDb;
import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFChatGroupsEntity;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;

/**
 * 用于群组和讨论组操作
 * 
 *
 */
public class XmppMuc {
	
	/**
	 * Set only by the connection-change listener in XmppMucConnectionListener. Until the first connection arrives,
	 * the guarded methods fall through to the network toast.
	 */
	static XMPPConnection connection;
	/**
	 * Shared join history request; a maxChars of 0 asks the room to send no past messages, so
	 * joinRoom enters rooms without a backlog.
	 */
	static DiscussionHistory history;
	static ChatGroupDb chatGroupDb ;
	/**
	 * Maps a bare room JID to the MultiUserChat joined through joinRoom in this process; leaveRoom
	 * and the three-argument inviteUser only find rooms held here.
	 */
	static Map joinedRooms;
	
	static Context context;
	static KFSettingsManager settingsManager; 
	
	private static XmppMuc instance;
	
	/**
	 * Writes the static fields, so the static methods that use them rely on getInstance having run
	 * once.
	 */
	private XmppMuc(Context ctx) {
		context = ctx;
		
		settingsManager = KFSettingsManager.getSettingsManager(ctx);
		
		history = new DiscussionHistory();
		history.setMaxChars(0);
		
		chatGroupDb = ChatGroupDb.getInstance(ctx);

		joinedRooms = new HashMap(); 
	}
	
	/**
	 * The first call creates the instance; later calls ignore ctx and return that same object.
	 */
	public static XmppMuc getInstance(Context ctx) {
		if (instance == null) {
			instance = new XmppMuc(ctx);
		}
		return instance;
	}

	

	/**
	 * 指定userName获取已加入的房间列表
	 * 
	 * @param userName
	 * @return
	 */
	public static List getJoinedRooms(String userName)
	{
		// Stays null when offline, unlike getMyJoinedRoomsEntity, which returns an empty list, so
		// callers must handle null.
		List list= null;
		
		if(connection!=null && connection.isAuthenticated())
		{
			// The user's full JID is built from a fixed domain and resource rather than from the
			// settings.
			Iterator joinedRooms = MultiUserChat.getJoinedRooms(connection, userName + "@im.example/android_im_sdk");
			list = new ArrayList();
			while(joinedRooms.hasNext())
			{
				String joinedRoom = (String) joinedRooms.next();
				
				KFSLog.d(userName + ":" + joinedRoom);
				list.add(joinedRoom);
			}
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
		
		return list;
	}
	
	/**
	 * 获取登录用户加入的所有消息
	 * 
	 * @return
	 */
	public static List getMyJoinedRoomsEntity()
	{
		List list;
		
		if((connection!=null) && connection.isAuthenticated())
		{
			// Same query for the logged-in user; each room JID is wrapped in a KFChatGroupsEntity.
			Iterator joinedRooms = MultiUserChat.getJoinedRooms(connection, settingsManager.getUsername() + "@im.example/android_im_sdk");
			
			list = new ArrayList();
			
			while(joinedRooms.hasNext())
			{
				String joinedRoom = (String) joinedRooms.next();
				KFSLog.d(joinedRoom);
				list.add(new KFChatGroupsEntity(joinedRoom));
			}
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
			
			list = new ArrayList();
		}
		return list;
	}
	
	/**
	 * 根据ROOM_NAME创建聊天室
	 * 
	 * @param ROOM_NAME
	 * @param nickname
	 */
	public static void createInstantRoom(String ROOM_NAME, String nickname) {
		
		if((connection!=null) && connection.isAuthenticated())
		{
			// ROOM_NAME becomes the room's local part, e.g. team gives team followed by the MUC
			// domain suffix.
			String BARE_JID = ROOM_NAME + KFTools.APP_AT_MUC_DOMAIN;

			// Get the MultiUserChat
			MultiUserChat muc = new MultiUserChat(connection, BARE_JID);
			
			// Failures are only printed, so the caller gets no result and no toast.
			try {
				// Create the room
				muc.create(nickname);

				// Send an empty room configuration form which indicates that
				// we
				// want an instant room
				muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
	
	/**
	 * 创建永久聊天室
	 * 
	 * @param ROOM_ID
	 * @param ROOM_NAME
	 */
	public static boolean createReservedRoom(String ROOM_ID, String ROOM_NAME, String ROOM_DESCRIPTION)
	{
		if((connection!=null) && connection.isAuthenticated())
		{
			String BARE_JID = ROOM_ID + KFTools.APP_AT_MUC_DOMAIN;
			MultiUserChat muc = new MultiUserChat(connection, BARE_JID);
			try {
				// The logged-in username doubles as the owner's nickname.
				muc.create(settingsManager.getUsername());
				
				// The answers are based on the server's own form, so only fields that form defines
				// can be set; a missing field makes setAnswer throw, which ends in the catch
				// below.
				Form form = muc.getConfigurationForm();
			    // Create a new form to submit based on the original form
			    Form submitForm = form.createAnswerForm();
			    
			    submitForm.setAnswer("muc#roomconfig_roomname", ROOM_NAME); //设置房间名称
			    submitForm.setAnswer("muc#roomconfig_roomdesc", ROOM_DESCRIPTION); //设置房间描述
			    submitForm.setAnswer("muc#roomconfig_enablelogging", true);//是否记录日志
			    
			    submitForm.setAnswer("muc#roomconfig_changesubject", true);//允许占有者更改主题
			    
			    submitForm.setAnswer("muc#roomconfig_allowinvites", true);//允许占有者邀请其他人
			    submitForm.setAnswer("muc#roomconfig_allowvisitorstatus", true);//允许访客发送状态消息
			    submitForm.setAnswer("muc#roomconfig_allowvisitornickchange", true);//允许访客修改昵称
			    
			    submitForm.setAnswer("muc#roomconfig_allowvoicerequests", true);//允许申请发言权
			    submitForm.setAnswer("muc#roomconfig_voicerequestmininterval", 1800);//申请发言权最小时间间隔
			    
			    submitForm.setAnswer("allow_private_messages", true);//允许私聊
			    submitForm.setAnswer("allow_query_users", true);//允许查询
			    
			    submitForm.setAnswer("muc#roomconfig_publicroom", true);//此房间公开
			    submitForm.setAnswer("muc#roomconfig_persistentroom", true);//该房间持久存在
			    submitForm.setAnswer("public_list", true);//房间占有者列表公开
			    
			    submitForm.setAnswer("muc#roomconfig_moderatedroom", true);//房间需要审核员权限
			    submitForm.setAnswer("muc#roomconfig_membersonly", false);//房间只接受会员
			    submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);//房间被密码保护
			    submitForm.setAnswer("muc#roomconfig_roomsecret", "ROOM_SECRET_PLACEHOLDER");//房间密码
			    submitForm.setAnswer("muc#roomconfig_captcha_whitelist", "");
			    
			    // The whois field takes a list of values, so its answer is passed as a one-element
			    // list.
			    List<String> whois = new ArrayList<String>();
			    whois.add("moderators");
			    submitForm.setAnswer("muc#roomconfig_whois", whois);//仅主持人可查看成员真实JID
			    
			    // Send the completed form (with default values) to the server to configure the room
			    muc.sendConfigurationForm(submitForm);
			} catch (Exception e) {
				e.printStackTrace();
				
				// This exact message is taken to mean the room already exists: the user is told
				// and the room is joined, yet false is returned because nothing was created.
				if("Creation failed - Missing acknowledge of room creation.".equals(e.getMessage()))
				{ //room already exist
					// 显示失败信息
				    KFMainService.displayToast("此聊天室已经存在,请重新输入", null, false);
				    KFMainService.displayToast("创建群组失败：群组已经存在,正在加入此群组", null, false);
				    
				    //join existing room 
				    joinRoom(ROOM_ID);
				}
				else
				{
					// 显示失败信息
				    KFMainService.displayToast("创建群组失败", null, false);
				}
				
				return false;
			}
			
			// 显示成功信息
			KFMainService.displayToast("创建群组成功", null, false);
			
			// The true below reports creation only; joinRoom swallows its own failures, so the
			// room may still be unjoined.
			joinRoom(ROOM_ID);
			
			return true;
		}
		else
		{
			// 显示失败信息
		    KFMainService.displayToast("请检查网络连接", null, false);
		    
		    return false;
		}
	    
	}
	
	/**
	 * 加入房间
	 * @param ROOM_ID
	 */
	public static void joinRoom(String ROOM_ID)
	{
		if((connection!=null) && connection.isAuthenticated())
		{
			String BARE_JID = ROOM_ID + KFTools.APP_AT_MUC_DOMAIN;
			MultiUserChat muc = new MultiUserChat(connection, BARE_JID);
			
			try {
				// Joins under the username, with no password, the no-backlog history and Smack's
				// reply timeout.
				muc.join(settingsManager.getUsername(), null, history, SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
				// Returning here keeps the map and the database free of rooms that were never
				// joined.
				return;
			}
			
			// Joining the same room again replaces the earlier map entry.
			joinedRooms.put(BARE_JID, muc);
			
			// 存入数据库
			chatGroupDb.addGroup(BARE_JID, settingsManager.getUsername(), "");
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
	
	/**
	 * 退出房间
	 * @param ROOM_ID
	 */
	public static void leaveRoom(String ROOM_ID)
	{
		if((connection!=null) && connection.isAuthenticated())
		{
			// 查询是否在joinedRooms列表中
			String BARE_JID = ROOM_ID + KFTools.APP_AT_MUC_DOMAIN;
			
			// Only rooms joined through joinRoom in this process can be left; any other room is
			// just logged.
			MultiUserChat muc = (MultiUserChat) joinedRooms.get(BARE_JID);
			if(muc!=null)
			{
				//存在，删除此房间
				muc.leave();
				
				joinedRooms.remove(BARE_JID);
				
				// 删除数据库中对应项
				chatGroupDb.deleteGroup(BARE_JID);
			}
			else
			{
				KFSLog.d("not found:" + ROOM_ID);
			}
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
	
	/**
	 * 根据群组ROOM_ID邀请Invitee参与
	 * 
	 * @param ROOM_ID
	 * @param Invitee
	 * @param reason
	 */
	public void inviteUser(String ROOM_ID, String Invitee, String reason) {

		if ((connection != null) && connection.isAuthenticated()) {

			// Both IDs are local parts, e.g. Invitee bob becomes bob followed by the user domain
			// suffix.
			String invitee = Invitee + KFTools.APP_AT_DOMAIN;
			String ROOM_BARE_JID = ROOM_ID + KFTools.APP_AT_MUC_DOMAIN;

			MultiUserChat muc = (MultiUserChat) joinedRooms.get(ROOM_BARE_JID);

			// joinRoom signals failure only by leaving the map unchanged, so the map is read again
			// after the attempt.
			if (muc == null) {
				// join chat room
				this.joinRoom(ROOM_ID);

				muc = (MultiUserChat) joinedRooms.get(ROOM_BARE_JID);

				if (muc == null) {
					KFSLog.d("not found:" + ROOM_ID);
					return;
				}
			}

			// 监听邀请被拒绝
			muc.addInvitationRejectionListener(new XmppMucInviteRejectionListener(this));

			// Send an invitation to allow another user to join a members-only
			// or locked room.
			muc.invite(invitee, reason);
		} else {
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
	
	/**
	 * invite member
	 * 
	 * @param room
	 * @param nickname
	 * @param invitee
	 * @param reason
	 */
	public void inviteUser(String room, String nickname, String invitee, String reason) {
		
		if((connection!=null) && connection.isAuthenticated())
		{
			// Both parameters are turned into full JIDs by appending the user and MUC domain
			// suffixes.
			invitee += KFTools.APP_AT_DOMAIN;
			
			room += KFTools.APP_AT_MUC_DOMAIN;
			
			// This fresh MultiUserChat is stored in neither joinedRooms nor the database, so
			// leaveRoom cannot find it later.
			MultiUserChat muc = new MultiUserChat(connection, room);
			
			try {
				// A failed join is only printed, and the invite below is sent either way.
				muc.join(nickname);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			muc.addInvitationRejectionListener(new XmppMucNickInviteRejectionListener(this));
			
			muc.invite(invitee, reason);
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
	
	/**
	 * Registers the rejoin-rooms listener with the given {@link KFXmppManager}.
	 * 
	 * @param xmppManager
	 */
	public void registerListener(final KFXmppManager xmppManager) {
		// add listeners
		xmppManager.registerConnectionChangeListener(new XmppMucConnectionListener(this));
	}

	/**
	 * get all hosted chat rooms
	 * 
	 * @return
	 */
	public static List getALLChatRooms() {
		// Created up front so the caller gets an empty list when offline or when discovery fails.
		List<KFChatGroupsEntity> chatGroups= new ArrayList<KFChatGroupsEntity>();

		if ((connection != null) && connection.isAuthenticated()) {

			try {
				// Asks the MUC service for its hosted rooms; each room becomes an entity built
				// from its JID and display name.
				Collection<HostedRoom> hostrooms = MultiUserChat
						.getHostedRooms(connection, KFTools.APP_MUC_DOMAIN);
				for (HostedRoom entry : hostrooms) {
					KFSLog.d("名字：" + entry.getName() + " - ID:"
							+ entry.getJid());
					KFChatGroupsEntity group = new KFChatGroupsEntity(entry.getJid(), entry.getName());
					chatGroups.add(group);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			KFMainService.displayToast("请检查网络连接", null, false);
		}

		return chatGroups;
	}

	public static RoomInfo getRoomInfo(String room)
	{
		RoomInfo roomInfo = null;
		try {
			// Any XMPPException leaves roomInfo null, so null means the info could not be fetched.
			roomInfo = MultiUserChat.getRoomInfo(connection, room);
		} catch (XMPPException e) {
			// room info unavailable, null is returned
		}
		
		return roomInfo;
	}

	
	/**
	 * 判断room是否是muc房间
	 * 
	 * @param room: room jid
	 * @return
	 */
	public static boolean isMUCRoom(String room)
	{
		// parseServer keeps only the domain part, e.g. team@service/alice gives service, so a bare
		// or full JID on the MUC service returns true and a JID on any other domain returns false.
		String server = StringUtils.parseServer(room);
		if(server.equals(KFTools.APP_MUC_DOMAIN))
		{
			return true;
		}
		
		return false;
	}
	
	
	
	/**
	 * 获取群组所有成员昵称
	 * 
	 * @param roomid
	 * @return
	 */
	public ArrayList getAllMember(String roomid)
	{
		ArrayList memberList = new ArrayList();
		
		String room = roomid + KFTools.APP_AT_MUC_DOMAIN;
		MultiUserChat muc = new MultiUserChat(connection, room);
        Iterator<String> it = muc.getOccupants();
        // Traverse the members of the group conference

        while (it.hasNext()) {
        	
            // Get the next entry
        	String occupant = it.next();
        	
        	// Occupant JIDs look like room@service/nick, and the text after the first slash is the
        	// nickname, e.g. team@service/alice gives alice; a JID without a slash is kept whole
        	// because indexOf returns -1.
        	memberList.add(occupant.substring(occupant.indexOf("/") + 1));
        }
        
        return memberList;
	}
	
	
	
	
	/**
	 * 启动私聊，私聊信息发送到群组room中
	 * 
	 * @param room
	 * @param participantJid
	 * @param message
	 */
	public void startPrivateChatWith(String room, String participantJid, String message)
	{
		if((connection!=null) && connection.isAuthenticated())
		{			
			// room is a full room JID here, and replies are discarded by XmppMucPrivateChatListener.
			MultiUserChat muc = new MultiUserChat(connection, room);
			// participantJid names the occupant to chat with privately.
			Chat chat = muc.createPrivateChat(participantJid, new XmppMucPrivateChatListener(this));
			try {
				// A send failure is only printed.
				chat.sendMessage(message);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		else
		{
			KFMainService.displayToast("请检查网络连接", null, false);
		}
	}
}
