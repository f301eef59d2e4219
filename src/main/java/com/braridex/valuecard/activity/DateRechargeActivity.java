/*
 * Shows a bar chart of amounts per date for one merchant: onCreate reads the report type from the
 * intent, closes at once when none was passed, and requests a first range; the user can pick start
 * and end dates, and submit runs compare, setDatetime and save in that order before dateRecharge
 * posts the range. A successful reply's "date" and "amount" arrays become labels and bar values
 * via getBarData, and showBarChart styles and animates the chart. The startDate and endDate fields
 * are shared by the date picker, compare and save.
 */
package com.braridex.valuecard.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DateRechargeActivity extends BaseActivity implements View.OnClickListener {
    private Calendar calendar;
    private String startDate;
    private String endDate;
    private String start, yesterday;
    private EditText startTime, endTime;
    private LinearLayout ib_back;
    private Button btnReset;
    private Button btnSumbit;
    private TextView dateText;
    private final String TYPE = "type";
    /**
     * 100 means no type was passed; onCreate also checks for 0, which switches the title to the
     * consume table.
     */
    private int type = 100;
    private BarChart mBarChart;
    private BarData mBarData;
    /**
     * Used by setDatetime to parse the fields; the picker writes unpadded dates, which this parse
     * still accepts because digit counts are not enforced when parsing.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_recharge);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        startTime = (EditText) findViewById(R.id.et_starttime);
        startTime.setOnClickListener(this);
        endTime = (EditText) findViewById(R.id.et_endtime);
        endTime.setOnClickListener(this);
        btnReset = (Button) findViewById(R.id.btn_reset);
        btnSumbit = (Button) findViewById(R.id.btn_submit);
        dateText = (TextView) findViewById(R.id.value_card_date_recharge_title_text);
        btnReset.setOnClickListener(this);
        btnSumbit.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 100);
        // finish() only schedules closing, so the else branch keeps the chart lookup and first
        // request from running for a screen without a type.
        if (type == 100) {
            finish();
        } else {
            if (type == 0) {
                dateText.setText(R.string.value_card_date_consume_table);
            }
            mBarChart = (BarChart) findViewById(R.id.spread_pie_chart);
            // The first request sends "0" for both dates rather than a picked range.
            String[] currentDate = {"0", "0"};
            dateRecharge(currentDate);
        }
    }

    /**
     * 判断时间大小
     */
    private boolean setDatetime() {
        boolean result = false;
        try {
            // Both texts were already checked non-empty by compare; a value sdf cannot parse lands
            // in the catch.
            Date startDate = sdf.parse(startTime.getText().toString().trim());
            Date endDate = sdf.parse(endTime.getText().toString().trim());
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(endDate);
            // Equal dates pass; only a start later than the end shows the toast and blocks the
            // request.
            if (startDate.compareTo(endDate) > 0) {
                Toast.makeText(this, R.string.time_start_end, Toast.LENGTH_SHORT).show();
            } else {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a parse failure the fields are overwritten from the start and yesterday fields
            // and the request still goes ahead.
            endTime.setText(yesterday);
            startTime.setText(start);
            result = true;
        }
        return result;
    }

    private void showBarChart(BarChart barChart, BarData mBarData) {
        barChart.setDrawBorders(false);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("You need to provide data for the chart.");
        barChart.setDrawGridBackground(false);
        // Masking with 0x70FFFFFF keeps white's colour bits and sets alpha to 0x70.
        barChart.setGridBackgroundColor(Color.WHITE
                & 0x70FFFFFF);
        barChart.setTouchEnabled(true);

        // 设置滑动
        barChart.setDragEnabled(true);

        // 设置缩放
        barChart.setScaleEnabled(true);

        // 关闭两指缩放
        barChart.setPinchZoom(false);

        // 显示柱体阴影
        barChart.setDrawBarShadow(true);

        barChart.setData(mBarData);
        Legend mLegend = barChart.getLegend();

// 设置显示类型，LINE CIRCLE SQUARE EMPTY 等等 多种可以选择 
        mLegend.setForm(Legend.LegendForm.CIRCLE);
        mLegend.setFormSize(6f);
        mLegend.setTextColor(Color.BLACK);
        // Bars animate in along x over 2500 ms.
        barChart.animateX(2500); // 立即执行的动画,x轴
    }

    /**
     * @param StringArray x轴显示的标签
     * @param intArray    数据
     */
    private BarData getBarData(String[] StringArray, float[] intArray) {
        ArrayList<String> xValues = new ArrayList<String>();
        for (int i = 0; i < StringArray.length; i++) {
            // x轴显示的标签
            xValues.add(StringArray[i]);
        }
        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        for (int i = 0; i < intArray.length; i++) {
            // Each bar is tied to its position i, which pairs it with the label at the same index
            // in xValues; labels and amounts come from separate arrays, so pairing is only by
            // index.
            yValues.add(new BarEntry(intArray[i], i));
        }
        // y轴的数据集合 名称
        BarDataSet barDataSet = new BarDataSet(yValues, getResources().getString(R.string.unit));
        // 设置显示的颜色
        barDataSet.setColor(Color.rgb(114, 188, 223));
        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet); // add the datasets
        // 创建bardata
        BarData barData = new BarData(xValues, barDataSets);
        return barData;
    }

    public void showTimeDialog(final EditText startTime) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {


                // The picker's month is zero-based, hence + 1, and no zero padding is added, e.g.
                // month index 2 and day 5 give "-3-5" after the year. The text is also stored in
                // startDate when endTime is being set, but compare re-reads both fields before
                // save uses them.
                startDate = (year + "-" + (monthOfYear + 1) + "-"
                        + dayOfMonth);
                startTime.setText(startDate);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void clearDate() {
        startTime.setText("");
        endTime.setText("");
    }

    private void dateRecharge(String[] data) {
        // Needs at least a start and an end; save passes a third element, the type, which is not
        // read here since type is sent from the field.
        if (data.length < 2) {
            return;
        }
        showProgressDialog("");
        VolleySingleton.getInstance(this).getRequestQueue();
        JSONObject rs = new JSONObject();
        try {
            // The merchant id is read from the shared settings on each request.
            rs.put("merId", SharedPreferencesUtil.getInstance(getApplicationContext()).getKey("merchantID"));
            rs.put("type", type);
            rs.put("startDate", data[0]);
            rs.put("endDate", data[1]);
        } catch (Exception e) {
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    String status = response.getString("status");

                    String message = response.getString("message");
                    // Status "1" means success; any other status shows the server's message.
                    if ("1".equals(status)) {
                        JSONArray array = response.getJSONArray("date");

                        String[] StringArray = new String[array.length()];

                        for (int i = 0; i < array.length(); i++) {
                            String n = array.getString(i);
                            StringArray[i] = n;

                        }
                        JSONArray amountarray = response.getJSONArray("amount");
                        // Amounts are read as doubles and narrowed to float for the chart.
                        float[] intArray = new float[amountarray.length()];
                        for (int i = 0; i < amountarray.length(); i++) {
                            float m = (float) amountarray.getDouble(i);
                            intArray[i] = m;

                        }
                        mBarData = getBarData(StringArray, intArray);

                        showBarChart(mBarChart, mBarData);


                    } else {
                        Toast.makeText(DateRechargeActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key or wrong type in the reply is only printed; the chart is left
                    // as it was.
                    e.printStackTrace();

                }


            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toast.makeText(DateRechargeActivity.this, getString(R.string.poor_network), Toast.LENGTH_SHORT).show();
            }
        };
        // Posted to the report endpoint from Constant; the listeners above hide the progress
        // dialog on either outcome.
        VolleySingleton.getInstance(this).addJsonObjectRequest(listener, errorListener, rs, Constant.REPORT_DATE_FORM);
    }

    /**
     * 判断时间不能为空
     */
    private boolean compare() {
        boolean result = true;
        try {
            // Stores the trimmed texts in the shared fields that save sends, so compare must run
            // before save.
            startDate = startTime.getText().toString().trim();
            endDate = endTime.getText().toString().trim();
        } catch (Exception e) {
            return false;
        }
        if (TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)) {
            Toast toast = Toast.makeText(this, R.string.must_write, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
            result = false;
        }
        return result;
    }

    private void save() {
        String[] currentArray = {startDate, endDate, String.valueOf(type)};
        dateRecharge(currentArray);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.et_starttime:
                showTimeDialog(startTime);
                break;
            case R.id.et_endtime:
                showTimeDialog(endTime);
                break;
            case R.id.btn_reset:
                clearDate();
                break;
            case R.id.btn_submit:
                // Each check shows its own toast and stops the chain when it fails.
                if (compare()) {
                    if (setDatetime()) {
                        save();
                    }
                }
                break;
            default:
                break;
        }
    }
}
