/*
 * One form serves five goods jobs chosen by the GoodsProcess value in the "type" extra: the three
 * add modes create an item, while cash and integral edit an existing one and can remove it.
 * onCreate decides which of the points and price rows are visible, and save() reads that
 * visibility back to decide which fields to validate and what to send, so the two stay in step.
 * Every request goes through send(), which posts a JSON body with VolleySingleton and treats
 * status "0" as success.
 */
package com.braridex.member.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.Enum.GoodsProcess;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品处理. The "type" extra (a GoodsProcess ordinal) picks the job:
 * add_integral / add_cash / add_all add a goods item bought with points, with cash, or with
 * either (Constant.ADD_GOODS); cash / integral show the item of the itemId, itemName, itemPrice,
 * purchasePoints and itemDesc extras, whose price, description and points can be changed (Constant.UPDATE_GOODS)
 * or which can be taken off the shelf (Constant.DETELE_GOODS). A change ends with RESULT_OK.
 */
public class SolveGoodsShowActivitity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate and never null afterwards; isEdit() and the visible rows follow from
     * it.
     */
    private GoodsProcess type;
    /**
     * Set only in edit mode, from the "itemId" extra; update and removal both send it.
     */
    private String itemId;
    private EditText etName, etPrice, etDesc, etPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solve_goods_show);
        int ordinal = getIntent().getIntExtra("type", GoodsProcess.add_all.ordinal());
        // The ordinal is clamped into range, so 99 picks the last GoodsProcess value and -1 the
        // first, instead of throwing.
        type = GoodsProcess.values()[Math.max(0, Math.min(ordinal, GoodsProcess.values().length - 1))];

        findViewById(R.id.ib_back).setOnClickListener(this);
        etName = (EditText) findViewById(R.id.et_goods_name);
        etPrice = (EditText) findViewById(R.id.et_goods_price);
        etDesc = (EditText) findViewById(R.id.et_goods_desc);
        etPoints = (EditText) findViewById(R.id.et_goods_points);
        Button btnSave = (Button) findViewById(R.id.btn_goods_save);
        Button btnShelf = (Button) findViewById(R.id.btn_goods_shelf);
        btnSave.setOnClickListener(this);
        btnShelf.setOnClickListener(this);
        TextView tvHead = (TextView) findViewById(R.id.tv_head);

        // an item opened from the goods list (cash) keeps its points field when it is bought with points too
        boolean withPoints = type != GoodsProcess.add_cash
                && (type != GoodsProcess.cash || !CommonMethod.isEmpty(getIntent().getStringExtra("purchasePoints")));
        // Price shows for every mode but add_integral; with the flag above, add_cash shows only
        // price, add_integral only points, and add_all, integral and a cash item with points show
        // both.
        boolean withPrice = type != GoodsProcess.add_integral;
        findViewById(R.id.ll_goods_points).setVisibility(withPoints ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_goods_price).setVisibility(withPrice ? View.VISIBLE : View.GONE);

        if (isEdit()) {
            tvHead.setText("商品详情");
            itemId = getIntent().getStringExtra("itemId");
            etName.setText(getIntent().getStringExtra("itemName"));
            // The name cannot be changed when editing because an update sends only itemId, not
            // itemName.
            etName.setEnabled(false);
            etPrice.setText(getIntent().getStringExtra("itemPrice"));
            etDesc.setText(getIntent().getStringExtra("itemDesc"));
            etPoints.setText(getIntent().getStringExtra("purchasePoints"));
            btnSave.setText("保存修改");
            // Removal is offered only here, where itemId has been set.
            btnShelf.setVisibility(View.VISIBLE);
        } else {
            tvHead.setText(type == GoodsProcess.add_integral ? "积分兑换商品"
                    : type == GoodsProcess.add_cash ? "现金购买商品" : "积分+现金商品");
            btnSave.setText("添加商品");
            btnShelf.setVisibility(View.GONE);
        }
    }

    /**
     * Edit mode is the two modes that open an existing item: cash and integral.
     */
    private boolean isEdit() {
        return type == GoodsProcess.cash || type == GoodsProcess.integral;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.btn_goods_save:
                save();
                break;
            case R.id.btn_goods_shelf:
                shelf();
                break;
            default:
                break;
        }
    }

    private void save() {
        String name = etName.getText().toString().trim();
        String price = etPrice.getText().toString().trim();
        String desc = etDesc.getText().toString().trim();
        String points = etPoints.getText().toString().trim();
        // Visibility was fixed in onCreate, so reading it back keeps the checks in line with the
        // rows the user can see.
        boolean withPoints = findViewById(R.id.ll_goods_points).getVisibility() == View.VISIBLE;
        boolean withPrice = findViewById(R.id.ll_goods_price).getVisibility() == View.VISIBLE;
        if (CommonMethod.isEmpty(name)) {
            Toast.makeText(this, "请输入商品名称", Toast.LENGTH_SHORT).show();
            return;
        }
        // Whole units with up to two decimals: "12", "12.5" and "12.50" pass, while ".5", "12."
        // and "12.345" fail.
        if (withPrice && !price.matches("\\d+(\\.\\d{1,2})?")) {
            Toast.makeText(this, "请输入正确的商品价格", Toast.LENGTH_SHORT).show();
            return;
        }
        // Points must be digits only, so an empty field or "1.5" is refused.
        if (withPoints && !points.matches("\\d+")) {
            Toast.makeText(this, "请输入兑换积分", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            // An edit is identified by itemId alone; a new item carries its name and the stored
            // merchant id.
            if (isEdit()) {
                body.put("itemId", itemId);
            } else {
                body.put("itemName", name);
                body.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
            }
            // A hidden price is sent as "0" and hidden points as an empty string, so the body
            // always holds both keys.
            body.put("itemPrice", withPrice ? price : "0");
            body.put("itemDesc", desc);
            // 0: 可用积分购买
            body.put("whetherPointPurchase", withPoints ? "0" : "1");
            body.put("purchasePoints", withPoints ? points : "");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        send(body, isEdit() ? Constant.UPDATE_GOODS : Constant.ADD_GOODS,
                getString(isEdit() ? R.string.update_success : R.string.add_success));
    }

    private void shelf() {
        JSONObject body = new JSONObject();
        try {
            body.put("itemId", itemId);
            body.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Removal sends only the item and merchant ids.
        send(body, Constant.DETELE_GOODS, getString(R.string.delete_success));
    }

    private void send(JSONObject body, String url, final String successText) {
        showProgressDialog(null);
        VolleySingleton.getInstance(this).addJsonObjectRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                // Success here is status "0"; any other status shows the server's "msg" and keeps
                // the form open.
                if ("0".equals(response.optString("status"))) {
                    Toast.makeText(SolveGoodsShowActivitity.this, successText, Toast.LENGTH_SHORT).show();
                    // RESULT_OK is set only on success, just before finishing.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(SolveGoodsShowActivitity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Toast.makeText(SolveGoodsShowActivitity.this, R.string.poor_network, Toast.LENGTH_SHORT).show();
            }
        }, body, url);
    }
}
