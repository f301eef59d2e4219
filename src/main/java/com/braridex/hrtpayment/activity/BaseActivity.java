/*
 * Base activity that records the screen's pixel size and builds one loading overlay in onCreate,
 * which later calls reuse. The show methods put that overlay on top of the window's decor view,
 * and hideProgressDialog takes it off. showProgressDialog shows the spinner, and showDialog hides
 * it so only the title is shown. All three depend on fields set in onCreate, so they must not run
 * before it.
 */
package com.braridex.hrtpayment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braridex.R;

import java.util.Calendar;

public class BaseActivity extends Activity {
    protected int displayWidth;
    protected int displayHeight;
    private RelativeLayout mProgressDialog;
	private ProgressBar progressBar;
	private TextView title;
	private Calendar calendar;
	private String time;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕尺寸、分辨率
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;
		
		// Inflated with a null parent so it stays detached until a show call adds it. The title
		// and spinner views are looked up once here and reused.
		mProgressDialog = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);
		title = (TextView) mProgressDialog.findViewById(R.id.tv_loading_title);
		progressBar = (ProgressBar) mProgressDialog.findViewById(R.id.progressBar);
	}
		
    /**
     * 显示进度对话框
     */
    public void showProgressDialog(final String titlesString) {
    	// Visibility, title, attach and detach all run on the UI thread, so callers off it may
    	// call this too.
    	runOnUiThread(new Runnable() { // 运行在UI线程
            @Override
            public void run() {
            	progressBar.setVisibility(View.VISIBLE);
            	if (titlesString!=null) {
            		title.setText(titlesString);
            	}
            	// Detaching first is required because addView rejects a view that already has a
            	// parent. It also makes repeated show calls move the overlay to the top instead of
            	// adding it twice.
            	ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                	parent.removeView(mProgressDialog);
                }
                ViewGroup topContent = (ViewGroup) ((BaseActivity.this)
	        			.getWindow().getDecorView());
            	topContent.addView(mProgressDialog);  	
            }
        });
    }
    public void showDialog(String titlesString) {
    	if (titlesString!=null) {
    		title.setText(titlesString);
    	}
    	runOnUiThread(new Runnable() { // 运行在UI线程
    		@Override
    		public void run() {
    			ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
    			if (parent != null) {
    				parent.removeView(mProgressDialog);
    			}
   
    			ViewGroup topContent = (ViewGroup) ((BaseActivity.this)
    					.getWindow().getDecorView());
    			// The spinner stays hidden until a later showProgressDialog makes it visible
    			// again.
    			progressBar.setVisibility(View.GONE);
    			topContent.addView(mProgressDialog);  	
    		}
    	});
    }
 
    /**
     * 关闭进度对话框
     */
    public void hideProgressDialog() {
    	runOnUiThread(new Runnable(){ // 运行在UI线程
            @Override
            public void run() {
            	// If the overlay is not attached, nothing happens, so calling hide twice has no
            	// effect.
            	ViewGroup parent = (ViewGroup) mProgressDialog.getParent();
                if (parent != null) {
                	parent.removeView(mProgressDialog);
                }	
            }
        });
    }
}
