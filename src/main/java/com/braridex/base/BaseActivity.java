package com.braridex.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Activity的基类: a loading overlay (one inflated view reused by every show and hide call), the
 * initView()/initData() hooks that onCreate calls in that order, and a date picker for EditTexts.
 * A subclass that overrides initView() sets its content view there.
 */
public class BaseActivity extends Activity {
    protected int displayWidth;
    protected int displayHeight;
    private RelativeLayout mProgressDialog;
    private ProgressBar progressBar;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取屏幕尺寸、分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels;

        mProgressDialog = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);
        title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
        progressBar = (ProgressBar) mProgressDialog.findViewById(R.id.progressBar);

        initView();
        initData();
    }

    /**
     * 初始化控件 (setContentView and findViewById); called from onCreate.
     */
    protected void initView() {
    }

    /**
     * 初始化数据; called from onCreate after initView().
     */
    protected void initData() {
    }

    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String titlesString) {
        progressBar.setVisibility(View.VISIBLE);
        if (titlesString != null) {
            title.setText(titlesString);
        }
        runOnUiThread(new Runnable() { // 运行在UI线程
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
                ViewGroup topContent = (ViewGroup) getWindow().getDecorView();
                topContent.addView(mProgressDialog);
            }
        });
    }

    /**
     * 关闭进度对话框
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() { // 运行在UI线程
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                    parent.removeView(mProgressDialog);
                }
            }
        });
    }

    /**
     * 选择日期, written into the EditText as yyyy-MM-dd. Starts from the date the field holds,
     * else today.
     */
    public void showDateDialog(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        String current = editText.getText().toString().trim();
        if (current.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] parts = current.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                editText.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
