/*
 * Presents the coupon menu, where each tile opens a coupon screen gated by the permission string
 * saved in shared preferences. onCreateView inflates the layout once, detaches a reused view from
 * its old parent, then rebinds every click listener and rereads permission each time. onClick maps
 * the clicked view id to its screen; every tile except settings first checks permission, and
 * without access the user gets a short toast and nothing starts.
 */
package com.braridex.member.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braridex.R;
import com.braridex.common.util.CommonUtil;
import com.braridex.member.activity.ActivityMemberTopRightDialog;
import com.braridex.member.activity.CouponCreateChooseTypeActivity;
import com.braridex.member.activity.OpenCouponActiivty;
import com.braridex.member.activity.PayCouponActivity;
import com.braridex.member.activity.SendCouponActivity;
import com.braridex.member.activity.UnpublishedCouponActiivty;
import com.braridex.member.utils.LogUtils;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.ToastUtil;

public class CouponFragment extends Fragment implements View.OnClickListener {

    private View root_view;
    private LinearLayout ll_buy_coupon;
    /**
     * Read in onCreateView, so a changed preference takes effect the next time the view is
     * created.
     */
    private String permission;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root_view == null) {
            root_view = inflater.inflate(R.layout.fragment_coupon, null);
        } else {
            ViewGroup viewGroup = (ViewGroup) root_view.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(root_view);
            }
        }
        // Binding sits outside the null check, so a reused view has its listeners set again;
        // setting the same listener twice changes nothing.
        ll_buy_coupon = (LinearLayout) root_view.findViewById(R.id.ll_buy_coupon);
        ll_buy_coupon.setOnClickListener(this);
        root_view.findViewById(R.id.ll_send_coupon).setOnClickListener(this);
        root_view.findViewById(R.id.ll_visible_coupon).setOnClickListener(this);
        root_view.findViewById(R.id.ll_invisible_coupon).setOnClickListener(this);
        root_view.findViewById(R.id.ll_create_coupon).setOnClickListener(this);
        root_view.findViewById(R.id.hrt_setting).setOnClickListener(this);
        permission = SharedPreferencesUtil.getInstance(getActivity()).getKey("permission");
        return root_view;
    }

    @Override
    public void onClick(View v) {
        // Logs the clicked id beside the buy tile's id.
        LogUtils.dlcy("onClick==" + v.getId() + "," + R.id.ll_buy_coupon);
        switch (v.getId()) {
            // Settings opens without any permission check.
            case R.id.hrt_setting:
                Intent setRightIntent2 = new Intent(getActivity(), ActivityMemberTopRightDialog.class);
                startActivity(setRightIntent2);
                break;
            case R.id.ll_buy_coupon:
                // Access is granted when CommonUtil.regex accepts this right's name against
                // permission, or when permission is exactly "-"; the other tiles repeat this test
                // with their own right name.
                if (!CommonUtil.regex("优惠券销券", permission) &&
                        !"-".equals(permission)) {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                } else {
                    Intent payIntent = new Intent(getActivity(), PayCouponActivity.class);
                    startActivity(payIntent);
                }

                break;
            case R.id.ll_send_coupon:
                // Same gate as the buy tile, using the send right.
                if (!CommonUtil.regex("优惠券发券", permission) &&
                        !"-".equals(permission)) {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                } else {
                    Intent sendIntent = new Intent(getActivity(), SendCouponActivity.class);
                    startActivity(sendIntent);
                }


                break;
            case R.id.ll_visible_coupon:

                if (!CommonUtil.regex("优惠券已公开", permission) &&
                        !"-".equals(permission)) {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                } else {
                    Intent openIntent = new Intent(getActivity(), OpenCouponActiivty.class);
                    startActivity(openIntent);
                }
                break;
            case R.id.ll_invisible_coupon:
                // Same gate, using the unpublished right; with neither match the toast is shown.
                if (!CommonUtil.regex("优惠券未公开", permission) &&
                        !"-".equals(permission)) {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                } else {
                    Intent UnpublishedIntent = new Intent(getActivity(), UnpublishedCouponActiivty.class);
                    startActivity(UnpublishedIntent);
                }

                break;
            case R.id.ll_create_coupon:
                if (!CommonUtil.regex("优惠券制券", permission) &&
                        !"-".equals(permission)) {
                    ToastUtil.shortShow(getActivity(), "您没有此权限");
                } else {
                    Intent intent = new Intent(getActivity(), CouponCreateChooseTypeActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }
}
