package com.braridex.wxpay.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.encoding.EncodingHandler;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.google.zxing.WriterException;

/**
 * 二维码收款: shows the merchant's payment QR code, made from the "qrCodeUrl" extra when
 * "isSuccess" is true (and kept under the pref "qrCodeUrl" so the next visit needs no request);
 * otherwise shows the "msg" extra.
 */
public class QRCodeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        ((TextView) findViewById(R.id.tv_head)).setText("二维码收款");
        findViewById(R.id.ib_back).setOnClickListener(this);
        ImageView ivCode = (ImageView) findViewById(R.id.iv_qr_code);
        TextView tvMsg = (TextView) findViewById(R.id.tv_qr_msg);

        boolean success = getIntent().getBooleanExtra("isSuccess", false);
        String qrCodeUrl = getIntent().getStringExtra("qrCodeUrl");
        String msg = getIntent().getStringExtra("msg");
        if (success && !TextUtils.isEmpty(qrCodeUrl)) {
            try {
                Bitmap bitmap = EncodingHandler.createQRCode(qrCodeUrl, EncodingHandler.getQRWidth(this), this);
                ivCode.setImageBitmap(bitmap);
                ivCode.setVisibility(View.VISIBLE);
                tvMsg.setText("请顾客扫描二维码付款");
                SharedPreferencesUtil.getInstance(this).putKey("qrCodeUrl", qrCodeUrl);
            } catch (WriterException e) {
                e.printStackTrace();
                ivCode.setVisibility(View.GONE);
                tvMsg.setText("二维码生成失败");
            }
        } else {
            ivCode.setVisibility(View.GONE);
            tvMsg.setText(TextUtils.isEmpty(msg) ? "获取失败!" : msg);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }
}
