/*
 * Gathers static helpers for the UI and the device, plus one instance-based password pad. The open
 * pad dialog sits in the static passWdPadDialog, so at most one pad is open across all
 * CommonMethod instances. showPassWdPadView first closes any pad already open, and OK or cancel
 * closes the pad before calling that instance's ConfirmListener. The listener is read when a key
 * is tapped, not when the pad opens.
 */
package com.braridex.member.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braridex.R;

import java.io.File;

/**
 * 公共方法: string checks, logging, keyboard, camera/gallery helpers, list heights and the
 * on-screen password pad (layout control_digitpasswordkeypad).
 */
public class CommonMethod {

    private static final String TAG = "CommonMethod";
    /**
     * 当前显示的密码键盘
     */
    private static Dialog passWdPadDialog;

    /**
     * Set per instance. If it is null, OK and cancel only close the pad and nothing is told.
     */
    private ConfirmListener confirmListener;

    /**
     * 密码键盘的回调
     */
    public interface ConfirmListener {
        void confirm(String inputString);

        void cancel();
    }

    /**
     * 判断字符串是否为空 (null, "", blanks or "null")
     */
    public static boolean isEmpty(String str) {
        // Trims before both checks, so blanks around "null" still count. For example "  " and "
        // NULL " give true, while "0" gives false.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static void log(String tag, String msg) {
        // A null message is logged as the text "null" instead of being passed to Log.i.
        Log.i(tag, msg == null ? "null" : msg);
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (imm != null && focus != null) {
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 获取缓存目录: the external cache dir when the SD card is mounted, else the internal one.
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null even when storage is mounted; the check below
            // then falls back to the internal cache.
            base = context.getExternalCacheDir();
        }
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, uniqueName);
        if (!dir.exists()) {
            // mkdirs also creates missing parents, and the File is returned whatever mkdirs
            // reports.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. isConnected is true only
        // once the link is usable, not while it is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * 把相册返回的content://地址转换为file://地址; other addresses come back unchanged.
     */
    public static Uri imageuri(Uri uri, Context context) {
        if (uri == null || !"content".equals(uri.getScheme())) {
            return uri;
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            // An empty cursor makes moveToFirst false, so control falls through to return the
            // original uri.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the provider has no DATA column. The catch
                // below then logs it and the original uri is returned.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return with a file uri, so the cursor is
            // always closed.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query fails, finds no row or gives a null path.
        return uri;
    }

    /**
     * 拍照: the picture goes to a new file on the SD card, whose name is kept under "tempName" in
     * the "temp" preferences for onActivityResult.
     */
    public static void pickImageFromCamera(Activity activity, int requestCode) {
        // The result comes to the activity's onActivityResult with requestCode. The file name must
        // be read back from the "temp" preferences.
        activity.startActivityForResult(cameraIntent(activity), requestCode);
    }

    /**
     * Same camera intent, but the result is routed to the fragment's onActivityResult. The
     * fragment must be attached, because getActivity supplies the context.
     */
    public static void pickImageFromCameraForFragment(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(cameraIntent(fragment.getActivity()), requestCode);
    }

    private static Intent cameraIntent(Context context) {
        // The millisecond timestamp gives each shot its own name, such as temp_<millis>.jpg, so a
        // new picture never overwrites an older one.
        String fileName = "temp_" + System.currentTimeMillis() + ".jpg";
        SharedPreferences sp = context.getSharedPreferences("temp", Context.MODE_PRIVATE);
        // commit writes synchronously, so the name is stored before the camera starts. It is the
        // only record of where the picture is saved.
        sp.edit().putString("tempName", fileName).commit();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The picture goes to the root of external storage plus the name above, not to the cache
        // dir.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)));
        return intent;
    }

    /**
     * 根据子项计算ListView的高度 (for a ListView inside a ScrollView)
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it is.
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes a fresh view for every item, so each one is
            // measured on its own.
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) is UNSPECIFIED in both directions, so each item reports its natural
            // height without the list's width as a limit.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // A list that has not been laid out yet may have no params, so new ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Adds one divider between each pair of items. For example, 3 items of 100px with a 2px
        // divider give 300 + 2*2 = 304, and an empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 无权限提示
     */
    public static void showDialogPermission(Context context) {
        // A null listener on the positive button means tapping it just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint)
                .setMessage("您没有此权限")
                .setPositiveButton(R.string.ok, null)
                .create().show();
    }

    public void setOnConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 弹出密码键盘: digits go into the given EditText (shown masked); OK hands its text to the
     * ConfirmListener, cancel calls cancel().
     */
    public void showPassWdPadView(Activity activity, final EditText editText) {
        // Closing any earlier pad first keeps the single static reference pointing at the dialog
        // that is actually shown.
        hidePassWdPadView();
        View root = LayoutInflater.from(activity).inflate(R.layout.control_digitpasswordkeypad, null);
        final EditText display = (EditText) root.findViewById(R.id.digitpadedittext);
        // Shows each digit as a dot.
        display.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // A null key listener keeps the system keyboard out of the display, so only the pad's
        // buttons change it.
        display.setKeyListener(null);
        // The digits typed on this pad, shared by all its button listeners. It starts empty even
        // if editText already holds text, and the first key press overwrites that text.
        final StringBuilder input = new StringBuilder();
        int[] digitIds = {R.id.digitkeypad_0, R.id.digitkeypad_1, R.id.digitkeypad_2, R.id.digitkeypad_3,
                R.id.digitkeypad_4, R.id.digitkeypad_5, R.id.digitkeypad_6, R.id.digitkeypad_7,
                R.id.digitkeypad_8, R.id.digitkeypad_9};
        for (int i = 0; i < digitIds.length; i++) {
            // The index i follows the order of digitIds, so the button at position i types the
            // digit i.
            final String digit = String.valueOf(i);
            root.findViewById(digitIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 银行卡密码为6位
                    if (input.length() < 6) {
                        // Once six digits are in, further digit presses are ignored.
                        input.append(digit);
                        display.setText(input.toString());
                        // Mirrors every change into the caller's EditText, so it always equals the
                        // pad's input.
                        editText.setText(input.toString());
                    }
                }
            });
        }
        root.findViewById(R.id.digitkeypad_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear key removes only the last digit, and does nothing when the input is
                // empty.
                if (input.length() > 0) {
                    input.deleteCharAt(input.length() - 1);
                    display.setText(input.toString());
                    editText.setText(input.toString());
                }
            }
        });
        root.findViewById(R.id.digitkeypad_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad is hidden before the callback, so a callback that opens a new pad does
                // not have it closed straight away.
                hidePassWdPadView();
                if (confirmListener != null) {
                    // Hands over whatever was typed, which may be fewer than six digits or empty.
                    // Any length check is left to the listener.
                    confirmListener.confirm(input.toString());
                }
            }
        });
        root.findViewById(R.id.digitkeypad_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePassWdPadView();
                if (confirmListener != null) {
                    confirmListener.cancel();
                }
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // Not cancelable, so the back key and touches outside cannot dismiss it. Only OK or cancel
        // close the pad, and both tell the listener.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Sits at the bottom of the screen at full width, with height set by the keypad
            // layout.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Stored before show, so hidePassWdPadView can reach this dialog from the moment it opens.
        passWdPadDialog = dialog;
        dialog.show();
    }

    /**
     * 隐藏密码键盘
     */
    public static void hidePassWdPadView() {
        // Static, so any screen can close the pad, for example while it is being destroyed.
        if (passWdPadDialog != null) {
            try {
                // dismiss can throw if the dialog's window is already gone. The exception is only
                // logged, and the reference is cleared below either way.
                if (passWdPadDialog.isShowing()) {
                    passWdPadDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared in every case, so a dead dialog is never kept.
            passWdPadDialog = null;
        }
    }

    /**
     * 限制输入的整数位数和小数位数
     */
    public static class DecimalDigitsInputFilter implements InputFilter {
        /**
         * Largest number of digits allowed before the dot.
         */
        private final int integerDigits;
        /**
         * Largest number of digits allowed after the dot. 0 forbids the dot itself.
         */
        private final int decimalDigits;

        public DecimalDigitsInputFilter(int integerDigits, int decimalDigits) {
            this.integerDigits = integerDigits;
            this.decimalDigits = decimalDigits;
        }

        public DecimalDigitsInputFilter(int decimalDigits) {
            // Integer.MAX_VALUE lifts the limit on the integer part, so only the decimals are
            // bounded.
            this(Integer.MAX_VALUE, decimalDigits);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: the part before the change, the
            // inserted text, then the rest. For example, typing "4" at the end of "12.3" gives
            // "12.34".
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length()).toString();
            if (result.length() == 0) {
                // Returning null accepts the edit unchanged, so the field may be cleared
                // completely.
                return null;
            }
            // Allows digits with at most one dot, so ".5" and "5." pass while "1.2.3" and "-1"
            // fail. Returning "" drops the inserted text. For a deletion that is the same edit, so
            // deletions are never blocked.
            if (!result.matches("\\d*(\\.\\d*)?")) {
                return "";
            }
            int dot = result.indexOf('.');
            String intPart = dot < 0 ? result : result.substring(0, dot);
            String decPart = dot < 0 ? "" : result.substring(dot + 1);
            // With limits (4, 2), "1234.56" passes, while "12345" and "1.234" are rejected. A lone
            // "." passes, since both of its parts are empty.
            if (intPart.length() > integerDigits || decPart.length() > decimalDigits
                    || (dot >= 0 && decimalDigits == 0)) {
                return "";
            }
            return null;
        }
    }
}
