/*
 * Robolectric tests cover goods and dishes on three routes: the HYB goods showcase from the home
 * screen, the Setup add-goods list, and the value-card settings for dish categories, dishes and
 * ordering rules. Each test seeds the stub APIs, acts on the screens and compares what the stubs
 * recorded. Goods come back from ExtraApi as strings of fields joined by "|". The login, row-tap,
 * text-check and confirm helpers are shared with ReportJobTest and StaffJobTest. settingRow
 * navigates to a settings screen, and category and rowButton find and tap rows in the category
 * list.
 */
package com.braridex.member.activity;

import static com.braridex.member.activity.ReportJobTest.home;
import static com.braridex.member.activity.ReportJobTest.sees;
import static com.braridex.member.activity.ReportJobTest.setup;
import static com.braridex.member.activity.ReportJobTest.tapRow;
import static com.braridex.member.activity.StaffJobTest.confirm;
import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.stub.ExtraApi;
import com.braridex.stub.MemberApi;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;
import com.braridex.valuecard.activity.HandleDishActivity;
import com.braridex.valuecard.activity.HuiDishesUploadActivity;
import com.braridex.valuecard.activity.OrderNumberActivity;
import com.braridex.valuecard.activity.ShowDishesActivity;
import com.braridex.valuecard.activity.ValueCardSetUp;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods and dishes: HYB 货品管理, Setup 添加商品, value-card 设置 → dishes and ordering rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ShopJobTest {

    /**
     * The phone number differs from SetupJobTest's, so each class has its own merchant.
     */
    static final String PHONE = "13900139041";
    static final String PASSWORD = "pw123456";
    private String merchantID;

    @Before
    public void setUp() {
        Screens.startServers();
        // The merchant is re-registered before every test, and its ID keys all stub lookups below.
        merchantID = MerchantServer.addMerchant(PHONE, PASSWORD, "货品商户", null);
    }

    /** The goods showcase, a search, and the points-goods tab. */
    @Test
    public void showcaseAndPointsGoods() throws Exception {
        // The fourth argument is the points price; "300" later shows as "300积分" on the points tab.
        MemberApi.addItem(merchantID, "保温杯", "39.00", "300");
        MemberApi.addItem(merchantID, "雨伞", "25.00", "200");
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.ll_add_goods);
        final DisplayGoodsActivity goods = next(main, DisplayGoodsActivity.class);
        waitFor("the goods", () -> sees(goods, "保温杯", "雨伞"), 20);
        assertEquals("请输入商品名称", ((TextView) goods.findViewById(R.id.et_goods_code)).getHint().toString());
        type(goods, R.id.et_goods_code, "雨伞");
        assertTrue("the search control shows 搜索", texts(goods).contains("搜索"));
        click(goods, R.id.ib_search);
        // The search counts as done only when 雨伞 shows and 保温杯 is gone from the screen.
        waitFor("the search", () -> sees(goods, "雨伞") && !texts(goods).contains("保温杯"), 20);

        // The search box is cleared first, so the points tab lists goods without a name filter.
        type(goods, R.id.et_goods_code, "");
        click(goods, R.id.btn_integral_exchange);
        waitFor("the points goods", () -> sees(goods, "保温杯", "300积分"), 20);
    }

    /** A goods item bought with points too, opened from the showcase, keeps its points and description when its price is changed. */
    @Test
    public void editGoodsFromShowcaseKeepsPoints() throws Exception {
        // addItem returns the key of the stub record, which is then given a description the edit
        // screen must send back unchanged.
        MemberApi.item(MemberApi.addItem(merchantID, "保温杯", "39.00", "300")).itemDesc = "不锈钢";
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.ll_add_goods);
        final DisplayGoodsActivity goods = next(main, DisplayGoodsActivity.class);
        waitFor("the goods", () -> sees(goods, "保温杯"), 20);
        tapRow(goods, "保温杯");
        final SolveGoodsShowActivitity edit = next(goods, SolveGoodsShowActivitity.class);
        type(edit, R.id.et_goods_price, "35.00");
        click(edit, R.id.btn_goods_save);
        waitFor("the change", edit::isFinishing, 20);
        // The price is now 35.00, while the points 300 and description 不锈钢 come through unchanged.
        assertEquals("保温杯|35.00|0|300|不锈钢", ExtraApi.goods(merchantID).get(0));
    }

    /** A points-only goods item is added from the showcase's add menu (以物易分). */
    @Test
    public void addPointsGoodsFromShowcase() throws Exception {
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_hyb);
        click(main, R.id.ll_add_goods);
        DisplayGoodsActivity goods = next(main, DisplayGoodsActivity.class);
        click(goods, R.id.add_dispaly_goods_integral);
        // The add menu sits in a PopupWindow held in a private field, so it is read by reflection.
        // getDeclaredField throws if that field is absent.
        java.lang.reflect.Field menu = DisplayGoodsActivity.class.getDeclaredField("popupWindow"); // the shown add menu
        menu.setAccessible(true);
        ((android.widget.PopupWindow) menu.get(goods)).getContentView().findViewById(R.id.ll_goods_integral_exchange).performClick();
        final SolveGoodsShowActivitity add = next(goods, SolveGoodsShowActivitity.class);
        type(add, R.id.et_goods_name, "保温杯");
        click(add, R.id.btn_goods_save);
        // A name alone is refused until points are entered.
        assertEquals("请输入兑换积分", ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_goods_points, "300");
        click(add, R.id.btn_goods_save);
        waitFor("the add", add::isFinishing, 20);
        // A points-only item is stored with price 0 and an empty description.
        assertEquals(Arrays.asList("保温杯|0|0|300|"), ExtraApi.goods(merchantID));
    }

    /** Add goods from Setup (blank fields refused); the new goods shows in the list. */
    @Test
    public void addGoods() throws Exception {
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_add_goods);
        final AddCommodity add = next(setup, AddCommodity.class);
        type(add, R.id.et_goods_name, "保温杯");
        click(add, R.id.btn_addgoods_save);
        // A name without a price is refused with the not_null toast.
        assertEquals(add.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_goods_price, "39.00");
        // Despite its id, this field takes the description, as its hint shows.
        assertEquals("请输入商品描述", ((TextView) add.findViewById(R.id.et_goods_integral)).getHint().toString());
        type(add, R.id.et_goods_integral, "不锈钢");
        assertEquals("可积分兑换", ((TextView) add.findViewById(R.id.rb_yes)).getText().toString());
        // Choosing rb_yes makes the item exchangeable for points; the amount goes in
        // et_exchange_integral.
        click(add, R.id.rb_yes);
        type(add, R.id.et_exchange_integral, "300");
        click(add, R.id.btn_addgoods_save);
        waitFor("the add", () -> ShadowToast.showedToast(add.getString(R.string.add_success)), 20);
        assertEquals(Arrays.asList("保温杯|39.00|0|300|不锈钢"), ExtraApi.goods(merchantID));
        // After the save, the new goods must appear in the list on the same screen.
        waitFor("the goods in the list (the form is cleared)", () -> sees(add, "保温杯"), 20);
    }

    /** Edit a goods item from the Setup list, then take it off the shelf. */
    @Test
    public void editAndDelistGoods() throws Exception {
        MemberApi.addItem(merchantID, "保温杯", "39.00", "300");
        SetupActivity setup = setup(PHONE, PASSWORD);
        click(setup, R.id.ll_add_goods);
        final AddCommodity list = next(setup, AddCommodity.class);
        waitFor("the list", () -> sees(list, "保温杯"), 20);
        tapRow(list, "保温杯");
        final ShoppingDetailActivity edit = next(list, ShoppingDetailActivity.class);
        type(edit, R.id.et_goodsdetail_price, "35.00");
        click(edit, R.id.btn_goodsupdate);
        waitFor("the change", edit::isFinishing, 20);
        // No description was seeded, so the last field stays empty after the price change.
        assertEquals("保温杯|35.00|0|300|", ExtraApi.goods(merchantID).get(0));

        tapRow(list, "保温杯");
        final ShoppingDetailActivity delist = next(list, ShoppingDetailActivity.class);
        click(delist, R.id.btn_goodsdetele);
        waitFor("the delisting", delist::isFinishing, 20);
        // Taking the item off the shelf removes its stub record entirely.
        assertTrue(ExtraApi.goods(merchantID).isEmpty());
    }

    /** Dish categories: add (blank refused), rename, delete. */
    @Test
    public void dishCategories() throws Exception {
        final HuiDishesUploadActivity cats = settingRow(R.id.rl_hui_dishes_upload, HuiDishesUploadActivity.class);
        click(cats, R.id.tv_adddish);
        // Adding with an empty name field gives this toast and nothing is stored.
        assertEquals("您尚未填写菜品名称哦!", ShadowToast.getTextOfLatestToast());
        type(cats, R.id.et_new_dishes, "热菜");
        click(cats, R.id.tv_adddish);
        // category returns null until the row is laid out, so the wait repeats until 热菜 shows.
        waitFor("the new category", () -> sees(cats) && category(cats, "热菜") != null, 20);

        View row = category(cats, "热菜");
        ListView lv = (ListView) cats.findViewById(R.id.lv_dishes);
        // Tapping the row opens the rename dialog, which is then the latest dialog.
        lv.performItemClick(row, lv.getPositionForView(row), 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_dish)).setText("凉菜");
        rename.findViewById(R.id.btn_ok).performClick();
        waitFor("the rename", () -> sees(cats) && category(cats, "凉菜") != null, 20);
        // The rename replaces the category, so the stub holds 凉菜 alone.
        assertEquals(Arrays.asList("凉菜"), ExtraApi.dishCategories(merchantID));

        // The row's delete button asks for confirmation before anything is removed.
        rowButton(cats, "凉菜", R.id.btn_delete_dish);
        confirm();
        waitFor("the delete", () -> sees(cats) && category(cats, "凉菜") == null, 20);
        assertTrue(ExtraApi.dishCategories(merchantID).isEmpty());
    }

    /** Dishes of a category: add (name and price required), edit, delete. */
    @Test
    public void addEditDeleteDish() throws Exception {
        // The category is seeded in the stub, so the test starts from an existing category.
        ExtraApi.addDishCategory(merchantID, "热菜");
        final HuiDishesUploadActivity cats = settingRow(R.id.rl_hui_dishes_upload, HuiDishesUploadActivity.class);
        waitFor("the categories", () -> sees(cats) && category(cats, "热菜") != null, 20);
        // The category row's upload button opens that category's dishes.
        rowButton(cats, "热菜", R.id.btn_upload_dish);
        final ShowDishesActivity dishes = next(cats, ShowDishesActivity.class);
        click(dishes, R.id.iv_head_right_plus);
        final HandleDishActivity add = next(dishes, HandleDishActivity.class);
        type(add, R.id.et_dish_name, "宫保鸡丁");
        assertEquals("确定添加", ((TextView) add.findViewById(R.id.bt_bink_sure)).getText().toString());
        click(add, R.id.bt_bink_sure);
        // A name without a price is refused with dish_name_price.
        assertEquals(add.getString(R.string.dish_name_price), ShadowToast.getTextOfLatestToast());
        type(add, R.id.et_dish_price, "28");
        type(add, R.id.et_dish_num, "50");
        click(add, R.id.bt_bink_sure);
        waitFor("the add", add::isFinishing, 20);

        // The search button reloads the list, so the added dish shows.
        click(dishes, R.id.ib_search);
        waitFor("the dish list", () -> sees(dishes, "宫保鸡丁"), 20);
        tapRow(dishes, "宫保鸡丁");
        final HandleDishActivity edit = next(dishes, HandleDishActivity.class);
        type(edit, R.id.et_dish_price, "26");
        click(edit, R.id.btn_dish_save);
        waitFor("the edit", edit::isFinishing, 20);
        JsonObject d = ExtraApi.dishes(merchantID).get(0);
        assertEquals("26", d.get("presentPrice").getAsString());
        // The edit changed only the price; the inventory of 50 set on adding is kept.
        assertEquals("50", d.get("inventory").getAsString());

        tapRow(dishes, "宫保鸡丁");
        final HandleDishActivity del = next(dishes, HandleDishActivity.class);
        click(del, R.id.btn_dish_delete);
        confirm();
        // Deleting asks for confirmation, and the screen finishes once it is done.
        waitFor("the delete", del::isFinishing, 20);
        assertTrue(ExtraApi.dishes(merchantID).isEmpty());
    }

    /** Ordering rules: a range is required when numbers are on; saved rules come back. */
    @Test
    public void orderNumberRules() throws Exception {
        final OrderNumberActivity rules = settingRow(R.id.rl_hui_order_num, OrderNumberActivity.class);
        // Turning meal numbers on without a range makes the save fail with the toast checked next.
        click(rules, R.id.take_meal_checkBox);
        click(rules, R.id.btn_ok);
        assertEquals("请输入餐号区间", ShadowToast.getTextOfLatestToast());
        type(rules, R.id.et_num_from, "1");
        type(rules, R.id.et_num_to, "99");
        click(rules, R.id.cb_table_num);
        click(rules, R.id.btn_ok);
        waitFor("the save", () -> ExtraApi.orderRule(merchantID) != null, 20);
        // The whole saved rule is compared as JSON text, so field order and values must match
        // exactly.
        assertEquals("{\"isTakeNo\":\"0\",\"startTakeNo\":\"1\",\"endTakeNo\":\"99\",\"isTableNo\":\"0\",\"isSetTableNo\":\"1\"}",
                ExtraApi.orderRule(merchantID).toString());

        // The screen is reached again through a fresh home-screen route, so the rules shown come
        // from the stub and not from the old screen.
        final OrderNumberActivity again = settingRow(R.id.rl_hui_order_num, OrderNumberActivity.class);
        waitFor("the saved rules", () -> "99".equals(((EditText) again.findViewById(R.id.et_num_to)).getText().toString()), 20);
        assertTrue(((android.widget.CheckBox) again.findViewById(R.id.cb_table_num)).isChecked());
    }

    /** Value-card tab → 设置 → the row. */
    private <T extends Activity> T settingRow(int rowId, Class<T> screen) throws Exception {
        // Logs in and opens the value-card tab, then its settings screen; the row given there
        // decides which screen is returned.
        MainActivity main = home(PHONE, PASSWORD);
        click(main, R.id.rl_value_card);
        click(main, R.id.value_card_setting);
        ValueCardSetUp set = next(main, ValueCardSetUp.class);
        click(set, rowId);
        return next(set, screen);
    }

    /** The category row that shows the name, or null. */
    private static View category(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.lv_dishes);
        // Only rows currently laid out are searched, so a row off screen gives null.
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView t = (TextView) list.getChildAt(c).findViewById(R.id.tv_dish_class);
            // Rows with no tv_dish_class view are skipped rather than failing.
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(c);
            }
        }
        return null;
    }

    /** Taps a button inside the category row that shows the name. */
    private static void rowButton(Activity a, String name, int buttonId) {
        // The row must be on screen; otherwise category returns null and this line throws.
        category(a, name).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
