/*
 * Shows the details of a coupon the member has already claimed. onCreate sizes the image, binds
 * the views and works out the coupon ID from the saved state or the launching intent, then
 * getMyCouponSingle posts that ID with Volley. The success callback parses the reply with Gson
 * into myCouponSingle and fills the views. Later taps on the rule and merchant rows pass that same
 * object on to the next screens, so they carry data only after the reply has arrived.
 */
package com.braridex.member.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.MyCouponSingle;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @describe 优惠券详情页面
 */
public class ActivityCouponDetail extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ActivityCouponDetail.class //
			.getSimpleName();

	private ImageView iv_coupon_img;
	private LinearLayout rl_coupon_use_rule;// 使用规则页面
	private LinearLayout rl_mer_info;// 商户信息页面

	private ImageLoader mImageLoader;
	private String couponID;

	private MyCouponSingle myCouponSingle;
    private LinearLayout ll_coupon_detail_back;
    private TextView tv_title;
    private TextView tv_shop_name;
    private TextView tv_coupon_title;
    private TextView tv_coupon_info;
    private TextView tv_coupon_codenum;
    private String merchantID;
    private TextView tv_landmark;

    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the coupon ID across recreation so onCreate can fetch the same coupon again
		// without the original intent.
		outState.putString("couponID", couponID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float ratio = (float) 0.75;
		// The image height is 0.75 of the screen width, and adding 0.5 before the int cast rounds
		// to the nearest pixel, so a 1080 px wide screen gives 810.5, which becomes 810.
		int v16dp = (int) (dm.widthPixels * ratio + 0.5); // 按屏幕宽度计算图片高度(px)

		iv_coupon_img = (ImageView) findViewById(R.id.iv_coupon_img);
		// Makes the image fill the width at the computed height, giving it a fixed 4:3 box before
		// any bitmap has loaded.
		TableLayout.LayoutParams param = new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, v16dp);
		iv_coupon_img.setLayoutParams(param);
		ll_coupon_detail_back = (LinearLayout) findViewById(R.id.ll_coupon_detail_back);// 返回键
		ll_coupon_detail_back.setOnClickListener(this);//
		rl_coupon_use_rule = (LinearLayout) findViewById(R.id.rl_coupon_use_rule);// 使用规则
		rl_coupon_use_rule.setOnClickListener(this);
        rl_mer_info = (LinearLayout) findViewById(R.id.rl_mer_info);// 商户信息
        rl_mer_info.setOnClickListener(this);

        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);// 商户名称
        tv_coupon_title = (TextView) findViewById(R.id.tv_coupon_title);// 优惠券名称
        tv_coupon_info = (TextView) findViewById(R.id.tv_coupon_info);// 优惠券信息
        tv_coupon_codenum = (TextView) findViewById(R.id.tv_coupon_codenum);// 优惠券编号
        tv_title = (TextView) findViewById(R.id.tv_title);// 标题
        tv_landmark = (TextView) findViewById(R.id.tv_landmark);// 地标

		mImageLoader = ImageLoader.getInstance(ActivityCouponDetail.this);

		// A restored instance takes the ID from the bundle written in onSaveInstanceState; a first
		// launch reads the "couponID" extra instead.
		if (savedInstanceState != null) {
			// 从savedInstanceState中恢复couponID
			couponID = savedInstanceState.getString("couponID");
		} else {
			// 初次进入Activity
			Intent intent = getIntent();
			couponID = intent.getStringExtra("couponID");
		}
		// Every creation, including one after a rotation, starts a new network fetch.
		getMyCouponSingle();
	}

	/**
	 *
	 * @describe coupon/myCouponListSingle 获取已领取优惠券的详情数据
	 */
	private void getMyCouponSingle() {

		VolleySingleton volleySingleton = VolleySingleton
				.getInstance(ActivityCouponDetail.this);
		volleySingleton.getRequestQueue();

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					// Reads the envelope first: "status" equal to "1" means success, and any other
					// value shows the server's "message" as a toast.
					String status = response.getString("status");
					String message = response.getString("message");
					if (status.equals("1")) {

						hideProgressDialog();
						// "couponSingle" is read as a string and handed to Gson, which maps it
						// onto the MyCouponSingle fields.
						String strCouponSingle = response.getString("couponSingle");
						Gson gson = new Gson();
						myCouponSingle = new MyCouponSingle();
						myCouponSingle = gson.fromJson(strCouponSingle,
								MyCouponSingle.class);
						String couponImgUrl = myCouponSingle.getCouponImgUrl();// 优惠券的图片
						String couponInfo = myCouponSingle.getCouponInfo();// 优惠券的信息
						String couponTitle = myCouponSingle.getCouponTitle();// 优惠券的标题
						myCouponSingle.getCouponUseRule();// 优惠券的使用规则
						myCouponSingle.getEndTime();
                        // merchantID is kept in a field rather than a local variable, so it
                        // remains set on the activity after the callback returns.
                        merchantID = myCouponSingle.getMerchantID();// 哪个商家的优惠券
                        String merchantName = myCouponSingle.getMerchantName();// 商家名称
						myCouponSingle.getMerInfoDetal();// 商家信息
						myCouponSingle.getStartTime();// 优惠券使用的开始时间
                         String codeNum = myCouponSingle.getCodeNum();// 优惠券编号
                        String landMark = myCouponSingle.getLandMark();// 地标
                        // An empty image URL skips the loader and leaves the image view with
                        // whatever the layout provides.
                        if (!"".equals(couponImgUrl)) {
                            mImageLoader.DisplayImage(couponImgUrl, iv_coupon_img, false);
                        }
                        tv_shop_name.setText(merchantName);
                        tv_coupon_title.setText(couponTitle);
                        tv_coupon_info.setText(couponInfo);
                        // The landmark is shown in brackets with a store suffix, so "X" becomes
                        // "(X店)".
                        tv_landmark.setText("(" + landMark + "店)");
                        tv_coupon_codenum.setText("编号："+codeNum);
                        tv_coupon_codenum.setTextColor(Color.RED);

					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This call also runs after a JSONException, so the progress dialog is dismissed
				// even when the reply cannot be parsed.
				hideProgressDialog();
			}
		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Any Volley failure, such as a timeout or an HTTP error, ends up here with the
				// same generic poor-connection toast.
				hideProgressDialog();
				System.out.println("error");
				Toast.makeText(getApplicationContext(), "网络连接不佳",
						Toast.LENGTH_LONG).show();
			}
		};

		try {
			JSONObject jsonRequest = new JSONObject();

			// The request body carries only the coupon ID; if the ID is null, the key is left out
			// of the body.
			jsonRequest.put("couponID", couponID);
			volleySingleton
					.addJsonObjectRequest(
							listener,
							errorlistener,
							jsonRequest,
							"https://mpos.payments.example/CubeMPOSConsole/member/coupon1/myCouponListSingle.do");// 获取优惠券详情请求接口
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
        Intent intent;
		switch (v.getId()) {
			case R.id.ll_coupon_detail_back:// 返回
					finish();
			break;
			case R.id.rl_coupon_use_rule:// 使用规则界面
                intent = new Intent(ActivityCouponDetail.this, CouponUseRule.class);
				Bundle bundle = new Bundle();
				// The rule screen receives the whole loaded coupon as a Serializable, along with a
				// FROM value of "mycoupon" that marks which screen it came from.
				bundle.putSerializable("myCouponSingle", myCouponSingle);
				intent.putExtra("FROM","mycoupon");
				intent.putExtras(bundle);
				startActivity(intent);
				break;
            case R.id.rl_mer_info:// 商家信息界面
                intent = new Intent(ActivityCouponDetail.this, MerInfoActivity.class);
                Bundle bundle2 = new Bundle();
                // The merchant screen gets the same coupon object but no FROM extra.
                bundle2.putSerializable("myCouponSingle", myCouponSingle);
                intent.putExtras(bundle2);
                startActivity(intent);
			break;
        }

	}
}
