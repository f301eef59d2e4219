/*
 * Walks the forgotten-password flow from the login screen: request a code by SMS or voice, check
 * it, set a new password, then log in again. setUp starts the stub servers, registers one merchant
 * with the old password and launches the login screen kept in login. The stub server records the
 * last code it sent and its channel, so tests type the real code back instead of guessing it.
 * expectToast waits for a server-driven toast and then clears the toast record, so a later wait
 * for the same text cannot pass on a stale toast.
 */
package com.braridex.member.activity;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The forgotten password (code by SMS or by voice, then the check) and the new password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class PasswordJobTest {

    private static final String PHONE = "13500135000";
    private static final String OLD = "old12345";
    private static final String NEW = "new12345";
    /**
     * The launched login screen, which openFind starts from.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        Screens.startServers();
        MerchantServer.addMerchant(PHONE, OLD, "找回商户", null);
        login = Screens.launch();
    }

    /** Forgotten password by SMS, then a new one: the new password logs in, the old one no longer. */
    @Test
    public void smsCodeThenNewPassword() throws Exception {
        FindPasswordActivity find = openFind();
        type(find, R.id.et_number, PHONE);
        assertEquals("获取验证码", ((android.widget.TextView) find.findViewById(R.id.btn_get_code)).getText().toString());
        click(find, R.id.btn_get_code);
        expectToast("验证码已发送");
        // The stub records which channel the code went out on: "0" for SMS here, "1" for voice in
        // voiceCodeChecks.
        assertEquals("0", MerchantServer.lastCodeChannel(PHONE));
        ResetActivity reset = checkCode(find, MerchantServer.lastSmsCode(PHONE));

        type(reset, R.id.et_new_password, NEW);
        type(reset, R.id.et_confirm_password, NEW);
        click(reset, R.id.btn_confirm);
        // The reset screen starts the next screen only after the server answers, so a queued
        // activity marks that the answer came back.
        waitFor("the server's answer", () -> shadowOf(reset).peekNextStartedActivity() != null, 20);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // The stored password shows the change reached the server.
        assertEquals(NEW, MerchantServer.merchant(PHONE).password);

        LoginActivity again = next(reset, LoginActivity.class);
        type(again, R.id.et_login_number, PHONE);
        type(again, R.id.et_login_password, OLD);
        click(again, R.id.btn_login);
        // The old password must now fail; expectToast also clears the toast record, so the next
        // wait needs a new toast.
        expectToast(again.getString(R.string.incorrect_username_or_pwd));
        type(again, R.id.et_login_password, NEW);
        click(again, R.id.btn_login);
        waitFor("the home screen", () -> shadowOf(again).peekNextStartedActivity() != null, 20);
        next(again, MainActivity.class);
    }

    /** Forgotten password by voice: the code comes by a call, and it is the one that checks. */
    @Test
    public void voiceCodeChecks() throws Exception {
        FindPasswordActivity find = openFind();
        type(find, R.id.et_number, PHONE);
        assertEquals("语音验证码", ((android.widget.TextView) find.findViewById(R.id.tv_user_speech)).getText().toString());
        click(find, R.id.tv_user_speech);
        expectToast("语音验证码已发送，请注意接听");
        assertEquals("1", MerchantServer.lastCodeChannel(PHONE));
        // The voice code is read from the same record as SMS codes, and checkCode asserts that one
        // was recorded.
        checkCode(find, MerchantServer.lastSmsCode(PHONE));
    }

    /** The checks: empty phone, empty code, a phone never registered, the wrong code; on the reset screen empty and unequal passwords. */
    @Test
    public void checks() throws Exception {
        FindPasswordActivity find = openFind();
        // With no phone typed, the request is refused straight away.
        click(find, R.id.btn_get_code);
        expectToast(find.getString(R.string.null_phone_number));
        type(find, R.id.et_number, "13500135999");
        click(find, R.id.btn_get_code);
        expectToast("该手机号未注册");
        // No code was recorded for the unregistered number.
        assertNull(MerchantServer.lastSmsCode("13500135999"));

        type(find, R.id.et_number, PHONE);
        click(find, R.id.btn_next);
        expectToast(find.getString(R.string.null_verification_code));
        click(find, R.id.btn_get_code);
        expectToast("验证码已发送");
        String code = MerchantServer.lastSmsCode(PHONE);
        // Picks a six-digit code that is sure to differ from the real one: 111111 if the real code
        // happens to be 000000, otherwise 000000.
        type(find, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(find, R.id.btn_next);
        expectToast(find.getString(R.string.incorrect_verification_code));
        // No next screen was started, so the wrong code kept the user on this screen.
        assertNull(shadowOf(find).peekNextStartedActivity());

        // The right code still passes after a wrong try.
        ResetActivity reset = checkCode(find, code);
        click(reset, R.id.btn_confirm);
        expectToast(reset.getString(R.string.null_pwd));
        type(reset, R.id.et_new_password, NEW);
        type(reset, R.id.et_confirm_password, "new12346");
        click(reset, R.id.btn_confirm);
        expectToast(reset.getString(R.string.confirm_pass_not_match));
        // Neither refused attempt changed the stored password.
        assertEquals(OLD, MerchantServer.merchant(PHONE).password);
        assertNull(shadowOf(reset).peekNextStartedActivity());
    }

    private FindPasswordActivity openFind() {
        click(login, R.id.tv_forget_password);
        return next(login, FindPasswordActivity.class);
    }

    /** Types the code received and goes on: the reset screen opens. */
    private static ResetActivity checkCode(final FindPasswordActivity find, String code) throws Exception {
        // A null code means none was sent, and this message is clearer than a wrong-code toast
        // would be.
        assertNotNull("no code was sent", code);
        type(find, R.id.et_code, code);
        click(find, R.id.btn_next);
        // The reset screen starts only once the server accepts the code; peek leaves the intent
        // queued, so next can still take it.
        waitFor("the server's check", () -> shadowOf(find).peekNextStartedActivity() != null, 20);
        return next(find, ResetActivity.class);
    }

    /** Waits (for a server's answer) until the latest toast says this. */
    private static void expectToast(final String text) throws Exception {
        waitFor("the toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()), 20);
        // After the reset, a later wait for the same text needs a new toast.
        ShadowToast.reset();
    }

}
