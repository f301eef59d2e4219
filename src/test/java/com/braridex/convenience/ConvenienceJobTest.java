/*
 * Robolectric tests that drive the convenience screens opened from the MPOS tab, from login down
 * to toasts and the stub servers' records. setUp starts the stub servers and registers one
 * merchant and one bank BIN, so every test starts from a known merchant whose ID is kept in
 * merchantID. Tests that pay by card first reset process-wide state, give the stub acquirer a card
 * with a balance in fen, bind a reader, insert the card into the reader stub and enter its PIN,
 * then check the balance the acquirer keeps. The private steps at the end tap through screens as a
 * user would.
 */
package com.braridex.convenience;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.enterPin;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.rows;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.convenience.activity.CardAddActivity;
import com.braridex.convenience.activity.CardListActivity;
import com.braridex.convenience.activity.LifeActivity;
import com.braridex.convenience.activity.LifeBillActivity;
import com.braridex.convenience.activity.LifePayActivity;
import com.braridex.convenience.activity.LifePhoneActivity;
import com.braridex.convenience.activity.LifeWater2GasActivity;
import com.braridex.convenience.activity.QueryBillActivity;
import com.braridex.hrtpayment.MposSettingsJobTest;
import com.braridex.stub.AcquirerHost;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.MiscApi;
import com.braridex.support.Screens;
import com.newland.me11.me.ME15CReader;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Convenience (便民) jobs from the MPOS tab's tile: recent payees, saved credit cards,
 * repayment, top-up, water bill (query), history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ConvenienceJobTest {

    private static final String PHONE = "13900139066";
    private static final String PASSWORD = "pw123456";
    private static final String MID = "898310048160066";
    /**
     * Credit card saved by addCard; its first 8 digits match the BIN registered in setUp, which is
     * how the add form finds its bank.
     */
    private static final String CARD = "6225880012345678";
    /** The payer's debit card (handed to the reader) and PIN. */
    private static final String PAN = "6222021000123450";
    private static final String PIN = "123456";

    /**
     * Merchant ID returned by the stub server in setUp; life records are stored under it.
     */
    private String merchantID;

    @Before
    public void setUp() {
        Screens.startServers();
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "便民商户", MID);
        // Lets the add form's lookup of CARD's first 8 digits return this bank name, which addCard
        // and addCreditCard wait for.
        MiscApi.addBankBin("62258800", "招商银行", "308584000013", "");
    }

    /** The life screen lists the recent payees; tapping one opens its top-up with the number filled in. */
    @Test
    public void recentPayeePrefillsTopUp() throws Exception {
        MiscApi.addLifeRecord(merchantID, "1", "13800138000", "6222021000123450", "50.00");
        LifeActivity life = openLife();
        final ListView list = (ListView) life.findViewById(R.id.lv_life);
        waitFor("the recent payee", () -> list.getAdapter().getCount() == 2, 20); // header + 1
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // the header off its buttons opens nothing
        // Position 1 is the first payee below the header; its number must then appear on the
        // top-up screen.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        LifePhoneActivity phone = next(life, LifePhoneActivity.class);
        assertTrue(Screens.texts(phone).toString(), Screens.texts(phone).contains("13800138000"));
    }

    /** A credit card is added (the bank is found from its first 8 digits) and shows in the list. */
    @Test
    public void addCreditCard() throws Exception {
        CardListActivity cards = openCards();
        assertTrue(Screens.texts(cards).toString(), Screens.texts(cards).contains("添加")); // iv_add_card's word
        addCard(cards);
        List<String> rows = rows((ListView) cards.findViewById(R.id.lv_card), 1);
        // Both the bank name found from the BIN and the holder name typed in addCard must be in
        // the card's row.
        assertTrue(rows.toString(), rows.contains("招商银行") && rows.contains("王五"));
    }

    /** A limit above 1 000 000, also one past the int range, is refused before anything is sent. */
    @Test
    public void creditLimitAboveMillionRefused() throws Exception {
        CardAddActivity add = openAdd(openCards());
        assertEquals("请输入信用额度", ((EditText) add.findViewById(R.id.et_credit_line)).getHint().toString());
        // 1000001 is one above the highest accepted limit of 1000000.
        type(add, R.id.et_credit_line, "1000001");
        assertEquals("请输入信用卡卡号", ((EditText) add.findViewById(R.id.et_card_num)).getHint().toString());
        type(add, R.id.et_card_num, CARD);
        click(add, R.id.btn_head_right);
        assertTrue(ShadowToast.showedToast("信用卡额度最高100w"));
        // Clears recorded toasts so the next check proves the second value shows the toast again,
        // not that the first one is still recorded.
        ShadowToast.reset();
        // Ten billion is past Integer.MAX_VALUE, 2147483647, and must draw the same refusal toast
        // as 1000001.
        type(add, R.id.et_credit_line, "10000000000");
        click(add, R.id.btn_head_right);
        assertTrue(ShadowToast.showedToast("信用卡额度最高100w"));
        // The form stays open, so no card was saved.
        assertTrue(!add.isFinishing());
    }

    /** A long press on a saved card deletes it. */
    @Test
    public void deleteCreditCard() throws Exception {
        CardListActivity cards = openCards();
        addCard(cards);
        final ListView list = (ListView) cards.findViewById(R.id.lv_card);
        rows(list, 1);
        // Calls the long-click listener directly on position 0, the only card, then confirms the
        // dialog with its positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the card gone", () -> list.getAdapter().getCount() == 0, 20);
    }

    /** 账单 lists the merchant's bill payments. */
    @Test
    public void paymentHistory() throws Exception {
        MiscApi.addLifeRecord(merchantID, "3", "0101234567", "6222021000123450", "88.50");
        LifeActivity life = openLife();
        // The header's right button opens the bill history.
        click(life, R.id.btn_head_right);
        LifeBillActivity bills = next(life, LifeBillActivity.class);
        List<String> rows = rows((ListView) bills.findViewById(R.id.lv_list), 1);
        // The record's 88.50 shows with a yen sign, and its account number is a separate row text.
        assertTrue(rows.toString(), rows.contains("¥88.50") && rows.contains("0101234567"));
    }

    /** A phone top-up is quoted, then paid with the card in the bound reader and its PIN. */
    @Test
    public void mobileTopUpPaidByCard() throws Exception {
        // Clears reader state that earlier tests in the same class loader left behind, before a
        // reader is bound.
        MposSettingsJobTest.freshProcess();
        // Balance in fen: 100000 is 1000.00 yuan.
        AcquirerHost.addCard(PAN, PIN, 100000);
        MainActivity main = MposSettingsJobTest.withBoundReader(PHONE, PASSWORD);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_sales_slip);
        LifeActivity life = next(main, LifeActivity.class);
        life.findViewById(R.id.layout_life3).performClick();
        LifePhoneActivity top = next(life, LifePhoneActivity.class);
        assertEquals("请输入手机号码", ((EditText) top.findViewById(R.id.et_phone_number)).getHint().toString());
        type(top, R.id.et_phone_number, "13800138000");
        click(top, R.id.ll_cost);
        AlertDialog amounts = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the second amount in the dialog; the test reads the chosen label back rather than
        // assuming its value.
        shadowOf(amounts).clickOnItem(1);
        String chosen = ((TextView) top.findViewById(R.id.tv_amount)).getText().toString();
        // Track 2 is built from PAN, '=', the expiry and fixed trailing digits; the reader stub
        // hands this card and PIN to the app.
        ME15CReader.insertCard(PAN, PAN + "=" + "2812" + "220" + "12345678901", "2812", PIN);
        click(top, R.id.btn_pay);
        enterPin(PIN);
        waitFor("the payment", () -> ShadowToast.showedToast("缴费成功"), 20);
        // The label is whole yuan followed by 元; for example 50元 gives 5000 fen, so the balance
        // must fall from 100000 to 95000.
        long fen = Long.parseLong(chosen.replace("元", "")) * 100;
        assertEquals(100000 - fen, AcquirerHost.balance(PAN));
        // Exactly one bill payment recorded: the top-up was paid once.
        assertEquals(1, MiscApi.billPayments().size());
    }

    /** A saved credit card's bill is repaid from the debit card in the reader. */
    @Test
    public void creditCardRepayment() throws Exception {
        MposSettingsJobTest.freshProcess();
        AcquirerHost.addCard(PAN, PIN, 100000);
        // Gives CARD a bill on the stub so the bill screen has something to repay.
        MiscApi.setCreditCardBill(CARD, "15", "300.00", "30.00");
        MainActivity main = MposSettingsJobTest.withBoundReader(PHONE, PASSWORD);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_sales_slip);
        LifeActivity life = next(main, LifeActivity.class);
        life.findViewById(R.id.layout_life1).performClick();
        CardListActivity cards = next(life, CardListActivity.class);
        addCard(cards);
        ListView list = (ListView) cards.findViewById(R.id.lv_card);
        rows(list, 1);
        // A plain click on the saved card, unlike the long press in deleteCreditCard, opens its
        // bill screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        QueryBillActivity bill = next(cards, QueryBillActivity.class);
        assertEquals("请输入还款金额", ((EditText) bill.findViewById(R.id.et_bill_value)).getHint().toString());
        type(bill, R.id.et_bill_value, "120.50");
        ME15CReader.insertCard(PAN, PAN + "=" + "2812" + "220" + "12345678901", "2812", PIN);
        click(bill, R.id.btn_repayment);
        enterPin(PIN);
        waitFor("the repayment", () -> ShadowToast.showedToast("缴费成功"), 20);
        // 120.50 yuan repaid is 12050 fen off the debit card: 100000 - 12050 = 87950.
        assertEquals(100000 - 12050, AcquirerHost.balance(PAN));
    }

    /** The water bill of an account the utility does not know is refused with its message. */
    @Test
    public void waterBillUnknownAccount() throws Exception {
        // A bill exists only for 0101234567, so the 0109999999 typed below is unknown to the stub.
        MiscApi.setBill("water", "0101234567", 8850);
        LifeActivity life = openLife();
        life.findViewById(R.id.layout_life2).performClick();
        LifePayActivity pay = next(life, LifePayActivity.class);
        // On the pay screen, layout_life2 is the tile that opens the water bill.
        pay.findViewById(R.id.layout_life2).performClick();
        LifeWater2GasActivity water = next(pay, LifeWater2GasActivity.class);
        type(water, R.id.et_number, "0109999999");
        click(water, R.id.btn_pay);
        waitFor("the utility's answer", () -> ShadowToast.showedToast("未查询到该户号"), 20);
    }

    /** A water bill is queried, then paid with the card in the bound reader and its PIN. */
    @Test
    public void waterBillPaidByCard() throws Exception {
        payWaterBill(100000);
        waitFor("the payment", () -> ShadowToast.showedToast("缴费成功"), 20);
        // 8850 fen is the 88.50 bill set in payWaterBill: 100000 - 8850 = 91150.
        assertEquals(100000 - 8850, AcquirerHost.balance(PAN));
        assertEquals(1, MiscApi.billPayments().size());
    }

    /** A water bill the card cannot cover is refused with the server's message, not shown as paid. */
    @Test
    public void waterBillDebitRefused() throws Exception {
        // 1000 fen cannot cover the 8850 fen bill; the expected toast carries the server's refusal
        // text as sent.
        payWaterBill(1000);
        waitFor("the refusal", () -> ShadowToast.showedToast("扣款失败(51)"), 20);
        assertTrue(!ShadowToast.showedToast("缴费成功"));
        // The balance is unchanged: nothing was taken from the card.
        assertEquals(1000, AcquirerHost.balance(PAN));
    }

    // ------------------------------------------------------------------ steps

    private LifeActivity openLife() throws Exception {
        // Logs in on a fresh launch with no reader bound; used by the tests that never pay by
        // card.
        MainActivity main = Screens.logIn(Screens.launch(), PHONE, PASSWORD);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_sales_slip);
        return next(main, LifeActivity.class);
    }

    /** Queries a water bill of 88.50 and pays it with a card holding the given balance (in fen). */
    private void payWaterBill(long balance) throws Exception {
        // Runs here so payWaterBill works whichever test ran before it in this class.
        MposSettingsJobTest.freshProcess();
        AcquirerHost.addCard(PAN, PIN, balance);
        MiscApi.setBill("water", "0101234567", 8850);
        LifeWater2GasActivity water = openWaterWithReader();
        type(water, R.id.et_number, "0101234567");
        ME15CReader.insertCard(PAN, PAN + "=" + "2812" + "220" + "12345678901", "2812", PIN);
        click(water, R.id.btn_pay);
        // Returns without waiting; each caller waits for the toast that fits its balance.
        enterPin(PIN);
    }

    private LifeWater2GasActivity openWaterWithReader() throws Exception {
        // withBoundReader logs in with a reader already bound, which card payment needs and
        // openLife does not provide.
        MainActivity main = MposSettingsJobTest.withBoundReader(PHONE, PASSWORD);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_sales_slip);
        LifeActivity life = next(main, LifeActivity.class);
        life.findViewById(R.id.layout_life2).performClick();
        LifePayActivity pay = next(life, LifePayActivity.class);
        pay.findViewById(R.id.layout_life2).performClick();
        return next(pay, LifeWater2GasActivity.class);
    }

    private CardListActivity openCards() throws Exception {
        LifeActivity life = openLife();
        life.findViewById(R.id.layout_life1).performClick();
        return next(life, CardListActivity.class);
    }

    private static CardAddActivity openAdd(CardListActivity cards) {
        click(cards, R.id.iv_add_card);
        return next(cards, CardAddActivity.class);
    }

    /** Fills in the add-card form as a user types (the card number key by key) and saves. */
    private static void addCard(CardListActivity cards) throws Exception {
        final CardAddActivity add = openAdd(cards);
        type(add, R.id.et_card_own_name, "王五");
        type(add, R.id.et_credit_line, "50000");
        EditText number = (EditText) add.findViewById(R.id.et_card_num);
        // Appending one character at a time lets anything watching the field see each key as a
        // user would type it, so the bank lookup starts at the 8th digit.
        for (char c : CARD.toCharArray()) {
            number.append(String.valueOf(c));
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the bank lookup waits 2 s after the 8th digit
        // Then polls until the bank name for CARD's BIN fills tv_sel_bank.
        waitFor("the bank", () -> "招商银行".equals(((TextView) add.findViewById(R.id.tv_sel_bank)).getText().toString()), 20);
        type(add, R.id.et_card_expiry_date, "0828");
        click(add, R.id.btn_head_right);
        // The add screen finishes once the card is saved.
        waitFor("the card saved", () -> add.isFinishing(), 20);
        // Hands the add screen's result code to the list as an activity result, so the list reacts
        // as it would on a real return from that screen.
        shadowOf(cards).receiveResult(new Intent(cards, CardAddActivity.class), shadowOf(add).getResultCode(), null);
    }
}
