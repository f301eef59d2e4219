/*
 * Base class for the three member-list tabs of AddIntegralActivity. newInstance picks the subclass
 * for tab position 0, 1 or 2 and stores the position in the fragment arguments. It also gives
 * subclasses a full-window loading overlay. onCreate inflates the overlay, showProgressDialog
 * attaches it to the activity's decor view and hideProgressDialog detaches it, both on the UI
 * thread. All of these use the static AddIntegralActivity.instance, which must be set before
 * onCreate runs.
 */
package com.braridex.member.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.activity.AddIntegralActivity;
import com.braridex.member.lib.PullToRefreshListView;

public class AddIntegraFragment extends Fragment {

	private static final String ARG_POSITION = "position";
	private AddIntegralActivity mAddIntegralActivity;
	private String merchantID;
	private int position;
	protected RelativeLayout mProgressDialog;
	private TextView tv_loading_title;
	public PullToRefreshListView  mpullListView;
	public ListView lvQueryRecord;

	/**
	 * Position 0 gives ZeroIntegraFragment, 1 gives TodayBrMemberFragment and 2 gives
	 * AllIntegraFragment.
	 */
	public static AddIntegraFragment newInstance(int position) {
		AddIntegraFragment f = null;
		if (position == 0) {
			f = new ZeroIntegraFragment();
		} else if (position == 1) {
			f = new TodayBrMemberFragment();
		} else if (position == 2) {
			f = new AllIntegraFragment();
		}
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The overlay is inflated once per fragment and reused by every show and hide call.
		mProgressDialog = (RelativeLayout) LayoutInflater.from(AddIntegralActivity.instance).inflate(R.layout.dialog_progressbar, null);
		tv_loading_title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
		
	}

	public String getMerchantID() {
		return merchantID;
	}

	public void setMerchantID(String merchantID) {
		this.merchantID = merchantID;
	}

	public void showProgressDialog(String text) {
		// Null or empty text keeps the current title; this setText runs on the calling thread, not
		// in the posted Runnable.
		if(text != null && !"".equals(text))
			tv_loading_title.setText(text);
		
		AddIntegralActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {  
				// The overlay is detached from any current parent first, because a view that
				// already has a parent cannot be added again; repeated show calls therefore leave
				// one copy.
				ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
				if (parent!=null) {
					parent.removeView(mProgressDialog);
				}
				ViewGroup top = (ViewGroup) AddIntegralActivity.instance.getWindow().getDecorView();
				top.addView(mProgressDialog);
			}
		});
	}

	public void hideProgressDialog() {
		AddIntegralActivity.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
				if (parent != null) {
					parent.removeView(mProgressDialog);
				}
			}
		});
	}
}
