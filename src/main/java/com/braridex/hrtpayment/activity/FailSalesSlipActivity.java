/*
 * Lists stored transaction records and opens the details of a tapped one. DatabseDao.QueryAllInfo
 * loads the records, filtered by two values from PubString.getParamValue, and SearchAlladapter
 * shows them in a ListView. A row tap passes that record's invoice number to InformationActivity
 * with ticket_type 1. The back image closes the screen.
 */
package com.braridex.hrtpayment.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.MposInfo;
import com.braridex.hrtpayment.adapter.SearchAlladapter;
import com.braridex.hrtpayment.utils.PubString;

import java.util.ArrayList;
import java.util.List;

public class FailSalesSlipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView image_back;
    private ListView listview;
    private SearchAlladapter searchAlladapter;
    DatabseDao sqliteDatabaseDao;
    private List<MposInfo> list;
    MposInfo info;
    int inv_number;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, which is why it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏系统标题（不是程序自己实现的标题）
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layou_sales_slip);
        mContext=this;
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        // This empty list is replaced by the query result below; the adapter and the click handler
        // both use that returned list.
        list = new ArrayList<>();
        sqliteDatabaseDao = new DatabseDao(this);
        // The arguments are the parameter values at (0, 1) and then (0, 0), in that order.
        list= sqliteDatabaseDao.QueryAllInfo(PubString.getParamValue(mContext, 0, 1), PubString.getParamValue(mContext, 0, 0));
        searchAlladapter = new SearchAlladapter(mContext, list);
        listview.setAdapter(searchAlladapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter was built from this same list and no header views are added, so the
                // clicked position indexes the record shown in that row.
                info= list.get(position);
                //跳转传值
                Intent intent=new Intent( FailSalesSlipActivity.this,InformationActivity.class);
                inv_number = info.getInv_num();
                intent.putExtra("inv_num",inv_number);
                // CompeleteActivity opens InformationActivity without ticket_type, so this extra
                // tells the details screen it was reached from this list.
                intent.putExtra("ticket_type",1);//1是查询全部也就是失败的
                startActivity(intent);

            }
        });


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:

                finish();

                break;
        }
    }
}
