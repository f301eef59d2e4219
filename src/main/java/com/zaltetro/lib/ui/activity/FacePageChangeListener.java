/*
 * Keeps the emoji pager's page indicators in step with the selected page and fills the grids of
 * the second and third pages. When page 1 or 2 is selected, it builds a SimpleAdapter from the
 * first 24 image ids and installs it on that page's grid. It also attaches the matching click
 * listener, FaceItemClickListener1 for the second grid and FaceItemClickListener2 for the third.
 * Those listeners reach the activity through this object's activity field.
 */
package com.zaltetro.lib.ui.activity;

import android.support.v4.view.ViewPager;
import android.widget.SimpleAdapter;

import com.zaltetro.lib.utils.KFResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacePageChangeListener implements ViewPager.OnPageChangeListener {
	final KFMUCChatActivity activity;

	FacePageChangeListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Pages are numbered 0 to 2; any other position falls through the switch unchanged.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			// Resource ids are looked up by name through KFResUtil, then turned into drawables.
			activity.page0Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_focused")));
			activity.page1Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_unfocused")));
			break;
		case 1:
			activity.page1Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_focused")));
			activity.page0Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_unfocused")));
			activity.page2Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_unfocused")));

			// The grid is rebuilt each time the page is selected, with a new list and adapter.
			List<Map<String, Object>> faceListItems2 = new ArrayList<Map<String, Object>>();

			// Exactly 24 entries are taken, so faceImageIds2 must hold at least 24 ids or this
			// loop throws.
			for (int i = 0; i < 24; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", activity.faceImageIds2[i]);
				faceListItems2.add(listItem);
			}

			// Each map binds its "image" value to the view with id "image" in the
			// single-expression cell layout.
			SimpleAdapter faceAdapter2 = new SimpleAdapter(
					activity, faceListItems2, KFResUtil.getResofR(activity).getLayout("zaltetro_singleexpression"),
					new String[] { "image" }, new int[] { KFResUtil.getResofR(activity).getId("image") });

			activity.faceGrid2.setAdapter(faceAdapter2);

			// The grid position passed to FaceItemClickListener1 matches the index i used here.
			activity.faceGrid2.setOnItemClickListener(new FaceItemClickListener1(this));
			break;
		case 2:
			activity.page2Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_focused")));
			activity.page1Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_unfocused")));
			activity.page0Indicator
					.setImageDrawable(activity.getResources()
							.getDrawable(KFResUtil.getResofR(activity).getDrawable("zaltetro_page_unfocused")));

			List<Map<String, Object>> faceListItems3 = new ArrayList<Map<String, Object>>();

			// Like the loop above, this requires faceImageIds3 to hold at least 24 ids.
			for (int i = 0; i < 24; i++) {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", activity.faceImageIds3[i]);
				faceListItems3.add(listItem);
			}

			SimpleAdapter faceAdapter3 = new SimpleAdapter(
					activity, faceListItems3, KFResUtil.getResofR(activity).getLayout("zaltetro_singleexpression"),
					new String[] { "image" }, new int[] { KFResUtil.getResofR(activity).getId("image") });

			activity.faceGrid3.setAdapter(faceAdapter3);

			// This is the last case, so leaving out break here has no effect.
			activity.faceGrid3.setOnItemClickListener(new FaceItemClickListener2(this));
		}
	}
}
