/*
 * Activity that only shows the group-chat invitation notification layout, whose id is resolved by
 * name through KFResUtil.
 */
package com.zaltetro.lib.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.zaltetro.lib.utils.KFResUtil;

public class KFMUCInvitationNotificationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(KFResUtil.getResofR(this).getLayout("zaltetro_activity_muc_invitation_notification"));
	}
}
