/*
 * Shows first-level comments, each with author photo, name, date and text, followed by its replies
 * built as nested rows, plus controls to delete the comment and to type and send a reply. Delete
 * and send call private methods that post JSON to the server through VolleySingleton. Each
 * response hides the progress dialog on the hosting activity and passes the server's "msg" field
 * to the handler under a what code: 1 or 2 for a new reply, 3 or 4 for a deleted comment. The
 * context must be a CommentActivity, since closing the keyboard and hiding the dialog cast it to
 * that type. The index field records which row's reply box was last touched so focus can be
 * restored when rows are rebound.
 */
package com.braridex.member.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.braridex.R;
import com.braridex.member.activity.CommentActivity;
import com.braridex.member.model.Comment;
import com.braridex.member.model.Reply;
import com.braridex.member.utils.CommonMethod;
import com.braridex.member.utils.SharedPreferencesUtil;
import com.braridex.member.utils.cache.ImageLoader;
import com.braridex.member.volley.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一级评论
 *
 */
@SuppressLint("ResourceAsColor")
public class CommentAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	/**
	 * Comments shown by the list; public so the owner fills it, and deleteComment removes from it
	 * once the server answers with status "1".
	 */
	public ArrayList<Comment> listComment= new ArrayList<Comment>();;
	private Handler handler;
	/**
	 * Shared image loader used for both comment and reply avatars.
	 */
	private ImageLoader mImageLoader;
	private static final String TAG = CommentAdapter.class.getSimpleName();
	
	public CommentAdapter(Context context,Handler handler){
		this.context=context;
		this.handler = handler;
		mImageLoader = ImageLoader.getInstance(context);
	}



	@Override
	public int getCount() {
		return listComment.size();
	}

	@Override
	public Object getItem(int position) {
		return listComment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		final Comment comment=listComment.get(position);
		final ArrayList<Reply> listReply = comment.getReply();
		ViewHolder holder = null;

			if(contentView==null){
				holder=new ViewHolder();
				LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				contentView=inflater.inflate(R.layout.item_member_comment, null);
				holder.tv_item_comment_content=(TextView) contentView.findViewById(R.id.tv_item_comment_content);
				holder.tv_item_comment_time=(TextView) contentView.findViewById(R.id.tv_item_comment_time);
				holder.btn_item_comment_delete=(Button) contentView.findViewById(R.id.btn_item_comment_delete);
				holder.et_item_comment_content=(EditText) contentView.findViewById(R.id.et_item_comment_content);
				holder.btn_item_comment_send=(Button) contentView.findViewById(R.id.btn_item_comment_send);
				holder.ib_comment_reply=(ImageButton) contentView.findViewById(R.id.ib_comment_reply);
				holder.ll_rootview=(LinearLayout) contentView.findViewById(R.id.ll_rootview);
				holder.ll_comment_reply =(LinearLayout) contentView.findViewById(R.id.ll_comment_reply);
				holder.iv_mem_photo = (ImageView) contentView.findViewById(R.id.iv_mem_photo);
				holder.tv_item_comment_name=(TextView) contentView.findViewById(R.id.tv_item_comment_name);
				contentView.setTag(holder);
			}else{
				holder = (ViewHolder) contentView.getTag();
			}
			// Reply rows are rebuilt from scratch on every bind, since a recycled row may still
			// hold another comment's replies; removeAllViews runs on both branches for that
			// reason.
			if(listReply!=null&&listReply.size()>0){
				holder.ll_rootview.removeAllViews();
				for(int i=0;i<listReply.size();i++){
					 Reply reply = listReply.get(i);
					// Each reply gets its own inflated view added at index i, so replies keep
					// their list order.
					LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
					View contentSubView = inflate.inflate(R.layout.item_member_subcomment2, null);
					TextView tv_item_sub_content = (TextView) contentSubView.findViewById(R.id.tv_item_member_sub_content);
					TextView tv_item_sub_name=(TextView) contentSubView.findViewById(R.id.tv_item_member_sub_name);
					ImageView iv_item_sub_head = (ImageView) contentSubView.findViewById(R.id.iv_item_member_sub_head);
					mImageLoader.DisplayImage(reply.getPhoto(), iv_item_sub_head,false);
					String content = reply.getContent();
					String name = reply.getName();
					// Name and text are set only when both are non-empty; otherwise the reply row
					// keeps its layout defaults.
					if(!CommonMethod.isEmpty(name)&&!CommonMethod.isEmpty(content)){
						tv_item_sub_name.setText(name+context.getString(R.string.replay_indicator));
						tv_item_sub_content.setText(content);				
					}

					holder.ll_rootview.addView(contentSubView, i);
				}					
			}else{
				holder.ll_rootview.removeAllViews();
			}
				holder.tv_item_comment_content.setText(comment.getContent());
				holder.tv_item_comment_time.setText(comment.getConmentDate());
				holder.tv_item_comment_name.setText(comment.getName());
				mImageLoader.DisplayImage(comment.getPhoto(), holder.iv_mem_photo,false);
				// A new listener is set on every bind so the delete button acts on the comment now
				// shown in this row, not on one from an earlier binding.
				holder.btn_item_comment_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						deleteComment(comment.getTradeCode(),position);
						
					}
				});
			
			// Final copy of the holder so the anonymous listeners below can reach this row's
			// views.
			final ViewHolder itemHolder = holder;
			holder.ib_comment_reply.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opening the reply box makes the EditText focusable, focuses it and asks the
					// input method to show the soft keyboard for it.
					itemHolder.ll_comment_reply.setVisibility(View.VISIBLE);
					itemHolder.et_item_comment_content.setFocusable(true);
					itemHolder.et_item_comment_content.setFocusableInTouchMode(true);
					itemHolder.et_item_comment_content.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) itemHolder.et_item_comment_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(itemHolder.et_item_comment_content, 0);
				}

			});
			holder.btn_item_comment_send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String content = itemHolder.et_item_comment_content.getText().toString();
					// An empty entry sends nothing and leaves the reply box open; otherwise the
					// keyboard is closed, the request is sent and the box is hidden without
					// waiting for the server.
					if (!CommonMethod.isEmpty(content)) {
						CommonMethod.closeKeyboard((CommentActivity)context);
						addReply(content,comment.getTradeCode(),position,itemHolder.et_item_comment_content);
						itemHolder.ll_comment_reply.setVisibility(View.GONE);
					}
					
				}
			});
			// On finger lift the row's position is stored in index; returning false lets the
			// EditText still handle the touch itself, so cursor placement and the keyboard work as
			// usual.
			holder.et_item_comment_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP){
						index=position;
					}
					return false;
				}
			});
			holder.et_item_comment_content.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					if (motionEvent.getAction() == MotionEvent.ACTION_UP){
						index=position;
					}
					return false;
				}
			});
			// Every bind clears focus, then gives it back only to the row whose reply box was last
			// touched, so a recycled view does not keep focus for a different comment.
			holder.et_item_comment_content.clearFocus();
			if(index!=-1&&index==position){
				holder.et_item_comment_content.requestFocus();
			}
		return contentView;
	}
	
	private class ViewHolder{
		TextView tv_item_comment_content;
		TextView tv_item_comment_name;
		TextView tv_item_comment_time;
		Button btn_item_comment_delete;
		EditText et_item_comment_content;
		Button btn_item_comment_send;
		ImageButton ib_comment_reply;		
		LinearLayout ll_rootview;
		LinearLayout ll_comment_reply;
		ImageView iv_mem_photo;			
	}
	private void deleteReply(String replyId) {
		VolleySingleton
				.getInstance(context).getRequestQueue();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				((CommentActivity) context).hideProgressDialog();
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);

					} else {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((CommentActivity) context).hideProgressDialog();
				System.out.println("error");

			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("replyId", replyId);

			VolleySingleton.getInstance(context)
					.addJsonObjectRequest(
							listener,
							errorlistener,
							jsonRequest,
							"https://api.example/console/merchant/membercomment/deleteReply.do");
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
	/**
	 * 删除评论
	 * @param tradecode
	 * @param postion
	 */
	private void deleteComment(String tradecode,final int postion) {
		VolleySingleton
				.getInstance(context).getRequestQueue();
		// On status "1" the handler gets what 3 and the comment at postion is removed from
		// listComment; any other status sends what 4 and leaves the list as it is. The adapter
		// does not notify the list view itself.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				((CommentActivity) context).hideProgressDialog();
				try {
					// A response without status or msg throws JSONException, which is caught and
					// printed, so the handler gets no message and the list is unchanged.
					String status = response.getString("status");
					if (status.equals("1")) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);
						listComment.remove(postion);
					} else {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		// A network error only hides the dialog and prints to standard output; the handler is not
		// told.
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((CommentActivity) context).hideProgressDialog();
				System.out.println("error");

			}
		};
		try {
			JSONObject jsonRequest = new JSONObject();
			// The comment is identified to the server only by its trade code.
			jsonRequest.put("tradeCode", tradecode);
			VolleySingleton.getInstance(context)
					.addJsonObjectRequest(
							listener,
							errorlistener,
							jsonRequest,
							"https://api.example/console/merchant/membercomment/deleteComment.do");
		} catch (JSONException e) {
			e.printStackTrace();

		}

	}
	/**
	 * 添加回复
	 * @param content
	 * @param tradeCode
	 * @param postion
	 */
	private void addReply(String content,String tradeCode,int postion,final EditText tv){
		VolleySingleton
				.getInstance(context).getRequestQueue();
		// On status "1" the reply box is emptied and the handler gets what 1; otherwise what 2.
		// The new reply is not added to listComment here.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				((CommentActivity) context).hideProgressDialog();
				try {
					String status = response.getString("status");
					if (status.equals("1")) {
						tv.setText("");
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = response.get("msg");
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				((CommentActivity) context).hideProgressDialog();
				System.out.println("error");

			}
		};
		try {
			// The merchant name and id come from shared preferences; the id fills both userId and
			// merId, and userType is sent as the fixed string "1".
			SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("tradeCode", tradeCode);
			jsonRequest.put("userAlias", sharedPreferencesUtil.getKey("merchantName"));
			jsonRequest.put("contentsReply", content);
			jsonRequest.put("userId", sharedPreferencesUtil.getKey("merchantID"));
			jsonRequest.put("userType", "1");
			jsonRequest.put("merId", sharedPreferencesUtil.getKey("merchantID"));
			VolleySingleton.getInstance(context)
					.addJsonObjectRequest(
							listener,
							errorlistener,
							jsonRequest,
							"https://api.example/console/merchant/membercomment/addReply.do");
		} catch (JSONException e) {
			e.printStackTrace();

		}
		
	}

	/**
	 * Position of the row whose reply box was last touched; -1 means none, so no row regains focus
	 * in getView.
	 */
	private int index = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_item_comment_delete:

				break;

			default:
				break;
		}
	}

}
