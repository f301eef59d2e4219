/*
 * Gives order fragments a loading overlay. showProgressDialog inflates one overlay view on first
 * use, sets its title and adds it over the host Activity's decor view. hideProgressDialog removes
 * the overlay from whatever parent holds it. The view changes run on the UI thread, so both
 * methods may be called from a background thread.
 */
package com.braridex.valuecard.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;

/**
 * 惠买单订单页 fragment 的基类: 在所在 Activity 之上显示/关闭加载层。
 */
public class HuiOrderMainFragment extends Fragment {
	private RelativeLayout mProgressDialog;
	private TextView title;

	/**
	 * 显示进度对话框
	 */
	public void showProgressDialog(final String titleString) {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		// The overlay and its title view are inflated once and reused on later calls.
		if (mProgressDialog == null) {
			mProgressDialog = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.dialog_progressbar, null);
			title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (titleString != null) {
					title.setText(titleString);
				}
				// Detaching it from any current parent first lets a repeated show add it again
				// without the view already having a parent, and puts it back on top.
				ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
				if (parent != null) {
					parent.removeView(mProgressDialog);
				}
				((ViewGroup) activity.getWindow().getDecorView()).addView(mProgressDialog);
			}
		});
	}

	/**
	 * 关闭进度对话框
	 */
	public void hideProgressDialog() {
		if (mProgressDialog == null) {
			return;
		}
		final View dialog = mProgressDialog;
		Runnable remove = new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) dialog.getParent();
				if (parent != null) {
					parent.removeView(dialog);
				}
			}
		};
		// Once the fragment is detached from its Activity, the removal is posted through the
		// overlay view itself.
		if (getActivity() != null) {
			getActivity().runOnUiThread(remove);
		} else {
			dialog.post(remove);
		}
	}
}
