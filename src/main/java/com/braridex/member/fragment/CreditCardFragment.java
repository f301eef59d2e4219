/*
 * Offers two actions, credit card repayment and transfer, from one cached root view. Both click
 * listeners are rebound on every onCreateView, and onClick starts the matching screen, with
 * repayment gated on a connection check.
 */
package com.braridex.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.hrtpayment.connection.HYBConnectMethod;
import com.braridex.member.activity.RepaymentActivity;
import com.braridex.member.activity.TransferActivity;

public class CreditCardFragment extends Fragment implements View.OnClickListener {

    private View root_view;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused and detached from an earlier parent, like the other
		// fragments here.
		if (root_view == null) {
			root_view = inflater.inflate(R.layout.layout_creadit_card, null,
					false);
		}
		// This detach also runs right after inflating; a fresh view has no parent, so it is a
		// no-op then.
		ViewGroup parent = (ViewGroup) root_view.getParent();
		if (parent != null) {
			parent.removeView(root_view);
		}
        root_view.findViewById(R.id.credit_card_repayment).setOnClickListener(this);
        root_view.findViewById(R.id.transfer_accounts).setOnClickListener(this);
		return root_view;
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.credit_card_repayment:
                Intent intent = new Intent(getActivity(), RepaymentActivity.class);
                // Repayment starts only when bindConnect reports true; otherwise a short toast is
                // shown and the method returns before startActivity.
                boolean isConnect = HYBConnectMethod.getInstance(getActivity()).bindConnect();
                if (isConnect == false) {
                    Toast.makeText(getActivity(), R.string.connect_mpos, Toast.LENGTH_SHORT).show();
                    return;
                }
                startActivity(intent);
                break;
            case R.id.transfer_accounts:
                // Transfer starts with no connection check.
                Intent transfer = new Intent(getActivity(), TransferActivity.class);
                startActivity(transfer);
                break;

        }
    }
}
