/*
 * Lets a merchant create, edit, publish, disable or delete a free coupon, picking its mode from
 * the launching intent's "from" extra: ADD starts from default flag values, NO_PUBLISH loads an
 * existing coupon for editing, and ALREADY_PUBLISH loads one read-only with only a stop action.
 * The coupon Bundle is the shared state: server details, results from the fetch-ways and use-rules
 * screens, and the publish type are all merged into it, and the two summary fields are rebuilt
 * from it. Results from Volley callbacks and from a background upload thread come back as messages
 * to the handler, which hides the progress dialog and then updates the UI or finishes. Publishing
 * first checks the merchant's status and only then calls submit; saving calls submit directly.
 * submit validates the dates and content before sendRequest posts a multipart form.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener. onClick dispatches on view id, so only the views registered in
 * onCreate for the current mode ever reach it.
 */
public class FreeCouponActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult along with the literal
	 * 0 used for the template gallery. CROP is shared by the album and camera pickers, and
	 * CROP_PICTURE receives the cropper's result.
	 */
	protected static final int TAKE_PICTURE = 11;
	/**
	 * Endpoint that sendRequest posts to. onCreate sets it by mode, so an ADD post goes to the add
	 * endpoint and a NO_PUBLISH post to the update endpoint.
	 */
	private String requestURL = "";
	/**
	 * Local image file attached to the upload. It is set by the template, crop or default-image
	 * paths and stays null until one of them runs, which submit checks in ADD mode.
	 */
	private String imagePath;
	/**
	 * All coupon fields as strings, keyed by the server's field names. It is filled from defaults
	 * or the server, passed as extras to the child screens, merged back from their results and
	 * read by sendRequest.
	 */
	private Bundle coupon = new Bundle();
	protected static final int CHOOSE_PICTURE = 13;
	protected static final int CROP = 12;
	private static final int CROP_PICTURE = 14;
	/**
	 * Set once a new image is chosen, so a NO_PUBLISH save knows whether to attach the file.
	 */
	private boolean bImgChanged = false;
	/**
	 * Parses the date fields in submit. Text that does not match year-month-day makes parse throw,
	 * and submit then stops with the incorrect-date toast.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private EditText couponName;
	private EditText couponOrigAmount;
	private TextView couponCurrAmount;
	private EditText startDate;
	private EditText endDate;
	private EditText fetchWays;
	private EditText useRules;
	private EditText couponContent;
	private ImageView couponImg;
	/**
	 * Mode taken from the intent's from extra. ADD, NO_PUBLISH and ALREADY_PUBLISH select
	 * behaviour in onCreate, submit, sendRequest and the submit-success handler.
	 */
	private String from;
	private static final int GET_FETCH_WAYS = 15;
	private static final int GET_USE_RULES = 16;
	/**
	 * Outer-activity reference for the anonymous listeners, where this would refer to the listener
	 * itself.
	 */
	private Context context = this;
	/**
	 * Handler message codes. The literals 0 (finish) and 1 (generic failure) are also used as
	 * codes.
	 */
	private static final int MSG_COUPON_SUBMIT_SUCCESS = 1006;
	private static final int MSG_DELETE_COUPON = 1002;
	private static final int MSG_FOBBIDEN_COUPON = 1008;
	private static final int MSG_LOAD_COUPON_IMG_IOEXCEPTION = 1005;
	private static final int MSG_GOT_COUPON_DETAILS = 1001;
	private static final int MSG_LOAD_COUPON_IMG_SUCCESS = 1003;
	private static final int MSG_LOAD_COUPON_IMG_WRONGURL = 1004;


	/**
	 * Receives results from the Volley callbacks and the upload thread. Every message first hides
	 * the progress dialog, so callbacks that skip hideProgressDialog still get it closed here.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
				case 0:
					finish();
					break;
				case 1:
					Toast.makeText(FreeCouponActivity.this, R.string.an_exception_occurred, Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_GOT_COUPON_DETAILS:
					// putAll merges the loaded fields over any existing keys. updateView then
					// fills the form, and loadCouponImg fetches the image named by couponImage.
					coupon.putAll(msg.getData());
					updateView();
					loadCouponImg();
					break;
				case MSG_DELETE_COUPON:
					Toast.makeText(getApplicationContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case MSG_LOAD_COUPON_IMG_SUCCESS:
					// msg.obj is expected to hold a Bitmap. A wrong type is caught and logged
					// instead of crashing the UI thread.
					try {
						Bitmap img = (Bitmap)msg.obj;
						couponImg.setImageBitmap(img);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MSG_LOAD_COUPON_IMG_WRONGURL:
					Toast.makeText(getApplicationContext(), R.string.incorrect_url_for_coupon_image, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LOAD_COUPON_IMG_IOEXCEPTION:
					Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
					break;
				case MSG_COUPON_SUBMIT_SUCCESS:
					// arg1 carries the publish type from sendRequest: 0 for save, 1 for publish.
					// Any other value shows no toast but still navigates.
					if (msg.arg1 == 0) {
						Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 1) {
						Toast.makeText(getApplicationContext(), R.string.publish_success, Toast.LENGTH_SHORT).show();
					}

					if (from.equals("ADD")) {
						finish();
					} else if (from.equals("ALREADY_PUBLISH")) {
						Intent submitIntent = new Intent(context, AlreadyPublishCouponActivity.class);
						submitIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(submitIntent);
					} else {
						finish();
					}
					break;
				case MSG_FOBBIDEN_COUPON:
					Toast.makeText(getApplicationContext(), R.string.disable_success, Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before the intent is read, because every branch below registers
		// listeners on them or hides them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_free_coupon);

		title = (TextView) findViewById(R.id.title);
		couponName = (EditText) findViewById(R.id.coupon_name);
		couponOrigAmount = (EditText) findViewById(R.id.coupon_orig_amount);
		couponCurrAmount = (TextView) findViewById(R.id.coupon_curr_amount);
		startDate = (EditText) findViewById(R.id.start_date);
		endDate = (EditText) findViewById(R.id.end_date);
		fetchWays = (EditText) findViewById(R.id.fetch_ways);
		useRules = (EditText) findViewById(R.id.use_rules);
		couponContent = (EditText) findViewById(R.id.coupon_content);
		couponImg = (ImageView) findViewById(R.id.coupon_img);

		findViewById(R.id.btn_back).setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing from extra, or an unknown value, only shows an error toast. The activity stays
		// open with nothing wired except the back button.
		if (bundle.containsKey("from")) {
			from = bundle.getString("from");
			// NO_PUBLISH: an existing coupon that can still be edited. queryCouponInfo fills the
			// form asynchronously, so coupon has no keys until MSG_GOT_COUPON_DETAILS arrives.
			if (from.equals("NO_PUBLISH")) {
				requestURL = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/updateMerchantCoupon.do";
				String couponID = bundle.getString("couponID");
				queryCouponInfo(couponID);
				title.setText(R.string.edit_coupon);
				findViewById(R.id.btn_delete).setOnClickListener(this);
				findViewById(R.id.coupon_save).setOnClickListener(this);
				findViewById(R.id.coupon_publish).setOnClickListener(this);
				findViewById(R.id.coupon_stop).setVisibility(View.GONE);
				fetchWays.setOnClickListener(this);
				useRules.setOnClickListener(this);
				startDate.setOnClickListener(this);
				endDate.setOnClickListener(this);
				couponImg.setOnClickListener(this);
			} else if (from.equals("ADD")) {
				requestURL = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/addMerchantCoupon.do";
				findViewById(R.id.btn_delete).setVisibility(View.GONE);
				findViewById(R.id.coupon_save).setOnClickListener(this);
				findViewById(R.id.coupon_publish).setOnClickListener(this);
				findViewById(R.id.coupon_stop).setVisibility(View.GONE);
				fetchWays.setOnClickListener(this);
				useRules.setOnClickListener(this);
				startDate.setOnClickListener(this);
				endDate.setOnClickListener(this);
				couponImg.setOnClickListener(this);

				// In updateFetchWays, "0" marks a fetch way as enabled, so a new coupon starts
				// with only free receive and merchant-granted. isLimitGiveoutCount "1" and
				// getFrequnce "0" make the use-rules summary show the no-maximum and single-piece
				// texts.
				coupon.putString("limitCount", "0");
				coupon.putString("isMerselfGiveout", "0");
				coupon.putString("startDate", "");
				coupon.putString("isLimitGiveoutCount", "1");
				coupon.putString("couponName", "");
				coupon.putString("couponPublishType", "");
				coupon.putString("isAmountBuy", "1");
				coupon.putString("couponType", "2");
				coupon.putString("getFrequnce", "0");
				coupon.putString("isPointExchange", "1");
				coupon.putString("merchantID", "");
				coupon.putString("endDate", "");
				coupon.putString("couponContent", "");
				coupon.putString("couponOrigAmount", "0");
				coupon.putString("isDonation", "1");
				coupon.putString("isAfterConsume", "1");
				coupon.putString("couponID", "");
				coupon.putString("couponImage", "");
				coupon.putString("isFree", "0");
				coupon.putString("couponCurrAmount", "0");
				coupon.putString("isRepeatGet", "1");
				updateView();
			} else if (from.equals("ALREADY_PUBLISH")) {
				requestURL = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/forbiddenCoupon.do";
				findViewById(R.id.btn_delete).setVisibility(View.GONE);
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
			Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.coupon_img:
				showPicturePicker(this, true);
				break;
			case R.id.start_date:
				showDateDialog(startDate);
				break;
			case R.id.end_date:
				showDateDialog(endDate);
				break;
			// fetch_ways and use_rules pass the whole coupon bundle to their screens.
			// onActivityResult merges the extras those screens return back into it.
			case R.id.fetch_ways:
				Intent intent = new Intent(this, CouponCreateFetchWaysActivity.class);
				intent.putExtras(coupon);
				intent.putExtra("num", "2");
				startActivityForResult(intent, GET_FETCH_WAYS);
				break;
			case R.id.use_rules:
				Intent useRulesIntent = new Intent(this, CouponCreateUseRulesActivity.class);
				useRulesIntent.putExtras(coupon);
				startActivityForResult(useRulesIntent, GET_USE_RULES);
				break;
			// Publishing goes through the merchant-status check before submit. Saving marks type 0
			// and calls submit directly, skipping that check.
			case R.id.coupon_publish:
				coupon.putString("couponPublishType", "1");
				VerifyMerStatus();
				break;
			case R.id.coupon_stop:
				// Stop and delete use the couponID loaded from the server, so they act on the
				// coupon shown. Each is wired only in a mode that performs that load.
				fobiddenCoupon(coupon.getString("couponID"));
				break;
			case R.id.coupon_save:
				coupon.putString("couponPublishType", "0");
				submit();
				break;
			case R.id.btn_delete:
				deleteCouponInfo(coupon.getString("couponID"));
				break;
		}
	}
	/**
	 * Asks the server for this merchant's review status and calls submit only when merstatus is 1.
	 * Statuses 3, 2 and 0 show a dialog with the matching hint, and 0 also includes returnReason
	 * from the response. Any other status shows the dialog with an empty message.
	 */
	private void VerifyMerStatus() {
		showProgressDialog(null);

		final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		final String merchantId = sharedPreferencesUtil.getKey("merchantID");
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					if (response.getString("status").equals("1")) {
						if (response.getString("merstatus").equals("1")) {
							// The stored value is the merchant id followed by 1; for example, id
							// M100 gives M1001.
							sharedPreferencesUtil.putKey("merstatus", merchantId + String.valueOf(1));
							coupon.putString("couponPublishType" , "1");
							submit();

						} else {
							String str = "";
							if (response.getString("merstatus").equals("3")) {
								str = getString(R.string.not_audit_hint);
							} else if (response.getString("merstatus").equals("2")) {
								str = getString(R.string.during_auditing_hint);
							} else if (response.getString("merstatus").equals("0")) {
								str = "" + getString(R.string.not_approved_hint1) + response.getString("returnReason") + getString(R.string.not_approved_hint2);
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(FreeCouponActivity.this);
							builder.setMessage(str);
							builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
								}
							});
							// Starts a phone call to customer service. ACTION_CALL dials directly
							// and requires the CALL_PHONE permission.
							builder.setPositiveButton(R.string.contact_customer_service, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-12345678"));
									startActivity(intent);
								}
							});
							builder.create().show();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.query_fail, Toast.LENGTH_LONG).show();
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
				Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();
			}
		};
		// The request body carries only merchantID from shared preferences. addJsonObjectRequest
		// queues it, and the outcome arrives on listener or errorlistener.
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantID", merchantId);
			String urlString = "https://console.coupon.example/CubeMPOSConsole/merchant/queryStatus.do";
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, urlString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imgR) {
		super.onActivityResult(requestCode, resultCode, imgR);
		Uri uri = null;
		switch (requestCode) {
			// Request code 0 comes from the template gallery. Its image is taken from the
			// ImageLoader disk cache, so the path exists only if the image was cached after
			// display. bImgChanged is set, so NO_PUBLISH edits upload it.
			case 0:
				if (resultCode == RESULT_OK) {
					String url = imgR.getStringExtra("pictUrl");
					if (url != null && ! url.equals("")) {
						ImageLoader.getInstance().displayImage(url, couponImg, null, null);
						imagePath = ImageLoader.getInstance().getDiscCache().get(url).getPath();
						bImgChanged = true;
					}
				}
				break;
			// Album and camera results both arrive under CROP. An album pick returns data whose
			// Uri ImageUtil.imageuri resolves. The camera writes to EXTRA_OUTPUT and may return a
			// null intent, so the file name that showPicturePicker saved in the temp preferences
			// is used to rebuild the Uri.
			case CROP:
				if (resultCode != RESULT_CANCELED) {
					if (imgR != null) {
						uri = ImageUtil.imageuri(imgR.getData(), this);
					} else {
						SharedPreferences sp = getSharedPreferences("temp", Context.MODE_PRIVATE);
						String fname = sp.getString("tempName", "");
						uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fname));
					}
					crop(uri);
				}
				break;
			// Gets the cropped bitmap first by decoding the path in the result Uri, then from the
			// data extra that return-data requested. If both are empty, break leaves the current
			// image unchanged.
			case CROP_PICTURE:
				if (resultCode != RESULT_CANCELED) {
					Bitmap photo = null;
					if (imgR != null) {
						Uri photoUri = imgR.getData();
						if (photoUri != null) {
							photo = BitmapFactory.decodeFile(photoUri.getPath());
						}
						if (photo == null) {
							Bundle extra = imgR.getExtras();
							if (extra != null) {
								photo = (Bitmap) extra.get("data");
								if (photo == null) {
									break;
								}
								ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
								photo.compress(Bitmap.CompressFormat.JPEG, 100, outputstream);
							}
						}
						// The bitmap is written on external storage when it is mounted, otherwise
						// in the app cache. imagePath is built as that folder plus update.jpg, to
						// match the fileName "update" passed to savePhotoToSDCard.
						String state = Environment.getExternalStorageState();
						String sTempDir = "";
						if (Environment.MEDIA_MOUNTED.equals(state)) {
							File sdDir = Environment.getExternalStorageDirectory();
							sTempDir = sdDir.getAbsolutePath();
						} else {
							File cacheDir = getCacheDir();
							sTempDir = cacheDir.getAbsolutePath();
						}
						String fileName = "update";
						ImageUtil.savePhotoToSDCard(photo, sTempDir, fileName);
						imagePath = sTempDir + "/" + "update.jpg";
						couponImg.setImageBitmap(photo);
						// Marking the image as changed makes a NO_PUBLISH save upload this file.
						// Repeated crops overwrite the same update.jpg.
						bImgChanged = true;
					}
				}
				break;
			// The child screen returns its updated field set. putAll overwrites the matching keys,
			// and then only the affected summary is rebuilt.
			case GET_FETCH_WAYS:
				if (RESULT_OK == resultCode) {
					coupon.putAll(imgR.getExtras());
					updateFetchWays();
				}
				break;
			case GET_USE_RULES:
				if (RESULT_OK == resultCode) {
					coupon.putAll(imgR.getExtras());
					updateUseRules();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Copies the text fields from coupon into the form and rebuilds both summaries. The amount
	 * fields are not filled, and sendRequest always sends 0 for both amounts.
	 */
	private void updateView() {
		couponName.setText(coupon.getString("couponName"));
		startDate.setText(coupon.getString("startDate"));
		endDate.setText(coupon.getString("endDate"));
		couponContent.setText(coupon.getString("couponContent"));
		updateFetchWays();
		updateUseRules();
	}

	/**
	 * Builds a comma-separated summary from a maximum-count part and a frequency part, then drops
	 * the last character, which is the frequency part's trailing comma. getFrequnce 0 to 3 selects
	 * single, daily, weekly or monthly. Any other value is rewritten to 4 in coupon and shown as
	 * unlimited, so a later submit sends 4.
	 */
	private void updateUseRules() {
		StringBuffer s = new StringBuffer();
		// The count shows only when isLimitGiveoutCount is 0 and limitCount is present. For
		// limitCount 5 the text is max_number_is1, then 5, then max_number_is2, with no comma of
		// its own.
		if (coupon.getString("isLimitGiveoutCount").equals("0") && coupon.getString("limitCount") != null) {
			s.append(getString(R.string.max_number_is1)).append(coupon.getString("limitCount")).append(getString(R.string.max_number_is2));
		} else {
			s.append(getString(R.string.no_max_number)).append(",");
		}
		if (coupon.getString("getFrequnce").equals("0")) {
			s.append(getString(R.string.limited_to_single_piece)).append(",");
		} else if (coupon.getString("getFrequnce").equals("1")) {
			s.append(getString(R.string.one_piece_per_day)).append(",");
		} else if (coupon.getString("getFrequnce").equals("2")) {
			s.append(getString(R.string.one_piece_per_week)).append(",");
		} else if (coupon.getString("getFrequnce").equals("3")) {
			s.append(getString(R.string.one_piece_per_month)).append(",");
		} else {
			coupon.putString("getFrequnce", "4");
			s.append(getString(R.string.unlimited_pieces)).append(",");
		}
		// Both parts always append, so s is never empty here; the check only guards the deletion.
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		useRules.setText(s.toString());
	}

	/**
	 * Lists each enabled fetch way, where "0" means enabled, joined by commas. With isFree and
	 * isDonation at 0 and the rest at 1, the text is free_receive,member_give_away. With all at 1
	 * it is empty, and the length check skips the deletion.
	 */
	private void updateFetchWays() {
		StringBuffer s = new StringBuffer();
		if (coupon.getString("isFree").equals("0")) {
			s.append(getString(R.string.free_receive)).append(",");
		}
		if (coupon.getString("isAmountBuy").equals("0")) {
			s.append(getString(R.string.sales_receive)).append(",");
		}
		if (coupon.getString("isPointExchange").equals("0")) {
			s.append(getString(R.string.points_redeem)).append(",");
		}
		if (coupon.getString("isAfterConsume").equals("0")) {
			s.append(getString(R.string.sales_return_coupon)).append(",");
		}
		if (coupon.getString("isMerselfGiveout").equals("0")) {
			s.append(getString(R.string.merchant_granted)).append(",");
		}
		if (coupon.getString("isDonation").equals("0")) {
			s.append(getString(R.string.member_give_away)).append(",");
		}
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
		}
		fetchWays.setText(s.toString());
	}

	/**
	 * Validates before sending: both dates must parse, the start must be strictly before the end,
	 * and the content must not be empty. merchantID and creator are stamped into coupon from
	 * preferences after the date check, even if the content check then stops the submit.
	 */
	public void submit() {

		String sd = startDate.getText().toString();
		String ed = endDate.getText().toString();
		try {
			// before is strict, so a start date equal to the end date is rejected.
			if (!(dateFormat.parse(sd).before(dateFormat.parse(ed)))) {
				Toast.makeText(this, R.string.date_error_hint, Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e1) {
			Toast.makeText(this, R.string.incorrect_date, Toast.LENGTH_SHORT).show();
			return;
		}

		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		coupon.putString("merchantID", sharedPreferencesUtil.getKey("merchantID"));
		coupon.putString("creator", sharedPreferencesUtil.getKey("merchantName"));

		if ("".equals(couponContent.getText().toString())) {
			Toast.makeText(getApplicationContext(), R.string.null_coupon_specify, Toast.LENGTH_LONG).show();
			return;
		}
		// In ADD mode with no chosen image, the user is asked whether to use the bundled default
		// image. Yes writes it as update.jpg and sends; no does nothing. Other modes send without
		// asking, and NO_PUBLISH attaches a file only when bImgChanged is set.
		if (imagePath == null && from.equals("ADD")) {
			new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.no_coupon_image)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String state = Environment.getExternalStorageState();
							String sTempDir = "";
							if (Environment.MEDIA_MOUNTED.equals(state)) {
								File sdDir = Environment.getExternalStorageDirectory();
								sTempDir = sdDir.getAbsolutePath();
							} else {
								File cacheDir = context.getCacheDir();
								sTempDir = cacheDir.getAbsolutePath();
							}
							Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.img_coupon_default);
							String fileName = "update";
							ImageUtil.savePhotoToSDCard(photo, sTempDir, fileName);
							imagePath = sTempDir + "/" + "update.jpg";
							sendRequest();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		} else {
			sendRequest();
		}
	}

	/**
	 * Builds the form fields on a background thread and posts them with FormFile, so the blocking
	 * upload runs off the UI thread. Coupon type and both amounts are fixed at 2, 0 and 0. Text
	 * fields are read trimmed from the views, and the flags come from coupon. Success or failure
	 * reaches the handler as a message.
	 */
	private void sendRequest() {
		LogUtils.d("find", "sendRequest");
		showProgressDialog(null);
		new Thread(new Runnable() {
			public void run() {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("merchantID", coupon.getString("merchantID"));
				params.put("couponName", couponName.getEditableText().toString().trim());
				params.put("couponType", "2");
				params.put("couponOrigAmount", "0");
				params.put("couponCurrAmount", "0");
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
					// ADD always uploads the image file, and imagePath must be set by this point.
					// NO_PUBLISH uploads only when a new image was picked. Any other origin posts
					// nothing but still reports success below.
					if (from.equals("ADD")) {
						FormFile formfile = new FormFile("update.jpg", new File(imagePath), "image", null);
						FormFile.post("", requestURL, params, formfile);
					} else if (from.equals("NO_PUBLISH")) {
						if (bImgChanged) {
							FormFile formfile = new FormFile("update.jpg", new File(imagePath), "image", null);
							FormFile.post("", requestURL, params, formfile);
						} else {
							FormFile.post("", requestURL, params);
						}
					}

					// arg1 comes from the publish type. If the type is neither 0 nor 1, the
					// message keeps what 0, which the handler treats as finish.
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
	 * Offers three sources by list position: 0 is the template gallery (request code 0), 1 the
	 * album and 2 the camera. Both 1 and 2 use CROP, so their results pass through crop. The
	 * context argument is used only to build the dialog.
	 */
	public void showPicturePicker(Context context, boolean isCrop) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.image_src);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setItems(new String[]{getString(R.string.model), getString(R.string.album), getString(R.string.take_photos)},
				new DialogInterface.OnClickListener() {
					int REQUEST_CODE;

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent moreIntent = new Intent(FreeCouponActivity.this, GategoryImagesActivity.class);
								startActivityForResult(moreIntent, 0);
								break;
							case 1:
								Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
								REQUEST_CODE = CROP;
								openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
								startActivityForResult(openAlbumIntent, REQUEST_CODE);
								break;
							case 2:
								Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								REQUEST_CODE = CROP;
								// Deletes the previous camera temp file named in preferences, then
								// records a new time-based name before launching. The CROP result
								// may come back without data and must rebuild the path from this
								// name; commit writes synchronously, so the name is saved before
								// the camera starts.
								SharedPreferences sdp = getSharedPreferences("temp", Context.MODE_PRIVATE);
								ImageUtil.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), sdp.getString("tempName", ""));

								String fname = String.valueOf(System.currentTimeMillis()) + ".jpg";
								SharedPreferences.Editor editor = sdp.edit();
								editor.putString("tempName", fname);
								editor.commit();

								File file = new File(Environment.getExternalStorageDirectory(), fname);
								Uri imageUri = Uri.fromFile(file);
								openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
								startActivityForResult(openCameraIntent, REQUEST_CODE);
								break;
							default:
								break;
						}
					}
				});
		builder.create().show();
	}


	/**
	 * Asks the system crop activity for a 4:3 region scaled to 400x300 and returned inline because
	 * of return-data. The result arrives as CROP_PICTURE.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_PICTURE);
	}

	/**
	 * Loads one coupon's details by id and passes them to the handler as a Bundle of strings. Only
	 * the first element of the data array is used. Each value is converted with + "", so a JSON
	 * null becomes the text null.
	 */
	private void queryCouponInfo(String couponID) {
		String url = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/queryMerCouponDetails.do";
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						// An empty data array throws JSONException here. It is caught below with
						// only a log, so the form stays empty.
						JSONObject object = (JSONObject) response.getJSONArray("data").get(0);
						hideProgressDialog();

						Bundle msgData = new Bundle();
						// pairs of {bundle key, response key}
						String keysMap[][] = {{"limitCount", "limitCount"}, {"isMerselfGiveout", "isMerselfGiveout"}, {"startDate", "startDate"}, {"isLimitGiveoutCount", "isLimitGiveoutCount"}, {"couponName", "couponName"}, {"couponPublishType", "couponPublishType"}, {"isAmountBuy", "isAmountBuy"}, {"couponType", "couponType"}, {"getFrequnce", "getFrequnce"}, {"isPointExchange", "isPointExchange"}, {"merchantID", "merchantID"}, {"endDate", "endDate"}, {"couponContent", "couponContent"}, {"couponOrigAmount", "couponOrigAmount"}, {"isDonation", "isDonation"}, {"isAfterConsume", "isAfterConsume"}, {"couponID", "couponID"}, {"couponImage", "couponImage"}, {"isFree", "isFree"}, {"couponCurrAmount", "couponCurrAmount"}, {"isRepeatGet", "isRepeatGet"}};
						for (int i = 0; i < keysMap.length; i++) {
							// Copies each response field into the bundle key on the left. Each
							// bundle key matches its response key. Any key absent from the
							// response throws JSONException, which skips the handler message
							// entirely.
							msgData.putString(keysMap[i][0], object.get(keysMap[i][1]) + "");
						}
						Message msg = new Message();
						msg.what = MSG_GOT_COUPON_DETAILS;
						msg.setData(msgData);
						handler.sendMessage(msg);
					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG)
								.show();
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
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("couponID", couponID);
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes by id. On status 1 the handler shows a toast and finishes; otherwise the server's
	 * message is shown. A response missing status or message is only logged.
	 */
	private void deleteCouponInfo(String couponID) {
		String url = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/deleteCoupon.do";
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("1")) {
						Message msg = new Message();
						msg.what = MSG_DELETE_COUPON;
						handler.sendMessage(msg);
					} else {
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG)
								.show();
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
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("couponID", couponID);
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the app's own cache ImageLoader, not the Universal Image Loader used for templates, to
	 * show the image at couponImage.
	 */
	private void loadCouponImg() {
		com.braridex.member.utils.cache.ImageLoader loader = com.braridex.member.utils.cache.ImageLoader.getInstance(getApplicationContext());
		loader.DisplayImage(coupon.getString("couponImage"), couponImg, false);
	}


	/**
	 * Disables a published coupon by id. On status 1 the handler shows a toast and finishes;
	 * otherwise the server's message is shown as a toast.
	 */
	private void fobiddenCoupon(String couponID) {
		String url = "https://console.coupon.example/CubeMPOSConsole/merchant/coupon/forbiddenCoupon.do";
		VolleySingleton.getInstance(this).getRequestQueue();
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
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG)
								.show();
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
				Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("couponID", couponID);
			VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
