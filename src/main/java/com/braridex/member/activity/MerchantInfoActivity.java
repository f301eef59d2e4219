/*
 * Loads the merchant's stored profile from the server into a form, lets the user edit it and post
 * it back, and lets them replace the store photo or the business licence image. onCreate binds the
 * views and calls queryInfo, whose Volley response fills the fields and the industry ID; addInfo
 * reads the fields, checks the required ones, serializes a MerchantInfo with Gson and posts it.
 * Replacing an image is a chain of activity results: the picker dialog starts the camera or
 * gallery under CROP, onActivityResult passes that image to the system cropper under CROP_PICTURE,
 * then saves the cropped bitmap and calls uploadImg on a worker thread. The flag field must be set
 * before the picker opens, because it decides which view, file name and endpoint the chain uses.
 * Worker threads report back only through handler messages.
 */
package com.braridex.member.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.model.MerchantInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageTools;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商户信息页面
 */
public class MerchantInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code shared by camera and gallery results; onActivityResult tells them apart by
	 * whether the returned Intent is null.
	 */
	protected static final int CROP = 12;
	/**
	 * Request code for the system cropper, whose result carries the final bitmap to save and
	 * upload.
	 */
	private static final int CROP_PICTURE = 14;
	private static final String TAG = MerchantInfoActivity.class.getSimpleName();
	private LinearLayout ibBack;//返回键
	private Button btnConfirmSetup;//提交修改按钮
	private EditText
			etMmerchantName,//商户名称
			etContacterName,//联系人姓名
			etContacterPhone,//联系人电话
			etQQ,//QQ
			etLandmark,//最近地标
			etMerInfoDetail,//商户详情描述
			etAddress,//详细地址
			etMemrules;//标签
	private Button sp_city,//选择地址
			etIndustryType;//所属行业
	private ImageView iv_head;//店铺图像
	private Button btn_upload;//上传
	private ImageLoader imageLoader;//图片工具类
	/**
	 * Sent as the imgType form field on every upload; nothing in this class reassigns it.
	 */
	private String imgType = "1";
	private String merchantName;
	/**
	 * Which image the picker chain is for: 0 until an image is tapped, 1 for the business licence,
	 * 2 for the store photo. Both onActivityResult and uploadImg branch on it, and any other value
	 * leaves both branches untaken.
	 */
	private int flag = 0;
	/**
	 * The city picker result writes city, but addInfo reads the city from the button text into a
	 * local of the same name.
	 */
	private String city,industryTypeId,industryType;//所属城市，所属行业ID，所属行业描述
	/**
	 * Absolute path of the last cropped image, set in the CROP_PICTURE branch just before
	 * uploadImg reads it.
	 */
	private String newPicUrl;//上传的图片路径
	private InputMethodManager manager;
	/*############################弹出提示框################################*/
	private Button
			pop_ablum_take_pic,//相册添加照片按钮
			pop_camera_take_pic,//照相添加照片按钮
			pop_cancel_take_pic;//取消添加照片按钮
	/**
	 * Industry type ID, first filled by queryInfo from the server and then replaced by the
	 * industry picker result; addInfo copies it into industryTypeId when submitting.
	 */
	private String  ID;


	private ImageView iv_merchant_info_license;//营业执照

	/**
	 * The only route from worker threads back to the views: 1001 carries the licence bitmap
	 * downloaded by returnBitMap, while 0 and 1 report the upload outcome from uploadImg.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					Bitmap bitmap = (Bitmap) msg.obj;
					// Sets the same white background the CROP_PICTURE branch sets when a newly
					// cropped licence is shown.
					iv_merchant_info_license.setBackgroundColor(Color.parseColor("#FFFFFF"));
					iv_merchant_info_license.setImageBitmap(bitmap);
					break;
				case 0:
					Toast.makeText(MerchantInfoActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(MerchantInfoActivity.this, R.string.upload_fail, Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};
	//获得网络图片 设置到Imageview上


	public void returnBitMap(final String url){
		// Network I/O runs off the main thread, where Android forbids it; the decoded bitmap goes
		// back as message 1001. Any exception is only printed, so the view keeps whatever it
		// showed before.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				URL myFileUrl = null;

				try {
					myFileUrl = new URL(url);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				try {
					HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					// decodeStream returns null for bytes it cannot decode, and that null is still
					// posted, so the handler then sets a null bitmap on the licence view.
					bm = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
					Message msg = new Message();
					msg.obj = bm;
					msg.what = 1001;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_info);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		
		HRTApplication hrtApp = (HRTApplication) getApplication();
		// Registers this screen in the application's activity collection; onDestroy removes it
		// again.
		hrtApp.activies.add(this);
		ibBack = (LinearLayout) findViewById(R.id.ib_back);//返回键
		btnConfirmSetup = (Button) findViewById(R.id.btn_confirm_setup);//提交修改按钮
		etMmerchantName = (EditText) findViewById(R.id.et_merchant_name1);//商户名称
		iv_merchant_info_license = (ImageView) findViewById(R.id.iv_merchant_info_license);//营业执照
		iv_merchant_info_license.setOnClickListener(this);

		etContacterName = (EditText) findViewById(R.id.et_contacter_name);//联系人姓名
		etContacterPhone = (EditText) findViewById(R.id.et_contacter_phone);//联系人电话
		etQQ = (EditText) findViewById(R.id.et_qq);//QQ
		etLandmark = (EditText) findViewById(R.id.et_landmark);//最近地标
		etIndustryType = (Button) findViewById(R.id.et_industryType);//行业名称
		etIndustryType.setOnClickListener(this);
		sp_city = (Button) findViewById(R.id.sp_city);//所属地区
		sp_city.setOnClickListener(this);
		etMerInfoDetail = (EditText) findViewById(R.id.et_merInfo_detail);//商户描述
		etAddress = (EditText) findViewById(R.id.et_address);//详细地址
		etMemrules = (EditText) findViewById(R.id.et_memrules);//标签
		btnConfirmSetup.setOnClickListener(this);

		iv_head = (ImageView) findViewById(R.id.iv_merchant_info_head);
/*############################弹出提示框################################*/
		pop_ablum_take_pic = (Button) findViewById(R.id.pop_ablum_take_pic);
		pop_ablum_take_pic.setOnClickListener(this);
		
		pop_camera_take_pic = (Button) findViewById(R.id.pop_camera_take_pic);
		pop_camera_take_pic.setOnClickListener(this);
		
		pop_cancel_take_pic = (Button) findViewById(R.id.pop_cancel_take_pic);
		pop_cancel_take_pic.setOnClickListener(this);
		
		iv_head.setOnClickListener(this);
		
		btn_upload = (Button) findViewById(R.id.btn_info_send_img);
		btn_upload.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		//查询
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Called only after every view is bound, because its response listener writes into them.
		queryInfo();
	}
	//点击空白处键盘自动关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity gets touch events that no child view consumed, so a touch-down on empty
		// space hides the soft keyboard of whichever view has focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back://点击返回键，关闭界面
			finish();
			break;
		case R.id.sp_city:// 选择所属城市
			// 跳转至城市选择界面
			Intent cityintent = new Intent(MerchantInfoActivity.this,ActivityAddCitys.class);
			// Request code 1 is handled by the city branch of onActivityResult, and 2 below by the
			// industry branch.
			startActivityForResult(cityintent, 1);
			break;
		case R.id.et_industryType:
			// 跳转至行业分类选择界面
			Intent typeintent = new Intent(MerchantInfoActivity.this,QueryTypeActivity.class);
			startActivityForResult(typeintent, 2);

			break;
		case R.id.iv_merchant_info_head:// 点击上传图片
			// flag is set before the picker opens so the later results know the cropped image is
			// the store photo.
			flag = 2;
			showPicturePicker(MerchantInfoActivity.this);
			break;
		case R.id.btn_info_send_img:
			// The upload itself starts from the cropper result, so this button only reports when
			// no image has been selected yet.
			if (CommonMethod.isEmpty(newPicUrl)) {
				Toast.makeText(MerchantInfoActivity.this, R.string.no_image_selected, Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.iv_merchant_info_license:
			// Marks the picker chain as targeting the business licence image.
			flag = 1;
			showPicturePicker(MerchantInfoActivity.this);
			break;
		case R.id.btn_confirm_setup:
			addInfo();//添加商铺信息
			break;

		default:
			break;
		}
	}
	//获取图片选择器
	public void showPicturePicker(Context context) {
		// Item 0 opens the camera and item 1 the gallery; both start with request code CROP, so
		// both results go to the crop step.
		AlertDialog.Builder builder =new AlertDialog.Builder(context);
		builder.setTitle(R.string.image_src);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setItems(new String[] { getString(R.string.take_photos), getString(R.string.album) }, new DialogInterface.OnClickListener() {
			int REQUEST_CODE;
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:// 通过拍照获取
						Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						REQUEST_CODE = CROP;
						// The camera writes to EXTRA_OUTPUT and returns no data, so the file name
						// is saved in the "temp" preferences; onActivityResult rebuilds the path
						// from it even if this activity was recreated while the camera ran.
						SharedPreferences sharedPreferences = getSharedPreferences("temp",MODE_PRIVATE);
						// 删除上一次拍照的临时文件
						ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),sharedPreferences.getString("tempName", ""));
						// A millisecond timestamp plus ".jpg" gives each capture a new file name,
						// and the previous capture's file was deleted just above.
						String fileName =  System.currentTimeMillis() + ".jpg";
						// 保存本次拍照临时文件名字
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("tempName", fileName);
						// commit writes synchronously, so the name is stored before the camera
						// activity starts.
						editor.commit();
						Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));

						openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(openCameraIntent, REQUEST_CODE);
						break;
					case 1:// 通过相册获取
						// 打开相册
						Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
						REQUEST_CODE = CROP;
						// Asks for any image type from the external media store.
						openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(openAlbumIntent, REQUEST_CODE);
						break;
				}
			}

		});
		builder.create().show();
	}
	/**
	 * 上传图片
	 */
	private void uploadImg() {
		
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on a worker thread and reads merchantID from preferences and newPicUrl,
					// which must already point at the saved cropped file.
					String merchantID = SharedPreferencesUtil.getInstance(getApplicationContext()).getKey(
							"merchantID");// 获取本地保存的商户id
					String name = new File(newPicUrl).getName();
					FormFile formfile = new FormFile(name, new File(newPicUrl), "qwe", null);
					Map<String, String> params = new HashMap<String, String>();
					params.put("imgType", imgType);
					try {
						String str = "";
						Log.d("zwl",""+flag);
						// flag 1 posts to the licence endpoint with key "merchantid", flag 2 to
						// the photo endpoint with key "merchanId"; each endpoint expects its own
						// key spelling. Any other flag leaves str as "", new JSONObject("")
						// throws, and the catch only hides the dialog.
						if(flag == 1){
							params.put("merchantid", merchantID);
							str = FormFile.post("http://www.merchant-console.example/CubeCoreConsole/merchant/modifyBusinessLicence.do",params,formfile);
						}else if(flag == 2){							
							params.put("merchanId", merchantID);
							str = FormFile.post("http://www.merchant-console.example/CubeCoreConsole/MerchantNotice/updateImage.do",params,formfile);
						}
						Log.d("zwl",str);
						JSONObject jsonObject = new JSONObject(str);
						String status = jsonObject.getString("status");
						hideProgressDialog();
						Log.d("zwl",status);
						// Status "1" sends message 0 (success toast); any other status sends 1
						// (failure toast). Either way the progress dialog was hidden just before.
						if (status.equals("1")) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						hideProgressDialog();
					}
				}
			}).start();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("lyj",requestCode+"...........");
		Log.i("lyj",resultCode+"..........++++++++++++++.");
		switch (requestCode) {
		case 1://所属城市
			if (RESULT_OK == resultCode) {
				// The city picker returns "result" and "resultname"; the button and field change
				// only when result is "success".
				String result = data.getStringExtra("result");
				String resultname = data.getStringExtra("resultname");
				Log.i("lyj",result+"结果");
				Log.i("lyj","resultname="+resultname);
				if (result.equals("success")) {
					// 更新所属城市
					sp_city.setText(resultname);
					Log.i("lyj",""+sp_city);
					city = resultname;
					Log.i("lyj",city+":");
				}
			}
			break;
		case 2://接受行业类别
			if (RESULT_OK == resultCode) {
				String queryTypeName = data.getStringExtra("name");
				// ID is replaced before the empty-name check, so a result with an empty name still
				// changes the ID that addInfo will submit while the button text stays the same.
				ID = data.getStringExtra("ID");
				Log.i("lyj",ID+"................");
				if(!queryTypeName.equals(""))
				{
					// 更新所属行业
					etIndustryType.setText(queryTypeName);
					Log.i("lyj",""+etIndustryType);
					industryTypeId = ID;
					Log.i("lyj",industryTypeId+"industryTypeId:");
				}
			}
			break;
		case CROP://选取上传图片
			// A cancelled camera or gallery result skips cropping; any other result code
			// continues.
			if(resultCode != RESULT_CANCELED){
			Uri uri;
			// A null Intent means the camera saved to the file named in "temp"; otherwise the
			// gallery URI is passed through CommonMethod.imageuri before cropping.
			if ((data == null)) {
				// 从保存文件读取
				String fileName = getSharedPreferences("temp", MODE_PRIVATE).getString("tempName", "");
				uri=Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
			}else {
				//从相册， 得到一个图片的URI进行处理
				uri =data.getData();
				uri =CommonMethod.imageuri(uri,this);
			}
			crop(uri);
			}
			break;
		case CROP_PICTURE:// 取得裁剪后的图片
			if(resultCode != RESULT_CANCELED){
			Bitmap photo = null;
			// The cropper may return a file URI or, with return-data set, a bitmap in the "data"
			// extra; the URI path is tried first and the extra only if that decode gives null.
			if (data != null) {				
				Uri photoUri = data.getData();
				if (photoUri != null) {
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						if (photo == null) {
							// Neither source gave a bitmap, so this leaves the switch without
							// saving or uploading anything.
							break;
						}
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					}
				}
				String cachePath = null;
				// Saves to external storage when it is mounted, otherwise to the app cache
				// directory.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					cachePath = Environment.getExternalStorageDirectory().getAbsolutePath();
				} else {
					cachePath = getCacheDir().getAbsolutePath();
				}
				// The file name is fixed per target, so each new pick overwrites the previous one;
				// for example a cachePath of /storage/emulated/0 gives newPicUrl
				// /storage/emulated/0/logo.jpg, which uploadImg reads.
				if (flag == 2) {// 门店照片
					ImageTools.savePhotoToSDCard(photo, cachePath, "logo");
					iv_head.setImageBitmap(photo);
					newPicUrl = cachePath + "/logo.jpg";
				}else if(flag == 1){
					ImageTools.savePhotoToSDCard(photo, cachePath, "bisiness");
					iv_merchant_info_license.setBackgroundColor(Color.parseColor("#FFFFFF"));
					iv_merchant_info_license.setImageBitmap(photo);
					Log.i("lyj","这是营业执照"+iv_head);
					newPicUrl = cachePath + "/bisiness.jpg";
				}
				// The dialog shown here is hidden in uploadImg on success, on failure and on
				// exception.
				showProgressDialog(getString(R.string.uploading));
				uploadImg();
			}
		}
			
			break;
		default:
			break;
		}
	}
	/**
	 * 商铺信息提交
	 */
	public void addInfo() {
		// Shows a progress dialog that every path then hides: the validation failure, the response
		// listener's status branches and the error listener.
		showProgressDialog("");
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(MerchantInfoActivity.this);
		String id = sharedPreferencesUtil.getKey("merchantID");//商户ID
		/*输入框的内容*/
		merchantName = etMmerchantName.getText().toString().trim();
		String contacterName = etContacterName.getText().toString().trim();
		String contacterPhone = etContacterPhone.getText().toString().trim();
		String qq = etQQ.getText().toString().trim();
		String landmark = etLandmark.getText().toString().trim();
		String merInfoDetail = etMerInfoDetail.getText().toString().trim();
		String address = etAddress.getText().toString().trim();
		String memRules = etMemrules.getText().toString().trim();
		// This local city shadows the field, so the submitted city is whatever the button shows,
		// including text loaded by queryInfo.
		String city = sp_city.getText().toString().trim();
		industryType = etIndustryType.getText().toString().trim();
		industryTypeId = ID;
		Log.i("lyj",industryTypeId+"多少多少");

		// Every field except QQ, detail and tags is required; one empty value hides the dialog,
		// shows a toast and sends nothing.
		if (CommonMethod.isEmpty(id)
				|| CommonMethod.isEmpty(merchantName)
				|| CommonMethod.isEmpty(contacterName)
				|| CommonMethod.isEmpty(contacterPhone)
				|| CommonMethod.isEmpty(landmark)
				|| CommonMethod.isEmpty(city)
				|| CommonMethod.isEmpty(industryType)
				|| CommonMethod.isEmpty(industryTypeId)
				|| CommonMethod.isEmpty(address)) {
			hideProgressDialog();
			Toast.makeText(this,R.string.input_is_null,Toast.LENGTH_SHORT).show();
			return;
		} else {
			RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
			Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.d(TAG, "response addInfo:"+response);
					try {
						String status = response.getString("status");
						if (status.equals("1")) {
							hideProgressDialog();
							// 保存状态：已经填过商户信息
							SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil
									.getInstance(MerchantInfoActivity.this);
							// Records that the merchant info has been filled in and caches the
							// submitted name for other screens.
							sharedPreferencesUtil.putKey("hasAddMerInfo", "true");
							sharedPreferencesUtil.putKey("merchantName", merchantName);
							if("2".equals(getIntent().getStringExtra("FROM_ACI"))){
								finish();
							}
							Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							hideProgressDialog();
							Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT)
									.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			Response.ErrorListener errorlistener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressDialog();
					System.out.println("error");
					Toast.makeText(getApplicationContext(), R.string.poor_network,Toast.LENGTH_LONG).show();
				}
			};
			MerchantInfo info = new MerchantInfo(merchantName,
					id,
					contacterName,
					contacterPhone,
					qq,
					"",
					landmark,
					city,
					industryType,
					merInfoDetail,
					address,
					memRules, null,industryTypeId);
			Gson gson = new Gson();
			// Gson output is parsed again into a JSONObject because JsonObjectRequest takes its
			// body as a JSONObject.
			String strInfo = gson.toJson(info);
			try {
				JSONObject jsonRequest = new JSONObject(strInfo);
				JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
						"http://www.merchant-console.example/CubeCoreConsole/merchant/addInfo.do",
						jsonRequest, listener, errorlistener);
				Log.d(TAG, "request addInfo:"+jsonRequest);
				// A 10-second timeout with zero retries means a slow server gives a single error
				// callback and the form is never posted twice.
				request.setRetryPolicy(new DefaultRetryPolicy(
						10000,
						0,
						1.0f));
				requestQueue.add(request);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	//查询商铺信息
	public void queryInfo() {
		showProgressDialog(null);
		// The merchant ID stored in preferences is the only key of the query.
		String merchantId = SharedPreferencesUtil.getInstance(MerchantInfoActivity.this).getKey("merchantID");//商户ID
		RequestQueue requestQueue = VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				Log.d("zwl",""+response);
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						Log.d(TAG,"查询成功");
						hideProgressDialog();
						// The profile is read as a string from "MerchantInfo" and parsed by Gson
						// into MerchantInfo.
						String MerchantInfo1 = response.getString("MerchantInfo");
						Gson gson = new Gson();
						MerchantInfo info = gson.fromJson(MerchantInfo1, MerchantInfo.class);
						String strInfo = gson.toJson(info);
						System.out.println(strInfo);
						etMmerchantName.setText(info.getMerchantName());
						etContacterName.setText(info.getContacterName());
						etContacterPhone.setText(info.getContacterPhone());
						etQQ.setText(info.getQq());
						etLandmark.setText(info.getLandmark());
						sp_city.setText(info.getCity());
						etIndustryType.setText(info.getIndustryType());
						etMerInfoDetail.setText(info.getMerInfoDetail());
						etAddress.setText(info.getAddress());
						etMemrules.setText(info.getMemRules());
						// Keeps the server's industry ID so a submit without a new industry pick
						// still sends it.
						ID = info.getIndustryTypeId();
						Log.i("lyj",ID+"请求到的ID");

						// An empty photo URL shows the upload placeholder; otherwise the
						// background is cleared and ImageLoader fills the view.
						if(CommonMethod.isEmpty(info.getMerchantPhoto())){
							iv_head.setBackgroundResource(R.drawable.img_upload_logo);
						}else{
							iv_head.setBackgroundColor(Color.parseColor("#00000000"));
							imageLoader.DisplayImage(info.getMerchantPhoto(), iv_head, false);
						}
						// The licence is fetched by returnBitMap and shown once message 1001
						// arrives, not here.
						if(CommonMethod.isEmpty(info.getBusinessLicence())){
							iv_merchant_info_license.setBackgroundResource(R.drawable.img_upload1);
						}else{
							try {
								returnBitMap(info.getBusinessLicence());
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} else {
						Log.d(TAG,"查询失败");
						hideProgressDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideProgressDialog();
				System.out.println("error");
				Toast.makeText(getApplicationContext(), R.string.poor_network,Toast.LENGTH_LONG)
						.show();
			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("merchantId", merchantId);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
					"http://www.merchant-console.example/CubeCoreConsole/merchant/queryInfo.do", jsonRequest,
					listener, errorlistener);
			Log.d(TAG, "request queryInfo:"+jsonRequest);
			// Same policy as addInfo: 10-second timeout and no retries.
			request.setRetryPolicy(new DefaultRetryPolicy(10000,0,1.0f));
			requestQueue.add(request);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// 调用系统裁剪选中的图片
	private void crop(Uri uri) {
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框宽高比例
		intent.putExtra("aspectX", 1);
		// A 1:1 aspect ratio keeps the crop box square, matching the 250×250 output size below.
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪后图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// 输出图片格式
		intent.putExtra("outputFormat", "JPEG");
		// 关闭人脸识别
		intent.putExtra("noFaceDetection", true);
		// return-data asks the cropper for the bitmap in the "data" extra, which the CROP_PICTURE
		// branch falls back to.
		intent.putExtra("return-data", true);
		// 调用系统裁剪
		startActivityForResult(intent, CROP_PICTURE);
	}

	@Override
	protected void onDestroy() {
		HRTApplication hrtApp = (HRTApplication) getApplication();
		// Removed before super.onDestroy, pairing the add in onCreate so the collection holds no
		// finished screen.
		hrtApp.activies.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
