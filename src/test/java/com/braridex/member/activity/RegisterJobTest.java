/*
 * Registers a merchant through the app's form, logs in with it, and checks each refusal the form
 * gives. The form needs a phone, a code read back from the stub server, a password and a ticked
 * agreement. Ticking opens a signing screen, and sign hands its result back to the form by hand
 * through the shadow activity. The tests then check the server's merchant record, the stored
 * signature picture and the shared preferences written after registering and logging in.
 */
package com.braridex.member.activity;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Registering a merchant from the login screen (code by SMS, signed agreement, form with photo). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class RegisterJobTest {

    private static final String PHONE = "13600136000";
    private static final String PASSWORD = "reg12345";
    /**
     * Launched fresh by setUp; openRegister starts from it.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Screens.startServers();
        login = Screens.launch();
    }

    @Test
    public void registeredMerchantCanLogIn() throws Exception {
        RegisterActivity reg = openRegister();
        type(reg, R.id.et_register_number, PHONE);
        assertEquals("获取验证码", ((android.widget.TextView) shown(reg, R.id.btn_get_register_code)).getText().toString());
        click(reg, R.id.btn_get_register_code);
        expectToast(reg.getString(R.string.send_code_hint));
        String code = MerchantServer.lastSmsCode(PHONE);
        assertNotNull("no code was sent", code);
        // "0" is the channel the stub records for SMS.
        assertEquals("0", MerchantServer.lastCodeChannel(PHONE));

        type(reg, R.id.et_register_password, PASSWORD);
        type(reg, R.id.et_register_code, code);
        // sign needs the phone and code typed first, since ticking the agreement is refused
        // otherwise, as formChecks shows.
        sign(reg);
        click(reg, R.id.btn_register);
        waitFor("the server's answer", () -> shadowOf(reg).peekNextStartedActivity() != null, 20);
        assertEquals(reg.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());

        MerchantServer.Merchant m = MerchantServer.merchant(PHONE);
        assertNotNull("the server has no such merchant", m);
        // The stroke drawn in sign must arrive as a non-empty picture.
        assertTrue("the signed agreement picture was not sent", m.signPhoto != null && m.signPhoto.length > 0);
        assertEquals("-", SharedPreferencesUtil.getInstance(reg).getKey("permission"));

        // back on the login screen, with the number filled in: log in with the new password
        LoginActivity again = next(reg, LoginActivity.class);
        // The login screen comes back with the new number already filled in.
        assertEquals(PHONE, ((EditText) shown(again, R.id.et_login_number)).getText().toString());
        type(again, R.id.et_login_password, PASSWORD);
        click(again, R.id.btn_login);
        waitFor("the home screen", () -> shadowOf(again).peekNextStartedActivity() != null, 20);
        next(again, MainActivity.class);
        // Log-in stores the merchant ID, and it must match the stub's record.
        assertEquals(m.merchantID, SharedPreferencesUtil.getInstance(again).getKey("merchantID"));
    }

    /** The checks of the form: empty and short phone, agreement before the code, no signature, short password, empty and wrong code, a phone registered before. */
    @Test
    public void formChecks() throws Exception {
        // A merchant already on this number, for the already-registered refusal.
        MerchantServer.addMerchant("13600136001", "old12345", "老商户", null);
        RegisterActivity reg = openRegister();

        click(reg, R.id.btn_get_register_code);
        expectToast(reg.getString(R.string.input_tele));
        // Seven digits is too short, so it is refused as a bad format.
        type(reg, R.id.et_register_number, "1360013");
        click(reg, R.id.btn_get_register_code);
        expectToast(reg.getString(R.string.search_box_incorrect_format));
        type(reg, R.id.et_register_number, "13600136001");
        click(reg, R.id.btn_get_register_code);
        expectToast(reg.getString(R.string.already_registered));
        // No code is sent to a number that is already registered.
        assertNull(MerchantServer.lastSmsCode("13600136001"));

        type(reg, R.id.et_register_number, PHONE);
        assertEquals("我已阅读并同意《用户协议》", ((CheckBox) shown(reg, R.id.cb_pack)).getText().toString());
        // Ticking is refused without a phone and code, so the box stays unticked.
        click(reg, R.id.cb_pack);
        expectToast("请先输入正确手机号和验证码");
        assertFalse(((CheckBox) shown(reg, R.id.cb_pack)).isChecked());
        click(reg, R.id.btn_register);
        // The missing signature is reported first, even though the password and code are still
        // empty.
        expectToast("用户协议没有上传签名");

        click(reg, R.id.btn_get_register_code);
        expectToast(reg.getString(R.string.send_code_hint));
        String code = MerchantServer.lastSmsCode(PHONE);
        // Picks a six-digit code that is sure to differ from the sent one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        type(reg, R.id.et_register_code, wrong);
        sign(reg);

        // Five characters trips the length check while a code is still filled in.
        type(reg, R.id.et_register_password, "12345");
        click(reg, R.id.btn_register);
        expectToast(reg.getString(R.string.pwd_len_limit));
        type(reg, R.id.et_register_password, PASSWORD);
        type(reg, R.id.et_register_code, "");
        click(reg, R.id.btn_register);
        expectToast(reg.getString(R.string.null_verification_code));

        type(reg, R.id.et_register_code, wrong);
        click(reg, R.id.btn_register);
        // Only the wrong code is left to fail; no merchant is created and no screen is started.
        expectToast("验证码错误");
        assertNull("registered with a wrong code", MerchantServer.merchant(PHONE));
        assertNull(shadowOf(reg).peekNextStartedActivity());
    }

    private RegisterActivity openRegister() {
        click(login, R.id.btn_register);
        return next(login, RegisterActivity.class);
    }

    /** Ticks the agreement (phone and code typed), signs the pad on the agreement screen and sends it back. */
    private static void sign(RegisterActivity reg) throws Exception {
        // With the phone and code typed, ticking opens the agreement screen.
        click(reg, R.id.cb_pack);
        assertTrue(((CheckBox) shown(reg, R.id.cb_pack)).isChecked());
        HelpActivity help = next(reg, HelpActivity.class);
        View pad = shown(help, R.id.regist_sign);
        // The shared start time t is the down time of every event in the stroke.
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth();
        float h = pad.getHeight();
        // The stroke starts at 10% across and mid-height; eight moves step 10% right and swing 20%
        // up or down (i=1 goes to 20% across and 30% high, i=2 to 30% and 70%), and the stroke
        // ends at 90% across.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    w * (0.1f + 0.1f * i), h * (0.5f + (i % 2 == 0 ? 0.2f : -0.2f)), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
        // Upload finishes the signing screen with a result.
        click(help, R.id.sign_upload);
        assertTrue("the agreement screen stays", help.isFinishing());
        ShadowActivity shadow = shadowOf(help);
        // Delivers the signing screen's result to the registration screen as a return would, so
        // its result handling runs.
        shadowOf((Activity) reg).receiveResult(help.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Waits (for a server's answer) until the latest toast says this. */
    private static void expectToast(final String text) throws Exception {
        // The message includes the latest toast, so a timeout shows what appeared instead.
        waitFor("the toast \"" + text + "\" (latest: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
        ShadowToast.reset();
    }

}
