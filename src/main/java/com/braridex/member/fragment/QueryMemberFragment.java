/*
 * Serves as the base for the member query tabs. newInstance picks a concrete subclass from a tab
 * position and stores that position in the fragment's arguments. onCreate inflates a progress
 * overlay once, and subclasses show it and hide it around their work. The overlay is attached to
 * the activity's decor view so it covers the whole window. Both show and hide post their work to
 * the UI thread, so they can be called from request callbacks.
 */
package com.braridex.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.lib.PullToRefreshListView;

public class QueryMemberFragment extends Fragment {

    public ListView lvQueryRecord;
    public PullToRefreshListView mpullListView;
    protected RelativeLayout mProgressDialog;
    private TextView tv_loading_title;
    private FragmentActivity instance;
    private String merchantID;

    private static final String ARG_POSITION = "position";


    /**
     * Only positions 0 to 2 are mapped: 0 gives recent, 1 today and 2 total consumption.
     */
    public static QueryMemberFragment newInstance(int position) {
        QueryMemberFragment f = null;
        switch (position) {
            case 0:
                f = new RecentConsumeFragment();
                break;
            case 1:
                f = new TodayConsumeFragment();
                break;
            case 2:
                f = new TotalConsumeFragment();
                break;
        }
        Bundle b = new Bundle();
        // The position is stored in the arguments, which the system restores when it recreates the
        // fragment.
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = getActivity();
        // The overlay is built in onCreate, so the fragment must already be attached to its
        // activity at that point.
        mProgressDialog = (RelativeLayout) LayoutInflater.from(instance).inflate(R.layout.dialog_progressbar, null);
        tv_loading_title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
    }

    public String getMerchantID() {
        return merchantID;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }


    public void showProgressDialog(String title) {
        // A null or empty title leaves the previous label text unchanged.
        if (null != title && !"".equals(title))
            tv_loading_title.setText(title);
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detaching the overlay first allows repeated calls, because adding a view that
                // still has a parent throws.
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
                // 在当前页面添加进度条
                ViewGroup top = (ViewGroup) instance.getWindow().getDecorView();
                top.addView(mProgressDialog);
            }
        });
    }


    public void hideProgressDialog() {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 从当前页面移除进度条
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
