/*
 * Collects the merchant's certification details, checks them on the device and posts them to the
 * server, choosing the update or the upload address from the shared PubString.certificateState.
 * submit() validates the fields in turn and stops at the first failure with a toast. The login
 * number, mid and merchant id kept in SharedPreferencesUtil go with the form, and a loading
 * overlay covers the request until either callback hides it.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.BankIDVerification;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户认证: the merchant's details (shop name and address, legal person, ID number, settlement
 * bank account) sent for certification (Constant.uploadCertInfo(); after a rejection,
 * Constant.updateCertInfo()). Accepted ("success" true) ends with RESULT_OK.
 */
public class CertificateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read only by submit(); each value is trimmed before it is checked or sent.
     */
    private EditText etMerName, etAddress, etLegalName, etLegalNum, etBankAccNo, etBankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        ((TextView) findViewById(R.id.tv_head)).setText("商户认证");
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_certificate_submit).setOnClickListener(this);
        etMerName = (EditText) findViewById(R.id.et_mer_name);
        etAddress = (EditText) findViewById(R.id.et_connect_address);
        etLegalName = (EditText) findViewById(R.id.et_legal_name);
        etLegalNum = (EditText) findViewById(R.id.et_cardID);
        etBankAccNo = (EditText) findViewById(R.id.et_bank_num);
        etBankName = (EditText) findViewById(R.id.et_branch_bank);
        // Prefilled from the stored merchant name, which the user can still change before
        // submitting.
        etMerName.setText(SharedPreferencesUtil.getInstance(this).getKey("merchantName"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_certificate_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void submit() {
        String merName = etMerName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String legalName = etLegalName.getText().toString().trim();
        String legalNum = etLegalNum.getText().toString().trim();
        String bankAccNo = etBankAccNo.getText().toString().trim();
        String bankName = etBankName.getText().toString().trim();
        // The ID number is left out of this check because its pattern below also rejects an empty
        // string.
        if (CommonMethod.isEmpty(merName) || CommonMethod.isEmpty(address) || CommonMethod.isEmpty(legalName)
                || CommonMethod.isEmpty(bankName)) {
            Toast.makeText(this, "请填写完整的认证信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts 17 digits followed by a digit or X/x, or exactly 15 digits: "12345678901234567X"
        // passes, while a 16-digit number or one containing a space fails.
        if (!legalNum.matches("\\d{17}[\\dXx]|\\d{15}")) {
            Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The account number's format is judged only by BankIDVerification.checkBankCard.
        if (!BankIDVerification.checkBankCard(bankAccNo)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(this);
        RequestParams params = new RequestParams();
        params.put("username", sp.getKey("loginNumber"));
        params.put("mid", sp.getKey("mid"));
        params.put("merchantID", sp.getKey("merchantID"));
        params.put("agentId", "" + Constant.AGENT_ID);
        params.put("merName", merName);
        params.put("businessAddress", address);
        // The account holder name sent is the legal person's name; the form has no separate field
        // for it.
        params.put("bankAccName", legalName);
        params.put("legalNum", legalNum);
        params.put("bankAccNo", bankAccNo);
        params.put("bankBranch", bankName);
        // STATE_K selects the update address; any other state selects the first-time upload
        // address.
        String url = PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_K
                ? Constant.updateCertInfo() : Constant.uploadCertInfo();
        showProgressDialog(null);
        BrariDexAsyncHttp.uploadFiles_post(this, url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                try {
                    JSONObject js = new JSONObject(result);
                    // optBoolean gives false when "success" is missing, so such a reply shows the
                    // server's "msg", or an empty toast when that is missing too.
                    if (js.optBoolean("success")) {
                        // Setting the shared state to STATE_W lets screens that read
                        // PubString.certificateState see the new state, and RESULT_OK reports the
                        // accepted submission to the caller.
                        PubString.certificateState = PubString.CERTIFICATE_STATE.STATE_W;
                        Toast.makeText(CertificateActivity.this, "提交成功，请等待审核", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(CertificateActivity.this, js.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Only parsing the reply can throw here, so a reply that is not a JSON object
                    // ends in this generic error toast.
                    Toast.makeText(CertificateActivity.this, R.string.an_exception_occurred, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String result) {
                hideProgressDialog();
                Toast.makeText(CertificateActivity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
