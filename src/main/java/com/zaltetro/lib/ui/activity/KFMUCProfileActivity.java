/*
 * Shows a group chat room's profile: the room name taken from the "chatName" extra, plus its
 * subject, description and occupant count. The room details are fetched on a background thread and
 * handed back to the UI thread through a Handler. The three buttons all go through onClick: back
 * closes the screen, one clears the stored group history after a confirmation, and the other
 * leaves the room after a confirmation and then relaunches this screen with its current intent.
 * Room info and history use chatName plus KFTools.APP_AT_MUC_DOMAIN as the room address, while
 * leaveRoom is given the bare chatName.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltetro.lib.db.ChatHistoryDb;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.xmpp.XmppMuc;

import org.jivesoftware.smackx.muc.RoomInfo;

public class KFMUCProfileActivity extends Activity implements View.OnClickListener {			

	private TextView groupIdView;
	TextView subjectView;
	TextView descriptionView;
	TextView occupantsView;
	
	private Button backButton;
	private Button clearRecordsButton;
	private Button leaveRoomButton;
	
	String chatName;
	
	private void loadRoomInfo()
	{
		// The Handler is bound to the thread that calls loadRoomInfo, which is the UI thread when
		// called from onCreate, so handleMessage may touch views; only messages with what 1 are
		// acted on.
		final Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {		    	
		    	switch (msg.what) {	    	
		    	case 1:		    		
		    		RoomInfo room = (RoomInfo) msg.obj;
		    		
		    		subjectView.setText(room.getSubject());
		    		descriptionView.setText(room.getDescription());
		    		// Appending "" turns the int count into text, because setText(int) would treat
		    		// the number as a string resource id.
		    		occupantsView.setText(room.getOccupantsCount()+"");
		    		
		    		break;
		    	}
		    }
		};	
				
		/**
		 * 获取群信息
		 */
		Thread thread = new Thread()
		{
			@Override
		    public void run() {
				// The lookup runs on the worker thread and its result is posted as what 1, the
				// only code the handler reads.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = XmppMuc.getRoomInfo(chatName + KFTools.APP_AT_MUC_DOMAIN);
				handler.sendMessage(msg);	
			}
		};
		thread.start();	
	}
	
	/**
	 * 弹出清除聊天记录确认框
	 */
	public void showClearRecordsDialog() {  
		new AlertDialog.Builder(this).setMessage("确定要清空聊天记录？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// History is keyed by the full room address, so a chatName of "team" clears the
				// records stored under "team" plus APP_AT_MUC_DOMAIN.
				ChatHistoryDb.getInstance(getApplicationContext()).clearChatHistory(chatName + KFTools.APP_AT_MUC_DOMAIN);
				
			}
		}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 弹出退出群确认框
	 */
	public void showLeaveRoomDialog() {  
		new AlertDialog.Builder(this).setMessage("确定要退出"+chatName+"群？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 退出群
						XmppMuc.leaveRoom(chatName);

						// 以当前Intent重新打开页面
						returnToChat();
					}
				}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * 以当前Intent重新打开页面，并关闭当前页面
	 */
	public void returnToChat() {
		// Reuses the intent that started this activity so the relaunched instance gets the same
		// extras, and chatName is put back explicitly; finish then removes this instance so only
		// the new one stays.
		Intent intent = getIntent();
		intent.putExtra("chatName", chatName);
		
		startActivity(intent);

		finish();
	}
	
	@Override
	public void onClick(View v) {				
		
		int id = v.getId();
		// Ids are resolved by name through KFResUtil at runtime, so they are not constants and
		// cannot be used as switch labels, hence the if chain.
		if (id == KFResUtil.getResofR(this).getId("add_friends_reback_btn"))	
		{
			finish();			
		} 
		else if (id == KFResUtil.getResofR(this).getId("make_it_black"))	
		{
			showClearRecordsDialog();
		}
		else if (id == KFResUtil.getResofR(this).getId("make_a_friend"))	
		{
			showLeaveRoomDialog();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);						
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_muc_profile"));		
		
		Intent intent = getIntent();		
		// chatName must be set here, before loadRoomInfo and the dialogs run, because they build
		// the room address from it.
		chatName = intent.getStringExtra("chatName");	
		
		groupIdView = (TextView)findViewById(KFResUtil.getResofR(this).getId("group_id_detail"));
		groupIdView.setText(chatName);
		descriptionView = (TextView)findViewById(KFResUtil.getResofR(this).getId("group_description_detail"));
		subjectView = (TextView)findViewById(KFResUtil.getResofR(this).getId("group_subject_detail"));	
		occupantsView = (TextView)findViewById(KFResUtil.getResofR(this).getId("group_occupants_detail"));	
				
		backButton= (Button)findViewById(KFResUtil.getResofR(this).getId("add_friends_reback_btn"));
		backButton.setOnClickListener(this);
		
		clearRecordsButton = (Button)findViewById(KFResUtil.getResofR(this).getId("make_it_black"));
		clearRecordsButton.setOnClickListener(this);
		
		leaveRoomButton = (Button)findViewById(KFResUtil.getResofR(this).getId("make_a_friend"));
		leaveRoomButton.setOnClickListener(this);
		
		// Called last, because the handler writes to the text views, which must already be
		// assigned.
		loadRoomInfo();		
		
	}
	
}
