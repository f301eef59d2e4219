package com.braridex;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.shown;
import static com.braridex.support.Screens.type;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.activity.SetupActivity;
import com.braridex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the first screens that wait for no server answer: launcher, login's field checks, tabs, settings menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi") // a phone screen: every home tile in view
public class StartScreensTest {

    @Test
    public void launcherReachesLogin() {
        LoginActivity login = Screens.launch();
        shown(login, R.id.et_login_number);
        shown(login, R.id.et_login_password);
        shown(login, R.id.btn_login);
    }

    @Test
    public void loginChecksEmptyAndShortFields() {
        LoginActivity login = Screens.launch();
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.null_phone_number), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_number, "13800138000");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.null_pwd), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_password, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.pwd_len_limit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwitchPages() {
        MainActivity main = openMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fragment_view_pager);
        int[] tabs = {R.id.rl_hyb, R.id.rl_coupon, R.id.rl_value_card, R.id.rl_mpos};
        int[] pages = {1, 2, 3, 0};
        int[] tiles = {R.id.hrt_home_ll_consume, R.id.ll_send_coupon, R.id.value_card_recharge, R.id.hrt_home_ll_sale};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(pages[i], pager.getCurrentItem());
            android.view.View v = main.findViewById(tiles[i]);
            shown(main, tiles[i]);
        }
    }

    @Test
    public void settingsIconOpensMenuThenSetup() {
        MainActivity main = openMain();
        ActivityMemberTopRightDialog menu = null;
        for (int tab : new int[] {R.id.rl_mpos, R.id.rl_hyb, R.id.rl_coupon, R.id.rl_value_card}) {
            click(main, tab);
            click(main, R.id.hrt_setting);
            menu = next(main, ActivityMemberTopRightDialog.class);
        }
        click(menu, R.id.ll_user);
        next(menu, SetupActivity.class);
    }

    private static MainActivity openMain() {
        Screens.startServers(); // the home screen asks for its notice as it opens
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
