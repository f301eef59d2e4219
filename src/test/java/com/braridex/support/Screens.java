/*
 * Drives the app under Robolectric the way a user would, and reads back what the screen shows.
 * startServers must run before launch, because the service binding it registers is what
 * MainActivity's bindService later receives. launch and next move from one activity to the one it
 * started. They do this by draining the main looper and taking intents from the shadow's
 * started-activity queue, which they consume as they go. The view lookups (shown, texts, tabs)
 * walk the decor view in pre-order and keep only views that onScreen accepts. waitFor and next
 * poll with short sleeps so that work on background threads can post results to the main looper
 * between passes.
 */
package com.braridex.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braridex.MainActivity;
import com.braridex.R;
import com.braridex.hrtpayment.service.SocketService;
import com.braridex.member.activity.LoginActivity;
import com.braridex.member.splash.SplashActivity;
import com.braridex.stub.MerchantServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the tests and the start example do as a user would: start the servers, tap, type, look. */
public final class Screens {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screens() {
    }

    /** Starts the replacement servers (in this JVM) and the service that MainActivity binds. */
    public static void startServers() {
        // start is followed by reset on every call, so calling this from each test's setup gives
        // every test the state that reset produces, whatever an earlier test in the same JVM left
        // behind.
        MerchantServer.start();
        MerchantServer.reset();
        // The binding must be registered before any activity calls bindService, which is why it
        // sits here and not in launch.
        bindSocketService();
    }

    /** Answers MainActivity's bindService with a real SocketService. */
    private static void bindSocketService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, SocketService.class);
        // create() runs the service's onCreate, and the binder returned by onBind is what the
        // shadow application hands to any bindService call for an intent equal to this one.
        SocketService service = Robolectric.buildService(SocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, SocketService.class), service.onBind(bind));
    }

    /** Starts the app at its launcher and returns the screen it leads to, the login screen. */
    public static LoginActivity launch() {
        // setup() takes the splash through create, start and resume.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleMainLooper advances the looper clock by two seconds and runs every task that falls
        // due in that time, so delayed posts of up to two seconds run before next looks for the
        // started intent.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return next(splash, LoginActivity.class);
    }

    /** Runs the main looper (and lets background threads deliver) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition, int seconds) throws Exception {
        // The deadline is in wall-clock milliseconds, and 1000L makes the product a long: 20
        // seconds gives 20000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // idle runs every task queued on the main looper, including results that background
            // threads posted since the previous pass.
            shadowOf(Looper.getMainLooper()).idle();
            // An exception thrown by the condition is not caught, so it ends the wait at once.
            if (condition.call()) {
                return;
            }
            // The pause gives background threads time to deliver. The condition is checked again
            // only after the next idle.
            Thread.sleep(50);
        }
        // Reached only once the deadline has passed without the condition holding; fail throws an
        // AssertionError carrying the description.
        fail("timed out waiting for " + what);
    }

    /**
     * Opens the screen the activity has started, as the system would. Screens the app opens on its own
     * meanwhile (the first-use guide) are passed over; waits up to 20 s for replies that start it.
     */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A fixed 20 s wall-clock deadline, checked only after each full scan of the started
        // intents.
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes each intent from the shadow's queue. Intents that do
            // not match are dropped for good, and a later call on the same activity will not see
            // them.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                // Matching uses the class name of the intent's component, so the intent must carry
                // an explicit component.
                if (expected.getName().equals(i.getComponent().getClassName())) {
                    // The activity is built from the started intent so that its extras reach it,
                    // and setup() brings it to the resumed state.
                    T screen = Robolectric.buildActivity(expected, i).setup().get();
                    // Idling here lets work posted during create and resume finish before the
                    // caller inspects the screen.
                    shadowOf(Looper.getMainLooper()).idle();
                    return screen;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail(from.getClass().getSimpleName() + " did not start " + expected.getSimpleName());
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The method declares no checked exceptions, so an interrupt becomes an
                // AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    /** The view with this id that is on screen (a pager keeps pages beside the shown one). */
    public static View shown(Activity a, int id) {
        // all lists views in pre-order, so when several views share this id the first one on
        // screen wins.
        for (View v : all(a.getWindow().getDecorView())) {
            if (v.getId() == id && onScreen(v)) {
                return v;
            }
        }
        // The message uses the resource entry name so that a failure names the view rather than a
        // number.
        throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on screen");
    }

    /**
     * Throws ClassCastException if the visible view with this id is not an EditText. setText
     * replaces the text in one step, with no key events.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) shown(a, id)).setText(text);
    }

    public static void click(Activity a, int id) {
        // shown requires the view to be on screen, so clicking an off-screen view fails here. tap
        // scrolls to the view first.
        shown(a, id).performClick();
        // Runs tasks due within one second of looper time, including ones the click posted with a
        // delay.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Robolectric draws no frames by itself, and a pager scrolls to its page as it draws
        draw(a.getWindow().getDecorView());
    }

    /** Scrolls the screen to the view (as a user swipes up to it), then taps it. */
    public static void tap(Activity a, int id) {
        // findViewById also finds views that are scrolled out of sight, unlike shown.
        View v = a.findViewById(id);
        int y = 0;
        // Walks up from the view, adding each view's top relative to its parent until it reaches a
        // ScrollView. For example, a view at top 40 inside a layout at top 300 gives y = 340. The
        // break stops any outer ScrollView from scrolling too, and when there is no ScrollView
        // nothing scrolls.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            View p = (View) c.getParent();
            y += c.getTop();
            if (p instanceof ScrollView) {
                p.scrollTo(0, y);
                break;
            }
        }
        // click looks the view up again through shown, so it must be on screen after the scroll.
        click(a, id);
    }

    /** Logs in on the login screen and opens the home screen it starts. */
    public static MainActivity logIn(LoginActivity login, String phone, String password) {
        // The fields are filled directly, then the login button is clicked, and next waits for
        // MainActivity to be started.
        type(login, R.id.et_login_number, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        return next(login, MainActivity.class);
    }

    /** The cardholder types the PIN on the phone's PIN pad and confirms. */
    public static void enterPin(String pin) throws Exception {
        // A dialog counts as the PIN pad only when it is the latest dialog, is showing and
        // contains the OK key.
        waitFor("the PIN pad", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.digitkeypad_ok) != null;
        }, 20);
        Dialog pad = ShadowDialog.getLatestDialog();
        // The array is indexed by digit, so keys[d] is the key for digit d.
        int[] keys = {R.id.digitkeypad_0, R.id.digitkeypad_1, R.id.digitkeypad_2, R.id.digitkeypad_3,
                R.id.digitkeypad_4, R.id.digitkeypad_5, R.id.digitkeypad_6, R.id.digitkeypad_7,
                R.id.digitkeypad_8, R.id.digitkeypad_9};
        for (char c : pin.toCharArray()) {
            // c - '0' turns the character into its index, so '7' becomes 7. A character that is
            // not a digit gives an index outside 0..9 and throws ArrayIndexOutOfBoundsException.
            pad.findViewById(keys[c - '0']).performClick();
        }
        pad.findViewById(R.id.digitkeypad_ok).performClick();
        // Idling runs whatever the OK key posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the list to hold {@code n} rows, and returns the texts of all its rows. */
    public static List<String> rows(final ListView list, final int n) throws Exception {
        // Header and footer views are left out of the count. An adapter of 12 with one header and
        // one footer counts as 10 rows.
        waitFor(n + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n, 20);
        List<String> out = new ArrayList<String>();
        // The loop covers every adapter position, so any header and footer texts appear in the
        // result as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, whether or
            // not that row is laid out on screen.
            collect(list.getAdapter().getView(i, null, list), out);
        }
        return out;
    }

    /** Scrolls the list to its end as a fling does: its scroll listener sees the last row, then the list stops. */
    public static void scrollToEnd(ListView list) throws Exception {
        // Reads, by reflection, the scroll listener the app set on the list. This depends on
        // AbsListView's private field name in the Android version Robolectric runs.
        java.lang.reflect.Field f = android.widget.AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        android.widget.AbsListView.OnScrollListener l = (android.widget.AbsListView.OnScrollListener) f.get(list);
        int n = list.getAdapter().getCount();
        // Reports first visible 0, visible count n and total n, so the listener sees the last row
        // as visible.
        l.onScroll(list, 0, n, n);
        // Moving to the idle state mirrors a fling coming to rest. Listeners that act when the
        // scroll stops at the end react here.
        l.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The first list in the view tree. */
    public static ListView listOf(View v) {
        // Depth-first, so the result is the first ListView in pre-order. Returns null when the
        // tree has none.
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = listOf(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    /** Adds the texts of the view's text views, in tree order. */
    public static void collect(View v, List<String> out) {
        // Buttons and EditTexts are TextViews too, so they are included. A TextView's own children
        // are never visited.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString().trim());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The texts of the text views and buttons on screen, in tree order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        for (View v : all(a.getWindow().getDecorView())) {
            if (v instanceof TextView && onScreen(v)) {
                TextView t = (TextView) v;
                // An empty text falls back to the hint, so an empty input field contributes its
                // hint. A null or blank result is skipped.
                CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
                if (s != null && s.toString().trim().length() > 0) {
                    out.add(s.toString().trim());
                }
            }
        }
        return out;
    }

    /** Where the tabs are on the screen. */
    public static int[][] tabs(Activity a, int... ids) {
        // Each entry is the view's {x, y} on screen, in the order the ids were given.
        int[][] at = new int[ids.length][2];
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).getLocationOnScreen(at[i]);
        }
        return at;
    }

    /** The tabs share one row in this order, the start tab on its picture as its tap sets it; where they are. */
    public static int[][] tabRow(Activity a, int start, int picture, int... ids) {
        int[][] at = tabs(a, ids);
        for (int i = 1; i < ids.length; i++) {
            // The same y and a strictly growing x mean the tabs share one row, left to right in
            // the order given.
            assertTrue(at[i - 1][1] == at[i][1] && at[i - 1][0] < at[i][0]);
        }
        // Drawables loaded from the same resource share a ConstantState, so equal states show that
        // the start tab's background came from the picture resource.
        assertEquals(a.getResources().getDrawable(picture).getConstantState(),
                a.findViewById(start).getBackground().getConstantState());
        return at;
    }

    /** Draws the window into target/<name>.png (needs native graphics). */
    public static File picture(Activity a, String name) throws Exception {
        Bitmap bitmap = draw(a.getWindow().getDecorView());
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // directory does not exist.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Native graphics looks up its JNI classes on first use and aborts the JVM when that first use is
     * on a background thread (the image loader's): decode one picture on the main thread first.
     */
    public static void nativeGraphicsOnMainThread() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 1x1 bitmap and decodes it again on the calling thread, so the first native
        // graphics use happens here.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap b = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        // Copying the pixels touches the native pixel path too. The buffer is sized by
        // getByteCount, which is 4 bytes for a 1x1 ARGB_8888 bitmap.
        b.copyPixelsToBuffer(ByteBuffer.allocate(b.getByteCount()));
    }

    public static Bitmap draw(View root) {
        // The size comes from the root's last layout. createBitmap throws IllegalArgumentException
        // if the width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // draw reaches every child, and that is how computeScroll work such as a pager's page
        // scroll moves forward.
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean onScreen(View v) {
        // isShown requires this view and all its ancestors to be visible and attached.
        // getGlobalVisibleRect is false when the view is clipped completely out, as a pager page
        // beside the shown one is.
        return v.isShown() && v.getGlobalVisibleRect(new Rect());
    }

    private static List<View> all(View root) {
        List<View> out = new ArrayList<View>();
        // The root goes first and each child's subtree follows it, which gives the pre-order that
        // shown and texts depend on.
        out.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int c = 0; c < g.getChildCount(); c++) {
                out.addAll(all(g.getChildAt(c)));
            }
        }
        return out;
    }
}
