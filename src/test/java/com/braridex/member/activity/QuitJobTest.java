/*
 * Checks the ways out of the app: back twice on the home screen or the login screen, and the quit
 * entry in Setup. back sends a key down and a key up, then runs the main looper briefly so the
 * press-again toast and its handlers take effect. The home-screen test first stores a terminal's
 * TID and counters among the app's parameters, as an earlier sign-in would leave them. It then
 * watches the stub terminal record to see the counters reported at log-in and again on quitting.
 */
package com.braridex.member.activity;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.splash.SplashActivity;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Quitting with back twice: from the home screen (the terminal's counters go up to the server) and from the login screen; 退出 in Setup. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class QuitJobTest {

    private static final String PHONE = "13400134000";
    private static final String PASSWORD = "quit1234";
    /**
     * Links the merchant to its stub terminal in quitFromHomeUploadsCounters.
     */
    private static final String MID = "898310048160002";

    @Before
    public void setUp() throws Exception {
        Screens.startServers();
    }

    @Test
    public void quitFromHomeUploadsCounters() throws Exception {
        MerchantServer.addMerchant(PHONE, PASSWORD, "退出商户", MID);
        final MerchantServer.Terminal terminal = MerchantServer.addTerminal(MID, "SN20160001");
        // the terminal this phone signed in with earlier (ProxySignInActivity keeps its TID and counters)
        Context app = RuntimeEnvironment.getApplication();
        // Stored before log-in, so the app knows which terminal to report for.
        PubString.savaParamValue(app, 0, 0, terminal.tid);
        counters(app, "000123", "000007", "000045");

        // Log-in reports the seeded stan 000123, which the wait below checks on the terminal
        // record.
        MainActivity main = Screens.logIn(Screens.launch(), PHONE, PASSWORD);
        // log-in reports the counters too
        waitFor("the counters after log-in", () -> "000123".equals(terminal.stan), 20);

        // sales move the counters on; quitting reports them
        counters(main, "000130", "000007", "000052");
        // The first back only shows a toast and keeps the screen open; a second back within the
        // window finishes it.
        back(main);
        assertEquals(main.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue("the home screen stays", main.isFinishing());
        // The values set after log-in (stan 000130, batch still 000007, invoice 000052) can reach
        // the server only through quitting.
        waitFor("the counters on quitting", () -> "000130".equals(terminal.stan), 20);
        assertEquals("000007", terminal.batchNo);
        assertEquals("000052", terminal.invNum);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the "press again" window closes
    }

    @Test
    public void quitFromLogin() throws Exception {
        LoginActivity login = Screens.launch();
        back(login);
        assertEquals(login.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        back(login);
        // Quitting from login starts the splash screen, which finishes at once, and the login
        // screen finishes too.
        SplashActivity exit = next(login, SplashActivity.class);
        assertTrue("the launcher stays", exit.isFinishing());
        assertTrue("the login screen stays", login.isFinishing());
    }

    @Test
    public void quitFromSetupClosesEveryScreen() throws Exception {
        MerchantServer.addMerchant("13400134001", PASSWORD, "设置退出商户", null);
        // Uses ReportJobTest.home, which also closes the first-use guide, before opening Setup
        // through the top-right menu.
        MainActivity main = ReportJobTest.home("13400134001", PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.hrt_setting);
        ActivityMemberTopRightDialog menu = next(main, ActivityMemberTopRightDialog.class);
        click(menu, R.id.ll_user);
        SetupActivity setup = next(menu, SetupActivity.class);
        click(setup, R.id.ll_quit_app);
        // In this dialog the confirm action sits on the negative button, so that is the one
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        // Runs the posted close requests, so both screens are finishing before the asserts.
        ShadowLooper.idleMainLooper();
        assertTrue("the home screen stays", main.isFinishing());
        assertTrue("the setup screen stays", setup.isFinishing());
    }

    /** Presses the back key. */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A short idle runs the work the key press posted, such as the toast, before the caller
        // asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The terminal's counters as the app keeps them (stan, batch, invoice), as a sale leaves them. */
    private static void counters(Context c, String stan, String batch, String inv) {
        // In parameter group 2, slot 0 holds the stan, slot 1 the batch and slot 2 the invoice
        // number.
        PubString.savaParamValue(c, 2, 0, stan);
        PubString.savaParamValue(c, 2, 1, batch);
        PubString.savaParamValue(c, 2, 2, inv);
    }

}
