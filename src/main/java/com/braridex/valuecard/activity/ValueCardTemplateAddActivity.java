/*
 * Lets a merchant fill in and submit a new value card template with a name, picture, money or
 * count type, starting value, description, recharge rules and card bin. onCreate loads the
 * merchant's card bins into the spinner. Save submits with publishType "0"; publish first checks
 * the merchant's status and submits with "1" only when that status is "1". The camera or album
 * pick goes through a crop step, and the result is written to update.jpg, with imagePath and
 * bImgChanged recording it. Rules are edited in ValueCardRulesActivity and kept in ruleList.
 * Submission runs saveOrPublish, then submit, then a background image upload whose outcome reaches
 * the main-thread handler, which closes the screen.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable view registered in onCreate is routed
 * through one switch in onClick.
 */
public class ValueCardTemplateAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "from" extra to the rules screen, telling it the request comes from this add
     * form.
     */
    public static final int ADD_RULES = 16;
    /**
     * Request code for the crop screen's result, handled by the CROP_PICTURE branch of
     * onActivityResult.
     */
    private static final int CROP_PICTURE = 14;
    /**
     * Request code shared by the camera and the album pick; both results are handed on to crop.
     */
    protected static final int CROP = 12;


    private EditText etName;
    private ImageView vcImg;
    private EditText etDefaultValue;
    private TextView tvDefaultValueLabel;
    private EditText etDescription;
    private EditText etRules;
    private RadioGroup vcType;

    /**
     * Request code for the rules editor; only a RESULT_OK reply replaces ruleList.
     */
    private static final int GET_RULES = 15;


    /**
     * Each entry holds rechargeAmount and a giftList of gifts with cardName, cardType, giftAmount
     * and templateID. It is replaced whole when the rules screen returns. It starts empty, so a
     * template can be submitted with no rules.
     */
    private JSONArray ruleList = new JSONArray();
    /**
     * Rebuilt by every saveOrPublish call and then read by submit, so submit must run only after
     * saveOrPublish has filled it.
     */
    private JSONObject requestJson = new JSONObject();


    /**
     * Read in onCreate; saveOrPublish and VerifyMerStatus read their own fresh copies from
     * preferences instead.
     */
    private String merchantID;
    /**
     * Sent as the only field of the card bin query.
     */
    private String mid;

    private Spinner spCardBin;
    private ArrayAdapter<String> cardBinAdapter;
    /**
     * Backing list of the spinner adapter; it is cleared and refilled in place so the adapter
     * keeps seeing the same list object.
     */
    private ArrayList<String> cardBinList = new ArrayList<String>();

    /**
     * Set true only in the crop branch; saveOrPublish uses it to decide whether to offer the
     * bundled default picture.
     */
    private boolean            bImgChanged = false; // 图片是否有改动
    /**
     * Holds the activity so the anonymous listeners below can show toasts without qualifying this.
     */
    private Context context        = this;
    /**
     * Both the crop result and the default picture are written as update.jpg in the same folder,
     * so a later write overwrites an earlier one.
     */
    private String  imagePath; // 构造上传功能票时 用的 附属图片的 imagePath 值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_template_add);
        findViewById(R.id.btn_back).setOnClickListener(this);

        Button btn_save = (Button) findViewById(R.id.btn_save);
        Button btn_publish = (Button) findViewById(R.id.btn_publish);
        btn_save.setOnClickListener(this);
        btn_publish.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.vc_name);
        vcImg = (ImageView) findViewById(R.id.vc_img);
        vcImg.setOnClickListener(this);

        vcType = (RadioGroup) findViewById(R.id.vc_type);
        etDefaultValue = (EditText) findViewById(R.id.default_value);
        tvDefaultValueLabel = (TextView) findViewById(R.id.tv_default_value_label);
        // Keeps the starting-value label in step with the chosen card kind; saveOrPublish reuses
        // this label text inside its validation messages.
        vcType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The money button shows the amount label and the times button the count label;
                // any other id leaves the label as it was.
                switch (checkedId) {
                    case R.id.vc_type_money:
                        tvDefaultValueLabel.setText(R.string.initial_amount);
                        break;
                    case R.id.vc_type_time:
                        tvDefaultValueLabel.setText(R.string.initial_times);
                        break;
                }
            }
        });

        etDescription = (EditText) findViewById(R.id.vc_description);

        etRules = (EditText) findViewById(R.id.vc_recharge_rules);
        // The rules field opens the rules editor when tapped, and its text is filled only from
        // that editor's result.
        etRules.setOnClickListener(this);

        //卡bin区间
        cardBinAdapter = new ArrayAdapter<String>(ValueCardTemplateAddActivity.this,
                android.R.layout.simple_spinner_dropdown_item, cardBinList);
        spCardBin = (Spinner) findViewById(R.id.sp_card_bin);
        spCardBin.setAdapter(cardBinAdapter);

        // The ids are read here, before getCardBinList runs, because the query sends mid.
        SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(this);
        merchantID = spf.getKey("merchantID");
        mid = spf.getKey("mid");

        getCardBinList();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // Save submits straight away with publishType "0"; publish goes through
                // VerifyMerStatus, which calls saveOrPublish("1") only for an approved merchant.
                saveOrPublish("0");
                break;
            case R.id.btn_publish:
                VerifyMerStatus();
                break;
            case R.id.vc_recharge_rules:
                String cardName = etName.getText().toString();
                // The rules editor needs the card's name, so it opens only after one has been
                // typed.
                if ("".equals(cardName) || cardName == null) {
                    Toast.makeText(this, R.string.null_prepaid_card_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent getRules = new Intent(this, ValueCardRulesActivity.class);
                getRules.putExtra("from", ADD_RULES);
                try {
                    // The "self" object describes the card still being created: its name, type,
                    // image state and path, with the literal templateID "self" because no server
                    // id exists yet.
                    JSONObject self = new JSONObject();
                    self.put("cardName", cardName);
                    // "0" when the money button is checked, otherwise "1", including when neither
                    // button is checked.
                    String cardType = vcType.getCheckedRadioButtonId() == R.id.vc_type_money ? "0" : "1";
                    self.put("cardType", cardType);
                    self.put("templateID", "self");
                    self.put("bImgChanged", bImgChanged);
                    self.put("imagepath", imagePath);
                    getRules.putExtra("self", self.toString());
                    // The current rules are sent so the editor starts from what was already
                    // entered.
                    getRules.putExtra("ruleList", ruleList.toString());
                } catch (JSONException e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                startActivityForResult(getRules, GET_RULES);

                break;
            case R.id.vc_img:
                showPicturePicker(ValueCardTemplateAddActivity.this);
                break;
        }
    }

    /**
     * Posts mid and, on status "1", replaces the spinner entries with every non-empty cardBin
     * value in the reply. For example, a reply of [{cardBin:"100"},{cardBin:""}] leaves just
     * "100". Any other status shows the no-card-bin toast and leaves the list unchanged.
     */
    private void getCardBinList() {
        showProgressDialog(getString(R.string.loading));
        JSONObject jsonRequest = new JSONObject();
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rt) {
                hideProgressDialog();
                try {
                    String status = rt.getString("status");
                    String msg = rt.getString("message");
                    if (status.equals("1")) {
                        JSONArray cardBinList = rt.getJSONArray("cardBinList");

                        // The list is cleared before refilling, so a repeated load replaces
                        // entries instead of adding duplicates.
                        ValueCardTemplateAddActivity.this.cardBinList.clear();
                        for (int i = 0; i < cardBinList.length(); ++i) {
                            JSONObject cardBinInfo = cardBinList.getJSONObject(i);
                            String cardBin = cardBinInfo.getString("cardBin");
                            // Blank bins are skipped, so they never become selectable values sent
                            // with the template.
                            if (cardBin != null && !cardBin.equals("")) {
                                ValueCardTemplateAddActivity.this.cardBinList.add(cardBin);
                            }
                        }

                        cardBinAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.no_card_bin, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                } finally {
                    hideProgressDialog();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                System.out.println("error");
                Toast.makeText(getApplicationContext(), R.string.an_exception_occurred, Toast.LENGTH_LONG).show();
            }
        };

        try {
            jsonRequest.put("mid", mid);

            // The request runs asynchronously; the listeners above run later, when the reply or
            // the error arrives.
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
                    "https://mpos.example/CubeMPOSConsole/merchant/queryVC/queryMerCardbin.do");
        } catch (JSONException e) {
            e.printStackTrace();
            hideProgressDialog();
        }

        cardBinAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server for the merchant's review status before publishing. A status of "1" caches
     * the approval and publishes. Statuses "3", "2" and "0" pick a matching hint, and for "0" the
     * server's returnReason is placed between two fixed strings. The hint is shown in a dialog
     * that can call customer service. Any other status leaves the dialog message empty.
     */
    private  void  VerifyMerStatus()
    {
        showProgressDialog(null);
        final SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
        final String merchantId = sharedPreferencesUtil.getKey("merchantID");
        VolleySingleton.getInstance(this).getRequestQueue();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rt) {
                hideProgressDialog();
                try {
                    String status = rt.getString("status");
                    if (status.equals("1")) {
                        String StrVerifyStatus = rt.getString("merstatus");
                        if(StrVerifyStatus.equals("1"))
                        {
                            // Caches the merchant id with "1" appended under "merstatus"; for
                            // example, id "88" is stored as "881".
                            sharedPreferencesUtil.putKey("merstatus",merchantId + "1");
                            saveOrPublish("1");
                        }
                        else {
                            // Starts empty and is filled by one of the three branches below.
                            String MessageStr = "";

                            if(rt.getString("merstatus").equals("3")) {
                                MessageStr = getString(R.string.not_audit_hint);
                            }
                            else if(rt.getString("merstatus").equals("2"))
                            {
                                MessageStr = getString(R.string.during_auditing_hint);
                            }
                            else  if(rt.getString("merstatus").equals("0"))
                            {
                                MessageStr = getString(R.string.not_approved_hint1) + rt.getString("returnReason") + getString(R.string.not_approved_hint2);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(ValueCardTemplateAddActivity.this);
                            builder.setMessage(MessageStr);
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton(R.string.contact_customer_service, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_CALL places the call directly rather than opening the
                                    // dialer, which needs the CALL_PHONE permission.
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "010-00000000"));
                                    startActivity(intent);
                                }

                            });
                            builder.create().show();
                        }
                    } else {
                        // A query status other than "1" only shows a toast, and nothing is
                        // published.
                        Toast.makeText(getApplicationContext(), R.string.query_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            }
        };

        Response.ErrorListener errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                System.out.println("error");
                Toast.makeText(getApplicationContext(), R.string.poor_network, Toast.LENGTH_LONG).show();
            }
        };

        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("merchantID", merchantId);

            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorlistener, jsonRequest,
                    "https://mpos.example/CubeMPOSConsole/merchant/queryStatus.do");
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CROP:
                // Checks against RESULT_CANCELED, so any other result code proceeds to crop.
                if (RESULT_CANCELED != resultCode) {
                    Uri uri;
                    // The album returns a content uri in the data intent, which ImageUtil.imageuri
                    // converts. A camera given EXTRA_OUTPUT usually returns no uri, so the file
                    // name saved under "tempName" rebuilds the capture path at the external
                    // storage root.
                    if (data != null && data.getData() != null) {
                        uri = data.getData();
                        uri = ImageUtil.imageuri(uri, ValueCardTemplateAddActivity.this);
                    } else {
                        SharedPreferences sp = getSharedPreferences("temp", Context.MODE_PRIVATE);
                        String fileName = sp.getString("tempName", "");
                        uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                    }
                    crop(uri);
                }
                break;
            case CROP_PICTURE:
                if (RESULT_CANCELED != resultCode) {
                    Bitmap photo = null;
                    // The crop reply is read first as a file at the returned uri's path, and only
                    // if that gives no bitmap from the "data" extra that crop asks for with
                    // return-data.
                    if (data != null) {
                        Uri photoUri = data.getData();
                        // 先尝试从文件中读取
                        if (null != photoUri) {
                            photo = BitmapFactory.decodeFile(photoUri.getPath());
                        }
                        if (photo == null) {
                            Bundle extra = data.getExtras();
                            if (extra != null) {// 如果文件读取失败，则试着在data中读取
                                photo = (Bitmap) extra.get("data");
                                if (photo == null) {
                                    // With no bitmap from either source, the case ends and the
                                    // previous picture and flags stay as they were.
                                    break;
                                }
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            }
                        }
                        String path;
                        // External storage root when it is mounted, otherwise the app cache
                        // folder; saveOrPublish applies the same rule to the default picture, so
                        // imagePath always ends in "/update.jpg".
                        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                            path = Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取跟目录
                        } else {
                            path = ValueCardTemplateAddActivity.this.getCacheDir().getAbsolutePath();
                        }
                        ImageUtil.savePhotoToSDCard(photo, path, "update");
                        // The path is built as folder + "/update.jpg" to match the name "update"
                        // given to the save call just above.
                        imagePath = path + "/update.jpg";
                        vcImg.setImageBitmap(photo);
                        // Marks a user picture as present, so saveOrPublish submits without
                        // offering the default picture.
                        bImgChanged = true;
                    }
                }
                break;

            case GET_RULES:
                // A cancelled rules screen keeps the existing rules and summary text.
                if (RESULT_OK == resultCode) {
                    try {
                        ruleList = new JSONArray(data.getStringExtra("ruleList"));
                        // Builds one block per rule. For example, a rule with rechargeAmount "100"
                        // and one gift {cardName "A", cardType "0", giftAmount "20"} gives
                        // "充100元:", a newline, then a tab, "A + 20" and the yuan unit string. A
                        // cardType other than "0" uses the times unit instead.
                        StringBuilder newDetail = new StringBuilder();
                        for (int i = 0; i < ruleList.length(); ++i) {
                            JSONObject rule = ruleList.getJSONObject(i);
                            newDetail.append("充");
                            newDetail.append(rule.getString("rechargeAmount"));
                            newDetail.append("元:\n");

                            JSONArray giftList = rule.getJSONArray("giftList");
                            for (int j = 0; j < giftList.length(); ++j) {
                                JSONObject gift = giftList.getJSONObject(j);
                                String cardName = gift.getString("cardName");
                                String cardType = gift.getString("cardType");
                                String giftAmount = gift.getString("giftAmount");
                                newDetail.append("\t").append(cardName).append(" + ")
                                         .append(giftAmount)
                                         .append("0".equals(cardType) ? getString(R.string.yuan)
                                                                      : getString(R.string.times_unit))
                                         .append("\n");
                            }
                        }
                        // Drops the newline after the last line; an empty rule list leaves the
                        // text empty and skips this step.
                        if (newDetail.length() > 0) {
                            newDetail.deleteCharAt(newDetail.length() - 1);
                        }

                        etRules.setText(newDetail.toString());

                    } catch (Exception e) {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * @method:showPicturePicker(显示图片选择器)
     */
    public void showPicturePicker(final Context context) {
        // Offers two sources, and both return under CROP so onActivityResult sends either result
        // to crop.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.image_src); // 图片源选择
        builder.setNegativeButton(R.string.cancel, null);
        builder.setItems(new String[]{getString(R.string.take_photos), getString(R.string.album)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 调用照相机，返回图片文件
                        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Deletes the last capture file named in the "temp" preferences, so
                        // repeated captures do not pile up in the storage root.
                        SharedPreferences sp = getSharedPreferences("temp", Context.MODE_PRIVATE);
                        String fileName = sp.getString("tempName", "");
                        ImageUtil.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
                        // Names the new capture "<current millis>.jpg", unique per capture, and
                        // stores it before launching so onActivityResult can rebuild the path.
                        fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("tempName", fileName);
                        // apply writes to disk later, but the new value can be read at once from
                        // the same preferences in this process, which the CROP branch depends on.
                        editor.apply();
                        Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));// 通过路径创建保存文件
                        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(openCameraIntent, CROP);
                        break;
                    case 1:
                        // 打开文件管理器
                        Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Asks for any image type from the external image collection.
                        openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(openAlbumIntent, CROP); // 这里设置返回标志为
                        // 12
                        break;
                    default:
                        break;
                }
            }
        });
        builder.create().show();
    }

    // 裁剪图片
    private void crop(Uri data) {
        // Requests a 4:3 crop scaled to 400 by 300 pixels. return-data asks for the bitmap in the
        // reply's "data" extra, which the CROP_PICTURE branch falls back to.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);// 人脸识别功能
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_PICTURE);
    }

    /**
     * Checks the name, then the starting value, description and card bin, and each failure shows a
     * toast and stops before any request. It then rebuilds requestJson from the form and ruleList.
     * Finally it either submits or first offers the default picture.
     */
    private void saveOrPublish(String publishType) {
        SharedPreferencesUtil spf = SharedPreferencesUtil.getInstance(getApplicationContext());
        String merchantID = spf.getKey("merchantID");
        String merchantName = spf.getKey("merchantName");
        String cardName = etName.getText().toString();
        if ("".equals(cardName)) {
            Toast.makeText(ValueCardTemplateAddActivity.this, R.string.null_prepaid_card_name, Toast.LENGTH_SHORT).show();
            return;
        }
        // Same mapping as the rules editor uses: "0" for money, "1" otherwise.
        String cardType = vcType.getCheckedRadioButtonId() == R.id.vc_type_money ? "0" : "1";

        String defaultValue = etDefaultValue.getText().toString();
        // Input that does not parse as an int, such as "1a", "1.5" or a value too large for int,
        // is rejected here.
        if ("".equals(defaultValue) || !isInt(defaultValue)) {
            Toast.makeText(this, getString(R.string.please_input_correct)+tvDefaultValueLabel.getText(), Toast.LENGTH_SHORT).show();
            return;
        } else if (Integer.valueOf(defaultValue) < 0) {
            Toast.makeText(this, tvDefaultValueLabel.getText().toString()+getString(R.string.must_be_greater_or_equal_to_0), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // Normalizes the text through parsing, so "007" is sent as "7" and "+5" as "5".
            defaultValue = Integer.valueOf(defaultValue) + "";
        }

        String cardInfo = etDescription.getText().toString();
        if ("".equals(cardInfo)) {
            Toast.makeText(this, R.string.null_prepaid_card_specify, Toast.LENGTH_SHORT).show();
            return;
        }

        // The spinner has no child views while the bin list is empty, so this stops submission
        // until bins have loaded.
        if (spCardBin.getChildCount() <= 0) {
            Toast.makeText(this, R.string.null_card_bin, Toast.LENGTH_SHORT).show();
            return;
        }

        // The chosen bin text as shown in the spinner.
        String cardBin = spCardBin.getSelectedItem().toString();

        requestJson = new JSONObject();
        try {
            // Each key is added once on a fresh object, so accumulate here stores plain values
            // rather than arrays.
            requestJson.accumulate("merchantID", merchantID)
                       .accumulate("merchantName", merchantName)
                       .accumulate("cardName", cardName)
                       .accumulate("cardType", cardType)
                       .accumulate("cardInfo", cardInfo)
                       .accumulate("defaultValue", defaultValue)
                       .accumulate("cardBin", cardBin);

            JSONArray rechargeRules = new JSONArray();
            JSONObject rule;
            JSONObject oldRule;
            JSONArray giftList;
            JSONObject oldGift;
            JSONArray giftLists;
            JSONObject gift;
            String rechargeAmount;
            String giftTemplateId;
            String giftAmount;
            // Converts each editor rule into the request shape: giftList becomes giftLists, each
            // gift keeps only templateID (renamed giftTemplateId) and giftAmount, and cardName and
            // cardType are dropped. For example, {rechargeAmount "100", giftList [{templateID
            // "T1", giftAmount "20", ...}]} becomes {rechargeAmount "100", giftLists
            // [{giftTemplateId "T1", giftAmount "20"}]}.
            for (int i = 0; i < ruleList.length(); ++i) {
                rule = ruleList.getJSONObject(i);
                rechargeAmount = rule.getString("rechargeAmount");
                giftList = rule.getJSONArray("giftList");
                giftLists = new JSONArray();
                for (int j = 0; j < giftList.length(); ++j) {
                    oldGift = giftList.getJSONObject(j);
                    giftTemplateId = oldGift.getString("templateID");
                    giftAmount = oldGift.getString("giftAmount");
                    gift = new JSONObject();
                    gift.accumulate("giftTemplateId", giftTemplateId)
                            .accumulate("giftAmount", giftAmount);
                    giftLists.put(gift);
                }
                oldRule = new JSONObject();
                oldRule.accumulate("rechargeAmount", rechargeAmount)
                        .accumulate("giftLists", giftLists);
                rechargeRules.put(oldRule);
            }
            // publishType is "0" for save and "1" for publish, as passed in by the caller.
            requestJson.accumulate("rechargeRules", rechargeRules)
                       .accumulate("publishType", publishType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Yes writes the bundled default picture to update.jpg under the same folder rule and then
        // submits. No closes the dialog and nothing is sent.
        if (!bImgChanged) { // 对于直接保存和发布状态来说图片是必须的，要是没改动，推荐选择默认图片
            new AlertDialog.Builder(ValueCardTemplateAddActivity.this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.no_image_selected_for_prepaid_card)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 缓存 bitmap
                                    String path;
                                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                        path = Environment.getExternalStorageDirectory().getAbsolutePath(); // 获取跟目录
                                    } else {
                                        path = context.getCacheDir().getAbsolutePath();
                                    }
                                    Bitmap btp = BitmapFactory.decodeResource(getResources(), R.drawable.default_value_card);
                                    ImageUtil.savePhotoToSDCard(btp, path, "update");
                                    imagePath = path + "/update.jpg";

                                    submit();
                                }
                            }
                    )
                    .setNegativeButton(R.string.no, null).show();
        } else {
            submit();
        }
    }

    /**
     * True when Integer.parseInt accepts the text: "12" and "-4" pass, "1.5" and "" fail. Signs
     * are allowed, so negatives reach the separate range check.
     */
    private static boolean isInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The progress dialog is shown after the request is queued and is hidden by the error listener,
     * the response listener on a non-"1" status or parse error, or the upload handler.
     */
    private void submit() {
        VolleySingleton.getInstance(this).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject rt) {
                try {
                    // Only a successful creation moves on to the image upload; otherwise the
                    // server's message is shown and the screen stays open.
                    if ("1".equals(rt.getString("status"))) {
                        String templateID = rt.getString("templateID");
                        uploadVCImg(templateID, imagePath);
                    } else {
                        hideProgressDialog();
                        Toast.makeText(context, rt.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideProgressDialog();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, R.string.poor_network, Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, requestJson,
                "https://mpos.example/CubeMPOSConsole/merchant/vcType/addCardType.do");
        showProgressDialog(getString(R.string.operating));

    }

    /**
     * Uploads the picture as a multipart form on a new thread, since network work is not allowed
     * on the main thread. The outcome goes back to the main thread through handler, which hides
     * the progress dialog, shows a toast and finishes in both cases, because the template already
     * exists by then.
     */
    private void uploadVCImg(final String templateID, final String imagepath) {
        Runnable uploadImg = null;
        // With no image path there is nothing to upload, so only the dialog is hidden and an error
        // toast is shown; the template created by submit remains and the screen stays open.
        if (imagepath != null && !"".equals(imagepath)) {
            uploadImg = new Runnable() {
                public void run() {
                    HashMap<String, String> params = new HashMap<String, String>(); // 往里面加键值对用。。。
                    // The template id ties the uploaded picture to the template that submit just
                    // created.
                    params.put("templateID", templateID);
                    File file = new File(imagepath);
                    // Sends the file as field "image" under the file name "update.jpg", regardless
                    // of the local path.
                    FormFile formfile = new FormFile("update.jpg", file, "image", null);
                    Message msg = new Message(); // 发送一个空消息到主线程
                    try {
                        FormFile.post("", "https://mpos.example/CubeMPOSConsole/merchant/vcType/addValueCardImage.do", params, formfile);
                        msg.what = UPlOAD_IMG_SUCCESS;
                        ValueCardTemplateAddActivity.this.handler.sendMessage(msg);
                    } catch (Exception e) {
                        msg.what = UPLOAD_IMG_FAIL;
                        ValueCardTemplateAddActivity.this.handler.sendMessage(msg);
                    }
                }
            };
            new Thread(uploadImg).start();
        } else {
            hideProgressDialog();
            Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message codes sent from the upload thread to handler.
     */
    public final static int UPlOAD_IMG_SUCCESS = 18;
    public final static int UPLOAD_IMG_FAIL = 19;
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and handleMessage can update the UI.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPlOAD_IMG_SUCCESS:
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.create_prepaid_card_success, Toast.LENGTH_SHORT).show();
                    // On success the form closes, returning to the previous screen.
                    finish();
                    break;
                case UPLOAD_IMG_FAIL:
                    hideProgressDialog();
                    Toast.makeText(getApplicationContext(), R.string.create_prepaid_card_success_image_upload_fail, Toast.LENGTH_SHORT).show();
                    // On failure the form still closes, because the template was already created
                    // and only its picture is missing.
                    finish();
                    break;
                default:
                    break;
            }
        }

    };
}
