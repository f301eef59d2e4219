/*
 * Exercises the coupon tiles of the home screen in Robolectric. Each test seeds the stub coupon
 * and member APIs, opens a tile through open (log in, tap the coupon tab, tap the tile, follow to
 * the started screen), drives that screen and checks toasts, list rows or what the stub stored.
 * Lists are read through list, which unwraps pull-to-refresh views, and counted by rows without
 * header and footer rows. rowsShown turns a hidden or unbound list into -1 so waitFor can poll it.
 * pickDate and returnTo each idle the main looper so handlers run before the next step.
 */
package com.braridex.member.fragment;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.member.activity.CouponCreateChooseTypeActivity;
import com.braridex.member.activity.CouponCreateFetchWaysActivity;
import com.braridex.member.activity.CouponCreateMainActivity;
import com.braridex.member.activity.FreeCouponActivity;
import com.braridex.member.activity.GategoryImagesActivity;
import com.braridex.member.activity.OpenCouponActiivty;
import com.braridex.member.activity.PayCouponActivity;
import com.braridex.member.activity.SelectMemberMultiActivity;
import com.braridex.member.activity.SendCouponActivity;
import com.braridex.member.activity.UnpublishedCouponActiivty;
import com.braridex.member.activity.VoucherActivity;
import com.braridex.member.lib.PullToRefreshListView;
import com.braridex.stub.CouponApi;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.Pictures;
import com.braridex.support.Screens;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupons: from the coupon tab of the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class CouponJobTest {

    /**
     * Credentials of the merchant added in setUp; tests log in with them, and status and
     * permission changes are made on this phone's record.
     */
    private static final String PHONE = "13900139101";
    private static final String PASSWORD = "pw123456";
    /**
     * ID of this test's merchant, used to seed members and templates under it.
     */
    private String merchantID;

    @Before
    public void setUp() throws Exception {
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "券商户", null);
    }

    /** A member's coupon is found by its code and redeemed; it leaves the list and is used up on the server. */
    @Test
    public void redeemCouponByCode() throws Exception {
        // One member with two coupons: the waiting list starts at two rows, and searching one
        // coupon's code narrows it to one.
        String member = MemberApi.addMember(merchantID, "13700137001", "张三", null, 0);
        String couponID = MemberApi.giveCoupon(member, "十元券", 1000, "2099-12-31");
        MemberApi.giveCoupon(member, "五元券", 500, "2099-12-31");

        final PayCouponActivity pay = open(R.id.ll_buy_coupon, PayCouponActivity.class);
        assertEquals("请输入券码", ((TextView) pay.findViewById(R.id.et_coupon_name)).getHint().toString());
        final ListView list = list(pay, R.id.lv_data);
        // The adapter is checked first because rows reads it directly.
        waitFor("the waiting coupons", () -> list.getAdapter() != null && rows(list) == 2, 20);
        type(pay, R.id.et_coupon_name, CouponApi.coupon(couponID).couponCode);
        click(pay, R.id.ib_search);
        waitFor("the coupon found", () -> rows(list) == 1, 20);
        click(pay, R.id.btn_pay);
        // The positive button of the latest dialog confirms the redemption.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the redemption", () -> ShadowToast.showedToast("销券成功"), 20);
        assertTrue(CouponApi.coupon(couponID).used);
        // The redeemed coupon leaves the same list object, which drops from one row to none.
        assertEquals(0, rows(list));
    }

    /** An approved merchant makes a cash coupon and publishes it (no picture chosen: the default one is sent). */
    @Test
    public void createAndPublishCoupon() throws Exception {
        // With this status set, publishing gets past the audit; publishFreeCouponBeforeAudit
        // leaves it unset and gets the audit hint instead.
        MerchantServer.setMerchantStatus(PHONE, "1", "");
        CouponCreateChooseTypeActivity type = open(R.id.ll_create_coupon, CouponCreateChooseTypeActivity.class);
        click(type, R.id.coupon_manage_type_daijin);
        click(type, R.id.btn_next);
        final CouponCreateMainActivity make = next(type, CouponCreateMainActivity.class);
        type(make, R.id.coupon_name, "满百减十");
        type(make, R.id.coupon_curr_amount, "1000"); // typed as cents: 10.00
        pickDate(make, R.id.start_date, 2026, 0, 1);
        // Months are zero-based as in DatePickerDialog, so 0 and 11 are stored as 01 and 12.
        pickDate(make, R.id.end_date, 2099, 11, 31);
        type(make, R.id.coupon_content, "每桌限用一张");
        click(make, R.id.coupon_publish);
        // Waits until the latest dialog is no longer a date picker, which means the publish
        // confirmation has appeared.
        waitFor("the audit passed", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog), 20);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String published = make.getString(R.string.publish_success);
        waitFor("the coupon sent", () -> ShadowToast.showedToast(published), 20);

        assertEquals(1, CouponApi.templates().size());
        JsonObject t = CouponApi.templates().get(0);
        assertEquals("满百减十", t.get("couponName").getAsString());
        // The cash-coupon choice sends couponType 0 and publishing sends couponPublishType 1;
        // saveFreeCoupon gets 2 and 0.
        assertEquals("0", t.get("couponType").getAsString());
        assertEquals("10.00", t.get("couponCurrAmount").getAsString());
        assertEquals("10.00", t.get("couponOrigAmount").getAsString()); // a cash coupon's price is its value
        assertEquals("2026-01-01", t.get("startDate").getAsString());
        assertEquals("2099-12-31", t.get("endDate").getAsString());
        assertEquals("1", t.get("couponPublishType").getAsString());
        // The image URL's scheme and host are stripped so its path can be looked up on the stub
        // server, and the default picture must be non-empty.
        assertTrue(MerchantServer.file(t.get("couponImage").getAsString().replaceFirst("https://[^/]+", "")).length > 0);
    }

    /** A template picture of the platform is chosen for the coupon (图片来源 → 模板) and sent with it. */
    @Test
    public void couponWithTemplatePicture() throws Exception {
        Screens.nativeGraphicsOnMainThread();
        MerchantServer.setMerchantStatus(PHONE, "1", "");
        // One generated PNG under one category, so the grid holds a single picture whose bytes are
        // later compared exactly.
        byte[] png = Pictures.banner(320, 160, 0x1E88E5, 0x26C6DA, 4);
        CouponApi.addTemplatePicture("美食", png);
        CouponCreateChooseTypeActivity type = open(R.id.ll_create_coupon, CouponCreateChooseTypeActivity.class);
        click(type, R.id.coupon_manage_type_daijin);
        click(type, R.id.btn_next);
        final CouponCreateMainActivity make = next(type, CouponCreateMainActivity.class);
        click(make, R.id.coupon_img);
        // Item 2 of the image-source dialog is the template choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        final GategoryImagesActivity images = next(make, GategoryImagesActivity.class);
        final GridView grid = (GridView) shown(images, R.id.gridview);
        waitFor("the kind's pictures", () -> grid.getAdapter().getCount() == 1, 20);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The picker finishes once the picture has loaded, so finishing is the signal to hand its
        // result back.
        waitFor("the picture loaded", () -> images.isFinishing(), 20);
        returnTo(make, images);
        type(make, R.id.coupon_name, "模板图券");
        type(make, R.id.coupon_curr_amount, "500");
        pickDate(make, R.id.start_date, 2026, 0, 1);
        pickDate(make, R.id.end_date, 2099, 11, 31);
        type(make, R.id.coupon_content, "每单限用一张");
        click(make, R.id.coupon_publish);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String published = make.getString(R.string.publish_success);
        waitFor("the coupon sent", () -> ShadowToast.showedToast(published), 20);
        String url = CouponApi.templates().get(0).get("couponImage").getAsString();
        // The uploaded bytes must equal the template PNG exactly, so the picture is sent
        // unchanged.
        assertArrayEquals(png, MerchantServer.file(url.replaceFirst("https://[^/]+", "")));
    }

    /** A coupon and a member are picked on their own screens, and the coupon is given to the member. */
    @Test
    public void sendCouponToMember() throws Exception {
        // Published like the public-list templates, so the voucher screen offers it as its single
        // row.
        String id = CouponApi.addTemplate(merchantID, "新客券", "15", "1", "2099-12-31");
        MemberApi.addMember(merchantID, "13700137011", "孙七", null, 0);
        MemberApi.addMember(merchantID, "13700137012", "周八", null, 0);

        SendCouponActivity send = open(R.id.ll_send_coupon, SendCouponActivity.class);
        click(send, R.id.bt_select_coupon);
        final VoucherActivity voucher = next(send, VoucherActivity.class);
        waitFor("the coupons to give", () -> rowsShown(voucher, R.id.lv_voucher_mode) == 1, 20);
        click(voucher, R.id.bt_send_voucher);
        returnTo(send, voucher);
        // The chosen coupon's name must now show on the send screen.
        assertTrue(texts(send).toString(), texts(send).toString().contains("新客券"));

        click(send, R.id.bt_select_member);
        final SelectMemberMultiActivity members = next(send, SelectMemberMultiActivity.class);
        // the user taps into the search field (its search button hides the keyboard of the focused view)
        android.view.View field = shown(members, R.id.et_member_code);
        field.requestFocus();
        shadowOf(members).setCurrentFocus(field); // Robolectric keeps the activity's focus apart
        type(members, R.id.et_member_code, "13700137012");
        assertTrue(texts(members).toString(), texts(members).contains("搜索")); // the search control shows its word
        click(members, R.id.ib_search);
        // Searching one phone narrows the list to that member alone.
        waitFor("the member found", () -> rowsShown(members, R.id.lv_data) == 1, 20);
        click(members, R.id.cb_select_member);
        click(members, R.id.bt_confirm);
        returnTo(send, members);

        click(send, R.id.bt_confirm);
        final String sent = send.getString(R.string.send_success);
        waitFor("the coupon given", () -> ShadowToast.showedToast(sent), 20);
        // Only the searched member holds the coupon; the other member is left out.
        assertEquals(java.util.Collections.singletonList(MemberApi.memberByPhone(merchantID, "13700137012").memID),
                CouponApi.holders(id));
    }

    /** The picker has finished: its result goes back to the screen that asked, as the system does. */
    private static void returnTo(Activity caller, Activity picker) {
        assertTrue(picker.isFinishing());
        // Delivers the picker's starting intent with the result code and data it set, as the
        // system would on finish.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The public list shows the published coupons only, and finds one by name. */
    @Test
    public void listPublicCoupons() throws Exception {
        CouponApi.addTemplate(merchantID, "午餐代金券", "20", "1", "2099-12-31");
        CouponApi.addTemplate(merchantID, "晚餐代金券", "30", "1", "2099-12-31");
        // This template's publish flag is 0, so it stays out of the public list and two of three
        // rows show.
        CouponApi.addTemplate(merchantID, "草稿券", "5", "0", "2099-12-31");

        final OpenCouponActiivty open = open(R.id.ll_visible_coupon, OpenCouponActiivty.class);
        waitFor("the public coupons", () -> rowsShown(open, R.id.lv_data) == 2, 20);
        assertFalse(texts(open).toString().contains("草稿券"));
        type(open, R.id.et_coupon_name, "晚餐");
        assertTrue(texts(open).toString(), texts(open).contains("搜索")); // the search control shows its word
        click(open, R.id.ib_search);
        // Both a single row and that row being the searched coupon are required.
        waitFor("the coupon found", () -> rowsShown(open, R.id.lv_data) == 1 && texts(open).contains("晚餐代金券"), 20);
    }

    /** The unpublished list shows the saved coupons only. */
    @Test
    public void listUnpublishedCoupons() throws Exception {
        CouponApi.addTemplate(merchantID, "午餐代金券", "20", "1", "2099-12-31");
        CouponApi.addTemplate(merchantID, "草稿券", "5", "0", "2099-12-31");

        final UnpublishedCouponActiivty saved = open(R.id.ll_invisible_coupon, UnpublishedCouponActiivty.class);
        // Only the template with flag 0 appears here.
        waitFor("the saved coupons", () -> rowsShown(saved, R.id.lv_data) == 1, 20);
        assertTrue(texts(saved).contains("草稿券"));
    }

    /** A published coupon opened from the public list is stopped. */
    @Test
    public void stopPublishedCoupon() throws Exception {
        final String id = CouponApi.addTemplate(merchantID, "午餐代金券", "20", "1", "2099-12-31");
        final CouponCreateMainActivity detail = openFromPublicList();
        waitFor("the details", () -> "午餐代金券".equals(text(detail, R.id.coupon_name)), 20);
        click(detail, R.id.coupon_stop);
        waitFor("the coupon stopped", () -> detail.isFinishing(), 20);
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Stopping sets the stored status to "2".
        assertEquals("2", template(id).get("status").getAsString());
    }

    /** A coupon past its end date is given a new end date. */
    @Test
    public void extendExpiredCoupon() throws Exception {
        // An end date already past makes this coupon expired.
        final String id = CouponApi.addTemplate(merchantID, "旧券", "20", "1", "2020-01-31");
        final CouponCreateMainActivity detail = openFromPublicList();
        waitFor("the details", () -> "旧券".equals(text(detail, R.id.coupon_name)), 20);
        click(detail, R.id.tv_delete); // 编辑
        // Month 5 is zero-based, so the stored end date ends in -06-30.
        pickDate(detail, R.id.end_date, 2099, 5, 30);
        click(detail, R.id.tv_delete); // 完成
        waitFor("the new end date", () -> detail.isFinishing(), 20);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2099-06-30", template(id).get("endDate").getAsString());
    }

    /**
     * Opens the public list and taps its first child as position 0; waits for exactly one row, so
     * callers seed a single published template.
     */
    private CouponCreateMainActivity openFromPublicList() throws Exception {
        final OpenCouponActiivty open = open(R.id.ll_visible_coupon, OpenCouponActiivty.class);
        waitFor("the public coupons", () -> rowsShown(open, R.id.lv_data) == 1, 20);
        ListView l = list(open, R.id.lv_data);
        l.performItemClick(l.getChildAt(0), 0, 0);
        return next(open, CouponCreateMainActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Linear search of all stored templates by couponID; null when none matches, so a chained get
     * on the result would throw NullPointerException.
     */
    private static JsonObject template(String id) {
        for (JsonObject t : CouponApi.templates()) {
            if (id.equals(t.get("couponID").getAsString())) {
                return t;
            }
        }
        return null;
    }

    /** Rows of a list on screen, or -1 while it is hidden or has no adapter. */
    static int rowsShown(Activity a, int id) {
        // list fails with AssertionError while the view is not shown; it is caught so polling can
        // go on.
        try {
            ListView l = list(a, id);
            return l.getAdapter() == null ? -1 : rows(l);
        } catch (AssertionError notShown) {
            return -1;
        }
    }

    /** The coupon tiles follow the login's permission string: a clerk allowed only to redeem cannot make coupons. */
    @Test
    public void tilesFollowPermission() throws Exception {
        // With this permission string the create tile gives the no-permission toast, while the
        // redeem tile still opens PayCouponActivity.
        MerchantServer.merchant(PHONE).permission = "优惠券优惠券销券,";
        MainActivity main = logIn();
        click(main, R.id.rl_coupon);
        click(main, R.id.ll_create_coupon);
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(main).toString(), texts(main).contains("优惠券销券"));
        click(main, R.id.ll_buy_coupon);
        next(main, PayCouponActivity.class);
    }

    /** A free coupon, given after a consumption (its fetch-ways screen), is saved unpublished. */
    @Test
    public void saveFreeCoupon() throws Exception {
        MerchantServer.setMerchantStatus(PHONE, "1", "");
        CouponCreateChooseTypeActivity type = open(R.id.ll_create_coupon, CouponCreateChooseTypeActivity.class);
        click(type, R.id.free_coupons);
        click(type, R.id.btn_next);
        final FreeCouponActivity make = next(type, FreeCouponActivity.class);
        click(make, R.id.coupon_img); // an album picture, whose cropper answers without a bitmap
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The first pending start is the album, answered with a file URI; the second is the
        // cropper, answered with an empty extras bundle and no bitmap.
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new java.io.File(make.getCacheDir(), "a.jpg"))));
        shadowOf(make).receiveResult(shadowOf(make).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtras(new android.os.Bundle()));
        type(make, R.id.coupon_name, "免费饮料券");
        pickDate(make, R.id.start_date, 2026, 0, 1);
        pickDate(make, R.id.end_date, 2099, 11, 31);
        click(make, R.id.fetch_ways);
        CouponCreateFetchWaysActivity ways = next(make, CouponCreateFetchWaysActivity.class);
        // The fetch-ways switch must read 消费返券 before it is tapped.
        assertEquals("消费返券", text(ways, R.id.is_after_consume));
        click(ways, R.id.is_after_consume);
        click(ways, R.id.btn_ok);
        returnTo(make, ways);
        type(make, R.id.coupon_content, "到店即送一杯");
        click(make, R.id.coupon_save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String saved = make.getString(R.string.save_success);
        waitFor("the coupon sent", () -> ShadowToast.showedToast(saved), 20);

        JsonObject t = CouponApi.templates().get(0);
        assertEquals("免费饮料券", t.get("couponName").getAsString());
        // A free coupon sends couponType 2 and, being saved rather than published,
        // couponPublishType 0.
        assertEquals("2", t.get("couponType").getAsString());
        assertEquals("0", t.get("couponPublishType").getAsString());
        assertEquals("0", t.get("isAfterConsume").getAsString()); // switched on
    }

    /** A merchant not yet audited presses 发布 on a free coupon: the audit hint is shown and nothing is sent. */
    @Test
    public void publishFreeCouponBeforeAudit() throws Exception {
        // The merchant keeps its registered status, so publishing is held back by the audit.
        CouponCreateChooseTypeActivity type = open(R.id.ll_create_coupon, CouponCreateChooseTypeActivity.class);
        click(type, R.id.free_coupons);
        click(type, R.id.btn_next);
        final FreeCouponActivity make = next(type, FreeCouponActivity.class);
        type(make, R.id.coupon_name, "免费饮料券");
        pickDate(make, R.id.start_date, 2026, 0, 1);
        pickDate(make, R.id.end_date, 2099, 11, 31);
        type(make, R.id.coupon_content, "到店即送一杯");
        click(make, R.id.coupon_publish);
        final String hint = make.getString(R.string.not_audit_hint);
        // Polls until a dialog exists and its message equals the hint; String.valueOf turns a null
        // message into "null" rather than throwing.
        waitFor("the audit hint", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && hint.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 20);
        assertFalse(ShadowToast.showedToast(make.getString(R.string.publish_success)));
        assertTrue(CouponApi.templates().isEmpty());
    }

    /**
     * Opens the field's date dialog, sets the date with a zero-based month and confirms; public
     * static so other tests can reuse it.
     */
    public static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button answers through the main looper
    }

    static ListView list(Activity a, int id) {
        android.view.View v = shown(a, id);
        // A PullToRefreshListView wraps its ListView, so the inner one is returned; any other
        // shown view is cast directly and fails if it is not a ListView.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    private static int rows(ListView list) {
        // Counts data rows only: an adapter of 4 with one header and one footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Each call launches and logs in again, so every test opens its screen from a fresh home
     * screen.
     */
    private <T extends Activity> T open(int tile, Class<T> screen) throws Exception {
        MainActivity main = logIn();
        click(main, R.id.rl_coupon);
        click(main, tile);
        return next(main, screen);
    }

    private static MainActivity logIn() throws Exception {
        return Screens.logIn(Screens.launch(), PHONE, PASSWORD);
    }
}
