/*
 * Static helper that shows a dialog listing the device model and the SDK version string as
 * coloured HTML lines. All state sits in static fields: Test stores the activity, builds the view
 * (which sets mTextView) and resets lastinfo, and only then may the append helpers run. Each
 * append adds markup to lastinfo and re-renders the whole string in mTextView on the UI thread.
 */
package com.mf.mpos.adapetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mf.mpos.pub.Controler;

public class CAdapeTest {
static Activity mContext;
	
	/**
	 * Accumulated HTML for the whole text view; it must be reset to "" before the first append, or
	 * "+=" on null would put the text "null" at the front.
	 */
	static String lastinfo;
	static TextView mTextView;
	/**
	 * runOnUiThread runs the task at once when called on the UI thread and queues it otherwise;
	 * each call re-parses all of lastinfo, not just msg.
	 */
	static private void appendhtml(final String msg)
	{
		mContext.runOnUiThread(new Runnable() {
		    public void run() {
		    	lastinfo+=msg;
		    	mTextView.setText(Html.fromHtml(lastinfo));
		    }
		});
	}
	
	private static ScrollView svResult;
	
	private static void clear()
	{
		mContext.runOnUiThread(new Runnable() {
		    public void run() {
		    	mTextView.setText("");
		    	lastinfo="";
		    }
		});
	}
	
	/**
	 * Each helper only wraps msg in markup: appendsucc("OK") adds "<br><font
	 * color='#006400'>OK</font>", while appenderr uses an h1 heading instead of a leading break.
	 */
	private static void appendtitle(final String msg)
	{
		appendhtml("<br><b>"+msg+"</b>");
	}
	
	private static void appendtext(final String msg)
	{
		appendhtml("<br>"+msg);
	}
	
	private static void appendsucc(final String msg)
	{
		appendhtml("<br><font color='#006400'>"+msg+"</font>");
	}
	
	
	private static void appendwaring(final String msg)
	{
		appendhtml("<br><font color='#8B4513'>"+msg+"</font>");
	}
	
	private static void appenderr(final String msg)
	{
		appendhtml("<h1><font color='#8B0000'>"+msg+"</font></h1>");
	}
	
	/**
	 * Must run before any append, since it creates the TextView that appendhtml writes to.
	 */
	private static View initview()
	{
		RelativeLayout layout=new RelativeLayout(mContext);
		RelativeLayout.LayoutParams relativeParams=new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		LinearLayout lLayout = new LinearLayout(mContext);  
        lLayout.setOrientation(LinearLayout.HORIZONTAL);  
        LinearLayout.LayoutParams lLayoutlayoutParams = new LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT,  
                ViewGroup.LayoutParams.WRAP_CONTENT);  
        lLayout.setLayoutParams(lLayoutlayoutParams);  
		
        mTextView=new TextView(mContext);
		TextView tv_num = new TextView(mContext);
		tv_num.setText("222");
		tv_num.setTextColor(Color.RED);
		
		LinearLayout.LayoutParams layoutParams_txt = new LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.WRAP_CONTENT,  
                ViewGroup.LayoutParams.WRAP_CONTENT);  
		mTextView.setLayoutParams(layoutParams_txt);  
		tv_num.setLayoutParams(layoutParams_txt);  
		lLayout.addView(mTextView);
		lLayout.addView(tv_num);
		
		layout.addView(lLayout,relativeParams);
		
		return layout;
	}
	
	public static void Test(Activity ac)
	{
		mContext=ac;
		View v=initview();
		AlertDialog.Builder ab=new AlertDialog.Builder(ac);
		
		// Reset after initview and before the appends below, which read and extend it.
		lastinfo="";
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		appendwaring(Build.MODEL);
		appendwaring(Controler.SDKVer());
		
		ab.setTitle("适配性测试").setView(v).show();
	}
}
