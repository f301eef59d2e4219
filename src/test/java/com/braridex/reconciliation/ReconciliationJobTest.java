/*
 * Robolectric tests that log in as one merchant, open the reconciliation dashboard and drive each
 * of its screens against stub servers, asserting the amounts and labels those screens show. setUp
 * seeds the stubs before every test. openReconciliation does the login and tile taps, then waits
 * for the dashboard's totals. Each test then moves with next() to the screen it checks. rowsOf and
 * rowTexts read a screen's list through its adapter, and MediaScanner is registered as the media
 * provider that hands the receipt screen its camera output Uri. Amounts are seeded in fen and
 * shown in yuan, so 1234 appears as 12.34.
 */
package com.braridex.reconciliation;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.collect;
import static com.braridex.support.Screens.draw;
import static com.braridex.support.Screens.listOf;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.tabRow;
import static com.braridex.support.Screens.tabs;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.reconciliation.activity.DeclineActivity;
import com.braridex.reconciliation.activity.HistertorActivity;
import com.braridex.reconciliation.activity.ReceiptActivity;
import com.braridex.reconciliation.activity.ReceiptItemActivity;
import com.braridex.reconciliation.activity.RealTimeTradingActivity;
import com.braridex.reconciliation.activity.ReconciliationWrapperActivity;
import com.braridex.reconciliation.activity.RoseActivity;
import com.braridex.reconciliation.activity.TopTwentyActivity;
import com.braridex.stub.HrtAppApi;
import com.braridex.stub.MerchantServer;
import com.braridex.stub.ReconApi;
import com.braridex.support.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reconciliation (对账) jobs from the MPOS tab's 收款对账 tile, against sales the acquirer approved:
 * dashboard, real-time list, history, receipt upload, ranking, rose and decline lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ReconciliationJobTest {

    private static final String PHONE = "13900139088";
    private static final String PASSWORD = "pw123456";
    /**
     * MID ties the three stubs together: the merchant account, the micro-merchant record and three
     * of the seeded sales all use it. The fourth sale in setUp carries a different number and
     * shows up only where a screen lists other merchants too, as in topTwentyRanking.
     */
    private static final String MID = "898310048160088";
    private static final String TID = "10080088";
    private static final String PAN = "6222021000123450";

    @Before
    public void setUp() {
        Screens.startServers();
        MerchantServer.addMerchant(PHONE, PASSWORD, "对账商户", MID);
        HrtAppApi.setMicroMerchant(MID, "张三", "110101198001010011", PAN, "对账商户");
        // Three sales of this merchant: 12.34 and 50.00 with a trailing 0, and 7.77 with 1. The
        // dashboard test reads the first two as today's (62.34 together) and the last as
        // yesterday's.
        ReconApi.addSale(MID, TID, PAN, 1234, 0);
        ReconApi.addSale(MID, TID, PAN, 5000, 0);
        ReconApi.addSale(MID, TID, PAN, 777, 1);
        ReconApi.addSale("898310048169999", TID, PAN, 9900, 0); // another merchant's
    }

    /** The tile logs in to the acquirer with the MID and shows today's unsettled sales and yesterday's, settled today. */
    @Test
    public void dashboardShowsTodaysSales() throws Exception {
        // openReconciliation has already waited for tv_dealLayout to begin with ￥, so the totals
        // are read after their reply.
        Activity dz = openReconciliation();
        TextView deal = (TextView) dz.findViewById(R.id.tv_dealLayout);
        // 1234 + 5000 = 6234 fen, shown as ￥62.34 followed by the yuan string; the other
        // merchant's 9900 is not counted.
        assertEquals("￥62.34" + dz.getString(R.string.yuan), deal.getText().toString());
        // tv_tcycle holds the 777-fen sale seeded with a trailing 1.
        assertEquals("￥7.77" + dz.getString(R.string.yuan), ((TextView) dz.findViewById(R.id.tv_tcycle)).getText().toString());
        assertEquals("对账商户", ((TextView) dz.findViewById(R.id.tv_mid)).getText().toString());
    }

    /** Leaving the dashboard before its replies are in does not crash the app when they come. */
    @Test
    public void leaveDashboardBeforeReplies() throws Exception {
        Screens.logIn(Screens.launch(), PHONE, PASSWORD);
        // The wrapper activity is set up and torn down at once, so its requests are still
        // outstanding when it is destroyed.
        Robolectric.buildActivity(ReconciliationWrapperActivity.class).setup().pause().stop().destroy();
        // Looping for three seconds, sleeping 50 ms per turn, lets the background replies land.
        // Idling the main looper then runs their callbacks against the destroyed activity, and the
        // test passes if none throws.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle(); // the replies arrive
        }
    }

    /** 实时交易 lists today's sales of this merchant only. */
    @Test
    public void realTimeTrades() throws Exception {
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_home_ll_search);
        RealTimeTradingActivity rt = next(dz, RealTimeTradingActivity.class);
        // Waits for at least the two sales seeded with 0 for MID.
        List<String> rows = rowsOf(rt, 2);
        assertTrue(rows.toString(), rows.contains("50.00" + rt.getString(R.string.yuan)));
        assertTrue(rows.toString(), rows.contains("12.34" + rt.getString(R.string.yuan)));
    }

    /** 历史交易 → 昨天 lists yesterday's sale; an amount over "more" narrows the week to one sale. */
    @Test
    public void historyByDayAndAmount() throws Exception {
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_ll_deal_query);
        HistertorActivity his = next(dz, HistertorActivity.class);
        assertTrue(texts(his).contains("返回")); // the back control's word
        int[] tabs = {R.id.bt_yesterday, R.id.bt_week, R.id.bt_more};
        // Snapshot of the three tabs taken before any tab is tapped; the deepEquals after the tap
        // on bt_week compares Screens.tabs against it, so the tap must not move them.
        int[][] before = tabRow(his, R.id.bt_yesterday, R.drawable.hrt_consume_searchbtn1, tabs); // yesterday's list first
        click(his, R.id.bt_yesterday);
        // One row: the 777-fen sale.
        List<String> rows = rowsOf(his, 1);
        assertTrue(rows.toString(), rows.contains("7.77" + his.getString(R.string.yuan)));

        click(his, R.id.bt_week); // the first tap on another tab
        assertTrue(java.util.Arrays.deepEquals(before, tabs(his, tabs))); // the tabs stay where they were
        rowsOf(his, 3); // the week's three sales
        his.findViewById(R.id.bt_more).performClick();
        View root = his.getWindow().getDecorView(); // the next frame, before the list's answer is in
        // Measures, lays out and draws the whole window at its present size, as a frame would,
        // right after the tap on bt_more. The screen's state between the tap and the list's reply
        // must therefore survive drawing.
        root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        draw(root);
        // The amount field's hint shows the more tab's filter is up.
        assertEquals("请输入交易金额", ((TextView) his.findViewById(R.id.ed_account)).getHint().toString());
        type(his, R.id.ed_account, "7.77");
        click(his, R.id.tv_ok);
        // Filtering the week by 7.77 leaves a single row.
        rows = rowsOf(his, 1);
        assertTrue(rows.toString(), rows.contains("7.77" + his.getString(R.string.yuan)));
    }

    /** The ranking lists the merchants by this month's sales, the largest first. */
    @Test
    public void topTwentyRanking() throws Exception {
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_ll_top_twenty);
        // Rows come back as flattened texts, four per row: rank, name column, merchant number,
        // amount.
        List<String> rows = rowsOf(next(dz, TopTwentyActivity.class), 2);
        // The other merchant's 9900 fen outranks this one's 6234, and its merchant number fills
        // both its name and number columns.
        assertEquals(java.util.Arrays.asList("1", "898310048169999", "898310048169999", "99.00",
                "2", "对账商户", MID), rows.subList(0, 7)); // then 62.34, or 70.11 with yesterday's in this month
    }

    /** 收款指标考核 compares today's sales with yesterday's. */
    @Test
    public void roseRanking() throws Exception {
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_ll_rose);
        // One row holds today's 62.34 and yesterday's 7.77 side by side.
        List<String> rows = rowsOf(next(dz, RoseActivity.class), 1);
        assertTrue(rows.toString(), rows.contains("62.34") && rows.contains("7.77"));
    }

    /** The decline list shows the same figures from its own endpoint. */
    @Test
    public void declineRanking() throws Exception {
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_ll_decline);
        // Only the merchant's name is checked in this list.
        List<String> rows = rowsOf(next(dz, DeclineActivity.class), 1);
        assertTrue(rows.toString(), rows.contains("对账商户"));
    }

    /** 补传签购单: a sale is picked, the receipt photographed (none: refused) and uploaded for it. */
    @Test
    public void uploadReceiptPhoto() throws Exception {
        // Reports external storage as mounted before the receipt screen looks for a place for the
        // photo.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        // Registers MediaScanner under MediaStore's authority, so the app's provider call reaches
        // it and gets back a content Uri for its output file.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // A fourth sale of 43.21 with a trailing 2; addSale returns its reference number, used at
        // the end to look up the uploaded pictures.
        String rrn = ReconApi.addSale(MID, TID, PAN, 4321, 2);
        Activity dz = openReconciliation();
        click(dz, R.id.hrt_ll_receipt);
        ReceiptItemActivity items = next(dz, ReceiptItemActivity.class);
        // Four rows: the merchant's three seeded sales plus this one.
        rowsOf(items, 4);
        ListView list = listOf(items.getWindow().getDecorView());
        int row = 0;
        // Walks the rows until one shows 43.21 yuan, so the test does not depend on row order.
        while (!rowTexts(list, row).contains("43.21" + items.getString(R.string.yuan))) {
            row++;
        }
        // performItemClick is given a freshly bound view for that position, which is enough for
        // the item listener that opens the receipt screen.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        final ReceiptActivity receipt = next(items, ReceiptActivity.class);
        click(receipt, R.id.btn_confirm);
        // Confirming before any photo shows this toast and leaves the screen open.
        assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());

        click(receipt, R.id.iv_image);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 拍照
        // The camera intent is captured rather than run; its EXTRA_OUTPUT is the Uri
        // MediaScanner.call handed out.
        Intent camera = shadowOf(receipt).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.LTGRAY);
        // FILES maps that Uri back to the path the app passed, so the 640 by 480 light-grey JPEG
        // at quality 90 lands where the app will read it.
        FileOutputStream f = new FileOutputStream(new File(MediaScanner.FILES.get(out.toString())));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        f.close();
        // Delivers RESULT_OK as the camera would, with no data intent, because the picture is
        // already in the output file.
        shadowOf(receipt).receiveResult(camera, Activity.RESULT_OK, null);
        click(receipt, R.id.btn_confirm);

        // The receipt screen finishes once its upload is answered.
        waitFor("the upload", () -> receipt.isFinishing(), 20);
        // The stub stored exactly one picture for this sale's reference number.
        assertEquals(1, ReconApi.receiptPictures(rrn).size());

        // the list again: the uploaded sale's row, in a row view the list takes back from a sale not uploaded
        click(dz, R.id.hrt_ll_receipt);
        items = next(dz, ReceiptItemActivity.class);
        rowsOf(items, 4);
        list = listOf(items.getWindow().getDecorView());
        row = 0;
        while (!rowTexts(list, row).contains("43.21" + items.getString(R.string.yuan))) {
            row++;
        }
        // Binds a row other than the uploaded one, with no view to reuse (row 1 when the uploaded
        // sale is row 0). It shows the not_upload label.
        View recycled = list.getAdapter().getView(row == 0 ? 1 : 0, null, list);
        List<String> texts = new ArrayList<String>();
        collect(recycled, texts);
        assertTrue(texts.toString(), texts.contains(items.getString(R.string.not_upload)));
        texts.clear();
        // Rebinding that same view for the uploaded sale must put in its amount and drop
        // not_upload, so a reused row does not keep the previous sale's status.
        collect(list.getAdapter().getView(row, recycled, list), texts);
        assertTrue(texts.toString(), texts.contains("43.21" + items.getString(R.string.yuan)));
        assertTrue(texts.toString(), !texts.contains(items.getString(R.string.not_upload)));
    }

    // ------------------------------------------------------------------ steps

    private static Activity openReconciliation() throws Exception {
        // Logs in, switches to the MPOS tab and taps the 收款对账 tile.
        MainActivity main = Screens.logIn(Screens.launch(), PHONE, PASSWORD);
        click(main, R.id.rl_mpos);
        click(main, R.id.hrt_home_ll_dz);
        Activity dz = next(main, ReconciliationWrapperActivity.class);
        final TextView deal = (TextView) dz.findViewById(R.id.tv_dealLayout);
        // Polls until the text begins with ￥, which every test here takes to mean the totals reply
        // has been handled.
        waitFor("today's totals", () -> deal.getText().toString().startsWith("￥"), 20);
        return dz;
    }

    /** The phone's media scanner, which registers the camera's output file before the camera opens. */
    public static class MediaScanner extends ContentProvider {
        /** content Uri -> the file it stands for. */
        static final java.util.Map<String, String> FILES = new java.util.HashMap<String, String>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Uri uri = Uri.parse("content://media/external/file/" + (FILES.size() + 1));
            FILES.put(uri.toString(), arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * The remaining overrides are abstract in ContentProvider and return empty results here;
         * onCreate returns true to report that the provider started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Texts of one row, bound fresh with no view to reuse, so the result does not depend on what
     * is on screen.
     */
    private static List<String> rowTexts(ListView list, int row) {
        List<String> out = new ArrayList<String>();
        collect(list.getAdapter().getView(row, null, list), out);
        return out;
    }

    /** Waits for the screen's list to hold {@code n} rows, and returns the texts of its rows. */
    private static List<String> rowsOf(Activity a, final int n) throws Exception {
        // The screen's ListView, found under the window's decor view.
        final ListView list = listOf(a.getWindow().getDecorView());
        // Waits until the data rows, headers and footers excluded, number at least n; if more are
        // present they are all returned.
        waitFor(n + " rows", () -> list.getAdapter() != null && count(list) >= n, 20);
        List<String> out = new ArrayList<String>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            // A HeaderViewListAdapter reports headers and footers with a negative view type, so
            // this keeps data rows only.
            if (ad.getItemViewType(i) >= 0) {
                collect(ad.getView(i, null, list), out);
            }
        }
        return out;
    }

    /**
     * Adapter count minus header and footer views: 5 entries with one header and one footer give
     * 3.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}
