/*
 * Drives the points screens under Robolectric, with members, items and rules seeded on the stub
 * servers. Each test seeds data through MemberApi and opens a screen from a home tile or from the
 * setup screen, using helpers borrowed from MemberJobTest and Screens. It then types and clicks,
 * and checks either a toast or the state the stub server stored. setUp must run first: it starts
 * the servers and registers the merchant whose ID every member, item and ratio lookup is keyed by.
 * Server round-trips are polled with waitFor rather than assumed finished.
 */
package com.braridex.member;

import static com.braridex.member.MemberJobTest.rowView;
import static com.braridex.member.MemberJobTest.setup;
import static com.braridex.member.MemberJobTest.tapRow;
import static com.braridex.member.MemberJobTest.tile;
import static com.braridex.member.MemberJobTest.waitShows;
import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.tabRow;
import static com.braridex.support.Screens.tabs;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.braridex.R;
import com.braridex.member.activity.AddIntegralActivity;
import com.braridex.member.activity.AddPointsActivity;
import com.braridex.member.activity.ConsumeDetailActivity;
import com.braridex.member.activity.GiftExchangeActivity;
import com.braridex.member.activity.PointRulesActivity;
import com.braridex.member.activity.PointsCashPercentActivity;
import com.braridex.member.activity.SetupActivity;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Points: from the HYB home's tiles and the setup screen, against the replacement platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PointsJobTest {

    /**
     * Set fresh by setUp before each test, and read by every MemberApi call below.
     */
    private String merchantID;

    @Before
    public void setUp() {
        // Servers start before addMerchant, which writes to them; the phone and password come from
        // MemberJobTest so that its tile() and setup() helpers log in as this merchant.
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(MemberJobTest.PHONE, MemberJobTest.PASSWORD, "积分商户", null);
    }

    /** A member's points are raised; taking off more than the member holds is refused. */
    @Test
    public void adjustPoints() throws Exception {
        // The member starts at 50 points, so taking off 80 exceeds the balance and adding 30
        // brings it to 80.
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 50);
        final AddIntegralActivity list = tile(R.id.hrt_home_ll_add_point, AddIntegralActivity.class);
        waitShows(list, "张三", "50");
        tapRow(list, "张三");
        final AddPointsActivity adjust = next(list, AddPointsActivity.class);
        waitShows(adjust, "50");

        // A fractional amount is refused with a toast straight after the click, so the toast is
        // asserted without a wait.
        type(adjust, R.id.et_point, "1.5");
        click(adjust, R.id.btn_add_point);
        assertEquals(adjust.getString(R.string.illegal_input), ShadowToast.getTextOfLatestToast());
        type(adjust, R.id.et_point, "80");
        // 80 is more than the 50 held, so the reduction is refused.
        click(adjust, R.id.btn_reduce_point);
        assertEquals(adjust.getString(R.string.points_not_enough), ShadowToast.getTextOfLatestToast());
        type(adjust, R.id.et_point, "30");
        click(adjust, R.id.btn_add_point);
        // The raise asks for confirmation first, and only the positive button sends it; the screen
        // finishes once the server has answered.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the adjustment", adjust::isFinishing, 20);
        assertEquals(adjust.getString(R.string.points_increase_success), ShadowToast.getTextOfLatestToast());
        // 50 + 30 = 80 read back from the stub server shows the raise reached it, not just that a
        // toast appeared.
        assertEquals(80, MemberApi.member(id).points);
    }

    /** The rules are shown and saved; the next consumptions earn points by the new rules. */
    @Test
    public void pointRules() throws Exception {
        SetupActivity setup = setup();
        click(setup, R.id.ll_point_rules);
        final PointRulesActivity rules = next(setup, PointRulesActivity.class);
        // Waits until the loaded value 1.00 fills the amount field before editing, so the load
        // cannot overwrite what is typed next.
        waitFor("the rules", () -> "1.00".equals(((EditText) rules.findViewById(R.id.et_amount)).getText().toString()), 20);

        click(rules, R.id.cb_count); // every 2nd consumption earns 5 points, instead of points by amount
        type(rules, R.id.et_count, "2");
        type(rules, R.id.et_count_point, "5");
        click(rules, R.id.btn_save);
        waitFor("the save", () -> ShadowToast.showedToast(rules.getString(R.string.save_rules_success)), 20);

        // The member is added after the save, so both consumptions are scored by the new rule: the
        // first (count 1) earns nothing and the second (count 2) earns 5, whatever the 3500
        // amount.
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        MemberApi.addConsumption(id, 3500);
        assertEquals(0, MemberApi.member(id).points);
        MemberApi.addConsumption(id, 3500);
        assertEquals(5, MemberApi.member(id).points);
    }

    /** The points-to-cash ratio is shown and set (both fields required). */
    @Test
    public void pointsCashRatio() throws Exception {
        SetupActivity setup = setup();
        click(setup, R.id.ll_point_exchange);
        final PointsCashPercentActivity ratio = next(setup, PointsCashPercentActivity.class);
        // Waits until the stored ratio has loaded, with 100 in the points field, before anything
        // is typed.
        waitFor("the ratio", () -> "100".equals(((EditText) ratio.findViewById(R.id.et_points)).getText().toString()), 20);

        type(ratio, R.id.et_points, "200");
        // With the amount cleared, one field is empty, and the save is refused with a toast.
        type(ratio, R.id.et_amount, "");
        click(ratio, R.id.btn_set_percent);
        assertEquals(ratio.getString(R.string.input_is_null), ShadowToast.getTextOfLatestToast());
        type(ratio, R.id.et_amount, "3");
        click(ratio, R.id.btn_set_percent);
        // The stub keeps the ratio as points:amount, so 200 points and 3 give "200:3".
        waitFor("the save", () -> "200:3".equals(MemberApi.pointsCashPercent(merchantID)), 20);
    }

    /** A member exchanges points for a gift; the exchange shows in the history, a second is refused. */
    @Test
    public void giftExchange() throws Exception {
        // 500 points covers one 300-point gift but not a second, since 500 − 300 = 200 is less
        // than 300.
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 500);
        MemberApi.addItem(merchantID, "保温杯", "39.00", "300");
        // An item with no points price must stay out of the gift spinner, which the count of 1
        // below checks.
        MemberApi.addItem(merchantID, "纸巾", "2.00", null); // not for points
        final GiftExchangeActivity members = tile(R.id.hrt_home_cashier_desk, GiftExchangeActivity.class);
        waitShows(members, "张三");
        tapRow(members, "张三");
        final ConsumeDetailActivity exchange = next(members, ConsumeDetailActivity.class);
        final Spinner goods = (Spinner) exchange.findViewById(R.id.sn_goods_name);
        waitFor("the gifts", () -> goods.getAdapter().getCount() == 1, 20);
        assertEquals("保温杯", goods.getAdapter().getItem(0));

        click(exchange, R.id.btn_exchange);
        waitFor("the exchange", () -> MemberApi.member(id).points == 200, 20);
        // rowView throws AssertionError while the history row is not yet shown, so the poll counts
        // that as not yet instead of failing.
        waitFor("the history row", () -> {
            try {
                return rowView(exchange, "保温杯") != null;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 20);
        // Only 200 points remain, below the 300 price, so this exchange is refused and the balance
        // stays at 200.
        click(exchange, R.id.btn_exchange);
        waitFor("the refusal", () -> ShadowToast.showedToast("积分不足"), 20);
        assertEquals(200, MemberApi.member(id).points);
    }

    /** The points screen's lists: all members, today's birthdays, members with no points. */
    @Test
    public void pointsMemberTabs() throws Exception {
        MemberApi.addMember(merchantID, "13811112222", "张三", "", 50);
        // Puts the second member's birthday on today's month and day, so that member lands in
        // today's birthday list; Locale.US keeps the digits ASCII.
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(new Date());
        MemberApi.addMember(merchantID, "13822223333", "王五", "1990-" + today, 0);
        final AddIntegralActivity list = tile(R.id.hrt_home_ll_add_point, AddIntegralActivity.class);
        waitShows(list, "张三", "王五");
        // The ids do not match the labels: the labels asserted below show that
        // hrt_addpoint_bt_zero is the all-members tab and hrt_addpoint_bt_totalPoint is the
        // zero-points tab.
        int[] tabs = {R.id.hrt_addpoint_bt_zero, R.id.hrt_addpoint_bt_todayBirth, R.id.hrt_addpoint_bt_totalPoint};
        // Captures the tabs' state at the start as the baseline for the comparison after
        // switching.
        int[][] before = tabRow(list, R.id.hrt_addpoint_bt_zero, R.drawable.hrt_consume_searchbtn1, tabs);
        assertEquals("全部会员", ((TextView) list.findViewById(R.id.hrt_addpoint_bt_zero)).getText().toString());
        assertEquals("零积分会员", ((TextView) list.findViewById(R.id.hrt_addpoint_bt_totalPoint)).getText().toString());

        click(list, R.id.hrt_addpoint_bt_todayBirth);
        // The birthday member was already shown, so waiting for the 50-point member to vanish is
        // what proves the list reloaded.
        waitFor("the birthday list", () -> !texts(list).contains("张三"), 20);
        waitShows(list, "王五");
        assertTrue(Arrays.deepEquals(before, tabs(list, tabs))); // the tabs stay where they were
        click(list, R.id.hrt_addpoint_bt_zero); // shows all members (see AddIntegralActivity)
        waitShows(list, "张三", "王五");
        click(list, R.id.hrt_addpoint_bt_totalPoint); // shows the members with no points
        // The 50-point member must drop out, while the 0-point member stays.
        waitFor("the zero-points list", () -> !texts(list).contains("张三"), 20);
        waitShows(list, "王五");
    }
}
