package com.braridex.hrtpayment;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.activity.BalanceActivity;
import com.braridex.hrtpayment.activity.CompeleteActivity1;
import com.braridex.hrtpayment.activity.IdentityVerificationResult;
import com.braridex.hrtpayment.activity.IdentityVerificationStart;
import com.braridex.hrtpayment.activity.InformationActivity2;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.stub.AcquirerHost;
import com.braridex.stub.HrtAppApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;
import com.elvotro.protol.android.BLECommandController;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * T13, T1 and T2 with the 艾创 M7A Bluetooth reader (PIN on the reader's own keypad): bind, a card sale and a
 * balance inquiry against the ISO8583 host. The steps are MposJobTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ElvotroM7AJobTest {

    /** The reader as paired with the phone; its serial is the name from the 'H'. */
    private static final String READER_NAME = "HYB30000078";
    private static final String READER_ADDRESS = "00:11:22:33:44:78";
    /** The master key the app loads into every M7A (the key centre knows the reader holds it). */
    private static final String M7A_MASTER_KEY = "272256AFA51E41F8D8269EB4774C8586";
    private static final String PAN = "6222021000123476";
    private static final String EXPIRY = "2812";
    private static final String TRACK2 = PAN + "=" + EXPIRY + "220" + "12345678901";
    private static final String PIN = "654321";
    /** M7A's index in the reader-model list. */
    private static final int M7A = 12;

    @Before
    public void setUp() throws Exception {
        MposJobTest.freshProcess();
        Screens.startServers();
        MerchantServer.addMerchant(MposJobTest.PHONE, MposJobTest.PASSWORD, "刷卡商户", MposJobTest.MID);
        MerchantServer.readerHoldsMasterKey(READER_NAME, M7A_MASTER_KEY);
        BLECommandController.removeCard();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = adapter.getRemoteDevice(READER_ADDRESS);
        shadowOf(reader).setName(READER_NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
    }

    /** Bound, the card sale with the PIN typed on the reader, then the balance of the same card. */
    @Test
    public void bindSellAndAskBalance() throws Exception {
        AcquirerHost.addCard(PAN, PIN, 100000);
        MainActivity main = MposJobTest.chooseReader(MposJobTest.logIn(), M7A);
        bindPairedReader(MposJobTest.openSignIn(main));
        assertTrue(PubString.downloadParamSuccess);
        verifyIdentity(main);

        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity sale = next(main, SaleActivity.class);
        for (int key : new int[] {R.id.mpos_sale_button_5, R.id.mpos_sale_button_0, R.id.mpos_sale_button_0}) {
            click(sale, key);
        }
        BLECommandController.insertCard(PAN, TRACK2, EXPIRY, PIN);
        click(sale, R.id.salebtn);
        InformationActivity2 sign = next(sale, InformationActivity2.class);
        MposJobTest.signAndUpload(sign);
        shadowOf(sale).receiveResult(new Intent(sale, InformationActivity2.class),
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        CompeleteActivity1 done = next(sale, CompeleteActivity1.class);
        assertEquals("0", done.getIntent().getStringExtra("result"));
        assertEquals(100000 - 500, AcquirerHost.balance(PAN));
        assertEquals("sale", AcquirerHost.transactions().get(0).type);

        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_balance);
        final BalanceActivity balance = next(main, BalanceActivity.class);
        waitFor("the host's answer", () -> balance.isFinishing(), 20);
        assertEquals(balance.getString(R.string.query_success_n) + balance.getString(R.string.balance_with_quote)
                + "995.00" + balance.getString(R.string.yuan), ShadowToast.getTextOfLatestToast());
    }

    /** The paired reader is listed by the search; the user picks it; the keys are downloaded and loaded. */
    private static void bindPairedReader(final ProxySignInActivity signIn) throws Exception {
        final ListView list = (ListView) signIn.findViewById(R.id.listview);
        waitFor("the reader in the list", () -> list.getAdapter().getCount() == 1, 5);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor("the key download", () -> signIn.isFinishing(), 20);
    }

    /** T11 (a sale needs it first): the card in the reader gives the number, the acquirer checks the merchant. */
    private static void verifyIdentity(MainActivity main) throws Exception {
        HrtAppApi.setMicroMerchant(MposJobTest.MID, "张三", "110101198001010011", PAN, "刷卡商户");
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        final IdentityVerificationStart start = next(main, IdentityVerificationStart.class);
        waitFor("the merchant's name", () -> "张三".equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_name)).getText().toString()), 20);
        BLECommandController.insertCard(PAN, TRACK2, EXPIRY, null);
        click(start, R.id.mpos_verification_start_btn_card_info);
        waitFor("the card number", () -> PAN.equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_card)).getText().toString()), 20);
        BLECommandController.removeCard();
        click(start, R.id.mpos_verification_start_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IdentityVerificationResult result = next(start, IdentityVerificationResult.class);
        assertEquals(PubString.VERIFICATION_STATE.STATE_PASS, PubString.currentVerificationState);
        click(result, R.id.ll_back);
    }
}
