/*
 * Member screen with three tabs (history, today, current) that swap fragments inside one
 * FrameLayout, plus header buttons for back, search and adding a member. init shows the history
 * fragment and styles its button; each tab click restyles all three buttons and replaces the
 * fragment only when the tab changes, tracked by current_click. Adding a member is gated by the
 * permission string read from SharedPreferences at creation. The activity registers with
 * HRTApplication in onCreate and unregisters in onDestroy.
 */
package com.braridex.member.activity;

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
import com.braridex.common.util.CommonUtil;
import com.braridex.member.fragment.OwnMemberFragment;
import com.braridex.member.fragment.RecentMemberFragment;
import com.braridex.member.fragment.TodayMemberFragment;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

public class SearchMemberActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Refers to this activity and is used as the Context when starting the add-member screen.
	 */
	private SearchMemberActivity instance = this;

	protected static final String TAG = SearchMemberActivity.class
			.getSimpleName();

	/**
	 * 获取头部控件
	 */
	private LinearLayout ibBack;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView hrt_add_member;
	private ImageView ib_search;
	private FrameLayout frameLayout;
	/**
	 * Static and public, so other code can reach the count label; each new instance overwrites it
	 * in init, and it keeps the view of the last instance created.
	 */
	public static TextView tv_count;
	private InputMethodManager manager;
	/**
	 * 历史 当日 现场 跳转界面
	 */
	private static final int HRT_QUERYMEM_BT_HISTORY_IS_CLICK = 1;// 获取历史会员
	private static final int HRT_QUERYMEM_BT_TODAY_IS_CLICK = 2; // 查询当日会员
	private static final int HRT_QUERYMEM_BT_CURRENT_IS_CLICK = 3;// 现场新增获取
	/**
	 * Starts at the history tab, matching the fragment placed by init.
	 */
	private int current_click = HRT_QUERYMEM_BT_HISTORY_IS_CLICK;
	private String merchantID;
	private String permission;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_member);
		HRTApplication.getInstance().addActivity(this);
		merchantID = SharedPreferencesUtil.getInstance(this).getKey(
				"merchantID");
		// Read once here, so a permission change is only seen by a newly created activity.
		permission = SharedPreferencesUtil.getInstance(this).getKey(
				"permission");
		init();
	}

	private void init() {
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		ib_search = (ImageView) findViewById(R.id.ib_search);
		ib_search.setOnClickListener(this);
		tv_count = (TextView) findViewById(R.id.tv_count);
		imageView1 = (ImageView) findViewById(R.id.hrt_querymem_vertial_line);
		imageView2 = (ImageView) findViewById(R.id.hrt_querymem_vertial_line2);
		hrt_add_member = (ImageView) findViewById(R.id.hrt_add_member);
		hrt_add_member.setOnClickListener(this);
		findViewById(R.id.hrt_querymem_bt_current).setOnClickListener(this);
		findViewById(R.id.hrt_querymem_bt_history).setOnClickListener(this);
		findViewById(R.id.hrt_querymem_bt_today).setOnClickListener(this);
		// Kept for onTouchEvent, which hides the soft keyboard.
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));
		frameLayout = (FrameLayout) findViewById(R.id.hrt_querymem_fl);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Uses replace, so a recreated activity drops any restored fragment and shows the history
		// tab, matching the button state set below.
		transaction.replace(R.id.hrt_querymem_fl, new OwnMemberFragment());
		((Button) findViewById(R.id.hrt_querymem_bt_history))
				.setTextColor(Color.parseColor("#FFFFFF"));
		((Button) findViewById(R.id.hrt_querymem_bt_today))
				.setTextColor(Color.parseColor("#FF5816"));
		((Button) findViewById(R.id.hrt_querymem_bt_current))
				.setTextColor(Color.parseColor("#FF5816"));

		// Divider visibility follows the selected tab: history hides the first line and shows the
		// second, today hides both, current shows the first and hides the second.
		imageView1.setVisibility(View.INVISIBLE);
		imageView2.setVisibility(View.VISIBLE);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		// 跳转到查询会员页面
		case R.id.ib_search:
			Intent intent = new Intent(this, FindActivity.class);
			startActivity(intent);
			break;
		// 增加会员
		case R.id.hrt_add_member:
			// Adding is allowed when CommonUtil.regex accepts the permission string for this
			// feature name, or when the permission is exactly "-"; otherwise a toast refuses.
			if (CommonUtil.regex("会员管理增加会员", permission) || "-".equals(permission)) {
				Intent intentincrease = new Intent(instance,
						IncreaseMembershipActivity.class);
				startActivity(intentincrease);
			} else {
				ToastUtil.shortShow(this, "您没有此权限");
			}
			break;
		// 点击跳转到历史会员
		case R.id.hrt_querymem_bt_history:

			// Restyling runs even when the tab is already selected: the chosen button gets white
			// text and its drawable, the others orange text and a transparent background.
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.hrt_querymem_bt_current))
					.setTextColor(Color.parseColor("#FF5816"));
			((Button) findViewById(R.id.hrt_querymem_bt_today))
					.setTextColor(Color.parseColor("#FF5816"));
			((Button) findViewById(R.id.hrt_querymem_bt_history))
					.setTextColor(Color.parseColor("#FFFFFF"));
			findViewById(R.id.hrt_querymem_bt_history).setBackgroundResource(
					R.drawable.hrt_consume_searchbtn1);
			findViewById(R.id.hrt_querymem_bt_current).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_today).setBackgroundColor(
					Color.parseColor("#00000000"));
			// Clicking the current tab again keeps the existing fragment and its state instead of
			// creating a new one.
			if (current_click != HRT_QUERYMEM_BT_HISTORY_IS_CLICK) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.hrt_querymem_fl,
						new OwnMemberFragment());
				fragmentTransaction.commit();
				current_click = HRT_QUERYMEM_BT_HISTORY_IS_CLICK;
			}
			break;
		case R.id.hrt_querymem_bt_today:
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.hrt_querymem_bt_current))
					.setTextColor(Color.parseColor("#FF5816"));
			((Button) findViewById(R.id.hrt_querymem_bt_today))
					.setTextColor(Color.parseColor("#FFFFFF"));
			((Button) findViewById(R.id.hrt_querymem_bt_history))
					.setTextColor(Color.parseColor("#FF5816"));
			findViewById(R.id.hrt_querymem_bt_today).setBackgroundResource(
					R.drawable.hrt_consume_searchbtn2);
			findViewById(R.id.hrt_querymem_bt_history).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_current).setBackgroundColor(
					Color.parseColor("#00000000"));
			// Same guard as the history tab, using the today constant.
			if (current_click != HRT_QUERYMEM_BT_TODAY_IS_CLICK) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.hrt_querymem_fl,
						new TodayMemberFragment());
				fragmentTransaction.commit();
				current_click = HRT_QUERYMEM_BT_TODAY_IS_CLICK;
			}
			break;
		case R.id.hrt_querymem_bt_current:
			imageView1.setVisibility(View.VISIBLE);
			imageView2.setVisibility(View.INVISIBLE);
			((Button) findViewById(R.id.hrt_querymem_bt_current))
					.setTextColor(Color.parseColor("#FFFFFF"));
			((Button) findViewById(R.id.hrt_querymem_bt_today))
					.setTextColor(Color.parseColor("#FF5816"));
			((Button) findViewById(R.id.hrt_querymem_bt_history))
					.setTextColor(Color.parseColor("#FF5816"));
			findViewById(R.id.hrt_querymem_bt_current).setBackgroundResource(
					R.drawable.hrt_consume_searchbtn3);
			findViewById(R.id.hrt_querymem_bt_history).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_today).setBackgroundColor(
					Color.parseColor("#00000000"));
			// Same guard, for the current tab's fragment.
			if (current_click != HRT_QUERYMEM_BT_CURRENT_IS_CLICK) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
				fragmentTransaction.replace(R.id.hrt_querymem_fl,
						new RecentMemberFragment());
				fragmentTransaction.commit();
				current_click = HRT_QUERYMEM_BT_CURRENT_IS_CLICK;
			}
			break;
		default:
			break;

		}
	}

	// 点击空白部分 隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here, so the keyboard hides on taps over
		// empty areas; the focus checks avoid calling the manager with no focused window.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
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

		// Undoes the addActivity call from onCreate before the framework tears the activity down.
		HRTApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
