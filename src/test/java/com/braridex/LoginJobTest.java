/*
 * Drives the login screen with a typed phone and password against MerchantServer, which setUp
 * fills with one merchant before it launches the screen. Each test goes through logIn. It then
 * checks either the screen that opens next and the merchant details saved to shared preferences,
 * or the toast that a refusal shows.
 */
package com.braridex;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.braridex.member.activity.LoginActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in through the login screen against the replacement merchant platform. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static final String PHONE = "13900139000";
    private static final String PASSWORD = "pw123456";
    private LoginActivity login;

    @Before
    public void setUp() {
        Screens.startServers();
        MerchantServer.addMerchant(PHONE, PASSWORD, "测试商户", null);
        login = Screens.launch();
    }

    @Test
    public void registeredMerchantLogsIn() throws Exception {
        logIn(PHONE, PASSWORD);
        next(login, MainActivity.class);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(login);
        // The stored merchantID must equal the one MerchantServer assigned to this phone, so the
        // app saves what the server answered.
        assertEquals(MerchantServer.merchant(PHONE).merchantID, prefs.getKey("merchantID"));
        assertEquals("测试商户", prefs.getKey("merchantName"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        logIn(PHONE, "wrong-pw1");
        assertEquals(login.getString(R.string.incorrect_username_or_pwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownNameIsRefused() throws Exception {
        // This phone was never added to MerchantServer, so the refusal is for an unknown name
        // rather than a wrong password.
        logIn("13700137000", PASSWORD);
        assertEquals(login.getString(R.string.name_not_found), ShadowToast.getTextOfLatestToast());
    }

    private void logIn(String phone, String password) throws Exception {
        type(login, R.id.et_login_number, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        // Either outcome ends the wait: a refusal shows a toast and a success starts the next
        // activity. Waiting for only one of them would run every other case out to the limit of
        // 20.
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null
                || shadowOf(login).peekNextStartedActivity() != null, 20);
    }
}
