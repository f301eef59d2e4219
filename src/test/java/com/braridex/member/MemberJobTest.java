/*
 * Drives the member-management screens end to end under Robolectric, against stub servers that
 * setUp starts before each test. Each test seeds data through the stub APIs (MemberApi, ExtraApi,
 * MerchantServer), logs in through home(), then reaches a screen from a home tile or the top-right
 * menu. It types, clicks and polls with the Screens helpers until the server's answer shows, then
 * checks what the stub platform recorded. Screens that a tap opens are picked up with next(). A
 * picker's result is handed back to its caller by hand with receiveResult. The private helpers
 * find list rows by their exact trimmed text among the shown ListViews, and compare on-screen
 * positions of header columns and row fields.
 */
package com.braridex.member;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.collect;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.tabRow;
import static com.braridex.support.Screens.tabs;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.activity.CommentActivity;
import com.braridex.member.activity.ConsumeActivity;
import com.braridex.member.activity.ConsumeManageActivity;
import com.braridex.member.activity.ConsumeRecordDetailActivity;
import com.braridex.member.activity.CouponModeActivity;
import com.braridex.member.activity.DisplayGoodsActivity;
import com.braridex.member.activity.FindActivity;
import com.braridex.member.activity.IncreaseMembershipActivity;
import com.braridex.member.activity.MemberRecordActivity;
import com.braridex.member.activity.NonMemberConsumeActivity;
import com.braridex.member.activity.SearchMemberActivity;
import com.braridex.member.activity.SelectMemberMultiActivity;
import com.braridex.member.activity.SendpushMessageActivity;
import com.braridex.member.activity.SetupActivity;
import com.braridex.member.activity.updatePhoneActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.stub.ExtraApi;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Member management: from the HYB home's tiles, against the replacement platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MemberJobTest {

    /**
     * The login of the merchant that setUp registers; home() logs in with these for every test,
     * and they are static so the static helpers can use them.
     */
    static final String PHONE = "13900139011";
    static final String PASSWORD = "pw123456";
    /**
     * The platform's ID for the merchant added in setUp; every member, item and comment seeded by
     * a test hangs off it.
     */
    private String merchantID;

    @Before
    public void setUp() {
        // The servers are started first, so the merchant added on the next line goes into the
        // servers this test talks to.
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "会员商户", null);
    }

    /** The member list shows the merchant's members; a search by the phone's last digits finds one. */
    @Test
    public void browseAndSearchMembers() throws Exception {
        // Both members are seeded before the list opens, so its first load already holds them.
        MemberApi.addMember(merchantID, "13811112222", "张三", "", 50);
        MemberApi.addMember(merchantID, "13822223333", "李四", "", 0);
        final SearchMemberActivity search = tile(R.id.hrt_home_ll_querymem, SearchMemberActivity.class);
        waitShows(search, "张三", "李四");
        int[] tabs = {R.id.hrt_querymem_bt_history, R.id.hrt_querymem_bt_today, R.id.hrt_querymem_bt_current};
        // tabRow checks the row with the history tab as the current one and returns the tabs'
        // geometry, which is compared again after the tab switch.
        int[][] before = tabRow(search, R.id.hrt_querymem_bt_history, R.drawable.hrt_consume_searchbtn1, tabs);
        click(search, R.id.hrt_querymem_bt_today);
        // deepEquals compares the nested int arrays element by element; a plain equals would
        // compare only the array references.
        assertTrue(Arrays.deepEquals(before, tabs(search, tabs))); // the tabs stay where they were

        click(search, R.id.ib_search);
        final FindActivity find = next(search, FindActivity.class);
        waitShows(find, "张三", "李四");
        // 9999 ends neither seeded phone, so the no-data label must appear.
        type(find, R.id.et_member_code, "9999");
        click(find, R.id.ib_search);
        waitFor("no member found", () -> find.findViewById(R.id.tv_query_nodata).isShown(), 20);
        // 3333 ends only 李四's phone 13822223333, so the wait is for 张三 to drop out and 李四 must
        // stay.
        type(find, R.id.et_member_code, "3333");
        click(find, R.id.ib_search);
        waitFor("the search's answer", () -> !texts(find).contains("张三"), 20);
        waitShows(find, "李四");
        assertFalse(find.findViewById(R.id.tv_query_nodata).isShown()); // the no-data label leaves with the answer
        // Tapping the row must open that member's record, which next() picks up.
        tapRow(find, "李四");
        next(find, MemberRecordActivity.class);
    }

    /** A member is added (the nickname is required); the platform keeps it. */
    @Test
    public void addMember() throws Exception {
        SearchMemberActivity search = tile(R.id.hrt_home_ll_querymem, SearchMemberActivity.class);
        click(search, R.id.hrt_add_member);
        final IncreaseMembershipActivity add = next(search, IncreaseMembershipActivity.class);
        type(add, R.id.et_add_member_phone, "13833334444");
        // The phone is filled in but the nickname is not, so the screen must refuse with the
        // nickname toast.
        click(add, R.id.btn_add_member);
        assertEquals("会员宝提示您,昵称不能为空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_add_nickname, "小李");
        click(add, R.id.btn_add_member);
        // The screen finishing marks that the add went through.
        waitFor("the add", add::isFinishing, 20);
        MemberApi.Member m = MemberApi.memberByPhone(merchantID, "13833334444");
        // The platform keeps the nickname in the member's alias field.
        assertEquals("小李", m.alias);
    }

    /** The permission gates: a sub-account without the member rights is refused at the tile and at "add". */
    @Test
    public void permissionGates() throws Exception {
        // The permission string is set before login so the home reads it; with only this entry,
        // the consume tile and the add button must be refused while the member list still opens.
        MerchantServer.merchant(PHONE).permission = "会员管理查询会员,";
        MainActivity main = home();
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue
        // and the null check below sees only what the consume tap started.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue; // what the home opened at start
        }
        click(main, R.id.hrt_home_ll_consume);
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.hrt_home_ll_querymem);
        SearchMemberActivity search = next(main, SearchMemberActivity.class);
        click(search, R.id.hrt_add_member);
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    /** A message is pushed to the members picked from the list. */
    @Test
    public void pushMessage() throws Exception {
        final SendpushMessageActivity push = tile(R.id.hrt_home_ll_push_message, SendpushMessageActivity.class);
        click(push, R.id.bt_select_member); // no member yet: 全部 is ticked on the empty picker
        final SelectMemberMultiActivity none = next(push, SelectMemberMultiActivity.class);
        // With no members yet, the picker shows its no-data label.
        waitFor("no members", () -> none.findViewById(R.id.tv_query_nodata).isShown(), 20);
        click(none, R.id.cb_all);
        // The members are added only after the empty pick, so the push screen still holds no
        // selection and its confirm must be refused.
        MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        String li = MemberApi.addMember(merchantID, "13822223333", "李四", "", 0);
        type(push, R.id.et_push_title, "周末特惠");
        type(push, R.id.et_push_content, "全场八折");
        click(push, R.id.bt_confirm);
        assertEquals(push.getString(R.string.no_member_selected), ShadowToast.getTextOfLatestToast());

        click(push, R.id.bt_select_member);
        final SelectMemberMultiActivity pick = next(push, SelectMemberMultiActivity.class);
        waitShows(pick, "李四");
        // Ticks the checkbox inside 李四's row only.
        rowView(pick, "李四").findViewById(R.id.cb_select_member).performClick();
        click(pick, R.id.bt_confirm);
        // Hands the picker's result code and intent back to the push screen, as the system would
        // when the picker closes.
        shadowOf(push).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        click(push, R.id.bt_confirm);
        // ExtraApi.pushes() lists the pushes the platform received; exactly one is expected.
        waitFor("the push", () -> ExtraApi.pushes().size() == 1, 20);
        JsonObject sent = ExtraApi.pushes().get(0);
        assertEquals("周末特惠", sent.get("title").getAsString());
        // The first entry of memberList must carry the ID that addMember returned for 李四.
        assertEquals(li, sent.getAsJsonArray("memberList").get(0).getAsJsonObject().get("memberID").getAsString());
    }

    /** A member's profile is shown; the note name and the memo are saved on the platform. */
    @Test
    public void memberDetailAndNotes() throws Exception {
        // The last argument, 50, is the number the record must show in tv_total_point below.
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 50);
        final MemberRecordActivity record = openMember("张三");
        waitFor("the profile", () -> texts(record).contains("13811112222"), 20);
        for (String t : texts(record)) {
            // The text itself is the failure message, so a failing run names the offending text.
            assertFalse(t, t.contains("查询会员")); // no placeholder words
        }
        assertFalse(record.findViewById(R.id.hrt_querymem_rl_title).isShown()); // the lists' header row
        // The member-info tab must be the current one when the record opens.
        tabRow(record, R.id.hrt_querymem_bt_meminfo, R.drawable.hrt_consume_searchbtn1, RECORD_TABS);
        assertEquals("50", ((TextView) record.findViewById(R.id.tv_total_point)).getText().toString());

        type(record, R.id.et_name, "老张");
        click(record, R.id.tv_update_name);
        // The platform keeps the note name in the member's mark field.
        waitFor("the note name saved", () -> "老张".equals(MemberApi.member(id).mark), 20);
        final TextView edit = (TextView) record.findViewById(R.id.tv_update_name);
        // Once the save is done, the label goes back to 修 改.
        waitFor("the edit label", () -> "修 改".equals(edit.getText().toString()), 20);
        click(record, R.id.tv_update_name); // edits again at once
        // The label toggles: 修 改 while the name is shown and 完 成 while it is edited. The second
        // tap must switch straight back to editing.
        assertEquals("完 成", edit.getText().toString());
        // The memo field and its button may sit below the visible page, so each is scrolled into
        // sight before it is used.
        scrollTo(record, R.id.et_memorandum);
        type(record, R.id.et_memorandum, "爱喝拿铁");
        scrollTo(record, R.id.bt_submit_memorandum);
        click(record, R.id.bt_submit_memorandum);
        waitFor("the memo saved", () -> "爱喝拿铁".equals(MemberApi.member(id).memo), 20);
    }

    /** Saving only the note name keeps the memo the member already has. */
    @Test
    public void noteNameKeepsMemo() throws Exception {
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        // The memo is set directly on the stub's member before the record loads it.
        MemberApi.member(id).memo = "爱喝拿铁";
        final MemberRecordActivity record = openMember("张三");
        final TextView memo = (TextView) record.findViewById(R.id.et_memorandum);
        // Waiting for the stored memo to fill the field shows that the profile has loaded.
        waitFor("the profile", () -> "爱喝拿铁".equals(memo.getText().toString()), 20);
        type(record, R.id.et_name, "老张");
        click(record, R.id.tv_update_name);
        waitFor("the note name saved", () -> "老张".equals(MemberApi.member(id).mark), 20);
        // This is checked after mark is saved, so the save request has already finished when the
        // memo is read.
        assertEquals("爱喝拿铁", MemberApi.member(id).memo);
    }

    /** The user leaves a member's record while the note name is being saved and the network is down. */
    @Test
    public void noteNameFailingAfterLeaving() throws Exception {
        MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        // A second record is built from the same intent under a controller, so the test can drive
        // its lifecycle by hand.
        ActivityController<MemberRecordActivity> controller =
                Robolectric.buildActivity(MemberRecordActivity.class, openMember("张三").getIntent()).setup();
        final MemberRecordActivity record = controller.get();
        waitFor("the profile", () -> texts(record).contains("13811112222"), 20);
        // A one-element array lets the lambda below set the flag, since a lambda can capture only
        // effectively final locals.
        final boolean[] done = new boolean[1];
        // The listener runs for each request the queue finishes, failed ones included; the
        // or-assignment keeps the flag true once the note-name request has ended.
        VolleySingleton.getInstance(record).getRequestQueue().addRequestFinishedListener(
                request -> done[0] |= request.getUrl().endsWith("/commentMem.do"));
        // The server is stopped before the save is started, so the save request fails.
        MerchantServer.stop(); // the network is gone
        type(record, R.id.et_name, "老张");
        record.findViewById(R.id.tv_update_name).performClick();
        // The screen is destroyed before the failing request ends; the wait then lets the
        // failure's callbacks run against the destroyed screen.
        controller.pause().stop().destroy();
        waitFor("the failed save", () -> done[0], 20);
    }

    /** The member's consumptions and points; a consumption's comment gets the merchant's reply. */
    @Test
    public void consumptionAndPointsHistory() throws Exception {
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        // 3500 shows as ￥35.00 in the consumption list and as +35 in the points list.
        String trade = MemberApi.addConsumption(id, 3500);
        // The comment is tied to this trade, which is where the reply is looked for at the end.
        ExtraApi.addComment(merchantID, trade, "张三", "服务很好");
        final MemberRecordActivity record = openMember("张三");
        // The tab geometry is taken before any tab switch, to compare against afterwards.
        int[][] before = tabs(record, RECORD_TABS);

        click(record, R.id.hrt_querymem_bt_pointinfo);
        waitFor("the points list", () -> texts(record).contains("消费") && texts(record).contains("+35"), 20);
        assertTrue(Arrays.deepEquals(before, tabs(record, RECORD_TABS))); // the tabs stay where they were
        // type, points, time under 操作 | 积分 | 时间
        underColumns(record, rowView(record, "+35"),
                R.id.tv_type_item_score_record, R.id.tv_money_item_score_record, R.id.tv_time_item_score_record);

        click(record, R.id.hrt_querymem_bt_consumeinfo);
        waitFor("the consumption list", () -> texts(record).contains("￥35.00"), 20);
        List<String> header = new ArrayList<String>();
        // collect gathers the texts of the shown header row in order, so the list comparison also
        // checks the column order.
        collect(shown(record, R.id.hrt_querymem_rl_title), header);
        assertEquals(Arrays.asList("商户名称", "消费金额", "时间"), header);
        underColumns(record, rowView(record, "￥35.00"), // name, money, time under them
                R.id.tv_name_item_consume_record, R.id.tv_money_item_consume_record, R.id.tv_time_item_consume_record);
        tapRow(record, "￥35.00");
        final ConsumeRecordDetailActivity detail = next(record, ConsumeRecordDetailActivity.class);
        waitFor("the consumption detail", () -> texts(detail).contains("35.00"), 20);
        // The turn of the screen is checked on a second instance built from the same intent; the
        // typing below still goes to the screen that next() returned.
        assertFalse(Robolectric.buildActivity(ConsumeRecordDetailActivity.class, detail.getIntent())
                .setup().recreate().get().isFinishing()); // a turn of the screen keeps it open
        type(detail, R.id.et_detail_comment_content, "谢谢光临");
        click(detail, R.id.btn_detail_comment_send);
        // MemberApi.replies lists the merchant's replies on that trade.
        waitFor("the reply", () -> MemberApi.replies(trade).contains("谢谢光临"), 20);
    }

    /** A member with no consumptions and no points: each list says it has none. */
    @Test
    public void noConsumptionOrPoints() throws Exception {
        MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        MemberRecordActivity record = openMember("张三");
        click(record, R.id.hrt_querymem_bt_consumeinfo);
        waitShows(record, "消费记录暂无数据");
        click(record, R.id.hrt_querymem_bt_pointinfo);
        waitShows(record, "积分记录暂无数据");
    }

    /** The member's phone is changed with a code sent to the new phone. */
    @Test
    public void changeMemberPhone() throws Exception {
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        final MemberRecordActivity record = openMember("张三");
        waitFor("the profile", () -> texts(record).contains("13811112222"), 20);
        click(record, R.id.ll_phone_update);
        final updatePhoneActivity change = next(record, updatePhoneActivity.class);
        type(change, R.id.et_new_number, "13855556666");
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(change);
        // With a count of five and a send time of now, the lock window starts at once.
        prefs.putKey("smscount", "5"); // five codes asked for just now: the button is locked for 30 minutes
        // The stored time uses this pattern, and the current time keeps the lock window open.
        prefs.putKey("smstime", new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()));
        click(change, R.id.btn_new_number_code);
        assertEquals("获取验证码过于频繁，请30分钟后再发送", ShadowToast.getTextOfLatestToast());
        // With the count reset, the next tap must go through and ask the platform for a code.
        prefs.putKey("smscount", "0");
        click(change, R.id.btn_new_number_code);
        // lastSmsCode gives a value only once the platform has sent a code to that phone.
        waitFor("the code", () -> MerchantServer.lastSmsCode("13855556666") != null, 20);

        // A wrong code comes first: the screen must refuse it with the toast and stay open.
        type(change, R.id.et_new_number_code, "000000");
        click(change, R.id.tv_submit);
        waitFor("the refusal", () -> ShadowToast.showedToast("验证码错误"), 20);
        // The code the stub platform sent is the one that passes.
        type(change, R.id.et_new_number_code, MerchantServer.lastSmsCode("13855556666"));
        click(change, R.id.tv_submit);
        waitFor("the change", change::isFinishing, 20);
        assertEquals("13855556666", MemberApi.member(id).phone);
    }

    /** The consumption overview lists the members that bought, with the sums, on the total and today tabs. */
    @Test
    public void consumptionOverview() throws Exception {
        // 3500 and 1200 give the 35 and 12 shown per member; 35 + 12 = 47 is the total, over 2
        // members.
        MemberApi.addConsumption(MemberApi.addMember(merchantID, "13811112222", "张三", "", 0), 3500);
        MemberApi.addConsumption(MemberApi.addMember(merchantID, "13822223333", "李四", "", 0), 1200);
        final ConsumeManageActivity manage = tile(R.id.hrt_home_ll_consume, ConsumeManageActivity.class);
        waitShows(manage, "张三", "35", "李四", "12"); // each with the points earned
        assertEquals("47", ((TextView) shown(manage, R.id.allconsume)).getText().toString());
        assertEquals("2", ((TextView) shown(manage, R.id.all_number)).getText().toString());
        int[] tabs = {R.id.hrt_consume_bt_history, R.id.hrt_consume_bt_today, R.id.hrt_consume_bt_current};
        // The history (total) tab must be the current one when the overview opens.
        int[][] before = tabRow(manage, R.id.hrt_consume_bt_history, R.drawable.hrt_consume_searchbtn1, tabs);

        click(manage, R.id.hrt_consume_bt_today);
        waitFor("the today list", () -> texts(manage).containsAll(Arrays.asList("张三", "李四")), 20);
        assertTrue(Arrays.deepEquals(before, tabs(manage, tabs))); // the tabs stay where they were
    }

    /** A member's checkout from the overview with a coupon: the platform records it, uses the coupon, gives points. */
    @Test
    public void memberCheckout() throws Exception {
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        // The earlier consumption puts 张三 in the overview, which lists only members that bought.
        MemberApi.addConsumption(id, 1000);
        // The coupon's 1000 shows as ￥10.00 in the coupon list.
        String coupon = MemberApi.giveCoupon(id, "十元券", 1000, "2099-12-31");
        String latte = MemberApi.addItem(merchantID, "拿铁", "28.00", null);
        final ConsumeManageActivity manage = tile(R.id.hrt_home_ll_consume, ConsumeManageActivity.class);
        waitShows(manage, "张三");
        tapRow(manage, "张三");
        final ConsumeActivity consume = next(manage, ConsumeActivity.class);
        waitShows(consume, "会员手机：13811112222");

        // No amount is typed yet, so the screen must refuse.
        click(consume, R.id.btn_confirm_consume);
        assertEquals("消费金额不能为空", ShadowToast.getTextOfLatestToast());
        click(consume, R.id.btn_change_project); // goods, but no staff member
        DisplayGoodsActivity goods = next(consume, DisplayGoodsActivity.class);
        waitShows(goods, "拿铁");
        rowView(goods, "拿铁").findViewById(R.id.cb_select_member).performClick();
        click(goods, R.id.bt_confirm);
        // Hands the picked goods back to the checkout screen, as the system would when the goods
        // screen closes.
        shadowOf(consume).receiveResult(goods.getIntent(), shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        // 50 is typed with the ￥10.00 coupon picked, so the pay is 50.00 − 10.00 = 40.00, kept as
        // 4000.
        type(consume, R.id.et_consme_amount, "50");
        click(consume, R.id.rl_coupon);
        CouponModeActivity coupons = next(consume, CouponModeActivity.class);
        tapRow(coupons, "￥10.00");
        click(coupons, R.id.btn_confirm_voucher);
        // Hands the picked coupon back to the checkout screen the same way.
        shadowOf(consume).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(),
                shadowOf(coupons).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle(); // the screen works out the amount to pay
        click(consume, R.id.btn_confirm_consume);
        // Confirms the checkout in the dialog the screen opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the checkout", consume::isFinishing, 20);
        assertEquals(consume.getString(R.string.consumption_success), ShadowToast.getTextOfLatestToast());
        // Index 0 is the seeded consumption, so the checkout is at index 1.
        MemberApi.Consumption last = MemberApi.consumptions().get(1);
        assertEquals(4000, last.pay);
        assertEquals(coupon, last.couponID);
        assertEquals(Arrays.asList(latte), last.items);
        // The points are 50, the amount typed, not the 40 paid.
        assertEquals(50, MemberApi.member(id).points);
    }

    /** A non-member's checkout of picked goods; it shows in the flow list. */
    @Test
    public void nonMemberCheckout() throws Exception {
        // 28.00 + 15.50 = 43.50, asserted below as a pay of 4350 and shown as 43.5.
        MemberApi.addItem(merchantID, "拿铁", "28.00", null);
        MemberApi.addItem(merchantID, "蛋糕", "15.50", null);
        ConsumeManageActivity manage = tile(R.id.hrt_home_ll_consume, ConsumeManageActivity.class);
        click(manage, R.id.non_member);
        final NonMemberConsumeActivity non = next(manage, NonMemberConsumeActivity.class);
        // No goods are picked yet, so the checkout must be refused.
        click(non, R.id.btn_nonmember_consume);
        assertEquals("产品还未选择哦", ShadowToast.getTextOfLatestToast());

        assertEquals("选择消费商品", ((TextView) non.findViewById(R.id.btn_change_project)).getText().toString());
        click(non, R.id.btn_change_project);
        final DisplayGoodsActivity goods = next(non, DisplayGoodsActivity.class);
        waitShows(goods, "蛋糕");
        for (String name : new String[] {"拿铁", "蛋糕"}) {
            // Before it is ticked, each row's select control reads 选择.
            assertEquals("选择", ((TextView) rowView(goods, name).findViewById(R.id.cb_select_member)).getText().toString());
            rowView(goods, name).findViewById(R.id.cb_select_member).performClick();
        }
        click(goods, R.id.bt_confirm);
        shadowOf(non).receiveResult(goods.getIntent(), shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        click(non, R.id.btn_nonmember_consume);
        waitFor("the checkout", () -> MemberApi.consumptions().size() == 1, 20);
        assertEquals(4350, MemberApi.consumptions().get(0).pay);
        // A non-member's consumption carries an empty memberID.
        assertEquals("", MemberApi.consumptions().get(0).memberID);
        // the merchant's first non-member consumption shows its row at once
        waitFor("the reply", () -> non.getString(R.string.consumption_success).equals(ShadowToast.getTextOfLatestToast()), 20);
        // rowView matches a whole trimmed text, so some field in the row must read exactly 蛋糕....
        View row = rowView(non, "蛋糕...");
        assertEquals("43.5", ((TextView) row.findViewById(R.id.tv_consume_money)).getText().toString());
    }

    /** A tick does not pass to the goods a search puts in the ticked row. */
    @Test
    public void goodsSearchDropsTicks() throws Exception {
        MemberApi.addItem(merchantID, "拿铁", "28.00", null);
        MemberApi.addItem(merchantID, "蛋糕", "15.50", null);
        ConsumeManageActivity manage = tile(R.id.hrt_home_ll_consume, ConsumeManageActivity.class);
        click(manage, R.id.non_member);
        NonMemberConsumeActivity non = next(manage, NonMemberConsumeActivity.class);
        click(non, R.id.btn_change_project);
        final DisplayGoodsActivity goods = next(non, DisplayGoodsActivity.class);
        waitShows(goods, "拿铁", "蛋糕");
        rowView(goods, "拿铁").findViewById(R.id.cb_select_member).performClick(); // the first row
        // Searching for 蛋糕 leaves one row, so 蛋糕 now sits in the row where 拿铁 was ticked.
        type(goods, R.id.et_goods_code, "蛋糕");
        click(goods, R.id.ib_search);
        waitFor("the search's answer", () -> !texts(goods).contains("拿铁"), 20);
        click(goods, R.id.bt_confirm);
        // The selectMember extra must be empty: the tick on 拿铁 went with it, and 蛋糕 was never
        // ticked.
        assertTrue(shadowOf(goods).getResultIntent().getParcelableArrayListExtra("selectMember").isEmpty());
    }

    /** The member reviews with their counts; one gets a reply, another is deleted. */
    @Test
    public void memberReviews() throws Exception {
        String id = MemberApi.addMember(merchantID, "13811112222", "张三", "", 0);
        // Two consumptions give two comments, so each list count must read 2.
        String good = MemberApi.addConsumption(id, 3500);
        String bad = MemberApi.addConsumption(id, 1200);
        ExtraApi.addComment(merchantID, good, "张三", "服务很好");
        ExtraApi.addComment(merchantID, bad, "张三", "上菜太慢");
        SetupActivity setup = setup();
        click(setup, R.id.ll_member_comment);
        final CommentActivity comments = next(setup, CommentActivity.class);
        // 上菜太慢 is listed although it was added last, since the newest comment comes first.
        waitShows(comments, "今日评论：2", "全部评论：2", "上菜太慢"); // the newest first

        rowView(comments, "上菜太慢").findViewById(R.id.btn_item_comment_delete).performClick();
        // hasComment turns false once the platform has deleted the comment.
        waitFor("the deletion", () -> !MemberApi.hasComment(bad), 20);
        waitShows(comments, "服务很好");
        View row = rowView(comments, "服务很好");
        // The reply button opens the reply input inside this row.
        row.findViewById(R.id.ib_comment_reply).performClick();
        ((TextView) row.findViewById(R.id.et_item_comment_content)).setText("谢谢夸奖");
        row.findViewById(R.id.btn_item_comment_send).performClick();
        waitFor("the reply", () -> MemberApi.replies(good).contains("谢谢夸奖"), 20);
    }

    /** With no reviews yet the screen says there are none. */
    @Test
    public void noMemberReviews() throws Exception {
        SetupActivity setup = setup();
        click(setup, R.id.ll_member_comment);
        waitShows(next(setup, CommentActivity.class), "评论暂无数据");
    }

    /** The member record's three tabs: 消费信息, 会员信息, 积分信息. */
    private static final int[] RECORD_TABS =
            {R.id.hrt_querymem_bt_consumeinfo, R.id.hrt_querymem_bt_meminfo, R.id.hrt_querymem_bt_pointinfo};

    /** The row's three fields sit side by side, each under its column of the header row. */
    private static void underColumns(Activity record, View row, int... fields) {
        // fields[i] is checked against columns[i], so exactly three fields are expected, in the
        // header's order.
        int[] columns = {R.id.hrt_querymem_tv_amount, R.id.hrt_querymem_tv_name, R.id.hrt_querymem_tv_cosumetime};
        for (int i = 0; i < 3; i++) {
            View column = record.findViewById(columns[i]), field = row.findViewById(fields[i]);
            int[] c = new int[2], f = new int[2];
            column.getLocationOnScreen(c);
            field.getLocationOnScreen(f);
            // The field's centre must fall in the column's span: a column at x 0 and width 120
            // with a field at 10 and width 80 gives a centre of 50, which lies in [0, 120).
            assertTrue(c[0] <= f[0] + field.getWidth() / 2 && f[0] + field.getWidth() / 2 < c[0] + column.getWidth());
            // A shared top with the first field keeps the three fields on one line.
            assertEquals(row.findViewById(fields[0]).getTop(), field.getTop());
        }
    }

    /** Opens the member list from its tile and the named member's record. */
    private static MemberRecordActivity openMember(String name) throws Exception {
        final SearchMemberActivity search = tile(R.id.hrt_home_ll_querymem, SearchMemberActivity.class);
        // The record can only be opened once the list's answer holds the member.
        waitFor("the member list", () -> texts(search).contains(name), 20);
        tapRow(search, name);
        return next(search, MemberRecordActivity.class);
    }

    /** Scrolls the view into sight, as a user swipes the page up. */
    static void scrollTo(Activity a, int id) {
        View v = a.findViewById(id);
        // With immediate set to true, the parents scroll without animation; the idle then runs the
        // layout work this posts.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to show these texts (the server's answer is in). */
    static void waitShows(final Activity a, final String... wanted) throws Exception {
        try {
            waitFor(Arrays.toString(wanted), () -> texts(a).containsAll(Arrays.asList(wanted)), 20);
        } catch (AssertionError e) {
            // The texts on screen are added to the message, so a failed wait shows what was there
            // instead.
            throw new AssertionError(e.getMessage() + "; on screen: " + texts(a));
        }
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) {
        View row = rowView(a, text);
        // rowView returns direct children of a ListView, so the parent can be cast to one.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // performItemClick calls the list's item listener with the row's position and id, as a
        // real tap does.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The idle lets the work posted by the tap, such as starting the next screen, run before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row on screen that shows the text. */
    static View rowView(Activity a, String text) {
        // Only rows laid out at present are searched; the first match in tree order wins, and rows
        // scrolled out of sight are not found.
        for (ListView list : lists(a.getWindow().getDecorView())) {
            for (int c = 0; c < list.getChildCount(); c++) {
                if (contains(list.getChildAt(c), text)) {
                    return list.getChildAt(c);
                }
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /**
     * Collects the shown ListViews under v without searching inside a list's rows. A hidden
     * ListView is walked but adds nothing, since isShown is false for everything under it.
     */
    private static List<ListView> lists(View v) {
        List<ListView> out = new ArrayList<ListView>();
        if (v instanceof ListView && v.isShown()) {
            out.add((ListView) v);
        } else if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                out.addAll(lists(((ViewGroup) v).getChildAt(c)));
            }
        }
        return out;
    }

    private static boolean contains(View v, String text) {
        // This is an exact match after trim, so +35 does not match +350; any TextView counts,
        // buttons and edit fields included.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                if (contains(((ViewGroup) v).getChildAt(c), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Logs in, taps the HYB tab and the tile, and returns the screen the tile opens. */
    static <T extends Activity> T tile(int tileId, Class<T> screen) throws Exception {
        // Each call logs in again from a fresh launch and then opens the tile.
        MainActivity main = home();
        click(main, tileId);
        return next(main, screen);
    }

    /** Logs in and opens the setup screen from the HYB home's top-right menu. */
    static SetupActivity setup() throws Exception {
        MainActivity main = home();
        // The setup screen is reached in two steps: the top-right menu first, then its user entry.
        click(main, R.id.hrt_setting);
        ActivityMemberTopRightDialog menu = next(main, ActivityMemberTopRightDialog.class);
        click(menu, R.id.ll_user);
        return next(menu, SetupActivity.class);
    }

    /** Logs in and taps the HYB tab. */
    static MainActivity home() throws Exception {
        // Launches the app and logs in as the merchant that setUp registered.
        MainActivity main = Screens.logIn(Screens.launch(), PHONE, PASSWORD);
        // The member tiles are reached only after the HYB tab is tapped.
        click(main, R.id.rl_hyb);
        return main;
    }
}
