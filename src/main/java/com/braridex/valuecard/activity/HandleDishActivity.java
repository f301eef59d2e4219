/*
 * Lets a user add a new dish or edit or delete an existing one, with the mode chosen by the "type"
 * intent extra. initView binds the views and listeners that initData then fills, either from the
 * extras of an existing dish or with add-mode defaults. Tapping the picture starts a pick, then
 * crop, then save chain in onActivityResult, which leaves the saved file path in legalUploadFile
 * for addDish to upload. Save, add and delete each send a network request whose callback posts a
 * Message to handler, which hides the progress dialog, shows the server's message and finishes
 * with RESULT_OK when the status is "0".
 */
package com.braridex.valuecard.activity;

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
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.view.MyDialog;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and switch listener, so one onClick switches on the view id for every
 * view wired in initView.
 */
public class HandleDishActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private LinearLayout ll_back;
    private TextView tv_head;
    private Button btn_dish_delete;
    private Button btn_dish_save;
    private EditText et_dish_num;
    private EditText et_dish_name;
    private EditText et_dish_price;
    private Switch discountSwitch;
    private ImageView iv_dish_picture;
    private Button bt_bink_sure;
    private LinearLayout ll_dish_upload;

    /**
     * Labels for the picture picker (camera, then album), built in initData and passed to
     * ImageUtil.showPicturePicker.
     */
    private String[] strings;
    /**
     * Endpoint set just before each request; addDish and updateDeteleDish both overwrite it, so it
     * holds only the most recent call's address.
     */
    private String url;
    /**
     * Image address of an existing dish from the intent; update requests send it back unchanged as
     * "dishImg", and initData shows it through imageLoader.
     */
    private String dishImg;
    /**
     * The dish's own id from the "id" extra; it keys both update and delete requests and stays
     * null in add mode.
     */
    private String dishId;
    private String dishClass;
    /**
     * Read from the "dishId" extra in both modes and sent as the "dishClass" request parameter.
     */
    private String dishClassId;
    private Uri imageUri = null;
    /**
     * Path of the most recently saved crop, the save directory plus "/memberHeadPhoto.jpg".
     */
    private String newPicUrl;

    /**
     * 缓存图片
     */
    private ImageLoader imageLoader;

    /**
     * Set only after a crop has been saved; when non-empty, addDish attaches this file as
     * "dishImage".
     */
    private String legalUploadFile;
    Uri uriImg;

    /**
     * Message.what codes telling handler which request finished and how; FAIL covers network
     * errors from both requests.
     */
    private final int RETURN_SUCEESS = 10086;
    private final int FAIL = 10000;

    private final int UPDATE_DELETE_SUCCESS = 10001;

    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_handle_dish);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        et_dish_num = (EditText) findViewById(R.id.et_dish_num);
        et_dish_name = (EditText) findViewById(R.id.et_dish_name);
        et_dish_price = (EditText) findViewById(R.id.et_dish_price);

        discountSwitch = (Switch) findViewById(R.id.swith);
        discountSwitch.setOnCheckedChangeListener(this);
        tv_head = (TextView) findViewById(R.id.tv_head);

        iv_dish_picture = (ImageView) findViewById(R.id.iv_dish_picture);
        iv_dish_picture.setOnClickListener(this);

        bt_bink_sure = (Button) findViewById(R.id.bt_bink_sure);
        bt_bink_sure.setOnClickListener(this);

        ll_dish_upload = (LinearLayout) findViewById(R.id.ll_dish_upload);
        btn_dish_delete = (Button) findViewById(R.id.btn_dish_delete);
        btn_dish_delete.setOnClickListener(this);
        btn_dish_save = (Button) findViewById(R.id.btn_dish_save);
        btn_dish_save.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        imageLoader = ImageLoader.getInstance(getApplicationContext());

        strings = new String[]{getString(R.string.activity_setting_name_and_head_take_pic_camera), getString(R.string.album)};
        et_dish_price.setFilters(new InputFilter[]{new CommonMethod.DecimalDigitsInputFilter(10, 2)});
        // This local shadows the field; "1" means edit, and any other value, including a missing
        // extra, means add.
        String type = getIntent().getStringExtra("type");
        if ("1".equals(type)) {//修改菜品

            String dishName = getIntent().getStringExtra("dishName");
            String presentPrice = getIntent().getStringExtra("presentPrice");
            String isDiscount = getIntent().getStringExtra("isDiscount");
            // An extra of "0" turns the switch on, and addDish maps a checked switch back to "0",
            // so an unchanged value round-trips: "0" gives checked gives "0".
            if ("0".equals(isDiscount)) {
                discountSwitch.setChecked(true);
            } else {
                discountSwitch.setChecked(false);
            }
            dishImg = getIntent().getStringExtra("dishImg");
            dishId = getIntent().getStringExtra("id");
            dishClass = getIntent().getStringExtra("dishClass");
            dishClassId = getIntent().getStringExtra("dishId");
            String inventory = getIntent().getStringExtra("inventory");
            // An empty inventory is shown as "0" rather than left blank.
            et_dish_num.setText(CommonMethod.isEmpty(inventory) ? "0"
                    : inventory);
            tv_head.setText("修改菜品");
            et_dish_name.setText(dishName);
            et_dish_price.setText(presentPrice);
            // Edit mode shows the save/delete row and hides the add button; add mode does the
            // reverse, so addDish(0) can only be triggered while editing.
            ll_dish_upload.setVisibility(View.VISIBLE);
            bt_bink_sure.setVisibility(View.GONE);
            // With no image address the placeholder background is shown; otherwise the image is
            // loaded from dishImg.
            if(com.braridex.reconciliation.utils.CommonMethod.isEmpty(dishImg)){
                iv_dish_picture.setBackgroundResource(R.drawable.iv_dish_upload);
            }else{
                imageLoader.DisplayImage(dishImg, iv_dish_picture, false);
            }

        } else {//添加菜品
            // Add mode needs only the class id; dishId and dishImg stay null.
            dishClassId = getIntent().getStringExtra("dishId");
            tv_head.setText("添加菜品");
            // Switch starts checked, so a new dish is sent with isDiscount "0" unless the user
            // turns it off.
            discountSwitch.setChecked(true);
            bt_bink_sure.setVisibility(View.VISIBLE);
            ll_dish_upload.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; anything else skips both branches and the super
        // call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Pick result: a returned data URI is resolved through ImageUtil.imageuri; with no
                // intent data, the file named by the "tempName" preference in the external storage
                // root is used instead. Either way the image goes on to crop.
                case ImageUtil.REQUEST_CODE_PICTURE_FOR_CROP:
                    if (resultCode != RESULT_CANCELED) {
                        Uri photoUri = null;
                        if (data != null) {
                            photoUri = ImageUtil.imageuri(data.getData(), this);
                        } else {
                            SharedPreferences preferences = getSharedPreferences("temp", MODE_PRIVATE);
                            String temp = preferences.getString("tempName", "");
                            photoUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), temp));

                        }
                        crop(photoUri);
                    }
                    break;
                // Crop result: first tries to decode the file at the returned URI's path, then
                // falls back to the "data" bitmap extra that crop requested with return-data; if
                // both fail it returns without saving.
                case ImageUtil.REQUEST_CODE_CROP:
                    if (data != null) {
                        Bitmap mBitmap = null;
                        Uri mImageCaptureUri = data.getData();
                        if (mImageCaptureUri != null) {
                            mBitmap = BitmapFactory.decodeFile(mImageCaptureUri.getPath());
                        }
                        if (mBitmap == null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {

                                mBitmap = extras.getParcelable("data");
                            }
                            if (mBitmap == null) {
                                return;
                            }

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                        }
                        String path;
                        // Saves to external storage when it is mounted, otherwise to the app's
                        // cache directory.
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            path = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
                        } else {
                            path = getCacheDir().getAbsolutePath();
                        }
                        // Every crop is saved under the same fixed name, so newPicUrl and
                        // legalUploadFile always point to the same path.
                        ImageUtil.savePhotoToSDCard(mBitmap, path,
                                "memberHeadPhoto");

                        newPicUrl = path + "/memberHeadPhoto.jpg";

                        legalUploadFile = newPicUrl;
                        // The preview is decoded from the saved file, so the picture shown is the
                        // one addDish will upload.
                        Bitmap bmp = BitmapFactory.decodeFile(newPicUrl, null);

                        /**
                         * 显示图片
                         */
                        ((ImageView) findViewById(R.id.iv_dish_picture)).setImageBitmap(bmp);

                    } else {
                        return;
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 裁剪图片大小
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // Requests a square 1:1 crop at 350 by 350 in JPEG with return-data set, so the result may
        // carry the bitmap in the "data" extra that the REQUEST_CODE_CROP branch falls back to.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 350);
        intent.putExtra("outputY", 350);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent,
                ImageUtil.REQUEST_CODE_CROP);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_dish_picture:
                ImageUtil.showPicturePicker(HandleDishActivity.this, true, strings);
                break;
            case R.id.btn_dish_save://修改
                // Save and add both require a non-empty name and price; addDish(0) updates the
                // existing dish and addDish(1) creates a new one.
                if (checkIsNull())
                    addDish(0);
                break;
            case R.id.btn_dish_delete:
                // Deletion runs only after the user confirms in the dialog, whose positive
                // callback calls updateDeteleDish.
                MyDialog.showAlertDialog(HandleDishActivity.this, getResources().getString(R.string.is_delete_dishes), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateDeteleDish();
                            }
                        });

                break;
            case R.id.bt_bink_sure://添加
                if (checkIsNull())
                    addDish(1);
                break;
            case R.id.ll_back:

                // Leaves without calling setResult, so the caller gets Android's default
                // RESULT_CANCELED and knows nothing changed.
                finish();
                this.overridePendingTransition(0, R.anim.base_slide_right_out);
                break;
        }

    }

    /**
     * 删除菜品
     */
    private void updateDeteleDish() {
        // Shows the progress dialog, sends the dish id as JSON through Volley, and leaves hiding
        // the dialog to handler, which runs for both the success and error callbacks.
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", dishId);
            url = "https://mpos.shop.example/CubeMPOSConsole/food/dish/updateDishStatus.do";
        } catch (Exception e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.updateDeleteDish(HandleDishActivity.this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // The response travels as msg.obj so handler can read its "status" and "message"
                // fields.
                Message message = new Message();
                message.obj = jsonObject;
                message.what = UPDATE_DELETE_SUCCESS;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAIL);
            }
        }, url);
    }

    /**
     * 添加修改菜品
     */
    private void addDish(int type) {
        // type 0 sends the dish id and current dishImg to the update endpoint; any other value
        // sends a new dish to the add endpoint. The form fields and image follow in both cases.
        showProgressDialog("");
        String dishNum = et_dish_num.getText().toString().trim();
        String dishPrice = et_dish_price.getText().toString().trim();
        String dishName = et_dish_name.getText().toString().trim();
        RequestParams params = new RequestParams();
        if (type == 0) {
            params.put("id", dishId);
            params.put("dishImg", dishImg);
            url = "https://mpos.shop.example/CubeMPOSConsole/food/dish/updateDish.do";
        } else {
            url = "https://mpos.shop.example/CubeMPOSConsole/food/dish/addDish.do";
        }
        // Empty fields are sent as ""; since checkIsNull has already required name and price, only
        // inventory can actually be empty here.
        params.put("inventory", com.braridex.reconciliation.utils.CommonMethod.isEmpty(dishNum) ? "" : dishNum);
        params.put("dishClass", dishClassId);
        params.put("price", com.braridex.reconciliation.utils.CommonMethod.isEmpty(dishPrice) ? "" : dishPrice);
        params.put("dishName", com.braridex.reconciliation.utils.CommonMethod.isEmpty(dishName) ? "" : dishName);

        // Checked sends "0" and unchecked sends "1", the same mapping initData reads.
        if (discountSwitch.isChecked()) {
            params.put("isDiscount", "0");
        } else {
            params.put("isDiscount", "1");
        }
        try {
            // The file is attached only once a crop has been saved in this activity; otherwise
            // "dishImage" is an empty string. The catch covers the checked exception that putting
            // a File can raise.
            if (!com.braridex.reconciliation.utils.CommonMethod.isEmpty(legalUploadFile)) {
                params.put("dishImage", new File(legalUploadFile));
            } else {
                params.put("dishImage", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrariDexAsyncHttp.uploadFiles_post(this, url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject = null;
                try {
                    // If the body is not valid JSON, jsonObject stays null; handler then
                    // substitutes an empty object, so the status reads "" and the empty message is
                    // shown.
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.obj = jsonObject;
                message.what = RETURN_SUCEESS;
                handler.sendMessage(message);
            }

            @Override
            public void onFailed(String response) {
                handler.sendEmptyMessage(FAIL);
            }

        });

    }

    /**
     * Returns true only when both the trimmed name and the trimmed price are non-empty; inventory
     * is not checked. On failure it shows a toast and returns false.
     */
    private boolean checkIsNull() {
        if (com.braridex.reconciliation.utils.CommonMethod.isEmpty(et_dish_name.getText().toString().trim()) || com.braridex.reconciliation.utils.CommonMethod.isEmpty(et_dish_price.getText().toString().trim())) {
            ToastUtil.shortShow(this, getResources().getString(R.string.dish_name_price));
            return false;
        } else {
            return true;
        }
    }


    /**
     * Created when the activity is constructed, so messages are handled on the main thread, where
     * the toasts, setResult and finish calls must run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Each request callback posts exactly one message, so hiding the dialog here closes
            // the one opened by showProgressDialog.
            hideProgressDialog();
            // Defaults to an empty object, so FAIL messages and unparsable responses yield "" for
            // message and status without null checks.
            JSONObject jsonObject = new JSONObject();
            if (msg.obj instanceof JSONObject) {
                jsonObject = (JSONObject) msg.obj;
            }
            LogUtils.d("response==" + jsonObject.toString());
            String message = jsonObject.optString("message");
            String status = jsonObject.optString("status");
            switch (msg.what) {
                // Network failures show the generic poor-network toast, whatever the request was.
                case FAIL:
                    ToastUtil.shortShow(HandleDishActivity.this, getString(R.string.poor_network));
                    break;
                case RETURN_SUCEESS:
                    try {
                        // Status "0" means success: show the server message, return RESULT_OK and
                        // close; any other status shows the message and keeps the form open for
                        // another try.
                        if ("0".equals(status)) {
                            ToastUtil.shortShow(HandleDishActivity.this,message);
                            setResult(RESULT_OK);
                            finish();
                        } else if ("1".equals(status)) {
                            ToastUtil.shortShow(HandleDishActivity.this,message);
                        } else {
                            ToastUtil.shortShow(HandleDishActivity.this,message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case UPDATE_DELETE_SUCCESS:
                    // Deletion follows the same rule: status "0" returns RESULT_OK and closes, and
                    // any other status only shows the server message.
                    if ("0".equals(status)) {
                        ToastUtil.shortShow(HandleDishActivity.this, message);
                        setResult(RESULT_OK);
                        finish();
                    } else if ("1".equals(status)) {
                        ToastUtil.shortShow(HandleDishActivity.this, message);
                    } else {
                        ToastUtil.shortShow(HandleDishActivity.this, message);
                    }
                    break;
            }

        }

        ;
    };


}
