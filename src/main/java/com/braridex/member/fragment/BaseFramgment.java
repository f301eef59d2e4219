/*
 * Gives fragments a full-window loading overlay. onCreate inflates one overlay layout and keeps
 * its title view, showProgressDialog attaches the overlay to the activity's decor view, and
 * hideProgressDialog detaches it. Both post their view work to the UI thread and first remove the
 * overlay from any current parent, so repeated shows never add it twice.
 */
package com.braridex.member.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;

public class BaseFramgment extends Fragment {

    protected RelativeLayout mProgressDialog;
    private TextView tv_loading_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so it can later be added to the decor view; onCreate must run
        // before either show or hide, or mProgressDialog is still null.
        mProgressDialog = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_progressbar, null);
        tv_loading_title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
    }

    public void showProgressDialog(String title) {
        // A null or empty title keeps whatever text the overlay already shows.
        if (title != null && !"".equals(title)) {
            tv_loading_title.setText(title);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup childParent = (ViewGroup) mProgressDialog.getParent();
                if (childParent != null) {
                    childParent.removeView(mProgressDialog);
                }
                ViewGroup vg = (ViewGroup) getActivity().getWindow().getDecorView();
                vg.addView(mProgressDialog);
            }
        });

    }

    public void hideProgressDialog() {
        Context context = getActivity();
        // After the fragment is detached there is no activity to post to, so hiding quietly does
        // nothing.
        if (context == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup childParent = (ViewGroup) mProgressDialog.getParent();
                if (childParent != null) {
                    childParent.removeView(mProgressDialog);
                }
            }
        });

    }
}
