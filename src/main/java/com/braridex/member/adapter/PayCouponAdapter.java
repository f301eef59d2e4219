/*
 * Lists a member's coupons, each row showing the image, current amount, code, validity range, name
 * and member phone, plus a button whose label and action depend on the coupon status. For status
 * "0" the button asks for confirmation and then calls payCoupon. For status "2" it offers a cash
 * option, which also calls payCoupon, or a card option that starts SaleActivity with the coupon
 * data and stores the row position in PubString.CONPONPOSITION. payCoupon posts the coupon ID
 * through VolleySingleton and shows a progress dialog until the reply arrives. On a status "1"
 * reply it removes the row from the public list and sends empty message 0 to the handler passed to
 * the constructor.
 */
package com.braridex.member.adapter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.hrtpayment.activity.SaleActivity;
import com.braridex.hrtpayment.utils.PubString;
import com.braridex.member.model.PayCoupon;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCouponAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Filled directly by the owner of the adapter; getView reads it by position, and a successful
     * payCoupon removes entries from it.
     */
    public ArrayList<PayCoupon> list = new ArrayList<PayCoupon>();
    private LayoutInflater inflater;
    private Handler handler;
    /**
     * US symbols keep the decimal separator a dot whatever the device locale, so "12.5" becomes
     * "12.50" in the sale_amt extra.
     */
    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

    private ImageLoader imageLoader;

    public PayCouponAdapter(Context mContext, Handler handler) {
        this.handler = handler;
        this.mContext = mContext;
        imageLoader = ImageLoader.getInstance(mContext);
        inflater= (LayoutInflater) mContext .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Finding the child views happens once per inflated row; a recycled row gets its holder
        // back from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pay_coupon, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_coupon_image = (ImageView) convertView.findViewById(R.id.iv_coupon_image);
            viewHolder.tv_coupon_name = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.tv_mem_phone = (TextView) convertView.findViewById(R.id.tv_mem_phone);

            viewHolder.tv_coupon_code = (TextView) convertView.findViewById(R.id.tv_coupon_code);
            viewHolder.tv_coupon_date = (TextView) convertView.findViewById(R.id.tv_coupon_date);
            viewHolder.tv_coupon_amount = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
            viewHolder.btn_pay = (Button) convertView.findViewById(R.id.btn_pay);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final PayCoupon payCoupon = list.get(position);
        // A null or empty URL falls back to the bundled default image. Setting it explicitly
        // matters because a recycled row may still show another coupon's picture.
        if (payCoupon.getCouponURL() != null && !"".equals(payCoupon.getCouponURL())) {
            imageLoader.DisplayImage(payCoupon.getCouponURL(), viewHolder.iv_coupon_image, false);
        } else {
            viewHolder.iv_coupon_image.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_coupon_default));
        }
        viewHolder.tv_coupon_amount.setText("￥" + payCoupon.getCouponCurrAmount());
        viewHolder.tv_coupon_code.setText(mContext.getString(R.string.coupon_code) + ":" + payCoupon.getCouponCode());
        viewHolder.tv_coupon_date.setText(payCoupon.getCouponStartDate() + mContext.getString(R.string.to) + payCoupon.getCouponEndDate());
        viewHolder.tv_coupon_name.setText(payCoupon.getCouponName());
        viewHolder.tv_mem_phone.setText(mContext.getString(R.string.mobile_number) + payCoupon.getMemPhone());
        // A status other than "0" or "2" leaves the button text as the layout or the row's
        // previous coupon left it.
        if (payCoupon.getCouponStatus().equals("0")) {
            viewHolder.btn_pay.setText(R.string.consume_coupon);
        } else if (payCoupon.getCouponStatus().equals("2")) {
            viewHolder.btn_pay.setText(R.string.pay);
        }
        // The listener is replaced on every bind so it captures this row's coupon and position.
        // The status is checked again at click time, and any other status makes the click do
        // nothing.
        viewHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCoupon.getCouponStatus().equals("0")) {
                    consume(payCoupon, position);
                } else if (payCoupon.getCouponStatus().equals("2")) {
                    payAndConsume(payCoupon, position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private ImageView iv_coupon_image;
        private TextView tv_coupon_name, tv_coupon_amount, tv_coupon_date, tv_coupon_code, tv_mem_phone;
        private Button btn_pay;
    }


    /**
     * 弹出确认框，确认后直接消费该优惠券
     *
     * @param payCoupon
     */
    private void consume(final PayCoupon payCoupon, final int position) {
        // Only the positive button sends the request; cancel just dismisses the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(R.string.sure_to_consume_coupon);
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payCoupon(payCoupon, position);
            }
        });
        dialog.create().show();
    }


    /**
     * The dialog has three buttons: cancel dismisses, the neutral button hands the coupon to the
     * card sale screen, and the positive button consumes it directly as a cash payment.
     */
    private void payAndConsume(final PayCoupon payCoupon, final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle(mContext.getString(R.string.coupon_code) + "：" + payCoupon.getCouponCode());
        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setNeutralButton(R.string.mpos_pay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent payCouponIntent = new Intent(mContext, SaleActivity.class);
                // The extras are sale type "3", the merchant ID read from shared preferences, and
                // the coupon and member IDs, so the sale screen can charge for this coupon.
                payCouponIntent.putExtra("sale_type", "3");
                payCouponIntent.putExtra("merchantID", SharedPreferencesUtil.getInstance(mContext).getKey("merchantID"));
                payCouponIntent.putExtra("couponID", payCoupon.getCouponID());
                // The amount string is parsed and reformatted to two decimals, so "8" becomes
                // "8.00". A non-numeric amount throws NumberFormatException, and the activity is
                // not started.
                payCouponIntent.putExtra("sale_amt", df.format(Double.parseDouble(payCoupon.getCouponCurrAmount())));
                payCouponIntent.putExtra("memberID", payCoupon.getMemberID());
                // On this path the adapter does not remove the row itself; it only leaves the
                // position in this shared static field before the activity starts.
                PubString.CONPONPOSITION = position;
                mContext.startActivity(payCouponIntent);
            }
        });
        dialog.setPositiveButton(R.string.cash_pay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                payCoupon(payCoupon, position);
            }
        });

        dialog.create().show();
    }

    /**
     * 调用消费券的接口
     *
     * @param payCoupon
     */
    private void payCoupon(final PayCoupon payCoupon, final int postion) {
        // The progress dialog is shown before the request is queued; the success listener and the
        // error listener both dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.show();
        VolleySingleton.getInstance(mContext).getRequestQueue();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    // A reply of "1" means consumed, "0" means refused, and anything else gets a
                    // generic error message. A reply without "status" throws JSONException, which
                    // the catch below swallows, so the list stays as it was.
                    String status = response.getString("status");
                    if (status.equals("1")) {
                        // The position was captured when the row was bound. The adapter does not
                        // call notifyDataSetChanged here; the handler receives message 0 right
                        // after the removal.
                        list.remove(postion);
                        Toast.makeText(mContext, "销券成功", Toast.LENGTH_LONG).show();
                        handler.sendEmptyMessage(0);
                    } else if (status.equals("0")) {
                        Toast.makeText(mContext, "销券失败", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mContext, R.string.an_exception_occurred, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener Errorlistener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog closes; no message is shown and the list is
                // unchanged.
                progressDialog.dismiss();
            }
        };
        try {
            JSONObject jsonRequest = new JSONObject();
            // The request body holds only the coupon ID.
            jsonRequest.put("couponID", payCoupon.getCouponID());
            String url = "https://mpos.payments.example/CubeMPOSConsole/merchant/merMemConsumer/singleConsumerCoupon.do";
            VolleySingleton.getInstance(mContext).addJsonObjectRequest(listener, Errorlistener, jsonRequest, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
