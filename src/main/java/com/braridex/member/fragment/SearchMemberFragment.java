/*
 * Base fragment for the member-search tabs, with a factory that picks the tab's subclass and a
 * full-window progress overlay shared by all of them. The overlay is inflated once in onCreate.
 * showProgressDialog attaches it to the activity window's decor view, and hideProgressDialog
 * detaches it, so onCreate must run before either is used.
 */
package com.braridex.member.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.activity.SearchMemberActivity;
import com.braridex.member.lib.PullToRefreshListView;

public class SearchMemberFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the tab position.
	 */
	private static final String ARG_POSITION = "position";
	private int position;

	public PullToRefreshListView mpullListView;
	public ListView lvQueryRecord;
	protected RelativeLayout mProgressDialog;
	private TextView tv_loading_title;
	private SearchMemberActivity mSearchMemberActivity;
	/**
	 * Held here only through its getter and setter.
	 */
	private String merchantID;


	/**
	 * Maps a tab position to its subclass (0 RecentMemberFragment, 1 TodayMemberFragment, 2
	 * OwnMemberFragment) and stores the position in the arguments bundle.
	 */
	public static SearchMemberFragment newInstance(int position) {

		SearchMemberFragment searchMemberFragment = null;
		
		switch (position) {
		case 0:

			searchMemberFragment = new RecentMemberFragment();
			break;

		case 1:

			searchMemberFragment = new TodayMemberFragment();
			break;

		case 2:

			searchMemberFragment = new OwnMemberFragment();
			break;

		default:
			break;
		}

		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		searchMemberFragment.setArguments(b);

		return searchMemberFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with no parent. It stays detached until showProgressDialog adds it to the
		// window, and the same instance is reused for every show and hide.
		mProgressDialog = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_progressbar, null);
		tv_loading_title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

    public void showProgressDialog(String title) {
        // A null or empty title keeps whatever title the overlay showed last.
        if(!(null == title || "".equals(title))) {
            tv_loading_title.setText(title);
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view is detached first because a view can have only one parent; this way
                // repeated show calls leave a single overlay on screen.
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if(null != parent) {
                    parent.removeView(mProgressDialog);
                }

                ViewGroup dLayout = (ViewGroup) getActivity().getWindow().getDecorView();
                dLayout.addView(mProgressDialog);
            }
        });
    }

    public void hideProgressDialog() {

        Context context = getActivity();
        // When the fragment is detached there is no activity, so nothing is posted. Removing the
        // overlay only if it has a parent makes a second hide harmless.
        if(null != context) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                    if(null != parent) {
                        parent.removeView(mProgressDialog);
                    }
                }
            });
        }
    }
}
