/*
 * Keeps an editable list of gift cards as a JSONArray of JSONObjects and shows each as a row with
 * name, image, gift amount and a delete button. addItem appends in place, while remove and replace
 * build a new array and swap it in. A reference taken earlier from getGiftList therefore stops
 * reflecting later removals or replacements. The delete button calls remove and then
 * notifyDataSetChanged, so the list redraws from the new array.
 */
package com.braridex.valuecard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.braridex.R;
import com.braridex.member.utils.cache.ImageLoader;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueCardGiftAdapter extends BaseAdapter {

    private Context context;
    private JSONArray giftList;
    private ImageLoader loader;

    public ValueCardGiftAdapter(Context context) {
        loader = ImageLoader.getInstance(context);
        this.context = context;
        //giftList用来保存数据
        giftList = new JSONArray();
    }

    /**
     * Returns the live array; addItem changes it in place, but remove and replace assign a new
     * one.
     */
    public JSONArray getGiftList() {
        return giftList;
    }

    public void setGiftList(JSONArray giftList) {
        this.giftList = giftList;
    }

    /**
     * Appends at the end with no duplicate check; callers call notifyDataSetChanged themselves.
     */
    public void addItem(JSONObject gift) {
        giftList.put(gift);
    }

    /**
     * Copies every element except position into a new array. For example, length 3 and remove(1)
     * keeps indexes 0 and 2. The guard lets position equal the length; that matches no index, so
     * the copy is unchanged. On a JSONException the original array is kept.
     */
    public void remove(int position) {
        if (giftList.length() >= position) {
            JSONArray objectiveList = new JSONArray();
            for (int i = 0; i < giftList.length(); i++) {
                if (i != position) {
                    try {
                        objectiveList.put(giftList.get(i));
                    } catch (JSONException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        objectiveList = giftList;
                        break;
                    }
                }
            }
            giftList = objectiveList;
        }
    }

    /**
     * Same copy, but the element at position is swapped for gift. For example, length 3 and
     * replace(g, 2) gives [0, 1, g]. With position equal to the length nothing matches, so gift is
     * not added.
     */
    public void replace(JSONObject gift, int position) {
        if (giftList.length() >= position) {
            JSONArray objectiveList = new JSONArray();
            for (int i = 0; i < giftList.length(); i++) {
                if (i != position) {
                    try {
                        objectiveList.put(giftList.get(i));
                    } catch (JSONException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        objectiveList = giftList;
                        break;
                    }
                } else {
                    objectiveList.put(gift);
                }
            }
            giftList = objectiveList;
        }
    }

    /**
     * 获得赠品数量
     */
    @Override
    public int getCount() {
        return giftList.length();
    }

    /**
     * 获得赠品信息
     */
    @Override
    public Object getItem(int position) {
        // JSONArray.get throws JSONException for an index out of range, so such positions return
        // null.
        Object retObj = null;
        try {
            retObj = giftList.get(position);
        } catch (JSONException e) {
        }
        return retObj;
    }

    /**
     * 获得当前位置的唯一标识
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 取得单个赠品view
     */
    @Override
    public View getView(final int position, View inView, ViewGroup parent) {
        // The inflater is fetched on each call, and with no ViewHolder the child views are looked
        // up again each time.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (null == inView) {
            inView = inflater.inflate(R.layout.item_valuecard_gift, null);
        }

        try {
            // getString throws JSONException when a key is missing; the catch below handles it.
            JSONObject giftItem = (JSONObject)giftList.get(position);
            TextView vcName = (TextView) inView.findViewById(R.id.vc_name);
            TextView vcGift = (TextView) inView.findViewById(R.id.vc_gift);
            vcName.setText(giftItem.getString("cardName"));
            String cardType = giftItem.getString("cardType");

            //Bitmap网图
            ImageView vcImg = (ImageView) inView.findViewById(R.id.vc_img);
            String cardImg = giftItem.getString("cardImg");
            // An empty cardImg means no remote image: a locally picked file at imagepath is
            // decoded when bImgChanged is true, otherwise (also when a server card has no
            // bImgChanged) the default voucher image is used.
            if ("".equals(cardImg) == true) {
                if (giftItem.optBoolean("bImgChanged")) {
                    Bitmap imgBitmap = BitmapFactory.decodeStream(new FileInputStream(giftItem.getString("imagepath")));
                    vcImg.setImageBitmap(imgBitmap);
                } else {
                    vcImg.setImageResource(R.drawable.hrt_voucher_default);
                }
            } else {
                loader.DisplayImage(cardImg, vcImg, false);
            }
            // The amount gets a "+" and a unit: cardType "0" uses yuan, anything else uses times.
            // For example, "50" with type "0" shows "+50元".
            String giftAmount = giftItem.getString("giftAmount");

            if ("0".equals(cardType) == true){
                vcGift.setText("+"+giftAmount + "元");
            } else {
                vcGift.setText("+"+giftAmount + "次");
            }

        } catch (Exception e) {
            // Any missing key or unreadable image shows a toast; the row is still returned, with
            // its delete button.
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // The listener is replaced on every bind, so it always captures this row's current
        // position.
        TextView btnDel = (TextView) inView.findViewById(R.id.btn_delete);
        btnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                remove(position);
                notifyDataSetChanged();
            }
        });
        return inView;
    }
}
