/*
 * Reads and writes XMPP vCards through Smack, both for the logged-in user and for other accounts.
 * getInstance must run first, because its constructor fills the static context, vCardEntity and
 * entityCache that the static methods use. registerListener then makes each new connection store
 * con and load the user's own card into vCard. The user's own field getters read that loaded card
 * and memoise values in vCardEntity. Other accounts' cards are fetched by JID and cached in
 * entityCache, and setField saves changes to the server and broadcasts whether the save worked.
 */
package com.zaltetro.lib.xmpp;

import android.content.Context;
import android.content.Intent;

import com.zaltetro.lib.service.KFMainService;
import com.zaltetro.lib.service.KFXmppManager;
import com.zaltetro.lib.ui.entity.KFVCardEntity;
import com.zaltetro.lib.utils.KFFileUtils;
import com.zaltetro.lib.utils.KFSLog;
import com.zaltetro.lib.utils.KFTools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;

public class XmppVCard {
	
	/**
	 * Created only on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static XmppVCard instance = null;
	
	/**
	 * Used only by setField to send its result broadcast.
	 */
	private static Context context;
	
	/**
	 * Stays null until the first newConnection callback; every network method checks that it is
	 * non-null and authenticated before use.
	 */
	static XMPPConnection con;
	
	/**
	 * Memo for the user's own fields; nothing in this class resets it, so once a field is stored
	 * it is returned from then on.
	 */
	private static KFVCardEntity vCardEntity;
	
	/**
	 * The user's own card, replaced on each new connection; getField, getVCard, setField and
	 * setAvatar read or change it in memory.
	 */
	static VCard vCard;
	
	/**
	 * Scratch card shared by the three other-account loaders; each call overwrites it.
	 */
	private static VCard tempVCard;
	
	/**
	 * Keyed by bare account name without the domain; entries are only ever added, never removed.
	 */
	private static Map entityCache; 
	
	private XmppVCard(Context context) {
		XmppVCard.context = context;
		
		vCardEntity = new KFVCardEntity();
		
		entityCache = new HashMap(); 
	}
	
	public static XmppVCard getInstance(Context context) {
		if (instance == null)
			instance = new XmppVCard(context);
		
		return instance;
	}
	
	public void registerListener(KFXmppManager manager) {
		manager.registerConnectionChangeListener(new XmppConnectionChangeListener() {

			@Override
			public void newConnection(XMPPConnection connection) {
				XmppVCard.con = connection;
				
				// A fresh card per connection, so fields from an earlier session are not carried
				// over; it is kept even if load throws.
				vCard = new VCard();
				
				try {
					vCard.load(con);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**
	 * Returns the offline text only when getOtherVCard returns null; otherwise it returns the
	 * cached or loaded value, which may itself be null. The four getters that follow use the same
	 * pattern.
	 */
	public static String getOtherCompany(String account) {
		String company = "请检查网络";

		KFVCardEntity vcardEntity = getOtherVCard(account);

		if (vcardEntity != null) {
			company = vcardEntity.getCompany();
		}

		return company;
	}

	public static String getOtherJob(String account) {
		String job = "请检查网络";

		KFVCardEntity vcardEntity = getOtherVCard(account);

		if (vcardEntity != null) {
			job = vcardEntity.getJob();
		}

		return job;
	}

	public static String getOtherNickname(String account) {
		String nickname = "请检查网络";

		KFVCardEntity vcardEntity = getOtherVCard(account);

		if (vcardEntity != null) {
			nickname = vcardEntity.getNickname();
		}

		return nickname;
	}

	public static String getOtherSignature(String account) {
		String signature = "请检查网络";

		KFVCardEntity vcardEntity = getOtherVCard(account);

		if (vcardEntity != null) {
			signature = vcardEntity.getSignature();
		}

		return signature;
	}

	public static String getOtherURLAvatar(String account) {
		String urlAvatar = "请检查网络";

		KFVCardEntity vcardEntity = getOtherVCard(account);

		if (vcardEntity != null) {
			urlAvatar = vcardEntity.getUrlavatar();
		}

		return urlAvatar;
	}

	/**
	 * Bypasses entityCache and fetches the card from the server on every call, so any field name
	 * can be read.
	 */
	public static String getOtherField(String field, String account) {
		
		String value;

		if (con != null && con.isAuthenticated()) {

			// For example, account alice becomes alice followed by KFTools.APP_AT_DOMAIN.
			String jid = account + KFTools.APP_AT_DOMAIN;
			
			tempVCard = new VCard();
			
			try {
				tempVCard.load(con, jid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			value = tempVCard.getField(field);
			
		} else {
			KFMainService.displayToast("请检测连接", null, false);
			value = "请检查网络";
		}
		return value;
	}

	/**
	 * Returns null when the account is not cached and there is no authenticated connection.
	 * An entity built after a failed load is returned but not cached, so the next call retries.
	 */
	public static KFVCardEntity getOtherVCard(String account) {

		KFVCardEntity otherVCardEntity = null; 
		
		otherVCardEntity = (KFVCardEntity)entityCache.get(account);  
		
		if (otherVCardEntity == null) {
			// Tracks whether the server load succeeded, which decides whether the entity below is
			// cached.
			boolean loaded = true;
			if (con != null && con.isAuthenticated()) {

				String jid = account + KFTools.APP_AT_DOMAIN;
				
				tempVCard = new VCard();
				
				try {
					tempVCard.load(con, jid);
				} catch (Exception e) {
					e.printStackTrace();
					loaded = false;
				}
				
				// Read even after a failed load, so the entity may hold nulls.
				String nickname = tempVCard.getField("NICKNAME");
				String company = tempVCard.getField("COMPANY");
				String job = tempVCard.getField("JOB");
				String signature = tempVCard.getField("SIGNATURE");
				String urlAvatar = tempVCard.getField("URLAVATAR");

				otherVCardEntity = new KFVCardEntity(nickname, company, job,
						signature, urlAvatar);
				
				// cached under the bare account name
				if (loaded)
					entityCache.put(account, otherVCardEntity);  

			} else {
				KFMainService.displayToast("请检测连接", null, false);
			}
		}
		return otherVCardEntity;
	}

	/**
	 * Downloads the avatar only when no file exists at the account's path, so an existing file is
	 * never refreshed. The path is returned whether or not a file was written.
	 */
	public static String getOthersAvatarPath(String account){

		String avatarPath = "";
		
		avatarPath = KFFileUtils.getAvatarWritePath(account);

		File f = new File(avatarPath);

		if (!f.exists()) {
			if (con != null && con.isAuthenticated()) {

				String jid = account + KFTools.APP_AT_DOMAIN;
				
				tempVCard = new VCard();
				
				try {
					tempVCard.load(con, jid);
				} catch (Exception e) {
					e.printStackTrace();
				} 

				if (tempVCard.getAvatar() != null) {

					byte[] avatarByte = tempVCard.getAvatar();
					ByteArrayInputStream input = new ByteArrayInputStream(
							avatarByte);

					int length = 0;

					// Copies in 1024-byte chunks; for example, a 2500-byte avatar is written as
					// 1024, 1024 and 452 bytes.
					byte[] tmp = new byte[1024];

					try {
						FileOutputStream outputStream = new FileOutputStream(f);
						while ((length = input.read(tmp)) != -1) {
							outputStream.write(tmp, 0, length);
						}
						input.close();
						outputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					KFSLog.d("avatarPath of " + account + " is null");
				}
			}
		}
		return avatarPath;
	}
	
	/**
	 * Rewrites the user's avatar file from the card loaded at connection time, without fetching it
	 * again. It returns an empty string when not authenticated.
	 */
	public static String getAvatarPath(){
		
		String avatarPath = "";
		
		if (con != null && con.isAuthenticated()) { 
			String acc = StringUtils.parseName(con.getUser());

			avatarPath = KFFileUtils.getAvatarWritePath(acc);

			if(vCard!=null){
				if (vCard.getAvatar() != null) { 

					byte[] avatarByte = vCard.getAvatar();
					ByteArrayInputStream input = new ByteArrayInputStream(
							avatarByte);

					int len = 0;

					byte[] tmp = new byte[1024];

					File f = new File(avatarPath);

					try {
						FileOutputStream  outputStream = new FileOutputStream(f);
						while ((len = input.read(tmp)) != -1) {
							outputStream.write(tmp, 0, len);
						}
						input.close();
						outputStream.close(); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}  

		return avatarPath;
	}
	
	/**
	 * The value is memoised in vCardEntity only while it is null. The offline text "请检查网络" is
	 * returned without being stored, so later calls retry.
	 */
	public static String getNickname(){

		if (vCardEntity.getNickname() == null) {
 
			// When offline, getField shows a toast and returns the offline text, which is not
			// stored in the memo.
			if (con == null || !con.isAuthenticated()) return getField("NICKNAME");
			vCardEntity.setNickname(getField("NICKNAME"));
		}

		return vCardEntity.getNickname();
		
	}
	
	/**
	 * Uses the same memoisation as getNickname, as do getJob, getSignature and getURLAvatar.
	 */
	public static String getCompany(){
		
		if (vCardEntity.getCompany() == null) {
			if (con == null || !con.isAuthenticated()) return getField("COMPANY");
			vCardEntity.setCompany(getField("COMPANY"));
		}

		return vCardEntity.getCompany(); 
	}
	
	public static String getJob(){
		
		if (vCardEntity.getJob() == null) {
			if (con == null || !con.isAuthenticated()) return getField("JOB");
			vCardEntity.setJob(getField("JOB"));
		}

		return vCardEntity.getJob(); 
	}
	

	public static String getSignature(){
		
		if (vCardEntity.getSignature() == null) {
			if (con == null || !con.isAuthenticated()) return getField("SIGNATURE");
			vCardEntity.setSignature(getField("SIGNATURE"));
		}

		return vCardEntity.getSignature(); 
	}
	
	public static String getURLAvatar(){
		
		if (vCardEntity.getUrlavatar() == null) {
			if (con == null || !con.isAuthenticated()) return getField("URLAVATAR");
			vCardEntity.setUrlavatar(getField("URLAVATAR")); 
		}

		return vCardEntity.getUrlavatar(); 
	}
	/**
	 * Reads the in-memory card from connection time, with no server round trip.
	 */
	public static String getField(String key){
		
		String value = "请检查网络";

		if (con != null && con.isAuthenticated()) {

			value = vCard.getField(key);
			
		} else {
			KFMainService.displayToast("请检测连接", null, false); 
		}
		return value; 
	} 
	
	/**
	 * Builds a new entity on each call and leaves vCardEntity untouched. It returns null when
	 * offline.
	 */
	public static KFVCardEntity getVCard() {
		
		KFVCardEntity vcardEntity = null;
 
 
		if (con != null && con.isAuthenticated()) { 
			
			String nickname = vCard.getField("NICKNAME");
			String company = vCard.getField("COMPANY");
			String job = vCard.getField("JOB");
			String signature = vCard.getField("SIGNATURE");
			String urlAvatar = vCard.getField("URLAVATAR");

			vcardEntity = new KFVCardEntity(nickname, company, job,
					signature, urlAvatar);

		} else {
			KFMainService.displayToast("请检测连接", null, false);
		}

		return vcardEntity;
	}
	
	/**
	 * Each of these setters delegates to setField with its fixed vCard key.
	 */
	public static void setNickname(String nickname){
		setField("NICKNAME",nickname);
	}
	
	public static void setCompany(String company){
		setField("COMPANY",company);
	}
	
	public static void setJob(String job){
		setField("JOB",job);
	}
	
	public static void setSignature(String signature){
		setField("SIGNATURE",signature);
	}
	
	public static void setURLAvatar(String urlAvatar){
		setField("URLAVATAR",urlAvatar);
	}
	
	/**
	 * Changes the in-memory card before saving, so the local copy keeps the new value even if the
	 * save throws. The memoised vCardEntity is not updated, so a memoised own getter keeps
	 * returning its stored value.
	 */
	public static void setField(String field,String value){
		
		Boolean result = false;
		
		if (con != null && con.isAuthenticated()) { 
			vCard.setField(field, value);
			try{
				vCard.save(con);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		} else {
			KFMainService.displayToast("请检测连接", null, false);
			result = false;
		}
		 
		
		// 反馈结果
		Intent intent = new Intent("com.zaltetro.lib.action.im.SET_VCARD_FIELD_RESULT");
		// The broadcast is sent in every case, offline included, carrying true only after a
		// successful save.
		intent.putExtra("result", result);
		context.sendBroadcast(intent);
		
	} 
	
	/**
	 * Unlike setField, this sends no broadcast and does nothing offline. Read or save failures are
	 * only logged.
	 */
	public static void setAvatar(String avatarPath){
		
		if (con != null && con.isAuthenticated()) { 
			
			try{
				byte[] bytes = readFileBytes(avatarPath);
				
				vCard.setAvatar(bytes);
				vCard.save(con);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	} 
	
	// 文件转为二进制数组
	private static byte[] readFileBytes(String filePath) throws IOException {
		File file = new File(filePath);
		
	    BufferedInputStream bufferedInputStream = null;
	    byte[] getByte;
		try {
			bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
			
		    // Sizes the buffer from the file length cast to int, and the single read must fill it
		    // completely or an IOException is thrown.
		    getByte = new byte[(int) file.length()];
		    if (bufferedInputStream.read(getByte) != getByte.length) {               
		        throw new IOException("Entire file not read");               
		    }                  
		} finally {
			// Closes the stream even when the read throws; the stream is still null if opening the
			// file failed.
			if (bufferedInputStream != null) {
				bufferedInputStream.close();
			}
		}
		
	    return getByte;
	}
	
}
