/*
 * Loads the merchant notice from the server when the screen opens and shows it in a text view. A
 * successful reply's notice text is saved under "data" in the private "config" preferences. The
 * button closes the screen.
 */
package com.braridex.member.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicVoice extends Activity implements View.OnClickListener{
	private TextView public_voice;
	private Button submit;
	private CheckBox not_hint;
	private SharedPreferences preferences;
	/**
	 * Notice text saved by an earlier reply. It is read in onCreate after the request has been
	 * queued, with "1" as the default when nothing is stored yet.
	 */
	private String data;
	/**
	 * Notice text from the latest reply, kept so dataCompare can show it.
	 */
	private String noticeData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_notice);
		
		public_voice=(TextView) findViewById(R.id.public_voice);
		submit=(Button) findViewById(R.id.btn_public_voice_submit);
		submit.setOnClickListener(this);
		not_hint=(CheckBox) findViewById(R.id.cb_not_hint);
		
		// Must be assigned before getMerchantNotice, because the reply listener writes through
		// this field.
		preferences=this.getSharedPreferences("config",MODE_PRIVATE);
		getMerchantNotice();
		data=preferences.getString("data", "1");
	}
	private void getMerchantNotice() {
		VolleySingleton.getInstance(ActivityPublicVoice.this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println(response+"response");
				try {
					// A missing "status" or "message" key throws JSONException, which is only
					// printed, so the screen stays unchanged.
					String status = response.getString("status");
					String message = response.getString("message");
					// Status "1" carries notice text. Status "2" shows a fixed no-update message.
					// Any other status changes nothing.
					if (status.equals("1")) {
						noticeData=response.getString("data");
	                    //存数据
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("data", noticeData);
						// commit writes synchronously, so the new text is stored before it is
						// displayed.
						editor.commit();
						
						dataCompare();
					} else if (status.equals("2")){
						public_voice.setText("没有公告数据更新");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		JSONObject jsonRequest;
		try {
			jsonRequest = new JSONObject();
			String Url = "https://mpos.example/CubeMPOSConsole/MerchantNotice/queryHYBAnnouncement.do";
			VolleySingleton.getInstance(ActivityPublicVoice.this)
					.addJsonObjectRequest(listener, errorlistener,
							jsonRequest, Url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void dataCompare() {
		// Both branches show noticeData, so the checkbox and the saved value do not change what is
		// displayed.
		if (not_hint.isChecked() && !data.equals(noticeData)) {
			public_voice.setText(noticeData);
		}else {
			public_voice.setText(noticeData);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_public_voice_submit:
			finish();
			break;
		default:
			break;
		}
	}
	
}
