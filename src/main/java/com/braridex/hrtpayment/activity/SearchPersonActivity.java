/*
 * Looks up one transaction by the number typed in. The yes button parses the input and calls
 * getInfoByStanNum with that number and the values in parameter slots (0,1) and (0,0). It shows
 * the returned text in text_info, or a no-such-transaction toast and an empty result.
 */
package com.braridex.hrtpayment.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.hrtpayment.SQLiteDBOpenHelper.DatabseDao;
import com.braridex.hrtpayment.utils.PubString;

public class SearchPersonActivity extends BaseActivity implements View.OnClickListener {
	private ImageView hrt_home_sale_cancel;
	private Button yes;
	private EditText invNum;
	private TextView text_info;
	private String invNumText, receiptText;
	/**
	 * Last parsed input; it changes only when parsing succeeds.
	 */
	private int enteredInvNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpos_searchperson);

		invNum = (EditText) findViewById(R.id.invNum);
		text_info = (TextView) findViewById(R.id.text_info);
		hrt_home_sale_cancel = (ImageView) findViewById(R.id.hrt_home_sale_cancel);
		hrt_home_sale_cancel.setOnClickListener(this);
		yes = (Button) findViewById(R.id.yes);
		yes.setOnClickListener(this);
		// SQLite
		dao = new DatabseDao(this);
	}

	/**
	 * Created in onCreate, so it exists before any click reaches onClick.
	 */
	DatabseDao dao;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hrt_home_sale_cancel:// 返回
			finish();
			break;
		case R.id.yes:
			// The result area is shown before parsing, so a rejected input leaves it visible but
			// empty.
			text_info.setVisibility(View.VISIBLE);
			invNumText = invNum.getText().toString();
			// Empty or non-numeric input, or a value beyond the int range, only clears the result.
			try {
				enteredInvNum = Integer.parseInt(invNumText);
			} catch (NumberFormatException e) {
				text_info.setText("");
				break;
			}
			// The last argument is passed as null; the returned text decides between showing the
			// record and the toast.
			receiptText = dao.getInfoByStanNum(enteredInvNum, PubString.getParamValue(SearchPersonActivity.this, 0, 1),
					PubString.getParamValue(SearchPersonActivity.this, 0, 0), null);
			if (receiptText == "") {
				Toast.makeText(SearchPersonActivity.this, "无此交易", Toast.LENGTH_SHORT).show();

				text_info.setText("");
			} else {
				text_info.setText(receiptText);

			}
			break;
		default:
			break;
		}
	}

}
