/*
 * Builds and shows a titled AlertDialog whose button presses go to a ShowBuilderPointer, and shows
 * toasts. Nothing is returned, so callers learn of a choice only through the pointer callbacks.
 */
package com.braridex.hrtpayment.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.braridex.member.utils.LogUtils;

public class UIHelper {
	  public static void showDialog(Context context, String callback, 
			  String positivebutton, String nagativebutton, String neutralbutton,
			  final ShowBuilderPointer fPointer) {

			try{
				LogUtils.d("showDialog");
				// Without a context or a pointer, the dialog is skipped and only a log line is
				// written.
				if(context != null && fPointer != null){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
					alertDialog.setMessage(callback).setTitle("提示");
					alertDialog.setPositiveButton(positivebutton, new android.content.DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which) {
				        	fPointer.PositiveButtonClick();
				        }
				      });
					// The positive button is added whatever its label, but the negative and
					// neutral buttons appear only for a non-null, non-empty label.
					if(nagativebutton != null && !nagativebutton.equals("")){
						alertDialog.setNegativeButton(nagativebutton, new android.content.DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					        	fPointer.NegativeButtonClick();
					        }
					 	});
					}
					if(neutralbutton != null && !neutralbutton.equals("")){
						alertDialog.setNeutralButton(neutralbutton, new android.content.DialogInterface.OnClickListener() {
							  @Override
						      public void onClick(DialogInterface dialog, int which) {
						        fPointer.NeutralButtonClick();
						      }
					   });	
					}
					AlertDialog dialognew = alertDialog.create();
					dialognew.show();
				}else{
					LogUtils.d("context==" + context + "," + fPointer);
				}
			}catch(Exception e){
				// Failures while building or showing the dialog, such as a context that cannot
				// host a window, are only logged, so the caller gets no error.
				LogUtils.d("Exception----UIHelper.class----" + e);
			}
	  }
	  
	 public static void inputPwdDialog(Context context, String callback, final Handler handler){
	    }
	  
	  public static void ShowToast(Context context, String Callback, int msectime){
		  // msectime is passed straight to Toast as its duration, which Toast expects to be
		  // LENGTH_SHORT or LENGTH_LONG.
		  Toast.makeText(context, Callback, msectime).show();  
	  }  
}
