/*
 * Loads the merchant's existing notice images into five preview slots and lets the user replace
 * one slot with a new picture. getNotice runs from onCreate and places each returned image by its
 * one-digit order. Tapping a slot stores its number in order and opens the picture picker. The
 * picked picture comes back through onActivityResult, is cropped, saved to the cache as
 * update.jpg, shown in that slot, and then offered for upload in a confirm dialog. The fields
 * order, uri2 and newPicUrl carry state between these separate callbacks, so each step relies on
 * the one before it having set them.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.model.Notice;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = NoticeActivity.class.getSimpleName();

	private Context context;
	
	private LinearLayout ibBack;

	private ImageLoader imageLoader;

	private ImageView ivPicture;
	
	
	private EditText etCode;
	private EditText etNotice;

	private Button btnUpload;
	private Button btnNotice;

	// 拍照
	protected static final int TAKE_PICTURE = 11;
	// 本地相册
	protected static final int CHOOSE_PICTURE = 13;
	// 裁减
	protected static final int CROP = 12;
	/**
	 * Path of the most recent cropped image. It is set only in the REQUEST_CODE_CROP case; while
	 * it is still null or empty, the upload button shows a toast instead of posting.
	 */
	private String newPicUrl;

	// 裁剪图像
	private static final int CROP_PICTURE = 14;

	private static final int PHOTO_REQUEST_CUT = 0;
	private InputMethodManager manager;

	/**
	 * Labels for the picker, camera first and album second, built once in onCreate.
	 */
	private String[] strings;

	/**
	 * Slot number (1 to 5) of the preview tapped last. It must survive the trips through the
	 * picker and crop screens so the result lands in the same slot and is sent as the "order"
	 * field.
	 */
	private int order;
	/**
	 * File target of the crop step. The REQUEST_CODE_CROP case reads it back, so it must
	 * outlive the round trip through the crop screen.
	 */
	Uri uri2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		this.context = this;

		ibBack = (LinearLayout) findViewById(R.id.ib_back);

		ibBack.setOnClickListener(this);
		
		findViewById(R.id.image_prev1).setOnClickListener(this);
		findViewById(R.id.image_prev2).setOnClickListener(this);
		findViewById(R.id.image_prev3).setOnClickListener(this);
		findViewById(R.id.image_prev4).setOnClickListener(this);
		findViewById(R.id.image_prev5).setOnClickListener(this);
		

		
		// The request in getNotice goes out at once, so the slots fill from the server while the
		// layout's default images are showing.
		imageLoader = ImageLoader.getInstance(context);
		strings = new String[] {
				getString(R.string.activity_setting_name_and_head_take_pic_camera),
				getString(R.string.album) };
		getNotice();
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
			
			//拍照
		case R.id.image_prev1:
			// Each preview case sets order before opening the picker, because onActivityResult has
			// no other way to tell which slot started the request.
			order = 1;
			ImageUtil.showPicturePicker(this, true, strings);
			break;
		case R.id.image_prev2:
			order = 2;
			ImageUtil.showPicturePicker(this, true, strings);
			break;
		case R.id.image_prev3:
			order = 3;
			ImageUtil.showPicturePicker(this, true, strings);
			break;
		case R.id.image_prev4:
			order = 4;
			ImageUtil.showPicturePicker(this, true, strings);
			break;
		case R.id.image_prev5:
			order = 5;
			ImageUtil.showPicturePicker(this, true, strings);
			break;
			//上传
		case R.id.btn_upload:
			// Here the text of etCode, not the slot number, is passed to upload as its order
			// argument.
			final String et = etCode.getText().toString();
			if (CommonMethod.isEmpty(et)) {
				Toast.makeText(this, R.string.input_is_null, Toast.LENGTH_LONG).show();
				return;
			}
			
			if (CommonMethod.isEmpty(newPicUrl)) {
				Toast.makeText(this, R.string.no_image_selected, Toast.LENGTH_LONG).show();
				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(newPicUrl, null);

			// The multipart post runs synchronously inside upload, so it is started on a new
			// thread, and upload posts its UI changes back through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						showProgressDialog("");
						upload(et);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

			break;
		default:
			break;
		}
	}

	/**
	 * Sends newPicUrl as a multipart file with the form fields merchanId (from shared preferences)
	 * and order, then reads "status" from the JSON reply. A status of "1" shows success and sets
	 * two preference flags; any other value shows a failure toast. Any exception, such as an I/O
	 * error, a reply that is not JSON or a missing status, shows the poor-network toast instead.
	 * Every branch hides the progress dialog.
	 */
	private void upload(final String order) {

		String filename = new File(newPicUrl).getName();

		FormFile formfile = new FormFile(filename, new File(newPicUrl), "qwe", null);

		String actionUrl = "https://console.example/CubeMPOSConsole/MerchantNotice/addNotice.do";
		// 请求普通信息
		Map<String, String> params = new HashMap<String, String>();
		params.put("merchanId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
		params.put("order", order);
		JSONObject json = null;
		String result = null;

		try {
			result = FormFile.post("", actionUrl, params, formfile);
			json = new JSONObject(result);
			final String status = json.getString("status");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (status.equals("1")) {
						hideProgressDialog();
						SharedPreferencesUtil sharedPreferencesUtil=SharedPreferencesUtil.getInstance(getApplicationContext());
						// Records in shared preferences that the notice set changed, with
						// updateNotice reset to "0" and noticeChanged set to "true".
						sharedPreferencesUtil.putKey("updateNotice", "0");
						sharedPreferencesUtil.putKey("noticeChanged", "true");
						Toast.makeText(NoticeActivity.this, R.string.up_success, Toast.LENGTH_SHORT).show();
					} else {
						hideProgressDialog();
						Toast.makeText(NoticeActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideProgressDialog();
					Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled picker or crop leaves order, uri2 and newPicUrl as they were and returns
		// before the super call.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		// The crop size matches its ratio: 540 × 9 / 16 = 303.75, which rounds to the 304 used for
		// outputY.
		case ImageUtil.REQUEST_CODE_PICTURE_FOR_CROP: {
			Map<String, Object> extras = new HashMap<String, Object>();
			// 裁剪后生成图片的宽
			extras.put("outputX", 540);
			// 裁剪后生成图片的高
			extras.put("outputY", 304);
			extras.put("crop", "true");
			// 比例
			extras.put("aspectX", 16);
			extras.put("scale", true);
			extras.put("aspectY", 9);
			// The crop target is cache/update.jpg. uri2 keeps that target so the REQUEST_CODE_CROP
			// case can read the result back.
			uri2 = ImageUtil.crop(this, data, extras, ImageUtil.getCachePath(this)
					+ "/update.jpg");
			break;
		}

		// If the intent is missing, uri2 is null or the file does not decode, the method returns
		// and the previews stay unchanged.
		case ImageUtil.REQUEST_CODE_CROP: {
			Bitmap bitmap = null;
			// 读取裁剪后的图片
			if (data != null) {
				if (uri2 != null)
					bitmap = BitmapFactory.decodeFile(uri2.getPath());
				if (bitmap == null)
					return;
			} else {
				return;
			}

			// The image is saved again under the name "update" in the cache, and newPicUrl is
			// pointed at update.jpg so that upload sends this file.
			ImageUtil.savePhotoToSDCard(bitmap, ImageUtil.getCachePath(this), "update");
			newPicUrl = ImageUtil.getCachePath(this) + "/update.jpg";
			bitmap = BitmapFactory.decodeFile(newPicUrl, null);
			// If order is outside 1 to 5 (for example 0, when no slot was tapped), no preview
			// changes, but the dialog below still opens.
			switch (order) {
			case 1:
				((ImageView) findViewById(R.id.image_prev1)).setImageBitmap(bitmap);
				break;
			case 2:
				((ImageView) findViewById(R.id.image_prev2)).setImageBitmap(bitmap);
				break;
			case 3:
				((ImageView) findViewById(R.id.image_prev3)).setImageBitmap(bitmap);
				break;
			case 4:
				((ImageView) findViewById(R.id.image_prev4)).setImageBitmap(bitmap);
				break;
			case 5:
				((ImageView) findViewById(R.id.image_prev5)).setImageBitmap(bitmap);
				break;
			}
			
			// Only this confirm dialog uploads with the slot number as the order.
			showDialog();
			break;
		}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void getNotice() {
        // Posts merchanId as JSON. On status 1, imgList, a JSON array held as a string, is parsed
        // into Notice objects through a Gson TypeToken, and each image is loaded into the slot
        // named by its urlOrder.
        showProgressDialog(getString(R.string.loading));
        VolleySingleton.getInstance(context).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
            	hideProgressDialog();
                try {
                    // A non-numeric status throws NumberFormatException, which the catch below
                    // handles by hiding the dialog.
                    int status = Integer.parseInt(response.getString("status"));
                    if (status == 1) {
                        String merchantID = SharedPreferencesUtil.getInstance(context).getKey("merchantID");
                        String imgList = response.getString("imgList");

                        Gson gson = new Gson();
                        ArrayList<Notice> notices = gson.fromJson(imgList, new TypeToken<ArrayList<Notice>>() {
                        }.getType());
                        for (int i = 0; i < notices.size(); i++) {
                            String strUrl = notices.get(i).getImgUrl();
                            String order = notices.get(i).getUrlOrder();
                            // The pattern "\\d" matches exactly one digit, so null, "", "12" or
                            // "a" are skipped. "0" and "6" to "9" pass this check but match no
                            // case in the switch.
                            if (order == null || !order.matches("\\d"))
                                continue;
                            int orderNumber = Integer.parseInt(order);

                            switch (orderNumber) {
                                case 1:
                                    imageLoader.DisplayImage(strUrl, (ImageView)findViewById(R.id.image_prev1), false);
                                    break;
                                case 2:
                                    imageLoader.DisplayImage(strUrl, (ImageView)findViewById(R.id.image_prev2), false);
                                    break;
                                case 3:
                                    imageLoader.DisplayImage(strUrl, (ImageView)findViewById(R.id.image_prev3), false);
                                    break;
                                case 4:
                                    imageLoader.DisplayImage(strUrl, (ImageView)findViewById(R.id.image_prev4), false);
                                    break;
                                case 5:
                                    imageLoader.DisplayImage(strUrl, (ImageView)findViewById(R.id.image_prev5), false);
                                    break;
                            }
                        }
                        hideProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        };
        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the failure is only printed and the dialog hidden, so the
                // slots keep the images they already had.
                System.out.println(error.toString());
                hideProgressDialog();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            String merchantID = SharedPreferencesUtil.getInstance(context).getKey("merchantID");
            jsonRequest.put("merchanId", merchantID);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest, "https://console.example/CubeMPOSConsole/MerchantNotice/queryNotice.do");
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

	
	/**
	 * Asks for confirmation after a crop. OK starts upload on a new thread with the slot number as
	 * text (slot 3 becomes "3"); Cancel only dismisses the dialog.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("点击“确定”上传信息，请等待审核\n谢谢！");
		builder.setTitle(getResources().getString(R.string.hint));
		builder.setPositiveButton(
				getResources().getString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    showProgressDialog("");
                                    upload(String.valueOf(order));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
}
