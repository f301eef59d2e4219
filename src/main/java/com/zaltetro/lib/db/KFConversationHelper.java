package com.zaltetro.lib.db;

import android.content.Context;

import com.zaltetro.lib.utils.KFUtils;

import java.util.ArrayList;

/**
 * Keeps one lazily created instance; after the first call, the context passed in later is ignored.
 */
public class KFConversationHelper {
	
	private static KFConversationHelper instance = null;
    
    public static KFConversationHelper getConversationHelper(Context context){
    	
    	// The null check and assignment are not synchronized, so two threads making the first call
    	// at once can each construct an instance.
    	if(instance == null)
    		instance = new KFConversationHelper(context);
    	
        return instance;
    }
    
    
    private KFConversationHelper(Context context) {
        // the table is only created here; its operations are static
        new ConversationTable(context);
    }
    
    /**
     * Add conversation to database
     * @param contact
     * @param nickname
     * @param lastMessage
     * @param direction
     * @return true if success, false if contains illegal characters
     */
    public boolean addConversation(String contact, String nickname, String lastMessage, String direction)
    {
    	// Avoid sql injection
    	boolean result = false;
        // Any single quote in contact, nickname or lastMessage rejects the whole call with false
        // and writes nothing. The direction argument is not checked, and a null argument throws
        // NullPointerException.
        if (!contact.contains("'") && !nickname.contains("'") && !lastMessage.contains("'"))
        {
            // The nickname is only validated here. It is not passed on or stored.
            addOrUpdate(contact, lastMessage, direction);
            result =true;
        }
        return result;
    }
    
    /**
     * Public and without the quote check that addConversation applies, so callers reach the table
     * with unfiltered input.
     */
    public void addOrUpdate(String userName, String lastMessage, String direction){

        String time = KFUtils.getDate();
        // Inserts a row for a new userName, otherwise updates the existing row with the current
        // time and message.
        if (!ConversationTable.exists(userName))
        {
        	ConversationTable.insert(userName, time, lastMessage, direction);
        }
        else
        {
        	ConversationTable.update(userName, time, lastMessage, direction);
        }
    }

    /**
     * Clear the unreadCount of the conversation to zero.
     * @param contact
     */
    public void clearCount(String contact){
        // A contact containing a quote, or one with no row, is silently skipped.
        if (!contact.contains("'") && ConversationTable.exists(contact)){
        	ConversationTable.clearUnreadCount(contact);
        }
    }
    
    public boolean containsConversation(String contact)
    {
        boolean result = false;
        if (!contact.contains("'"))
        {
            result = ConversationTable.exists(contact);
        }
        return result;
    }
    
    public boolean deleteConversation(String contact)
    {
        boolean result = false;
        // Returns false without touching the table when the contact has a quote or does not exist.
        if (!contact.contains("'") && ConversationTable.exists(contact))
        {
            result = ConversationTable.delete(contact);
        }
        return result;
    }
    
    /**
     * Get all conversations
     * @return all conversations in a ArrayList
     */
    public ArrayList getAllConversation()
    {
        return ConversationTable.queryAll();
    }
}
