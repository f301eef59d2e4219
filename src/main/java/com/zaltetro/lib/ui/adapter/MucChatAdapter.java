/*
 * Binds multi-user chat messages to list rows. Received messages get a left layout and sent ones a
 * right layout, and each message body is drawn by its content: inline HTML images, local picture
 * thumbnails, voice clips, locations, or text with expression icons. One MediaPlayer is shared by
 * all rows: MucMessageClickListener calls playAudio, VoicePreparedListener starts playback once
 * buffering ends, and onError resets the player. toggleInputMethod and the hide-panel listener
 * assume the context is a KFMUCChatActivity.
 */
package com.zaltetro.lib.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltetro.lib.chat.html.ChatImageGetter;
import com.zaltetro.lib.chat.html.ChatTagHandler;
import com.zaltetro.lib.ui.activity.KFMUCChatActivity;
import com.zaltetro.lib.ui.entity.KFMUCChatEntity;
import com.zaltetro.lib.utils.KFExpressionUtil;
import com.zaltetro.lib.utils.KFImageUtils;
import com.zaltetro.lib.utils.KFResUtil;

import java.util.List;

/*
 * 多人聊天消息列表的Adapter
 */
public class MucChatAdapter extends BaseAdapter implements OnErrorListener {

    Context context;

    private LayoutInflater inflater;

    /**
     * Single player shared by every voice row, so starting a clip stops whichever one was playing.
     */
    private MediaPlayer mediaPlayer;

    private List entities;

    public MucChatAdapter(Context context, List entities) {
        this.context = context;
        this.entities = entities;
        inflater = LayoutInflater.from(context);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
    }

    /**
     * Plays the clip at url asynchronously. It stops any current clip, and reset() returns the
     * player to the idle state that setDataSource requires. prepareAsync returns at once, and
     * VoicePreparedListener starts playback when the clip is ready. Any failure, such as a bad
     * path, is printed and nothing else happens.
     */
    void playAudio(String url){

        try {
            // create a new MediaPlayer
            if(mediaPlayer == null){
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnErrorListener(this);
            }
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();

            // specify the path to the audio file
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new VoicePreparedListener(this));
            // prepare (buffer) the MediaPlayer to play the audio file
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When show is true, toggles the soft keyboard. When it is false, hides it using the focused
     * view's window token, so the context must be a KFMUCChatActivity with a focused view at that
     * moment.
     */
    void toggleInputMethod(boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(show)
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        else
            inputMethodManager.hideSoftInputFromWindow(((KFMUCChatActivity)context).getCurrentFocus().getWindowToken(), 0);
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
        // 左右2中
        return 2;
    }

    /**
     * isSend() of 1 gives type 1 (right layout) and 0 gives type 0 (left layout). With two view
     * types the ListView recycles rows only within one type, so a recycled convertView keeps the
     * layout of its type.
     */
    @Override
    public int getItemViewType(int position) {
        KFMUCChatEntity entity = (KFMUCChatEntity) entities.get(position);
        int type = entity.isSend();
        return type == 1 ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // 根据Position获得当前对象
        final KFMUCChatEntity entity = (KFMUCChatEntity) entities.get(position);

        // 判断是左侧还是右侧的View
        boolean isLeft = entity.isSend() == 0;

        MucViewHolder holder;
        if (convertView == null) {
            // 根据类型选择不同的布局文件
            if (isLeft) {
                convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_muc_chatting_item_text_left"), null);
            } else {
                convertView = inflater.inflate(KFResUtil.getResofR(context).getLayout("zaltetro_muc_chatting_item_text_right"), null);
            }
            holder = new MucViewHolder();

            // Only the left layout has an avatar, so avatar stays null for right rows and is
            // touched later only when isLeft.
            if (isLeft == true)
                holder.avatar = (ImageView) convertView .findViewById(KFResUtil.getResofR(context).getId("iv_userhead"));
            holder.sendTime = (TextView) convertView .findViewById(KFResUtil.getResofR(context).getId("tv_sendtime"));
            holder.userName = (TextView) convertView .findViewById(KFResUtil.getResofR(context).getId("tv_username"));
            holder.content = (TextView) convertView .findViewById(KFResUtil.getResofR(context).getId("tv_chatcontent"));
            holder.time = (TextView) convertView .findViewById(KFResUtil.getResofR(context).getId("tv_time"));

            holder.isLeft = isLeft;

            convertView.setTag(holder);
        } else {
            holder = (MucViewHolder) convertView.getTag();
        }

        // 绑定相应的数据

        // 头像
        if (isLeft == true)
            holder.avatar.setImageResource(KFResUtil.getResofR(context).getDrawable("app_panel_friendcard_icon"));
        // 消息时间
        holder.sendTime.setText(entity.getTime());

        // 用户名
        holder.userName.setText(entity.getNick());

        // 设置消息点击事件
        holder.content.setOnClickListener(new MucMessageClickListener(this, entity));

        // 设置消息长按事件
        holder.content.setOnLongClickListener(new MucMessageLongClickListener(this));

        // Clears text and compound drawables first, because a recycled row keeps the last
        // message's image, voice or map icon, and only some branches below set them again.
        holder.content.setText("");
        holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        // Branches are tried in order and the first match wins. A body starting with "<img" is
        // parsed as HTML even if it ends in ".png", "/sdcard/a.png" takes the thumbnail branch,
        // "x.amr" gets the voice icon, "zaltetro_location:..." gets the map icon, and anything
        // else is treated as text.
        if(entity.getMsg().startsWith("<img")){

            // The image getter receives the TextView so it can place fetched images into it, and
            // LinkMovementMethod makes links in the span clickable.
            Html.ImageGetter htmlImgGetter = new ChatImageGetter(context, holder.content);
            Html.TagHandler htmlTagHandler = new ChatTagHandler(context);
            Spanned span = Html.fromHtml(entity.getMsg(), htmlImgGetter, htmlTagHandler);

            holder.content.setText(span);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        }else if(entity.getMsg().endsWith(".jpg") || entity.getMsg().endsWith(".jpeg") || entity.getMsg().endsWith(".png") || entity.getMsg().endsWith(".bmp") || entity.getMsg().endsWith(".gif")){

            Bitmap bitmap;
            // Decodes the local file named by the message as a thumbnail requested at 200 by 200
            // pixels.
            bitmap = KFImageUtils.loadImgThumbnail(entity.getMsg(), 200, 200);
            ImageSpan imgspan = new ImageSpan(context, bitmap);
            // A single space carries the ImageSpan, covering index 0 to 1, so the bitmap is drawn
            // in place of that character.
            SpannableString sp = new SpannableString(" ");
            sp.setSpan(imgspan, sp.length() - 1, sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.content.setText(sp);
            holder.content.setMovementMethod(LinkMovementMethod.getInstance());
        }else if (entity.getMsg().endsWith(".amr")) {
            // Voice rows show only an icon on the right edge, chosen by direction, while the text
            // stays empty from the reset above.
            if(isLeft)
                holder.content.setCompoundDrawablesWithIntrinsicBounds( 0, 0, KFResUtil.getResofR(context).getDrawable("zaltetro_chatfrom_voice_playing"), 0);
            else
                holder.content.setCompoundDrawablesWithIntrinsicBounds( 0, 0, KFResUtil.getResofR(context).getDrawable("zaltetro_chatto_voice_playing"), 0);
        }else if (entity.getMsg().startsWith("zaltetro_location:")) {
            holder.content.setCompoundDrawablesWithIntrinsicBounds( 0, 0, KFResUtil.getResofR(context).getDrawable("zaltetro_ic_common_def_map"), 0);
        }else{
            String message = entity.getMsg();
            try {
                // Replaces matches such as "zaltetro_f012" or "f105" with expression images. On
                // failure the exception is printed and the row keeps the empty text set above.
                SpannableString spannableString = KFExpressionUtil.getExpressionString(context, message, "zaltetro_f0[0-9]{2}|f10[0-7]");
                holder.content.setText(spannableString);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Tapping anywhere on the row hides the keyboard and the extra-functions panel.
        convertView.setOnClickListener(new MucHidePanelClickListener(this));

        return convertView;
    }

    /**
     * Resets the shared player after an error so the next playAudio starts from the idle state.
     * Returning false makes MediaPlayer then call its completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        this.mediaPlayer.reset();
        return false;
    }
}
