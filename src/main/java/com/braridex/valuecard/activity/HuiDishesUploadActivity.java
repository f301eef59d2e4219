/*
 * Lets a merchant manage their dish categories. It pages the category list from the server into a
 * swipe-refreshable list, adds a category typed into a text box, renames one through a dialog and
 * deletes one after a confirmation. Each request callback turns its result into a Message for the
 * single handler. The handler hides the progress dialog, reads status and message from the JSON
 * and updates the adapter's listBean. The fields page, itemPosition and flags are shared by the
 * click callbacks and the handler: which page to fetch next, which row a rename or delete targets,
 * and whether a successful category response removes or renames that row.
 */
package com.braridex.valuecard.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.common.net.BrariDexVolleyApi;
import com.braridex.common.view.MySwipe;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.view.MyDialog;
import com.braridex.valuecard.adapter.HuiDishesUploadAdapter;
import com.braridex.valuecard.model.HuiDishesUploadBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuiDishesUploadActivity extends BaseActivity implements View.OnClickListener {



    private MySwipe mySwipe;
    private ListView HuiUploadList;
    private TextView tv_head,tv_adddish;
    private HuiDishesUploadAdapter huiDishesUploadAdapter;
    private Dialog dishesDialog;
    /**
     * Chooses how a successful category response is applied. 1 removes the row at itemPosition;
     * any other value (2 after a row click) renames it from et_dish. Starts at 1.
     */
    private int flags=1;
    /**
     * Row index shared by the rename dialog, the delete confirmation, the upload-screen launch and
     * the handler. The handler applies the server result to this same index when the response
     * arrives.
     */
    private int itemPosition;

    private View dialogView;
    private TextView tv_dish;
    private EditText et_dish,et_new_dishes;
    private Button btn_cancel, btn_ok;
    public static final int DISH_SUCCESS = 10086;  //获取菜品列表
    public static final int RETURN_FAILE = 10080;   //返回错误
    public static final int ADD_SUCCESS = 10010;     // 添加菜品列表
    public static final int FAILE = 10011;          //网络错误
    public static final int HANDLE_CATEGORY_SUCCESS=10012;      //修改菜品名称，或者删除菜品（修改菜品状态）的处理
    /**
     * 上拉下拉刷新相关
     */
    private  int page=0;
    /**
     * 修改菜品名称相关
     */
    private String url;
    private String addDishName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_upload);
        // Views must be found first, because initHandleItem wires listeners onto mySwipe and the
        // list and starts the first load.
        initializeView();
        initHandleItem();
    }

    /**
     * 界面初始化
     */
    private void initializeView()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认隐藏软键盘
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_adddish=(TextView) findViewById(R.id.tv_adddish);
        tv_adddish.setOnClickListener(this);
        tv_head.setText(getResources().getString(R.string.hui_dishes_upload));
        findViewById(R.id.ll_back).setOnClickListener(this);
        HuiUploadList=(ListView) findViewById(R.id.lv_dishes);
        mySwipe = (MySwipe) findViewById(R.id.dishesSwipe);
        et_new_dishes=(EditText) findViewById(R.id.et_new_dishes);

    }
    /**
     * 一系列点击事件及操作
     */
    private  void  initHandleItem()
    {

        // Hands the list to the swipe layout and adds its footer before the load and refresh
        // listeners are set.
        mySwipe.setChildView(HuiUploadList);
        mySwipe.addFooterView();
        HuiUploadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Skips clicks on positions the adapter has no row for, so getItem in the dialog
                // only receives a valid index.
                if (huiDishesUploadAdapter.getCount() > position) {
                    itemPosition=position;
                    showDishDialog(itemPosition);
                    // Marks the pending operation as a rename, so a success response updates the
                    // row's name rather than removing it.
                    flags=2;
                }
            }
        });

        mySwipe.setOnLoadListener(mySwipe.new MyLoad(this) {
            @Override
            public void onLoad() {
                super.onLoad();
                LogUtils.d("page=="+page);
                // Load-more requests the current page value, which the handler advanced by one
                // after the previous successful page.
                getDishList(page);
            }

            @Override
            public void onLoadEnd() {
                mySwipe.clearFootAnimation();
                super.onLoadEnd();
            }
        });
        mySwipe.startOnRefresh(new MySwipe.MyOnRefresh() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the handler clear listBean before adding the fresh first
                // page.
                page=0;
                getDishList(page);
            }
        });

        // The adapter is created after mySwipe is wired but before the first getDishList. It
        // receives the handler and the callbacks for its per-row delete and upload actions.
        huiDishesUploadAdapter=new HuiDishesUploadAdapter(this, handler, new HuiDishesUploadAdapter.solveItemOperate() {
            @Override
            public void deleteDish(final String dishCategoryId, int position) {
                itemPosition=position;
                MyDialog.showAlertDialog(HuiDishesUploadActivity.this, getResources().getString(R.string.is_delete_dishes), false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes through updateStatus with only the id. flags is set to 1 here,
                        // before the response arrives, so the handler removes the row rather than
                        // renaming it.
                        handleDishType(itemPosition,1);
                        flags =1;
                    }
                });
            }

            @Override
            public void upLoadDish(int position) {
                itemPosition=position;
                Intent dishesItent = new Intent(HuiDishesUploadActivity.this, ShowDishesActivity.class);
                // Passes the category's id and name to ShowDishesActivity under the keys dishiD
                // and dishName.
                dishesItent.putExtra("dishiD",huiDishesUploadAdapter.listBean.get(itemPosition).getId());
                dishesItent.putExtra("dishName",huiDishesUploadAdapter.listBean.get(itemPosition).getDishClass());
                startActivity(dishesItent);
                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
            }
        });
        HuiUploadList.setAdapter(huiDishesUploadAdapter);
        getDishList(page);
    }

    /**
     * 展示Dish更改Dialog
     * @param  itemPosition  菜品分类在列表中的位置
     */
    private void showDishDialog(final int  itemPosition) {
        // A new dialog and new views are built on every row click, so et_dish and btn_ok always
        // point at the latest dialog. It cannot be dismissed by back or an outside touch.
        dishesDialog = new Dialog(this);
        dishesDialog.setCancelable(false);
        dialogView = getLayoutInflater().inflate(R.layout.dialog_updatedish_name_view, null);
        tv_dish = (TextView) dialogView.findViewById(R.id.tv_dish);       //原菜品名称
        HuiDishesUploadBean uploadBean=huiDishesUploadAdapter.getItem(itemPosition);
        tv_dish.setText("原菜品名称 : "+uploadBean.getDishClass());
        et_dish = (EditText) dialogView.findViewById(R.id.et_dish);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_ok = (Button) dialogView.findViewById(R.id.btn_ok);
        et_dish.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // OK is turned on only while the trimmed input is non-empty. The check runs on
                // each text change.
                if (!CommonMethod.isEmpty(et_dish.getText().toString().trim())) {
                    btn_ok.setEnabled(true);
                } else {
                    btn_ok.setEnabled(false);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dishesDialog.setContentView(dialogView,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dishesDialog.setTitle("修改新菜品名称");
        /**
         * 菜品修改
         */
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the rename. et_dish keeps its text after dismiss, and the handler reads it
                // again to update the row on success.
                handleDishType(itemPosition,0);
                dishesDialog.dismiss();
            }
        });
        // Cancel goes to the activity's onClick, which dismisses dishesDialog.
        btn_cancel.setOnClickListener(this);


        dishesDialog.show();
    }

    /**
     * 分页获取菜品列表
     */
    private void getDishList(int page) {

        this.showProgressDialog("");
        JSONObject jsonObject=new JSONObject();
        try {
            // page is zero-based and rowsPage fixes the page size at 10. merId is the merchantID
            // kept in shared preferences.
            jsonObject.put("page",page);
            jsonObject.put("rowsPage", 10);
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));

        } catch (JSONException e) {
            // A put failure is only logged, and the request still goes out with whatever keys were
            // set.
            e.printStackTrace();
        }
        BrariDexVolleyApi.queryDishes(this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                HuiDishesUploadActivity.this.hideProgressDialog();
                Message message = new Message();
                message.obj = response;
                message.what = DISH_SUCCESS;
                // The response goes to the handler as DISH_SUCCESS whatever its content. The
                // handler decides success or error from the status field.
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors send an empty message, so the handler sees an empty JSON object. It uses
                // page to choose which swipe indicator to stop.
                handler.sendEmptyMessage(RETURN_FAILE);
            }
        });
    }
    /**
     * 执行添加点餐列表事件——添加之前先判断用户是否填写菜品名称
     */
    private void addDishes() {

        this.showProgressDialog("");
        JSONObject jsonObject = new JSONObject();
        // Reads the name again at send time. onClick only calls this after addDishHandle has seen
        // non-empty trimmed text.
        addDishName=et_new_dishes.getText().toString().trim();
        try {
            jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
            jsonObject.put("dishClass", addDishName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        BrariDexVolleyApi.addDishes(this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject respone) {
                HuiDishesUploadActivity.this.hideProgressDialog();
                Log.d("respone===", respone.toString());
                Message message = new Message();
                message.obj = respone;
                message.what = ADD_SUCCESS;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(FAILE);
            }
        });

    }

    /**
     * 添加菜品之前先判断用户是否填写菜品名称
     */
    private  Boolean addDishHandle()
    {
        Boolean b;
        // Returns true for a non-empty trimmed name; otherwise shows a toast and returns false, so
        // no request is sent.
        if (!CommonMethod.isEmpty(et_new_dishes.getText().toString().trim())) {
             b=true;
        } else {
           Toast.makeText(this,"您尚未填写菜品名称哦!",Toast.LENGTH_SHORT).show();
            b=false;
        }
        return  b;
    }




    /**
     * 菜品名称的更改以及删除处理
     * @param  i  为1标识，删除菜品，为0标识更改菜品名称
     */
    private void handleDishType(int positon,int i) {
        this.showProgressDialog("");
        // Reads the row before building the request, so positon must be within the adapter's rows.
        HuiDishesUploadBean uploadBean=huiDishesUploadAdapter.getItem(positon);
        JSONObject jsonObject = new JSONObject();
        try {

            // 0 builds a rename with the new name, merchant and id for updateCategory. Any other
            // value sends only the id to updateStatus.
            if(i==0) {
                jsonObject.put("dishClass",et_dish.getText().toString().trim());
                jsonObject.put("merId", SharedPreferencesUtil.getInstance(this).getKey("merchantID"));
                jsonObject.put("id",uploadBean.getId());
                url = "https://mpos.example/CubeMPOSConsole/food/dish/updateCategory.do";
            }else {
                jsonObject.put("id", uploadBean.getId());
                url ="https://mpos.example/CubeMPOSConsole/food/dish/updateStatus.do";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The chosen url is passed in, so one API call serves both rename and delete. The response
        // always reaches the handler as HANDLE_CATEGORY_SUCCESS.
        BrariDexVolleyApi.handleCategory(this, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message message = new Message();
                message.obj = jsonObject;
                message.what = HANDLE_CATEGORY_SUCCESS;
                handler.sendMessage(message);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                handler.sendEmptyMessage(FAILE);
            }
        }, url);

    }
    /**
     * Handles all network results. Built with no Looper argument, it binds to the thread that
     * creates the activity, so toasts and adapter updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hides the progress dialog for every message, including error messages whose
            // callbacks do not hide it themselves.
            HuiDishesUploadActivity.this.hideProgressDialog();
            JSONObject jsonObject = new JSONObject();
            // Empty error messages carry no object, so jsonObject stays empty and optString yields
            // empty strings for status and message.
            if (msg.obj instanceof JSONObject) {

                jsonObject = (JSONObject) msg.obj;
            }
            LogUtils.d("response=="+jsonObject.toString());
            String status = jsonObject.optString("status");
            String message = jsonObject.optString("message");

            switch (msg.what) {
                case ADD_SUCCESS: {            //添加菜品成功
                    try {
                        // Status 0 clears the input box and the list, then reloads from page 0 so
                        // the list reflects the server after the add.
                        if ("0".equals(status)) {
                            Toast.makeText(HuiDishesUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                            et_new_dishes.setText("");
                            huiDishesUploadAdapter.listBean.clear();
                            huiDishesUploadAdapter.notifyDataSetChanged();
                            page=0;
                            getDishList(page);
                        } else if ("1".equals(status)) {
                            Toast.makeText(HuiDishesUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(HuiDishesUploadActivity.this,message, Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case FAILE: {        //网络错误
                    Toast.makeText(HuiDishesUploadActivity.this,getResources().getString(R.string.poor_network),Toast.LENGTH_SHORT).show();
                    break;
                }
                case DISH_SUCCESS: {             //获取点餐列表
                    if ("0".equals(status)) {
                        try {
                            JSONArray jsonArray=jsonObject.getJSONArray("data");
                            Gson gson = new Gson();
                            ArrayList<HuiDishesUploadBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<HuiDishesUploadBean>>() {
                            }.getType());
                            // Clears only for page 0, so a refresh replaces the list while later
                            // pages append. For example, after a refresh page 0 loads up to 10
                            // rows and page becomes 1, so the next load-more asks for page 1.
                            if (page==0) {
                                huiDishesUploadAdapter.listBean.clear();
                            }
                            mySwipe.setLoading(false);
                            mySwipe.setRefreshing(false);
                            huiDishesUploadAdapter.listBean.addAll(list);
                            huiDishesUploadAdapter.notifyDataSetChanged();
                            page+=1;
                            // hasData false tells the swipe layout that no more pages remain. If
                            // the key is missing, getBoolean throws and is caught, after the rows
                            // were added and page was already advanced.
                            if(jsonObject.getBoolean("hasData") == false){
                                mySwipe.loadAllData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-zero status stops both indicators and shows the server message
                        // without changing page or the list.
                        mySwipe.setLoading(false);
                        mySwipe.setRefreshing(false);
                        Toast.makeText(HuiDishesUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case RETURN_FAILE: {     //获取点餐列表失败
                    // page 0 means the failed request was the first load or a refresh, so the
                    // refresh indicator is stopped; otherwise the load-more one is.
                    if (page==0 ) {
                        mySwipe.setRefreshing(false);
                        huiDishesUploadAdapter.notifyDataSetChanged();
                    } else {
                        mySwipe.setLoading(false);
                    }
                    Toast.makeText(HuiDishesUploadActivity.this,getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
                    break;
                }
                case HANDLE_CATEGORY_SUCCESS: {             //菜品分类（大类）的处理

                    if("0".equals(status)) {
                        Toast.makeText(HuiDishesUploadActivity.this,getResources().getString(R.string.mpos_operate_success), Toast.LENGTH_SHORT).show();
                        // flags picks the action. 1 drops the row at itemPosition; any other value
                        // sets its name to the text still in et_dish.
                        if(flags==1) {
                            huiDishesUploadAdapter.listBean.remove(itemPosition);
                        }else {
                            huiDishesUploadAdapter.getItem(itemPosition).setDishClass(et_dish.getText().toString().trim());
                        }
                        huiDishesUploadAdapter.notifyDataSetChanged();
                    } else  if ("1".equals(status)) {
                        Toast.makeText(HuiDishesUploadActivity.this, getResources().getString(R.string.mpos_operate_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(HuiDishesUploadActivity.this,message, Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back: {                  //回退栈
                finish();
                overridePendingTransition(0,R.anim.base_slide_right_out);
                break;
            }
            case R.id.btn_cancel: {            //取消
                dishesDialog.dismiss();
                break;
            }
            case R.id.tv_adddish:                     //添加新菜品
            {
                // A new category is sent only when the input holds a non-empty trimmed name;
                // otherwise addDishHandle shows its toast.
                if (addDishHandle()) {  //判断用户是否输入菜品名称
                    addDishes();
                }
                break;
            }
        }
    }
}
