/*
 * Hosts a goods screen whose two tabs share one frame: the goods list in DisplayGoodsFragment and
 * the points exchange list in IntegralExchangeFragment. A flag extra of "1" turns on selection
 * mode. That mode shows a select-all box plus cancel and confirm buttons, each forwarded through
 * FragmentLinstener to the goods fragment before the screen closes, and it blocks the exchange
 * tab. The search box sends its text to whichever fragment is visible, and the add button opens a
 * popup whose three rows each launch SolveGoodsShowActivitity with a different GoodsProcess.
 * Touches outside a focused EditText hide the soft keyboard.
 */
package com.braridex.member.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.fragment.DisplayGoodsFragment;
import com.braridex.member.fragment.IntegralExchangeFragment;
import com.braridex.member.utils.Enum.GoodsProcess;

/**
 * 商品展示页面
 */
public class DisplayGoodsActivity extends FragmentActivity implements View.OnClickListener {
    private LinearLayout ib_back;
    private LinearLayout ll_display;
    private LinearLayout ll_change;
    private RelativeLayout rl_total;
    private EditText et_goods_code;
    private String code;
    private ImageButton ib_search;
    /**
     * Values for current_click recording which tab last put its fragment in the frame.
     */
    private static final int BTN_DISPLAY_MANAGEMENT_IS_CLICK = 1;//商品管理按钮点击状态
    private static final int BTN_INTEGRAL_EXCHANGE_IS_CLICK = 2;//积分兑换按钮点击状态
    private Button btn_integral_exchange;//积分兑换
    private DisplayGoodsFragment displayGoodsFragment;//商品管理fragment
    private IntegralExchangeFragment integralExchangeFragment;//积分兑换fragment
    private FrameLayout hrt_fl_querymem;//fragment容器
    private CheckBox cb_allBox;
    /**
     * Taken from the goods fragment in onCreate, so select-all, cancel and confirm always reach
     * DisplayGoodsFragment, even while the exchange tab is showing.
     */
    private FragmentLinstener linstener;//回调借口
    /**
     * Set to 0 by the management tab and 1 by the exchange tab; dispatchTouchEvent declares a
     * local of the same name that hides this field there.
     */
    private int flag = 0;
    /**
     * Starts at -1; onCreate shows the goods fragment without setting it, so the first tap on the
     * management tab still replaces the frame with that same instance.
     */
    private int current_click = -1;//判断当前点击的按钮来实现避免添加相同的fragment
    private Button bt_cancel;
    private Button bt_confirm;
    private TextView goods_type;//商品分类
    private TextView tv_price;//商品价格
    public static TextView tv_count;//计数
    private ImageView add_dispaly_goods_integral;//添加商品按钮
    private ImageView imageView1;
    public interface FragmentLinstener {
        /**
         * 全选按钮
         */
        void selectAll(boolean flag);

        /**
         * 取消按钮
         */
        void cancel();

        /**
         * 确定按钮
         */
        void sure();
    }

    /**
     * The flag extra read in onCreate; being static, it is shared by every instance of this class.
     */
    public static String flags;
    private PopupWindow popupWindow;
    private LinearLayout ll_goods_integral_exchange;//以物易分
    private LinearLayout ll_cash_buy;//现金购买
    private LinearLayout add_integral_cash_buy;//积分现金购买

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_goods);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        et_goods_code = (EditText) findViewById(R.id.et_goods_code);
        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        add_dispaly_goods_integral = (ImageView) findViewById(R.id.add_dispaly_goods_integral);
        add_dispaly_goods_integral.setOnClickListener(this);
        imageView1 = (ImageView) findViewById(R.id.hrt_querymem_vertial_line);
        hrt_fl_querymem = (FrameLayout) findViewById(R.id.hrt_fl_querymem);
        findViewById(R.id.btn_display_management).setOnClickListener(this);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(this);
        btn_integral_exchange = (Button) findViewById(R.id.btn_integral_exchange);//兑换积分按钮
        btn_integral_exchange.setOnClickListener(this);
        tv_price = (TextView) findViewById(R.id.tv_price);
        goods_type = (TextView) findViewById(R.id.goods_type);
        tv_count = (TextView) findViewById(R.id.tv_count);
        rl_total = (RelativeLayout) findViewById(R.id.rl_total);
        ll_display = (LinearLayout) findViewById(R.id.ll_display);
        ll_change = (LinearLayout) findViewById(R.id.ll_change);
        cb_allBox = (CheckBox) findViewById(R.id.cb_select_member);
        // The type argument tells the goods fragment its mode: 1 for selection, 0 for plain
        // display.
        Bundle bundle = new Bundle();
        displayGoodsFragment = new DisplayGoodsFragment();
        linstener = displayGoodsFragment.getListener();
        flags = getIntent().getStringExtra("flag");
        //为Fragment传递参数flag
        if (flags != null && flags.equals("1")) {
            ll_display.setVisibility(View.GONE);
            cb_allBox.setVisibility(View.VISIBLE);
            ll_change.setVisibility(View.VISIBLE);
            rl_total.setVisibility(View.GONE);
            bundle.putInt("type", 1);
        } else {
            ll_display.setVisibility(View.VISIBLE);
            cb_allBox.setVisibility(View.GONE);
            ll_change.setVisibility(View.GONE);
            rl_total.setVisibility(View.VISIBLE);
            bundle.putInt("type", 0);
        }
        displayGoodsFragment.setArguments(bundle);
        //全选按钮点击事件
        cb_allBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

                // Both checking and unchecking reach selectAll, carrying the new checked state.
                linstener.selectAll(arg1);
            }
        });
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        //开启Fragment事务
        transaction.replace(R.id.hrt_fl_querymem, displayGoodsFragment);
        ((Button) findViewById(R.id.btn_display_management)).setTextColor(Color.parseColor("#FFFFFF"));
        ((Button) findViewById(R.id.btn_integral_exchange)).setTextColor(Color.parseColor("#FF5816"));
        transaction.commit();
//监听软件盘的回车按钮
        et_goods_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on the keyboard's search or done action, or on an Enter key-down.
                // Event is null for plain editor actions, so it is checked before its key code is
                // read. Returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) && KeyEvent.ACTION_DOWN == event.getAction()) {
                    search();
                }
                return false;
            }
        });
    }

    /**
     * 搜索
     */
    private void search() {
        // The text is passed unchanged, so an empty box sends an empty string.
        code = et_goods_code.getText().toString();
        // isVisible holds only while the goods fragment is added and shown; otherwise the exchange
        // fragment, created only once the exchange tab has been opened, gets the query.
        if (displayGoodsFragment.isVisible()) {
            displayGoodsFragment.doSearch(code);
        } else {
            integralExchangeFragment.doSearch(code);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing any open popup first means a tap on one of its rows dismisses it before the
        // chosen screen starts, and initPopWindow never stacks a second popup.
        dismissPopupWindow();
        switch (v.getId()) {
            case R.id.ib_back://返回
                finish();
                break;
            case R.id.ib_search://搜索按钮
                search();
                break;
            case R.id.add_dispaly_goods_integral://添加按钮
                initPopWindow();
                break;
            case R.id.btn_display_management://商品管理
                flag = 0;
                tv_price.setText("商品价格/(元)");
                imageView1.setVisibility(View.VISIBLE);
                ((Button) findViewById(R.id.btn_display_management)).setTextColor(Color.parseColor("#FFFFFF"));
                ((Button) findViewById(R.id.btn_integral_exchange)).setTextColor(Color.parseColor("#FF5816"));
                findViewById(R.id.btn_display_management).setBackgroundResource(R.drawable.hrt_consume_searchbtn1);
                findViewById(R.id.btn_integral_exchange).setBackgroundColor(Color.parseColor("#00000000"));
                // Skips the replace when the goods fragment was the last one put in by a tab tap,
                // so repeated taps do not rebuild it.
                if (current_click != BTN_DISPLAY_MANAGEMENT_IS_CLICK) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.hrt_fl_querymem, displayGoodsFragment);
                    transaction.commit();
                    current_click = BTN_DISPLAY_MANAGEMENT_IS_CLICK;
                }

                break;
            case R.id.btn_integral_exchange://积分兑换
                flag = 1;
                // In selection mode the exchange tab only sets flag and keeps the goods fragment
                // on screen.
                if (flags != null && flags.equals("1")) {
                    return;
                }
                imageView1.setVisibility(View.VISIBLE);
                tv_price.setText("积分");
                ((Button) findViewById(R.id.btn_integral_exchange)).setTextColor(Color.parseColor("#FFFFFF"));
                ((Button) findViewById(R.id.btn_display_management)).setTextColor(Color.parseColor("#FF5816"));
                findViewById(R.id.btn_integral_exchange).setBackgroundResource(R.drawable.hrt_consume_searchbtn3);
                findViewById(R.id.btn_display_management).setBackgroundColor(Color.parseColor("#00000000"));
                if (current_click != BTN_INTEGRAL_EXCHANGE_IS_CLICK) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // A new exchange fragment is built each time the tab switches over, dropping
                    // its earlier list and search state; the goods fragment, by contrast, is
                    // reused.
                    integralExchangeFragment = new IntegralExchangeFragment();
                    transaction.replace(R.id.hrt_fl_querymem, integralExchangeFragment);
                    transaction.commit();
                    current_click = BTN_INTEGRAL_EXCHANGE_IS_CLICK;
                }
                break;
            case R.id.bt_cancel://取消按钮
                // The fragment's cancel or sure runs before finish, while this activity is still
                // alive.
                linstener.cancel();
                finish();
                break;
            case R.id.bt_confirm://确定按钮
                linstener.sure();
                finish();
                break;
            case R.id.ll_goods_integral_exchange://以物易分
                Intent GoodsIntegralIntent = new Intent(DisplayGoodsActivity.this,
                        SolveGoodsShowActivitity.class);
                // Only the ordinal travels in the type extra, so its meaning rests on the current
                // order of the GoodsProcess constants.
                GoodsIntegralIntent.putExtra("type", GoodsProcess.add_integral.ordinal());
                startActivity(GoodsIntegralIntent);
                break;
            case R.id.ll_cash_buy://现金购买
                Intent CashBuyIntent = new Intent(DisplayGoodsActivity.this,
                        SolveGoodsShowActivitity.class);
                CashBuyIntent.putExtra("type", GoodsProcess.add_cash.ordinal());
                startActivity(CashBuyIntent);
                break;
            case R.id.add_integral_cash_buy://积分现金购买
                Intent AddIntegralIntent = new Intent(DisplayGoodsActivity.this,
                        SolveGoodsShowActivitity.class);
                AddIntegralIntent.putExtra("type", GoodsProcess.add_all.ordinal());
                startActivity(AddIntegralIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Takes this activity out of HRTApplication's activity list and closes the popup, so its
        // window is not left showing after destruction.
        HRTApplication.getInstance().removeActivity(this);
        dismissPopupWindow();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from a screen opened through the popup also closes the popup if it is still
        // up.
        dismissPopupWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        // On a press, the soft keyboard is hidden when the focused view is an EditText and the
        // touch lies outside it; the press is then dispatched the normal way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions follow the default path by hand: the window's views get the event first,
        // and onTouchEvent runs only if none consumed it.
        if (getWindow().superDispatchTouchEvent(ev)) {
            flag = true;
        } else {
            flag = onTouchEvent(ev);
        }

        return flag;
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Bounds come from getLocationInWindow plus width and height. Example: a field at (40,
        // 200) sized 300 by 60 keeps the keyboard for 40 < x < 340 and 200 < y < 260, and a touch
        // on an edge counts as outside. Null or non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 1.75 is 17.5, plus
        // 0.5 gives 18.0, so 18 rather than 17.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 相关操作的弹出框
     */
    private void initPopWindow() {
        // A fresh layout and popup are built on each tap; the three rows route back to onClick,
        // which dismisses the popup and starts SolveGoodsShowActivitity.
        View contentView = View.inflate(getApplicationContext(), R.layout.activity_goods_intergral_solve_dialog, null);
        ll_goods_integral_exchange = (LinearLayout) contentView.findViewById(R.id.ll_goods_integral_exchange);
        ll_goods_integral_exchange.setOnClickListener(DisplayGoodsActivity.this);
        ll_cash_buy = (LinearLayout) contentView.findViewById(R.id.ll_cash_buy);
        ll_cash_buy.setOnClickListener(DisplayGoodsActivity.this);
        add_integral_cash_buy = (LinearLayout) contentView.findViewById(R.id.add_integral_cash_buy);
        add_integral_cash_buy.setOnClickListener(DisplayGoodsActivity.this);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Being focusable with a background lets a touch outside the popup or the back key close
        // it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); //要为popWindow设置一个背景才有效
        // Placed at the top right of the display bar's parent, 80 dp below the top.
        popupWindow.showAtLocation((ViewGroup) ll_display.getParent(), Gravity.TOP | Gravity.RIGHT, 0, dip2px(getApplicationContext(), 80));
    }

    /**
     * 点击其他地方退出popWindow
     */
    private void dismissPopupWindow() {
        // Does nothing when no popup has been built yet or it is already closed.
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

}
