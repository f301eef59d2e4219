/*
 * Manages member consumption in three views that share one fragment container, switched by three
 * tab buttons, with the total view shown first. Each tab click restyles all three buttons and the
 * two underline images, then replaces the container's fragment with a new instance. The activity
 * registers itself with the application object on create and unregisters on destroy. Header
 * buttons open the search screen and the non-member consumption screen. A touch that no child view
 * consumes hides the soft keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.fragment.RecentConsumeFragment;
import com.braridex.member.fragment.TodayConsumeFragment;
import com.braridex.member.fragment.TotalConsumeFragment;
import com.braridex.member.utils.SharedPreferencesUtil;

/**
 * 会员消费管理
 *
 */
public class ConsumeManageActivity extends FragmentActivity implements View.OnClickListener {

	protected static final String TAG = ConsumeManageActivity.class.getSimpleName();
	private LinearLayout ibBack;
	private ImageView ib_find,imageView1,imageView2;
	private TextView non_member;
	private int currentPage = 0;
	private String merchantID;
	private String code;
	/**
	 * Keyboard service used by onTouchEvent. Inside init, a FragmentManager local with the same
	 * name shadows this field, so the field keeps the keyboard service.
	 */
	private InputMethodManager manager;
	/**
	 * Static, so other classes can reach these views without a reference to this activity; they
	 * point at the views of the most recently created instance.
	 */
	public static TextView allconsume;
	public static TextView all_number;
	public static int currposition=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_member);
		// Paired with removeActivity in onDestroy.
		HRTApplication.getInstance().addActivity(this);
		merchantID = SharedPreferencesUtil.getInstance(ConsumeManageActivity.this).getKey("merchantID");
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		ib_find = (ImageView) findViewById(R.id.ib_find);
		ib_find.setOnClickListener(this);
		non_member=(TextView)findViewById(R.id.non_member);
		non_member.setOnClickListener(this);
		imageView1=(ImageView)findViewById(R.id.hrt_consume_iv_line);
		imageView2=(ImageView)findViewById(R.id.hrt_consume_iv_line2);
		allconsume=(TextView)this.findViewById(R.id.allconsume);
		all_number=(TextView)this.findViewById(R.id.all_number);

		findViewById(R.id.hrt_consume_bt_current).setOnClickListener(this);
		findViewById(R.id.hrt_consume_bt_today).setOnClickListener(this);
		findViewById(R.id.hrt_consume_bt_history).setOnClickListener(this);
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
				// 构建一个Fragment 的管理者.
		FragmentManager manager = getSupportFragmentManager();
		// 打开事务
		FragmentTransaction transaction = manager.beginTransaction();
		// Replace, as in the tab clicks, so that only one fragment stays in the container, even
		// when one was restored with the saved state.
		transaction.replace(R.id.hrt_consume_fl, new TotalConsumeFragment());
		// 改变被点击的按钮的颜色
		((Button) findViewById(R.id.hrt_consume_bt_history)).setTextColor(Color.parseColor("#FFFFFF"));
		((Button) findViewById(R.id.hrt_consume_bt_today)).setTextColor(Color.parseColor("#FF5816"));
		((Button) findViewById(R.id.hrt_consume_bt_current)).setTextColor(Color.parseColor("#FF5816"));
		// Underline state for the starting total view: imageView2 shown and imageView1 hidden, the
		// same as the history branch of onClick.
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		// 提交
		transaction.commit();
	}
	/**
	 * 当开始触摸的时候隐藏键盘,
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event of a gesture hides the keyboard, and only touches that no child view
		// consumed reach this method.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	public void onClick(View v) {
		// Each tab case sets three things together. It picks the underline image (imageView1 for
		// current, imageView2 for history, none for today). It makes the pressed button's text
		// white and the others orange. It gives the pressed button the tab background and makes
		// the others transparent.
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.ib_find:
				//头部搜索按钮
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				break;
			case R.id.non_member:
				//未绑定会员消费
				Intent noIntent = new Intent(this, NonMemberConsumeActivity.class);
				startActivity(noIntent);
				break;
			case R.id.hrt_consume_bt_history:
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.hrt_consume_bt_current)).setTextColor(Color.parseColor("#FF5816"));
				((Button) findViewById(R.id.hrt_consume_bt_today)).setTextColor(Color.parseColor("#FF5816"));
				((Button) findViewById(R.id.hrt_consume_bt_history)).setTextColor(Color.parseColor("#FFFFFF"));

				findViewById(R.id.hrt_consume_bt_history).setBackgroundResource(
						R.drawable.hrt_consume_searchbtn1);
				findViewById(R.id.hrt_consume_bt_today).setBackgroundColor(Color.parseColor("#00000000"));
				findViewById(R.id.hrt_consume_bt_current).setBackgroundColor(Color.parseColor("#00000000"));
				FragmentManager manager12 = getSupportFragmentManager();
				// 开启事务
				FragmentTransaction transaction12 = manager12.beginTransaction();
				// A fresh fragment is created on every click, even when the same tab is pressed
				// again. No back stack entry is added, so Back leaves the activity instead of
				// returning to the previous tab.
				transaction12.replace(R.id.hrt_consume_fl, new TotalConsumeFragment());
				transaction12.commit();
				break;
			case R.id.hrt_consume_bt_today:
				imageView1.setVisibility(View.INVISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.hrt_consume_bt_current)).setTextColor(Color.parseColor("#FF5816"));
				((Button) findViewById(R.id.hrt_consume_bt_today)).setTextColor(Color.parseColor("#FFFFFF"));
				((Button) findViewById(R.id.hrt_consume_bt_history)).setTextColor(Color.parseColor("#FF5816"));

				findViewById(R.id.hrt_consume_bt_today).setBackgroundResource(
						R.drawable.hrt_consume_searchbtn2);
				findViewById(R.id.hrt_consume_bt_history).setBackgroundColor(Color.parseColor("#00000000"));
				findViewById(R.id.hrt_consume_bt_current).setBackgroundColor(Color.parseColor("#00000000"));
				FragmentManager manager1 = getSupportFragmentManager();
				// 开启事务
				FragmentTransaction transaction1 = manager1.beginTransaction();
				// The today tab shows a new TodayConsumeFragment with neither underline image
				// visible.
				transaction1.replace(R.id.hrt_consume_fl, new TodayConsumeFragment());
				transaction1.commit();
				break;
			case R.id.hrt_consume_bt_current:
				imageView1.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.INVISIBLE);
				((Button) findViewById(R.id.hrt_consume_bt_current)).setTextColor(Color.parseColor("#FFFFFF"));
				((Button) findViewById(R.id.hrt_consume_bt_today)).setTextColor(Color.parseColor("#FF5816"));
				((Button) findViewById(R.id.hrt_consume_bt_history)).setTextColor(Color.parseColor("#FF5816"));

				findViewById(R.id.hrt_consume_bt_current).setBackgroundResource(
						R.drawable.hrt_consume_searchbtn3);
				findViewById(R.id.hrt_consume_bt_history).setBackgroundColor(Color.parseColor("#00000000"));
				findViewById(R.id.hrt_consume_bt_today).setBackgroundColor(Color.parseColor("#00000000"));
				FragmentManager manager2 = getSupportFragmentManager();
				// 开启事务
				FragmentTransaction transaction2 = manager2.beginTransaction();
				// The current tab shows a new RecentConsumeFragment and is the only case that
				// shows imageView1.
				transaction2.replace(R.id.hrt_consume_fl, new RecentConsumeFragment());
				transaction2.commit();
				break;
		}	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown, matching the addActivity call in onCreate.
		HRTApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}


}
