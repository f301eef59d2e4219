/*
 * Robolectric UI tests that drive the staff-management screens and the shop sub-account screen,
 * then check what the stub servers stored. Each test starts the servers and registers a fresh
 * merchant in setUp. The merchant ID it returns is what the stub-side checks use to look up staff
 * and sub-accounts. Screens are reached by logging in through helpers shared with ReportJobTest,
 * tapping tiles and taking the activity each tap started. Dialogs are answered through confirm,
 * and permission gates are set by editing the merchant record on the stub before the login that
 * should see it.
 */
package com.braridex.member.activity;

import static com.braridex.member.activity.ReportJobTest.home;
import static com.braridex.member.activity.ReportJobTest.sees;
import static com.braridex.member.activity.ReportJobTest.setup;
import static com.braridex.member.activity.ReportJobTest.tapRow;
import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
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
import android.content.Intent;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.MiscApi;
import com.braridex.support.Screens;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Staff: HYB tab → 员工管理, and Setup → add shop sub-account; the permission gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StaffJobTest {

    /**
     * Every login helper call uses these credentials, so the app always acts as the merchant
     * registered in setUp; the sub-account test registers a different number.
     */
    static final String PHONE = "13900139031";
    static final String PASSWORD = "pw123456";
    /**
     * Set anew before every test; MiscApi.staff lookups and the parentID check compare against it.
     */
    private String merchantID;

    @Before
    public void setUp() {
        // The servers must run before addMerchant, because the merchant is registered on the stub.
        Screens.startServers();
        // The merchant is recreated for each test, so its staff list starts empty;
        // addEditDeleteStaff relies on get(0) being the only staff entry.
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "员工商户", null);
    }

    /** The staff list, and a search by position. */
    @Test
    public void listAndSearchStaff() throws Exception {
        // Staff are put on the stub before the list screen opens, so its first load already holds
        // both.
        MiscApi.addStaff(merchantID, "李雷", "收银员", "13700000001");
        MiscApi.addStaff(merchantID, "韩梅", "厨师", "88886666"); // a landline, shorter than a mobile
        final StaffManagementActivity list = staffList();
        // The landline 88886666 must show as the text 88****; the wait passes only once both names
        // and that text are on screen.
        waitFor("the list", () -> sees(list, "李雷", "韩梅", "88****"), 20);
        // The position is what is typed here; searching 厨师 must leave only 韩梅.
        type(list, R.id.et_member_code, "厨师");
        click(list, R.id.ib_search);
        // The condition also requires 李雷 to be gone, so a search that only added rows without
        // replacing them would not pass.
        waitFor("the search", () -> sees(list, "韩梅") && !texts(list).contains("李雷"), 20);
    }

    /** Add (a blank position is refused), edit and delete a staff member. */
    @Test
    public void addEditDeleteStaff() throws Exception {
        final StaffManagementActivity list = staffList();
        click(list, R.id.add_staff_management);
        final StaffManagementDetailActivitity add = next(list, StaffManagementDetailActivitity.class);
        type(add, R.id.et_staff_name, "李雷");
        type(add, R.id.et_staff_phone, "13700000001");
        // The first submit has no position; the not_null toast is read right after the click, so
        // the refusal happens before any request or dialog.
        click(add, R.id.btn_submit_addstaff);
        assertEquals(add.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_staff_station, "收银员");
        click(add, R.id.btn_submit_addstaff);
        // The add goes through only after the confirmation dialog's positive button is pressed.
        confirm();
        waitFor("the add", () -> ShadowToast.showedToast("添加成功"), 20);
        assertEquals("收银员", MiscApi.staff(merchantID).get(0).get("position").getAsString());

        // A new list is opened from the home screen rather than reusing the first one, so it loads
        // the staff member just added.
        final StaffManagementActivity list2 = staffList();
        waitFor("the list", () -> sees(list2, "李雷"), 20);
        tapRow(list2, "李雷");
        final StaffManagementDetailActivitity edit = next(list2, StaffManagementDetailActivitity.class);
        type(edit, R.id.et_staff_station, "店长");
        click(edit, R.id.btn_submit_solvestaff);
        confirm();
        // The edit counts as done when the detail screen finishes; only then is the stub read.
        waitFor("the edit", edit::isFinishing, 20);
        assertEquals("店长", MiscApi.staff(merchantID).get(0).get("position").getAsString());

        // The same list2 screen is tapped again for the delete, after the edit screen has
        // finished.
        tapRow(list2, "李雷");
        final StaffManagementDetailActivitity del = next(list2, StaffManagementDetailActivitity.class);
        click(del, R.id.btn_submit_delete_staff);
        confirm();
        waitFor("the delete", del::isFinishing, 20);
        assertTrue(MiscApi.staff(merchantID).isEmpty());
    }

    /** The main account adds a shop sub-account (short password refused, a number only once). */
    @Test
    public void addShopSubAccount() throws Exception {
        // setup logs in and opens the settings screen where the add-sub-account row lives.
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_add_shop_user);
        final AddUserActivity add = next(setup, AddUserActivity.class);
        type(add, R.id.et_merchant_name, "分店");
        type(add, R.id.et_phone, "13900139032");
        type(add, R.id.et_password, "12345");
        click(add, R.id.btn_add_user);
        // A 5-character password is refused with a toast before anything is sent; the message
        // gives the allowed range as 6 to 18.
        assertEquals("密码必须是6位到18位", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_password, "sub12345");
        click(add, R.id.btn_add_user);
        waitFor("the add", () -> ShadowToast.showedToast("添加成功"), 20);
        // The new sub-account is linked to the logged-in merchant through its parentID on the
        // stub.
        assertEquals(merchantID, MerchantServer.merchant("13900139032").parentID);
        // Pressing add again with unchanged fields sends the same number, which the stub now
        // refuses.
        click(add, R.id.btn_add_user);
        waitFor("the second add", () -> ShadowToast.showedToast("号码已经注册过"), 20);
    }

    /** Gates: a sub-account may not add sub-accounts, and reaches 员工管理 only with that permission. */
    @Test
    public void subAccountGates() throws Exception {
        // Giving the logged-in merchant a parentID makes it a sub-account for these gates; both
        // changes are made before logging in so the login sees them.
        MerchantServer.merchant(PHONE).parentID = merchantID;
        // This permission string lacks 员工管理, so the staff tile must be refused.
        MerchantServer.merchant(PHONE).permission = "会员管理查询会员,";
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_add_shop_user);
        // Refusal here means no screen started and an alert dialog carrying the message.
        assertNull(shadowOf(setup).getNextStartedActivity());
        assertEquals("您没有此权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.hrt_home_ll_add_member);
        // On the home screen the same refusal comes as a toast, not a dialog.
        assertEquals("您没有此权限", ShadowToast.getTextOfLatestToast());
        assertFalse(started(main).contains(StaffManagementActivity.class.getName()));

        // The permission is changed on the stub and a new login made, so the app reads the new
        // string; the first main screen is not reused.
        MerchantServer.merchant(PHONE).permission = "员工管理,";
        MainActivity main2 = home(PHONE, PASSWORD);
        click(main2, R.id.rl_hyb);
        click(main2, R.id.hrt_home_ll_add_member);
        assertTrue(started(main2).contains(StaffManagementActivity.class.getName()));
    }

    /**
     * Each call performs a new login, opens the HYB tab and the staff tile, and returns the list
     * screen that was started.
     */
    private StaffManagementActivity staffList() throws Exception {
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.hrt_home_ll_add_member);
        return next(main, StaffManagementActivity.class);
    }

    /** The screens an activity has started (the home screen may also start its first-use guide). */
    private static List<String> started(Activity a) {
        // Each getNextStartedActivity call consumes one queued intent, so the loop drains the
        // queue until null. A second call on the same activity returns an empty list.
        List<String> out = new ArrayList<String>();
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            out.add(i.getComponent().getClassName());
        }
        return out;
    }

    /**
     * Presses the positive button of the latest alert dialog, then idles the main looper so the
     * work the click posted runs before the caller's next wait.
     */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
