/*
 * Shows the merchant's saved bank cards in a swipe list, loading them from the server with the
 * stored mid each time the screen resumes. Swiping a card offers a delete action. After a confirm
 * dialog, a background task posts that card's number to the delete endpoint and then removes the
 * row from the adapter. When the screen is opened with a flag other than 0, tapping a card returns
 * its account number and branch to the caller as the result. The card list, the selected position
 * posCur, and the success and msg fields are shared across the dialog, the network callbacks and
 * the tasks, so posCur must be set before Delete runs.
 */
package com.braridex.hrtpayment.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexAsyncHttp;
import com.braridex.hrtpayment.SlideView.SwipeMenu;
import com.braridex.hrtpayment.SlideView.SwipeMenuCreator;
import com.braridex.hrtpayment.SlideView.SwipeMenuItem;
import com.braridex.hrtpayment.SlideView.SwipeMenuListView;
import com.braridex.hrtpayment.adapter.MyBankCardAdapter;
import com.braridex.hrtpayment.data.MyBankCardBean;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyBankBookActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout btn_back;
    private SwipeMenuListView listview;
    /**
     * Outcome of whichever request finished last. Delete and myBankCard return it as their result.
     */
    private boolean success;
    private Button bt_delete, bt_sure;
    /**
     * Row index of the last swiped or tapped card. The click listeners set it, and the dialog
     * callback and Delete read it later, so it must still point at the target card when they run.
     */
    private int posCur = 0;
    private String resule;
    private String type;
    /**
     * Value of the "flag" extra, or -1 when the extra is absent.
     */
    private int num;
    /**
     * Server message from the last parsed response. Delete shows it only when its own request
     * reported success.
     */
    private String msg;
    private String mid;
    /**
     * Cards currently loaded. It is replaced on each fetch, and onClick checks it against the
     * five-card limit.
     */
    private List<MyBankCardBean> cardBeanList;
    private ImageView hrt_setting;
    private Intent intent;
    private MyBankCardAdapter myBankCardAdapter;
    /**
     * Static handle to the current instance, assigned in onCreate.
     */
    public static MyBankBookActivity myBankBookActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bankbook);
        myBankBookActivity = this;
        // Merchant id read from shared preferences. It is sent with both the list request and the
        // delete request.
        mid = SharedPreferencesUtil.getInstance(this).getKey("mid");
        cardBeanList = new ArrayList<>();

        btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(this);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);
        listview = (SwipeMenuListView) findViewById(R.id.listview);
        hrt_setting = (ImageView) findViewById(R.id.hrt_setting);
        hrt_setting.setOnClickListener(this);

        intent = getIntent();
        // Flag 0 hides the confirm button and flag 3 shows it. Other values leave the layout's
        // default visibility.
        num = intent.getIntExtra("flag", -1);
        if (num == 0) {
            bt_sure.setVisibility(View.GONE);
        } else if (num == 3){
            bt_sure.setVisibility(View.VISIBLE);
        }

        // Every row gets the same single swipe action: a red delete button 90dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
                        37)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview.setMenuCreator(creator);
        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int pos, SwipeMenu menu, int index) {
                // Save the row now, because the dialog callback runs later and reads posCur rather
                // than pos.
                posCur = pos;
                LogUtils.dlyj("pos" + posCur);
                android.app.AlertDialog.Builder builderAll = new android.app.AlertDialog.Builder(MyBankBookActivity.this);
                builderAll.setMessage("是否删除掉该银行卡");
                builderAll.setTitle(R.string.hint);
                builderAll.setPositiveButton(getString(R.string.ok),
                        new android.content.DialogInterface.OnClickListener() {
                            //确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cards of type "0" are refused locally with a toast and no
                                // request is sent. Any other type starts the background delete.
                                type = cardBeanList.get(posCur).getMERCARDTYPE();
                                if (type.equals("0")) {
                                    Toast.makeText(MyBankBookActivity.this,
                                            "此银行卡号不能删除", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    new Delete().execute();
                                    dialog.dismiss();
                                }
                            }
                        });
                builderAll.setNegativeButton(R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            //取消按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builderAll.create().show();
            }
        });
        // The pick handler is skipped only for flag 0, so a missing flag (-1) still allows picking
        // a card.
        if (num != 0) {
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {
                    posCur = pos;
                    Intent intent = new Intent(MyBankBookActivity.this, WithdrawCashActivity.class);
                    if (cardBeanList != null) {
                        intent.putExtra("bankCard", cardBeanList.get(posCur).getBANKACCNO());
                        intent.putExtra("bankBranch", cardBeanList.get(posCur).getBANKBRANCH());
                        // Only the extras matter here. setResult hands this intent back to the
                        // activity that started this screen for a result, and finish closes this
                        // screen.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }


    /**
     * 获取我的银行卡
     */
    public void getMyBankCard(){
        // Posts mid asynchronously. Both callbacks receive control after the request ends, so each
        // hides the progress dialog before doing anything else.
        showProgressDialog("正在获取银行卡");
        RequestParams params = new RequestParams();
        params.put("mid",mid);
        String url =  Constant.getMyBankCard(MyBankBookActivity.this);
        BrariDexAsyncHttp.uploadFiles_post(this, url, params, new BrariDexAsyncHttp.AsyncHttpResponseHandleInterface() {
            @Override
            public void onSuccess(String result) {
                hideProgressDialog();
                try {
                    if (result != null) {
                        LogUtils.dking("result = " + result);
                        JSONObject jsonObject = new JSONObject(result);
                        success = jsonObject.getBoolean("success");
                        msg = jsonObject.getString("msg");
                        // The list is taken from the response without checking success. If parsing
                        // yields null, the adapter is left as it was.
                        cardBeanList = JsonUtil.myBankcardList(MyBankBookActivity.this, result);
                    }
                    if (cardBeanList != null) {
                        // The first response creates and attaches the adapter. Later responses
                        // refill the adapter's own list in place and notify it, so the ListView
                        // keeps the same adapter object.
                        if (myBankCardAdapter == null) {
                            myBankCardAdapter = new MyBankCardAdapter(MyBankBookActivity.this, cardBeanList);
                            LogUtils.dlyj(cardBeanList.size() + "数量...." + String.valueOf(cardBeanList) + "数据lyj");
                            listview.setAdapter(myBankCardAdapter);
                        } else {
                            myBankCardAdapter.myBankCardBeans.clear();
                            myBankCardAdapter.myBankCardBeans.addAll(cardBeanList);
                            LogUtils.dlyj(cardBeanList.size() + "数量" + String.valueOf(cardBeanList) + "数据lyj");
                            myBankCardAdapter.notifyDataSetChanged();
                        }
                    }

                }catch (Exception e){
                    // Malformed JSON or a missing key ends here with a failure toast, and the
                    // adapter is not updated.
                    e.printStackTrace();
                    Toast.makeText(MyBankBookActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(String s) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), R.string.poor_network,Toast.LENGTH_SHORT).show();
            }
        });
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.hrt_setting:
                // The add-card screen is blocked while exactly five cards are loaded.
                if (cardBeanList.size() == 5){
                    Toast.makeText(this, "最多添加五张银行卡", Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(MyBankBookActivity.this, BankBookManagementActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    public class Delete extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // a failed request must not reuse an earlier result
            success = false;
            // Runs off the UI thread with a blocking POST of mid and the chosen card's account
            // number. Any exception leaves success false, so the task reports failure.
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("mid", mid));
            list.add(new BasicNameValuePair("bankAccNo",
                    cardBeanList.get(posCur).getBANKACCNO()));
            try {
                String url = Constant.getDeleteBankcard(MyBankBookActivity.this);
                resule = MyHttp.httpPost(url, list);
                if (resule != null) {
                    JSONObject jsonObject = new JSONObject(resule);
                    success = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideProgressDialog();
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                // Rows are removed only after the server confirms. The adapter was built from
                // cardBeanList, so both may be the same list object. The second remove therefore
                // runs only when they differ; otherwise one card would be removed twice, and three
                // cards would drop to one.
                myBankCardAdapter.myBankCardBeans.remove(posCur);  //删除数据
                if (cardBeanList != myBankCardAdapter.myBankCardBeans) {
                    cardBeanList.remove(posCur);
                }
                LogUtils.dlyj("position = " + posCur);
                LogUtils.dlyj(cardBeanList.size() + "数量。。。" + String.valueOf(cardBeanList) + "数据lyj");
                myBankCardAdapter.notifyDataSetChanged();        //刷新
                // On success the toast shows the server's msg. Any failure, including a reply with
                // success false, shows the generic poor-network text instead.
                Toast.makeText(MyBankBookActivity.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyBankBookActivity.this, "网络连接不佳", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Converts dp to pixels using the screen density. For example, 90dp at density 2.0 gives 180,
     * and the int cast drops any fraction.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first load happens here. Clearing and
        // refetching also picks up cards added on the management screen after the user returns.
        cardBeanList.clear();
        getMyBankCard();
    }

    /**
     * Same fetch as getMyBankCard, but with a blocking POST on a background thread. Unlike that
     * method, it applies the list only when success is true and shows a failure toast otherwise.
     */
    public class myBankCard extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<NameValuePair> list = new ArrayList<>();
            list.add(new BasicNameValuePair("mid",mid));

            try {
                String url =  Constant.getMyBankCard(MyBankBookActivity.this);
                resule = MyHttp.httpPost(url,list);
                if (resule != null) {
                    LogUtils.dking("result = " + resule);
                    JSONObject jsonObject = new JSONObject(resule);
                    success = jsonObject.getBoolean("success");
                    msg = jsonObject.getString("msg");
                    // Assigned on the background thread. onPostExecute reads it on the UI thread
                    // once the task has finished.
                    cardBeanList = JsonUtil.myBankcardList(MyBankBookActivity.this, resule);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return success;
        }


        @Override
        protected void onPostExecute(Boolean aBoolean) {
            hideProgressDialog();
            super.onPostExecute(aBoolean);
            if (aBoolean){
                if (cardBeanList != null) {
                    if (myBankCardAdapter == null){
                        myBankCardAdapter = new MyBankCardAdapter(MyBankBookActivity.this,cardBeanList);
                        LogUtils.dlyj(cardBeanList.size()+"数量...."+String.valueOf(cardBeanList)+"数据lyj");
                        listview.setAdapter(myBankCardAdapter);
                    }else {
                        myBankCardAdapter.myBankCardBeans.clear();
                        myBankCardAdapter.myBankCardBeans.addAll(cardBeanList);
                        LogUtils.dlyj(cardBeanList.size()+"数量"+String.valueOf(cardBeanList)+"数据lyj");
                        myBankCardAdapter.notifyDataSetChanged();
                    }
                }

            }else {
                Toast.makeText(MyBankBookActivity.this, "数据请求失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
