/*
 * Collects feedback text, an email, a phone number, up to two photos and one video, and uploads
 * them as a multipart form on a background thread. Tapping the first or second image slot sets
 * flag to 1 or 2 and opens ImageUtil's camera/album picker; onActivityResult then uses flag to
 * decide which slot receives the compressed photo and its thumbnail. The third slot opens a
 * generic content picker whose result becomes the video path. pic1, pic2, video and flag go into
 * saved instance state, so they survive if the activity is recreated while a picker is open. A
 * touch outside the focused EditText hides the keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_feedback;
	private Context context;

	private ImageView iv_pic1, iv_pic2, iv_pic3;
	/**
	 * Absolute file paths of the attachments; null or empty means nothing is attached to that
	 * slot.
	 */
	private String pic1, pic2, video;
	/**
	 * Which photo slot the next picker result fills: 1 means pic1, and any other value falls into
	 * the pic2 branch.
	 */
	private int flag = 0;
	/**
	 * Request code under which the video picker's result returns to onActivityResult.
	 */
	private final int VIDEO = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		context = this;

		et_feedback = (EditText) findViewById(R.id.et_feedback);
		iv_pic1 = (ImageView)findViewById(R.id.iv_pic1);
		iv_pic2 = (ImageView)findViewById(R.id.iv_pic2);
		iv_pic3 = (ImageView)findViewById(R.id.iv_pic3);
		iv_pic1.setOnClickListener(this);
		iv_pic2.setOnClickListener(this);
		iv_pic3.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// flag is saved as well, because the picker result can arrive after a restore and still
		// has to choose the right slot.
		outState.putInt("flag", flag);
		outState.putString("pic1", pic1);
        outState.putString("pic2", pic2);
        outState.putString("video", video);
		LogUtils.d("onSaveInstanceState,pic1=="+pic1);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		flag = savedInstanceState.getInt("flag");
		pic1 = savedInstanceState.getString("pic1");
        pic2 = savedInstanceState.getString("pic2");
        video = savedInstanceState.getString("video");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			String feedBack = et_feedback.getText().toString();
			// Checked in this order: empty text is rejected first, then anything shorter than ten
			// characters, so a nine-character message is refused.
			if (TextUtils.isEmpty(feedBack)) {
				Toast.makeText(this,"反馈信息不能为空!",Toast.LENGTH_SHORT).show();
				return;
			} else if (feedBack.length() < 10) {
				Toast.makeText(this,"反馈信息至少十个字,请认真填写!",Toast.LENGTH_SHORT).show();
				return;
			}

			// submit performs a blocking upload, so it runs on a new thread instead of the UI
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					submit();
				}
			}).start();

			break;
		case R.id.iv_pic1:
			flag = 1;
			ImageUtil.showPicturePicker(this, false, new String[]{getString(R.string.take_photos), getString(R.string.album)});
			break;
		case R.id.iv_pic2:
			flag = 2;
			ImageUtil.showPicturePicker(this, false, new String[]{getString(R.string.take_photos), getString(R.string.album)});
			break;
		case R.id.iv_pic3:
            // Opens a content picker of any type at the external storage root; the chosen file
            // comes back under the VIDEO request code.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            String  dir = Environment.getExternalStorageDirectory().toString() + File.separator;
            intent.setDataAndType(Uri.fromFile(new File(dir)), "*/*");
            startActivityForResult(intent, VIDEO);
            break;
		}
	}
	
	/**
	 * Builds the form fields from the edit texts, the stored "merchantName" and "mid" preferences,
	 * the device brand_model string, AGENT_ID and the app version, then posts them together with
	 * the attachments. The server's "status" decides between the success toast and its "message".
	 */
	public void submit() {
		showProgressDialog(null);
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(this);
		String userName = spu.getKey("merchantName");
		String feedbackInfo = ((EditText) findViewById(R.id.et_feedback)).getText().toString();
		String email = ((EditText) findViewById(R.id.et_email)).getText().toString();
		String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString();
		String model = Build.MODEL; // 手机型号
		String brand = Build.BRAND;// 手机品牌
		try {
			map.put("user_type", "1");
			map.put("channel", "android");
			map.put("feedback_type", "0");
			map.put("mid", spu.getKey("mid"));
			map.put("feedback_info", feedbackInfo);
			map.put("email", email);
			map.put("cellphone_no", phone);
			map.put("user_name", userName);
            map.put("cellphone_brand", brand + "_" + model);
			map.put("agent_id", String.valueOf(Constant.AGENT_ID));
			map.put("version_no", HRTApplication.versionName);
		} catch (Exception e1) {
			hideProgressDialog();
			Toast.makeText(this,R.string.an_exception_occurred,Toast.LENGTH_SHORT).show();
			return;
		}

		// Fixed slots: index 0 holds pic1, 1 holds pic2 and 2 holds video; slots with nothing
		// attached stay null.
		FormFile[] fileArray = new FormFile[3];
		if (!TextUtils.isEmpty(pic1)) {
			FormFile formfile1 = new FormFile("pic1.jpg", new File(pic1), "pic1", "jpg");
			fileArray[0] = formfile1;
		}
		if (!TextUtils.isEmpty(pic2)) {
			FormFile formfile2 = new FormFile("pic2.jpg", new File(pic2), "pic2", "jpg");
			fileArray[1] = formfile2;
		}
        if (!TextUtils.isEmpty(video)) {
            // The video is sent with a null content type, unlike the two photos, which use "jpg".
            FormFile formfile3 = new FormFile("video.mp4", new File(video), "video", null);
            fileArray[2] = formfile3;
        }
		LogUtils.d("pic=="+pic1+","+pic2);
		
		try {
            String url = "https://console.example/CubeMPOSConsole/migrateMpos/crashFeedBack.do"; // 崩溃和意见反馈
			// The returned string is parsed as JSON; a network failure or a body that is not JSON
			// lands in the catch below.
			String result = FormFile.post("", url, map, fileArray);
            LogUtils.d("submit==" + result);
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String msg = jsonObject.getString("message");
			// Success requires the status to be exactly "1"; otherwise the server's message is
			// shown and the screen stays open.
			if (!TextUtils.isEmpty(status) && "1".equals(status)) {
				hideProgressDialog();
                // A Toast needs a Looper on the calling thread. Looper.loop() blocks this worker
                // from here on, so finish() comes before it.
                Looper.prepare();//弹出toast需要用到的方法
				Toast.makeText(context,R.string.save_success,Toast.LENGTH_SHORT).show();
				finish();
                Looper.loop();// 进入loop中的消息循环
			} else {
				hideProgressDialog();
                Looper.prepare();
                Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                Looper.loop();
			}
		} catch (Exception e) {
			e.printStackTrace();
			hideProgressDialog();
            Looper.prepare();//弹出toast需要用到的方法
			Toast.makeText(context,"网络不佳",Toast.LENGTH_SHORT).show();
            Looper.loop();// 进入loop中的消息循环
		}

	}


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }

        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its window rectangle.
     * Example: an EditText at (20,100) with width 300 and height 50 spans x 20 to 320 and y 100 to
     * 150; a touch at (25,120) gives false and one at (25,200) gives true. Because the comparisons
     * are strict, a touch exactly on an edge counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arguments) {
		super.onActivityResult(requestCode, resultCode, arguments);
        LogUtils.d("feed_onActivityResult==" + requestCode + ",4097," + resultCode);
		// Canceled pickers change nothing, so any attachment already chosen stays.
		if (resultCode != RESULT_CANCELED) {
			File file = null;
			Bitmap bitmap2 = null, bitmap = null;
			Uri uri;
			switch (requestCode) {
			// The camera and album results of ImageUtil.showPicturePicker (no crop).
			case ImageUtil.REQUEST_CODE_TAKE_PICTURE:
			case ImageUtil.REQUEST_CODE_PICK_PICTURE:
				// The resolved URI is turned into a File through java.net.URI; a malformed URI
				// breaks out without attaching anything.
				uri = ImageUtil.getUri(arguments, null, context);
                LogUtils.d("uri==" + uri);
                if (uri != null) {
					try {
						file = new File(new URI(uri.toString()));
					} catch (URISyntaxException e) {
						e.printStackTrace();
						break;
					}
					String fileName = file.getAbsolutePath();
					LogUtils.d("path==" + fileName);
					String sdCardDir = null;
					// Processed photos are saved to external storage when it is mounted, and to
					// the app cache directory otherwise.
					if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//判断sd卡是否存在
						sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					} else {
						sdCardDir = this.getCacheDir().getAbsolutePath();
					}
					// Two bitmaps are built: a small thumbnail for the preview, and a version
					// scaled to 400x480 and compressed, which is saved and later uploaded.
					bitmap2 = ImageUtil.getImageThumbnail(fileName, 100, 200); // 缩略图
                    bitmap = ImageUtil.getimage(fileName, 400f, 480f);
					bitmap = ImageUtil.compressImage(bitmap, 0);
                    if (flag == 1) {
						ImageUtil.savePhotoToSDCard(bitmap, sdCardDir, "pic1");
						// The stored path is built as the directory plus "/pic1.jpg", matching the
						// name passed to savePhotoToSDCard.
						pic1 = sdCardDir + "/pic1.jpg";
						iv_pic1.setImageBitmap(bitmap2);
					} else {
						ImageUtil.savePhotoToSDCard(bitmap, sdCardDir, "pic2");
						pic2 = sdCardDir + "/pic2.jpg";
						iv_pic2.setImageBitmap(bitmap2);
					}
				}
				break;
            // 视频的取值 uri --》 filePath --》 cach bitmap --》 upload path
            case VIDEO:
                // The picked content URI is converted to a file path, which becomes the uploaded
                // video, and a micro thumbnail of 150x100 is shown in the third slot.
                uri = ImageUtil.imageuri(arguments.getData(), this, true);
                try {
                    file = new File(new URI(uri.toString()));
                    video = file.getAbsolutePath();// 视频路径
                    //获取视频的缩略图
                    bitmap2 = ImageUtil.getVideoThumbnail(video,
                            150, 100,
                            MediaStore.Images.Thumbnails.MICRO_KIND);
                    iv_pic3.setImageBitmap(bitmap2);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                break;
			default:
				break;
			}
		}

	}
}
