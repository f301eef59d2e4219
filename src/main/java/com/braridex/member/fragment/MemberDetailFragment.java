/*
 * Shows one member's details for the current merchant and lets the user edit a note name and a
 * memo. onResume calls querymemberinfo, which posts the "memberId" intent extra and the stored
 * merchant id; on status "1" it fills the views and locks or unlocks the name field depending on
 * whether memMark is empty. The name button's label acts as its state: "确 定" and "完 成" save
 * through commitRemarks, while "修 改" unlocks the field and relabels it "完 成". commitRemarks and
 * the phone row both rely on memberID, merchantID and phone having been set by an earlier query.
 */
package com.braridex.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.HRTApplication;
import com.braridex.R;
import com.braridex.member.activity.updatePhoneActivity;
import com.braridex.member.model.MemberInfo;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.Constant;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.volley.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberDetailFragment extends SuperRecordFragment implements View.OnClickListener{

	private static final String TAG = MemberDetailFragment.class.getSimpleName();
	private View rootView;
	private String memberID;
	private MemberInfo memberInfo;
	private TextView tvAlias;
	private TextView tvPhone;
	private String phone;
	private TextView tvJoinDate;
	private TextView tvTotalPoint;
	private TextView tvHisTotalPoint;
	private TextView tvMemLevel;
	private TextView tvUpdateName;
	private EditText et_name;
	private EditText et_memorandum;
	private String edName;
	private String merchantID;
	private LinearLayout ll_phone_update;
	private String memMark;
	private String tvname;
	private String submitMemorandum;
	private Button bt_submit_memorandum;
	private TextView tv_mem_coupon_use_num;
	private TextView tv_mem_coupon_sum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// A reused view is detached from its old parent; when it has no parent, getParent returns
		// null and the exception that follows is caught and ignored.
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.fragment_member_detail, null);
            tvAlias = (TextView) rootView.findViewById(R.id.tv_alias);
            tvPhone = (TextView)rootView.findViewById(R.id.tv_phone);
            tvJoinDate = (TextView)rootView.findViewById(R.id.tv_join_date);
            ll_phone_update=(LinearLayout)rootView.findViewById(R.id.ll_phone_update);
            ll_phone_update.setOnClickListener(this);
            et_name=(EditText)rootView.findViewById(R.id.et_name);
            et_memorandum=(EditText)rootView.findViewById(R.id.et_memorandum);
            bt_submit_memorandum=(Button)rootView.findViewById(R.id.bt_submit_memorandum);
            bt_submit_memorandum.setOnClickListener(this);
            tvTotalPoint = (TextView)rootView.findViewById(R.id.tv_total_point);
            tvHisTotalPoint = (TextView)rootView.findViewById(R.id.tv_his_total_point);
            tvMemLevel = (TextView)rootView.findViewById(R.id.tv_memLevel);
            tv_mem_coupon_use_num=(TextView)rootView.findViewById(R.id.tv_mem_coupon_use_num);
            tv_mem_coupon_sum=(TextView)rootView.findViewById(R.id.tv_mem_coupon_sum);
            tvUpdateName=(TextView) rootView.findViewById(R.id.tv_update_name);
            tvUpdateName.setOnClickListener(this);
            // The initial label comes from the layout; onClick reads it again on every tap.
            tvname = tvUpdateName.getText().toString().trim();
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			try {
				parent.removeView(rootView);
			} catch (Exception e) {

			}
		}


		return rootView;
	}

	private MemberInfo querymemberinfo() {
		showProgressDialog(null);
		merchantID = SharedPreferencesUtil.getInstance(getActivity()).getKey("merchantID");
		// Requires the hosting activity to have been started with a "memberId" extra.
		memberID = getActivity().getIntent().getStringExtra("memberId");
		VolleySingleton.getInstance(getActivity()).getRequestQueue();
		Response.Listener<JSONObject> response=new Response.Listener<JSONObject>() {


			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();
				try {
					String status=response.getString("status");

					// Success here is "1", while commitRemarks treats "0" as success.
					if(status.equals("1")){
						String alias = response.getString("alias");
						phone = response.getString("phone");
						String joinDate = response.getString("joinDate");
						String totalPoint = response.getString("totalPoint");
						String hisTotalPoint = response.getString("hisTotalPoint");
						String memLevel = response.getString("memLevel");
						// If either key is missing, getString throws and none of the views below
						// are updated.
						response.getString("couponCount");
						response.getString("couponAmount");
						memMark = response.getString("memMark");
						// An empty memMark means no note name is set yet, so the field opens
						// editable with "确 定"; otherwise it is locked and labelled "修 改".
						if(memMark.equals("")){
							tvUpdateName.setText("确 定");
							et_name.setEnabled(true);
						}else{
							et_name.setEnabled(false);
							tvUpdateName.setText("修 改");
						}
						String availableCouponNum=response.getString("availableCouponNum");
						String allCouponNum=response.getString("allCouponNum");
						String memMemo=response.getString("memMemo");
						et_memorandum.setText(memMemo);
						tv_mem_coupon_use_num.setText(availableCouponNum);
						tv_mem_coupon_sum.setText(allCouponNum);
						et_name.setText(memMark);
						tvAlias.setText(alias);
						tvPhone.setText(phone);
						tvJoinDate.setText(joinDate);
						tvTotalPoint.setText(totalPoint);
						tvHisTotalPoint.setText(hisTotalPoint);
						tvMemLevel.setText(memLevel);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorlistener=new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure only the dialog is hidden; the views keep whatever they showed
				// before.
				hideProgressDialog();
				System.out.println("error");
			}
		};
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("memberID", memberID);
			// When the stored id counts as empty to CommonMethod.isEmpty, it is sent as "" so the
			// key is still present.
			if(CommonMethod.isEmpty(merchantID)){
				merchantID="";
			}
			jsonObj.put("merchantID", merchantID);
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(
					response, errorlistener, jsonObj,
					"https://pay-console.example/CubeMPOSConsole/merchant/membermanage/querymemberinfo.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return memberInfo;
	}
    
    /**
     * Saves note name and memo together in a header/body envelope; both are read from their
     * fields, so saving the name alone resends the memo the screen shows (the member's stored
     * memo unless it was edited).
     */
    private void commitRemarks(){
    	showProgressDialog(null);
        VolleySingleton.getInstance(getActivity()).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            	hideProgressDialog();
                try {
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // "0" locks the name field and relabels it "修 改"; "1" and "2" only show the
                    // server message; other statuses show nothing.
                    if ("0".equals(status)) {
                    	et_name.setEnabled(false);
						tvUpdateName.setText("修 改");
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }else if("1".equals(status)){
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }else if("2".equals(status)){
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				hideProgressDialog();
				System.out.println("error");
				// Once the fragment is detached, getActivity is null and getString would throw, so
				// the toast is skipped.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), getString(R.string.poor_network),
						Toast.LENGTH_LONG).show();
			}
		};
		// Both texts are read when the request is built, so whatever the fields show at that
		// moment is saved.
		edName = et_name.getText().toString().trim();
		submitMemorandum = et_memorandum.getText().toString().trim();
		try {
			// The envelope carries the app channel, agent id and version in header and the member
			// data in body; blank texts are sent as "" so both keys always appear.
			JSONObject header = new JSONObject();
			header.put("channel", "android");
			header.put("agent_id", Constant.AGENT_ID);
			header.put("version_no", HRTApplication.versionName);

			JSONObject body = new JSONObject();
			body.put("memId", memberID);
			if (CommonMethod.isEmpty(merchantID)) {
				merchantID = "";
			}
			body.put("merId", merchantID);
			if (CommonMethod.isEmpty(edName)) {
				body.put("memMark", "");
			} else {
				body.put("memMark", edName);
			}
			if (CommonMethod.isEmpty(submitMemorandum)) {
				body.put("memMemo", "");
			} else {
				body.put("memMemo", submitMemorandum);
			}

			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("header", header);
			mJsonObject.put("body", body);
			VolleySingleton.getInstance(getActivity()).addJsonObjectRequest(
					listener, mErrorListener, mJsonObject,
					"https://pay-console.example/CubeMPOSConsole/merAddMem/commentMem.do");
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the name last sent by commitRemarks, or null before the first save.
     */
    public String getUserName() {
        return edName;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_update_name:
			// The state is read back from the label text, so these three strings must match
			// exactly the ones set in querymemberinfo and commitRemarks.
			tvname = tvUpdateName.getText().toString().trim();
			if(tvname.equals("确 定")){
				commitRemarks();
			}else if(tvname.equals("修 改")){
				et_name.setEnabled(true);
				tvUpdateName.setText("完 成");
			}else if(tvname.equals("完 成")){
				commitRemarks();
			}
			break;
		// phone and memberID come from the last query; both are null until a query has set them.
		case R.id.ll_phone_update:
			 Intent updatePhoneIntent = new Intent(getActivity(),updatePhoneActivity.class);
			 updatePhoneIntent.putExtra("phone", phone);
			 updatePhoneIntent.putExtra("memberID", memberID);
			 startActivity(updatePhoneIntent);
			break;
		// Saving the memo also sends the current note-name text.
		case R.id.bt_submit_memorandum:
			submitMemorandum = et_memorandum.getText().toString().trim();
			commitRemarks();
			break;
		}
		
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-queries on every resume, so changes made in updatePhoneActivity appear when the user
        // returns.
        querymemberinfo();
    }
}
