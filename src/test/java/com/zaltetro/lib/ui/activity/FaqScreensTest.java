package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.zaltetro.lib.ui.adapter.FaqAdapter;
import com.zaltetro.lib.ui.entity.KFFAQEntity;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job X6: FAQ. The lists come over HTTP from helpdesk.example (not the XMPP server); here a
 * question row opens the detail screen, which shows what the row carried.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest {

	@Test
	public void questionOpensDetail() {
		KFFAQActivity list = Robolectric.buildActivity(KFFAQActivity.class,
				new Intent().putExtra("sectionid", 1).putExtra("section", "账户")).create().get();
		List<KFFAQEntity> faqs = new ArrayList<KFFAQEntity>();
		faqs.add(new KFFAQEntity(7, "如何登录?", "用账号和密码登录。", 3, 1, "客服小王"));
		FaqAdapter adapter = new FaqAdapter(list, faqs);
		adapter.getView(0, null, null).performClick();

		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(KFFAQDetailActivity.class.getName(), detail.getComponent().getClassName());
		KFFAQDetailActivity activity = Robolectric.buildActivity(KFFAQDetailActivity.class, detail).setup().get();
		assertEquals("如何登录?", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_question"))).getText().toString());
		assertEquals("用账号和密码登录。", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_answer"))).getText().toString());
		assertEquals("3", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_like"))).getText().toString());
	}
}
