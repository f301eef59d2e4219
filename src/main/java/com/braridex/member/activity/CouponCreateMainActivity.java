/*
 * Lets a merchant create a coupon, edit an unpublished one, or view and stop a published one, with
 * the mode taken from the launching intent's "from" extra. ADD seeds default values into the
 * coupon Bundle, while NO_PUBLISH and ALREADY_PUBLISH load the coupon's details from the server by
 * couponID. That Bundle is the shared state. Server details and the results of the fetch-ways and
 * use-rules screens are merged into it, and the summary methods and the upload read from it.
 * Network callbacks and the background upload thread report back through the handler, which hides
 * the progress dialog and then redraws, shows a toast or finishes. Publishing first checks the
 * merchant's audit status and only then calls submit.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.utils.Utils;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.volley.HttpRequest;
import com.braridex.member.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponCreateMainActivity extends BaseActivity implements View.OnClickListener {
	
	protected static final int CHOOSE_PICTURE = 13;
	protected static final int CROP = 12;
	private static final int CROP_PICTURE = 14;// 裁剪图片
	/**
	 * Request codes for the fetch-ways and use-rules screens; on RESULT_OK the extras they return
	 * are merged into coupon.
	 */
	private static final int GET_FETCH_WAYS = 15;
	private static final int GET_USE_RULES = 16;
	/**
	 * Handler message codes; the handler also matches 0, which finishes, and 1, which sendRequest
	 * sends when the upload throws.
	 */
	private static final int MSG_COUPON_SUBMIT_SUCCESS = 1006;
	private static final int MSG_DELETE_COUPON = 1002;
	private static final int MSG_FOBBIDEN_COUPON = 1008;
	private static final int MSG_GOT_COUPON_DETAILS = 1001;
	private static final int MSG_LOAD_COUPON_IMG_IOEXCEPTION = 1005;
	private static final int MSG_LOAD_COUPON_IMG_SUCCESS = 1003;
	private static final int MSG_LOAD_COUPON_IMG_WRONGURL = 1004;
	
	protected static final int TAKE_PICTURE = 11;
	/**
	 * Message code for the end-date update reply; the handler treats arg1 of -1 as a network
	 * failure and otherwise parses the JSON string stored under "json".
	 */
	private static final int UPDATE_END_DATE=1007;
	private EditText couponContent;
	private EditText couponCurrAmount;
	private ImageView couponImg;
	private EditText couponName;
	private EditText couponOrigAmount;
	private String cuttedStr;
	private EditText endDate;
	private EditText fetchWays;
	/**
	 * Launch mode from the intent: ADD, NO_PUBLISH or ALREADY_PUBLISH; sendRequest posts only in
	 * the first two.
	 */
	private String from;
	/**
	 * Local file sent as the coupon image; null means none chosen yet, which in ADD mode makes
	 * submit offer the default image.
	 */
	private String imagePath;
	private LinearLayout ll_coupon_orig_amount_label;
	private String newPicUrl;
	/**
	 * Endpoint picked by mode in onCreate and posted to by sendRequest.
	 */
	private String requestURL = "";
		private EditText startDate;
	/**
	 * Labels for the picture picker dialog, filled in onCreate.
	 */
	private String[] strings;
	private TextView tv_delete;
	/**
	 * Output URI of the crop request, kept so the crop result can be decoded from it.
	 */
	Uri uri2;

	private EditText useRules;
	/**
	 * All coupon fields as strings under the server's key names; every key that updateView, the
	 * summary methods and sendRequest read must be present before they run.
	 */
	private Bundle coupon = new Bundle();
	/**
	 * Set when a new image is picked or cropped; in NO_PUBLISH mode it decides whether the upload
	 * carries a file.
	 */
	private boolean bImgChanged = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Context context = this;
	/**
	 * Edit toggle for the end date: false shows the edit label, true means the next tap on
	 * tv_delete sends updateEndDate.
	 */
	private boolean isEdit=false;
    private boolean isChanged=false;
	private TextView title;

	/**
	 * Created on the main thread, so the upload thread and network callbacks reach the views
	 * through it; every message hides the progress dialog first.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 1:
				Toast.makeText(CouponCreateMainActivity.this,  R.string.poor_network , Toast.LENGTH_SHORT).show();
				break;
			case MSG_GOT_COUPON_DETAILS:
				LogUtils.d("MSG_GOT_COUPON_DETAILS");
				// Server fields overwrite matching keys in coupon before the form is redrawn; keys
				// missing from the reply keep their earlier values.
				coupon.putAll(msg.getData());
				updateView();
				loadCouponImg();
				break;
			case MSG_DELETE_COUPON:
				Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case MSG_LOAD_COUPON_IMG_SUCCESS:
				try {
					couponImg.setImageBitmap((Bitmap) msg.obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_LOAD_COUPON_IMG_WRONGURL:
				Toast.makeText(getApplicationContext(), R.string.incorrect_url_for_coupon_image, Toast.LENGTH_SHORT)
						.show();
				break;
			case MSG_LOAD_COUPON_IMG_IOEXCEPTION:
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
				break;
			case MSG_COUPON_SUBMIT_SUCCESS:
				// arg1 mirrors couponPublishType: 0 for save, 1 for publish.
				if (msg.arg1 == 0) {
					Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
				} else if (msg.arg1 == 1) {
					Toast.makeText(getApplicationContext(), R.string.publish_success, Toast.LENGTH_SHORT).show();
				}

				finish();
				break;
			case MSG_FOBBIDEN_COUPON:
				Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
				finish();
				break;
			case UPDATE_END_DATE:
				String json=msg.getData().getString("json");
				LogUtils.d("UPDATE_END_DATE=="+json);
				// -1 in arg1 marks a failed request, so no JSON is parsed.
				if(-1==msg.arg1) {
					CommonUtil.showToask(CouponCreateMainActivity.this, "网络不佳");
				}else {
					try {
						JSONObject jsonObject=new JSONObject(json);
						// This endpoint reports success as status "0", while the other coupon
						// replies in this class use "1".
						if("0".equals(jsonObject.getString("status"))) {
							// Edit mode is reset and the field locked before the screen closes.
							isEdit=false;
							tv_delete.setText("编辑");
							endDate.setEnabled(false);
							CommonUtil.showToask(CouponCreateMainActivity.this,"修改成功");
							finish();
						}else {
							CommonUtil.showToask(CouponCreateMainActivity.this, "修改失败,请重试");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_create_main);

		title = (TextView) findViewById(R.id.title);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		
		couponName = (EditText) findViewById(R.id.coupon_name);
		couponOrigAmount = (EditText) findViewById(R.id.coupon_orig_amount);
		couponCurrAmount = (EditText) findViewById(R.id.coupon_curr_amount);
		startDate = (EditText) findViewById(R.id.start_date);
		endDate = (EditText) findViewById(R.id.end_date);
		fetchWays = (EditText) findViewById(R.id.fetch_ways);
		useRules = (EditText) findViewById(R.id.use_rules);
		couponContent = (EditText) findViewById(R.id.coupon_content);
		couponImg = (ImageView) findViewById(R.id.coupon_img);
		ll_coupon_orig_amount_label = (LinearLayout) findViewById(R.id.ll_coupon_orig_amount_label);
		findViewById(R.id.btn_back).setOnClickListener(this);
		tv_delete.setOnClickListener(this);
		// Three picker labels; ImageUtil.showPicturePicker receives them along with a callback for
		// the gallery option.
		strings = new String[3];
		strings[0] = getString(R.string.take_photos);
		strings[1] = getString(R.string.album);
		strings[2] = getString(R.string.model);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// A missing or unknown "from" only shows an error toast, and the save and publish buttons
		// then get no listeners.
		if (bundle.containsKey("from")) {
			from = bundle.getString("from");
			// Unpublished coupon: all fields stay editable, details are fetched by couponID, and
			// saving posts to the update endpoint.
			if (from.equals("NO_PUBLISH")) {
				requestURL = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/updateMerchantCoupon.do";
				String couponID = bundle.getString("couponID");
				queryCouponInfo(couponID);
				title.setText(R.string.edit_coupon);
				tv_delete.setOnClickListener(this);
				findViewById(R.id.coupon_save).setOnClickListener(this);
				findViewById(R.id.coupon_publish).setOnClickListener(this);
				findViewById(R.id.coupon_stop).setVisibility(View.GONE);
				fetchWays.setOnClickListener(this);
				useRules.setOnClickListener(this);
				startDate.setOnClickListener(this);
				endDate.setOnClickListener(this);
				couponImg.setOnClickListener(this);
			} else if (from.equals("ADD")) {
				couponOrigAmount.addTextChangedListener(new MoneyTextWatcher());
				couponCurrAmount.addTextChangedListener(new MoneyTextWatcher());
				requestURL = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/addMerchantCoupon.do";
				tv_delete.setVisibility(View.GONE);
				findViewById(R.id.coupon_save).setOnClickListener(this);
				findViewById(R.id.coupon_publish).setOnClickListener(this);
				findViewById(R.id.coupon_stop).setVisibility(View.GONE);
				fetchWays.setOnClickListener(this);
				useRules.setOnClickListener(this);
				startDate.setOnClickListener(this);
				endDate.setOnClickListener(this);
				couponImg.setOnClickListener(this);
				// Flags use "0" for on and "1" for off as the summary methods read them, so these
				// defaults mean free receiving only, no giveout limit, and a single piece per
				// user.
				coupon.putString("limitCount", "0");
				coupon.putString("isMerselfGiveout", "0");
				coupon.putString("startDate", "");
				coupon.putString("isLimitGiveoutCount", "1");
				coupon.putString("couponName", "");
				coupon.putString("couponPublishType", "");
				coupon.putString("isAmountBuy", "1");
				// couponType comes from the launching intent; updateView uses it to pick which
				// amount rows to show.
				coupon.putString("couponType", bundle.getString("couponType"));
				coupon.putString("getFrequnce", "0");
				coupon.putString("isPointExchange", "1");
				coupon.putString("merchantID", "");
				coupon.putString("endDate", "");
				coupon.putString("couponContent", "");
				coupon.putString("couponOrigAmount", "");
				coupon.putString("isDonation", "1");
				coupon.putString("isAfterConsume", "1");
				coupon.putString("couponID", "");
				coupon.putString("couponImage", "");
				coupon.putString("isFree", "0");
				coupon.putString("couponCurrAmount", "");
				coupon.putString("isRepeatGet", "1");
				updateView();
			} else if (from.equals("ALREADY_PUBLISH")) {
				requestURL = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/forbiddenCoupon.do";
				tv_delete.setVisibility(View.GONE);
				
				findViewById(R.id.coupon_save).setVisibility(View.GONE);
				findViewById(R.id.coupon_publish).setVisibility(View.GONE);
				findViewById(R.id.coupon_stop).setOnClickListener(this);
				fetchWays.setEnabled(false);
				useRules.setEnabled(false);
				startDate.setEnabled(false);
				endDate.setEnabled(false);
				couponName.setEnabled(false);
				couponOrigAmount.setEnabled(false);
				couponCurrAmount.setEnabled(false);
				couponContent.setEnabled(false);
				title.setText(R.string.coupon_details);
				String couponID = bundle.getString("couponID");
				queryCouponInfo(couponID);
			} else {
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(),  R.string.an_exception_occurred , Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// tv_delete works as an edit and done toggle for the end date: the first tap unlocks the
		// field, the second posts the new date.
		case R.id.tv_delete:
			if(isEdit)updateEndDate();
			else {
				isEdit=true;
				tv_delete.setText("完成");
				endDate.setEnabled(true);
			}
			break;
		case R.id.coupon_img:
			// The callback opens the gallery screen with request code 0; onActivityResult reads
			// its pictUrl result.
			ImageUtil.showPicturePicker(this, true, strings, new ImageUtil.DialogDoThing() {

				@Override
				public void doThing() {
					Intent moreIntent = new Intent(CouponCreateMainActivity.this, GategoryImagesActivity.class);
					startActivityForResult(moreIntent, 0);
				}
			});
			break;
		case R.id.start_date:
			showDateDialog(startDate);
			break;
		case R.id.end_date:
			showDateDialog(endDate);
			break;
		case R.id.fetch_ways:
			String num="1";
			Intent intent2 = new Intent(this, CouponCreateFetchWaysActivity.class);
			// The whole coupon Bundle goes to the sub-screen so it starts from the current flags;
			// its returned extras are merged back.
			intent2.putExtras(coupon);
			intent2.putExtra("num", num);
			startActivityForResult(intent2, GET_FETCH_WAYS);
			break;
		case R.id.use_rules:
			Intent intent3 = new Intent(this, CouponCreateUseRulesActivity.class);
			intent3.putExtras(coupon);
			startActivityForResult(intent3, GET_USE_RULES);
			break;
		// Save submits at once with type "0", while publish sets "1" and goes through the merchant
		// status check first.
		case R.id.coupon_save:
			coupon.putString("couponPublishType", "0");
			submit();
			break;
		case R.id.coupon_publish:
			coupon.putString("couponPublishType", "1");
			VerifyMerStatus();
			break;
		case R.id.coupon_stop:
			fobiddenCoupon(coupon.getString("couponID"));
			break;
		
		}
	}

	/**
	 * Posts couponID, the edited end date and the stored login number; the reply returns to the
	 * handler as UPDATE_END_DATE.
	 */
	private void updateEndDate() {
		showProgressDialog("");
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("couponID", coupon.getString("couponID"));
			jsonObject.put("endDate", endDate.getText().toString());
			jsonObject.put("userName", SharedPreferencesUtil.getInstance(this).getKey("loginNumber"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		HttpRequest.getHTTPRequest().post(this, handler, 
				jsonObject,
				"https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/updateEndDate.do", UPDATE_END_DATE);
	}
	/**
	 * Queries the merchant's audit status before publishing. Only status "1" with merstatus "1"
	 * goes on to submit; other merstatus values are explained in a dialog offering a call to
	 * customer service.
	 */
	private void VerifyMerStatus() {
		showProgressDialog(null);
		final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		final String merchantId = sharedPreferencesUtil.getKey("merchantID");
		VolleySingleton instance = VolleySingleton.getInstance(this);
		instance.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					if (response.getString("status").equals("1")) {
						if (response.getString("merstatus").equals("1")) {
							// Caches approval as the merchant ID followed by "1", so ID 88 is
							// stored as "881".
							sharedPreferencesUtil.putKey("merstatus", merchantId + "1");
							coupon	.putString("couponPublishType", "1");
							submit();

						} else {

							// A merstatus other than 0, 2 or 3 leaves the message empty, but the
							// dialog is still shown.
							String message = "";
							if (response.getString("merstatus").equals("3")) {
								message = getString(R.string.not_audit_hint);
							} else if (response.getString("merstatus").equals("2")) {
								message = getString(R.string.during_auditing_hint);
							} else if (response.getString("merstatus").equals("0")) {
								// For merstatus "0" the server's returnReason is placed between
								// two hint strings.
								message = getString(R.string.not_approved_hint1) + response.getString("returnReason")
										+ getString(R.string.not_approved_hint2);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(CouponCreateMainActivity.this);
							builder.setMessage(message);
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							builder.setPositiveButton(R.string.contact_customer_service,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											arg0.dismiss();
											// ACTION_CALL places the call directly instead of
											// opening the dialer.
											Intent intent = new Intent("android.intent.action.CALL",
													Uri.parse("tel:000-00000000"));
											startActivity(intent);

										}
									});
							builder.create().show();
						}
					} else {
						// A status other than "1" means the query itself failed, so only a toast
						// is shown.
						Toast.makeText(getApplicationContext(),  R.string.query_fail , Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					hideProgressDialog();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				System.out.println("error");
				Toast.makeText(getApplicationContext(),  R.string.poor_network , Toast.LENGTH_LONG).show();
			}
		};

		// The request carries only the merchant ID read from preferences.
		try {
			JSONObject request = new JSONObject();
			request.put("merchantID", merchantId);
			instance.addJsonObjectRequest(listener, errorlistener, request,
					"https://mpos.merchant-console.example/CubeMPOSConsole/merchant/queryStatus.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode) {
			// Gallery result: the image is shown from its URL, and imagePath points at the
			// loader's disk-cache file for that URL, so the upload reads the cached copy.
			case 0:
				if (resultCode ==  RESULT_OK ) {
					String url = data.getStringExtra("pictUrl");
					if(url!=null&&!url.equals("")) {
						ImageLoader.getInstance().displayImage( url, couponImg,null,null);
						imagePath = ImageLoader.getInstance().getDiscCache().get(url).getPath();
						bImgChanged = true;
					}
				}
				break;
			case GET_FETCH_WAYS:
				if (RESULT_OK == resultCode) {
					// Returned extras overwrite matching coupon keys before the summary text is
					// rebuilt.
					coupon.putAll(data.getExtras());
					updateFetchWays();
				}
				break;
			case GET_USE_RULES:
				if (RESULT_OK == resultCode) {
					coupon.putAll(data.getExtras());
					updateUseRules();
				}
				break;
			// A picked picture (REQUEST_CODE_PICTURE_FOR_CROP) starts a 16:9 crop to 540x304 written
			// to update.jpg; the crop result (REQUEST_CODE_CROP) is decoded from uri2.
			case ImageUtil.REQUEST_CODE_PICTURE_FOR_CROP:
				// Only RESULT_CANCELED stops this step; any other result code goes on to the crop.
				if(resultCode!=RESULT_CANCELED) {
					Map<String,Object> map=new HashMap<String,Object>();
					map.put("outputX",540);
					map.put("outputY",304);
					map.put("crop", "true");
					map.put("aspectX",16);
					map.put("scale",true);
					map.put("aspectY",9);
					// The crop output URI is kept for the REQUEST_CODE_CROP step.
					uri2 = ImageUtil.crop(this,data,map,ImageUtil.getCachePath(this)+"/update.jpg");
				}
				break;
			case ImageUtil.REQUEST_CODE_CROP:
				if(resultCode!=RESULT_CANCELED) {
					Bitmap photo = null;
					if (data != null) {
						if (uri2 != null) {
							// The crop result is read from the file behind uri2, not from the
							// returned intent, though a null intent still skips this step.
							photo = BitmapFactory.decodeFile(uri2.getPath());
						}
						if (photo != null) {
							// The cropped bitmap is saved into the cache path, and newPicUrl names
							// the update.jpg there, which is decoded for display and becomes the
							// upload file.
							ImageUtil.savePhotoToSDCard(photo, ImageUtil.getCachePath(this), "update");
							newPicUrl=ImageUtil.getCachePath(this)+"/update.jpg";
							Bitmap bitmap = BitmapFactory.decodeFile(newPicUrl, null);
							imagePath = newPicUrl;
							couponImg.setImageBitmap(bitmap);
							bImgChanged = true;
						}
					}
				}
				break;
			}
		}

	
	/**
	 * Copies coupon into the form and hides the rows that do not fit the type: type 0 shows only
	 * the current amount, type 1 both amounts, and type 2 only the discount row.
	 */
	private void updateView() {
		couponName.setText(coupon.getString("couponName"));
		couponCurrAmount.setText(coupon.getString("couponCurrAmount"));
		couponOrigAmount.setText(coupon.getString("couponOrigAmount"));
		startDate.setText(coupon.getString("startDate"));
		endDate.setText(coupon.getString("endDate"));
		couponContent.setText(coupon.getString("couponContent"));
		String status=coupon.getString("status");
		// Status "3" makes the edit toggle visible and lets the end-date field open the date
		// picker.
		if("3".equals(status)) {
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setText("编辑");
			endDate.setOnClickListener(this);
		}
		
		updateFetchWays();
		updateUseRules();
		if (coupon.getString("couponType").equals("0")) {
			findViewById(R.id.ll_coupon_orig_amount_label).setVisibility(View.GONE);
			findViewById(R.id.ll_coupon_discount).setVisibility(View.GONE);
			title.setText(R.string.type_voucher);
		} else if (coupon.getString("couponType").equals("1")) {
			findViewById(R.id.ll_coupon_discount).setVisibility(View.GONE);
			title.setText(R.string.type_specials_coupon);
		} else if (coupon.getString("couponType").equals("2")) {
			findViewById(R.id.ll_coupon_orig_amount_label).setVisibility(View.GONE);
			findViewById(R.id.ll_coupon_curr_amount).setVisibility(View.GONE);
			title.setText(R.string.type_discount );
		}

	}
	/**
	 * Builds the use-rules line as a limit part and a frequency part. With isLimitGiveoutCount
	 * "0", limitCount "50" and getFrequnce "1", it gives the max-number text, 50, the unit, then
	 * the one-per-day text, with the final comma removed.
	 */
	private void updateUseRules() {
		StringBuffer sb=new StringBuffer();
		if (coupon.getString("isLimitGiveoutCount").equals("0") && coupon.getString("limitCount") !=null) {
			sb.append(getString( R.string.max_number_is1)).append(coupon.getString("limitCount")).append(getString(R.string.coupon_unit )+",");
		}else{
			sb.append(getString(R.string.no_max_number)).append(",");
		}

		if (coupon.getString("getFrequnce").equals("0")) {
			sb.append(getString(R.string.limited_to_single_piece)).append(",");
		} else if (coupon.getString("getFrequnce").equals("1")) {
			sb.append(getString(R.string.one_piece_per_day)).append(",");
		} else if (coupon.getString("getFrequnce").equals("2")) {
			sb.append(getString(R.string.one_piece_per_week)).append(",");
		} else if (coupon.getString("getFrequnce").equals("3")) {
			sb.append(getString(R.string.one_piece_per_month)).append(",");
		} else {
			// Any getFrequnce outside "0" to "3" is rewritten as "4" in coupon, so the value sent
			// later is the unlimited one.
			coupon.putString("getFrequnce", "4");
			sb.append(getString(R.string.unlimited_pieces)).append(",");
		}
		// Both branches above append a trailing comma, so this always removes exactly that comma.
		if(sb.length()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
		useRules.setText(sb.toString());
	}
	/**
	 * Lists each way whose flag is "0", joined by commas; with none on, the field is empty and
	 * submit rejects the form.
	 */
	private void updateFetchWays() {
		StringBuffer sb=new StringBuffer();
	
		if (coupon.getString("isFree").equals("0")) {
			sb.append(getString(R.string.free_receive)).append(",");
		}
		if (coupon.getString("isAmountBuy").equals("0")) {
			sb.append(getString(R.string.sales_receive)).append(",");
		}
		if (coupon.getString("isPointExchange").equals("0")) {
			sb.append(getString(R.string.points_redeem)).append(",");
		}
		if (coupon.getString("isAfterConsume").equals("0")) {
			sb.append(getString(R.string.sales_return_coupon)).append(",");
		}
		if (coupon.getString("isMerselfGiveout").equals("0")) {
			sb.append(getString(R.string.merchant_granted)).append(",");
		}
		if(sb.length()>0) {
			sb.deleteCharAt(sb.length()-1);
		}
		fetchWays.setText(sb.toString());
	}

	
	
	
	/**
	 * Checks in order for a fetch way, the current amount, the start date and the end date. Type 0
	 * then needs start before end; type 1 also needs an original amount above the current one;
	 * type 2 skips both checks. Finally it requires content and, in ADD mode, an image before
	 * sendRequest runs.
	 */
	public void submit() {
		String sd = startDate.getText().toString();
		String ed = endDate.getText().toString();
		String obtainWay = fetchWays.getText().toString().trim(); 
		String OrigAmount = couponOrigAmount.getText().toString();
		String CurrAmount = couponCurrAmount.getText().toString();
		if(CommonMethod.isEmpty(obtainWay)) {
			ToastUtil.shortShow(this, "请至少选择一种获取方式");
		}else if ("".equals(CurrAmount) || CurrAmount == null) {
			Toast.makeText(getApplicationContext(), "现价不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(sd) || sd == null) {
			Toast.makeText(getApplicationContext(), "起始时间不能为空", Toast.LENGTH_SHORT).show();
		} else if ("".equals(ed) || sd == null) {
			Toast.makeText(getApplicationContext(), "截止时间不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (coupon.getString("couponType").equals("0")) {
				try {
					
					// Start must be strictly before end, so equal dates fail; a ParseException is
					// only logged and the checks go on.
					if (!dateFormat.parse(sd).before(dateFormat.parse(ed))) {
						Toast.makeText(this, R.string.date_error_hint, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (coupon.getString("couponType").equals("1")) {
				if("".equals(OrigAmount) || OrigAmount == null) {
					Toast.makeText(getApplicationContext(), "原价不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				
				
				// The amount fields hold decimal text such as 12.50, which parseDouble reads
				// directly.
				double qrig = Double.parseDouble(OrigAmount);
				double curr = Double.parseDouble(CurrAmount);
				try {
					// Both failures share the date error toast; an original of 10.00 with a
					// current of 10.00 fails because the current price must be strictly lower.
					if (!dateFormat.parse(sd).before(dateFormat.parse(ed)) || !(curr < qrig)) {
						Toast.makeText(this, R.string.date_error_hint, Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}
			SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
			// Merchant ID and creator come from stored login data and replace any values loaded
			// from the server.
			coupon.putString("merchantID", sharedPreferencesUtil.getKey("merchantID"));
			coupon.putString("creator", sharedPreferencesUtil.getKey("merchantName"));
			// Type 0 hides the original-price row, so it is filled with the current amount before
			// upload.
			if (coupon.getString("couponType").equals("0")) {
				couponOrigAmount.setText(couponCurrAmount.getEditableText().toString().trim());
			}
			if ("".equals(couponContent.getText().toString().trim()) && couponContent.getText().toString()
					.trim() != null) {
				Toast.makeText(getApplicationContext(),  R.string.null_coupon_specify , Toast.LENGTH_LONG).show();
			} else if (imagePath == null && from.equals("ADD")) {

				// In ADD mode the upload always attaches imagePath, so choosing yes saves the
				// bundled default image as update.jpg. It goes to external storage when mounted,
				// or else to the cache directory, and is then sent.
				new AlertDialog.Builder(this).setTitle(R.string.hint ).setMessage(
						R.string.no_coupon_image ).setPositiveButton(R.string.yes , new DialogInterface
						.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
				        String filePath;
				        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				            filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				        } 
				        else { filePath = context.getCacheDir().getAbsolutePath(); }
				        
				        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_coupon_default);
				        ImageUtil.savePhotoToSDCard(bitmap, filePath, "update");
				        imagePath=filePath + "/update.jpg";
				        
						sendRequest();

					}
				}).setNegativeButton(R.string.no , new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).show();


			} else {
				sendRequest();

			}
		}

	}

	/**
	 * 表单提交
	 */
	private void sendRequest() {
		// The multipart post blocks, so it runs on a new thread and the outcome returns to the
		// main thread as a handler message.
		showProgressDialog(null);
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Parameters mix coupon's flags with the current text of the form fields.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("merchantID", coupon.getString("merchantID"));
				params.put("couponName", couponName.getEditableText().toString().trim());
				params.put("couponType", coupon.getString("couponType"));
				params.put("couponOrigAmount", couponOrigAmount.getEditableText().toString().trim());
				params.put("couponCurrAmount", couponCurrAmount.getEditableText().toString().trim());
				params.put("startDate", startDate.getEditableText().toString().trim());
				params.put("endDate", endDate.getEditableText().toString().trim());
				params.put("couponContent", couponContent.getEditableText().toString().trim());
				params.put("isFree", coupon.getString("isFree"));
				params.put("isAfterConsume", coupon.getString("isAfterConsume"));
				params.put("isMerselfGiveout", coupon.getString("isMerselfGiveout"));
				params.put("isPointExchange", coupon.getString("isPointExchange"));
				params.put("isAmountBuy", coupon.getString("isAmountBuy"));
				params.put("isLimitGiveoutCount", coupon.getString("isLimitGiveoutCount"));
				params.put("limitCount", coupon.getString("limitCount"));
				params.put("isDonation", coupon.getString("isDonation"));
				params.put("isRepeatGet", coupon.getString("isRepeatGet"));
				params.put("getFrequnce", coupon.getString("getFrequnce"));
				params.put("couponPublishType", coupon.getString("couponPublishType"));
				params.put("creator", coupon.getString("creator"));
				params.put("couponID", coupon.getString("couponID"));

				try {
					// ADD always attaches the image file; NO_PUBLISH attaches it only when a new
					// image was chosen and otherwise posts with no files.
					if (from.equals("ADD")) {
						FormFile formfile = new FormFile("update.jpg", new File(imagePath), "image", null);
						FormFile.post("", requestURL, params, formfile);
					} else if (from.equals("NO_PUBLISH")) {
						if(bImgChanged){
							FormFile formfile = new FormFile("update.jpg", new File(imagePath), "image", null);
							FormFile.post("", requestURL, params, formfile);
						}else{
							FormFile.post("", requestURL, params, new FormFile[0]);
						}
						
					}
					// A post that returns without throwing is reported as success, with arg1 taken
					// from couponPublishType.
					Message msg = new Message();
					if ("0".equals(coupon.getString("couponPublishType"))) {
						msg.what = MSG_COUPON_SUBMIT_SUCCESS;
						msg.arg1 = 0;
					} else if ("1".equals(coupon.getString("couponPublishType"))) {
						msg.what = MSG_COUPON_SUBMIT_SUCCESS;
						msg.arg1 = 1;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Fetches one coupon's details and sends the first element of the data array to the handler as
	 * MSG_GOT_COUPON_DETAILS; a status other than "1" shows the server's message instead.
	 */
	private void queryCouponInfo(String couponID) {
		String url = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/queryMerCouponDetails.do";
		VolleySingleton instance = VolleySingleton.getInstance(this);
		instance.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d("queryCouponInfo=="+response.toString());
				try {

					if (response.getString("status").equals("1")) {
						JSONArray data = response.getJSONArray("data");
						JSONObject couhonInfo = (JSONObject) data.get(0);
						hideProgressDialog();

						Bundle msgData = new Bundle();
						// Rows of Bundle key and JSON key; the columns match today, but either can
						// change alone if one side renames a field.
						String[][] keysMap ={
								{"limitCount","limitCount"},
	{"isMerselfGiveout","isMerselfGiveout"},
	{"startDate","startDate"},
	{"isLimitGiveoutCount","isLimitGiveoutCount"},
	{"couponName","couponName"},
	{"couponPublishType","couponPublishType"},
	{"isAmountBuy","isAmountBuy"},
	{"couponType","couponType"},
	{"getFrequnce","getFrequnce"},
	{"isPointExchange","isPointExchange"},
	{"merchantID","merchantID"},
	{"endDate","endDate"},
	{"couponContent","couponContent"},
	{"couponOrigAmount","couponOrigAmount"},
	{"isDonation","isDonation"},
	{"isAfterConsume","isAfterConsume"},
	{"couponID","couponID"},
	{"couponImage","couponImage"},
	{"isFree","isFree"},
	{"couponCurrAmount","couponCurrAmount"},
						{"status","status"},
	{"isRepeatGet","isRepeatGet"},
							};
						for (int i = 0; i < keysMap.length; i++) {
							// Concatenating with "" turns each JSON value into text: a number 50
							// becomes "50" and a JSON null becomes "null". A missing key throws
							// JSONException, so no message is sent.
							msgData.putString(keysMap[i][0], "" + couhonInfo.get(keysMap[i][1]));
						}
						Message msg = new Message();
						msg.what = MSG_GOT_COUPON_DETAILS;
						msg.setData(msgData);
						handler.sendMessage(msg);
					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(),  response.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred , Toast.LENGTH_SHORT).show();
			}
		};

		JSONObject request;
		try {
			request = new JSONObject();
			request.put("couponID", couponID);
			instance.addJsonObjectRequest(listener, errorlistener, request, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the app's own cached loader, not the Universal Image Loader used for gallery picks, to
	 * show the couponImage URL.
	 */
	private void loadCouponImg() {
		// 图片加载类
		com.braridex.member.utils.cache.ImageLoader loader = com.braridex.member.utils.cache.ImageLoader.getInstance(getApplicationContext());
		loader.DisplayImage(coupon.getString("couponImage"), couponImg, false);
	}

	/**
	 * Stops a published coupon by couponID; status "1" sends MSG_FOBBIDEN_COUPON, which shows the
	 * delete toast and closes the screen.
	 */
	private void fobiddenCoupon(String couponID) {
		String url = "https://mpos.merchant-console.example/CubeMPOSConsole/merchant/coupon/forbiddenCoupon.do";
		VolleySingleton instance = VolleySingleton.getInstance(this);
		instance.getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {

					if (response.getString("status").equals("1")) {
						hideProgressDialog();

						Message msg = new Message();
						msg.what = MSG_FOBBIDEN_COUPON;
						handler.sendMessage(msg);
					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(),  response.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred , Toast.LENGTH_SHORT).show();
			}
		};

		JSONObject request;
		try {
			request = new JSONObject();
			request.put("couponID", couponID);
			instance.addJsonObjectRequest(listener, errorlistener, request, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps an amount field as a two-decimal value by reading every digit as cents: typing 1, 2, 3
	 * shows 0.01, then 0.12, then 1.23.
	 */
	class MoneyTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {


		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes every non-digit, so "0.012" becomes "0012", which is 12 cents.
			String str = s.toString().replaceAll("\\D", "");
				
			if(str!=null&&!str.equals("")) {
			// Text already in the digits-dot-two-digits form, such as 0.12, is left alone, which
			// also ends the repeat call caused by the replace below.
			if (!s.toString().matches("\\d{1,3}(\\d{3})*\\.\\d\\d")) {
				String s1 = Utils.formatDecimal(Double.valueOf(str) / 100, 2);
				// Replacing the Editable fires this watcher again with the formatted text.
				s.replace(0, s.length(), "" + s1);
				
			}
			}
				
		}
	}

}
