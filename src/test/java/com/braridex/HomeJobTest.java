/*
 * Robolectric tests that log a merchant in against stub servers and check the home screen's
 * start-up dialogs and ad pages. Each test registers a merchant on MerchantServer and logs in
 * through Screens. Dialogs are found by a view they contain, searching only those shown after a
 * recorded count, so dialogs from an earlier log-in in the same test are skipped. Repeated log-ins
 * within one test check what the app keeps between starts: the don't-remind choice for the notice
 * and the recorded rate agreement.
 */
package com.braridex;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.braridex.stub.MerchantServer;
import com.braridex.stub.Pictures;
import com.braridex.support.Screens;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The start-up notice, the rate agreement, the HYB home's ad pictures: on the home screen after log-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi") // a phone screen: every home tile in view
public class HomeJobTest {

    private static final String PHONE = "13900139001";
    private static final String PASSWORD = "pw123456";
    /**
     * The first two tests register the merchant with this MID, and that is what brings up the rate
     * agreement after the notice; the ad test passes null.
     */
    private static final String MID = "898310048160001";

    @Before
    public void setUp() throws Exception {
        // The stub servers are started before each test, so the log-in has a server to answer it.
        Screens.startServers();
    }

    /** The notice shows as the home opens; "don't remind" keeps it away until its text changes. */
    @Test
    public void startupNoticeAndDontRemind() throws Exception {
        MerchantServer.addMerchant(PHONE, PASSWORD, "公告商户", MID);
        MerchantServer.setStartupNotice("系统将于今晚升级，请提前结算。");

        // The count is taken before log-in, so only dialogs of this start are searched.
        int since = dialogsSoFar();
        logIn();
        Dialog notice = waitForDialog(since, R.id.btn_public_voice_submit, "the start-up notice");
        assertEquals("系统将于今晚升级，请提前结算。",
                ((TextView) notice.findViewById(R.id.public_voice)).getText().toString());
        // Ticking don't-remind before closing is what keeps the same text away on the next log-in
        // below.
        notice.findViewById(R.id.cb_not_hint).performClick();
        notice.findViewById(R.id.btn_public_voice_submit).performClick();
        assertFalse(notice.isShowing());
        // closing the notice goes on to the rate agreement (the merchant has a MID)
        waitForDialog(since, R.id.bt_agree_rate_agreement, "the rate agreement after the notice");

        // the next start: the same notice is not shown again, the agreement comes straight away
        since = dialogsSoFar();
        logIn();
        waitForDialog(since, R.id.bt_agree_rate_agreement, "the rate agreement");
        // This is checked once, without waiting. The notice comes before the agreement in the
        // start-up chain, so once the agreement shows, the notice would already have appeared.
        assertNull("the notice again", dialog(since, R.id.btn_public_voice_submit));

        // a new notice text is shown again
        MerchantServer.setStartupNotice("新费率自下月起执行。");
        since = dialogsSoFar();
        logIn();
        Dialog again = waitForDialog(since, R.id.btn_public_voice_submit, "the new notice");
        assertEquals("新费率自下月起执行。",
                ((TextView) again.findViewById(R.id.public_voice)).getText().toString());
    }

    /** Ticking and agreeing closes the dialog on the server's status 0, and the server records it. */
    @Test
    public void rateAgreementIsRecorded() throws Exception {
        MerchantServer.addMerchant(PHONE, PASSWORD, "费率商户", MID);

        int since = dialogsSoFar();
        logIn();
        final Dialog rate = waitForDialog(since, R.id.bt_agree_rate_agreement, "the rate agreement");
        CheckBox tick = (CheckBox) rate.findViewById(R.id.cb_agree_rate_agreement);
        Button agree = (Button) rate.findViewById(R.id.bt_agree_rate_agreement);
        // The button follows the checkbox both ways: off, on, off, then on again before agreeing.
        assertFalse("not ticked yet, the agree button is off", agree.isEnabled());
        tick.performClick();
        assertTrue(agree.isEnabled());
        tick.performClick();
        assertFalse("unticked, the agree button is off", agree.isEnabled());
        tick.performClick();
        // Checked before the click, so the record seen afterwards comes from this agree.
        assertFalse(MerchantServer.hasAgreed(MID));
        agree.performClick();
        waitFor("the server's answer", () -> !rate.isShowing(), 20);
        assertTrue(MerchantServer.hasAgreed(MID));

        // the next start: closing the notice ends the start-up chain, without the agreement
        MerchantServer.setStartupNotice("新费率已生效。");
        since = dialogsSoFar();
        logIn();
        waitForDialog(since, R.id.btn_public_voice_submit, "the start-up notice")
                .findViewById(R.id.btn_public_voice_submit).performClick();
        assertNull("the rate agreement again", dialog(since, R.id.bt_agree_rate_agreement));
    }

    /** The HYB home shows the server's ad pictures, the merchant's own one first. */
    @Test
    public void hybHomeShowsAdPictures() throws Exception {
        // No MID is given, so no rate agreement is expected in this test; the returned merchant ID
        // is the one the picture is set for.
        String merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "广告商户", null);
        // The merchant's picture is 320 by 120, which the first size pair below checks.
        MerchantServer.setNoticePicture(merchantID, 1, Pictures.banner(320, 120, 0xFF0000, 0x0000FF, 2));

        final MainActivity main = logIn();
        click(main, R.id.rl_hyb);
        final ViewPager ads = (ViewPager) shown(main, R.id.hrt_home_vp_notice);
        // Three pages are expected: the merchant's picture and two of the platform's.
        waitFor("the ad list", () -> ads.getAdapter() != null && ads.getAdapter().getCount() == 3, 20);
        int[][] sizes = {{320, 120}, {640, 240}, {640, 240}}; // the merchant's own picture, then the platform's
        for (int page = 0; page < 3; page++) {
            ads.setCurrentItem(page, false); // the user swipes to it
            // Idling the main looper lets the page change settle and the picture request for that
            // page go ahead.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            final int p = page;
            final Bitmap[] seen = new Bitmap[1];
            waitFor("picture " + (page + 1), () -> {
                if (ads.getCurrentItem() != p) {
                    ads.setCurrentItem(p, false); // the 5-second auto-advance moved on: back again
                    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                }
                seen[0] = picture(main, p);
                return seen[0] != null;
            }, 30);
            // The sizes tell the merchant's picture from the platform's, which shows that the
            // merchant's one comes first.
            assertEquals(sizes[page][0], seen[0].getWidth());
            assertEquals(sizes[page][1], seen[0].getHeight());
        }
    }

    /** The downloaded picture on the ad page shown now, or null while it loads (or when another page is shown). */
    private static Bitmap picture(MainActivity main, int page) {
        ViewPager ads = (ViewPager) shown(main, R.id.hrt_home_vp_notice);
        if (ads.getCurrentItem() != page) {
            return null;
        }
        // The window is drawn first, so the current page's views are laid out before its image
        // view is read.
        Screens.draw(main.getWindow().getDecorView());
        Drawable d = ((ImageView) shown(main, R.id.iv_item_adv_pager)).getDrawable();
        // until the download is in, the page shows the layout's placeholder, a plain shape
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private static MainActivity logIn() throws Exception {
        return Screens.logIn(Screens.launch(), PHONE, PASSWORD);
    }

    /** Waits for a dialog holding the view {@code id} to be showing, one shown after {@code since} dialogs. */
    private static Dialog waitForDialog(final int since, final int id, String what) throws Exception {
        // dialog is called again after waiting and returns the same first match.
        waitFor(what, () -> dialog(since, id) != null, 20);
        return dialog(since, id);
    }

    private static Dialog dialog(int since, int id) {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // Searching from since skips dialogs of earlier log-ins, and isShowing skips dialogs that
        // have been closed.
        for (int i = since; i < all.size(); i++) {
            Dialog d = all.get(i);
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static int dialogsSoFar() {
        // The list's size serves as the marker that dialog() searches from.
        return ShadowDialog.getShownDialogs().size();
    }

}
