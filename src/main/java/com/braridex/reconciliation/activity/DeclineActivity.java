/*
 * Shows the decline records in a pull-to-refresh list that loads page by page. Each Task run posts
 * the current page and rows values through MyHttp, parses the records and the server total with
 * JsonUtil, and sets footloading and the footer from whether more rows remain. onPostExecute then
 * creates the adapter or appends to its list. Pulling down resets page to 1 and clears the shown
 * rows before a new run, and stopping a scroll at the list's end with footloading set raises page
 * and starts the next run.
 */
package com.braridex.reconciliation.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.lib.PullToRefreshBase;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.reconciliation.adapter.CallOPtionAdapter;
import com.braridex.reconciliation.model.CallOptionInfo;
import com.braridex.reconciliation.utils.Constant;
import com.braridex.reconciliation.utils.JsonUtil;
import com.braridex.reconciliation.utils.MyHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * Description ：拒付详情界面
 */
public class DeclineActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private PullToRefreshListView mpullListView;
     /**
      * Holds the rows of the latest fetch; it is set to null at the start of each background run,
      * so a null value after a run tells onPostExecute the request failed.
      */
     private List<CallOptionInfo>Infos;

    private ListView listview;
     private CallOPtionAdapter mCallOPtionAdapter;
     private LinearLayout loadingLayout;
    private    Handler mHandler = new Handler();
    /**
     * Set by onScroll: true only while the last item, footer included, is visible.
     */
    private  boolean isRefreshFoot = false;
    private ImageView hrt_home_sale_cancel;
    /**
     * True while the last response reported more rows than have been loaded; it gates the
     * next-page load and the footer's first addition.
     */
    private boolean footloading = false;
    /**
     * One-based page number sent to the server, raised on scroll and lowered again when a load
     * fails.
     */
    private int page = 1;
    private int rows = Constant.PAGE_SIZE;
    private int total;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_decline_activity);
        mContext = this;
        Infos=new ArrayList<>();

        hrt_home_sale_cancel= (ImageView) findViewById(R.id.hrt_home_sale_cancel);
        hrt_home_sale_cancel.setOnClickListener(this);
        mpullListView= (PullToRefreshListView) findViewById(R.id.lv_query_consume_data);

        listview = mpullListView.getRefreshableView();
        // Inflated once here; it is attached to the list later by addBottomLoading, not at
        // creation.
        loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_more_progressbar_footer, null);

        new Task().execute();
        initListener();
    }
    /**
          * 事件监听
          */
    private void initListener() {
        mpullListView.setPullToRefreshEnabled(true);
        mpullListView.setOnDownPullRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh() {
               initBottomLoading();
                // Resetting to page 1 and clearing the adapter's list first makes the refreshed
                // first page replace the old rows instead of being appended to them.
                page = 1;
                if(mCallOPtionAdapter != null){
                    mCallOPtionAdapter.mcCallOptionInfos.clear();
                }
                    new Task().execute();
               }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
              @Override
                  public void onScrollStateChanged(AbsListView view, int scrollState) {
                      // The next page loads only when scrolling stops at the bottom and the last
                      // response said more rows remain.
                      if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                          if (isRefreshFoot && footloading) {
                              page++;
                              new Task().execute();
                           }
                       }
                 }

               @Override
               public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                      // For example, with items 5 to 9 visible out of 10, 5 + 5 = 10, so the list
                      // is at its end.
                      if (firstVisibleItem + visibleItemCount == totalItemCount) {
                         isRefreshFoot = true;
                     } else {
                          isRefreshFoot = false;
                      }
                 }
            });
    }
    private void addBottomLoading() {
        if (!footloading) {
            // addBottomLoading runs inside doInBackground, so the footer change is posted to the
            // main thread; the footer count check keeps it from being added twice.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listview.getFooterViewsCount() == 0) {
                        listview.addFooterView(loadingLayout, null, false);
                    }
                }
            });
            footloading = true;
         }
        initBottomLoading();
    }
    private void changeBottomLoading() {
         // After one second, swaps the spinner for the end-of-data text in the footer.
         mHandler.postDelayed(new Runnable() {
            @Override
              public void run() {
                 loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.GONE);
                  ((TextView) loadingLayout.findViewById(R.id.emptyText)).setText("以上是全部数据");
             }
         }, 1000);
     }
    private void initBottomLoading() {
          // After one second, restores the spinner and the grey loading text, undoing
          // changeBottomLoading after a refresh.
          mHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                  loadingLayout.findViewById(R.id.emptyProgress).setVisibility(View.VISIBLE);
                  TextView tv = (TextView) loadingLayout.findViewById(R.id.emptyText);
                  tv.setTextColor(Color.GRAY);
                  tv.setText("努力加载中.......");
               }
          }, 1000);
     }
    /**
            * 网络访问
            */
        public class Task extends AsyncTask<Void,Void,Integer> {
             @Override
              protected void onPreExecute() {

                super.onPreExecute();
                showProgressDialog("正在登录...");

            }

            @Override
             protected Integer doInBackground(Void... params) {
                // Reads page and rows from the activity's fields as they are when this background
                // run starts.
                List<NameValuePair> list = new ArrayList<>();
                 list.add(new BasicNameValuePair("page", String.valueOf(page)));
                  list.add(new BasicNameValuePair("rows", String.valueOf(rows)));
                  System.out.println("list++++++++++++"+list);
                 Infos = null;

                 try {
                     String result = MyHttp.httpPost(Constant.getDeclineUrl(DeclineActivity.this), list);
                     System.out.println("result1111111aaaaa" +result);
                    Infos =JsonUtil.getCallOptionInfo(DeclineActivity.this, result);
                    total=JsonUtil.getCallOptionTotalInfo(DeclineActivity.this, result);
                     // The rows loaded so far are compared with the server total; paging ends
                     // once the current page reaches or passes the total.
                     if(page * rows < total) {
                                        // With rows 10 and total 25, page 2 gives 20 < 25, so the
                                        // footer stays and scrolling can load more; page 3 gives
                                        // 30, which ends paging.
                                        addBottomLoading();
                                   footloading = true;
                         }else{
                                  changeBottomLoading();
                           footloading = false;
                         }
                   } catch (ClientProtocolException e) {
                   // On a network exception Infos stays null and the footer state is left as it
                   // was, so onPostExecute reports the failure.
                   e.printStackTrace();
                    } catch (IOException e) {
                    e.printStackTrace();
                  }
                  // The returned value is not read by onPostExecute, which works from Infos.
                  return null;
             }

            @Override
             protected void onPostExecute(Integer result) {
                 //取消加载框
                hideProgressDialog();
                  if (mpullListView.isRefreshing())
                       mpullListView.onRefreshComplete();

                 mpullListView.onRefreshComplete();
                 //更新adapter

                if (Infos!=null) {

                        if(mCallOPtionAdapter==null){
                              // The first successful load builds the adapter around that page's
                              // list; later loads add their rows to the adapter's list.
                              mCallOPtionAdapter=new CallOPtionAdapter(mContext,Infos);
                             listview.setAdapter(mCallOPtionAdapter);
                          }else {
                          mCallOPtionAdapter.mcCallOptionInfos.addAll(Infos);

                         }
                     mCallOPtionAdapter.notifyDataSetChanged();
                   }else{
                     // Going back one page means the next scroll asks again for the page that
                     // failed; page 1 is never lowered.
                     if (page > 1) {
                         page--;
                     }
                     Toast.makeText(DeclineActivity.this, "请求失败", Toast.LENGTH_SHORT).show();

                 }
              }
          }

    @Override
    public void onClick(View v) {
                switch (v.getId()){
                  // The cancel image closes the screen.
                  case R.id.hrt_home_sale_cancel:
                      finish();
                      break;
                 }
    }
}
