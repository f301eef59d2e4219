/*
 * Shows one member's records in three tabs (consumption, member details and points) by swapping
 * fragments inside a single FrameLayout. onCreate reads the member id and alias from the launching
 * Intent, then init wires the buttons and opens the details tab. onClick restyles the tab buttons,
 * header row and dividers and replaces the container's fragment. The details fragment is one
 * instance kept in a field, while the other two are created anew on each click. Leaving by the
 * back control or the system back key returns that fragment's user name to the caller with
 * RESULT_OK.
 */
package com.braridex.member.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.fragment.ConsumRecordFragment;
import com.braridex.member.fragment.MemberDetailFragment;
import com.braridex.member.fragment.ScoreRecordFragment;

public class MemberRecordActivity extends FragmentActivity implements
		View.OnClickListener {

	/**
	 * Static, so the value lives on the class rather than on this activity and is overwritten by
	 * each launch; getStringExtra gives null when the extra is absent.
	 */
	public static String memberId; // 会员id
	/**
	 * Tab buttons: 1 opens consumption records, 2 member details, 3 points records.
	 */
	private Button button1, button2, button3;
	private MemberDetailFragment memberDetailFragment;
	private LinearLayout ibBack;
	private FrameLayout frameLayout;
	private RelativeLayout relativeLayout;
	private TextView textView1, textView2, textView3;
	/**
	 * Vertical dividers whose visibility each tab case sets separately: only imageView2 shows on
	 * the details tab, only imageView1 on the points tab, and neither on the consumption tab.
	 */
	private ImageView imageView1, imageView2;
	private ViewPager mViewPager;
	private String alias, name;
	private View v_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_record);
		HRTApplication.getInstance().addActivity(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		
		Intent intent = getIntent();
		if (intent != null) {
			memberId = intent.getStringExtra("memberId");
			alias = intent.getStringExtra("alias");
		}
		// After a configuration change the FragmentManager restores whatever fragment sat in the
		// container, so a restored MemberDetailFragment is reused; the back handlers read the user
		// name from this field, so it must point at the instance actually shown.
		Fragment shown = getSupportFragmentManager().findFragmentById(R.id.hrt_querymem_fl_meminfo);
		if (shown instanceof MemberDetailFragment) {
			memberDetailFragment = (MemberDetailFragment) shown;
		} else {
			memberDetailFragment = new MemberDetailFragment();
		}
		init();
	}

	private void init() {
		v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.GONE);
		textView1 = (TextView) findViewById(R.id.hrt_querymem_tv_amount);
		textView2 = (TextView) findViewById(R.id.hrt_querymem_tv_name);
		textView3 = (TextView) findViewById(R.id.hrt_querymem_tv_cosumetime);
		imageView1 = (ImageView) findViewById(R.id.hrt_vertial1);
		imageView2 = (ImageView) findViewById(R.id.hrt_vertial2);
		relativeLayout = (RelativeLayout) findViewById(R.id.hrt_querymem_rl_title);
		button1 = (Button) findViewById(R.id.hrt_querymem_bt_consumeinfo);
		button2 = (Button) findViewById(R.id.hrt_querymem_bt_meminfo);
		button3 = (Button) findViewById(R.id.hrt_querymem_bt_pointinfo);
		frameLayout = (FrameLayout) findViewById(R.id.hrt_querymem_fl_meminfo);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		FragmentManager fragmentManager1 = getSupportFragmentManager();
		FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
		// Skipped when the reused fragment is already attached, in which case the transaction
		// commits with no operations.
		if (!memberDetailFragment.isAdded()) {
			transaction1.replace(R.id.hrt_querymem_fl_meminfo, memberDetailFragment);
		}
		// Details tab styling: no header row or divider line, white text on this button and
		// #FF5816 on the others, the same values the bt_meminfo case in onClick applies.
		relativeLayout.setVisibility(View.GONE);
		imageView1.setVisibility(View.INVISIBLE);
		button1.setTextColor(Color.parseColor("#FF5816"));
		button2.setTextColor(Color.parseColor("#FFFFFF"));
		button3.setTextColor(Color.parseColor("#FF5816"));
		transaction1.commit();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Packs the details fragment's user name under key name and finishes with RESULT_OK, the
		// same result onBackPressed sends.
		case R.id.ib_back:
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("name", memberDetailFragment.getUserName());
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.hrt_querymem_bt_consumeinfo:
			// Consumption tab: shows the header row labelled with merchant-name and amount
			// columns, gives this button white text and its own background drawable, and clears
			// the other two buttons' backgrounds to fully transparent.
			v_line.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			textView1.setText(R.string.merchant_name);
			textView2.setText(R.string.amount1);
			button1.setTextColor(Color.parseColor("#FFFFFF"));
			button2.setTextColor(Color.parseColor("#FF5816"));
			button3.setTextColor(Color.parseColor("#FF5816"));
			findViewById(R.id.hrt_querymem_bt_consumeinfo).setBackground(
					getResources().getDrawable(R.drawable.hrt_consume_searchbtn2));
			findViewById(R.id.hrt_querymem_bt_meminfo).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_pointinfo).setBackgroundColor(
					Color.parseColor("#00000000"));

			FragmentManager fragmentManager = getSupportFragmentManager();
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.INVISIBLE);

			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// A new ConsumRecordFragment on every click, so whatever it loaded is not kept when
			// the user switches away and back; replace also removes the details fragment from the
			// container.
			transaction.replace(R.id.hrt_querymem_fl_meminfo,
					new ConsumRecordFragment());
			transaction.commit();
			break;
		case R.id.hrt_querymem_bt_meminfo:
			v_line.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			button1.setTextColor(Color.parseColor("#FF5816"));
			button2.setTextColor(Color.parseColor("#FFFFFF"));
			button3.setTextColor(Color.parseColor("#FF5816"));
			findViewById(R.id.hrt_querymem_bt_meminfo).setBackground(
					getResources().getDrawable(R.drawable.hrt_consume_searchbtn1));
			findViewById(R.id.hrt_querymem_bt_consumeinfo).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_pointinfo).setBackgroundColor(
					Color.parseColor("#00000000"));
			FragmentManager fragmentManager1 = getSupportFragmentManager();
			imageView1.setVisibility(View.INVISIBLE);
			imageView2.setVisibility(View.VISIBLE);
			FragmentTransaction transaction1 = fragmentManager1
					.beginTransaction();
			// Puts back the single MemberDetailFragment held since onCreate, so getUserName on the
			// back path reads from the instance the user last saw.
			transaction1.replace(R.id.hrt_querymem_fl_meminfo,
					memberDetailFragment);
			transaction1.commit();
			break;
		case R.id.hrt_querymem_bt_pointinfo:
			// Points tab: shows the header row labelled with operation and points columns, gives
			// this button white text and its own background drawable, and makes the others
			// transparent.
			v_line.setVisibility(View.VISIBLE);
			button1.setTextColor(Color.parseColor("#FF5816"));
			button2.setTextColor(Color.parseColor("#FF5816"));
			button3.setTextColor(Color.parseColor("#FFFFFF"));
			relativeLayout.setVisibility(View.VISIBLE);
			textView1.setText(R.string.operation);
			textView2.setText(R.string.points);
			imageView2.setVisibility(View.INVISIBLE);
			imageView1.setVisibility(View.VISIBLE);
			findViewById(R.id.hrt_querymem_bt_pointinfo).setBackground(
					getResources().getDrawable(R.drawable.hrt_consume_searchbtn3));
			findViewById(R.id.hrt_querymem_bt_consumeinfo).setBackgroundColor(
					Color.parseColor("#00000000"));
			findViewById(R.id.hrt_querymem_bt_meminfo).setBackgroundColor(
					Color.parseColor("#00000000"));

			FragmentManager fragmentManager2 = getSupportFragmentManager();
			FragmentTransaction transaction2 = fragmentManager2
					.beginTransaction();
			// Created anew on each click, like the consumption fragment, so no list state survives
			// a tab switch.
			transaction2.replace(R.id.hrt_querymem_fl_meminfo,
					new ScoreRecordFragment());
			transaction2.commit();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from the application-wide list that onCreate added it to.
		HRTApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	    // Sends the same name result as the ib_back case before the activity closes.
	    Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("name", memberDetailFragment.getUserName());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
		super.onBackPressed();
	}
}
