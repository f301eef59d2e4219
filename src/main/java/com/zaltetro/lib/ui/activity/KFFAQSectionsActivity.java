/*
 * Shows a pull-to-refresh list of FAQ sections for the app named by the stored app key. Every
 * refresh path (onResume, the title-bar refresh button, pull-to-refresh and scroll state changes)
 * goes through loadData. loadData shows the header spinner, fetches and parses JSON on a
 * background thread, and posts the list to a Handler on the UI thread. The Handler refills the
 * shared entities list, notifies the adapter and restores the spinner, refresh button and footer.
 * onCreate must run first because it binds the views and reads the app key that loadData and
 * fetchSections use.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltetro.lib.ui.adapter.FAQSectionAdapter;
import com.zaltetro.lib.ui.entity.KFFAQSectionEntity;
import com.zaltetro.lib.utils.KFPullToRefreshListView;
import com.zaltetro.lib.utils.KFPullToRefreshListView.OnRefreshListener;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KFFAQSectionsActivity extends Activity implements OnClickListener
{
	
	KFPullToRefreshListView listView;
	FAQSectionAdapter adapter;
	View footerView;
	/**
	 * Filled only by the Handler in loadData; this same instance is handed to the adapter, so it
	 * is refilled in place rather than replaced.
	 */
	ArrayList entities = new ArrayList();

	ImageView refreshButton;
	ProgressBar headProgress;
	
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	private Button rebackButton;
	
	private String appKey;
	
	final void refresh()
	{
			loadData();
	}
	
	public void loadData()
	{
		// Loading state; the Handler reverses these three visibility changes when the result
		// arrives.
		headProgress.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
		footerView.setVisibility(View.VISIBLE);
		
		// Created on the calling UI thread, so handleMessage runs there and may touch views and
		// the adapter.
		final Handler handler = new Handler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 1)
				{
					ArrayList <KFFAQSectionEntity> sections = (ArrayList<KFFAQSectionEntity>) msg.obj;
					// Cleared first so a refresh replaces old sections instead of appending
					// duplicates; an empty result leaves the list empty.
					entities.clear();
					for (int i = 0; i < sections.size(); i++)
					{
						KFFAQSectionEntity section = sections.get(i);
						entities.add(section);
					}
					
					//notify data changed
					adapter.notifyDataSetChanged();
					headProgress.setVisibility(View.GONE);
					refreshButton.setVisibility(View.VISIBLE);
					listView.onRefreshComplete();
					listView.setSelection(0);
					footerView.setVisibility(View.GONE);
				}
			}
		};

		// The network call runs off the UI thread; fetchSections never returns null, so obj is
		// always a list when what is 1.
		new Thread(){
			@Override
			public void run()
			{
				Message msg = new Message();
				ArrayList sections = fetchSections();
				msg.what = 1;
				msg.obj = sections;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Blocking HTTP GET with the app key as a query parameter, parsing a JSON array of objects
	 * with id, app_id and section fields. A non-200 status or an I/O error yields an empty list;
	 * if parsing fails partway, the entries parsed before the failing element are returned.
	 */
	public ArrayList fetchSections()
	{
		String url = "http://helpdesk.example/HelpDesk/newadmin/index.php/faqSection/json?appkey=" + appKey;

		HttpGet httpRequest = new HttpGet(url); 
		ArrayList results = new ArrayList();
		
		try
		{
			HttpClient client = new DefaultHttpClient();  
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				
				try
				{
					JSONArray jsonArray = new JSONArray(strResult);
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObj = jsonArray.getJSONObject(i);;
					     
						int id = jsonObj.getInt("id");
						int appId = jsonObj.getInt("app_id");
						String section = jsonObj.getString("section");

						KFFAQSectionEntity sectionEntity = new KFFAQSectionEntity(id, appId, section);
						results.add(sectionEntity);
					}
					
					return results;
					
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				
			} else {
				System.out.println("Error Response: "
						+ httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return results;
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		
		// Ids are looked up by resource name at run time, so they are compared with if/else rather
		// than a switch on constants.
		if(viewId == KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn"))
		{
			//title bar-back button
			this.finish();
		}
		else if(viewId == KFResUtil.getResofR(this).getId("zaltetro_faq_refresh"))
		{
			//title bar-refresh button
			refresh();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_kffaq_sections"));
		
		footerView = getLayoutInflater().inflate(KFResUtil.getResofR(this).getLayout("zaltetro_faq_listview_footer"), null);
		footerMoreText = (TextView)footerView.findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_listview_foot_more"));
		footerProgress = (ProgressBar)footerView.findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_listview_foot_progress"));
		
		//listview
		listView = (KFPullToRefreshListView)findViewById(KFResUtil.getResofR(this).getId("faq_senction_listView"));
		//add footerView
		listView.addFooterView(footerView);
		
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		adapter = new FAQSectionAdapter(this, entities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{	
				if(position != 0 && view == footerView)
				{
				}
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Forwarded so the pull-to-refresh list can track its header position while
				// scrolling.
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				listView.onScrollStateChanged(view, scrollState);
				// Any scroll state change, whether a scroll starts or ends, triggers a full
				// reload.
				refresh();
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{

				refresh();
			}
		});
		
		//title bar - back button
		rebackButton = (Button)findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_reback_btn"));
		rebackButton.setOnClickListener(this);
		
		//title bar - refresh button
		refreshButton = (ImageView)findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_refresh"));
		refreshButton.setOnClickListener(this);
		
		headProgress = (ProgressBar)findViewById(KFResUtil.getResofR(this).getId("zaltetro_faq_head_progress"));
	    
		//get appKey
	  	this.appKey = KFUtils.getAppKey(this);
	  	
	}
	
	@Override 
	protected void onResume() 
	{ 
		super.onResume(); 

		
		// onResume follows onCreate, so appKey and all views are set before this load.
		refresh();
	}

}
