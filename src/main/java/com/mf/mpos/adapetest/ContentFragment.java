/*
 * Fragment that builds its view from an XML layout held in a string rather than from a compiled
 * resource, by feeding that string to an XmlPullParser and passing the parser to the inflater.
 */
package com.mf.mpos.adapetest;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentFragment extends Fragment {

	/**
	 * A RelativeLayout whose ScrollView, holding a TextView, sits above a retry button pinned to
	 * the bottom.
	 */
	String layout="<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	+"<RelativeLayout xmlns:android=\"http://schemas.android.com/apk/res/android\""
    +"    android:layout_width=\"match_parent\""
    +"    android:layout_height=\"match_parent\"  >"
    +"    <ScrollView"
    +"        android:id=\"@+id/scrollView1\""
    +"        android:layout_width=\"match_parent\""
    +"        android:layout_height=\"match_parent\""
    +"        android:layout_above=\"@+id/btnretry\""
    +"        android:layout_below=\"@+id/ratingBar1\""
    +"        android:layout_centerHorizontal=\"true\" >"
    +"        <TextView"
    +"            android:id=\"@+id/textView1\""
    +"            android:layout_width=\"match_parent\""
    +"            android:layout_height=\"wrap_content\""
    +"            android:text=\"@string/hello_world\" />"
    +"    </ScrollView>"
    +"    <Button"
    +"        android:id=\"@+id/btnretry\""
    +"        android:layout_width=\"match_parent\""
    +"        android:layout_height=\"wrap_content\""
    +"        android:layout_alignParentBottom=\"true\""
    +"        android:text=\"重试\" /></RelativeLayout>";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the factory throws, parser stays null and setInput below throws a
		// NullPointerException.
		XmlPullParser parser=null;
		try {
			parser=XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		try {
			parser.setInput(new StringReader(layout));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	    // attachToRoot is false, so the container only supplies layout parameters and the fragment
	    // manager adds the view.
	    return inflater.inflate(parser, container, false);  
	}
}
