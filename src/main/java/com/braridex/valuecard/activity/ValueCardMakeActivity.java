/*
 * Runs a card-making registration form: card name, prefilled amount, card count, expiry date, card
 * class and discount (both chosen from dialogs), and an optional cover image. The image comes from
 * a picker, then a 16:9 crop, and is stored in the cache directory. submit copies the form into
 * fields, checks that it is complete and within limits, and supplies a bundled default image if
 * none was picked. sendRequest then posts a multipart form from a worker thread, and the
 * main-thread handler reports the outcome. The discount row and isDiscount are set by both
 * showDialog and onCheckedChanged, using the same rule.
 */
package com.braridex.valuecard.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.FormFile;
import com.braridex.member.utils.ImageUtil;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 制卡登记
 *
 */
public class ValueCardMakeActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 相册选择图片，裁剪功能
     */
    protected static final int CROP = 12;// 相册选择图片，裁剪功能
    /**
     * 提交成功
     */
    private static final int MSG_COUPON_SUBMIT_SUCCESS = 1006;
    /**
     * 提交失败
     */
    private static final int MSG_COUPON_SUBMIT_FAIL = 1007;
    private static final int CROP_PICTURE = 14;
    private String card_class;
    private EditText et_valuecard_class, et_valuecard_endtime;
    private TextView tv_head;
    private LinearLayout ll_back;
    private RadioButton rb_ci_card, rb_jr_card, rb_mm_card, rb_mm_card2;
    private ImageView iv_upload;
    Uri uri2;
    private Button btn_card_make;
    private EditText et_card_name, et_card_pay, et_card_num;
    /**
     * Index of the item chosen in showDialog (0, 1 or 2), defaulting to 0. submit turns it into
     * cardClass, so cardClass is never empty and is "0" when no class was picked.
     */
    private int classId;
    private int isDiscount = 1;//是否打折,0为打折,1为不打折,只会出现在金融卡之中
    private TableRow tr_discount;
    private EditText et_valuecard_discount;
    /**
     * Holds the most recently shown discount dialog. Its cancel and confirm buttons, handled in
     * onClick, and its list items all dismiss it through this field.
     */
    private AlertDialog alertDialog = null;
    private String newPicUrl;
    /**
     * typeName through pinStatus hold the form values that submit copies from the views. The
     * worker thread in sendRequest reads them to build the request fields.
     */
    private String typeName;
    private String cardClass;
    private String preFillValue;

    private String count;

    private String expireDate;
    private String cardType;
    /**
     * Stays null until a crop result is decoded or the default image is written. While it is null,
     * submit asks whether to use the default image.
     */
    private String imagePath;
    private String pinStatus;
    /**
     * Replaced each time showDiscountDialog inflates a new dialog view. The confirm branch of
     * onClick reads the typed discount from it.
     */
    private EditText et_discount;
    /**
     * Built as the activity is constructed, so handleMessage runs on the main thread. Every
     * message first hides the progress dialog. What 1 comes from any exception in the sendRequest
     * worker; 1006 and 1007 come from the server's status value.
     */
    private final Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case MSG_COUPON_SUBMIT_SUCCESS:
                    Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case MSG_COUPON_SUBMIT_FAIL:
                    Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    ToastUtil.shortShow(getApplicationContext(), "网络不佳");
                    break;
            }
        }

        ;
    };

    /**
     * findId must run before SetOnClick, because SetOnClick attaches listeners to the views that
     * findId looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_make);
        findId();
        SetOnClick();


    }


    private void findId() {
        et_valuecard_class = (EditText) findViewById(R.id.et_valuecard_class);
        et_valuecard_endtime = (EditText) findViewById(R.id.et_valuecard_endtime);
        rb_ci_card = (RadioButton) findViewById(R.id.rb_ci_card);
        rb_jr_card = (RadioButton) findViewById(R.id.rb_jr_card);
        // The submit action is the header's right-hand button. It is relabelled and made visible
        // below.
        btn_card_make = (Button) findViewById(R.id.btn_head_right);
        et_card_name = (EditText) findViewById(R.id.et_card_name);
        et_card_pay = (EditText) findViewById(R.id.et_card_pay);
        et_card_num = (EditText) findViewById(R.id.et_card_num);

        tv_head = (TextView) findViewById(R.id.tv_head);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        rb_mm_card = (RadioButton) findViewById(R.id.rb_mm_card);
        rb_mm_card2 = (RadioButton) findViewById(R.id.rb_mm_card2);
        tr_discount = (TableRow) findViewById(R.id.tr_discount);
        et_valuecard_discount = (EditText) findViewById(R.id.et_valuecard_discount);
        btn_card_make.setVisibility(View.VISIBLE);
        btn_card_make.setText("提交");
        tv_head.setText("制卡");

        // This check happens before SetOnClick registers onCheckedChanged, so it does not touch
        // the discount row or isDiscount.
        rb_jr_card.setChecked(true);
        et_valuecard_class.setFocusable(false);
        et_valuecard_discount.setFocusable(false);
        btn_card_make.setVisibility(View.VISIBLE);
    }

    private void SetOnClick() {
        // With the key listener removed, the class and expiry fields cannot be typed into. A click
        // or gaining focus opens a picker dialog instead.
        et_valuecard_class.setKeyListener(null);
        et_valuecard_class.setOnClickListener(this);
        et_valuecard_class.setOnFocusChangeListener(this);
        et_valuecard_endtime.setKeyListener(null);
        et_valuecard_endtime.setOnClickListener(this);
        et_valuecard_endtime.setOnFocusChangeListener(this);
        btn_card_make.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        iv_upload.setOnClickListener(this);
        et_valuecard_discount.setOnClickListener(this);
        rb_mm_card.setOnCheckedChangeListener(this);
        rb_mm_card2.setOnCheckedChangeListener(this);
        rb_jr_card.setOnCheckedChangeListener(this);
    }


    /**
     * Besides the screen's own views, this handles btn_cancel and btn_yes from the discount
     * dialog's inflated layout. showDiscountDialog registers this activity as their listener and
     * sets alertDialog and et_discount before either can be pressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_right:
                submit();
                break;
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.iv_upload:
                ImageUtil.showPicturePicker(this, true, new String[]{getString(R.string.take_photos), getString(R.string.album)});
                break;
            case R.id.et_valuecard_class:
                showDialog();
                break;
            case R.id.et_valuecard_discount:
                showDiscountDialog();
                break;
            case R.id.et_valuecard_endtime:
                showDateDialog(et_valuecard_endtime);
                break;
            case R.id.btn_cancel:
                alertDialog.dismiss();
                break;
            case R.id.btn_yes:
                String str = et_discount.getText().toString();
                // The typed discount must be non-empty and at most 10. Double.valueOf throws
                // NumberFormatException on text such as "." alone, and such text is treated as
                // a format error.
                boolean invalid;
                try {
                    invalid = CommonMethod.isEmpty(str) || (Double.valueOf(str) > 10);
                } catch (NumberFormatException e) {
                    invalid = true;
                }
                if (invalid) {
                    ToastUtil.shortShow(this, "格式错误");
                } else {
                    // An accepted entry such as "8.5" is shown as "8.5折". getDiscountRate strips
                    // the suffix again when the request is built. An entry of "10" passes the
                    // check, while "10.5" is rejected.
                    str += "折";
                    et_valuecard_discount.setText(str);
                    alertDialog.dismiss();

                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen index becomes classId. The discount row is shown, with isDiscount 0, only when
     * index 1 is picked while rb_jr_card is checked. Any other choice hides the row, sets
     * isDiscount to 1 and resets the field to "无折扣".
     */
    private void showDialog() {
        final String[] classes = new String[]{"会员实体卡", "会员电子卡", "临时卡"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("卡类型").
                setItems(classes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // 点击后将name和index保存
                        card_class = classes[which];
                        classId = which;
                        et_valuecard_class.setText(card_class);
                        if (classId == 1 && rb_jr_card.isChecked()) {
                            tr_discount.setVisibility(View.VISIBLE);
                            isDiscount = 0;
                        } else {
                            tr_discount.setVisibility(View.GONE);
                            isDiscount = 1;
                            et_valuecard_discount.setText("无折扣");
                        }
                    }
                });
        dialog.show();
    }


    /**
     * Inflates a fresh view on every call. Tapping a preset writes its label directly: position 2
     * gives "8折" and position 0 gives "无折扣". A custom value goes through et_discount and the
     * confirm branch of onClick instead. Typed input passes lengthfilter first, then a
     * 10-character limit.
     */
    private void showDiscountDialog() {
        final String[] discount = new String[]{"无折扣", "9折", "8折", "7折", "6折", "5折", "4折", "3折", "2折", "1折"};
        View view = getLayoutInflater().inflate(R.layout.dialog_discount_view, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setView(view).setTitle("请选择折扣");
        ListView listView = (ListView) view.findViewById(R.id.list_discount);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, discount));
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_yes).setOnClickListener(this);
        et_discount = (EditText) view.findViewById(R.id.et_discount);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                alertDialog.dismiss();
                                et_valuecard_discount.setText(discount[position]);
            }
        });
        et_discount.setFilters(new InputFilter[]{lengthfilter,new InputFilter.LengthFilter(10)});
        alertDialog = dialog.show();
    }
    /**
     * Limits the typed discount to one decimal place. An empty source, as in a deletion, returns
     * null, which keeps the edit unchanged. Otherwise the current text is split at the point. If
     * it already has digits after the point, the new input is trimmed by that count.
     */
    InputFilter lengthfilter=new InputFilter()
    {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
        {   CharSequence cs=null;
            if(!"".equals(source.toString())){
                //以小数点分隔，正则中需要转义"\\."
                String dValue=dest.toString();
                // split drops trailing empty strings. "8." therefore yields one element, and a
                // digit typed after the point is still accepted.
                String[] splitArray=dValue.split("\\.");
                if(splitArray.length>1)
                {
                    String dotValue=splitArray[1];
                    // diff is simply the number of digits after the point. Example: the text is
                    // "8.5" and "3" is typed (start 0, end 1). diff is 1, so subSequence(0, 0) is
                    // empty and nothing is inserted, wherever the cursor is.
                    int diff=dotValue.length()+1-1;
                    if(diff>0)
                        // 已有小数位时截取输入
                        cs=source.subSequence(start, end-diff);
                }
            }
            else {
                return cs;

            }
            return cs;
        };
    };


    /**
     * Opens the same dialogs as onClick, but only when a field gains focus, not when it loses it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.et_valuecard_class:
                if (hasFocus) {
                    showDialog();
                }
                break;
            case R.id.et_valuecard_endtime:
                if (hasFocus) {
                    showDateDialog(et_valuecard_endtime);
                }
                break;

            default:
                break;
        }
    }


    /**
     * 回调函数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ImageUtil.REQUEST_CODE_PICTURE_FOR_CROP:// 照相完毕裁切
                if (resultCode != Activity.RESULT_CANCELED) {
                    Map<String, Object> values = new HashMap<>();
                    values.put("outputX", 540);
                    values.put("outputY", 304);
                    values.put("crop", "true");
                    values.put("aspectX", 16);
                    values.put("scale", true);
                    values.put("aspectY", 9);
                    uri2 = ImageUtil.crop(ValueCardMakeActivity.this, data, values, ImageUtil.getCachePath(ValueCardMakeActivity.this) + "/update.jpg");
                }
                break;
            case ImageUtil.REQUEST_CODE_CROP:// 图片选取裁剪
                // uri2 is set only when the crop was started above. If the photo step was
                // cancelled, it stays null and the crop result is ignored.
                if (resultCode != Activity.RESULT_CANCELED && data != null) {
                    Bitmap bitmap = null;
                    if (data != null && uri2 != null) {
                        bitmap = BitmapFactory.decodeFile(uri2.getPath());
                        if (bitmap != null) {
                            // The decoded bitmap is saved again under the name "update" in the
                            // same cache directory. newPicUrl is then built as that directory plus
                            // "/update.jpg" and re-decoded for display.
                            ImageUtil.savePhotoToSDCard(bitmap, ImageUtil.getCachePath(ValueCardMakeActivity.this), "update");
                            newPicUrl = ImageUtil.getCachePath(ValueCardMakeActivity.this) + "/update.jpg";
                            Bitmap bitmap1 = BitmapFactory.decodeFile(newPicUrl, null);
                            imagePath = newPicUrl;
                            iv_upload.setImageBitmap(bitmap1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * cardType is "0" for rb_ci_card and "1" otherwise. pinStatus is "1" for rb_mm_card and "2"
     * otherwise. Neither can be empty, so the completeness check rejects only blank name, amount,
     * count or expiry.
     */
    public void submit() {
        typeName = et_card_name.getText().toString();

        cardClass = classId + "";
        preFillValue = et_card_pay.getText().toString();
        count = et_card_num.getText().toString();
        expireDate = et_valuecard_endtime.getText().toString();
        if (rb_ci_card.isChecked()) {
            cardType = "0";
        } else {
            cardType = "1";
        }
        if (rb_mm_card.isChecked()) {
            pinStatus = "1";
        } else {
            pinStatus = "2";
        }
        if (typeName == null || typeName.isEmpty() || cardClass == null || cardClass.isEmpty() ||
                preFillValue == null || preFillValue.isEmpty() || count == null || count.isEmpty()
                || expireDate == null || expireDate.isEmpty() || cardType == null || cardType.isEmpty()) {


            Toast.makeText(this, "表单未填写完整", Toast.LENGTH_SHORT).show();
        } else {

            // Both starting values are replaced by the parse or never used, because a failed parse
            // returns early. Any text Integer.valueOf rejects gives the "too large" toast,
            // including "12.5" or "3000000000".
            int et_pay_count = 50000;
            int et_num_count = 10000;
            try {

                et_pay_count = Integer.valueOf(et_card_pay.getText().toString());
                et_num_count = Integer.valueOf(et_card_num.getText().toString());
            } catch (Exception e) {
                ToastUtil.shortShow(this, "输入数据过大");
                return;
            }
            // The limits are inclusive: an amount of 50000 passes, while 50001 is refused. The
            // same holds for a count of 10000.
            if (et_pay_count > 50000) {
                ToastUtil.shortShow(this, "最大金额不能大于50000");
                return;
            }
            if (et_num_count > 10000) {
                ToastUtil.shortShow(this, "最大制卡数量不能大于10000");
                return;
            }
            // The progress dialog is shown before the image prompt. Choosing "no" hides it, while
            // choosing "yes" reaches sendRequest, which shows it again.
            showProgressDialog(null);
            if (imagePath == null) {
                new AlertDialog.Builder(this).setTitle(R.string.hint).setMessage(R.string.no_coupon_image1)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String dirs = "";
                                // "mounted" is the value of Environment.MEDIA_MOUNTED. Without
                                // external storage, the default image goes to the app's cache
                                // directory.
                                if ("mounted".equals(Environment.getExternalStorageState())) {
                                    dirs = Environment.getExternalStorageDirectory().getAbsolutePath();
                                } else {
                                    File dir = getCacheDir();
                                    dirs = dir.getAbsolutePath();
                                }
                                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.defult_crad_img);
                                ImageUtil.savePhotoToSDCard(bmp, dirs, "update");
                                // Built as the same directory plus "/update.jpg", the same file
                                // name the crop path uses. Because imagePath is now set, later
                                // submits skip this prompt.
                                imagePath = dirs + "/update" + ".jpg";
                                sendRequest();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                hideProgressDialog();
                            }
                        }).show();
            } else {
                sendRequest();
            }


        }

    }

    /**
     * Runs the upload on a new thread so the network call stays off the main thread. All results
     * return through handler messages. A status of "1" in the JSON reply counts as success, and
     * any other status as failure. Any exception, whether network, JSON parsing or a missing
     * status key, is reported as what 1.
     */
    private void sendRequest() {
        showProgressDialog(null);
        new Thread(new Runnable() {


            @Override
            public void run() {
                HashMap<String, String> LinkedHashMap = new HashMap<>();
                LinkedHashMap.put("typeName", typeName);
                // The merchant id is read from shared preferences under the key "merchantID".
                LinkedHashMap.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
                LinkedHashMap.put("cardClass", cardClass);
                LinkedHashMap.put("preFillValue", preFillValue);
                LinkedHashMap.put("count", count);
                LinkedHashMap.put("expireDate", expireDate);
                LinkedHashMap.put("cardType", cardType);
                LinkedHashMap.put("isDiscount", String.valueOf(isDiscount));
                // The discount label becomes a bare number. "8折" gives "8", "8.5折" gives "8.5",
                // and "无折扣" gives an empty string.
                String discountRate = getDiscountRate(et_valuecard_discount.getText().toString());
                LinkedHashMap.put("discountRate", discountRate);


                LinkedHashMap.put("pinStatus", pinStatus);
                // Kept outside the try so the catch block can send what 1. The success path builds
                // its own message.
                Message message = new Message();
                try {
                    FormFile file = new FormFile("update.jpg", new File(imagePath), "image", null);
                    String lastResult = FormFile.post("", "https://mpos.cardvendor.example/CubeMPOSConsole/VCManager/CardOrder/addCardOrder.do", LinkedHashMap, file);

                    JSONObject js = new JSONObject(lastResult);
                    String status = js.getString("status");
                    Message msg = new Message();
                    if ("1".equals(status)) {
                        msg.what = MSG_COUPON_SUBMIT_SUCCESS;
                    } else {
                        msg.what = MSG_COUPON_SUBMIT_FAIL;
                    }
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Only the exact label "无折扣" maps to an empty string. Any other text is trimmed and has every
     * "折" removed, so an empty field also yields an empty string.
     */
    private String getDiscountRate(String text) {
        return "无折扣".equals(text) ? "" : text.trim().replace("折", "");
    }

    /**
     * Only rb_jr_card has a case. rb_mm_card and rb_mm_card2 are registered but fall through the
     * switch; their state is read only in submit. The condition matches showDialog, so the
     * discount row appears only while class index 1 and rb_jr_card both hold, whichever changes
     * last.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.rb_jr_card:
                if (isChecked && classId == 1) {
                    tr_discount.setVisibility(View.VISIBLE);
                    isDiscount = 0;
                } else {
                    tr_discount.setVisibility(View.GONE);
                    isDiscount = 1;
                    et_valuecard_discount.setText("无折扣");
                }
                break;
        }
    }
}
