/*
 * Caches a chat row's views. avatar is set only for left rows and stays null for right ones, and
 * isLeft records which layout was inflated.
 */
package com.zaltetro.lib.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MucViewHolder{
    /** 用户头像 */
    public ImageView avatar;

    public TextView sendTime;
    public TextView userName;

    /** 文字内容部分 */
    public TextView content;

    public TextView time;

    /** 标志 */
    public boolean isLeft = true;
}
