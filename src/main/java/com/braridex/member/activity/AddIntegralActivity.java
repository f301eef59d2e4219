/*
 * Hosts three tab buttons that swap a fragment into one FrameLayout and restyle the buttons and
 * the two indicator lines to mark the active tab. onCreate registers the activity with the
 * application's activity stack, and onDestroy removes it. merchantID is read from the saved state
 * when there is one, otherwise from shared preferences. current_click records the active tab, so
 * tapping it again only restyles and commits no new fragment. Touches that reach the activity hide
 * the soft keyboard.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.fragment.AllIntegraFragment;
import com.braridex.member.fragment.TodayBrMemberFragment;
import com.braridex.member.fragment.ZeroIntegraFragment;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class AddIntegralActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * The possible values of current_click, one per tab button.
	 */
	private static final int HRT_ADDPOINT_BT_ZERO_IS_CLICK = 0;
	private static final int HRT_ADDPOINT_BT_TODAYBIRTH_IS_CLICK = 1;
	private static final int HRT_ADDPOINT_BT_TOTALPOINT_IS_CLICK = 2;
	/**
	 * Static handle set in onCreate; it holds whichever instance was created last.
	 */
	public static AddIntegralActivity instance;
	protected static final String TAG = AddIntegralActivity.class
			.getSimpleName();
	private Intent intent;
	private String merchantID;
	private int currentPage = 0;
	private ImageView imageView1,imageView2;
	// 当前正在显示的tab
	private AtomicInteger currentTab = new AtomicInteger(1);
	private LinearLayout ibBack;
	private ImageView btnSeek;
	private String code;
	private Button button1,button2,button3;
	/**
	 * Static so the count text can be reached without a reference to the activity; it is assigned
	 * in init.
	 */
	public static TextView tv_count;
	private FrameLayout frameLayout;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	public static int currposition=1;
	/**
	 * Starts at the zero-button value, which matches the AllIntegraFragment that init shows, so a
	 * first tap on that button adds no duplicate fragment.
	 */
	private int current_click=0;
	private InputMethodManager manager;

	/**
	 * Reads the key from preferences again at save time instead of saving the field, so the saved
	 * value is whatever is stored then.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		merchantID = SharedPreferencesUtil.getInstance(AddIntegralActivity.this)
				.getKey("merchantID");
		outState.putString("merchantID", merchantID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_integra);
		HRTApplication.getInstance().addActivity(AddIntegralActivity.this);// 将当前页面放入栈中
		instance = this;

		// A restored value takes precedence over the preference, so the merchant id survives
		// recreation from saved state.
		if (savedInstanceState != null) {
			merchantID = savedInstanceState.getString("merchantID");
		} else {
			merchantID = SharedPreferencesUtil.getInstance(this).getKey(
					"merchantID");
		}
		//实例化
		init();
	}

	/**
	 * Binds the views, wires the click listeners, and shows the first tab with its button styling.
	 */
	private void init() {
		imageView1=(ImageView) findViewById(R.id.hrt_addpoint_iv_line);
		imageView2=(ImageView) findViewById(R.id.hrt_addpoint_iv_line2);
		tv_count = (TextView) findViewById(R.id.tv_count);
		
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);// 返回首页
		intent = getIntent();
		// Kept for onTouchEvent, which uses it to hide the keyboard.
		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);//得到系统服务里面的软键盘
		btnSeek = (ImageView) findViewById(R.id.btnSeek);
		btnSeek.setOnClickListener(this);// 搜索框点击
		
		button1=(Button) findViewById(R.id.hrt_addpoint_bt_zero);
		button2=(Button) findViewById(R.id.hrt_addpoint_bt_todayBirth);
		button3=(Button) findViewById(R.id.hrt_addpoint_bt_totalPoint);
		
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		
		frameLayout=(FrameLayout) findViewById(R.id.hrt_addpoint_fl);
		
		fragmentManager=getSupportFragmentManager();
		// The first fragment replaces any fragment restored with the saved state, so the first
		// tab shown always matches its content.
		transaction = fragmentManager.beginTransaction();
		AllIntegraFragment allIntegral=new AllIntegraFragment();
		transaction.replace(R.id.hrt_addpoint_fl, allIntegral);
		// The line visibility and text colours match what the zero-button branch of onClick sets,
		// so the first screen looks as if that tab had been tapped.
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		button1.setTextColor(Color.parseColor("#FFFFFF"));
		button2.setTextColor(Color.parseColor("#FF5816"));
		button3.setTextColor(Color.parseColor("#FF5816"));
		
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.btnSeek: {
			Intent intent = new Intent(AddIntegralActivity.this,
					AddPointFindActivity.class);
			startActivity(intent);
			break;
		}
		// Each tab branch restyles all three buttons and both lines before checking current_click,
		// so the look is refreshed even when the fragment stays.
		case R.id.hrt_addpoint_bt_zero:
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			button1.setTextColor(Color.parseColor("#FFFFFF"));
			button2.setTextColor(Color.parseColor("#FF5816"));
			button3.setTextColor(Color.parseColor("#FF5816"));
			// The other two buttons get a fully transparent background, so only the tapped one
			// shows its drawable.
			findViewById(R.id.hrt_addpoint_bt_zero).setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
			findViewById(R.id.hrt_addpoint_bt_todayBirth).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.hrt_addpoint_bt_totalPoint).setBackgroundColor(Color.parseColor("#00000000"));

			// Replacing only on a change keeps repeated taps from rebuilding the same fragment and
			// losing its state.
			if (current_click!=HRT_ADDPOINT_BT_ZERO_IS_CLICK) {
				fragmentManager=getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				AllIntegraFragment allIntegral=new AllIntegraFragment();
				transaction.replace(R.id.hrt_addpoint_fl, allIntegral);
				transaction.commit();
				current_click=HRT_ADDPOINT_BT_ZERO_IS_CLICK;
			}
			break;
		case R.id.hrt_addpoint_bt_todayBirth:
			imageView1.setVisibility(View.INVISIBLE);
			// On this tab both indicator lines are hidden.
			imageView2.setVisibility(View.INVISIBLE);
			button1.setTextColor(Color.parseColor("#FF5816"));
			button2.setTextColor(Color.parseColor("#FFFFFF"));
			button3.setTextColor(Color.parseColor("#FF5816"));
			findViewById(R.id.hrt_addpoint_bt_todayBirth).setBackgroundResource(R.drawable.hrt_consume_searchbtn2);
			findViewById(R.id.hrt_addpoint_bt_zero).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.hrt_addpoint_bt_totalPoint).setBackgroundColor(Color.parseColor("#00000000"));

			if (current_click!=HRT_ADDPOINT_BT_TODAYBIRTH_IS_CLICK) {
				fragmentManager=getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				
				TodayBrMemberFragment todayBrMemberFragment=new TodayBrMemberFragment();
				transaction.replace(R.id.hrt_addpoint_fl, todayBrMemberFragment);
				transaction.commit();
				current_click=HRT_ADDPOINT_BT_TODAYBIRTH_IS_CLICK;
			}
			break;
		case R.id.hrt_addpoint_bt_totalPoint:
			imageView2.setVisibility(View.INVISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			button1.setTextColor(Color.parseColor("#FF5816"));
			button2.setTextColor(Color.parseColor("#FF5816"));
			button3.setTextColor(Color.parseColor("#FFFFFF"));
			findViewById(R.id.hrt_addpoint_bt_totalPoint).setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
			findViewById(R.id.hrt_addpoint_bt_todayBirth).setBackgroundColor(Color.parseColor("#00000000"));
			findViewById(R.id.hrt_addpoint_bt_zero).setBackgroundColor(Color.parseColor("#00000000"));

			if (current_click!=HRT_ADDPOINT_BT_TOTALPOINT_IS_CLICK) {
				fragmentManager=getSupportFragmentManager();
				transaction = fragmentManager.beginTransaction();
				// This button shows ZeroIntegraFragment, while the zero button shows
				// AllIntegraFragment.
				ZeroIntegraFragment zeroIntegral=new ZeroIntegraFragment();
				transaction.replace(R.id.hrt_addpoint_fl, zeroIntegral);
				transaction.commit();
				current_click=HRT_ADDPOINT_BT_TOTALPOINT_IS_CLICK;
			}
			break;
		case R.id.ib_search:
			currentPage = 0;	
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// The activity receives only touches that no child view consumed; the focus and token
		// checks keep hideSoftInputFromWindow from being called with nothing focused.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		
	}

	@Override
	protected void onDestroy() {
		// Undoes the addActivity call in onCreate, so the application's list does not keep a
		// destroyed activity.
		HRTApplication.getInstance().removeActivity(AddIntegralActivity.this);// 将当前页面弹出栈
		super.onDestroy();
		
	}
}
