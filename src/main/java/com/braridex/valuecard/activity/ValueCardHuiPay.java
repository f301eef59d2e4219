/*
 * Hosts two order lists, the member orders and the HYB orders, in one frame as swappable
 * fragments, with shared filters for a date range and an order code. The filter state is kept in
 * public static fields. `startDate` and `endDate` hold zero-padded yyyy-MM-dd strings, and `flag`
 * is 0 once a range is confirmed and 1 after a reset or tab switch. Picking a date records both
 * the string and its epoch millis. When both ends are set and in order, the picker clicks the
 * confirm button itself, which clears the visible fragment's lists and calls its `doSearch("")`.
 * Typing an order code and pressing the search action or button calls `doSearch(code)` on
 * whichever fragment is visible.
 */
package com.braridex.valuecard.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.valuecard.fragment.HybHuiOderFragment;
import com.braridex.valuecard.fragment.MemberHuiOrderFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ValueCardHuiPay extends FragmentActivity implements View.OnClickListener
{
	private FrameLayout hrt_fl_querymem;
	private LinearLayout ib_back;
	private EditText time_end,time_start,et_order_code;
    private TextView btn_sures,add_dispaly_goods_integral,reset;
    /**
     * These static views are assigned in `onCreate` and can be reached from other classes.
     * `tv_allcount` and `all_count` both point at the same R.id.tv_allcount view.
     */
    public static TextView tv_allcount, tv_hybpay_all,all_count,all_number;
	private Button btn_hyb_oder, btn_member_oder;
	private RelativeLayout rl_hyb_huiorder;
	private LinearLayout ll_hyb_show;
	private View view_1,view_2;
	/**
	 * Parses the picker text, which is not zero-padded. Numeric fields still parse, so a month
	 * written as 3 reads the same as 03.
	 */
	private SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
    private Calendar calendar;
    private Date timeDate;
    /**
     * Set to the current time on every date pick.
     */
    long timeDates;
	//yyyy-MM-dd形式的起止日期
    public static String endDate = null,startDate = null;
	//日期筛选标志，确认起止日期后为0，重置或切换后为1
    public static int flag = 0;
    private Date startTimeDate, endTimeDate;
	/**
	 * Epoch millis of the picked start and end dates, where 0 means that end has not been picked.
	 * The picker's order check depends on this sentinel.
	 */
	long srartTime, endTime;
	private MemberHuiOrderFragment memberHuiOrderFragment;
	private HybHuiOderFragment hybHuiOderFragment;
    private ImageView imageView1;
	/**
	 * Last text taken from the order-code box.
	 */
	private String code;
	private String flags;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_valuevard_huipay);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
		tv_allcount = (TextView) findViewById(R.id.tv_allcount);
		tv_hybpay_all = (TextView) findViewById(R.id.tv_hybpay_all);
		rl_hyb_huiorder = (RelativeLayout) findViewById(R.id.rl_hyb_huiorder);
		ll_hyb_show  =  (LinearLayout)findViewById(R.id.ll_hyb_show);
		view_1 = findViewById(R.id.view_1);
        view_2 = findViewById(R.id.view_2);
        reset = (TextView)findViewById(R.id.btn_reset);
        reset.setOnClickListener(this);
        time_start = (EditText) findViewById(R.id.time_start);
		time_start.setOnClickListener(this);
        time_end = (EditText) findViewById(R.id.time_end);
		time_end.setOnClickListener(this);

		all_count = (TextView) findViewById(R.id.tv_allcount);
		all_number = (TextView) findViewById(R.id.all_number);
        btn_sures = (TextView) findViewById(R.id.btn_sures);
		btn_sures.setOnClickListener(this);
		hrt_fl_querymem = (FrameLayout) findViewById(R.id.hrt_fl_querymember);
		add_dispaly_goods_integral = (TextView) findViewById(R.id.add_dispaly_goods_integral);
		add_dispaly_goods_integral.setOnClickListener(this);
		et_order_code = (EditText) findViewById(R.id.et_order_code);
		imageView1 = (ImageView) findViewById(R.id.hrt_querymem_vertial_line);
		btn_member_oder = (Button) findViewById(R.id.btn_member_oder);
        btn_member_oder.setOnClickListener(this);
        btn_hyb_oder = (Button) findViewById(R.id.btn_hyb_oder);
        btn_hyb_oder.setOnClickListener(this);
		// Hidden at first and shown when either tab button is pressed.
		rl_hyb_huiorder.setVisibility(View.GONE);
		// Starts with no confirmed date range.
		flag = 1;
		memberHuiOrderFragment = new MemberHuiOrderFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The member tab is shown first. The HYB fragment is only created when its tab is chosen.
		transaction.replace(R.id.hrt_fl_querymember, memberHuiOrderFragment);
		((Button)findViewById(R.id.btn_member_oder)).setTextColor(Color.parseColor("#FFFFFF"));
        ((Button)findViewById(R.id.btn_hyb_oder)).setTextColor(Color.parseColor("#FF5816"));
		transaction.commit();
		et_order_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int id, KeyEvent event) {
				// Any editor action on the order-code box runs the search. Returning false lets
				// the default IME handling continue.
				search();
				return false;
			}
		});
    }

	private void search(){
		//输入搜索的内容
		code = et_order_code.getText().toString();
		// When the member fragment is not visible, the search goes to `hybHuiOderFragment`, so
		// that tab must have been opened once to create it.
		if (memberHuiOrderFragment.isVisible()){
			memberHuiOrderFragment.doSearch(code);
		}
		else {
			hybHuiOderFragment.doSearch(code);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				finish();
				break;
			case R.id.btn_reset:

				// Clears both the date strings and the millis. The next pick then has nothing to
				// compare against and will not auto-confirm until both ends are chosen again.
				// After that, the visible fragment's lists are emptied and it reloads with an
				// empty code.
				flag = 1;
				startDate = null;
				endDate = null;
				srartTime = 0;
				endTime = 0;
				time_start.setHint("起始时间");
				time_start.setText("");
				time_end.setHint("结束时间");
				time_end.setText("");

				if (memberHuiOrderFragment.isVisible()) {
					memberHuiOrderFragment.memberHuiorderAdapter.listBean.clear();
					memberHuiOrderFragment.listMember.clear();
					memberHuiOrderFragment.memberHuiorderAdapter.notifyDataSetChanged();

					memberHuiOrderFragment.doSearch("");
				} else {
					hybHuiOderFragment.memberHuiorderAdapter.listBean.clear();
					hybHuiOderFragment.listMember.clear();
					hybHuiOderFragment.memberHuiorderAdapter.notifyDataSetChanged();

					hybHuiOderFragment.doSearch("");
				}

				break;
			case R.id.add_dispaly_goods_integral:
				search();
				break;
			case R.id.time_start: {
				showTimeDialog(time_start);
				break;
			}

			case R.id.time_end: {
				showTimeDialog(time_end);
				break;
			}
			case R.id.btn_sures: {
				// Does nothing until both dates are picked. Setting `flag` to 0 marks the range as
				// confirmed before the visible fragment is cleared and reloaded.
				if (startDate != null && endDate != null) {
					flag = 0;
					if (memberHuiOrderFragment.isVisible()) {
						memberHuiOrderFragment.memberHuiorderAdapter.listBean.clear();
						memberHuiOrderFragment.listMember.clear();
						memberHuiOrderFragment.memberHuiorderAdapter.notifyDataSetChanged();

						memberHuiOrderFragment.doSearch("");
					} else {
						hybHuiOderFragment.memberHuiorderAdapter.listBean.clear();
						hybHuiOderFragment.listMember.clear();
						hybHuiOderFragment.memberHuiorderAdapter.notifyDataSetChanged();

						hybHuiOderFragment.doSearch("");
					}
				}
			}
			break;
			
	        case R.id.btn_member_oder:
	            //会员支付界面显示
                imageView1.setVisibility(View.VISIBLE);
                rl_hyb_huiorder.setVisibility(View.VISIBLE);
                ll_hyb_show.setVisibility(View.VISIBLE);
                view_1.setVisibility(View.VISIBLE);
        		view_2.setVisibility(View.VISIBLE);
                //如果里面有内容,就清空内容
        	    flag = 1;
        	    //时间hint
        	    time_start.setHint("起始时间");
        		time_start.setText("");
        		time_end.setHint("结束时间");
        		time_end.setText("");
        		//输入框的hint内容
        		et_order_code.setHint("联系方式/订单号（后4位）");
        		startDate = null;
        		endDate = null;
        		srartTime = 0;
        		endTime = 0;
        		
	            ((Button)findViewById(R.id.btn_member_oder)).setTextColor(Color.parseColor("#FFFFFF"));
	            ((Button)findViewById(R.id.btn_hyb_oder)).setTextColor(Color.parseColor("#FF5816"));
	            findViewById(R.id.btn_member_oder).setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
	            findViewById(R.id.btn_hyb_oder).setBackgroundColor(Color.parseColor("#00000000"));
        		
	            FragmentManager fragmentManager1 = getSupportFragmentManager();
	            FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
	            // Reuses the same member fragment instance. Because `commit()` only schedules the
	            // transaction, the `isVisible` check below still sees the state from before the
	            // switch. The reload there therefore runs only when the member tab was already
	            // showing.
	            transaction1.replace(R.id.hrt_fl_querymember, memberHuiOrderFragment);
	            transaction1.commit();
				if (memberHuiOrderFragment.isVisible()){
                	memberHuiOrderFragment.memberHuiorderAdapter.listBean.clear();
                	memberHuiOrderFragment.listMember.clear();
                	memberHuiOrderFragment.memberHuiorderAdapter.notifyDataSetChanged();

					memberHuiOrderFragment.doSearch("");
				}

	            break;
	        case R.id.btn_hyb_oder:
	        {
				//汇订单
	            imageView1.setVisibility(View.VISIBLE);
	            rl_hyb_huiorder.setVisibility(View.VISIBLE);
	            view_1.setVisibility(View.VISIBLE);
	    		view_2.setVisibility(View.VISIBLE);
	            // The HYB tab also clears any typed order code.
	            et_order_code.setHint("订单号（后4位）");
	            et_order_code.setText("");
				//如果里面有内容,就清空内容
				flag = 1;
				time_start.setHint("起始时间");
				time_start.setText("");
				time_end.setHint("结束时间");
				time_end.setText("");
				startDate = null;
				endDate = null;
				srartTime = 0;
				endTime = 0;

	            ll_hyb_show.setVisibility(View.VISIBLE);
	            ((Button)findViewById(R.id.btn_hyb_oder)).setTextColor(Color.parseColor("#FFFFFF"));
	            ((Button)findViewById(R.id.btn_member_oder)).setTextColor(Color.parseColor("#FF5816"));
	            findViewById(R.id.btn_hyb_oder).setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
	            findViewById(R.id.btn_member_oder).setBackgroundColor(Color.parseColor("#00000000"));
	            FragmentManager fragmentManager = getSupportFragmentManager();
	            FragmentTransaction transaction = fragmentManager.beginTransaction();
				// A fresh HYB fragment is made on each selection, so its lists start empty. It is
				// not yet added when `isVisible` is checked below, so that `doSearch` call is
				// skipped.
				hybHuiOderFragment = new HybHuiOderFragment();
				transaction.replace(R.id.hrt_fl_querymember, hybHuiOderFragment);
	            transaction.commit();
				if (hybHuiOderFragment.isVisible()){

					hybHuiOderFragment.doSearch("");

				}

	        }
	        break;
	        
			default:
				break;
		}
	}

	/**
	 * 弹出日期选择框，并把所选日期写入输入框和起止日期
	 */
	@SuppressWarnings("deprecation")
	public void showTimeDialog(final EditText ed_tText) {
		// The dialog opens on today's date each time.
		calendar = Calendar.getInstance();
		DatePickerDialog datePicker = new DatePickerDialog(ValueCardHuiPay.this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {

				timeDate = new Date(System.currentTimeMillis());
				timeDates = timeDate.getTime();

				// The field shows the date without padding. `startDate` and `endDate` below are
				// zero-padded: the picker's 0-based month 2 with day 5 becomes "-03-05" there but
				// "-3-5" in the field.
				ed_tText.setText(year+"-"+(month + 1)+"-"+day);
				if(ed_tText.getId() == R.id.time_start) {

					// Month and day values from 1 to 9 get a leading "0", and values above 9 are
					// used as they are.
					if (month+1 > 9) {
						if (day > 9) {
							startDate = year + "-" + (month + 1) + "-" + day;

						} else {
							startDate = year + "-" + (month + 1) + "-" + "0" + day;
						}
					}else{
						if (day > 9) {
							startDate = year + "-" + "0"+(month + 1) + "-" + day;

						} else {
							startDate = year + "-" + "0"+(month + 1) + "-" + "0" + day;
						}
					}
					try {
						// Reads the field text back into millis so it can be compared with the end
						// date.
						startTimeDate = sdf.parse(time_start.getText().toString().trim());
						srartTime = startTimeDate.getTime();

						// The check happens only once an end date exists. A start later than the
						// end shows a toast and leaves the range unconfirmed. Equal or earlier
						// dates click confirm, which runs the btn_sures branch and reloads the
						// list.
						if (endTime != 0){
							if (srartTime > endTime){
								Toast.makeText(ValueCardHuiPay.this,"起始时间不能大于截止时间",Toast.LENGTH_SHORT).show();
							}else {
								btn_sures.performClick();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (ed_tText.getId() == R.id.time_end) {

					if (month+1 > 9) {
						if (day > 9) {
							endDate = year + "-" + (month + 1) + "-" + day;

						} else {
							endDate = year + "-" + (month + 1) + "-" + "0" + day;
						}
					}
					else{
						if (day > 9) {
							endDate = year + "-"+"0"+ (month + 1) + "-" + day;

						} else {
							endDate = year + "-"+"0"+ (month + 1) + "-" + "0" + day;
						}
					}
					try {
						endTimeDate = sdf.parse(time_end.getText().toString().trim());
						endTime = endTimeDate.getTime();
						// This mirrors the start-date check. Picking the end first only stores it,
						// and confirmation waits for a start date.
						if (srartTime != 0) {

							if (endTime < srartTime){
								Toast.makeText(ValueCardHuiPay.this,"截止时间不能小于起始时间",Toast.LENGTH_SHORT).show();
							}else {
								btn_sures.performClick();
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }

	@Override
	protected void onDestroy() {
		HRTApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
