/*
 * Walks the FAQ flow end to end. The stub server is started and emptied, and two sections with one
 * question each are seeded under this app's key. The test then goes from the section list to the
 * question list to the answer screen. Each screen is built from the intent the previous one
 * started, and because the lists fill asynchronously, the test polls their entity counts before
 * clicking a row.
 */
package com.zaltetro.lib.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.braridex.stub.HelpDeskApi;
import com.braridex.stub.MerchantServer;
import com.zaltetro.lib.ChatTestSupport;
import com.zaltetro.lib.utils.KFResUtil;
import com.zaltetro.lib.utils.KFUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * FAQ. Sections and questions come over HTTP from the help desk (helpdesk.example, the
 * replacement server's HelpDeskApi): a section opens its questions, a question its answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FaqScreensTest {

	@Test
	public void sectionQuestionsAndAnswer() throws Exception {
		MerchantServer.start();
		// reset after start removes anything an earlier test seeded, so the wait below can expect
		// exactly two sections.
		MerchantServer.reset();
		// The sections are seeded under the same key that KFUtils reads from this Application.
		String appKey = KFUtils.getAppKey(RuntimeEnvironment.getApplication());
		int section = HelpDeskApi.addSection(appKey, "账户");
		HelpDeskApi.addQuestion(section, "如何登录?", "用账号和密码登录。", "客服小王");
		HelpDeskApi.addQuestion(HelpDeskApi.addSection(appKey, "其他"), "别的问题", "别的答案", "客服小李");

		final KFFAQSectionsActivity sections = Robolectric.buildActivity(KFFAQSectionsActivity.class).setup().get();
		ChatTestSupport.waitFor("sections", () -> sections.entities.size() == 2);
		// getView with a null convertView inflates a new row to click; the title check below
		// relies on row 0 being the first section seeded.
		sections.adapter.getView(0, null, sections.listView).performClick();

		final KFFAQActivity questions = Robolectric.buildActivity(KFFAQActivity.class,
				shadowOf(sections).getNextStartedActivity()).setup().get();
		assertEquals("账户", ((TextView) questions.findViewById(KFResUtil.getResofR(questions).getId("zaltetro_faq_title"))).getText().toString());
		ChatTestSupport.waitFor("questions", () -> questions.entities.size() == 1);
		questions.adapter.getView(0, null, questions.listView).performClick();

		Intent detail = shadowOf(questions).getNextStartedActivity();
		// Only the target class is checked here; the intent is passed on unchanged, so the detail
		// screen gets its data from the extras the question screen set.
		assertEquals(KFFAQDetailActivity.class.getName(), detail.getComponent().getClassName());
		KFFAQDetailActivity activity = Robolectric.buildActivity(KFFAQDetailActivity.class, detail).setup().get();
		assertEquals("如何登录?", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_question"))).getText().toString());
		assertEquals("用账号和密码登录。", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_answer"))).getText().toString());
		assertEquals("客服小王", ((TextView) activity.findViewById(KFResUtil.getResofR(activity).getId("faq_detail_kefu"))).getText().toString());
	}
}
