/*
 * Collects one or two photos for a transaction and uploads them, together with the transaction's
 * identifiers, as a multipart form post. onCreate reads the transaction fields and mode flags from
 * the launching intent. Tapping an image view records which slot it is, opens the picture picker,
 * and onActivityResult scales, compresses and saves the photo, storing its path in nativePath or
 * nativePath2. The confirm button starts OperatPictureScale, which posts the files on a background
 * thread, reads the JSON reply and, on success, returns result=ok to the caller and closes. Both
 * paths are kept in the saved instance state so the photos survive recreation.
 */
package com.braridex.reconciliation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.reconciliation.utils.Constant;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONObject;

public class ReceiptActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_confirm;
    private ImageView iv_image, iv_image2, hrt_home_sale_cancel;

    /**
     * Paths of the saved first and second photos; empty until a photo is taken, and read by the
     * upload task and the saved-state handlers.
     */
    private String nativePath = "";
    private String nativePath2 = "";

    private TextView card, stans, tv_mount, tv_minfo;
    private LinearLayout ll_minfo;

    private String cardpan, stan, msg, mount;
    private String pkid, txnday, rrn;

    /**
     * Written on the background thread by the upload task and returned from doInBackground.
     */
    private boolean success = false;

    private Intent intent;

    /**
     * ifupioad "0" hides the extra info row, "2" shows minfo in it; any other value leaves the row
     * as the layout defines it.
     */
    private String minfo, ifupioad;

    /**
     * isM35 1 means one photo and 0 means two; flag (1 or 2) picks the slot for the next photo;
     * uploadPictureType 0, 1 or 2 picks the upload URL, and 2 also changes which fields are read
     * and sent.
     */
    private int isM35, flag, uploadPictureType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_checking);
        // Defaults to 1, the single-photo mode, when the caller passes no value.
        isM35 = getIntent().getIntExtra("isM35", 1);
        uploadPictureType = getIntent().getIntExtra("upload_picture_type", 0);
        // Any nonzero upload type replaces the screen title.
        if (uploadPictureType != 0){
            ((TextView) findViewById(R.id.hrt_home_tv_title)).setText(R.string.upload_card_pict);
        }
        if (isM35 == 1) {
            findViewById(R.id.ll_ticket_picture).setVisibility(View.GONE);
        }
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_image.setOnClickListener(this);
        iv_image2 = (ImageView) findViewById(R.id.iv_image2);
        iv_image2.setOnClickListener(this);
        hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);

        card = (TextView) findViewById(R.id.card);
        stans = (TextView) findViewById(R.id.stans);
        tv_mount = (TextView) findViewById(R.id.tv_mount);
        tv_minfo = (TextView) findViewById(R.id.tv_minfo);
        ll_minfo = (LinearLayout) findViewById(R.id.ll_minfo);

        intent = getIntent();

        // Type 2 reads rrn instead of pkid, txnday and the info fields, so the ifupioad handling
        // applies only to the other types.
        if (uploadPictureType == 2) {
            cardpan = intent.getStringExtra("cardpan");
            stan = intent.getStringExtra("stan");
            mount = intent.getStringExtra("mount");
            rrn = intent.getStringExtra("rrn");
        } else {
            cardpan = intent.getStringExtra("cardpan");
            stan = intent.getStringExtra("stan");
            mount = intent.getStringExtra("mount");
            pkid = intent.getStringExtra("pkid");
            txnday = intent.getStringExtra("txnday");
            minfo = intent.getStringExtra("minfo1");
            ifupioad = intent.getStringExtra("ifupioad");
            if (ifupioad.equals("0")) {
                ll_minfo.setVisibility(View.GONE);
            } else if (ifupioad.equals("2")) {
                ll_minfo.setVisibility(View.VISIBLE);
                tv_minfo.setText(minfo);
            }
        }

        card.setText(stan);
        stans.setText(cardpan);
        tv_mount.setText(mount + "元");

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app can cause this activity to be recreated, so the paths are saved to
        // restore the previews afterwards.
        outState.putString("nativePath", nativePath);
        outState.putString("nativePath2", nativePath2);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        nativePath = savedInstanceState.getString("nativePath");
        nativePath2 = savedInstanceState.getString("nativePath2");

        // The previews are decoded again from the saved files because bitmaps themselves are not
        // kept in the bundle.
        if (!TextUtils.isEmpty(nativePath))
            iv_image.setImageBitmap(BitmapFactory.decodeFile(nativePath));

        if (!TextUtils.isEmpty(nativePath2))
            iv_image2.setImageBitmap(BitmapFactory.decodeFile(nativePath2));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hrt_home_sale_cancel:
                ReceiptActivity.this.finish();
                break;
            // Each image view sets its slot before the picker opens, so onActivityResult knows
            // which path and view to fill.
            case R.id.iv_image:
                flag = 1;
                executeAvatarUpload();
                break;
            case R.id.iv_image2:
                flag = 2;
                executeAvatarUpload();
                break;
            case R.id.btn_confirm:
                // A photo counts as present when its image view holds a drawable, which
                // onActivityResult and onRestoreInstanceState set; isM35 values other than 0 and 1
                // make the button do nothing.
                if (isM35 == 1) {
                    String[] params = new String[1];
                    params[0] = nativePath;
                    if (iv_image.getDrawable() != null) {
                        OperatPictureScale task = new OperatPictureScale();
                        task.execute(params);
                    } else {
                        Toast.makeText(ReceiptActivity.this, "图片不能为空！", Toast.LENGTH_SHORT).show();
                    }
                } else if (isM35 == 0) {
                    String[] params = new String[2];
                    params[0] = nativePath;
                    params[1] = nativePath2;
                    // In two-photo mode both image views must hold a picture before the upload
                    // starts.
                    if (iv_image.getDrawable() != null && iv_image2.getDrawable() != null) {
                        OperatPictureScale task = new OperatPictureScale();
                        task.execute(params);
                    } else {
                        Toast.makeText(ReceiptActivity.this, "图片不能为空！", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }


    /**
     * True only when external storage reports the mounted state.
     */
    public boolean isSdcardReady() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }


    /**
     * The picker is offered only the take-photos choice; its result comes back through
     * onActivityResult.
     */
    public void executeAvatarUpload() {
        if (!isSdcardReady()) {
            Toast.makeText(ReceiptActivity.this, "Sdcard卡不存在", Toast.LENGTH_SHORT).show();
        } else {
            ImageUtil.showPicturePicker(ReceiptActivity.this, false,
                    new String[]{getString(R.string.take_photos)});
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored and the old picture
        // stays.
        if (RESULT_OK == resultCode) {
            String savePath;
            switch (requestCode) {
                // result of the picture picker
                case ImageUtil.REQUEST_CODE_TAKE_PICTURE:
                    Uri oUri = ImageUtil.getUri(data, null, ReceiptActivity.this);
                    if (oUri != null) {
                        File file;
                        try {
                            // A URI string that cannot be parsed ends the handling without
                            // touching either picture.
                            file = new File(new URI(oUri.toString()));
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            return;
                        }

                        String path = file.getAbsolutePath();
                        LogUtils.d("path==" + path);
                        // Photos are saved to the external storage root when it is mounted,
                        // otherwise to the app's cache directory.
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            savePath = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
                        } else {
                            savePath = getCacheDir().getAbsolutePath();
                        }

                        Bitmap bitmap1 = ImageUtil.getimage(path, 400f, 480f);
                        // Portrait images become 480x640 and landscape or square ones 640x480; for
                        // example a 300x400 bitmap has height greater than width and goes to
                        // 480x640, while a 400x400 one goes to 640x480.
                        if (bitmap1.getHeight() > bitmap1.getWidth()) {
                            bitmap1 = Bitmap.createScaledBitmap(bitmap1, 480,
                                    640, true);
                        } else {
                            bitmap1 = Bitmap.createScaledBitmap(bitmap1, 640,
                                    480, true);
                        }


                        bitmap1 = ImageUtil.compressImage(bitmap1, 0);
                        // If compression yields no bitmap, neither the path nor the preview
                        // changes.
                        if (bitmap1 != null) {
                            if (flag == 1) {
                                // Each slot uses a fixed base name, so a new photo replaces the
                                // earlier file for that slot; the path is recorded with the same
                                // base name plus .jpg.
                                nativePath = savePath + "/update.jpg";
                                ImageUtil.savePhotoToSDCard(bitmap1, savePath, "update");
                                iv_image.setImageBitmap(bitmap1);
                            } else if (flag == 2) {
                                nativePath2 = savePath + "/update2.jpg";
                                ImageUtil.savePhotoToSDCard(bitmap1, savePath, "update2");
                                iv_image2.setImageBitmap(bitmap1);
                            }
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Runs the upload off the UI thread: onPreExecute shows a progress dialog, doInBackground
     * posts the form and parses the reply, and onPostExecute reports the outcome.
     */
    private class OperatPictureScale extends AsyncTask<String, Integer, Boolean> {
        protected Boolean doInBackground(String... params) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Types other than 2 send card pan, stan, pkid and txnday and clear msg; type 2 sends
            // only rrn.
            if (uploadPictureType != 2) {
                String localImagePath = params[0];
                msg = "";
                map.put("cardPan", cardpan);
                map.put("stan", stan);
                map.put("pkid", pkid);
                map.put("txnday", txnday);
            } else {
                map.put("rrn", rrn);
            }
            // The first file is always sent as part image; the second is added as image2 whenever
            // isM35 is not 1.
            FormFile ff = new FormFile("update.jpg", new File(nativePath),
                    "image", null);
            FormFile[] fs;
            if (isM35 == 1) {
                fs = new FormFile[]{ff};
            } else {
                FormFile ff2 = new FormFile("update2.jpg", new File(nativePath2), "image2", null);
                fs = new FormFile[]{ff, ff2};
            }

            Message message;

            try {
                String url = "";
                // Unknown upload types fall back to the same URL as type 1.
                if (uploadPictureType == 0) {
                    url = Constant.getImageUrl(ReceiptActivity.this);
                } else if (uploadPictureType == 1) {
                    url = Constant.getRiskTradeImageUrl(ReceiptActivity.this);
                } else if (uploadPictureType == 2) {
                    url = Constant.getRiskTradeImageUrl2(ReceiptActivity.this);
                } else {
                    url = Constant.getRiskTradeImageUrl(ReceiptActivity.this);
                }

                // The reply must be JSON with string fields success and msg; any exception from
                // the post, the parse or a missing key falls to the catch block and counts as
                // failure.
                String result = FormFile.post("", url, map, fs);
                JSONObject jo = new JSONObject(result);
                String success2 = jo.getString("success");
                msg = jo.getString("msg");
                // Only the exact string true counts as success.
                if (success2.equals("true")) {
                    success = true;
                } else {
                    success = false;
                }
                message = new Message();
                message.what = 1;
            } catch (Exception e) {
                message = new Message();
                message.what = 2;
                success = false;
            }


            // The result is handed to onPostExecute on the UI thread.
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The dialog opened in onPreExecute is closed before either outcome is shown.
            hideProgressDialog();

            if (success) {
                Intent intent = new Intent();
                intent.putExtra("result", "ok");
                // The caller gets result=ok and the activity closes only after a
                // successful upload.
                ReceiptActivity.this.setResult(RESULT_OK, intent);
                Toast.makeText(ReceiptActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
                finish();
            } else {
                // A failure without a server message shows a fixed fallback text instead.
                if (TextUtils.isEmpty(msg)) {
                    msg = "上传失败!";
                }
                Toast.makeText(ReceiptActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog is visible for the whole
            // upload.
            showProgressDialog("上传中.....");
        }
    }


}
