/*
 * Shows the signed-in user's saved credit cards in a list and opens the bill screen for a chosen
 * card. The list is fetched from the server when the screen starts and fetched again after a card
 * is added. Both the list request and the delete request forward their Volley callbacks as
 * Messages to one Handler. That handler hides the progress dialog and then fills the adapter,
 * removes a row or shows a toast. The same handler also receives the card reader's results from
 * swipeOrInsertCard. Tapping a row, or reading a card on the device, starts QueryBillActivity with
 * a CardListBean under the "info" extra.
 */
package com.braridex.convenience.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.convenience.adapter.CardListAdp;
import com.braridex.convenience.model.CardListBean;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.data.DataFromCard;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;
import com.braridex.member.view.MyDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 信用卡列表
 */
public class CardListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private LinearLayout ll_back;
    private TextView tv_head;
    private ImageView iv_add_card;
    private ImageView iv_head_right;
    private ListView lv_card;
    private CardListAdp cardListAdp;

    /**
     * Message codes for the handler's switch. ADD_CARD is instead the request code for
     * CardAddActivity. ADD_CARD_SUCCESS is the result code that activity has to return before
     * onActivityResult reloads the list.
     */
    private final int SUCCESS = 10;
    private final int FAILE = 11;
    private final int ADD_CARD = 12;
    private final int DEL_CARD_SUCCESS = 13;
    private final int ADD_CARD_SUCCESS = 14;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_card_list);
        lv_card = (ListView) findViewById(R.id.lv_card);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);

        lv_card.setOnItemClickListener(this);
        lv_card.setOnItemLongClickListener(this);

        iv_add_card = (ImageView) findViewById(R.id.iv_add_card);
        iv_add_card.setOnClickListener(this);

        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText(getString(R.string.card_list));

        iv_head_right = (ImageView) findViewById(R.id.iv_head_right);
        // The icon is hidden, so the card-reading branch in onClick only runs if something makes
        // the icon visible again.
        iv_head_right.setVisibility(View.GONE);
        iv_head_right.setBackgroundResource(R.drawable.pos_repayment);
        iv_head_right.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The adapter starts empty, so the list stays blank until queryCardList's response fills
        // it.
        List<CardListBean> list = new ArrayList<>();
        cardListAdp = new CardListAdp(CardListActivity.this, list);

        lv_card.setAdapter(cardListAdp);

        queryCardList();
    }

    private void queryCardList() {
        // This dialog is dismissed by the handler for every message it receives, so a success and
        // a FAILE both close it.
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        try {
            // The userId sent is the value stored under "merchantID". A JSONException here is only
            // printed, and the request is still sent.
            jsonObject.put("userId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A successful response travels to the handler as msg.obj under SUCCESS, so all result
        // handling happens in handleMessage.
        BrariDexVolleyApi.queryCardList(this, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = SUCCESS;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(FAILE);

            }
        });
    }

    /**
     * Every message hides the progress dialog before the switch, including card reader results,
     * which also ends the swipe-card prompt.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();

            switch (msg.what) {
                case SUCCESS:
                    try {
                        // The response is parsed again from its string form. Status "0" carries
                        // the cards under "body", and status "1" means no cards. Any other status
                        // only hides the dialog, and in the "1" case rows from an earlier load
                        // stay in the adapter.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        LogUtils.d("CardListActivity==" + jsonObject);
                        String status = jsonObject.getString("status");
                        if ("0".equals(status)) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<CardListBean>>() {
                            }.getType();
                            // The TypeToken makes Gson build CardListBean objects. Clearing before
                            // adding replaces the rows instead of appending a second copy.
                            List list = gson.fromJson(jsonObject.getJSONArray("body").toString(), listType);
                            cardListAdp.clear();
                            cardListAdp.addData(list);
                        }else if("1".equals(status)){
                            ToastUtil.shortShow(CardListActivity.this,"列表为空");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case FAILE:
                    ToastUtil.shortShow(CardListActivity.this, getString(R.string.poor_network));
                    break;
                // Every server answer to a delete arrives here, not only successes. Only status
                // "0" removes the row at delPosition; any other status toasts the server's
                // "message" and leaves the row in place.
                case DEL_CARD_SUCCESS:
                    try {
                        JSONObject jsonObject2 = new JSONObject(msg.obj.toString());
                        String status = jsonObject2.getString("status");
                        if ("0".equals(status)) {
                            cardListAdp.removeData(delPosition);
                            cardListAdp.notifyDataSetChanged();
                        } else {
                            String message = jsonObject2.getString("message");
                            ToastUtil.shortShow(CardListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case PubString.READ_CARD_COMPLETE:
                    // The card data is read from the reader singleton. The expiry is split into
                    // its first two and next two characters, so "2512" becomes "25/12". An expDate
                    // shorter than four characters makes substring throw.
                    DataFromCard dataFromCard = HYBConnectMethod.getInstance(CardListActivity.this).getDataFromCard();
                    LogUtils.d("READ_CARD_COMPLETE==");
                    CardListBean cardListBean = new CardListBean();
                    cardListBean.setCardNo(dataFromCard.pan);
                    cardListBean.setExpiryDate(dataFromCard.expDate.substring(0, 2) + "/" + dataFromCard.expDate.substring(2, 4));
                    cardListBean.setUserName(dataFromCard.cardHolderName);
                    Intent intent = new Intent();
                    intent.setClass(CardListActivity.this, QueryBillActivity.class);
                    intent.putExtra("info", cardListBean);
                    startActivity(intent);
                    break;
                case PubString.READ_CARD_ERROR:
                    // For a read error, msg.obj carries the error text as a String.
                    String errorMsgString = (String) msg.obj;
                    ToastUtil.shortShow(CardListActivity.this, errorMsgString);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_add_card:
                intent = new Intent(CardListActivity.this, CardAddActivity.class);
                startActivityForResult(intent, ADD_CARD);
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_head_right:
                // If the device is not connected, the proxy sign-in screen is started and connect
                // is tried once more at once. startActivity does not wait, so this second try runs
                // before that screen has done anything. If it also fails, this screen closes.
                if (!HYBConnectMethod.getInstance(CardListActivity.this).connect()) {
                    intent = new Intent(CardListActivity.this, ProxySignInActivity.class);
                    startActivity(intent);
                    if (!HYBConnectMethod.getInstance(CardListActivity.this).connect()) { //连接设备
                        finish();
                        return;
                    }
                }
                // The handler is passed to the reader, so a read ends in READ_CARD_COMPLETE or
                // READ_CARD_ERROR.
                showProgressDialog(getString(R.string.swipe_card));
                HYBConnectMethod.getInstance(CardListActivity.this).swipeOrInsertCard(handler);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No header views are added to lv_card, so the tapped position is the adapter index as it
        // stands.
        CardListBean cardListBean = (CardListBean) cardListAdp.getItem(position);

        Intent intent = new Intent();
        intent.setClass(CardListActivity.this, QueryBillActivity.class);
        intent.putExtra("info", cardListBean);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The list is reloaded only when the add screen returns ADD_CARD_SUCCESS. Cancelling or
        // any other result leaves the list as it is.
        if (requestCode == ADD_CARD && resultCode == ADD_CARD_SUCCESS) {

            queryCardList();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Nothing is deleted until the dialog's confirm button is pressed. Returning true consumes
        // the long press, so no item click follows it.
        MyDialog.showAlertDialog(CardListActivity.this, "删除信用卡?", true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delPosition = position;
                delectCard(position);
            }
        });
        return true;
    }

    /**
     * The index of the row to drop once the delete answer arrives. Only one pending delete is
     * tracked, so a second confirmed delete before the first answer overwrites it.
     */
    private int delPosition;

    private void delectCard(int position) {
        showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        // The server is told which card to delete by its card number, read from the row at the
        // pressed position.
        CardListBean cardListBean = (CardListBean) cardListAdp.getItem(position);
        try {
            jsonObject.put("creditCardNo", cardListBean.getCardNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrariDexVolleyApi.deleteCard(this, jsonObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Message msg = new Message();
                msg.obj = response;
                msg.what = DEL_CARD_SUCCESS;
                handler.sendMessage(msg);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed delete shares FAILE with the list query, so it shows the same network
                // toast and leaves the list unchanged.
                handler.sendEmptyMessage(FAILE);

            }
        });

    }
}
