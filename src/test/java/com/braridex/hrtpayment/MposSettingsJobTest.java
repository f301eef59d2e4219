/*
 * Robolectric tests that drive the merchant app's settings, wallet and sales-slip screens by taps
 * and typing, against stub servers and a simulated ME15C card reader. Each test starts from setUp,
 * which clears the app's static reader and connection state, starts the stubs and registers one
 * merchant whose micro-merchant record carries the same MID. Private helpers walk the user's path:
 * log in, open the settings or wallet tile, and optionally choose and bind the reader, which
 * withBoundReader does in two stages. Outcomes are read back from toasts, dialogs, started
 * intents, the app's stored parameters and the records the stub servers hold.
 */
package com.braridex.hrtpayment;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.enterPin;
import static com.braridex.support.Screens.listOf;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.rows;
import static com.braridex.support.Screens.tap;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.activity.AssetActivity;
import com.braridex.hrtpayment.activity.CashTransactionRrecordsActivity;
import com.braridex.hrtpayment.activity.CompeleteActivity1;
import com.braridex.hrtpayment.activity.FailSalesSlipActivity;
import com.braridex.hrtpayment.activity.HelpWebViewActivity;
import com.braridex.hrtpayment.activity.InformationActivity;
import com.braridex.hrtpayment.activity.InformationActivity2;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.activity.IdentityVerificationResult;
import com.braridex.hrtpayment.activity.IdentityVerificationStart;
import com.braridex.hrtpayment.activity.MyBalanceActivity;
import com.braridex.hrtpayment.activity.MyBankBookActivity;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.activity.SettingActivity;
import com.braridex.hrtpayment.activity.TraditionActivity;
import com.braridex.hrtpayment.activity.TraditionalBusinessVerify;
import com.braridex.hrtpayment.activity.WalletActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.CertificateActivity;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.activity.OldUserBDActivity;
import com.braridex.member.fragment.CouponJobTest;
import com.braridex.member.splash.SplashActivity;
import com.braridex.stub.AcquirerHost;
import com.braridex.stub.HrtAppApi;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.ReconApi;
import com.braridex.support.Screens;
import com.newland.me11.me.ME15CReader;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * MPOS settings, wallet and sales-slip jobs (收款设置 / 收款钱包 / 收款签购单记录 tiles): slips, wallet, small change, withdrawal and its records, bank cards, disconnect,
 * identity, audio test, sync, clear records, MID, bind MID,
 * traditional-merchant verification, certificate upload, old device, help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class MposSettingsJobTest {

    private static final String PHONE = "13900139055";
    private static final String PASSWORD = "pw123456";
    private static final String MID = "898310048160055";
    /**
     * Set as the Bluetooth name of the stub device in bindFoundReader; addOldDevice expects the
     * old-device screen to show this same value as the serial number.
     */
    private static final String READER_NAME = "HYB20000055"; // an ME15C of the acquirer: its name is its SN
    private static final String READER_ADDRESS = "00:11:22:33:44:55";
    private static final String TRANSPORT_KEY = "747569363725545955282A26596B55237475693637255459";
    private static final String ACCOUNT = "6222021000998877";
    /**
     * Row position of the reader model in the model-choice dialog; chooseReader clicks the list
     * item at this index.
     */
    private static final int ME15C = 5;
    private static final String PIN = "123456";
    /**
     * Track-2 data for the test card: the account, a separator, then digits whose first four match
     * the "2812" expiry passed to insertCard alongside it.
     */
    private static final String TRACK2 = ACCOUNT + "=2812220" + "12345678901";

    @Before
    public void setUp() throws Exception {
        // Runs before the stub servers start, so no singleton or flag from an earlier test reaches
        // the app under this test.
        freshProcess();
        Screens.startServers();
        // Registers the login the tests use, with a merchant name and the MID; tests that need no
        // MID blank it afterwards with setMid.
        MerchantServer.addMerchant(PHONE, PASSWORD, "设置商户", MID);
        // The micro-merchant record keyed by the same MID is what identity verification,
        // certification and the wallet tests read and change.
        HrtAppApi.setMicroMerchant(MID, "李四", "110101198001010022", ACCOUNT, "设置商户");
    }

    /** 我的MID shows the MID; 复制 puts it on the clipboard. */
    @Test
    public void viewAndCopyMid() throws Exception {
        SettingActivity settings = openSettings(logIn());
        tap(settings, R.id.ll_view_mid);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The MID dialog's message must be exactly the MID, with no label around it.
        assertEquals(MID, shadowOf(d).getMessage().toString());
        // The negative button is the copy action here; the assertions below check the clipboard
        // and the toast it leaves.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Drains the main looper so the click handler's clipboard write and toast have run before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MID, cm.getText().toString());
        assertEquals(settings.getString(R.string.mid_copied), ShadowToast.getTextOfLatestToast());
    }

    /** 清除记录, confirmed, starts the next batch. */
    @Test
    public void clearRecordsStartsNextBatch() throws Exception {
        SettingActivity settings = openSettings(logIn());
        // Reads the stored parameter at (2, 1), which syncTerminalParameters shows to be the batch
        // number; the clear must raise it by exactly one, e.g. 7 becomes 8.
        int batch = Integer.parseInt(PubString.getParamValue(settings, 2, 1));
        tap(settings, R.id.ll_signout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read back from the same stored parameters, so this checks what was saved, not just what
        // the screen shows.
        assertEquals(batch + 1, Integer.parseInt(PubString.getParamValue(settings, 2, 1)));
        assertEquals(settings.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }

    /** 帮助 opens the help page in the browser. */
    @Test
    public void helpOpensBrowser() throws Exception {
        SettingActivity settings = openSettings(logIn());
        tap(settings, R.id.setting_help);
        // The help page is opened as an external view intent rather than an in-app screen; only
        // the intent is inspected, nothing is loaded.
        Intent i = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://help.example/help.html", i.getDataString());
    }

    /** The audio test is not needed for a Bluetooth reader. */
    @Test
    public void audioTestNotNeededForBluetooth() throws Exception {
        SettingActivity settings = openSettings(logIn());
        // setUp binds no reader and the stored connection mode comes from freshProcess, so this
        // checks the reply for a connection that is not audio.
        tap(settings, R.id.ll_audio_test);
        assertEquals(settings.getString(R.string.testing_not_needed), ShadowToast.getTextOfLatestToast());
    }

    /** 数据同步 fetches the terminal's counters from the console and saves them. */
    @Test
    public void syncTerminalParameters() throws Exception {
        // A bound reader is needed because the stored parameter at (0, 0), read next, is the key
        // to the console's terminal record.
        MainActivity main = withBoundReader(PHONE, PASSWORD);
        MerchantServer.Terminal t = MerchantServer.terminal(PubString.getParamValue(main, 0, 0));
        // Changing the console-side counters before the sync lets the test tell fetched values
        // from the ones held locally.
        t.batchNo = "000321";
        t.invNum = "000456";
        final SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_sync);
        // The sync runs off the main thread, so the test polls for the new batch instead of
        // asserting at once.
        waitFor("the new batch", () -> "000321".equals(PubString.getParamValue(settings, 2, 1)), 20);
        // After the sync, the host parameter at (1, 0) holds the loopback address the stub servers
        // listen on.
        assertEquals("127.0.0.1", PubString.getParamValue(settings, 1, 0));
    }

    /** 断开设备 closes the link to the bound reader and forgets it. */
    @Test
    public void disconnectReader() throws Exception {
        MainActivity main = withBoundReader(PHONE, PASSWORD);
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_disconnect_pos);
        assertEquals("设备已断开", ShadowToast.getTextOfLatestToast());
        // An empty name shows the connection singleton forgot the reader, not just that the link
        // dropped.
        assertEquals("", HYBConnectMethod.getInstance(settings).getBluetoothName());
        // A second tap with nothing bound must give the not-connected reply, not disconnect again.
        tap(settings, R.id.ll_disconnect_pos);
        assertEquals("您尚未连接设备", ShadowToast.getTextOfLatestToast());
    }

    /** 断开设备 while the sale screen is open: 确认收款 then ends on the failure screen, not waiting on the reader. */
    @Test
    public void saleAfterReaderDisconnectedFails() throws Exception {
        MainActivity main = withBoundReader(PHONE, PASSWORD);
        verifyIdentity(main);
        // Identity is verified first so that the sale tile opens the sale screen.
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity sale = next(main, SaleActivity.class);
        // Enters an amount on the sale keypad before the reader goes away.
        click(sale, R.id.mpos_sale_button_5);
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_disconnect_pos);
        // Closing settings returns control to the sale screen still open under it.
        settings.finish();
        // The system's link-lost broadcast for the reader's address is sent by hand, since the
        // stub adapter raises no such event on its own.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS)));
        // A card is inserted anyway, so a failure below comes from the dropped link rather than
        // from a missing card.
        ME15CReader.insertCard(ACCOUNT, TRACK2, "2812", PIN);
        click(sale, R.id.salebtn);
        // The completion screen gets "1" in its result extra; this test treats that value as the
        // failure outcome.
        assertEquals("1", next(sale, CompeleteActivity1.class).getIntent().getStringExtra("result"));
    }

    /**
     * 身份认证 from the settings; the card in the reader gives the number, the acquirer checks it
     * against the merchant's record.
     */
    @Test
    public void identityVerification() throws Exception {
        verifyIdentity(withBoundReader(PHONE, PASSWORD));
        // Checks both the app's stored state and the acquirer-side record, so a screen-only pass
        // would not satisfy the test.
        assertEquals(PubString.VERIFICATION_STATE.STATE_PASS, PubString.currentVerificationState);
        assertTrue(HrtAppApi.microMerchant(MID).verified);
    }

    /** A card sale is in 签购单记录; its slip is signed again there and uploaded. */
    @Test
    public void salesSlipSignedAgainAndUploaded() throws Exception {
        // Funds the card at the stub acquirer so the sale below is approved.
        AcquirerHost.addCard(ACCOUNT, PIN, 100000);
        MainActivity main = withBoundReader(PHONE, PASSWORD);
        verifyIdentity(main);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity sale = next(main, SaleActivity.class);
        click(sale, R.id.mpos_sale_button_5);
        ME15CReader.insertCard(ACCOUNT, TRACK2, "2812", PIN);
        click(sale, R.id.salebtn);
        // The PIN goes to the simulated reader's PIN entry, not to a field on screen.
        enterPin(PIN);
        InformationActivity2 sign = next(sale, InformationActivity2.class);
        sign(sign.findViewById(R.id.iv_canvas));
        click(sign, R.id.btn_save);
        // The signing screen closes itself once its upload has finished, so isFinishing marks the
        // upload's end.
        waitFor("the signature upload", () -> sign.isFinishing(), 20);
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // signing screen's result code and data are fed to the sale screen here.
        shadowOf(sale).receiveResult(new Intent(sale, InformationActivity2.class),
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        next(sale, CompeleteActivity1.class);

        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_qgd);
        FailSalesSlipActivity slips = next(main, FailSalesSlipActivity.class);
        ListView list = (ListView) slips.findViewById(R.id.listview);
        // Waits until the slip list has loaded at least one row before its adapter is counted.
        rows(list, 1);
        assertEquals(1, list.getAdapter().getCount());
        // Tapping the row opens that slip for signing again.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        InformationActivity again = next(slips, InformationActivity.class);
        sign(again.findViewById(R.id.iv_canvas));
        click(again, R.id.btn_save);
        // The stub server counts synced receipts; exactly one means the re-signed slip was sent
        // once.
        waitFor("the slip upload", () -> MerchantServer.syncedReceipts().size() == 1, 20);
    }

    /** Without a MID the verification is refused. */
    @Test
    public void identityVerificationNeedsMid() throws Exception {
        // An empty MID on the merchant's account is the case the identity check refuses.
        MerchantServer.setMid(PHONE, "");
        SettingActivity settings = openSettings(logIn());
        tap(settings, R.id.ll_id_verify);
        assertEquals("请先设备激活", ShadowToast.getTextOfLatestToast());
    }

    /** The reader already bound is added for the MID as an old device (its SN read from the reader). */
    @Test
    public void addOldDevice() throws Exception {
        SettingActivity settings = openSettings(withBoundReader(PHONE, PASSWORD));
        // The old-device entry is used only after the certificate state has arrived as Y, which
        // comes back asynchronously after the settings open.
        waitFor("the certificate state", () -> PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Y, 20);
        tap(settings, R.id.ll_certificate_upload_old);
        final OldUserBDActivity old = next(settings, OldUserBDActivity.class);
        // The serial number is filled in from the bound reader's name, not typed by the user.
        assertEquals(READER_NAME, ((TextView) old.findViewById(R.id.tv_sn)).getText().toString());
        type(old, R.id.et_mid, MID);
        click(old, R.id.tv_confirm);
        waitFor("the upload", () -> ShadowToast.showedToast(old.getString(R.string.upload_success)), 20);
        // Counts terminals that carry both this reader's serial and this MID; exactly one shows
        // the binding was added and not duplicated.
        int mine = 0;
        for (MerchantServer.Terminal t : MerchantServer.terminals()) {
            mine += READER_NAME.equals(t.posSN) && MID.equals(t.mid) ? 1 : 0;
        }
        assertEquals(1, mine);
    }

    /** The platform refuses the old device's binding (the account holds another MID): the user is told. */
    @Test
    public void addOldDeviceRefused() throws Exception {
        SettingActivity settings = openSettings(withBoundReader(PHONE, PASSWORD));
        waitFor("the certificate state", () -> PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Y, 20);
        // Gives the account a different MID after the settings have opened, so the platform sees
        // the typed MID as foreign to the account.
        MerchantServer.setMid(PHONE, "898310048160099");
        tap(settings, R.id.ll_certificate_upload_old);
        final OldUserBDActivity old = next(settings, OldUserBDActivity.class);
        type(old, R.id.et_mid, MID);
        click(old, R.id.tv_confirm);
        waitFor("the refusal", () -> ShadowToast.showedToast("商户已绑定其他商户号"), 20);
    }

    /** A merchant without MID proves a traditional MID with its password and binds it. */
    @Test
    public void bindTraditionalMid() throws Exception {
        // The binding entry is meant for a merchant without a MID, so the account's MID is blanked
        // first.
        MerchantServer.setMid(PHONE, "");
        // The stub checks this password against the one typed below; a mismatch would not bind.
        HrtAppApi.microMerchant(MID).password = "mid-pass";
        SettingActivity settings = openSettings(logIn());
        tap(settings, R.id.ll_mid);
        final TraditionActivity tr = next(settings, TraditionActivity.class);
        type(tr, R.id.et_mid, MID);
        type(tr, R.id.et_mid_password, "mid-pass");
        click(tr, R.id.bt_mid);
        waitFor("the binding", () -> ShadowToast.showedToast("绑定成功"), 20);
        // The MID ends up on the merchant's account at the stub server.
        assertEquals(MID, MerchantServer.merchant(PHONE).mid);
    }

    /** A traditional merchant without a change on record applies to change its business mode. */
    @Test
    public void traditionalMerchantVerification() throws Exception {
        // Only the password is set; the MID stays on the account, so the stub answers that this is
        // a traditional merchant.
        HrtAppApi.microMerchant(MID).password = "mid-pass";
        final SettingActivity settings = openSettings(logIn());
        waitFor("the certificate state", () -> PubString.certificateState == PubString.CERTIFICATE_STATE.STATE_Y, 20);
        // until the traditional-merchant state has come, a tap asks for it again; the user taps once more
        // (the first-use guide the screen opens on its own meanwhile is passed over)
        waitFor("the verification screen", () -> {
            // Each tap may open the verification screen, or only trigger a new request for the
            // merchant state; the loop below looks at what was started.
            tap(settings, R.id.ll_verified);
            // peek leaves the wanted intent queued for next() below, while getNextStartedActivity
            // drops any other screen, such as the guide, so the check moves on.
            for (Intent i = shadowOf(settings).peekNextStartedActivity(); i != null;
                    i = shadowOf(settings).peekNextStartedActivity()) {
                if (TraditionalBusinessVerify.class.getName().equals(i.getComponent().getClassName())) {
                    return true;
                }
                shadowOf(settings).getNextStartedActivity();
            }
            // Nothing matched yet; waitFor calls this lambda again, which taps once more, until
            // its limit of 20.
            return false;
        }, 20);
        final TraditionalBusinessVerify verify = next(settings, TraditionalBusinessVerify.class);
        click(verify, R.id.btn_submit);
        waitFor("the answer", () -> ShadowToast.showedToast("提交成功，请等待审核"), 20);
        // The verification screen closes itself after a successful submit.
        assertTrue(verify.isFinishing());
        // The stub stores "Z" as the merchant's t0 status after the request is submitted.
        assertEquals("Z", HrtAppApi.microMerchant(MID).t0Status);
        // The closing screen's result is delivered to settings by hand, so the hint refresh done
        // on that result can be checked.
        shadowOf(settings).receiveResult(verify.getIntent(), shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());
        // The hint reads the pending string behind an asterisk.
        assertEquals("*" + settings.getString(R.string.Pending), ((TextView) settings.findViewById(R.id.shiming_hint)).getText().toString());
    }

    /**
     * A MID the acquirer keeps no record of is no traditional merchant's; the settings open
     * without an error and the verification is not offered.
     */
    @Test
    public void notTraditionalMerchant() throws Exception {
        // A MID the stub acquirer has no record for.
        MerchantServer.setMid(PHONE, "898310048160056");
        final SettingActivity settings = openSettings(logIn());
        waitFor("the traditional-merchant answer", () -> {
            tap(settings, R.id.ll_verified);
            // Keeps tapping until the not-traditional reply appears, because the first taps may
            // come before the answer.
            return ShadowToast.showedToast("您不是传统商户不需要此功能");
        }, 20);
        // That answer must not also show the poor-network message, i.e. an unknown MID is not
        // treated as an error.
        assertFalse(ShadowToast.showedToast(settings.getString(R.string.poor_network)));
    }

    /** A merchant without a MID sends its details for certification. */
    @Test
    public void certificateUpload() throws Exception {
        // Certification is offered to a merchant without a MID.
        MerchantServer.setMid(PHONE, "");
        SettingActivity settings = openSettings(logIn());
        tap(settings, R.id.ll_certificate_upload);
        final CertificateActivity cert = next(settings, CertificateActivity.class);
        type(cert, R.id.et_connect_address, "北京市海淀区中关村大街1号");
        type(cert, R.id.et_legal_name, "李四");
        type(cert, R.id.et_cardID, "110101198001010022");
        type(cert, R.id.et_bank_num, ACCOUNT);
        type(cert, R.id.et_branch_bank, "工商银行北京分行");
        click(cert, R.id.btn_certificate_submit);
        waitFor("the answer", () -> ShadowToast.showedToast("提交成功，请等待审核"), 20);
        // The application is looked up by the merchant ID the stub server gave the account, not by
        // the blanked MID.
        HrtAppApi.MicroMerchant applied = HrtAppApi.application(MerchantServer.merchant(PHONE).merchantID);
        // "W" is the status the stub gives a certification application that has been submitted and
        // awaits review.
        assertEquals("W", applied.certStatus);
        // The merchant name was not typed on the form, so it is filled in from the account.
        assertEquals("设置商户", applied.merName);
        assertEquals(ACCOUNT, applied.bankAccNo);
    }

    /** The wallet shows balance, small change and the risk trades flagged; 我的银行卡 lists the settlement cards. */
    @Test
    public void walletAndBankCards() throws Exception {
        // Amounts are in fen: a balance of 12345 and small change of 6789.
        HrtAppApi.setWallet(MID, 12345, 6789);
        HrtAppApi.addBankCard(MID, ACCOUNT, "李四", "工商银行北京分行");
        // One sale of 88800 is recorded and flagged as risky, so the wallet should count exactly
        // one risk trade.
        ReconApi.flagRisk(ReconApi.addSale(MID, "10080055", ACCOUNT, 88800, 1));
        final WalletActivity wallet = openWallet(logIn());
        // The total is balance plus small change in yuan: (12345 + 6789) / 100 = 191.34.
        assertEquals("191.34", ((TextView) wallet.findViewById(R.id.total_assets)).getText().toString());
        assertEquals("123.45", ((TextView) wallet.findViewById(R.id.tv_my_balance)).getText().toString());
        // The risk count arrives in a separate request, so it is polled for.
        waitFor("the risk trades", () -> "1笔".equals(((TextView) wallet.findViewById(R.id.risk_trade_num)).getText().toString()), 20);

        click(wallet, R.id.ll_my_bankCard);
        MyBankBookActivity cards = next(wallet, MyBankBookActivity.class);
        List<String> rows = rows((ListView) cards.findViewById(R.id.listview), 1);
        // The row shows the bank name and the account's last four digits, 8877, rather than the
        // full number.
        assertTrue(rows.toString(), rows.contains("工商银行北京分行") && rows.contains("8877"));
        // a swipe left on the card's row shows its delete button
        ListView list = (ListView) cards.findViewById(R.id.listview);
        // Lays out the list so the first row exists as a child view before its position is read.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(0);
        // Touches run along the vertical middle of the first row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
        // Moves at x = 360, 320, 280, 240 and 200, at times t+40 to t+200, a 200-pixel drag to the
        // left from the touch-down at 400.
        for (int x = 360; x >= 200; x -= 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, y, 0));
        // A row scrolled to the right of zero means the swipe opened its hidden delete area.
        assertTrue("the delete button shown", row.getScrollX() > 0);
        // the help control reads 帮助 and still opens the help page
        assertTrue(Screens.texts(wallet).toString(), Screens.texts(wallet).contains("帮助"));
        // The help control opens the in-app help screen here, not the external view intent the
        // settings tile uses.
        tap(wallet, R.id.iv_help);
        next(wallet, HelpWebViewActivity.class);
    }

    /** The wallet opened with an empty small-change amount shows it as 0.00. */
    @Test
    public void walletWithEmptySmallChange() throws Exception {
        logIn();
        // Built directly instead of through the wallet tile, so the small-change extra can be an
        // empty string.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)
                .putExtra("asset", "").putExtra("balance", "123.45");
        // The activity is created with the intent above and run through its start-up lifecycle
        // before the field is read.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, open).setup().get();
        assertEquals("0.00", ((TextView) wallet.findViewById(R.id.tv_my_cashbox)).getText().toString());
    }

    /** All the balance is withdrawn to the settlement card, the small change stays; 提现交易 lists it. */
    @Test
    public void withdrawBalanceAndRecords() throws Exception {
        // 12345 fen of balance and 6789 fen of small change.
        HrtAppApi.setWallet(MID, 12345, 6789);
        HrtAppApi.addBankCard(MID, ACCOUNT, "李四", "工商银行北京分行");
        WalletActivity wallet = openWallet(logIn());
        click(wallet, R.id.ll_my_banlance);
        MyBalanceActivity bal = next(wallet, MyBalanceActivity.class);
        // A clickable interest switch means no transfer change is awaiting review.
        assertTrue(bal.findViewById(R.id.switch_interest).isClickable()); // no transfer change under review
        click(bal, R.id.all_bt_withdraw_cash);
        final Dialog sure = ShadowDialog.getLatestDialog();
        // The card's last digits arrive with the card list, after the dialog has opened.
        waitFor("the card's last digits", () -> ((TextView) sure.findViewById(R.id.public_voice)).getText()
                .toString().endsWith("8877"), 20);
        assertEquals("确认提现", ((TextView) sure.findViewById(R.id.btn_public_voice_submit)).getText().toString());
        sure.findViewById(R.id.btn_public_voice_submit).performClick();
        waitFor("the answer", () -> ShadowToast.showedToast("提现申请已提交"), 20);
        // The full balance was taken, so the stub records zero, while the small change of 6789 is
        // untouched.
        assertEquals(0, HrtAppApi.microMerchant(MID).balance);
        assertEquals(6789, HrtAppApi.microMerchant(MID).asset);

        click(wallet, R.id.ll_withdraw_trading);
        // The records screen opens asynchronously after the tap, so the test waits for its intent
        // before taking it.
        waitFor("the records screen", () -> shadowOf(wallet).peekNextStartedActivity() != null, 20);
        CashTransactionRrecordsActivity rec = next(wallet, CashTransactionRrecordsActivity.class);
        // The list is found in the screen's view tree rather than by an id.
        List<String> rows = rows(listOf(rec.getWindow().getDecorView()), 1);
        assertTrue(rows.toString(), rows.contains("提现成功"));
        // a start date after the end date is moved to a week before the end, and today's record is still found
        Calendar day = Calendar.getInstance();
        CouponJobTest.pickDate(rec, R.id.date_end_et, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        // One day after the end date, so the start is later than the end.
        day.add(Calendar.DATE, 1);
        CouponJobTest.pickDate(rec, R.id.date_start_et, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        click(rec, R.id.sure_bt);
        assertTrue(rows(listOf(rec.getWindow().getDecorView()), 1).contains("提现成功"));
        // the records screen's back control reads 返回 and still leaves it
        assertTrue(Screens.texts(rec).toString(), Screens.texts(rec).contains("返回"));
        // Leaving by this control must close the records screen.
        click(rec, R.id.hrt_home_sale_cancel);
        assertTrue(rec.isFinishing());
    }

    /** All the small change goes out to another of the merchant's cards, picked from the list. */
    @Test
    public void withdrawAllSmallChangeToPickedCard() throws Exception {
        // No balance, only 6789 fen of small change.
        HrtAppApi.setWallet(MID, 0, 6789);
        HrtAppApi.addBankCard(MID, ACCOUNT, "李四", "工商银行北京分行");
        HrtAppApi.addBankCard(MID, "6228480000112233", "李四", "农业银行海淀支行");
        WalletActivity wallet = openWallet(logIn());
        click(wallet, R.id.ll_my_cashbox);
        final AssetActivity asset = next(wallet, AssetActivity.class);
        // The field treats typed digits as fen and shows them as yuan: 3000000000 becomes
        // 30000000.00, far above the small change held.
        type(asset, R.id.et_import_moneys, "3000000000"); // typed in fen: 30 000 000 yuan
        // The shown value is read back from the same field the digits were typed into.
        assertEquals("30000000.00", ((TextView) asset.findViewById(R.id.et_import_moneys)).getText().toString());
        // The withdraw-all button is tapped after that amount has been typed.
        click(asset, R.id.all_bt_withdraw_cash);
        final Dialog sure = ShadowDialog.getLatestDialog();
        // This opens the card list from inside the confirmation dialog, which stays open while the
        // card is picked.
        sure.findViewById(R.id.rl_change_bankcard).performClick();
        MyBankBookActivity cards = next(asset, MyBankBookActivity.class);
        ListView list = (ListView) cards.findViewById(R.id.listview);
        // Waits until both cards are listed before the second row, index 1, is picked.
        rows(list, 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The picked card reaches the withdrawal screen only when the card list's result is
        // delivered to it.
        shadowOf(asset).receiveResult(new Intent(asset, MyBankBookActivity.class), shadowOf(cards).getResultCode(),
                shadowOf(cards).getResultIntent());
        // The dialog now shows the second card's bank and its last four digits, 2233.
        assertEquals("农业银行海淀支行  尾号  2233", ((TextView) sure.findViewById(R.id.public_voice)).getText().toString());
        sure.findViewById(R.id.btn_public_voice_submit).performClick();
        waitFor("the answer", () -> ShadowToast.showedToast("提现申请已提交"), 20);
        // All small change was withdrawn, so the stub holds zero and the screen shows 0.00.
        assertEquals(0, HrtAppApi.microMerchant(MID).asset);
        assertEquals("0.00", ((TextView) asset.findViewById(R.id.current_assets)).getText().toString());
    }

    // ------------------------------------------------------------------ steps a user takes

    /** The reader singleton and flags beside it as a new process has them (see MposJobTest). */
    public static void freshProcess() throws Exception {
        // Static fields of the connection class are set to null by reflection, so the next call to
        // getInstance builds a new singleton with no stored context or receiver.
        for (String f : new String[] {"hybConnectMethod", "mcontext", "serviceContext", "serviceReceiver"}) {
            Field field = HYBConnectMethod.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        PubString.mposConnect = null;
        PubString.downloadParamSuccess = false;
        PubString.BLUETOOTH_CONNECT = false;
        PubString.AUDIO_CONNECT = false;
        // Starts from the audio reader and the same proxy each test, whatever model an earlier
        // test chose.
        PubString.currentDevice = PubString.DEVICE.ELVOTRO_AUDIO;
        PubString.currentConnectMode = null;
        PubString.currentProxy = PubString.PROXY.PROXY_JIUJIU;
        PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_START;
        PubString.currentEntryMode = 0;
    }

    private static MainActivity logIn() throws Exception {
        // Launches the app and logs in with the merchant set up in setUp.
        return Screens.logIn(Screens.launch(), PHONE, PASSWORD);
    }

    private static SettingActivity openSettings(MainActivity main) throws Exception {
        // The MPOS tile has to be opened first to show its settings entry.
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_set);
        return next(main, SettingActivity.class);
    }

    private static WalletActivity openWallet(MainActivity main) throws Exception {
        click(main, R.id.rl_mpos);
        // Same path as openSettings, through the cash tile instead.
        click(main, R.id.hrt_home_ll_cash);
        return next(main, WalletActivity.class);
    }

    /**
     * The merchant logs in, picks the ME15C model and binds the reader found nearby, as in
     * MposJobTest; the convenience jobs pay with it too. Call {@link #freshProcess()} first.
     */
    public static MainActivity withBoundReader(String phone, String password) throws Exception {
        // Starts with no card in the reader, so a card left in by an earlier test cannot be read.
        ME15CReader.removeCard();
        // The reader's key must be set before binding, because the key download happens during the
        // bind.
        ME15CReader.setTransportKey(TRANSPORT_KEY);
        // The stub Bluetooth adapter must be enabled for discovery and pairing to go ahead.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The model choice restarts the app, so chooseReader returns the main screen from the new
        // login and binding continues on it.
        MainActivity main = chooseReader(Screens.logIn(Screens.launch(), phone, password), ME15C, phone, password);
        bindFoundReader(main);
        return main;
    }

    /** As in MposJobTest: the model is chosen; the app restarts and the merchant logs in again. */
    private static MainActivity chooseReader(MainActivity main, int index, String phone, String password)
            throws Exception {
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_pos_type);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = types.getListView();
        // The click goes through the list's own item path with the row at index, e.g. 5 for the
        // ME15C model.
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        // The confirmation counts as shown once the latest dialog is no longer the model list.
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != types, 5);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the confirmation's handler, which starts the splash screen.
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = next(settings, SplashActivity.class);
        // Advances the main looper by two seconds so the splash screen moves on to login.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return Screens.logIn(next(splash, LoginActivity.class), phone, password);
    }

    /** As in MposJobTest: the reader is found, picked and bound; its keys are downloaded. */
    private static void bindFoundReader(MainActivity main) throws Exception {
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_bind_m35);
        final ProxySignInActivity signIn = next(settings, ProxySignInActivity.class);
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        // The name is set before the found broadcast, so the list shows the reader under its
        // serial.
        shadowOf(reader).setName(READER_NAME);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        final ListView list = (ListView) signIn.findViewById(R.id.listview);
        // Exactly one device is expected, as only this reader was announced.
        waitFor("the reader in the list", () -> list.getAdapter().getCount() == 1, 5);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Tells the app the link is up after the user picked the reader.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        // The sign-in screen closes itself once the keys are downloaded.
        waitFor("the key download", () -> signIn.isFinishing(), 20);
        // Closes settings so the caller continues from the main screen.
        settings.finish();
    }

    /** Identity verification from the settings: the card in the reader gives the number, the acquirer checks it. */
    private static void verifyIdentity(MainActivity main) throws Exception {
        SettingActivity settings = openSettings(main);
        tap(settings, R.id.ll_id_verify);
        final IdentityVerificationStart start = next(settings, IdentityVerificationStart.class);
        // The merchant's name is fetched before the card is read; waiting for it keeps the steps
        // in the app's order.
        waitFor("the merchant's name", () -> "李四".equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_name)).getText().toString()), 20);
        // The card is inserted before asking for card info, because the button reads from the
        // reader at once.
        ME15CReader.insertCard(ACCOUNT, TRACK2, "2812", PIN);
        click(start, R.id.mpos_verification_start_btn_card_info);
        waitFor("the card number", () -> ACCOUNT.equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_card)).getText().toString()), 20);
        // Leaves the reader empty afterwards, which is why the sale tests insert the card again.
        ME15CReader.removeCard();
        click(start, R.id.mpos_verification_start_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IdentityVerificationResult result = next(start, IdentityVerificationResult.class);
        // Leaves the result screen and then settings, so the caller is back on the main screen.
        click(result, R.id.ll_back);
        settings.finish();
    }

    /** A finger across the signature pad. */
    private static void sign(View pad) {
        long t = SystemClock.uptimeMillis();
        // The stroke starts 20 pixels in and ends at 420 after 40 steps of 10.
        float x = 20;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 40, 0));
        for (int i = 1; i <= 40; i++) {
            x += 10;
            // The y value alternates 70 on odd steps and 40 on even ones, a zigzag that leaves the
            // pad with more than a straight line; the moves fall 10 ms apart, up to t+400.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 40 + (i % 2) * 30, 0));
        }
        // The finger lifts at t+500 at the stroke's last x.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 40, 0));
    }
}
