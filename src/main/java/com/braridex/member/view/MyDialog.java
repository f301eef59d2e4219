/*
 * Static helpers that build and immediately show platform AlertDialogs: a confirm/cancel prompt, a
 * single-button notice, and a single-choice list with its first entry preselected.
 */
package com.braridex.member.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.braridex.R;

public class MyDialog {

    /**
     * cancelable governs both the back key and taps outside the dialog.
     */
    public static void showAlertDialog(Context context, String message,
                                       boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // OK runs listener; the cancel button has a null listener, so a tap on it only dismisses
        // the dialog.
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), listener)
                .setNegativeButton(context.getString(R.string.cancel), null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    public static void showAlertDialogOneButton(Context context,
                                                String message, boolean cancelable, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setPositiveButton(context.getString(R.string.ok), listener);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(cancelable);
        alertDialog.setCancelable(cancelable);
        alertDialog.show();
    }

    /**
     * 单选对话框，默认选中第一项
     *
     * @param context           上下文
     * @param items               数据源数组资源id
     * @param onClickListener 选中条目的点击监听
     */
    public static void showSingeDialog(Context context, int items, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("话费列表");
        // items is an array resource ID, and 0 preselects the first entry; onClickListener fires
        // on each tap, and because no buttons are set, the dialog stays open until that listener
        // dismisses it or the user cancels.
        builder.setSingleChoiceItems(items, 0, onClickListener);
        builder.show();
    }
}
