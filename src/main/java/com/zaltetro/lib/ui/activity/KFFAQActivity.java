/*
 * Shows the questions of one FAQ section. onCreate reads the section id and title from the intent,
 * gives the adapter the entities list and then calls loadData. loadData runs fetchFaqs on a new
 * thread and passes its list through a Handler back to the main thread. There the list is cleared
 * and refilled in place, and the adapter is told to redraw. The back button finishes the screen.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.lib.ui.adapter.FaqAdapter;
import com.zaltetro.lib.ui.entity.KFFAQEntity;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The questions of one FAQ section ("sectionid" and "section" extras), loaded from the help desk
 * like the sections are.
 */
public class KFFAQActivity extends Activity implements OnClickListener {

	ListView listView;
	FaqAdapter adapter;
	/**
	 * The same list object is handed to the adapter in onCreate. Only the Handler changes it, and
	 * always in place, never by assigning a new list.
	 */
	ArrayList<KFFAQEntity> entities = new ArrayList<KFFAQEntity>();
	private int sectionId;

	public void loadData() {
		// The Handler is made without a Looper argument, so it binds to the calling thread.
		// loadData must therefore run on the main thread, as it does from onCreate, so that
		// handleMessage can touch the adapter there.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					entities.clear();
					// obj is always the list returned by fetchFaqs, which is never null. It is the
					// only message sent with what 1.
					entities.addAll((ArrayList<KFFAQEntity>) msg.obj);
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Each call starts its own thread. When two calls overlap, each reply replaces the whole
		// list, so the reply that arrives last wins.
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = fetchFaqs();
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Blocking GET of the section's questions; an empty list on any error.
	 */
	public ArrayList<KFFAQEntity> fetchFaqs() {
		String url = "http://helpdesk.example/HelpDesk/newadmin/index.php/faq/json?sectionid=" + sectionId;
		ArrayList<KFFAQEntity> results = new ArrayList<KFFAQEntity>();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(new HttpGet(url));
			// Only status 200 is read. Any other status returns the empty list.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONArray jsonArray = new JSONArray(EntityUtils.toString(httpResponse.getEntity()));
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					// getInt and getString throw when id, question or answer is missing, and the
					// catch ends the loop. Items parsed before that point are still returned. When
					// like, hate or kefu_name is absent, optInt gives 0 and optString gives an
					// empty string.
					results.add(new KFFAQEntity(jsonObj.getInt("id"), jsonObj.getString("question"),
							jsonObj.getString("answer"), jsonObj.optInt("like"), jsonObj.optInt("hate"),
							jsonObj.optString("kefu_name")));
				}
			}
		} catch (Exception e) {
			KFLog.e("fetchFaqs", e);
		}
		return results;
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener. Clicks on any other id do nothing.
		if (v.getId() == KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn")) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_kffaq"));
		// Without the extra the id is 0, and 0 is still sent as the sectionid query value.
		sectionId = getIntent().getIntExtra("sectionid", 0);
		((TextView) findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_title"))).setText(getIntent().getStringExtra("section"));
		findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn")).setOnClickListener(this);
		listView = (ListView) findViewById(KFResUtil.getResofR(this).getId("faq_listView"));
		adapter = new FaqAdapter(this, entities);
		listView.setAdapter(adapter);
		// loadData is called after the adapter is set, so the Handler never finds adapter null.
		loadData();
	}
}
