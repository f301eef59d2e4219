/*
 * Edits a stored-value card template that has not been published yet. On creation it fetches the
 * template named by the "cardTemplateID" extra, fills the form and rebuilds ruleList, which the
 * rules editor, the rules summary text and the save request all share. Save sends the form with
 * publishType "0". Publish first checks the merchant's review status and sends "1" only when that
 * status is "1". After a successful save, a changed image is uploaded on a background thread that
 * reports back through handler. Pictures go from camera or gallery through the system crop screen
 * into update.jpg. Delete sends the template ID and closes the screen once the server answers.
 */
package com.braridex.valuecard.activity;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.activity.NoPublishValueCardActivity;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object serves every clickable view here, and onClick picks the action from the view
 * ID. Form state lives in the fields below and is read again when a save request is built.
 */
public class ValueCardTemplateModifyActivity extends BaseActivity implements View.OnClickListener {
    private EditText vcName;//储值卡名称
    private ImageView vcImg;//图片
    /**
     * Absolute path of the last cropped picture written to disk. It is set in the CROP_PICTURE
     * branch together with bImgChanged and is read only when the image is uploaded.
     */
    private String imagePath;
    private RadioGroup vcType;//储值卡类型
    private EditText vcDescription;//用途描述
    private EditText rules;
    /**
     * Request code shared by the camera and gallery intents, so both sources end in the same
     * branch of onActivityResult, which then starts the crop.
     */
    protected static final int CROP = 12;
    /**
     * Request code of the crop activity. Its result is the picture that is shown and later
     * uploaded.
     */
    private static final int CROP_PICTURE = 14;
    /**
     * Becomes true once a cropped picture has been stored. After a successful save it decides
     * whether uploadVCImg runs before the screen closes.
     */
    private boolean bImgChanged = false;
    /**
     * Request code for the rules editor. Its RESULT_OK answer replaces ruleList.
     */
    private static final int GET_RULES = 15;
    /**
     * Sent to the rules editor as the "from" extra.
     */
    public static final int ADD_RULES = 16;
    /**
     * Message codes the upload thread sends to handler, so the result is handled on the main
     * thread.
     */
    public static final int UPLOAD_IMAGE_SUCCESS = 18;
    public static final int UPLOAD_IMAGE_FAIL = 19;
    /**
     * Taken from the launching intent and reused as the key for loading, saving, uploading the
     * image and deleting.
     */
    private String templateID;//储值卡id
    private TextView tvDefaultValueLabel;
    private EditText etDefaultValue;

    /**
     * Set to this in onCreate. The response listeners use it for toasts.
     */
    private Context context;

    /**
     * Each entry looks like {rechargeAmount, giftList:[{giftAmount, cardName, cardType, cardImg,
     * templateID}]}, which is the shape getValueCardTemplate and getGiftJSONObject build. It is
     * replaced as a whole by the loaded template or by the editor's result, and it starts empty
     * until either arrives.
     */
    private JSONArray ruleList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_template_modify);
        // context has to be set before getValueCardTemplate queues its request, because that
        // request's listeners use it.
        context = this;
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView btn_delete = (TextView) findViewById(R.id.btn_delete);
        Button btn_save = (Button) findViewById(R.id.btn_save);
        Button btn_publish = (Button) findViewById(R.id.btn_publish);

        btn_delete.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_publish.setOnClickListener(this);

        vcName = (EditText) findViewById(R.id.vc_name);
        vcImg = (ImageView) findViewById(R.id.vc_img);
        vcImg.setOnClickListener(this);
        vcType = (RadioGroup) findViewById(R.id.vc_type);
        vcDescription = (EditText) findViewById(R.id.vc_description);
        tvDefaultValueLabel = (TextView) findViewById(R.id.tv_default_value_label);
        etDefaultValue = (EditText) findViewById(R.id.et_default_value);

        // Switches the default-value label between an amount and a count to match the card type.
        // Any other ID leaves the label as it is.
        vcType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.vc_type_money:
                        tvDefaultValueLabel.setText("初始金额");
                        break;
                    case R.id.vc_type_time:
                        tvDefaultValueLabel.setText("初始次数");
                        break;
                }
            }
        });
        // The rules field works as a button that opens the editor, and its text is only a summary
        // built from ruleList.
        rules = (EditText) findViewById(R.id.vc_recharge_rules);
        rules.setOnClickListener(this);

        Intent intent = getIntent();
        templateID = intent.getStringExtra("cardTemplateID");

        // The request is asynchronous. The form stays empty until the response listener fills it.
        getValueCardTemplate(templateID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_delete:
                deleteCardTemplate();
                break;
            case R.id.btn_save:
                // Save goes straight to the server as unpublished. Publish goes through the
                // merchant status check first.
                saveOrPublish("0");
                break;
            case R.id.btn_publish:
                VerifyMerStatus();
                break;
            case R.id.vc_img:
                showPicturePicker(this);
                break;
            case R.id.vc_recharge_rules:
                String cardName = vcName.getText().toString();
                // The editor opens only once a card name has been typed. An empty name shows a
                // toast and nothing starts.
                if (null == cardName || "".equals(cardName)) {
                    Toast.makeText(this, "请先输入储值卡名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent getRules = new Intent(this, ValueCardRulesActivity.class);
                getRules.putExtra("from", ADD_RULES);
                // The current rules travel as a JSON string, so the editor starts from what is
                // already configured.
                getRules.putExtra("ruleList", ruleList.toString());
                startActivityForResult(getRules, GET_RULES);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for this merchant's review status. Only status "1" with merstatus "1" goes
     * on to saveOrPublish("1"). merstatus "3", "2" and "0" each get their own dialog text, and any
     * other value shows the dialog with empty text. A status other than "1" only shows a toast.
     */
    private void VerifyMerStatus() {
        showProgressDialog(null);
        // The merchant ID comes from shared preferences under "merchantID". It is both the request
        // body and the prefix of the stored review flag.
        final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        final String merchantId = sharedPreferencesUtil.getKey("merchantID");
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden before branching, and saveOrPublish then shows its own
                // progress dialog for the save request.
                hideProgressDialog();
                try {
                    if(response.getString("status").equals("1")){
                        if(response.getString("merstatus").equals("1")){
                            // The stored flag is the merchant ID with "1" appended, so merchant
                            // "M01" stores "M011".
                            sharedPreferencesUtil.putKey("merstatus",merchantId+"1");
                            saveOrPublish("1");
                        }else {//未通过
                            String info ="";
                            if (response.getString("merstatus").equals("3")){
                                info ="1、请上传证件：设置->上传证件\n2、请上传定位信息：设置->定位当前位置\n3、审核通过后，优惠券功能、储值卡功能才能使用";
                            }else if(response.getString("merstatus").equals("2")){
                                info="1、商户信息处于审核中，请耐心等待\n2、如有问题请咨询，010-55501234";
                            }
                            else if(response.getString("merstatus").equals("0")){
                                // The server's returnReason is placed straight into the message
                                // shown to the merchant.
                                info="审核未通过，未通过原因："+response.getString("returnReason")+"如有问题请咨询：010-55501234";
                            }
                            // The same dialog serves every merstatus other than "1", and only its
                            // text changes.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ValueCardTemplateModifyActivity.this);
                            builder.setMessage(info);
                            builder.setNegativeButton("随便转转", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.setPositiveButton("联系客服", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Toast.makeText(getApplicationContext(), "联系客服，还没写", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }

                    }else {
                        Toast.makeText(getApplicationContext(),"查询失败！",Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }

            }
        };

        // Network failures hide the progress dialog and show a generic toast, and nothing is
        // published.
        Response.ErrorListener errorlistener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                hideProgressDialog();
                System.out.println("error");
                String info = "网络连接不佳";
                Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
            }
        };
        try {
            JSONObject jo = new JSONObject();
            jo.put("merchantID", merchantId);
            // The request body holds only merchantID.
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jo, "https://server.example/CubeMPOSConsole/merchant/queryStatus.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CROP:
                // 选取照片后裁剪
                Uri uri = null;
                // A cancelled pick does nothing. Gallery results carry a URI in data, which
                // ImageUtil.imageuri converts before cropping. When data is null, the camera wrote
                // to the file given as EXTRA_OUTPUT, so its name is read back from the "temp"
                // preferences under "tempName".
                if (resultCode != RESULT_CANCELED) {
                    if (data != null) {
                        uri = data.getData();
                        uri = ImageUtil.imageuri(uri, this);
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("temp", MODE_PRIVATE);
                        String fileName = sharedPreferences.getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    }
                    crop(uri);
                }
                break;
            case CROP_PICTURE:
                // RESULT_CANCELED means the crop was abandoned.
                if (resultCode == RESULT_CANCELED) {
                    return;
                } else {
                    // The bitmap is first decoded from the path of the returned URI. If that gives
                    // nothing, it comes from the "data" extra, which crop() asks for with
                    // return-data. A null data intent skips the whole block, so nothing is saved
                    // and bImgChanged keeps its value.
                    Bitmap photo = null;
                    if (data != null) {
                        uri = data.getData();
                        if (uri != null) {
                            photo = BitmapFactory.decodeFile(uri.getPath());
                        }
                        if (photo == null) {
                            Bundle extra = data.getExtras();
                            if (extra != null) {
                                photo = (Bitmap) extra.get("data");
                                if (photo == null) {
                                    // No bitmap in either place means the image stays unchanged.
                                    return;
                                }
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                photo.compress(Bitmap.CompressFormat.JPEG, 100,
                                        stream);
                            }
                        }
                        String path;
                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.MEDIA_MOUNTED.equals(Environment
                                .getExternalStorageState())) {
                            path = Environment.getExternalStorageDirectory()
                                    .getAbsolutePath();
                        } else {
                            path = getCacheDir().getAbsolutePath();
                        }
                        ImageUtil.savePhotoToSDCard(photo, path, "update");
                        // The path is built from the directory plus "/update.jpg", matching the
                        // name "update" passed to the save call just above. uploadVCImg later
                        // reads this file.
                        imagePath = path + "/update.jpg";
                        vcImg.setImageBitmap(photo);
                        // Shows the new picture at once and marks it for upload after the next
                        // successful save.
                        bImgChanged = true;
                    }
                }
                break;
            case GET_RULES:
                // Any result other than RESULT_OK keeps the current ruleList.
                if (RESULT_OK == resultCode) {
                    try {
                        // ruleList is replaced before the summary loop. If a later entry fails to
                        // parse, the new list stays while the field keeps its old text.
                        ruleList = new JSONArray(data.getStringExtra("ruleList"));
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < ruleList.length(); i++) {
                            JSONObject rule = ruleList.getJSONObject(i);
                            // Each rule becomes a header line followed by one tab-indented line
                            // per gift. For example, rechargeAmount "100" with a gift {cardName
                            // "A", cardType "0", giftAmount "20"} renders "充100元:" then "\tA +
                            // 20元". A cardType other than "0" ends in 次.
                            sb.append("充").append(rule.getString("rechargeAmount")).append("元:\n");
                            JSONArray giftList = rule.getJSONArray("giftList");
                            for (int j = 0; j < giftList.length(); j++) {
                                JSONObject gift = giftList.getJSONObject(j);
                                String cardName = gift.getString("cardName");
                                String cardType = gift.getString("cardType");
                                String giftAmount = gift.getString("giftAmount");
                                sb.append("\t").append(cardName).append(" + ").append(giftAmount).append(("0".equals(cardType)) ? "元" : "次").append("\n");
                            }
                        }
                        // Drops the final newline. An empty rule list gives an empty field.
                        if (sb.length() > 0)
                            sb.deleteCharAt(sb.length() - 1);
                        String result = sb.toString();
                        rules.setText(result);
                    } catch (Exception e) {
                        // Any parse or missing-key error shows the exception message, and the
                        // field keeps its text.
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /*
	 * ---------点击图片选择拍照或者相册---------------------------
	 */
    public void showPicturePicker(Context context) {
        // Both choices start an activity with request code CROP, so camera and gallery results are
        // handled the same way afterwards.
        AlertDialog.Builder builder = new AlertDialog.Builder(context); // 先得到构造器
        builder.setTitle("图片来源"); // 设置标题
        builder.setNegativeButton("取消", null);
        // 设置列表显示
        builder.setItems(new String[]{"拍照", "相册"},
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent openCameraIntent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // 用户点击了从照相机获取
                                // 直接调用照相机
                                // 下面这句指定调用相机拍照后的照片存储的路径
                                SharedPreferences sharedPreferences = getSharedPreferences("temp", MODE_PRIVATE);
                                // Deletes the previous camera file named in "tempName" before
                                // choosing a new name, so old shots do not pile up under that
                                // name.
                                ImageUtil.deletePhotoAtPathAndName(Environment
                                        .getExternalStorageDirectory().getAbsolutePath(), sharedPreferences.getString("tempName", ""));

                                // The file name comes from the current time in milliseconds,
                                // giving each shot a fresh name.
                                String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString("tempName", fileName);
                                // apply writes to disk later, but the in-memory value changes at
                                // once, so onActivityResult can read the new name even if the
                                // write has not finished.
                                editor.apply();
                                Uri imageUri = Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), fileName));

                                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        imageUri);
                                // EXTRA_OUTPUT makes the camera write to the file, which is why
                                // the CROP branch may receive a null data intent.
                                startActivityForResult(openCameraIntent, CROP);
                                break;
                            case 1:
                                // 用户点击了从相册获取
                                Intent openAlbumIntent = new Intent(
                                        Intent.ACTION_GET_CONTENT);
                                openAlbumIntent.setDataAndType(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                startActivityForResult(openAlbumIntent, CROP);
                                break;
                        }

                    }
                });
        builder.create().show();
    }

    /**
     * @param uri
     * @Description—裁切图片
     */
    private void crop(Uri uri) {
        // Asks the system crop screen for a 4:3 crop scaled to 400x300. return-data requests the
        // bitmap in the "data" extra, which the CROP_PICTURE branch reads when the URI path gives
        // nothing.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PICTURE);
    }


    /**
     * Checks the name, the description and the default value, in that order, and stops at the
     * first one that fails with a toast. It then builds the update request with the given
     * publishType, "0" for save or "1" for publish, and posts it. The progress dialog shown at the
     * end stays up until the response or the image upload finishes.
     */
    private void saveOrPublish(final String publishType) {
        String key;
        SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(getApplicationContext());
        key = "merchantID";
        final String merchantID = spf.getKey(key);
        key = "merchantName";
        final String merchantName = spf.getKey(key);
        String cardName = vcName.getText().toString();
        if ("".equals(cardName)) {
            Toast.makeText(this, "请输入储值卡卡名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Any checked ID other than money, including none, is sent as "1", the count type.
        final String cardType = (vcType.getCheckedRadioButtonId() == R.id.vc_type_money) ? "0" : "1";
        String cardInfo = vcDescription.getText().toString();
        if ("".equals(cardInfo)) {
            Toast.makeText(this, "请输入储值卡卡描述", Toast.LENGTH_SHORT).show();
            return;
        }
        String defaultValue = etDefaultValue.getText().toString();
        // Allows digits only, so "12" passes while "", "-3" and "1.5" are rejected before parsing.
        if (!defaultValue.matches("\\d+")) {
            Toast.makeText(this, "请输入正确的" + tvDefaultValueLabel.getText().toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Parsing strips leading zeros, so "007" becomes "7", and the cleaned value is shown back
        // to the user. The regex has already ruled out signs and empty input. A digit string
        // beyond the int range is rejected like any other bad input.
        try {
            defaultValue = "" + Integer.parseInt(defaultValue);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "请输入正确的" + tvDefaultValueLabel.getText().toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        etDefaultValue.setText(defaultValue);

        JSONObject rqJson = new JSONObject();
        try {
            // Every key is new on this object, so accumulate stores plain values just as put
            // would.
            rqJson.accumulate("templateID", templateID)
                    .accumulate("merchantID", merchantID)
                    .accumulate("merchantName", merchantName)
                    .accumulate("cardName", cardName)
                    .accumulate("cardType", cardType)
                    .accumulate("cardInfo", cardInfo)
                    .accumulate("publishType", publishType)
                    .accumulate("defaultValue", defaultValue);
            // Turns the local rule shape into the request shape. giftList becomes giftLists and a
            // gift's templateID becomes giftTemplateId, while cardName, cardType and cardImg are
            // left out. So {rechargeAmount "100", giftList [{templateID "T1", giftAmount "20"}]}
            // is sent as {rechargeAmount "100", giftLists [{giftTemplateId "T1", giftAmount
            // "20"}]}.
            JSONArray rechargeRules = new JSONArray();
            for (int i = 0; i < ruleList.length(); i++) {
                JSONObject rule = ruleList.getJSONObject(i);
                String rechargeAmount = rule.getString("rechargeAmount");
                JSONArray giftList = rule.getJSONArray("giftList");
                JSONArray giftLists = new JSONArray();
                for (int j = 0; j < giftList.length(); j++) {
                    JSONObject oldGift = giftList.getJSONObject(j);
                    String giftTemplateId = oldGift.getString("templateID");
                    String giftAmount = oldGift.getString("giftAmount");
                    JSONObject gift = new JSONObject();
                    gift.accumulate("giftTemplateId", giftTemplateId).accumulate("giftAmount", giftAmount);
                    giftLists.put(gift);
                }
                JSONObject rechargeRule = new JSONObject();
                rechargeRule.accumulate("rechargeAmount", rechargeAmount).accumulate("giftLists", giftLists);
                rechargeRules.put(rechargeRule);
            }
            rqJson.accumulate("rechargeRules", rechargeRules);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rt) {
                try {
                    // On success with a new image, the progress dialog stays up while uploadVCImg
                    // runs, and handler hides it later.
                    if ("1".equals(rt.getString("status"))) {
                        if (bImgChanged) {
                            uploadVCImg(templateID, imagePath);
                        } else {
                            hideProgressDialog();
                            Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
                            finishWithRefresh();
                        }
                    } else {
                        // On failure the server's message is shown. Even then the screen finishes
                        // once the response parses.
                        Toast.makeText(context, rt.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                } catch (JSONException e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error keeps the screen open and hides the dialog, so the user can
                // retry.
                Toast.makeText(context, "网络访问错误:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(
                listener, errorListener, rqJson,
                "https://server.example/CubeMPOSConsole/merchant/unpublished/updateCard.do");
        // Volley delivers responses on the main thread after this method returns, so the dialog is
        // already showing when the listener hides it.
        showProgressDialog("上传储值卡信息中...");
    }

    /**
     * An empty or null path ends the save flow here, with the dialog hidden and a toast. Otherwise
     * the file is posted as multipart form data together with the template ID.
     */
    private void uploadVCImg(final String templateID, final String imagepath) {
        if (null == imagepath || "".equals(imagepath)) {
            hideProgressDialog();
            Toast.makeText(context, "图片路径错误或未上传图片", Toast.LENGTH_SHORT).show();
            return;
        }
        // The upload runs off the main thread. Its only way back to the UI is a Message sent to
        // handler.
        new Thread(new Runnable() {

            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("templateID", templateID);
                FormFile formFile = new FormFile("update.jpg", new File(imagepath), "image", null);
                Message msg = new Message();
                try {
                    // Any exception from the post, network or file, is reported as
                    // UPLOAD_IMAGE_FAIL.
                    FormFile.post("", "https://server.example/CubeMPOSConsole/merchant/vcType/addValueCardImage.do", params, formFile);
                    msg.what = UPLOAD_IMAGE_SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    msg.what = UPLOAD_IMAGE_FAIL;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread at field setup, so handleMessage runs on the main looper where
     * views and toasts may be touched. Success also goes back to the card list. Failure only hides
     * the dialog and shows a toast.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_IMAGE_SUCCESS:
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "修改储值卡模板成功", Toast.LENGTH_SHORT).show();
                    finishWithRefresh();
                    break;
                case UPLOAD_IMAGE_FAIL:
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), "上传储值卡图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Loads the template and fills the form. The server sends a flat giftLists array where each
     * gift carries its own rechargeAmount. The listener groups these gifts by amount, sorts the
     * amounts and builds ruleList from them.
     */
    private void getValueCardTemplate(String templateID) {
        showProgressDialog("获取储值卡信息中...");
        JSONObject params = new JSONObject();
        try {
            params.put("templateID", templateID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // A response without giftLists throws at once, so the catch below shows the
                    // load-failure toast and no field is filled.
                    JSONArray giftLists = json.getJSONArray("giftLists");
                    ruleList = new JSONArray();
                    JSONObject temp = new JSONObject();
                    for (int i = 0; i < giftLists.length(); i++) {
                        JSONObject gift = giftLists.getJSONObject(i);
                        // Grouping relies on accumulate: the first gift under a key is stored as a
                        // JSONObject, and a second one turns the value into a JSONArray. Gifts
                        // with amounts "100", "50", "100" give {"100":[g1,g3], "50":g2}. The two
                        // instanceof branches below handle both shapes.
                        temp.accumulate(gift.getString("rechargeAmount"), gift);
                    }
                    ArrayList<String> rechargeAmountList = new ArrayList<>();
                    Iterator<String> it = temp.keys();
                    while (it.hasNext()) {
                        rechargeAmountList.add(it.next());
                    }
                    Object[] array = rechargeAmountList.toArray();
                    // Sort the recharge amounts numerically, so "50" comes before "100". A string
                    // sort would put them the other way round. Every key here is a rechargeAmount
                    // string, so Integer.valueOf throws on a non-integer amount. That throw lands
                    // in the catch below, which hides the progress dialog and shows a message.
                    Arrays.sort(array, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return Integer.valueOf((String) lhs) - Integer.valueOf((String) rhs);
                        }
                    });
                    for (int i = 0; i < array.length; i++) {
                        JSONObject rule = new JSONObject();
                        // The amount is stored as the key string, in the form the rules summary
                        // and the save request read it.
                        rule.put("rechargeAmount", array[i]);
                        // Each gift is converted to the local field names, so the rules editor and
                        // saveOrPublish can read it.
                        if (temp.get((String) array[i]) instanceof JSONObject) {
                            JSONArray giftList = new JSONArray();
                            giftList.put(getGiftJSONObject((JSONObject) temp.get((String) array[i])));
                            rule.put("giftList", giftList);
                        } else if (temp.get((String) array[i]) instanceof JSONArray) {
                            JSONArray ar = (JSONArray) temp.get((String) array[i]);
                            JSONArray giftList = new JSONArray();
                            for (int j = 0; j < ar.length(); j++) {
                                giftList.put(getGiftJSONObject((JSONObject) ar.get(j)));
                            }
                            rule.put("giftList", giftList);
                        }
                        ruleList.put(rule);
                    }
                    // "1" selects the count type and "0" the money type. Any other value leaves
                    // the radio group as it was.
                    if ("1".equals(json.getString("cardType"))) {
                        vcType.check(R.id.vc_type_time);
                    } else if ("0".equals(json.getString("cardType"))) {
                        vcType.check(R.id.vc_type_money);
                    }
                    vcName.setText(json.getString("cardName"));
                    ImageLoader loader = ImageLoader.getInstance(context);
                    // The remote image is only displayed. bImgChanged stays false, so saving
                    // without picking a new picture does not upload it again.
                    loader.DisplayImage(json.getString("cardImgURL"), vcImg, false);
                    vcDescription.setText(json.getString("cardDescription"));
                    // Sets the label directly with the same rule as the type listener, treating
                    // every value other than "1" as an amount.
                    tvDefaultValueLabel.setText("1".equals(json.getString("cardType")) ? "初始次数" : "初始金额");
                    // defaultValue is optional in the response. When it is absent the field stays
                    // empty, and a save then stops at the digit check.
                    if (json.has("defaultValue"))
                        etDefaultValue.setText(json.getString("defaultValue"));
                    // Writes the rebuilt ruleList into the rules field before the dialog is
                    // hidden.
                    showRules();
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                    Toast.makeText(context, "获取储值卡信息失败", Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "网络访问错误:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, params,
                "https://server.example/CubeMPOSConsole/merchant/published/queryValueCardDetail.do");
    }

    /**
     * Renames the server's gift fields to the local ones: giftName becomes cardName, giftCardType
     * becomes cardType, giftCardImgURL becomes cardImg and giftCardID becomes templateID. A
     * missing field stops the copy there, and the partly filled object is still returned.
     */
    private JSONObject getGiftJSONObject(JSONObject json) {
        JSONObject gift = new JSONObject();
        try {
            gift.put("giftAmount", json.getString("giftAmount"));
            gift.put("cardName", json.getString("giftName"));
            gift.put("cardType", json.getString("giftCardType"));
            gift.put("cardImg", json.getString("giftCardImgURL"));
            gift.put("templateID", json.getString("giftCardID"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gift;
    }

    /**
     * Renders ruleList into the rules field in the same format as the GET_RULES branch. On any
     * error it only prints, and the field keeps its previous text.
     */
    private void showRules() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < ruleList.length(); i++) {
                JSONObject rule = ruleList.getJSONObject(i);
                sb.append("充").append(rule.getString("rechargeAmount")).append("元:\n");
                JSONArray gifts = rule.getJSONArray("giftList");
                for (int j = 0; j < gifts.length(); j++) {
                    JSONObject gift = gifts.getJSONObject(j);
                    String giftCardName = gift.getString("cardName");
                    String giftCardType = gift.getString("cardType");
                    String giftAmount = gift.getString("giftAmount");
                    sb.append("\t").append(giftCardName).append(" + ").append(giftAmount).append(("0".equals(giftCardType)) ? "元" : "次").append("\n");
                }
            }
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            String result = sb.toString();
            rules.setText(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the template ID. The response listener finishes the screen whether or not the
     * server reports success.
     */
    private void deleteCardTemplate() {
        showProgressDialog("正在删除储值卡...");
        JSONObject params = new JSONObject();
        try {
            // If this put fails, the error is only printed and the request still goes out.
            params.put("templateID", templateID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                try {
                    // Success and failure both close this screen. The dialog is hidden on every
                    // outcome, including errors.
                    if (json.getString("status").equals("1")) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        finishWithRefresh();
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                    hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "网络访问错误:" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, params,
                "https://server.example/CubeMPOSConsole/merchant/unpublished/delCard.do");
    }

    /**
     * CLEAR_TOP brings an existing card-list activity to the front and removes the activities
     * above it in the task, this one included. A fresh list is started when none is present. The
     * callers also call finish() or depend on that clearing to close this screen.
     */
    private void finishWithRefresh() {
        Intent intent = new Intent(this, NoPublishValueCardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
