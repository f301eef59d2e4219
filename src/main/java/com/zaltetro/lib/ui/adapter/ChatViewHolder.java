/*
 * Caches one chat row's text views so that getView skips repeated findViewById calls.
 */
package com.zaltetro.lib.ui.adapter;

import android.widget.TextView;

class ChatViewHolder {
	public TextView sendTime;//发送时间
	public TextView userName;//用户名
	public TextView content;//聊天内容
	public TextView time;//语音时长
	public boolean left = true;
}
