/*
 * Lists the subscription notification messages stored under the key
 * "zaltetro_subscribe_notification_message". They are loaded once in onCreate and reloaded
 * whenever notifySubscribeDataChanged is called. Opening the screen resets that conversation's
 * new-message count. Clicking a row only logs its position.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.ui.adapter.SubscribeNotificationAdapter;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFSLog;

import java.util.ArrayList;
import java.util.List;

public class KFSubscribeNotificationActivity extends Activity {

	/**
	 * Raw list holding whatever getAllMessages returns; it is replaced, not appended to, on each
	 * reload.
	 */
	private List messages = new ArrayList();
	private SubscribeNotificationAdapter adapter;    
    private ListView listView;
		
	/**
	 * 通知新消息数据改变
	 */
	public void notifySubscribeDataChanged() {
			
		KFSLog.d("notifySubscribeDataChanged");
		
		// Reloads the whole list and builds a new adapter instead of updating the old one, so the
		// ListView drops the previous rows entirely.
		messages = KFMessageHelper.getMessageHelper(getApplicationContext()).getAllMessages("zaltetro_subscribe_notification_message");
		
		adapter=new SubscribeNotificationAdapter(KFSubscribeNotificationActivity.this, messages);
		
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();	
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);				
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_subscribe_notification"));				
		
		// Find the ListView resource.     
		listView = (ListView)findViewById(KFResUtil.getResofR(this).getId("subscribe_notification_listView"));
		
		// Load the subscribe notification messages.            
		messages = KFMessageHelper.getMessageHelper(getApplicationContext()).getAllMessages("zaltetro_subscribe_notification_message");			
		
		// Create the adapter        
		adapter=new SubscribeNotificationAdapter(KFSubscribeNotificationActivity.this, messages);	               
		
		// Bind the Adapter to the ListView object.  The Adapter provides the          
		// children Views used to display the row data.        
		listView.setAdapter(adapter); 
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	
            	KFSLog.d("mListView onItemLongClick position:"+position);
            	
            }
        });
		
		// 清空新消息
		KFConversationHelper.getConversationHelper(getApplicationContext()).clearCount("zaltetro_subscribe_notification_message");
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		       
	    KFSLog.d("onResume");
        
	}
	
	/**
	 * Has the public void method(View) shape that a layout's onClick attribute requires; it simply
	 * closes the screen.
	 */
	public void subscribe_notification_back(View v) {		
		finish();
	}
	
}
