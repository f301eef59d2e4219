package com.zaltetro.lib.db;

import android.content.Context;

import com.zaltetro.lib.utils.KFUtils;

import java.util.ArrayList;

public class KFRosterHelper {
	
	/**
	 * Same lazy singleton as the conversation helper; only the first context is used.
	 */
	private static KFRosterHelper instance = null;
    
    public static KFRosterHelper getRosterHelper(Context context){
    	
    	if(instance == null)
    		instance = new KFRosterHelper(context);
    	
        return instance;
    }
    
    private KFRosterHelper(Context context) {
        // the table is only created here; its operations are static
        new RosterTable(context);
    }
    
    
    public boolean addRoster(String userName, String jid, int status)
    {
        boolean result = false;
        // Rejects a quote in userName or jid and refuses duplicates, returning false in both
        // cases. The status value is passed through unchecked.
        if (!userName.contains("'") && !jid.contains("'") && !containsRoster(userName))
        {
            String time = KFUtils.getDate();
            result = RosterTable.insert(userName, jid, time, status);
            return result;
        }

        return result;
    }
    
    
    public boolean deleteRoster(String userName)
    {
        boolean result = false;
        if (!userName.contains("'"))
        {
            // Unlike the conversation helper, this deletes without checking existence first, so
            // the result comes from the table.
            result = RosterTable.delete(userName);
        }

        return result;
    }
    
    /**
     * Query all rosters in a ArrayList
     * @return all rosters in a ArrayList
     */
    public ArrayList getAllRoster()
    {
        return RosterTable.queryAll();
    }
    
    /**
     * Check the roster if contained in table roster.
     * @param userName
     * @return true if contains the roster.
     */
    private boolean containsRoster(String userName)
    {
        boolean result = false;
        // A name with a quote is reported as absent rather than causing an error.
        if (!userName.contains("'"))
        {
            result = RosterTable.exists(userName);
        }
        return result;
    }

}
