/*
 * Robolectric tests that log in as a merchant seeded in the stub servers, open the value-card tab
 * and drive its screens: card making, issuing, recharge, consumption, locking, reports, the hui
 * order lists and the settings screen. Each test seeds members, cards or orders through the stub
 * APIs, navigates with home() or open(), then checks both the texts on screen and the records the
 * stubs hold afterwards. Dialogs are answered through ShadowAlertDialog and confirm(), and after
 * each tap the main looper is idled so posted work runs before the next step. Lists are read
 * through their adapters via list(), rows() and rowsShown(), and settled() inspects Volley's queue
 * to tell when every request has been answered.
 */
package com.braridex.valuecard;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.member.activity.FindActivity;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.activity.ObjectActivity;
import com.braridex.member.fragment.CouponJobTest;
import com.braridex.member.fragment.TransFlowActivity;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.volley.VolleySingleton;
import com.braridex.stub.ExtraApi;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.ValueCardApi;
import com.braridex.support.Screens;
import com.braridex.valuecard.activity.UpdateHuiBalance;
import com.braridex.valuecard.activity.ValueCardConsumeMultiActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import com.braridex.valuecard.activity.BalanceDetailsActivity;
import com.braridex.valuecard.activity.DateRechargeActivity;
import com.braridex.valuecard.activity.MemberBalanceReport;
import com.braridex.valuecard.activity.ValueCardMakeActivity;
import com.braridex.valuecard.activity.ValueHuiCardChargeReport;
import com.braridex.valuecard.activity.ValueCardHuiPay;
import com.braridex.valuecard.activity.ValueCardReportFormActivity;
import com.braridex.valuecard.activity.ValueCardSetUp;
import com.braridex.valuecard.activity.MenuDetailActivity;
import com.braridex.valuecard.activity.TimeRechargeActivity;
import com.braridex.valuecard.activity.VcActiveCardListActivity;
import com.braridex.valuecard.activity.VcCardConsumeActivity;
import com.braridex.valuecard.activity.VcConsumeActivity;
import com.braridex.valuecard.activity.VcLockCardActivity;
import com.braridex.valuecard.activity.VcRechargeActivity;
import com.braridex.valuecard.activity.WeekRechargeFormActivity;
import com.braridex.valuecard.adapter.MemberHuiorderAdapter;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Value cards: from the value-card tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ValueCardJobTest {

    private static final String PHONE = "13900139201";
    private static final String PASSWORD = "pw123456";
    /**
     * Set in setUp for each test; the stub records for members, cards and orders are keyed by it.
     */
    private String merchantID;

    @Before
    public void setUp() throws Exception {
        // Starts the stub servers and adds the merchant each test logs in as. addMerchant returns
        // the id that later stub calls use.
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "储值卡商户", null);
    }

    /** A card production order is sent with its picture (the default one when none is chosen). */
    @Test
    public void orderCardProduction() throws Exception {
        makeCards(home(), "会员金卡", "500", "100", false);
        // The only card order the stub has received.
        JsonObject order = ExtraApi.cardOrders().get(0);
        assertEquals("会员金卡", order.get("typeName").getAsString());
        // The class picked as item 2 of the class dialog in makeCards arrives as "2".
        assertEquals("2", order.get("cardClass").getAsString());
        assertEquals("500", order.get("preFillValue").getAsString());
        assertEquals("100", order.get("count").getAsString());
        // pickDate's month is zero-based: 2030, 5, 30 is sent as June 30.
        assertEquals("2030-06-30", order.get("expireDate").getAsString());
        assertEquals(merchantID, order.get("merId").getAsString());
        // picUrl names a file the merchant stub stored; a non-empty file shows a picture was
        // uploaded even though the test chose none.
        assertTrue(MerchantServer.file(order.get("picUrl").getAsString()).length > 0);
    }

    /** A value-card item is saved with the price typed on its form as its native price. */
    @Test
    public void addCardItem() throws Exception {
        home();
        // The item form is built directly rather than reached through a tile; home() still logged
        // in first.
        ObjectActivity item = Robolectric.buildActivity(ObjectActivity.class).setup().get();
        type(item, R.id.et_name, "洗车");
        type(item, R.id.et_object_price, "25");
        type(item, R.id.et_object_see, "普通洗车一次");
        click(item, R.id.bt_object_save);
        waitFor("the item saved", () -> ShadowToast.showedToast("保存成功"), 20);
        JsonObject saved = ExtraApi.vcItems().get(0);
        // The price typed is sent as itemNativePrice.
        assertEquals("25", saved.get("itemNativePrice").getAsString());
        // itemProfile arrives empty, although et_object_see was filled in.
        assertEquals("", saved.get("itemProfile").getAsString());
    }

    /** Orders cards on the 储值卡制作 screen: a count card (次卡) or an amount card, of the temporary class. */
    private static void makeCards(MainActivity main, String name, String value, String count, boolean times) throws Exception {
        click(main, R.id.ll_value_card_make);
        final ValueCardMakeActivity make = next(main, ValueCardMakeActivity.class);
        type(make, R.id.et_card_name, name);
        click(make, R.id.et_valuecard_class);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 临时卡
        type(make, R.id.et_card_pay, value);
        type(make, R.id.et_card_num, count);
        // times selects rb_ci_card for a count card; otherwise the card type is left as the screen
        // has it.
        if (times) {
            click(make, R.id.rb_ci_card);
        }
        CouponJobTest.pickDate(make, R.id.et_valuecard_endtime, 2030, 5, 30);
        // btn_head_right submits, and the positive button of the confirmation dialog sends the
        // order.
        click(make, R.id.btn_head_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read into a final local so the lambda can compare the toast text.
        final String saved = make.getString(R.string.save_success);
        waitFor("the order sent", () -> ShadowToast.showedToast(saved), 20);
    }

    /** Count cards made on 储值卡制作 are issued, one to each of two members, with their preset times. */
    @Test
    public void issueMadeCards() throws Exception {
        // Two members whose phones end in 7041 and 7052, so pickMember's search finds exactly one
        // each time.
        String a = MemberApi.addMember(merchantID, "13700137041", "钱一", null, 0);
        String b = MemberApi.addMember(merchantID, "13700137052", "孙二", null, 0);
        MainActivity main = home();
        // Two count cards worth 10 times each.
        makeCards(main, "洗车卡", "10", "2", true);
        click(main, R.id.value_card_active);
        final VcActiveCardListActivity issue = next(main, VcActiveCardListActivity.class);
        // The made cards' row shows the name, the times and the stock left.
        waitFor("the cards made", () -> texts(issue).containsAll(Arrays.asList("洗车卡", "10次", "2张")), 20);
        pickMember(issue, "7041", "钱一");
        tapRow(issue, R.id.lv_valuecard_list, "洗车卡");
        // Accepts the dialog the row tap opened, issuing one card to the chosen member.
        confirm();
        // Stock drops from 2张 to 1张, and after the second issue to 0张.
        waitFor("one card issued", () -> texts(issue).contains("1张"), 20);
        pickMember(issue, "7052", "孙二");
        tapRow(issue, R.id.lv_valuecard_list, "洗车卡");
        confirm();
        waitFor("both cards issued", () -> texts(issue).contains("0张"), 20);
        // Each member's first card carries the preset 10 times.
        assertEquals(10, ValueCardApi.cardsOf(a).get(0).balance.intValue());
        assertEquals(10, ValueCardApi.cardsOf(b).get(0).balance.intValue());
    }

    /** A member's card is recharged by the amount entered on it (yuan with fen). */
    @Test
    public void rechargeCard() throws Exception {
        // The fourth argument "0" gives a card shown in 元 and "1" one shown in 次, as
        // consumeSeveralCards checks. This is an amount card holding 100.
        String card = ValueCardApi.addCard(merchantID, MemberApi.addMember(merchantID, "13700137061", "郑四", null, 0), "金卡", "0", 100);
        final VcRechargeActivity recharge = open(R.id.value_card_recharge, VcRechargeActivity.class);
        pickMember(recharge, "7061", "郑四");
        // 100元 appears once the member's cards have loaded.
        waitFor("the member's card", () -> texts(recharge).contains("100元"), 20);
        enter(recharge, "金卡", "12.50");
        // 100 + 12.50 = 112.50.
        waitFor("the new balance", () -> texts(recharge).contains("112.50元"), 20);
        // toPlainString keeps both decimals, so 112.50 is compared as written.
        assertEquals("112.50", ValueCardApi.card(card).balance.toPlainString());
    }

    /** A member's cards are consumed together, each by the amount (yuan with fen) or times entered on it. */
    @Test
    public void consumeSeveralCards() throws Exception {
        String member = MemberApi.addMember(merchantID, "13700137051", "周三", null, 0);
        String money = ValueCardApi.addCard(merchantID, member, "金卡", "0", 100);
        // A count card with 10 times.
        String times = ValueCardApi.addCard(merchantID, member, "次卡", "1", 10);
        final VcConsumeActivity consume = open(R.id.value_card_consume, VcConsumeActivity.class);
        pickMember(consume, "7051", "周三");
        waitFor("the member's cards", () -> texts(consume).containsAll(Arrays.asList("100元", "10次")), 20);
        enter(consume, "金卡", "12.50");
        enter(consume, "次卡", "2");
        click(consume, R.id.btn_vc_submit);
        // Both cards are consumed in one submit: 100 − 12.50 = 87.50 元 and 10 − 2 = 8 次.
        waitFor("the new balances", () -> texts(consume).containsAll(Arrays.asList("87.50元", "8次")), 20);
        assertEquals("87.50", ValueCardApi.card(money).balance.toPlainString());
        assertEquals(8, ValueCardApi.card(times).balance.intValue());
        // the phone search of the several-card screen: a phone without cards leaves no card of the one before
        final ValueCardConsumeMultiActivity multi = Robolectric.buildActivity(ValueCardConsumeMultiActivity.class).setup().get();
        type(multi, R.id.et_phone, "13700137051");
        click(multi, R.id.btn_search);
        waitFor("the member's cards", () -> texts(multi).containsAll(Arrays.asList("金卡", "次卡")), 20);
        type(multi, R.id.et_phone, "13700137059");
        click(multi, R.id.btn_search);
        // rows() counts data rows only, so the list's header does not keep the count above 0.
        waitFor("no card listed", () -> rows(list(multi, R.id.lv_value_card_list)) == 0, 20);
    }

    /** Several-card screen: a card picked on the first page is consumed after the next page loaded. */
    @Test
    public void consumeCardOfFirstPage() throws Exception {
        String member = MemberApi.addMember(merchantID, "13700137091", "吴九", null, 0);
        // Eleven cards of 100 each, 1100 in all, one more than the first page of ten.
        for (int i = 0; i < 11; i++) {
            ValueCardApi.addCard(merchantID, member, "金卡" + i, "0", 100);
        }
        home();
        final ValueCardConsumeMultiActivity multi = Robolectric.buildActivity(ValueCardConsumeMultiActivity.class).setup().get();
        type(multi, R.id.et_phone, "13700137091");
        click(multi, R.id.btn_search);
        ListView cards = list(multi, R.id.lv_value_card_list);
        // Waits for the first ten rows; scrolling to the end loads the next page, and the eleventh
        // row then appears.
        Screens.rows(cards, 10);
        Screens.scrollToEnd(cards);
        Screens.rows(cards, 11);
        for (String amount : new String[] {".", "10"}) { // a lone point is refused
            // Each pass taps position 0, reopening the amount dialog for the same card.
            cards.performItemClick(null, 0, 0);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(d).getView()).setText(amount);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idles so the dialog's handling finishes before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
        }
        click(multi, R.id.btn_get_code);
        // The consume needs the SMS code the merchant stub recorded for the member's phone.
        waitFor("the code", () -> MerchantServer.lastSmsCode("13700137091") != null, 20);
        type(multi, R.id.et_code, MerchantServer.lastSmsCode("13700137091"));
        click(multi, R.id.btn_consume);
        waitFor("the card consumed", multi::isFinishing, 20);
        int left = 0;
        for (ValueCardApi.Card c : ValueCardApi.cardsOf(member)) {
            left += c.balance.intValue();
        }
        // 1100 − 10 = 1090, so only the 10 from the second pass was taken and the lone point took
        // nothing.
        assertEquals(1090, left);
    }

    /** A card found by its number is consumed, and the balance shown drops. */
    @Test
    public void consumeOneCardByNumber() throws Exception {
        String card = ValueCardApi.addCard(merchantID, MemberApi.addMember(merchantID, "13700137071", "王七", null, 0), "金卡", "0", 100);
        final VcCardConsumeActivity consume = open(R.id.value_card_single_consume, VcCardConsumeActivity.class);
        // The card is looked up by its code, with no member chosen.
        type(consume, R.id.et_card_no, ValueCardApi.card(card).cardCode);
        click(consume, R.id.btn_query);
        // texts are joined into one string, so the substring match finds the balance inside a
        // longer label.
        waitFor("the card", () -> texts(consume).toString().contains("余额: 100元"), 20);
        type(consume, R.id.et_amount, "12.50");
        click(consume, R.id.btn_vc_submit);
        // 100 − 12.50 = 87.50.
        waitFor("the new balance", () -> texts(consume).toString().contains("余额: 87.50元"), 20);
        assertEquals("87.50", ValueCardApi.card(card).balance.toPlainString());
    }

    /** The platform refuses to consume a locked card; once unlocked it is consumed. */
    @Test
    public void lockedCardIsNotConsumed() throws Exception {
        String card = ValueCardApi.addCard(merchantID, MemberApi.addMember(merchantID, "13700137081", "冯八", null, 0), "金卡", "0", 100);
        MainActivity main = home();
        click(main, R.id.value_card_lock);
        // This lock screen stays open through the consume step and is used again at the end.
        final VcLockCardActivity lock = next(main, VcLockCardActivity.class);
        type(lock, R.id.et_card_no, ValueCardApi.card(card).cardCode);
        click(lock, R.id.btn_query);
        // The card's status reads 正常 once the query is answered.
        waitFor("the card", () -> texts(lock).toString().contains("状态: 正常"), 20);
        click(lock, R.id.btn_vc_lock);
        waitFor("the card locked", () -> texts(lock).toString().contains("状态: 已锁定"), 20);

        // main is still the home activity, so the consume tile opens a second screen while the
        // lock screen is alive.
        click(main, R.id.value_card_consume);
        final VcConsumeActivity consume = next(main, VcConsumeActivity.class);
        pickMember(consume, "7081", "冯八");
        waitFor("the member's card", () -> texts(consume).contains("100元"), 20);
        enter(consume, "金卡", "10");
        click(consume, R.id.btn_vc_submit);
        waitFor("the refusal", () -> ShadowToast.showedToast("该储值卡已锁定"), 20);
        // The refused consume left the balance at 100.
        assertEquals(100, ValueCardApi.card(card).balance.intValue());

        click(lock, R.id.btn_vc_unlock);
        waitFor("the card unlocked", () -> texts(lock).toString().contains("状态: 正常"), 20);
        // The same consume screen is submitted again without re-entering the amount, since its
        // entry of 10 was kept; 100 − 10 = 90.
        click(consume, R.id.btn_vc_submit);
        waitFor("the new balance", () -> texts(consume).contains("90元"), 20);
    }

    /** Chooses a member on the member search that 选择会员 opens (found by the phone's last digits). */
    private static void pickMember(Activity screen, String digits, String name) throws Exception {
        // Opens the member search from the screen's 选择会员 button.
        click(screen, R.id.btn_select_member);
        final FindActivity find = next(screen, FindActivity.class);
        type(find, R.id.et_member_code, digits);
        click(find, R.id.ib_search);
        // Waits for exactly one matching row, so the digits must single out the member.
        waitFor("the member", () -> texts(find).contains(name) && rows(list(find, R.id.lv_data)) == 1, 20);
        tapRow(find, R.id.lv_data, name);
        // Robolectric does not hand the search screen's result back by itself. Its result code and
        // intent are delivered to screen, with find's own intent as the request.
        shadowOf(screen).receiveResult(find.getIntent(), shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        // Idling runs the screen's result handling, which loads the member's cards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a card row and enters the amount in the dialog it opens. */
    private static void enter(Activity a, String card, String amount) {
        tapRow(a, R.id.lv_valuecard_list, card);
        // The amount dialog's content view is itself the EditText.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(amount);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the positive button posted runs before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the list that shows the text. */
    private static void tapRow(Activity a, int id, String text) {
        // list() unwraps a pull-to-refresh list to its inner ListView.
        ListView list = list(a, id);
        // Only views currently attached as children are searched, so a row scrolled out of view is
        // not found.
        for (int c = 0; c < list.getChildCount(); c++) {
            if (shows(list.getChildAt(c), text)) {
                // First visible position plus child index gives the adapter position: with
                // position 3 first on screen, child 2 is position 5.
                int position = list.getFirstVisiblePosition() + c;
                list.performItemClick(list.getChildAt(c), position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No visible row contains the text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search of v and its descendants for a TextView (EditText included) whose text
     * contains text as a substring.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** A preset value over 50000 is refused before anything is sent. */
    @Test
    public void cardOrderValueLimit() throws Exception {
        ValueCardMakeActivity make = open(R.id.ll_value_card_make, ValueCardMakeActivity.class);
        type(make, R.id.et_card_name, "会员金卡");
        // 50001 is one above the limit.
        type(make, R.id.et_card_pay, "50001");
        type(make, R.id.et_card_num, "1");
        CouponJobTest.pickDate(make, R.id.et_valuecard_endtime, 2030, 5, 30);
        click(make, R.id.btn_head_right);
        // The toast is read right after the tap with no waiting, so the limit is checked before
        // anything is sent.
        assertEquals("最大金额不能大于50000", ShadowToast.getTextOfLatestToast());
        // No order reached the stub.
        assertTrue(ExtraApi.cardOrders().isEmpty());
    }

    /** The card transactions of the merchant's cards are listed, newest first, in yuan or times by the card. */
    @Test
    public void transactionFlowListsCardTransactions() throws Exception {
        String member = MemberApi.addMember(merchantID, "13700137002", "李四", null, 0);
        String first = ValueCardApi.addCard(merchantID, member, "金卡", "0", 100);
        String second = ValueCardApi.addCard(merchantID, member, "次卡", "1", 5);

        TransFlowActivity flow = open(R.id.value_card_trans_flow, TransFlowActivity.class);
        final ListView list = list(flow, R.id.lv_query_consume_data);
        // Two transactions, one for each card's activation (激活).
        waitFor("the transactions", () -> list.getAdapter() != null && rows(list) == 2, 20);
        String shown = texts(flow).toString();
        String code2 = ValueCardApi.card(second).cardCode;
        String code1 = ValueCardApi.card(first).cardCode;
        // newest first, the card number masked, the type by its name
        assertTrue(shown, shown.indexOf(code2.substring(code2.length() - 4)) < shown.indexOf(code1.substring(code1.length() - 4)));
        // Masked form: the first six digits, ****, the last four.
        assertTrue(shown, shown.contains(code1.substring(0, 6) + "****" + code1.substring(code1.length() - 4)));
        assertTrue(shown, shown.contains("激活"));
        // The amount card is shown in 元, the count card in 次.
        assertTrue(shown, shown.contains("100元") && shown.contains("5次"));
    }

    /**
     * The recharge reports by date, by the last seven days and by hour show the amount cards' recharged total
     * (a count card's times are left out); the consume report by date has none.
     */
    @Test
    public void rechargeReports() throws Exception {
        String member = MemberApi.addMember(merchantID, "13700137007", "吴九", null, 0);
        // An amount card starting at 0; recharges of 200 and 50 bring it to 250.
        String card = ValueCardApi.addCard(merchantID, member, "金卡", "0", 0);
        ValueCardApi.recharge(card, 200);
        ValueCardApi.recharge(card, 50);
        // A count card recharged 3 times; counted as money, it would lift the maxima below to 253.
        ValueCardApi.recharge(ValueCardApi.addCard(merchantID, member, "次卡", "1", 0), 3);

        ValueCardReportFormActivity reports = open(R.id.value_card_report, ValueCardReportFormActivity.class);
        // reportRow finds the menu row by its icon, date_consume here, not by its position.
        final DateRechargeActivity report = fromReports(reports, DateRechargeActivity.class, reportRow(reports, R.drawable.valuecard_report_forms_date_consume));
        Calendar today = Calendar.getInstance();
        // a range from last December to next December (the screen writes months unpadded, e.g. 2026-3-1)
        CouponJobTest.pickDate(report, R.id.et_starttime, today.get(Calendar.YEAR) - 1, 11, 1);
        // Month 11 is December, zero-based, so the range runs from December 1 of last year to
        // December 31 of next year.
        CouponJobTest.pickDate(report, R.id.et_endtime, today.get(Calendar.YEAR) + 1, 11, 31);
        click(report, R.id.btn_submit);
        final BarChart chart = (BarChart) shown(report, R.id.spread_pie_chart);
        waitFor("the chart", () -> chart.getData() != null, 20);
        // A single bar labelled with today's date in yyyy-MM-dd, since every recharge happened
        // today.
        assertEquals(java.util.Collections.singletonList(new java.text.SimpleDateFormat("yyyy-MM-dd").format(today.getTime())),
                chart.getData().getXVals());
        // 200 + 50 = 250 is the tallest bar.
        assertEquals(250f, chart.getData().getYMax(), 0.001f);

        final BarChart week = (BarChart) shown(fromReports(reports, WeekRechargeFormActivity.class,
                reportRow(reports, R.drawable.valuecard_report_forms_week_consume)), R.id.bar_chart);
        waitFor("the week's chart", () -> week.getData() != null, 20);
        // Seven days on the x axis, and the highest bar is still 250.
        assertEquals(7, week.getData().getXValCount());
        assertEquals(250f, week.getData().getYMax(), 0.001f);
        final BarChart hours = (BarChart) shown(fromReports(reports, TimeRechargeActivity.class,
                reportRow(reports, R.drawable.valuecard_report_forms_time_consume)), R.id.bar_chart);
        waitFor("the hours' chart", () -> hours.getData() != null, 20);
        // A single x value holds both recharges.
        assertEquals(1, hours.getData().getXValCount());
        assertEquals(250f, hours.getData().getYMax(), 0.001f);

        // The row with the date_recharge icon also opens a DateRechargeActivity, and with no
        // further input it toasts 暂无数据.
        fromReports(reports, DateRechargeActivity.class, reportRow(reports, R.drawable.valuecard_report_forms_date_recharge));
        waitFor("no consumption", () -> ShadowToast.showedToast("暂无数据"), 20);
    }

    /** Taps the report menu's row with this icon and returns the screen it opens. */
    private static <T extends Activity> T fromReports(ValueCardReportFormActivity reports, Class<T> screen, int row) {
        // The report menu, whose adapter items are drawable ids.
        ListView menu = (ListView) shown(reports, R.id.lv_report);
        // The child view is taken relative to the first visible position, and the row is passed as
        // both position and id.
        menu.performItemClick(menu.getChildAt(row - menu.getFirstVisiblePosition()), row, row);
        return Screens.next(reports, screen);
    }

    /**
     * Scans the adapter items, Integer drawable ids, until one equals icon, and returns its index;
     * an icon at item 2 returns 2.
     */
    private static int reportRow(ValueCardReportFormActivity reports, int icon) {
        ListView menu = (ListView) shown(reports, R.id.lv_report);
        int row = 0;
        while ((Integer) menu.getAdapter().getItem(row) != icon) {
            row++;
        }
        return row;
    }

    /** The member balance report lists the members' cards, finds one member by phone and opens a card's transactions. */
    @Test
    public void memberBalanceReport() throws Exception {
        String a = MemberApi.addMember(merchantID, "13700137005", "王五", null, 0);
        String b = MemberApi.addMember(merchantID, "13700137006", "赵六", null, 0);
        // Two members with one card each, so the report starts with two rows.
        ValueCardApi.addCard(merchantID, a, "金卡", "0", 300);
        String silver = ValueCardApi.addCard(merchantID, b, "银卡", "0", 80);

        ValueCardReportFormActivity reports = open(R.id.value_card_report, ValueCardReportFormActivity.class);
        final MemberBalanceReport balances = fromReports(reports, MemberBalanceReport.class,
                reportRow(reports, R.drawable.valuecard_report_forms_member_balance));
        waitFor("every card", () -> rowsShown(balances, R.id.lv_member_balance_data) == 2, 20);
        // The search field asks for a card number.
        assertEquals("请输入卡号", ((EditText) shown(balances, R.id.et_member_code)).getHint().toString());
        // The silver card's code narrows the list to one row.
        type(balances, R.id.et_member_code, ValueCardApi.card(silver).cardCode);
        assertTrue("the search button's word", texts(balances).contains("搜索"));
        click(balances, R.id.ib_search);
        waitFor("the member's card", () -> rowsShown(balances, R.id.lv_member_balance_data) == 1, 20);
        String shown = texts(balances).toString();
        // The gold card must be gone from the texts.
        assertTrue(shown, shown.contains("银卡") && shown.contains("80元") && !shown.contains("金卡"));
        tapRow(balances, R.id.lv_member_balance_data, "银卡");
        final BalanceDetailsActivity details = next(balances, BalanceDetailsActivity.class);
        // The details list the issue as "发卡  80元", with two spaces.
        waitFor("the card's transactions", () -> texts(details).toString().contains("发卡  80元"), 20);
        // The details also show the card's full number.
        assertTrue(texts(details).contains("卡号: " + ValueCardApi.card(silver).cardCode));
    }

    /** Rows of a list on screen, or -1 while it is hidden or has no adapter. */
    private static int rowsShown(Activity a, int id) {
        // An AssertionError out of list() is counted as not shown, so waitFor keeps polling
        // instead of failing on the first try.
        try {
            ListView l = list(a, id);
            return l.getAdapter() == null ? -1 : rows(l);
        } catch (AssertionError notShown) {
            return -1;
        }
    }

    /**
     * The hui-card recharge report lists the merchant's top-ups (made on the hui balance screen first), and
     * refuses a range that ends before it starts.
     */
    @Test
    public void huiRechargeReport() throws Exception {
        // Registers the merchant as a hui merchant with card 6200001234 and balance 100.00.
        ExtraApi.setHuiMerchant(merchantID, "6200001234", "100.00");
        MainActivity main = home();
        click(main, R.id.value_card_setting);
        ValueCardSetUp setUp = Screens.next(main, ValueCardSetUp.class);
        click(setUp, R.id.rl_hui_recharge);
        final UpdateHuiBalance top = next(setUp, UpdateHuiBalance.class);
        // The card number appears in the field once the hui card query has been answered.
        waitFor("the hui card", () -> "6200001234".equals(((EditText) shown(top, R.id.et_huipay_num)).getText().toString()), 20);
        type(top, R.id.et_input_hui_pay, "50");
        click(top, R.id.btn_submit_recharge);
        // The top-up screen finishes after its submit is answered.
        waitFor("the top-up", () -> top.isFinishing(), 20);

        click(main, R.id.value_card_report);
        ValueCardReportFormActivity reports = Screens.next(main, ValueCardReportFormActivity.class);
        final ValueHuiCardChargeReport report = fromReports(reports, ValueHuiCardChargeReport.class,
                reportRow(reports, R.drawable.iv_valuecardhui_rechanrge));
        waitFor("the top-ups", () -> rowsShown(report, R.id.lv_hui_recharge) == 1, 20);
        // The single row carries the 50.00 top-up.
        assertTrue(texts(report).toString(), texts(report).toString().contains("50.00"));
        type(report, R.id.et_starttime, "2020-01-01"); // typed, not picked
        type(report, R.id.et_endtime, "2020-01-31");
        click(report, R.id.tv_hui_recharge_query);
        // The typed 2020 range is what the query uses, and no top-up falls in it.
        waitFor("no top-up in that range", () -> ShadowToast.showedToast("未查询到相关数据"), 20);

        // June 30 to June 1 of 2026, zero-based months: the end is before the start.
        CouponJobTest.pickDate(report, R.id.et_starttime, 2026, 5, 30);
        CouponJobTest.pickDate(report, R.id.et_endtime, 2026, 5, 1);
        click(report, R.id.tv_hui_recharge_query);
        // No waiting: the refusal toast is there right after the tap.
        assertEquals(report.getString(R.string.time_start_end), ShadowToast.getTextOfLatestToast());
    }

    /** A merchant that is not a hui merchant is told so and stays on the tab. */
    @Test
    public void huiPayNeedsHuiMerchant() throws Exception {
        final MainActivity main = home();
        click(main, R.id.value_card_hui_pay);
        // String.valueOf turns a missing toast into "null", so polling does not throw before the
        // answer comes.
        waitFor("the answer", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("惠买单储值卡由会员宝预付费"), 20);
        // Drains every activity the home screen started and checks that none is the hui pay
        // screen.
        for (Intent started = shadowOf(main).getNextStartedActivity(); started != null; started = shadowOf(main).getNextStartedActivity()) {
            assertFalse(ValueCardHuiPay.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** The user leaves the home screen while the hui-merchant query is on its way and the network is down. */
    @Test
    public void huiPayQueryFailingAfterLeaving() throws Exception {
        final LoginActivity login = Screens.launch();
        type(login, R.id.et_login_number, PHONE);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.btn_login);
        // A one-element array lets the lambda hand back the home intent.
        final Intent[] home = new Intent[1];
        // Polls the login screen's started activities, keeping the last MainActivity intent, until
        // one has appeared.
        waitFor("the home screen", () -> {
            for (Intent i = shadowOf(login).getNextStartedActivity(); i != null; i = shadowOf(login).getNextStartedActivity()) {
                if (MainActivity.class.getName().equals(i.getComponent().getClassName())) {
                    home[0] = i;
                }
            }
            return home[0] != null;
        }, 20);
        // The home screen is built from that intent under a controller kept here, so the test can
        // destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home[0]).setup();
        click(controller.get(), R.id.rl_value_card);
        final boolean[] done = new boolean[1];
        // Registered before the tap so the hui query's end is not missed; |= keeps the flag set
        // while other requests finish later.
        VolleySingleton.getInstance(controller.get()).getRequestQueue().addRequestFinishedListener(
                request -> done[0] |= request.getUrl().endsWith("/queryIsHuiShangHu.do"));
        // Stopping the merchant stub makes the query fail.
        MerchantServer.stop(); // the network is gone
        click(controller.get(), R.id.value_card_hui_pay);
        // The home screen is torn down while the query is still in flight.
        controller.pause().stop().destroy();
        // The test passes if the failed query is handled after the destroy without an exception.
        waitFor("the failed query", () -> done[0], 20);
    }

    /**
     * A hui merchant's member orders are listed with their totals, one is found by the last 4 digits of its
     * number, and its menu (the dishes handed in with the order) is shown; the HYB tab lists the HYB orders.
     */
    @Test
    public void huiOrderList() throws Exception {
        ExtraApi.setHuiMerchant(merchantID, "6200001234", "100.00");
        // A member order with amounts 58.00 and 52.20 and a menu of 2 宫保鸡丁 at 19.00 and 4 米饭 at
        // 5.00; addHuiOrder returns the order number.
        String food = ExtraApi.addHuiOrder(merchantID, false, "13700137011", "58.00", "52.20",
                new String[] {"宫保鸡丁", "2", "19.00"}, new String[] {"米饭", "4", "5.00"});
        ExtraApi.addHuiOrder(merchantID, false, "13700137012", "30.00", "27.00");
        // true makes this an HYB order, kept out of the member list.
        ExtraApi.addHuiOrder(merchantID, true, "13700137013", "80.00", "80.00");
        final ValueCardHuiPay pay = open(R.id.value_card_hui_pay, ValueCardHuiPay.class);
        // Two member rows; the HYB order is not among them.
        waitFor("the member orders", () -> rowsShown(pay, R.id.lv_member_hui_data) == 2, 20);
        assertEquals("2 笔", ((android.widget.TextView) shown(pay, R.id.tv_allcount)).getText().toString());
        // 52.20 + 27.00 = 79.20, the sum of the second amount of each member order.
        assertEquals("79.20 元", ((android.widget.TextView) shown(pay, R.id.tv_hybpay_all)).getText().toString());

        assertEquals("联系方式/订单号（后4位）", ((EditText) shown(pay, R.id.et_order_code)).getHint().toString());
        // The tail of the order number from index 16 on is typed as the search key.
        type(pay, R.id.et_order_code, food.substring(16));
        click(pay, R.id.add_dispaly_goods_integral);
        waitFor("the order found", () -> rowsShown(pay, R.id.lv_member_hui_data) == 1, 20);
        // The row is bound fresh from the app's adapter, and its menu link is clicked.
        orderRow(list(pay, R.id.lv_member_hui_data), 0).findViewById(R.id.tv_view_menu1).performClick();
        MenuDetailActivity menu = next(pay, MenuDetailActivity.class);
        String shown = texts(menu).toString();
        // Line totals 2 × 19.00 = 38.00 and 4 × 5.00 = 20.00 appear with the member's phone.
        assertTrue(shown, shown.contains("宫保鸡丁") && shown.contains("38.00") && shown.contains("米饭")
                && shown.contains("20.00") && shown.contains("13700137011"));

        // The HYB tab lists the one order created with true.
        click(pay, R.id.btn_hyb_oder);
        waitFor("the HYB orders", () -> rowsShown(pay, R.id.lv_member_hyb_data) == 1, 20);
        assertTrue(texts(pay).toString(), texts(pay).contains("13700137013"));
    }

    /** A refund of a paid member order is applied for (back to the HYB wallet), then cancelled. */
    @Test
    public void huiOrderRefundAndCancel() throws Exception {
        ExtraApi.setHuiMerchant(merchantID, "6200001234", "100.00");
        String no = ExtraApi.addHuiOrder(merchantID, false, "13700137021", "40.00", "36.00");
        final ValueCardHuiPay pay = open(R.id.value_card_hui_pay, ValueCardHuiPay.class);
        waitFor("the order", () -> rowsShown(pay, R.id.lv_member_hui_data) == 1, 20);
        final ListView list = list(pay, R.id.lv_member_hui_data);

        // Row 0's button must read 申请退款 before the refund.
        tapAndConfirm(list, "申请退款");
        confirm(); // 退至会员宝钱包
        // The adapter's first order reads 退款中 once the reply is handled; its listBean is read
        // directly.
        waitFor("the refund applied", () -> "退款中".equals(orders(list).listBean.get(0).getStatus()), 20);
        assertEquals("已申请退款", ShadowToast.getTextOfLatestToast());
        assertEquals("退款中", ExtraApi.huiOrder(no).get("status").getAsString());
        // refundType "0" is recorded for the wallet choice.
        assertEquals("0", ExtraApi.huiOrder(no).get("refundType").getAsString());

        // The same button now reads 取消退款.
        tapAndConfirm(list, "取消退款");
        waitFor("the refund cancelled", () -> "已付款".equals(orders(list).listBean.get(0).getStatus()), 20);
        assertEquals("已付款", ExtraApi.huiOrder(no).get("status").getAsString());
    }

    /** Taps the refund button of the first order (checking its label) and confirms the question. */
    private static void tapAndConfirm(ListView list, String label) {
        // The row is bound fresh from the adapter with no view to reuse, so its click acts on the
        // adapter's data for position 0, not on a view on screen.
        android.widget.TextView button = (android.widget.TextView) orderRow(list, 0).findViewById(R.id.tv_apply_rebate);
        assertEquals(label, button.getText().toString());
        button.performClick();
        // Idles so the question dialog exists before confirm() takes the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        confirm();
    }

    private static void confirm() {
        // The positive button of the most recently shown AlertDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the work the button's handler posted runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ticket of an HYB order is printed by the server. */
    @Test
    public void huiOrderPrintTicket() throws Exception {
        ExtraApi.setHuiMerchant(merchantID, "6200001234", "100.00");
        String no = ExtraApi.addHuiOrder(merchantID, true, "13700137031", "80.00", "80.00");
        final ValueCardHuiPay pay = open(R.id.value_card_hui_pay, ValueCardHuiPay.class);
        click(pay, R.id.btn_hyb_oder);
        waitFor("the HYB order", () -> rowsShown(pay, R.id.lv_member_hyb_data) == 1, 20);
        // The print link of the only HYB row.
        orderRow(list(pay, R.id.lv_member_hyb_data), 0).findViewById(R.id.tv_printTicket).performClick();
        waitFor("the ticket printed", () -> ShadowToast.showedToast("打印成功"), 20);
        // The stub marks the order as printed with "1".
        assertEquals("1", ExtraApi.huiOrder(no).get("printed").getAsString());
    }

    /** Row i of an order list as the app's adapter binds it. */
    private static View orderRow(ListView list, int i) {
        // i counts data rows only, because orders() returns the unwrapped adapter.
        return orders(list).getView(i, null, list);
    }

    private static MemberHuiorderAdapter orders(ListView list) {
        ListAdapter a = list.getAdapter();
        // ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are
        // added; the app's own adapter sits inside it.
        return (MemberHuiorderAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    /** The tip-call switch shows the server's state, and a change is kept for the next visit. */
    @Test
    public void tipCallSwitchIsKept() throws Exception {
        final ValueCardSetUp setUp = open(R.id.value_card_setting, ValueCardSetUp.class);
        final CompoundButton sw = (CompoundButton) shown(setUp, R.id.switch_notification);
        // the screen echoes each state it is shown back to the server: wait for that to end before the tap
        waitFor("the switch state (on)", () -> sw.isChecked() && settled(setUp), 20);
        sw.performClick();
        waitFor("the change sent", () -> settled(setUp), 20);
        // The tap turned the switch off.
        assertTrue(!sw.isChecked());

        // A second login and a new settings screen load the state from the server again.
        final ValueCardSetUp again = open(R.id.value_card_setting, ValueCardSetUp.class);
        final CompoundButton sw2 = (CompoundButton) shown(again, R.id.switch_notification);
        // Waits until the new screen's requests are all answered before reading the switch.
        waitFor("the server's answer", () -> settled(again), 20);
        assertTrue("the switch stays off", !sw2.isChecked());
    }

    /** True once every request the app queued has been answered and its answer handled. */
    private static boolean settled(Activity a) throws Exception {
        // mCurrentRequests is a private field of Volley's RequestQueue, reached by reflection; the
        // queue is the app's shared one from VolleySingleton.
        java.lang.reflect.Field f = com.android.volley.RequestQueue.class.getDeclaredField("mCurrentRequests");
        f.setAccessible(true);
        java.util.Set<?> pending = (java.util.Set<?>) f.get(com.braridex.member.volley.VolleySingleton.getInstance(a).getRequestQueue());
        // The set is read under its own lock, since requests are added and removed on other
        // threads.
        synchronized (pending) {
            return pending.isEmpty();
        }
    }

    /** The hui balance card is shown and topped up (with a gift amount). Reached through ValueCardSetUp. */
    @Test
    public void topUpHuiBalance() throws Exception {
        // The hui balance starts at 100.00.
        ExtraApi.setHuiMerchant(merchantID, "6200001234", "100.00");
        ValueCardSetUp setUp = open(R.id.value_card_setting, ValueCardSetUp.class);
        click(setUp, R.id.rl_hui_recharge);
        final UpdateHuiBalance top = next(setUp, UpdateHuiBalance.class);
        final EditText card = (EditText) shown(top, R.id.et_huipay_num);
        waitFor("the hui card", () -> "6200001234".equals(card.getText().toString()), 20);
        assertEquals("100.00", ((EditText) shown(top, R.id.et_huipay_balance)).getText().toString());
        assertEquals("请输入充值金额", ((EditText) shown(top, R.id.et_input_hui_pay)).getHint().toString());
        type(top, R.id.et_input_hui_pay, "50");
        // A gift of 5 on top of the 50 recharged.
        type(top, R.id.et_give_money, "5");
        click(top, R.id.btn_submit_recharge);
        waitFor("the top-up", () -> top.isFinishing(), 20);
        // The success toast is checked after the screen has finished.
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());

        click(setUp, R.id.rl_hui_recharge);
        final UpdateHuiBalance again = next(setUp, UpdateHuiBalance.class);
        final EditText balance = (EditText) shown(again, R.id.et_huipay_balance);
        // 100.00 + 50 + 5 = 155.00 on the next visit.
        waitFor("the new balance", () -> "155.00".equals(balance.getText().toString()), 20);
    }

    /**
     * For a PullToRefreshListView, getRefreshableView returns the inner ListView; any other view
     * is cast directly.
     */
    static ListView list(Activity a, int id) {
        View v = shown(a, id);
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    /**
     * Data rows only: 4 adapter entries with one header give 3.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Each call logs in afresh, taps a tile of the value-card tab and returns the screen started
     * from home.
     */
    private <T extends Activity> T open(int tile, Class<T> screen) throws Exception {
        MainActivity main = home();
        click(main, tile);
        return Screens.next(main, screen);
    }

    /** Logs in and shows the value-card tab. */
    private static MainActivity home() throws Exception {
        MainActivity main = logIn();
        click(main, R.id.rl_value_card);
        return main;
    }

    /**
     * Starts the app and logs in with this class's phone and password.
     */
    private static MainActivity logIn() throws Exception {
        return Screens.logIn(Screens.launch(), PHONE, PASSWORD);
    }
}
