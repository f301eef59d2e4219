package com.braridex.base;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.EditText;

import com.braridex.HRTApplication;

import java.util.Calendar;
import java.util.Locale;

/**
 * Activity的基类: the loading overlay of {@link com.braridex.hrtpayment.activity.BaseActivity}, the
 * initView()/initData() hooks that onCreate calls in that order, and a date picker for EditTexts.
 * A subclass that overrides initView() sets its content view there. Every screen is recorded with
 * HRTApplication while it lives, so finishAllActivities (退出) closes it too.
 */
public class BaseActivity extends com.braridex.hrtpayment.activity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the hooks run and removed in onDestroy before super, so only screens
        // that are still alive stay on the list.
        HRTApplication.getInstance().addActivity(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        HRTApplication.getInstance().removeActivity(this);
        super.onDestroy();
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
     * 选择日期, written into the EditText as yyyy-MM-dd. Starts from the date the field holds,
     * else today.
     */
    public void showDateDialog(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        String current = editText.getText().toString().trim();
        // Only text shaped like yyyy-M-d is parsed; anything else starts from today. The text's
        // month is 1-based and Calendar's is 0-based, so month 3 becomes Calendar month 2.
        // Calendar is lenient by default, so an out-of-range day rolls into the next month.
        if (current.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            String[] parts = current.split("-");
            calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is 0-based, hence the +1. Values are zero-padded, so month 5 is
                // written as "05".
                editText.setText(String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }
}
