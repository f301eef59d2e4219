/*
 * List adapter that draws chat entries as left or right message rows and plays voice clips through
 * one shared MediaPlayer. getView picks a layout from the entity's isSend flag and reuses recycled
 * rows through ChatViewHolder. It then fills the content view according to the shape of the text:
 * HTML image markup, an image file path, an .amr voice path, a zaltetro_location: prefix, or plain
 * text with expression codes. ChatClickListener calls back into playAudio and switchInputMode, and
 * PlayerPreparedListener starts playback once asynchronous preparation ends. switchInputMode casts
 * the context to KFChatActivity, so the adapter must be built with that activity.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltetro.lib.chat.html.ChatImageGetter;
import com.zaltetro.lib.chat.html.ChatTagHandler;
import com.zaltetro.lib.ui.activity.KFChatActivity;
import com.zaltetro.lib.ui.entity.KFChatEntity;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFImageUtils;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter implements MediaPlayer.OnErrorListener {

	/**
	 * Package-visible so the listener classes can start activities and reach the chat activity
	 * through it.
	 */
	Context context;
	/**
	 * Each element is cast to KFChatEntity in getItemViewType and getView.
	 */
	private List entities;
	private LayoutInflater inflater;
	/**
	 * One player is reused for every clip; playAudio stops whatever is playing before it loads a
	 * new path, so only one clip plays at a time.
	 */
	private MediaPlayer player;

	public ChatAdapter(Context context, List entities) {
		super();
		this.context = context;
		this.entities = entities;
		this.inflater = LayoutInflater.from(context);
		player = new MediaPlayer();
		// With the adapter registered here, onError resets the player after a failed playback.
		player.setOnErrorListener(this);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two row types, one per side, so the list only hands getView a recycled row inflated for
		// the same type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		KFChatEntity entity = (KFChatEntity) entities.get(position);
		
		// An isSend of 1 gives type 1; any other value gives type 0.
		return (entity.isSend() == 1) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		KFChatEntity entity = (KFChatEntity) entities.get(position);
		// A row goes on the left only when isSend is 0; any other value uses the right layout.
		boolean left = entity.isSend() == 0;
		
        ChatViewHolder chatViewHolder = null;
        
        // A recycled row already has its holder in the tag, so the views are not looked up again.
        if (convertView == null) {
        	if (left) {
        		convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_chatting_item_msg_text_left"), null);
        	} else {
        		convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_chatting_item_msg_text_right"), null);
        	}
        	chatViewHolder = new ChatViewHolder();
        	
        	chatViewHolder.sendTime = (TextView)convertView.findViewById(KFResUtil.getResofR(context).getId("tv_sendtime"));
        	chatViewHolder.userName = (TextView)convertView.findViewById(KFResUtil.getResofR(context).getId("tv_username"));
        	chatViewHolder.content = (TextView)convertView.findViewById(KFResUtil.getResofR(context).getId("tv_chatcontent"));
        	chatViewHolder.time = (TextView)convertView.findViewById(KFResUtil.getResofR(context).getId("tv_time"));
        	
        	chatViewHolder.left = left;
        	
            convertView.setTag(chatViewHolder);

        } else {
        	
        	chatViewHolder = (ChatViewHolder) convertView.getTag();
        }
		
        chatViewHolder.sendTime.setText(entity.getDate());

        // New listeners are attached on every bind because a recycled row may now show a different
        // entity; the click listener captures this one.
        chatViewHolder.content.setOnClickListener(new ChatClickListener(this, entity));
        
        chatViewHolder.content.setOnLongClickListener(new ChatLongClickListener(this));
        
        // Text, compound drawable and duration are cleared first, because a recycled row may still
        // show the previous entry's icon or voice length; only the matching branch below sets them
        // again.
        chatViewHolder.content.setText("");
        chatViewHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        chatViewHolder.time.setText("");//默认语音时长为空
        
        // The order of the tests decides the type: image markup first, then an image file
        // extension, then .amr, then the location prefix, and anything else is plain text. For
        // example, "a.png" shows a thumbnail, while "<img src='a.png'>" goes through
        // Html.fromHtml.
        if (entity.getText().startsWith("<img")) {
            Spanned span = Html.fromHtml(entity.getText(), new ChatImageGetter(context,
            		chatViewHolder.content), new ChatTagHandler(context) );
            chatViewHolder.content.setText(span);
            // LinkMovementMethod lets the spans in the parsed HTML receive clicks.
            chatViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
        } else if (entity.getText().endsWith(".jpg") || entity.getText().endsWith(".jpeg") || entity.getText().endsWith(".png") || entity.getText().endsWith(".bmp") || entity.getText().endsWith(".gif")) {

        	// A thumbnail of the local file named by the text is requested at 200 by 200 and shown
        	// through an ImageSpan.
        	Bitmap thumbImage = KFImageUtils.loadImgThumbnail(entity.getText(), 200, 200);
            ImageSpan span = new ImageSpan(context, thumbImage);
            SpannableString spanString = new SpannableString(" ");
            // On the one-character string " ", length minus one to length is 0 to 1, so the image
            // replaces that single space.
            spanString.setSpan(span, spanString.length()-1, spanString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            chatViewHolder.content.setText(spanString);
            chatViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            
        } else if (entity.getText().endsWith(".amr")) {//语音消息
        	
        	// The voice icon sits to the right of the text, with a different drawable for each
        	// side.
        	if (left) {
        		chatViewHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
        				KFResUtil.getResofR(context).getDrawable("zaltetro_chatfrom_voice_playing"), 0); //设置消息内容语音图标
        	} else {
        		chatViewHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0,
        				KFResUtil.getResofR(context).getDrawable("zaltetro_chatto_voice_playing"), 0); //设置消息内容语音图标
        	}
        	
        	// The duration gets a trailing double quote: a time of 5 shows as 5".
        	chatViewHolder.time.setText(entity.getTime()+"\"");
        } 
        else if (entity.getText().startsWith("zaltetro_location:")) {
            // A location gets only the map icon; its text stays empty from the reset above.
            chatViewHolder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 
    				KFResUtil.getResofR(context).getDrawable("zaltetro_ic_common_def_map"), 0); //设置消息内容地图图标
        } 
        else {
        	
        	String message = entity.getText();
        	
            SpannableString spannableString;
			// Any exception from expression parsing is printed and nothing more, so the content
			// stays empty.
			try {
				// Matches expression names, e.g. zaltetro_f012; the alternative f10[0-7] is matched
				// without the zaltetro_ prefix.
				spannableString = KFExpressionUtil.getExpressionString(context, message, "zaltetro_f0[0-9]{2}|f10[0-7]");
            	chatViewHolder.content.setText(spannableString);
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }
        

        // Tapping anywhere on the row hides the keyboard and the options panel through
        // ChatHideListener.
        convertView.setOnClickListener(new ChatHideListener(this));
        
		return convertView;
	}




	/**
	 * 播放语音
	 */
	void playAudio(final String path) {
		// The player is created again if it is null, and any clip in progress is stopped. It is
		// then reset and loaded with the path, and preparation runs asynchronously;
		// PlayerPreparedListener starts it when preparation completes. Exceptions, such as a bad
		// path, are printed, and that clip does not play.
		try {

			if (player == null) {
				player = new MediaPlayer();
				player.setOnErrorListener(this);
			}
			if (player.isPlaying()) {
				player.stop();
			}

			// reset returns the player to its idle state, which setDataSource requires after an
			// earlier clip was loaded or stopped.
			player.reset();
			player.setDataSource(path);
			player.setOnPreparedListener(new PlayerPreparedListener(this));
			player.prepareAsync();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Resetting lets the next playAudio load a fresh source. Returning false reports the error
		// as unhandled, so MediaPlayer also calls any completion listener.
		player.reset();
		return false;
	}

	/**
	 * 切换输入、表情模式
	 */
	void switchInputMode(boolean isShowInputSoftMode) {
		// true toggles the soft keyboard, and false hides it from the window of the activity's
		// focused view. Either way the input layout is shown and the expression layout is hidden.
		InputMethodManager mgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShowInputSoftMode) {
			mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			mgr.hideSoftInputFromWindow(((KFChatActivity) context).getCurrentFocus()
					.getWindowToken(), 0);
		}
		((KFChatActivity) context).inputLayout.setVisibility(View.VISIBLE);
		((KFChatActivity) context).expressionLayout.setVisibility(View.GONE);
	}




}
