package com.braridex;

import static com.braridex.support.Screens.click;
import static com.braridex.support.Screens.next;
import static com.braridex.support.Screens.texts;
import static com.braridex.support.Screens.type;
import static com.braridex.support.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.braridex.member.activity.LoginActivity;
import com.braridex.member.splash.SplashActivity;
import com.braridex.stub.MerchantServer;
import com.braridex.support.Screens;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the replacement servers, then the launcher and the app's own way to its first screens
 * (login with a merchant registered on the server, then the home screen's four tabs). Each screen's
 * texts are printed and its picture written to target/start-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        Screens.nativeGraphicsOnMainThread();
        Screens.startServers();
        MerchantServer.addMerchant("13800138000", "abc12345", "示例商户", null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash, "start-1-splash");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        final LoginActivity login = next(splash, LoginActivity.class);
        show(login, "start-2-login");
        type(login, R.id.et_login_number, "13800138000");
        type(login, R.id.et_login_password, "abc12345");
        click(login, R.id.btn_login);
        waitFor("the home screen", () -> shadowOf(login).peekNextStartedActivity() != null, 20);

        MainActivity main = next(login, MainActivity.class);
        int[] tabs = {R.id.rl_mpos, R.id.rl_hyb, R.id.rl_coupon, R.id.rl_value_card};
        String[] names = {"mpos", "hyb", "coupon", "value-card"};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            show(main, "start-" + (3 + i) + "-main-" + names[i]);
        }
    }

    private static void show(Activity screen, String name) throws Exception {
        System.out.println("== " + screen.getClass().getSimpleName() + " -> " + Screens.picture(screen, name));
        for (String text : texts(screen)) {
            System.out.println("   " + text);
        }
    }
}
