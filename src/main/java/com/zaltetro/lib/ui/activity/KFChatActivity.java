/*
 * The history is reread from KFMessageHelper on every onResume and whenever a MESSAGE_RECEIVED
 * broadcast matches this contact; the adapter is rebuilt each time. Typed text goes to the service
 * through KFIMInterfaces, and a local entry is shown at once. The receiver is registered in
 * onStart and removed in onStop. The face grid and the options panel toggle so that at most one of
 * them is open. A picture chosen in KFSelectPicActivity is uploaded with
 * KFNetworkUtils.UploadImageTask.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltetro.lib.db.KFConversationHelper;
import com.zaltetro.lib.db.KFMessageHelper;
import com.zaltetro.lib.interfaces.KFIMInterfaces;
import com.zaltetro.lib.service.KFSettingsManager;
import com.zaltetro.lib.ui.adapter.ChatAdapter;
import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFExpressions;
import com.zaltetro.lib.utils.KFNetworkUtils;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFTools;
import com.zaltetro.lib.utils.KFUtils;
import com.zaltetro.lib.xmpp.XmppBuddies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

/**
 * One-to-one chat with the user in the "username" extra (a name without domain), titled with the
 * "title" extra. Text with faces and pictures; the history comes from KFMessageHelper.
 */
public class KFChatActivity extends Activity implements OnClickListener {

	public LinearLayout inputLayout;
	public LinearLayout expressionLayout;
	public LinearLayout optionsPanel;

	EditText messageInput;
	ListView messageList;
	ChatAdapter messageAdapter;
	/**
	 * Replaced by reloadMessages; sendTextMessage appends to it between reloads.
	 */
	List<KFChatEntity> messages = new ArrayList<KFChatEntity>();

	String userName;
	/**
	 * Full JID of the contact, userName plus KFTools.APP_AT_DOMAIN; incoming senders are compared
	 * with it after stripping their resource.
	 */
	String contactJid;

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// a message of this contact, or a picture this user sent (from is then the user name)
			String from = intent.getStringExtra("from");
			// Group chat broadcasts never match. For example, a sender "alice@domain/res" becomes
			// "alice@domain" before it is compared with contactJid.
			if (from != null && !"groupchat".equals(intent.getStringExtra("type"))
					&& (contactJid.equals(StringUtils.parseBareAddress(from))
							|| from.equals(KFSettingsManager.getSettingsManager(context).getUsername()))) {
				reloadMessages();
			}
		}
	};

	void reloadMessages() {
		// A new list and adapter each time, then the view scrolls to the newest entry. The
		// contact's unread count is cleared because the chat is on screen.
		messages = KFMessageHelper.getMessageHelper(this).getAllMessages(contactJid);
		messageAdapter = new ChatAdapter(this, messages);
		messageList.setAdapter(messageAdapter);
		messageList.setSelection(messageList.getCount() - 1);
		KFConversationHelper.getConversationHelper(getApplicationContext()).clearCount(contactJid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_chat"));

		userName = getIntent().getStringExtra("username");
		// For example, "alice" becomes "alice" + APP_AT_DOMAIN; messages are stored and looked up
		// under this key.
		contactJid = userName + KFTools.APP_AT_DOMAIN;
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(KFResUtil.getResofR(this).getId("chat_name"))).setText(title == null ? userName : title);

		findViewById(KFResUtil.getResofR(this).getId("btn_back")).setOnClickListener(this);
		((Button) findViewById(KFResUtil.getResofR(this).getId("btn_send"))).setOnClickListener(this);
		findViewById(KFResUtil.getResofR(this).getId("chatting_biaoqing_btn")).setOnClickListener(this);
		findViewById(KFResUtil.getResofR(this).getId("type_select_normal_btn")).setOnClickListener(this);
		findViewById(KFResUtil.getResofR(this).getId("chatting_picture_btn")).setOnClickListener(this);

		messageInput = (EditText) findViewById(KFResUtil.getResofR(this).getId("et_sendmessage"));
		messageList = (ListView) findViewById(KFResUtil.getResofR(this).getId("listview"));
		inputLayout = (LinearLayout) findViewById(KFResUtil.getResofR(this).getId("chat_input_layout"));
		expressionLayout = (LinearLayout) findViewById(KFResUtil.getResofR(this).getId("chat_expression_layout"));
		optionsPanel = (LinearLayout) findViewById(KFResUtil.getResofR(this).getId("extendFuns_select"));

		initFaceGrid();
	}

	/**
	 * The first page of faces; a tap puts the face into the input.
	 */
	private void initFaceGrid() {
		// Each face name is resolved to its drawable id, and the SimpleAdapter binds it under
		// "image" to the ImageView with id "image".
		final String[] faceNames = KFExpressions.expressionImgNames;
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (String faceName : faceNames) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", KFResUtil.getResofR(this).getDrawable(faceName));
			listItems.add(listItem);
		}
		GridView faceGrid = (GridView) findViewById(KFResUtil.getResofR(this).getId("chat_face_grid"));
		faceGrid.setAdapter(new SimpleAdapter(this, listItems, KFResUtil.getResofR(this).getLayout("zaltetro_singleexpression"),
				new String[] { "image" }, new int[] { KFResUtil.getResofR(this).getId("image") }));
		faceGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Inserted at the cursor as a picture whose text is "[name.png]"; sendTextMessage
				// passes that text through KFExpressionUtil.faceToCN before sending.
				String content = "[" + faceNames[position] + ".png]";
				messageInput.getText().insert(messageInput.getSelectionStart(),
						KFExpressionUtil.getExpressionString(KFChatActivity.this,
								KFResUtil.getResofR(KFChatActivity.this).getDrawable(faceNames[position]), content));
			}
		});
	}

	void sendTextMessage() {
		// Checked before anything else, so nothing is sent or shown while offline.
		if (!XmppBuddies.isConnected()) {
			Toast.makeText(this, "\u79bb\u7ebf\u72b6\u6001,\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
			return;
		}
		String content = messageInput.getText().toString();
		// Only an empty input is refused; whitespace alone is sent.
		if ("".equals(content)) {
			Toast.makeText(this, "\u6d88\u606f\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
			return;
		}
		// the service sends it and stores it in the history
		KFIMInterfaces.sendTextMessage(this, KFExpressionUtil.faceToCN(content), userName, "chat");
		// The trailing 1 matches the value KFXmppManager.send stores for outgoing messages. The
		// entry shows at once and is replaced by the stored copy at the next reload.
		messages.add(new KFChatEntity(0, KFUtils.getDate(), content, "", 1));
		messageAdapter.notifyDataSetChanged();
		messageInput.setText("");
		messageList.setSelection(messageList.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name at run time through KFResUtil, so they are not constants and
		// an if chain is used in place of a switch.
		int id = v.getId();
		if (id == KFResUtil.getResofR(this).getId("btn_back")) {
			finish();
		} else if (id == KFResUtil.getResofR(this).getId("btn_send")) {
			sendTextMessage();
		} else if (id == KFResUtil.getResofR(this).getId("chatting_biaoqing_btn")) {
			// Opening the face grid closes the options panel, and the next branch does the
			// reverse.
			optionsPanel.setVisibility(View.GONE);
			expressionLayout.setVisibility(expressionLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == KFResUtil.getResofR(this).getId("type_select_normal_btn")) {
			expressionLayout.setVisibility(View.GONE);
			optionsPanel.setVisibility(optionsPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		} else if (id == KFResUtil.getResofR(this).getId("chatting_picture_btn")) {
			// Request code 2 is checked in onActivityResult.
			startActivityForResult(new Intent(this, KFSelectPicActivity.class), 2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			String photoPath = data.getStringExtra("photo_path");
			// The own user name is the sender; when the upload is announced with that name as
			// "from", messageReceiver reloads the history.
			new KFNetworkUtils().new UploadImageTask(this, KFSettingsManager.getSettingsManager(this).getUsername(),
					contactJid, "chat").execute(photoPath);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the unregister in onStop; messages that arrive while stopped appear through
		// the reload in onResume.
		registerReceiver(messageReceiver, new IntentFilter("com.zaltetro.lib.action.MESSAGE_RECEIVED"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		reloadMessages();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Must match the registration in onStart; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(messageReceiver);
	}
}
