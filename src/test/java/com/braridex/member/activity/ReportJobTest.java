/*
 * Opens each report reached from the data screen of the HYB tab and checks its figures against
 * data seeded on the stub servers. setUp adds one merchant and one member born on today's month
 * and day, with consumptions of 1250 and 750, which the reports show as 2 consumptions and 20.0元.
 * row logs in through home, then goes HYB tab → data screen → the given row and returns the opened
 * screen. The static helpers home, setup, sees and tapRow are shared with other tests, such as
 * QuitJobTest's Setup path.
 */
package com.braridex.member.activity;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.activity.SettingDialogActivity;
import com.braridex.member.fragment.CouponJobTest;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.stub.ExtraApi;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;
import com.braridex.valuecard.activity.ExchangeStreamActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Reports: HYB tab → 会员管理数据统计 → DataActivity's rows, against the replacement platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ReportJobTest {

    static final String PHONE = "13900139021";
    static final String PASSWORD = "pw123456";
    private String merchantID;
    /**
     * The seeded member, whose birthday and consumptions the report figures depend on.
     */
    private String memberID;

    @Before
    public void setUp() {
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "数据商户", null);
        // A birthday on today's month and day puts this member in today's birthday reminders.
        memberID = MemberApi.addMember(merchantID, "13811110001", "王五", "1990-" + new SimpleDateFormat("MM-dd").format(new Date()), 0);
        MemberApi.addConsumption(memberID, 1250);
        MemberApi.addConsumption(memberID, 750);
    }

    /** Today's figures. */
    @Test
    public void todayData() throws Exception {
        final TodayDataActivity today = row(R.id.hrt_data_todaydata, TodayDataActivity.class);
        // 1250 + 750 = 2000, shown as 20.0元; the wait is needed because the figures load after the
        // screen opens.
        waitFor("today's figures", () -> texts(today).contains("20.0元"), 20);
        assertEquals("2", text(today, R.id.hrt_data_todaydata_tv_consumecount));
        // The one member added today in setUp.
        assertEquals("1", text(today, R.id.hrt_data_todaydata_tv_newmem));
    }

    /** All-time figures. */
    @Test
    public void historyData() throws Exception {
        final HistoryDataActivity his = row(R.id.hrt_data_historydata, HistoryDataActivity.class);
        waitFor("the figures", () -> texts(his).contains("20.0元"), 20);
        assertEquals("2", text(his, R.id.hrt_data_todaydata_tv_history_consumecount));
    }

    /** New members today, this month, this year. */
    @Test
    public void memberCountByDate() throws Exception {
        MemberApi.addMember(merchantID, "13811110002", "赵六", "", 0);
        final NumeberpopleActivity n = row(R.id.hrt_findday_data, NumeberpopleActivity.class);
        // The seeded member and this one were both added today, so each of the three counts is 2.
        waitFor("the three counts", () -> "2".equals(text(n, R.id.yeah)), 20);
        assertEquals("2", text(n, R.id.today));
        assertEquals("2", text(n, R.id.months));
    }

    /** The member report, filtered (amount, count) and all; a day without a year is refused. */
    @Test
    public void memberReport() throws Exception {
        String other = MemberApi.addMember(merchantID, "13811110003", "孙七", "", 0);
        MemberApi.addConsumption(other, 500);
        final ReportFormsActivity rep = row(R.id.hrt_new_data, ReportFormsActivity.class);
        // A day given without a year and month is refused.
        type(rep, R.id.et_day, "1");
        click(rep, R.id.bt_search);
        assertEquals("请输入年,月", ShadowToast.getTextOfLatestToast());

        type(rep, R.id.et_day, "");
        // Filters on amount 10 and count 2: only the seeded member, with two consumptions
        // totalling 20.0元, passes, while the other member has only one consumption.
        type(rep, R.id.et_money, "10");
        assertEquals("请输入消费次数", ((TextView) rep.findViewById(R.id.et_number)).getHint().toString());
        type(rep, R.id.et_number, "2");
        click(rep, R.id.bt_search);
        waitFor("the filtered report", () -> texts(rep).contains("1人"), 20);
        assertFalse(texts(rep).contains("孙七"));

        // rb_all drops the filter, so both members show, as 2人.
        click(rep, R.id.rb_all);
        click(rep, R.id.bt_search);
        waitFor("the whole report", () -> sees(rep, "2人", "孙七"), 20);
    }

    /** Points-exchange records, newest first; the end of the list loads the next 10. */
    @Test
    public void exchangeRecords() throws Exception {
        // Added first, so with the newest first it ends up 11th, behind the ten newer ones.
        ExtraApi.addExchange(memberID, "保温杯", "300");
        for (int i = 0; i < 10; i++) {
            ExtraApi.addExchange(memberID, "纸巾", "1");
        }
        final ExchangeStreamActivity ex = row(R.id.ll_shop_exchange_stream, ExchangeStreamActivity.class);
        ListView list = Screens.listOf(ex.findViewById(R.id.lv_addpoint_data));
        // The first page holds only the 10 newest records.
        assertFalse(Screens.rows(list, 10).contains("保温杯"));
        // Scrolling to the end loads the next page, which brings in the 11th row.
        Screens.scrollToEnd(list);
        assertTrue(Screens.rows(list, 11).contains("保温杯"));
    }

    /**
     * Birthdays in a date range; the default list comes first, a reversed range is refused, a range picked
     * (the picker writes one-digit days, "2026-6-1") finds the birthdays in it.
     */
    @Test
    public void birthdayReminders() throws Exception {
        // Six months away from now, so the birthday never falls in today's default list; Calendar
        // months start at 0, hence month + 1 in the string (January, 0, gives 6 and then
        // 1985-07-05).
        int month = (java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 6) % 12; // away from today
        MemberApi.addMember(merchantID, "13811110002", "赵六", String.format("1985-%02d-05", month + 1), 0);
        final MemberBirthdayRemindActivity b = row(R.id.member_birthday_remind_report, MemberBirthdayRemindActivity.class);
        waitFor("the default list", () -> sees(b, "13811110001"), 20);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        type(b, R.id.et_starttime, today);
        // An end date before the start date is refused with a toast.
        type(b, R.id.et_endtime, "2000-01-01");
        click(b, R.id.tv_search_member_remind);
        assertEquals(b.getString(R.string.time_start_end), ShadowToast.getTextOfLatestToast());

        // The range from the 1st to the 9th of that month covers the birthday on the 5th.
        CouponJobTest.pickDate(b, R.id.et_starttime, 2026, month, 1);
        CouponJobTest.pickDate(b, R.id.et_endtime, 2026, month, 9);
        click(b, R.id.tv_search_member_remind);
        waitFor("the birthdays picked", () -> sees(b, "13811110002") && !texts(b).contains("13811110001"), 20);
        CouponJobTest.pickDate(b, R.id.et_endtime, 2026, month, 9); // the end picked again, then the list pulled down
        final PullToRefreshListView pull = (PullToRefreshListView) b.findViewById(R.id.lv_member_birthday_remind);
        // The pull-down reloads the list, and the picked member must still be there afterwards.
        pull.setRefreshing();
        waitFor("the refresh", () -> !pull.isRefreshing(), 20);
        assertTrue(sees(b, "13811110002"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Logs in afresh on every call, so each test opens its report from a new launch.
     */
    private <T extends Activity> T row(int rowId, Class<T> screen) throws Exception {
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.hrt_home_ll_data);
        DataActivity data = next(main, DataActivity.class);
        // Checks the data screen's rows are shown before clicking one; the message lists what was
        // shown.
        assertTrue(texts(data).toString(), texts(data).containsAll(Arrays.asList("今日数据", "历史数据", "会员报表")));
        click(data, rowId);
        return next(data, screen);
    }

    /** Logs in and opens the Setup menu as a user does: settings icon → top-right menu → merchant row. */
    static SetupActivity setup(String phone, String password) throws Exception {
        MainActivity main = home(phone, password);
        click(main, R.id.rl_hyb);
        click(main, R.id.hrt_setting);
        ActivityMemberTopRightDialog menu = next(main, ActivityMemberTopRightDialog.class);
        click(menu, R.id.ll_user);
        return next(menu, SetupActivity.class);
    }

    /** True when the screen shows all the texts; lets the clock run a frame first, so lists lay out their rows. */
    static boolean sees(Activity a, String... wanted) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        return texts(a).containsAll(Arrays.asList(wanted));
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) throws Exception {
        // Searches every shown ListView in the window for a row whose text views include the text;
        // only rows currently laid out as children are found.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof ListView && v.isShown()) {
                ListView list = (ListView) v;
                for (int c = 0; c < list.getChildCount(); c++) {
                    View row = list.getChildAt(c);
                    if (rowTexts(row).contains(text)) {
                        // A child's index differs from its adapter position once the list scrolls,
                        // so the list is asked for the position.
                        int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        // Runs the work the click posted, such as starting the next screen.
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        // An AssertionError lets callers that poll for a row catch it as not yet shown.
        throw new AssertionError("no row showing " + text);
    }

    /**
     * Collects the text of every TextView at any depth in the row, including buttons, which extend
     * TextView.
     */
    private static List<String> rowTexts(View row) {
        List<String> out = new ArrayList<String>();
        for (View v : all(row)) {
            if (v instanceof TextView) {
                out.add(((TextView) v).getText().toString());
            }
        }
        return out;
    }

    /**
     * Depth first, each view before its children.
     */
    private static List<View> all(View v) {
        List<View> out = new ArrayList<View>();
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
                out.addAll(all(((ViewGroup) v).getChildAt(c)));
            }
        }
        return out;
    }

    /** Starts the app, logs in and returns the home screen. */
    static MainActivity home(String phone, String password) throws Exception {
        final MainActivity main = Screens.logIn(Screens.launch(), phone, password);
        // the start-up chain (notice, agreement) ends in the first-use guide on the first start
        final SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
        // The first-use flag clears once the start-up chain reaches the guide; the guide, if
        // started, is then closed so the test begins on the home screen.
        waitFor("the first-use guide", () -> !prefs.getBooleanKey("isFirstGuid"), 20);
        Intent guide = shadowOf(main).peekNextStartedActivity();
        // Only the guide is taken and finished; any other started screen is left queued for the
        // test.
        if (guide != null && guide.getComponent().getClassName().equals(SettingDialogActivity.class.getName())) {
            next(main, SettingDialogActivity.class).finish();
        }
        return main;
    }
}
