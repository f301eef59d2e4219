/*
 * Drives the shop settings screens in Robolectric against stub servers and checks what the stub
 * platform stored, or which toast or dialog appeared. Each test logs in through the shared setup
 * helper, taps a settings row and follows the screen it starts with next. Pickers and system apps
 * such as the album and the cropper are played by the test. It hands their result back to the
 * asking activity with receiveResult, then idles the main looper so the result handler runs before
 * the next step. setUp registers a fresh merchant whose ID the assertions read back, and tearDown
 * clears any location fix a test set.
 */
package com.braridex.member.activity;

import static com.braridex.member.activity.ReportJobTest.setup;
import static com.braridex.member.activity.StaffJobTest.confirm;
import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.braridex.R;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.MiscApi;
import com.braridex.support.Screens;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Setup menu: settings icon → top-right menu → 商户设置, against the replacement platform. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class SetupJobTest {

    /**
     * Credentials the merchant is registered with in setUp and that every test logs in with; the
     * phone also fills the feedback form and looks up the merchant record.
     */
    static final String PHONE = "13900139051";
    static final String PASSWORD = "pw123456";
    /**
     * ID returned on registration; assertions use it to read back what the stub platform stored
     * for this shop.
     */
    private String merchantID;

    /**
     * Runs before each test: servers are started first, then the merchant the tests log in as is
     * added.
     */
    @Before
    public void setUp() {
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "设置商户", null);
    }

    @After
    public void tearDown() {
        // The fix is set through static calls on LocationClient, so it is cleared here to keep
        // reportLocation's fix out of later tests.
        LocationClient.clearFix();
    }

    /** The shop profile is shown and saved (city and industry picked from the platform's lists); a blank address is refused. */
    @Test
    public void shopProfile() throws Exception {
        // One district and one landmark under one city give each picker list exactly one row,
        // which pickRow waits for; the three names joined are what the saved city must read.
        MiscApi.addDistricts("杭州市", "西湖区");
        MiscApi.addLandmarks("杭州市", "西湖区", "文三路");
        // The industry id "12" is what must come back as industryTypeId once 中餐 is picked.
        MiscApi.addIndustry("餐饮美食", "12", "中餐");
        // The contact name stored here is what the profile wait looks for to tell the screen has
        // loaded.
        MiscApi.setShopInfo(merchantID, "contacterName", "王老板");
        MiscApi.setShopInfo(merchantID, "landmark", "西湖");
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_my_shop);
        final MerchantInfoActivity shop = next(setup, MerchantInfoActivity.class);
        waitFor("the profile", () -> texts(shop).contains("王老板"), 20);
        click(shop, R.id.sp_city);
        ActivityAddCitys cities = next(shop, ActivityAddCitys.class);
        // Picking the city row opens the district screen; the finished pickers then hand back
        // their results innermost first, districts to cities, then cities to the shop.
        pickRow(cities, R.id.country_lvcountry);
        DistrictActivity areas = next(cities, DistrictActivity.class);
        pickRow(areas, R.id.list_child);
        returnTo(cities, areas);
        returnTo(shop, cities);
        click(shop, R.id.et_industryType);
        final QueryTypeActivity industries = next(shop, QueryTypeActivity.class);
        // Waits for both the prompt row and the industry row, so pickShown scans a filled list for
        // an enabled row reading 中餐.
        waitFor("the industries", () -> texts(industries).containsAll(java.util.Arrays.asList("请选择：", "中餐")), 20);
        pickShown((android.widget.ListView) industries.findViewById(R.id.list_child), "中餐");
        returnTo(shop, industries);
        // The first save, with no address typed, must be refused with the input_is_null toast.
        click(shop, R.id.btn_confirm_setup);
        assertEquals(shop.getString(R.string.input_is_null), ShadowToast.getTextOfLatestToast());
        type(shop, R.id.et_address, "文三路1号");
        type(shop, R.id.et_merchant_name1, "设置小馆");
        click(shop, R.id.btn_confirm_setup);
        waitFor("the save", () -> ShadowToast.showedToast(shop.getString(R.string.save_success)), 20);
        assertEquals("文三路1号", MiscApi.shopInfo(merchantID, "address"));
        // The city value is the three picked names joined by single spaces.
        assertEquals("杭州市 西湖区 文三路", MiscApi.shopInfo(merchantID, "city"));
        assertEquals("12", MiscApi.shopInfo(merchantID, "industryTypeId"));
        assertEquals("设置小馆", MerchantServer.merchant(PHONE).merchantName);
    }

    /** Taps the one row of a picker's list once it has come. */
    private static void pickRow(Activity a, int listId) throws Exception {
        final android.widget.ListView l = (android.widget.ListView) a.findViewById(listId);
        // Requires exactly one row, so the seeded data must give the picker a single entry; with
        // two rows the wait never succeeds.
        waitFor("the list", () -> l.getAdapter() != null && l.getAdapter().getCount() == 1, 20);
        // The row view is built from the adapter rather than taken from the list's children, so
        // the click works before layout; position and id are both 0.
        l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
        // Idling lets the click's handler run (finishing the picker or starting the next screen)
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row on screen that shows the text, as a user does: it must be one that can be picked. */
    private static void pickShown(android.widget.ListView l, String text) {
        // Only attached children are scanned; child c is adapter position firstVisible + c, so
        // with first visible 0 the second child is position 1.
        for (int c = 0; c < l.getChildCount(); c++) {
            java.util.List<String> shown = new java.util.ArrayList<String>();
            Screens.collect(l.getChildAt(c), shown);
            int position = l.getFirstVisiblePosition() + c;
            // A row that shows the text but is disabled by the adapter is passed over, as a user
            // could not pick it.
            if (shown.contains(text) && l.getAdapter().isEnabled(position)) {
                l.performItemClick(l.getChildAt(c), position, l.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row to pick shows " + text);
    }

    /** The picker has finished: its result goes back to the screen that asked, as the system does. */
    private static void returnTo(Activity caller, Activity picker) {
        assertTrue(picker.isFinishing());
        // Delivers the picker's own starting intent as the request, with the result code and data
        // the picker set, to the caller's result handler.
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shop photo is picked from the album, cropped (the crop app returns the picture) and uploaded. */
    @Test
    public void shopPhoto() throws Exception {
        // Called before any Bitmap is created or compressed in this test.
        Screens.nativeGraphicsOnMainThread();
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_my_shop);
        final MerchantInfoActivity shop = next(setup, MerchantInfoActivity.class);
        click(shop, R.id.iv_merchant_info_head);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        // The shop screen asks the album with ACTION_GET_CONTENT, unlike the notice screen's
        // ACTION_PICK.
        Intent album = startedForResult(shop, Intent.ACTION_GET_CONTENT);
        File photo = new File(shop.getCacheDir(), "shop.jpg");
        // A real JPEG is written at the file URI handed back, so the screen can read the picked
        // picture.
        picture(Uri.fromFile(photo));
        shadowOf(shop).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = startedForResult(shop, "com.android.camera.action.CROP");
        // This cropper answers with a bitmap in the "data" extra rather than a file, so the upload
        // is built from this 25×25 blue bitmap.
        Bitmap cropped = Bitmap.createBitmap(25, 25, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        shadowOf(shop).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // Success is judged only by the stored merchantPhoto turning non-empty.
        waitFor("the upload", () -> !MiscApi.shopInfo(merchantID, "merchantPhoto").isEmpty(), 20);
    }

    /** A shop picture is picked, cropped and uploaded to notice slot 1 (the album and crop apps hand back files). */
    @Test
    public void uploadNoticePicture() throws Exception {
        Screens.nativeGraphicsOnMainThread();
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_notice);
        final NoticeActivity notice = next(setup, NoticeActivity.class);
        click(notice, R.id.image_prev1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 相册
        Intent album = startedForResult(notice, Intent.ACTION_PICK);
        File photo = new File(notice.getCacheDir(), "photo.jpg");
        picture(Uri.fromFile(photo));
        shadowOf(notice).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = startedForResult(notice, "com.android.camera.action.CROP");
        // The crop request names its output file in EXTRA_OUTPUT; the picture is written there and
        // an empty result intent returned, so the screen must read that file.
        picture((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(notice).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // confirm, shared from StaffJobTest, answers the prompt that follows the crop before the
        // upload is awaited.
        confirm();
        // The stored path is under the merchant's notice folder and named 1.png, slot 1 matching
        // image_prev1.
        waitFor("the upload", () -> MerchantServer.file("/CubeMPOSConsole/upload/notice/" + merchantID + "/1.png") != null, 20);
    }

    /** The latest screen started for a result with this action (earlier starts are passed over). */
    private static Intent startedForResult(Activity a, String action) {
        Intent found = null;
        // Drains every pending start and keeps the last with a matching action; all are consumed,
        // so a later call sees only starts made after this one.
        for (ShadowActivity.IntentForResult i = shadowOf(a).getNextStartedActivityForResult(); i != null;
                i = shadowOf(a).getNextStartedActivityForResult()) {
            if (action.equals(i.intent.getAction())) {
                found = i.intent;
            }
        }
        assertNotNull("nothing started for " + action, found);
        return found;
    }

    /** Writes a small picture (as the album holds it, or where the crop app was told to). */
    private static void picture(Uri out) throws Exception {
        // Compressed as JPEG at quality 90 to the URI's path, so the URI must be a file URI.
        Bitmap b = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        FileOutputStream f = new FileOutputStream(out.getPath());
        try {
            b.compress(Bitmap.CompressFormat.JPEG, 90, f);
        } finally {
            // Closed in finally so the file is released even if compression throws.
            f.close();
        }
    }

    /** Feedback of fewer than ten characters is refused; a longer one reaches the platform and closes the form. */
    @Test
    public void feedback() throws Exception {
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_feedback);
        final FeedbackActivity fb = next(setup, FeedbackActivity.class);
        type(fb, R.id.et_feedback, "太慢了");
        click(fb, R.id.btn_submit);
        // Three characters are below the ten-character minimum, so the refusal toast appears.
        assertEquals("反馈信息至少十个字,请认真填写!", ShadowToast.getTextOfLatestToast());
        type(fb, R.id.et_feedback, "收款页面打开太慢了，希望改进");
        type(fb, R.id.et_email, "boss@example.com");
        type(fb, R.id.et_phone, PHONE);
        click(fb, R.id.btn_submit);
        waitFor("the feedback", () -> !MiscApi.feedback().isEmpty(), 20);
        // The first stored entry is checked for its text and email; the phone typed is not
        // asserted.
        JsonObject f = MiscApi.feedback().get(0);
        assertEquals("收款页面打开太慢了，希望改进", f.get("feedback_info").getAsString());
        assertEquals("boss@example.com", f.get("email").getAsString());
        waitFor("the form closed", () -> fb.isFinishing(), 20);
    }

    /** The shop's position is reported after the user confirms; without a fix nothing is sent. */
    @Test
    public void reportLocation() throws Exception {
        final SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_locate);
        // With no fix set (tearDown clears it between tests), tapping locate gives only the
        // failure toast.
        assertEquals(setup.getString(R.string.locate_fail_hint), ShadowToast.getTextOfLatestToast());

        // Latitude, longitude, then the address; the confirmation dialog shows the address as its
        // message.
        LocationClient.setFix(30.274085, 120.15507, "浙江省杭州市西湖区");
        click(setup, R.id.ll_locate);
        assertEquals("浙江省杭州市西湖区", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        waitFor("the upload", () -> MiscApi.location(merchantID) != null, 20);
        // Stored with six decimals, so 120.15507 comes back padded as 120.155070.
        assertEquals("120.155070", MiscApi.location(merchantID).get("longitude").getAsString());
        assertEquals("30.274085", MiscApi.location(merchantID).get("latitude").getAsString());
    }

    /** The download QR code is saved. */
    @Test
    public void saveMyCode() throws Exception {
        SetupActivity setup = setup(PHONE, PASSWORD);
        assertEquals("我的二维码", ((android.widget.TextView) ((android.view.ViewGroup) setup.findViewById(R.id.ll_code)).getChildAt(0)).getText().toString());
        click(setup, R.id.ll_code);
        MyCodeActivity code = next(setup, MyCodeActivity.class);
        // Storage is reported mounted before saving; the toast then reads the save_qrcode_to
        // prefix followed by the folder used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
        click(code, R.id.bt_save);
        String toast = ShadowToast.getTextOfLatestToast();
        String prefix = code.getString(R.string.save_qrcode_to);
        assertTrue(toast, toast.startsWith(prefix));
        // The folder is the toast text after the prefix, and twoCode.png inside it must be
        // non-empty.
        assertTrue(new File(toast.substring(prefix.length()), "twoCode.png").length() > 0);
    }

    /** A newer version is offered and leads to the download screen; the same version is "newest". */
    @Test
    public void checkForUpdate() throws Exception {
        // Per the test's description this is the app's own version, so the answer is the
        // newest_version_hint toast.
        MiscApi.publishVersion("6.06", "当前版本", new byte[] {1});
        final SetupActivity setup = setup(PHONE, PASSWORD);
        assertEquals("检查更新", ((android.widget.TextView) ((android.view.ViewGroup) setup.findViewById(R.id.ll_update_version)).getChildAt(0)).getText().toString());
        click(setup, R.id.ll_update_version);
        waitFor("the answer", () -> ShadowToast.showedToast(setup.getString(R.string.newest_version_hint)), 20);

        // A higher version brings up the offer; its negative button dismisses it without leaving
        // the screen.
        MiscApi.publishVersion("6.10", "修复问题", new byte[] {1, 2});
        click(setup, R.id.ll_update_version);
        waitFor("the offer", () -> offer(setup) != null, 20);
        offer(setup).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Must still count as newer than 6.06, so the comparison has to cope with unequal part
        // counts.
        MiscApi.publishVersion("7", "修复问题", new byte[] {1, 2}); // fewer dotted parts than 6.06
        click(setup, R.id.ll_update_version);
        waitFor("the offer", () -> offer(setup) != null, 20);
        // The positive button, once the looper is idled, must start LoadApkActivity.
        offer(setup).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        next(setup, LoadApkActivity.class);
    }

    /** The update offer on screen, or null (the latest dialog may be the progress dialog). */
    private static AlertDialog offer(SetupActivity setup) {
        // Every shown dialog is searched, not just the latest, since a progress dialog may be
        // latest; isShowing keeps a dismissed earlier offer from matching the update_notification
        // title.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && setup.getString(R.string.update_notification).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /** About us. */
    @Test
    public void aboutUs() throws Exception {
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_about_us);
        AboutUsActivity about = next(setup, AboutUsActivity.class);
        assertTrue(texts(about).contains("关于我们"));
    }
}
