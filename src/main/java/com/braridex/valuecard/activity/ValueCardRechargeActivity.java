/*
 * Shows a value card's details and its recharge rules, and lets the operator top up the card in
 * one of two ways. onCreate wires the buttons and an input filter on the recharge amount, then
 * showData fills the screen from the launching Intent's extras and calls getValueCardTemplate. The
 * template response rebuilds ruleList, which showRules turns into text. The recharge button posts
 * the amount straight to the server through recharge(), while the bank-card button hands both
 * amounts to SaleActivity. cardID is set in showData and is read by both recharge paths, so
 * showData must run before either button is used.
 */
package com.braridex.valuecard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 储值卡充值
 *
 */
public class ValueCardRechargeActivity extends BaseActivity implements View.OnClickListener {
    private static final int REQUEST_BANK_CARD_RECHARGE = 291913;
    private static final int REQUEST_GET_VALUE_CARD = 291912;

    /**
     * Lets the anonymous listeners below reach this activity for Toasts and ImageLoader without
     * qualifying the outer class.
     */
    private Context context = this;

    private TextView vcName;
    private TextView vcType;
    private TextView vcDescription;
    private ImageView vcImg;
    private TextView rules;
    private EditText rechargeAmount;
    private EditText payAmount;
    /**
     * Recharge options sorted by amount, each holding rechargeAmount and a giftList. The template
     * response replaces it, and showRules renders it.
     */
    private JSONArray ruleList = new JSONArray();
    private TextView tvRechargeAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value_card_recharge);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_recharge).setOnClickListener(this);
        findViewById(R.id.btn_bank_card_recharge).setOnClickListener(this);
        vcName = ((TextView) findViewById(R.id.vc_name));
        vcImg = ((ImageView) findViewById(R.id.vc_img));
        vcType = ((TextView) findViewById(R.id.vc_type));
        vcDescription = ((TextView) findViewById(R.id.vc_description));
        rules = ((TextView) findViewById(R.id.vc_recharge_rules));
        rechargeAmount = (EditText) findViewById(R.id.et_recharge_amount);
        rechargeAmount = (EditText) findViewById(R.id.et_recharge_amount);
        payAmount = (EditText) findViewById(R.id.et_pay_amount);
        tvRechargeAmount = (TextView) findViewById(R.id.tv_recharge_amount_label);

        // Calling setText inside onTextChanged fires this watcher again on the corrected text, so
        // each rule below also runs on its own output.
        rechargeAmount.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                // Keeps at most two decimals. For "12.345", indexOf(".") is 2 and 6-1-2 = 3 > 2,
                // so the text becomes "12.34" and the cursor moves to the end.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        rechargeAmount.setText(s);
                        rechargeAmount.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    rechargeAmount.setText(s);
                    rechargeAmount.setSelection(2);
                }

                // A leading zero not followed by a dot collapses the field to "0". For example
                // "05" becomes "0", while "0.5" is left alone.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        rechargeAmount.setText(s.subSequence(0, 1));
                        rechargeAmount.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
        // Runs after every view field is bound, because showData and the template callback write
        // to those fields.
        showData(getIntent());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_recharge:
                String ra = rechargeAmount.getText().toString();
                String pa = payAmount.getText().toString();
                // Accepts only positive integers without a leading zero. "10" passes; "0", "010"
                // and "1.5" show the error. The toast reuses the current label text, which reads
                // either amount or times.
                if (!ra.matches("[1-9]\\d*")) {
                    Toast.makeText(context, getString(R.string.please_input_correct) + tvRechargeAmount.getText().toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!pa.matches("[1-9]\\d*")) {
                    Toast.makeText(context, getString(R.string.please_input_correct_pay_amount), Toast.LENGTH_SHORT).show();
                    break;
                }
                int amount = Integer.parseInt(ra);
                int acAmount = Integer.parseInt(pa);

                // Only the recharge amount is sent to the server, with pay type "0"; the pay
                // amount is validated here but not transmitted.
                recharge(amount, "0");
                break;
            case R.id.btn_bank_card_recharge:
                ra = rechargeAmount.getText().toString();
                pa = payAmount.getText().toString();
                // Both fields must parse as int. Empty or decimal input such as "1.5" lands in the
                // catch, and the error names only the recharge field.
                try {
                    amount = Integer.parseInt(ra);
                    acAmount = Integer.parseInt(pa);
                } catch (Exception e) {
                    Toast.makeText(context, getString(R.string.please_input_correct) + tvRechargeAmount.getText().toString(), Toast.LENGTH_SHORT).show();
                    break;
                }
                    if (amount <= 0) {
                        Toast.makeText(context, R.string.top_up_amount_must_be_greater_than_0, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (acAmount <= 0) {
                        Toast.makeText(context, R.string.pay_amount_must_be_greater_than_0, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (amount > 0) {
                        // If there is no terminal connection, the sign-in screen is started. This
                        // screen closes only when PubString.downloadParamSuccess is false;
                        // otherwise it goes on to start SaleActivity as well.
                        if (!HYBConnectMethod.getInstance(this).connect()) {
                            Intent intent1 = new Intent(this, ProxySignInActivity.class);
                            startActivity(intent1);
                            if (!PubString.downloadParamSuccess) {
                                finish();
                                break;
                            }
                        }
                        // Amounts are passed as strings with ".00" appended, so pay 95 and
                        // recharge 100 become "95.00" and "100.00".
                        Intent intent = new Intent(this, SaleActivity.class);
                        intent.putExtra("sale_amt", acAmount + ".00");
                        intent.putExtra("sale_amt_upload", amount + ".00");
                        intent.putExtra("sale_type", "2");
                        intent.putExtra("cardID", cardID);
                        startActivity(intent);
                        break;
                    } else {
                        Toast.makeText(context, R.string.top_up_amount_must_be_greater_than_0, Toast.LENGTH_SHORT).show();
                    }
                    break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showData(Intent data) {

        // cardID is read later by both recharge() and the bank-card path.
        cardID = data.getStringExtra("cardID");

        vcName.setText(data.getStringExtra("cardName"));
        ((TextView) findViewById(R.id.vc_card_code)).setText(data.getStringExtra("cardCode"));

        ImageLoader cacheImage = ImageLoader.getInstance(this);
        cacheImage.DisplayImage(data.getStringExtra("cardImgURL"), vcImg, false);

        ((TextView) findViewById(R.id.tv_member_name)).setText(data.getStringExtra("memberName"));
        // The cardType extra must be present, because equals is called on it. "0" means a cash
        // card and any other value a times card. The label below tests for "1" instead, so any
        // value other than "0" or "1" shows a times card with the amount label.
        vcType.setText(data.getStringExtra("cardType").equals("0") ? getString(R.string.cash_card) : getString(R.string.times_card));
        tvRechargeAmount.setText(data.getStringExtra("cardType").equals("1") ? getString(R.string.top_up_times)
                : getString(R.string.top_up_amount));
        ((TextView) findViewById(R.id.vc_balance)).setText(new StringBuilder().append(data.getStringExtra("balance"))
                .append(data.getStringExtra("cardType").equals("0") ? getString(R.string.yuan) : getString(R.string.times_unit)).toString());

        // The template response may overwrite the name, type, label and image set above with
        // server values.
        getValueCardTemplate(data.getStringExtra("templateID"));
    }

    private String cardID;

    private void recharge(int amount , String rechargePayType) {
        // The progress dialog is hidden in both the success and error callbacks.
        showProgressDialog(null);
        VolleySingleton.getInstance(context).getRequestQueue();
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(context, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
            }
        };

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgressDialog();
                try {
                    String status = jsonObject.getString("status");
                    // On status "1" the caller receives RESULT_OK and this screen closes. Any
                    // other status shows the server's message and leaves the screen open for
                    // another try.
                    if ("1".equals(status)) {
                        Toast.makeText(context, R.string.top_up_success, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };


        // The request body holds accountID (cardID), balance as a string (for example "100"), and
        // rechargePayType.
        JSONObject json = new JSONObject();
        try {
            json.put("accountID", cardID);
            json.put("balance", amount + "");
            json.put("rechargePayType", rechargePayType);
            VolleySingleton.getInstance(this).addJsonObjectRequest(listener, el, json, "https://mpos.example/CubeMPOSConsole/merchant/valuecard/recharge.do");
        } catch (Exception e) {
        }
    }


    /**
     * Loads the card template and rebuilds ruleList from its giftLists. If any field is missing,
     * the exception is printed, the rules built so far are shown and the progress dialog is hidden.
     */
    private void getValueCardTemplate(String templateID) {
        showProgressDialog(getString(R.string.loading));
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
                    // ruleList is reset only after giftLists has been read, so a response without
                    // giftLists leaves the previous rules in place.
                    JSONArray giftLists = json.getJSONArray("giftLists");
                    ruleList = new JSONArray();

                    JSONObject temp = new JSONObject();
                    for (int i = 0; i < giftLists.length(); i++) {
                        JSONObject gift = giftLists.getJSONObject(i);
                        // org.json accumulate keeps the first gift for a key as a JSONObject and
                        // turns repeats into a JSONArray. Gifts keyed "100", "50", "100" give
                        // {"100":[g1,g3],"50":g2}.
                        temp.accumulate(gift.getString("rechargeAmount"), gift);
                    }

                    ArrayList<String> rechargeAmountList = new ArrayList<>();

                    Iterator<String> keys = temp.keys();
                    while (keys.hasNext()) {
                        rechargeAmountList.add(keys.next());
                    }
                    Object[] array = rechargeAmountList.toArray();
                    // Sorts keys numerically, so "50" comes before "100" where a string sort would
                    // reverse them. Every key must be an integer string; any other key throws, the
                    // catch runs and ruleList stays empty.
                    Arrays.sort(array, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return Integer.valueOf((String) lhs) - Integer.valueOf((String) rhs);
                        }
                    });
                    for (int i = 0; i < array.length; i++) {
                        JSONObject option = new JSONObject();
                        option.put("rechargeAmount", array[i]);
                        // Each branch handles one of the two shapes accumulate can produce, so a
                        // single gift and several gifts both end up as a giftList array.
                        if (temp.get((String) array[i]) instanceof JSONObject) {
                            JSONArray ar = new JSONArray();
                            ar.put(getGiftJSONObject((JSONObject) temp.get((String) array[i])));
                            option.put("giftList", ar);
                        } else if (temp.get((String) array[i]) instanceof JSONArray) {
                            JSONArray ar = (JSONArray) temp.get((String) array[i]);
                            JSONArray ar1 = new JSONArray();
                            for (int j = 0; j < ar.length(); j++) {
                                ar1.put(getGiftJSONObject((JSONObject) ar.get(j)));
                            }
                            option.put("giftList", ar1);
                        }
                        ruleList.put(option);
                    }
                    // The server's cardType overrides the extras only for "0" and "1". Any other
                    // value leaves the labels from showData unchanged.
                    if ("1".equals(json.getString("cardType"))) {
                        vcType.setText(R.string.times_card);
                        tvRechargeAmount.setText(R.string.top_up_times);
                    } else if ("0".equals(json.getString("cardType"))) {
                        vcType.setText(R.string.cash_card);
                        tvRechargeAmount.setText(R.string.top_up_amount);
                    }
                    vcName.setText(json.getString("cardName"));
                    ImageLoader cacheImage = ImageLoader.getInstance(context);
                    cacheImage.DisplayImage(json.getString("cardImgURL"), vcImg, false);
                    vcDescription.setText(json.getString("cardDescription"));
                    showRules();
                    hideProgressDialog();
                } catch (Exception e) {
                    // Whatever rules were built before the failure are still rendered, and the
                    // dialog is closed so the screen stays usable.
                    e.printStackTrace();
                    showRules();
                    hideProgressDialog();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(ValueCardRechargeActivity.this, getString(R.string.an_exception_occurred) + ":" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, params,
                "https://mpos.example/CubeMPOSConsole/merchant/published/queryValueCardDetail.do");
    }

    /**
     * Renames the server's gift fields to the keys showRules reads (giftName to cardName,
     * giftCardType to cardType, giftCardImgURL to cardImg, giftCardID to templateID). Fields are
     * copied in order, so a missing one leaves the returned object partly filled.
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
     * Any missing key in ruleList throws before setText, so the rules view keeps its previous
     * text.
     */
    private void showRules() {
        StringBuilder sb = new StringBuilder();
        String giftCardName, giftAmount, rechargeType;
        try {
            JSONObject option;
            JSONArray giftList;
            JSONObject gift;

            for (int i = 0; i < ruleList.length(); i++) {
                option = ruleList.getJSONObject(i);
                // Builds a block per option such as "充100元:\n\tGold + 20元\n". The suffix is the
                // yuan unit when the gift's cardType is "0" and the times unit otherwise.
                sb.append("充").append(option.getString("rechargeAmount")).append("元:\n");
                giftList = option.getJSONArray("giftList");

                for (int j = 0; j < giftList.length(); j++) {
                    gift = giftList.getJSONObject(j);
                    giftCardName = gift.getString("cardName");
                    rechargeType = gift.getString("cardType");
                    giftAmount = gift.getString("giftAmount");
                    sb.append("\t").append(giftCardName).append(" + ").append(giftAmount).append("0".equals(rechargeType) ? getString(R.string.yuan) : getString(R.string.times_unit)).append("\n");
                }
            }
            // Drops only the final newline so the text does not end with an empty line.
            if (sb.length() > 0)
                sb.deleteCharAt(sb.length() - 1);
            rules.setText(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity returns to the foreground after being stopped, for example after
        // SaleActivity. A true PubString.CHARGE_CARD closes this screen as well.
        if (PubString.CHARGE_CARD == true) {
            finish();
        }
    }
}
