package com.braridex.hrtpayment;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.enterPin;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.tap;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.activity.BalanceActivity;
import com.braridex.hrtpayment.activity.CompeleteActivity1;
import com.braridex.hrtpayment.activity.IdentityVerificationResult;
import com.braridex.hrtpayment.activity.IdentityVerificationStart;
import com.braridex.hrtpayment.activity.InformationActivity2;
import com.braridex.hrtpayment.activity.InformationActivity3;
import com.braridex.hrtpayment.activity.ProxySignInActivity;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.activity.SearchActivity;
import com.braridex.hrtpayment.activity.SearchAllActivity;
import com.braridex.hrtpayment.activity.SettingActivity;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.splash.SplashActivity;
import com.braridex.stub.AcquirerHost;
import com.braridex.stub.HrtAppApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;
import com.elvotro.protol.android.BLECommandController;
import com.google.gson.JsonObject;
import com.mf.mpos.message.comm.CommBluetooth;
import com.newland.me11.me.ME15CReader;
import com.pax.bluetoothutils.PaxReader;
import com.pax.mposapi.MPosApi;
import com.zenrebex.anf01.lib.model.BlueManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * MPOS card jobs through the app's screens with a Bluetooth reader (收款设置 picks its model): bind the
 * reader and download its keys, card sale, balance inquiry; each with the Newland ME15C, and
 * all three in one go with each other model.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the signature pictures hold real pixels
@Config(qualifiers = "w360dp-h640dp-hdpi") // a phone screen: every home tile in view
public class MposJobTest {

    private static final String PHONE = "13900139077";
    private static final String PASSWORD = "pw123456";
    private static final String MID = "898310048160077";
    /** The reader's address as the phone's Bluetooth search finds it. */
    private static final String READER_ADDRESS = "00:11:22:33:44:77";
    /** The ME15C's factory transport key (the reader's own), under which the app sends it the main key. */
    private static final String TRANSPORT_KEY = "747569363725545955282A26596B55237475693637255459";
    /** The cardholder's card (handed to the reader) and PIN. */
    private static final String PAN = "6222021000123450";
    private static final String EXPIRY = "2812";
    private static final String TRACK2 = PAN + "=" + EXPIRY + "220" + "12345678901";
    private static final String PIN = "123456";

    /** A reader model: its index in the model list, its Bluetooth name, whether the PIN is typed on the phone, its stand-in. */
    private enum Reader {
        ME15C(5, "C-ME15C-0077", true) {
            @Override
            void insertCard() {
                ME15CReader.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        },
        A80(8, "HYB50000077", true) {
            @Override
            void insertCard() {
                PaxReader.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        },
        /** 安付: paired with the phone first (it is found among the paired devices). */
        ANFU(7, "HYB70000077", true) {
            @Override
            void insertCard() {
                BlueManager.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        },
        /** The cardholder keys the PIN on the reader. */
        M60(9, "HYB60000077", false) {
            @Override
            void insertCard() {
                CommBluetooth.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        },
        /** 艾创 I21B: paired with the phone first; no keypad, the PIN is typed on the phone. */
        I21B(4, "HYB10000077", true) {
            @Override
            void insertCard() {
                BLECommandController.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        },
        /** 艾创 M7A: the cardholder keys the PIN on the reader. */
        M7A(12, "HYB90000077", false) {
            @Override
            void insertCard() {
                BLECommandController.insertCard(PAN, TRACK2, EXPIRY, PIN);
            }
        };

        final int index;
        final String name;
        final boolean pinOnPhone;

        Reader(int index, String name, boolean pinOnPhone) {
            this.index = index;
            this.name = name;
            this.pinOnPhone = pinOnPhone;
        }

        /** The cardholder's card goes into the reader. */
        abstract void insertCard();

        static void removeCards() {
            ME15CReader.removeCard();
            PaxReader.removeCard();
            BlueManager.removeCard();
            CommBluetooth.removeCard();
            BLECommandController.removeCard();
        }
    }

    @Before
    public void setUp() throws Exception {
        freshProcess();
        Screens.nativeGraphicsOnMainThread();
        Screens.startServers();
        MerchantServer.addMerchant(PHONE, PASSWORD, "刷卡商户", MID);
        Reader.removeCards();
        ME15CReader.setTransportKey(TRANSPORT_KEY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The reader is found, picked, bound to the MID; the keys are downloaded and loaded into it. */
    @Test
    public void bindReaderAndDownloadKeys() throws Exception {
        MainActivity main = chooseReader(logIn(), Reader.ME15C);
        ProxySignInActivity signIn = openSignIn(main);
        bindFoundReader(signIn, Reader.ME15C);

        // shown, though a late reply to an earlier screen's request may toast after it
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.bind_success)));
        assertTrue(signIn.isFinishing());
        assertTrue(PubString.downloadParamSuccess);
        MerchantServer.Terminal terminal = null;
        for (MerchantServer.Terminal t : MerchantServer.terminals()) {
            if (Reader.ME15C.name.equals(t.posSN)) {
                terminal = t;
            }
        }
        assertNotNull("terminal bound to the reader", terminal);
        assertEquals(MID, terminal.mid);
        assertEquals(terminal.tid, PubString.getParamValue(signIn, 0, 0));
        assertEquals("127.0.0.1", PubString.getParamValue(signIn, 1, 0));
    }

    /**
     * Amount on the keypad, the chip card in the reader, PIN on the phone's pad, signature; the
     * acquirer host approves the sale and takes the amount off the card.
     */
    @Test
    public void cardSale() throws Exception {
        AcquirerHost.addCard(PAN, PIN, 100000);
        MainActivity main = chooseReader(logIn(), Reader.ME15C);
        bindFoundReader(openSignIn(main), Reader.ME15C);
        verifyIdentity(main, Reader.ME15C);

        sellAndCheck(main, Reader.ME15C, 100000);
        assertEquals(1, MerchantServer.signatures().size()); // the signature went up before the sale
        // the sale screen's back control reads 返回 and still leaves the screen
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity again = next(main, SaleActivity.class);
        assertTrue(Screens.texts(again).toString(), Screens.texts(again).contains("返回"));
        click(again, R.id.hrt_home_sale_cancel);
        assertTrue(again.isFinishing());
        // the payment search screen (no home tile opens it), 全部交易: the sale is listed
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        click(search, R.id.searchall);
        ListView all = (ListView) next(search, SearchAllActivity.class).findViewById(R.id.listview);
        assertEquals(1, all.getAdapter().getCount());
    }

    /** The card in the reader and its PIN; the acquirer host answers the card's balance. */
    @Test
    public void balanceInquiry() throws Exception {
        AcquirerHost.addCard(PAN, PIN, 98765);
        MainActivity main = chooseReader(logIn(), Reader.ME15C);
        bindFoundReader(openSignIn(main), Reader.ME15C);
        verifyIdentity(main, Reader.ME15C);

        askBalanceAndCheck(main, Reader.ME15C, "987.65");
        assertEquals(98765, AcquirerHost.balance(PAN));
        assertTrue(AcquirerHost.transactions().isEmpty());
    }

    /** The model list opened again shows the chosen model ticked, and no other. */
    @Test
    public void chosenModelShownTicked() throws Exception {
        MainActivity main = chooseReader(logIn(), Reader.A80);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_set);
        SettingActivity settings = next(main, SettingActivity.class);
        tap(settings, R.id.ll_pos_type);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals("row " + i, i == Reader.A80.index,
                    ((android.widget.RadioButton) row.findViewById(R.id.device_type_item_button)).isChecked());
        }
    }

    /** Bind, card sale and balance inquiry with the PAX A80: keys loaded into the reader, PIN on the phone's pad. */
    @Test
    public void a80BindSaleAndBalance() throws Exception {
        bindSellAndAskBalance(Reader.A80);
        // the main key went to the reader, not to the system log
        String masterKey = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).getKey(PubString.MASTER_KEY);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.tag, String.valueOf(item.msg).replace(" ", "").toUpperCase().contains(masterKey.toUpperCase()));
        }
    }

    /** A card sale with the 安付 reader after a sale screen left with 取消 before any card: the next sale still reads the card. */
    @Test
    public void anFuSaleAfterCancelledSaleScreen() throws Exception {
        AcquirerHost.addCard(PAN, PIN, 100000);
        pairWithPhone(Reader.ANFU);
        MainActivity main = chooseReader(logIn(), Reader.ANFU);
        bindFoundReader(openSignIn(main), Reader.ANFU);
        verifyIdentity(main, Reader.ANFU);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity left = next(main, SaleActivity.class);
        click(left, R.id.hrt_home_sale_cancel);
        assertTrue(left.isFinishing());

        sellAndCheck(main, Reader.ANFU, 100000);
    }

    /** Bind, card sale and balance inquiry with the M60 (an MF reader): keys loaded into the reader, PIN keyed on the reader. */
    @Test
    public void m60BindSaleAndBalance() throws Exception {
        bindSellAndAskBalance(Reader.M60);
    }

    /** Bind, card sale and balance inquiry with the 艾创 M7A: paired with the phone first (it is found among the paired devices), PIN keyed on the reader. */
    @Test
    public void m7aBindSaleAndBalance() throws Exception {
        pairWithPhone(Reader.M7A);
        bindSellAndAskBalance(Reader.M7A);
    }

    /** A card sale of 12.34 with the 艾创 I21B: the reader reads the chip card for that amount (EMV tag 9F02). */
    @Test
    public void i21bSaleReadsCardForKeyedAmount() throws Exception {
        AcquirerHost.addCard(PAN, PIN, 100000);
        pairWithPhone(Reader.I21B);
        MainActivity main = chooseReader(logIn(), Reader.I21B);
        bindFoundReader(openSignIn(main), Reader.I21B);
        verifyIdentity(main, Reader.I21B);

        sellAndCheck(main, Reader.I21B, 100000);
        String icc = HYBConnectMethod.getInstance(main).getDataFromCard().emvDataInfo;
        assertTrue(icc, icc.contains("9F0206000000001234"));
    }

    /** A card sale with a 19-digit card, whose track 2 is as long as a track 2 gets (37 characters). */
    @Test
    public void cardSaleWith19DigitCard() throws Exception {
        String pan = "6222021000123456781";
        String track2 = pan + "=" + EXPIRY + "220" + "1234567890";
        AcquirerHost.addCard(pan, PIN, 100000);
        MainActivity main = chooseReader(logIn(), Reader.ME15C);
        bindFoundReader(openSignIn(main), Reader.ME15C);
        verifyIdentity(main, Reader.ME15C);

        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        SaleActivity sale = next(main, SaleActivity.class);
        click(sale, R.id.mpos_sale_button_8);
        ME15CReader.insertCard(pan, track2, EXPIRY, PIN);
        click(sale, R.id.salebtn);
        enterPin(PIN);
        InformationActivity2 sign = next(sale, InformationActivity2.class);
        signAndUpload(sign);
        shadowOf(sale).receiveResult(new Intent(sale, InformationActivity2.class),
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        assertEquals("0", next(sale, CompeleteActivity1.class).getIntent().getStringExtra("result"));
        assertEquals(100000 - 8, AcquirerHost.balance(pan)); // 0.08
        assertEquals(pan, AcquirerHost.transactions().get(0).pan);
    }

    /** the reader is among the phone's paired devices */
    private static void pairWithPhone(Reader reader) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(READER_ADDRESS);
        shadowOf(paired).setName(reader.name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
    }

    private static void bindSellAndAskBalance(Reader reader) throws Exception {
        AcquirerHost.addCard(PAN, PIN, 100000);
        MainActivity main = chooseReader(logIn(), reader);
        bindFoundReader(openSignIn(main), reader);
        assertTrue(PubString.downloadParamSuccess);
        verifyIdentity(main, reader);

        sellAndCheck(main, reader, 100000);
        askBalanceAndCheck(main, reader, "987.66");
    }

    /**
     * Robolectric runs the tests of a class in one class loader, so the app's process-wide state
     * (the reader connection singleton and the flags beside it) would pass from one test to the
     * next; each test starts the app as a new process would, with them as declared.
     */
    private static void freshProcess() throws Exception {
        for (String f : new String[] {"hybConnectMethod", "mcontext", "serviceContext", "serviceReceiver"}) {
            setStatic(HYBConnectMethod.class, f, null);
        }
        setStatic(MPosApi.class, "mApi", null);
        PubString.mposConnect = null;
        PubString.downloadParamSuccess = false;
        PubString.BLUETOOTH_CONNECT = false;
        PubString.AUDIO_CONNECT = false;
        PubString.currentDevice = PubString.DEVICE.ELVOTRO_AUDIO;
        PubString.currentConnectMode = null;
        PubString.currentProxy = PubString.PROXY.PROXY_JIUJIU;
        PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_START;
        PubString.currentEntryMode = 0;
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    // ------------------------------------------------------------------ steps a user takes

    private static MainActivity logIn() throws Exception {
        return Screens.logIn(Screens.launch(), PHONE, PASSWORD);
    }

    /** 收款设置 → POS type → the model → confirm; the app restarts and the merchant logs in again. */
    private static MainActivity chooseReader(MainActivity main, Reader reader) throws Exception {
        int index = reader.index;
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_set);
        SettingActivity settings = next(main, SettingActivity.class);
        tap(settings, R.id.ll_pos_type);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = types.getListView();
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != types, 5);
        AlertDialog sure = (AlertDialog) ShadowDialog.getLatestDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = next(settings, SplashActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return Screens.logIn(next(splash, LoginActivity.class), PHONE, PASSWORD);
    }

    private static ProxySignInActivity openSignIn(MainActivity main) throws Exception {
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_set);
        SettingActivity settings = next(main, SettingActivity.class);
        tap(settings, R.id.ll_bind_m35);
        return next(settings, ProxySignInActivity.class);
    }

    /** Identity verification (a sale needs it first): the card in the reader gives the number, the acquirer checks the merchant's identity. */
    private static void verifyIdentity(MainActivity main, Reader reader) throws Exception {
        HrtAppApi.setMicroMerchant(MID, "张三", "110101198001010011", PAN, "刷卡商户");
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        final IdentityVerificationStart start = next(main, IdentityVerificationStart.class);
        waitFor("the merchant's name", () -> "张三".equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_name)).getText().toString()), 20);
        reader.insertCard();
        assertEquals("刷卡获取卡信息", ((TextView) start.findViewById(R.id.mpos_verification_start_btn_card_info)).getText().toString());
        click(start, R.id.mpos_verification_start_btn_card_info);
        waitFor("the card number", () -> PAN.equals(
                ((TextView) start.findViewById(R.id.mpos_verification_start_card)).getText().toString()), 20);
        Reader.removeCards();
        assertEquals("提交验证", ((TextView) start.findViewById(R.id.mpos_verification_start_btn)).getText().toString());
        click(start, R.id.mpos_verification_start_btn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        IdentityVerificationResult result = next(start, IdentityVerificationResult.class);
        assertEquals(PubString.VERIFICATION_STATE.STATE_PASS, PubString.currentVerificationState);
        click(result, R.id.ll_back);
    }

    /**
     * 12.34 on the keypad, the card into the reader, the PIN, the signature; the host approves
     * and takes the amount off the card, which had balanceBefore.
     */
    private static void sellAndCheck(MainActivity main, Reader reader, long balanceBefore) throws Exception {
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_sale);
        final SaleActivity sale = next(main, SaleActivity.class);
        for (int key : new int[] {R.id.mpos_sale_button_1, R.id.mpos_sale_button_2, R.id.mpos_sale_button_3,
                R.id.mpos_sale_button_4}) {
            click(sale, key);
        }
        assertEquals("12.34", ((TextView) sale.findViewById(R.id.amt)).getText().toString());
        reader.insertCard();
        click(sale, R.id.salebtn);
        if (reader.pinOnPhone) {
            enterPin(PIN);
        }

        InformationActivity2 sign = next(sale, InformationActivity2.class);
        signAndUpload(sign);
        shadowOf(sale).receiveResult(new Intent(sale, InformationActivity2.class),
                shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        CompeleteActivity1 done = next(sale, CompeleteActivity1.class);
        // the uploaded picture is the pad alone at half size: its white at the top and bottom rows, the stroke in it
        View pad = sign.findViewById(R.id.iv_canvas);
        List<JsonObject> signatures = MerchantServer.signatures();
        String picUrl = signatures.get(signatures.size() - 1).get("picUrl").getAsString();
        byte[] png = MerchantServer.file(picUrl.substring(picUrl.indexOf("/CubeMPOSConsole")));
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(pad.getWidth() / 2, uploaded.getWidth());
        assertEquals(Math.round(pad.getHeight() / 2f), uploaded.getHeight());
        assertTrue("no cancel icon, the pad's bottom", whiteRow(uploaded, 0) && whiteRow(uploaded, uploaded.getHeight() - 1));
        assertTrue("the stroke", dark(uploaded));
        // the e-receipt shows the signature cut from it, not its placeholder
        InformationActivity3 receipt = next(done, InformationActivity3.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) receipt.findViewById(R.id.iv_sign)).getDrawable()).getBitmap();
        assertEquals(uploaded.getWidth(), shown.getWidth());
        assertTrue("the stroke on the receipt", dark(shown));
        // at a size that reads (no smaller than the picture itself); no placeholder words
        ImageView iv = (ImageView) receipt.findViewById(R.id.iv_sign);
        RectF drawn = new RectF(iv.getDrawable().getBounds());
        iv.getImageMatrix().mapRect(drawn);
        assertTrue("signature drawn " + drawn, drawn.width() >= shown.getWidth());
        assertEquals("", ((TextView) receipt.findViewById(R.id.text_info_name)).getText().toString()); // the card has no holder name
        assertEquals("完成", ((TextView) receipt.findViewById(R.id.information_bt)).getText().toString());

        assertEquals("0", done.getIntent().getStringExtra("result"));
        assertEquals(balanceBefore - 1234, AcquirerHost.balance(PAN));
        List<AcquirerHost.Txn> txns = AcquirerHost.transactions();
        assertEquals(1, txns.size());
        assertEquals("sale", txns.get(0).type);
        assertEquals(1234, txns.get(0).amount);
        assertEquals(PAN, txns.get(0).pan);
        assertEquals(MID, txns.get(0).mid);
    }

    /** The card into the reader, 余额查询, the PIN; the host's answer is shown. */
    private static void askBalanceAndCheck(MainActivity main, Reader reader, String balanceShown) throws Exception {
        reader.insertCard();
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_balance);
        final BalanceActivity balance = next(main, BalanceActivity.class);
        if (reader.pinOnPhone) {
            enterPin(PIN);
        }
        waitFor("the host's answer", () -> balance.isFinishing(), 20);

        assertTrue(ShadowToast.showedToast(balance.getString(R.string.query_success_n)
                + balance.getString(R.string.balance_with_quote) + balanceShown + balance.getString(R.string.yuan)));
    }

    /** The cardholder signs with a finger across the pad, then taps save; the picture is uploaded. */
    private static void signAndUpload(final InformationActivity2 sign) throws Exception {
        View pad = sign.findViewById(R.id.iv_canvas);
        long t = SystemClock.uptimeMillis();
        // across the pad's middle: the e-receipt leaves out the pad's top strip, as tall as rl_layou
        float x = 20, y = 200;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            x += 10;
            y = 200 + (i % 2) * 30;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, y, 0));
        click(sign, R.id.btn_save);
        waitFor("the signature upload", () -> sign.isFinishing(), 20);
    }

    /** Whether the picture's row is all white, as the pad is. */
    private static boolean whiteRow(Bitmap b, int y) {
        for (int x = 0; x < b.getWidth(); x++) {
            if (b.getPixel(x, y) != 0xFFFFFFFF) {
                return false;
            }
        }
        return true;
    }

    /** Whether a pixel of the picture is dark, as the black stroke leaves it. */
    private static boolean dark(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if ((b.getPixel(x, y) & 0xFF) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The phone's Bluetooth search finds the reader; the user picks it; the link comes up. */
    private static void bindFoundReader(final ProxySignInActivity signIn, Reader model) throws Exception {
        BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER_ADDRESS);
        shadowOf(reader).setName(model.name);
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader);
        RuntimeEnvironment.getApplication().sendBroadcast(found);
        final ListView list = (ListView) signIn.findViewById(R.id.listview);
        waitFor("the reader in the list", () -> list.getAdapter().getCount() == 1, 5);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the system reports the Bluetooth link to the reader
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        waitFor("the key download", () -> signIn.isFinishing(), 20);
    }
}
