/*
 * Switches the chat input between text mode and voice mode, using the activity's recordMode flag
 * as the current state.
 */
package com.zaltetro.lib.ui.activity;

import android.view.View;

import com.zaltetro.lib.utils.KFResUtil;

class ToggleInputModeClickListener implements View.OnClickListener {
	final KFMUCChatActivity activity;

	ToggleInputModeClickListener(KFMUCChatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		   // Voice to text: show the keyboard, focus the input, and swap the record button for the
		   // text input bar.
		   if (activity.recordMode == true){
			   activity.toggleSoftKeyboard(true);
			   // The input must be focusable in touch mode before requestFocus can take effect
			   // from touch.
			   activity.messageInput.setFocusableInTouchMode(true);
			   activity.messageInput.requestFocus();
		       activity.recordButton.setVisibility(View.GONE);			   
		       activity.bottomLayout.setVisibility(View.VISIBLE);	
		       activity.recordMode = false;
		       // The button now shows the icon for the other mode.
		       activity.popUpButton.setImageResource(KFResUtil.getResofR(activity).getDrawable("zaltetro_chatting_setmode_msg_btn"));
		   }
		   else {
			   // Text to voice: hide the keyboard and any open emoji pager, then show the record
			   // button in place of the input bar.
			   activity.toggleSoftKeyboard(false);
			   if (activity.facePager.isShown()){
				   activity.facePager.setVisibility(View.GONE);
			   }
			   activity.recordButton.setVisibility(View.VISIBLE);	
			   activity.bottomLayout.setVisibility(View.GONE);
		       activity.popUpButton.setImageResource(KFResUtil.getResofR(activity).getDrawable("zaltetro_chatting_setmode_voice_btn"));
		       // The flag flips last, after the views match the new mode.
		       activity.recordMode = true;
		   }		
	}

}
