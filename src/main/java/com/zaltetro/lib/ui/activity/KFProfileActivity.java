/*
 * Shows a contact's profile: the nickname as title, plus company, job, signature and head image.
 * onCreate reads the "chatName" extra into friendName, sets the title and wires the buttons.
 * onResume asks KFIMInterfaces for three vCard fields and the head image, and the results come
 * back as broadcasts to receiver. The receiver is registered in onStart and unregistered in
 * onStop, so only results that arrive while the screen is started are shown. Clearing chat history
 * deletes the messages stored under friendName plus APP_AT_DOMAIN, after a confirmation.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.utils.KFImageUtils;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppVCard;

public class KFProfileActivity extends Activity implements View.OnClickListener {			
	
	private TextView titleView;
	TextView companyView;
	TextView jobView;
	TextView signatureView;
	
	ImageView headImageView;
	
	private Button backButton;
	private Button clearRecordsButton;
	private Button supportButton;
		
	String friendName;
	
	/**
	 * Each vCard result broadcast carries one field name in "key" and its text in "value". For
	 * example, key "JOB" with value "Engineer" writes "Engineer" into jobView, and keys other than
	 * the three listed leave the views unchanged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {        
	        String action = intent.getAction();
	        
	        if (action.equals("com.zaltetro.lib.action.im.GET_FRIEND_VCARD_FIELD_RESULT")){
	        			        	
	        	String field = intent.getStringExtra("key");
	        	String value = intent.getStringExtra("value");
	        	
	        	// Putting the constant first keeps a missing "key" extra from throwing a
	        	// NullPointerException.
	        	if("COMPANY".equals(field))
	        	{
	        		companyView.setText(value);
	        	}
	        	else if("JOB".equals(field))
	        	{
	        		jobView.setText(value);
	        	}
	        	else if("SIGNATURE".equals(field))
	        	{
	        		signatureView.setText(value);
	        	}	        
	        }
	        else if (action.equals("com.zaltetro.lib.action.im.GET_FRIEND_HEAD_IMAGE_RESULT")){
	        	
	        	String headImagePath = intent.getStringExtra("path");
	        	
	        	// Asks for a 100 by 100 thumbnail of the image at the broadcast path; a null
	        	// result leaves the current head image in place.
	        	Bitmap bitmap = KFImageUtils.loadImgThumbnail(headImagePath, 100, 100);
				if(bitmap!=null)
				{
					headImageView.setImageBitmap(bitmap);
				}
	        }
	        
	    }
	};
	
	/**
	 * 弹出清空聊天记录确认框
	 */
	public void showClearConfirmDialog() {
		new AlertDialog.Builder(this).setMessage("确认清空聊天记录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// "chatName" is the bare user name; the history is kept under user@APP_DOMAIN.
						KFMessageHelper.getMessageHelper(getApplicationContext()).deleteMessages(friendName + KFTools.APP_AT_DOMAIN);	
					}
				}).setNegativeButton("取消", null).create().show();
	}
	
	@Override
	public void onClick(View v) {				
		
		int id = v.getId();
		// Ids are resolved by name at runtime, so they are compared in an if chain rather than a
		// switch.
		if (id == KFResUtil.getResofR(this).getId("zaltetro_profile_reback_btn"))	
		{
			finish();			
		} 
		else if (id == KFResUtil.getResofR(this).getId("clear_message_records"))	
		{
			showClearConfirmDialog();			
		} 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_kfprofile"));		
		
		Intent intent = getIntent();		
		friendName = intent.getStringExtra("chatName");	
		
		// Gets the contact's nickname for the title, using friendName as it came from the intent.
		String nickname = XmppVCard.getOtherNickname(friendName);
		// Falls back to the user name as the title when no nickname is known.
		if(nickname==null)
		{
			nickname = friendName;
		}
		
		titleView = (TextView)findViewById(KFResUtil.getResofR(this).getId("user_profile_title"));
		titleView.setText(nickname);				
	
		companyView = (TextView)findViewById(KFResUtil.getResofR(this).getId("personal_company_detail"));
		jobView = (TextView)findViewById(KFResUtil.getResofR(this).getId("personal_job_detail"));	
		signatureView = (TextView)findViewById(KFResUtil.getResofR(this).getId("personal_signature_detail"));	
		
		headImageView = (ImageView)findViewById(KFResUtil.getResofR(this).getId("personal_head_imageview"));
		
		//返回按钮
		backButton= (Button)findViewById(KFResUtil.getResofR(this).getId("zaltetro_profile_reback_btn"));		
		backButton.setOnClickListener(this);
		
		//清空聊天记录按钮
		clearRecordsButton= (Button)findViewById(KFResUtil.getResofR(this).getId("clear_message_records"));		
		clearRecordsButton.setOnClickListener(this);
		// The button labels are set in code here rather than taken from the layout.
		clearRecordsButton.setText("清空聊天记录");
		
		//技术支持按钮
		supportButton= (Button)findViewById(KFResUtil.getResofR(this).getId("zaltetro_support"));		
		supportButton.setOnClickListener(this);
		supportButton.setText("示例服务(service.example)技术支持");
		supportButton.setVisibility(View.VISIBLE);
		
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The requests are sent again on every resume, so coming back to the screen refreshes each
		// field. onStart runs before onResume, so the receiver is already registered when the
		// results arrive.
		KFIMInterfaces.getFriendVCardField(KFProfileActivity.this, friendName, "COMPANY");
		KFIMInterfaces.getFriendVCardField(KFProfileActivity.this, friendName, "JOB");
		KFIMInterfaces.getFriendVCardField(KFProfileActivity.this, friendName, "SIGNATURE");
		KFIMInterfaces.getFriendHeadImage(KFProfileActivity.this, friendName);
	}
	
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltetro.lib.action.im.GET_FRIEND_VCARD_FIELD_RESULT");
        filter.addAction("com.zaltetro.lib.action.im.GET_FRIEND_HEAD_IMAGE_RESULT");
        filter.addAction("com.zaltetro.lib.action.im.IS_FOLLOWED_RESULT");
        filter.addAction("com.zaltetro.lib.action.im.IS_BLOCKED_RESULT");
        // The registration here is paired with the unregister in onStop, which keeps the two calls
        // matched on every start and stop cycle.
        registerReceiver(receiver, filter);
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Must mirror onStart, because unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(receiver);
    }
    
}
