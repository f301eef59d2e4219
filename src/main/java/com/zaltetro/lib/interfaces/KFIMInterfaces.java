package com.zaltetro.lib.interfaces;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.activity.KFMUCChatActivity;
import com.zaltetro.lib.ui.entity.KFVCardEntity;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppAccountManager;
import com.zaltetro.lib.xmpp.XmppBuddies;
import com.zaltetro.lib.xmpp.XmppMsg;
import com.zaltetro.lib.xmpp.XmppMuc;
import com.zaltetro.lib.xmpp.XmppVCard;

/**
 * Static entry points for the IM mode. Most calls package their arguments into an Intent action
 * and hand it to KFMainService, so they return before the work is done. The results do not come
 * back through these methods.
 */
public class KFIMInterfaces {
	
	/**
	 * Login to the IM platform.
	 * 
	 * @param context
	 * @param userName
	 * @param password
	 */
	public static void login(Context context, String userName, String password){
		
		// The credentials are stored before the service starts, so the CONNECT action can read
		// them from the settings.
		KFSettingsManager.getSettingsManager(context).setUsername(userName);
		KFSettingsManager.getSettingsManager(context).setPassword(password);
		Intent intent = new Intent("com.zaltetro.lib.action.CONNECT", null, context, KFMainService.class);
		context.startService(intent);
	}
	
	/**
	 * Logout from the IM platform.
	 * 
	 * @param context
	 */
	public static void Logout(Context context){
		
		// The action string plays no part here: stopService stops the service by its component,
		// whatever the action.
		Intent intent = new Intent("com.zaltetro.lib.action.DISCONNECT", null, context, KFMainService.class);
		context.stopService(intent);
	}
	

    /**
     * Check the user whether exists in the IM platform
     * @param userName
     * @return true if user exists.
     */
    public static Boolean isUserExist(String userName)
    {        
            return XmppBuddies.isUserExist(userName);        
    }
    
    /**
     * Register a new user to the IM platform
     * @param userName
     * @param password
     * @return the register result code
     */
    public static int register(String userName, String password)
    {      
    	return XmppAccountManager.register(userName, password);     
    }
    
    /**
     * Change password of current login user
     * @param password
     * @return true if the password was changed
     */
    public static Boolean changePassword(String password)
    {      
    	return XmppAccountManager.changePassword(password);     
    }
    
    
    /**
     * Chat with the user
     * @param userName
     * @param title
     */
    public static void startChatWithUser(Context context, String userName, String title){
    	Intent intent = new Intent(context,  KFChatActivity.class);
		intent.putExtra("username", userName);
		intent.putExtra("title", title);
		context.startActivity(intent);
    }
    
    
    /**
	 * Send the text message to specified user.
	 * 
	 * @param textMessage
	 * @param to
	 * @param direction
	 */
	public static void sendTextMessage(Context context, String textMessage, String to, String direction){
		
    	XmppMsg xmppMsg = new XmppMsg(textMessage);
		
        Intent intent = new Intent("com.zaltetro.lib.action.SEND"); //启动后发送消息
    	intent.setClass(context, KFMainService.class); 
    	
    	if (to!=null){
    		// The domain suffix is appended here, so callers pass a bare user name. A null "to"
    		// leaves the extra out altogether.
    		intent.putExtra("to", to + KFTools.APP_AT_DOMAIN);
    	}
    	
    	if (direction!=null){
    		intent.putExtra("type", direction);
    	}
    		
    	// The message object goes in as an extra, which requires XmppMsg to be Parcelable or
    	// Serializable.
    	intent.putExtra("xmppMsg", xmppMsg);
    	
    	// Handed straight to the service handler rather than through startService, so this relies
    	// on KFMainService already running, presumably after login.
    	KFMainService.sendToServiceHandler(intent);
	}
	
	
	/**
	 * Send the audio message to specified user.
	 * 
	 * @param userName
	 * @param audioData
	 * @param directions
	 */
	public static void sendVoiceMessage(Context context, String userName, String audioData, String directions){
		
	}
	
	/**
	 * Send the picture to specified user.
	 * 
	 * @param imageData
	 * @param toUser
	 * @param direction
	 */
	public static void sendPictureMessage(Context context, String imageData, String toUser, String direction){
		
		// The upload runs as an async task on behalf of the stored username; direction is not
		// used.
		new KFNetworkUtils().new UploadImageTask(context, KFSettingsManager.getSettingsManager(context).getUsername(), toUser, "chat").execute(imageData);
	}
	
    
    /**
     * Add the roster for login user
     * @param friendName
     * @param nickName
     */
    public static void addFriend(Context context, String friendName, String nickName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.ADD_FRIEND", null, context, KFMainService.class);
		intent.putExtra("friendname", friendName);
		intent.putExtra("nickname", nickName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    
    /**
     * Remove the roster of login user
     * @param friendName
     */
    public static void removeFriend(Context context, String friendName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.REMOVE_FRIEND", null, context, KFMainService.class);
		intent.putExtra("friendname", friendName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Whether the roster has been followed by others
     * @param friendName
     */
    public static void isFollowed(Context context, String friendName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.IS_FOLLOWED", null, context, KFMainService.class);
		intent.putExtra("friendname", friendName);
		KFMainService.sendToServiceHandler(intent);
    }

    /**
     * Block user
     * @param userName
     */
    public static void blockUser(Context context, String userName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.BLOCK_USER", null, context, KFMainService.class);
		intent.putExtra("username", userName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * UnBlock user
     * @param userName
     */
    public static void unblockUser(Context context, String userName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.UN_BLOCK_USER", null, context, KFMainService.class);
		intent.putExtra("username", userName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * isBlocked user
     * @param userName
     */
    public static void isBlocked(Context context, String userName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.IS_BLOCKED", null, context, KFMainService.class);
		intent.putExtra("username", userName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Get userName's presence state
     * @param userName
     * @return presence state
     */
    public static int getPresenceState(String userName){
    	
    	// Bare names are turned into full addresses with the app domain, so callers must not pass
    	// an address that already has one.
    	return XmppBuddies.retrieveState(userName + KFTools.APP_AT_DOMAIN);
    }
    
    
    /**
     * Get userName's status
     * @param userName
     * @return status message
     */
    public static String getStatus(String userName)
    {//presence state message  
        return XmppBuddies.retrieveStatusMessage(userName + KFTools.APP_AT_DOMAIN);
    }
    
    /**
     * Get user's friends
     */
    public static void getFriends(Context context){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.GET_FRIENDS", null, context, KFMainService.class);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Get user's friend's VCard field
     * @param friendName, key
     */
    public static void getFriendVCardField(Context context, String friendName, String key){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.GET_FRIEND_VCARD_FIELD", null, context, KFMainService.class);
		intent.putExtra("username", friendName);
		intent.putExtra("key", key);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Get user's friend's head image
     * @param friendName
     * @return void
     */
    public static void getFriendHeadImage(Context context, String friendName){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.GET_FRIEND_HEAD_IMAGE", null, context, KFMainService.class);
		intent.putExtra("username", friendName);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Get user's VCard
     * @param nothing
     * @return KFVCardEntity
     */
    public static KFVCardEntity getVCard(){
    	// Unlike the Intent-based calls, the XMPP lookups here run synchronously on the calling
    	// thread.
    	return XmppVCard.getVCard();
    }
    
    /**
     * Get other user's VCard
     * @param String user's JID
     * @return KFVCardEntity
     */
    public static KFVCardEntity getVCardOf(String JID){
    	// Takes a full JID as it stands; no domain is appended, unlike getPresenceState and
    	// getStatus.
    	return XmppVCard.getOtherVCard(JID);
    }
    
    /**
     * Get user's nickname
     * @param nothing
     * @return string
     */
    public static String getNickname(){
    	return XmppVCard.getNickname();
    }
    
    /**
     * Get other user's nickname
     * @param String user's JID
     * @return string
     */
    public static String getOtherNickname(String JID){
    	return XmppVCard.getOtherNickname(JID);
    }
    
    /**
     * Set user's nickname
     * @param String nickname
     * @return nothing
     */
    public static void setNickname(String nickname){
    	XmppVCard.setNickname(nickname);
    }
    

    /**
     * Get user's VCard field
     * @param String key
     */
    public static void getVCardField(Context context, String key){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.GET_VCARD_FIELD", null, context, KFMainService.class);
		intent.putExtra("key", key);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Set user's VCard field
     * @param String key, String value
     */
    public static void setVCardField(Context context, String key, String value){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.SET_VCARD_FIELD", null, context, KFMainService.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Set user's head image
     * @param String image path
     * @return void
     */
    public static void setHeadImage(Context context, String path){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.im.SET_HEAD_IMAGE", null, context, KFMainService.class);
		intent.putExtra("path", path);
		KFMainService.sendToServiceHandler(intent);
    }
    
    /**
     * Get user's head image
     * @param nothing
     * @return void
     */
    public static void getHeadImage(Context context){
    	KFMainService.sendToServiceHandler(new Intent("com.zaltetro.lib.action.im.GET_HEAD_IMAGE", null, context, KFMainService.class));
    }
    
    /**
     * User's login state
     * @param void
     * @return boolean
     */
    public static Boolean isLogin(){
    	return XmppBuddies.isConnected();
    }
    
    /**
	 * developer mode
	 * 
	 * @param debugmode
	 */
	public static void enableDebugMode(Context context, Boolean debugmode){

		KFSettingsManager.getSettingsManager(context).setDebugMode(debugmode);
	}
	
	/**
     * create multiple user chat room
     * @param String chat room name
     * @param string nickname
     * @return void
     */
	public static void createMUCRoom(Context context, String roomName, String nickname, String password){
		
		// Only joins the room. The nickname and password are not used, and no room is created
		// here.
		joinMUCRoom(context, roomName);
	}
	
	/**
     * invite other friend to join the chat room
     * @param String chat room name
     * @param string other userName
     * @return void
     */
	public static void inviteToMUCRoom(Context context, String roomName, String userName){
		
		
	}
	
	/**
     * join multiple user chat room
     * @param String chat room name
     * @return void
     */
	public static void joinMUCRoom(Context context, String roomName){
		
		//join the room first
		XmppMuc.joinRoom(roomName);
		
		//start the chat room activity ui
		Intent intentRoom = new Intent(context, KFMUCChatActivity.class);
		// NEW_TASK lets this start from a non-activity context such as a service or the
		// application.
		intentRoom.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Rooms are addressed under the MUC domain, not the user domain used for one-to-one chat.
		intentRoom.putExtra("groupjid", roomName + KFTools.APP_AT_MUC_DOMAIN);
		context.startActivity(intentRoom);
	}

}
