/*
 * Gives the visitor-facing chat calls as static methods that each build an Intent aimed at
 * KFMainService with an action string and extras. Login and logout deliver it through
 * startService, while nickname, text, online-check and VCard requests pass it to
 * KFMainService.sendToServiceHandler. Picture sending skips the service and runs an upload task
 * from KFNetworkUtils.
 */
package com.zaltetro.lib.interfaces;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppMsg;

public class KFInterfaces {
	
	/**
	 * Log in as a visitor.
	 * 
	 * @param context
	 */
	public static void visitorLogin(Context context){

		// No username or password is attached, unlike the IM login; the service gets only the
		// action.
		Intent intent = new Intent("com.zaltetro.lib.action.kefu.LOGIN_WITH_OPENUDID", null, context, KFMainService.class);
		context.startService(intent);
	}
	
	/**
	 * Set visitor's nickname.
	 * 
	 * @param nickname
	 * @param context
	 */
	public static void setVisitorNickname(String nickname, Context context){

		Intent intent = new Intent("com.zaltetro.lib.action.kefu.SET_VISITOR_NICKNAME", null, context, KFMainService.class);
		intent.putExtra("nickname", nickname);
		KFMainService.sendToServiceHandler(intent);
	}
	
	/**
	 * Send the text message to specified Kefu.
	 * 
	 * @param textMessage
	 * @param to
	 * @param direction
	 */
	public static void sendTextMessage(String textMessage, String to, String direction, Context context){
		
    	// Because the message object travels as an intent extra, XmppMsg must be Parcelable or
    	// Serializable.
    	XmppMsg xmppMsg = new XmppMsg(textMessage);
		
        Intent intent = new Intent("com.zaltetro.lib.action.SEND"); //启动后发送消息
    	intent.setClass(context, KFMainService.class); 
    	
    	// When to is null, no "to" extra is set. Otherwise the bare name gets the domain suffix,
    	// so "alice" is sent as "alice" + APP_AT_DOMAIN.
    	if (to!=null){
    		intent.putExtra("to", to + KFTools.APP_AT_DOMAIN);
    	}
    	
    	// A null direction leaves out the "type" extra entirely.
    	if (direction!=null){
    		intent.putExtra("type", direction);
    	}
    		
    	intent.putExtra("xmppMsg", xmppMsg);
    	
    	KFMainService.sendToServiceHandler(intent);
	}
	
	/**
	 * Send the picture to specified Kefu.
	 * 
	 * @param imageData
	 * @param toUser
	 * @param direction
	 */
	public static void sendPictureMessage(String imageData, String toUser, String direction, Context context){
		
		// The sender is the username last stored in KFSettingsManager, the label is the fixed
		// string "chat", and imageData is handed to execute.
		new KFNetworkUtils().new UploadImageTask(context, KFSettingsManager.getSettingsManager(context).getUsername(), toUser, "chat").execute(imageData);
	}
	
	
	public static void checkKeFuIsOnline(String kefuName, Context context){
	    	
	    	Intent intent = new Intent("com.zaltetro.lib.action.kefu.CHECK_ONLINE", null, context, KFMainService.class);
			intent.putExtra("kefuname", kefuName);
			KFMainService.sendToServiceHandler(intent);
	}

	/**
     * Set users VCard Field
     * @param String key, String value
     */
    public static void setVCardField(String key, String value, Context context){
    	
    	Intent intent = new Intent("com.zaltetro.lib.action.kefu.SET_VCARD_FIELD", null, context, KFMainService.class);
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		
		KFMainService.sendToServiceHandler(intent);
    }
    
	public static void Logout(Context context){
		
		Intent intent = new Intent("com.zaltetro.lib.action.DISCONNECT", null, context, KFMainService.class);
		// Disconnect goes through startService, so the running service receives the DISCONNECT
		// action rather than being stopped.
		context.startService(intent);
	}
	
}
