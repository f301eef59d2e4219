package com.zaltetro.lib.chat.html;

import android.content.Context;
import android.text.Editable;
import android.text.Html;

import com.zaltetro.lib.utils.KFSLog;

import org.xml.sax.XMLReader;

/**
 * Tags of an html message that Html does not know: they are dropped (logged), their text stays.
 */
public class ChatTagHandler implements Html.TagHandler {

	private Context context;

	public ChatTagHandler(Context context) {
		this.context = context;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		KFSLog.d("html tag " + tag + (opening ? " opened" : " closed"));
	}
}
