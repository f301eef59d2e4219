/*
 * Pager adapter over the activity's faceViews list, where each page's object is its view.
 */
package com.zaltetro.lib.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

class FacePagerAdapter extends PagerAdapter {
	final KFMUCChatActivity activity;

	FacePagerAdapter(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	/**
	 * Uses the old container-as-View signatures, casting the container to ViewPager.
	 */
	public void destroyItem(View view, int position, Object arg) {
		((ViewPager) view).removeView(activity.faceViews.get(position));
	}

	public int getCount() {
		return activity.faceViews.size();
	}

	public Object instantiateItem(View view, int position) {
		((ViewPager) view).addView(activity.faceViews.get(position));
		// The view itself is returned as the page key, which is why isViewFromObject compares by
		// identity.
		return activity.faceViews.get(position);
	}

	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}
}
