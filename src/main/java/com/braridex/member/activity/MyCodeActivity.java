/*
 * Displays the merchant's QR code and lets the user save it as a PNG. onCreate reads the stored
 * merchant ID, appends it to a download-page address, encodes that as a bitmap sized by
 * EncodingHandler.getQRWidth and shows it. The bitmap stays in a field for the save button.
 * saveFile writes it to external storage when mounted, and onClick reports any IOException with a
 * save-failed toast.
 */
package com.braridex.member.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.encoding.EncodingHandler;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 我的二维码
 */
public class MyCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView imageView ;
	/**
	 * Filled in onCreate and read by the save button; it stays null if encoding throws
	 * WriterException.
	 */
	Bitmap qrCodeBitmap = null;
	private View layoutInflater;
	private TextView tvhead;
	private Button bt_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_two_dimension_code_activity);
		tvhead = (TextView)findViewById(R.id.tv_head);
		tvhead.setText("我的二维码");
		layoutInflater = findViewById(R.id.ll_back);
		layoutInflater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_save = (Button)findViewById(R.id.bt_save);
		imageView = (ImageView) findViewById(R.id.my_code);
		bt_save.setOnClickListener(this);
		// 使用在EncodeingHandler中写好的生成二维码图片的方法：

		try {
			// The merchant ID comes from the app's shared preferences and becomes the merchantID
			// query parameter of the encoded address, which is also logged in full.
			String merchantID = SharedPreferencesUtil.getInstance(this).getKey("merchantID") ;
			int width = EncodingHandler.getQRWidth(this) ;
			qrCodeBitmap = EncodingHandler.createQRCode(
					"http://www.merchant-portal.example/download.html?&merchantID=" + merchantID, width, this);
			LogUtils.d("qrcode", "http://www.merchant-portal.example/download.html?&merchantID=" + merchantID + "扫码地址");
			imageView.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		findViewById(R.id.ll_get_qr_code).setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.bt_save:
			try {
				Canvas canvas = new Canvas();
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(qrCodeBitmap, 0f, qrCodeBitmap.getHeight(),
						null);
				// Saving only happens when external storage is mounted; otherwise a toast says
				// there is no storage card and nothing is written.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					saveFile(qrCodeBitmap);
				} else {
					Toast.makeText(getApplicationContext(), "您没有SDK卡", Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
			break;
		}
	}

	public void saveFile(Bitmap bm) throws IOException {
		String path = null;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = "/sdcard";
		} else {
			path = getCacheDir().getAbsolutePath();
		}
		// Fixed file name, so each save replaces the previous image, because FileOutputStream
		// truncates an existing file.
		File image = new File(path + File.separator + "twoCode.png");

		File myCaptureFile = new File(path);
		if (!myCaptureFile.exists()) {
			myCaptureFile.mkdirs();
		}

		if (!image.exists()) {
			image.createNewFile();
		}
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(image));
		// PNG is lossless, so the quality value 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		bos.flush();
		bos.close();

		// The toast appends the directory path, not the full file path.
		Toast.makeText(getApplicationContext(),
				getString(R.string.save_qrcode_to) + path, Toast.LENGTH_LONG)
				.show();
	}
}
