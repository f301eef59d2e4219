/*
 * Edits how a coupon can be obtained and hands the choices back to the caller as strings, "0"
 * meaning on and "1" off. The intent extra "num" picks the mode: "2" edits only the after-consume
 * and self-giveout switches, while "1" also shows the free, full-amount-buy and point-exchange
 * switches. In mode "1", turning free on clears, disables and hides the two paid options. OK
 * returns every switch of the active mode with RESULT_OK; back returns RESULT_CANCELED with the
 * original intent.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.LogUtils;

public class CouponCreateFetchWaysActivity extends BaseActivity implements View.OnClickListener{

	private Switch isFree;						//	是否免费领取
	private Switch isAmountBuy;					//	是否全额购买
	private Switch isPointExchange;				//	是否积分兑换
	private Switch isAfterConsume;				//	是否消费后赠送
	private Switch isMerselfGiveout;			//	是否自己赠送
	private Switch isDonation;					//	是否捐赠
	/**
	 * Mode from the "num" extra; it must be present, since equals is called on it directly here
	 * and in onClick.
	 */
	private String flag;
	private Intent intents;



	private TextView tv_free,tv_amount_buy,tv_point_exchange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_create_fetch_ways);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		isFree = (Switch)findViewById(R.id.is_free);
		isAmountBuy = (Switch)findViewById(R.id.is_amount_buy);
		isPointExchange = (Switch)findViewById(R.id.is_point_exchange);
		isAfterConsume = (Switch)findViewById(R.id.is_after_consume);
		isMerselfGiveout = (Switch)findViewById(R.id.is_merself_giveout);
		tv_free= (TextView)findViewById(R.id.tv_free);
		tv_amount_buy= (TextView)findViewById(R.id.tv_amount_buy);
		tv_point_exchange= (TextView)findViewById(R.id.tv_point_exchange);
		intents= getIntent();
		flag = intents.getStringExtra("num");
		LogUtils.d("lyj", flag + "这是？");
		if (flag.equals("2")){
			Intent intent = getIntent();
			if (intent != null) {//判断意图是否存在
				Bundle data = intent.getExtras();//以Bundle类型返回Intent里面的额外数据
				// Each key read in either mode must be in the extras; exactly "0" turns the switch
				// on and any other value, such as "1", turns it off.
				if (data.getString("isAfterConsume").equals("0"))
					isAfterConsume.setChecked(true);//根据传入的值确定开关的状态，0是开，1是关
				else
					isAfterConsume.setChecked(false);

				if (data.getString("isMerselfGiveout").equals("0"))
					isMerselfGiveout.setChecked(true);
				else
					isMerselfGiveout.setChecked(false);

			}
		}else if (flag.equals("1")){
			isFree.setVisibility(View.VISIBLE);
			tv_free.setVisibility(View.VISIBLE);
			isAmountBuy.setVisibility(View.VISIBLE);
			tv_amount_buy.setVisibility(View.VISIBLE);
			isPointExchange.setVisibility(View.VISIBLE);
			tv_point_exchange.setVisibility(View.VISIBLE);

			// Registered before the stored values are applied below, so an incoming isFree of "0"
			// fires this listener and hides the two paid switches.
			isFree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if (b){
						isAmountBuy.setChecked(false);
						isPointExchange.setChecked(false);
						// Disabling stops the user from turning paid options back on while free is
						// on; turning free off re-enables them but leaves them unchecked.
						isAmountBuy.setEnabled(false);
						isPointExchange.setEnabled(false);
						isAmountBuy.setVisibility(View.INVISIBLE);
						isPointExchange.setVisibility(View.INVISIBLE);

					}else{
						isAmountBuy.setEnabled(true);
						isPointExchange.setEnabled(true);
						isAmountBuy.setVisibility(View.VISIBLE);
						isPointExchange.setVisibility(View.VISIBLE);
					}
				}
			});

			Intent intent = getIntent();
			if (intent != null) {//判断意图是否存在
				Bundle data = intent.getExtras();//以Bundle类型返回Intent里面的额外数据
				if (data.getString("isFree").equals("0"))
					isFree.setChecked(true);
				else
					isFree.setChecked(false);
				if (data.getString("isAmountBuy").equals("0"))
					isAmountBuy.setChecked(true);
				else
					isAmountBuy.setChecked(false);
				if (data.getString("isPointExchange").equals("0"))
					isPointExchange.setChecked(true);
				else
					isPointExchange.setChecked(false);
				if (data.getString("isAfterConsume").equals("0"))
					isAfterConsume.setChecked(true);
				else
					isAfterConsume.setChecked(false);
				if (data.getString("isMerselfGiveout").equals("0"))
					isMerselfGiveout.setChecked(true);
				else
					isMerselfGiveout.setChecked(false);
			}
		}


	}


	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_back:
				// Hands back the original intent, so the caller receives its own extras with
				// RESULT_CANCELED.
				setResult(RESULT_CANCELED, getIntent());
				finish();
				break;
			case R.id.btn_ok:
				// With any "num" other than "1" or "2", OK does nothing and the screen stays open.
				if (flag.equals("2")){
					Intent data = new Intent();
					// Same encoding as the input: checked gives "0", unchecked "1".
					data.putExtra("isAfterConsume",isAfterConsume.isChecked() ? "0" : "1");
					data.putExtra("isMerselfGiveout",isMerselfGiveout.isChecked() ? "0" : "1");
					setResult(RESULT_OK, data);//把结果返回给调用者
					finish();
				}else if (flag.equals("1")){
					Intent data = new Intent();
					data.putExtra("isFree",isFree.isChecked() ? "0" : "1");
					data.putExtra("isAmountBuy",isAmountBuy.isChecked() ? "0" : "1");
					data.putExtra("isPointExchange",isPointExchange.isChecked() ? "0" : "1");
					data.putExtra("isAfterConsume",isAfterConsume.isChecked() ? "0" : "1");
					data.putExtra("isMerselfGiveout",isMerselfGiveout.isChecked() ? "0" : "1");
					setResult(RESULT_OK, data);//把结果返回给调用者
					finish();
				}
				break;
			default:
				break;
		}
	}
}
