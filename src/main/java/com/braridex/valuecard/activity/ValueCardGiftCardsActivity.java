/*
 * Shows a list of value cards and returns the one the user picks, with a positive gift quantity,
 * to the calling screen. The list is backed by the shared JSONArray `data`. It holds the optional
 * "self" card from the launching intent first, then the card templates that `queryVCTemplate`
 * fetches on every resume using the `merchantID` read in `onCreate`. Tapping a row opens a numeric
 * input dialog. A value above zero is written into the card as "giftAmount", and the card JSON
 * goes back with RESULT_OK together with the caller's "position" extra. Android calls `onCreate`
 * before `onResume`, so `merchantID` is already set when the first query is built.
 */
package com.braridex.valuecard.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.base.BaseActivity;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValueCardGiftCardsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * The activity itself, kept in a field so the anonymous listeners can build dialogs and toasts
	 * from it.
	 */
	private Context context = this;
	private CardsAdaptor cardsAdaptor;
	/**
	 * The self card, when present, is always at index 0 and the server cards follow in response
	 * order. A successful response replaces the whole array, so the adapter and click handler read
	 * this field at each call and never keep their own reference.
	 */
	private JSONArray data = new JSONArray();
	/**
	 * Kept so that each server reload can put the self card back at the head of the list.
	 */
	private JSONObject selfCard;
	private ImageLoader loader = ImageLoader.getInstance(this);
	private String merchantID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_value_card_gift_cards);
		findViewById(R.id.btn_back).setOnClickListener(this);
		ListView cards = (ListView)findViewById(R.id.value_cards);
		cardsAdaptor = new CardsAdaptor();
		cards.setAdapter(cardsAdaptor);
		cards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int pos, long arg3) {
				try{
					// The tapped position indexes `data` directly, because the adapter draws rows
					// in the same order.
					final JSONObject card = (JSONObject)data.get(pos);
					String cardName = card.getString("cardName");
					// Makes sure the returned JSON always carries "cardImg", as an empty string
					// when the card had none.
					if(!card.has("cardImg"))
						card.put("cardImg", "");
					// A cardType of "0" gives the amount wording in the dialog title; any other
					// value gives the count wording, matching the labels in `getView`.
					String cardType = card.getString("cardType");
					final EditText et = new EditText(context);

					et.setInputType(InputType.TYPE_CLASS_NUMBER);
							new AlertDialog.Builder(context).setTitle(
									cardName + "赠送" + (cardType.equals("0") ? "金额" : "次数")
							).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								// Empty text or a number beyond int range makes `parseInt` throw,
								// which lands in the digits-only toast below. For example, "" goes
								// to the catch, while "0" reaches the greater-than-zero toast.
								int giftAmount = Integer.parseInt(et.getEditableText().toString());
								if(giftAmount>0){
									// Stored as a string, so an input of 50 is returned as "50".
									card.put("giftAmount", giftAmount+"");
									Intent intent = new Intent();
									intent.putExtra("gift", card.toString());
									// Passes back the caller's "position" extra unchanged, or -1
									// when the caller supplied none.
									intent.putExtra("position", getIntent().getIntExtra("position", -1));
									setResult(RESULT_OK, intent);
									finish();
								}else{
									Toast.makeText(context, "金额只能输入大于0的数字", Toast.LENGTH_SHORT).show();
								}
							}catch (Exception e) {
								Toast.makeText(context, "金额只能输入数字", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton("取消", null).show();

				}catch (Exception e){
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();

				}
			}
		});
		// The self card is shown at once, before the server list arrives.
		if(getIntent().hasExtra("self")){
			try {
				JSONObject self = new JSONObject(getIntent().getStringExtra("self"));
				selfCard = self;
				data.put(self);
				cardsAdaptor.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(getApplicationContext());
		merchantID = sp.getKey("merchantID");
	}

	@Override
	protected void onResume() {
		// Runs on every resume; each successful response replaces the server's cards in data.
		queryVCTemplate();
		super.onResume();
	}

	private void queryVCTemplate() {
		showProgressDialog("正在读取储值卡列表...");
		VolleySingleton.getInstance(this).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Only a status of "0" refreshes the list. Any other status leaves the current
					// rows unchanged and still hides the progress dialog.
					if("0".equals(response.get("status"))){
						JSONArray cardList = response.getJSONArray("cardList");
						// Builds a new array instead of appending, so repeated resumes do not
						// duplicate server cards.
						data = new JSONArray();
						if(selfCard != null)
							data.put(selfCard);
						for(int i=0;i < cardList.length();i++){
							data.put(cardList.get(i));
						}
						cardsAdaptor.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				hideProgressDialog();
			}
		};

		Response.ErrorListener eListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(context, "网络访问错误:" + error.getMessage(), Toast.LENGTH_SHORT).show();
				hideProgressDialog();
			}
		};

		JSONObject json = new JSONObject();
		try {
			json.put("merchantID", merchantID);
			json.put("type", "1");
		} catch (JSONException e) {
			// No request is sent in this case, so the progress dialog shown at the start must be
			// closed here.
			hideProgressDialog();
			Toast.makeText(ValueCardGiftCardsActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}

		String url = "https://mpos.example/CubeMPOSConsole/merchant/queryVC/merVCTemplate.do";
		VolleySingleton.getInstance(this).addJsonObjectRequest(listener, eListener, json, url);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// RESULT_CANCELED tells the caller that no gift card was chosen.
			setResult(RESULT_CANCELED);
			finish();
		default:
		}
	}
	
	class CardsAdaptor extends BaseAdapter{
		@Override
		public int getCount() {
			return data.length();
		}

		@Override
		public Object getItem(int pos) {
			// Positions past the end return null instead of throwing.
			if(data.length() > pos){
				try {
					return data.get(pos);
				} catch (JSONException e) {
					Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(v == null){
				// Inflates only when there is no recycled row to reuse.
				v = inflater.inflate(R.layout.item_valuecard_template, null);
			}
			ImageView cardImg = (ImageView)v.findViewById(R.id.vc_img);
			String name = null;
			String type = null;
			//display data
			try {
				JSONObject card = data.getJSONObject(pos);
				name = card.get("cardName") + "";
				String cardType = card.getString("cardType");
				if("0".equals(cardType)){
					type = "金额卡";
				}else {
					type = "次卡";
				}
				String imgURL = null;
				if(card.has("cardImg"))
					imgURL = card.get("cardImg")+"";
				// A missing key, an empty string, or a JSON null all count as having no URL. A
				// JSON null becomes the text "null" through the string concatenation above.
				if(imgURL == null || "".equals(imgURL) || "null".equals(imgURL)){
					// When "bImgChanged" is true, the image is decoded from the local file at
					// "imagepath"; otherwise the default card drawable is used.
					if(card.has("bImgChanged") && card.getBoolean("bImgChanged")){
						cardImg.setImageBitmap(BitmapFactory.decodeStream(new FileInputStream(card.getString("imagepath"))));
					}else{
						cardImg.setImageResource(R.drawable.default_value_card);
					}
				}else{
					boolean isCorner = false;
					loader.DisplayImage(imgURL, cardImg, isCorner);
				}
			} catch (Exception e) {
				// Any failure stops the remaining steps, so the name and type fields below may
				// receive null.
				e.printStackTrace();
			}
			((TextView)v.findViewById(R.id.vc_name)).setText(name);
			((TextView)v.findViewById(R.id.vc_type)).setText(type);
			return v;
		}

	}
}
