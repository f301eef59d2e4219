/*
 * Tracks audio routing from system broadcasts: a wired-headset flag seeded from AudioManager at
 * construction and then updated by plug events, and a Bluetooth hands-free flag set by SCO audio
 * and headset connection updates. Plug and unplug events are also forwarded to Controler.listener,
 * and plugging in raises music volume to its maximum.
 */
package com.mf.mpos.audio;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.mf.mpos.pub.Controler;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    final String TAG = "HeadsetPlugReceiver";
    public boolean isHeadSetConnect = false;
    public boolean isHFPConnect = false;
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public int sessionid = 0;
    AudioManager m_am = null;

    public HeadsetPlugReceiver(AudioManager am)  {
        // Seeds the flag from the current routing so it is right before any plug broadcast
        // arrives; am must be non-null and is kept for the volume change on plug-in.
        isHeadSetConnect = am.isWiredHeadsetOn();
        m_am = am;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "HeadsetPlugReceiver: "+intent.getAction()+" "+intent.getExtras());
        if(intent.getAction().equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
            Log.i(TAG, "HeadsetPlugReceiver state: " + state + " AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED=" + AudioManager.SCO_AUDIO_STATE_CONNECTED);
            // Only the connected state sets the flag; other SCO states leave it as is, so it is
            // cleared only through a headset connection-state disconnect.
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == state) {
                if (isHFPConnect == false) {
                    isHFPConnect = true;
                }
                Log.i(TAG, "isHFPConnect = " + isHFPConnect);
            }
        }
        else if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // A STATE_DISCONNECTED update carries EXTRA_STATE, so it goes to the first branch and
            // clears isHFPConnect there.
            if(intent.hasExtra(BluetoothProfile.EXTRA_STATE)){
                int stat = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if(stat == BluetoothProfile.STATE_CONNECTED){
                    isHFPConnect = true;
                }
                else if(stat == BluetoothProfile.STATE_DISCONNECTED){
                    isHFPConnect = false;
                    Log.i(TAG, "isHFPConnect = " + isHFPConnect);
                }
            }
            else
            {
                // Without EXTRA_STATE the default 0 comes back, which is the value of
                // STATE_DISCONNECTED, so reaching this branch always clears the flag.
                int stat = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                if(stat == BluetoothProfile.STATE_DISCONNECTED){
                    isHFPConnect = false;
                    Log.i(TAG, "isHFPConnect = " + isHFPConnect);
                }
            }
        }

        else if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        /*
        实现步骤:
        1. 判断是什么广播
        2. 获取state状态值: 0表示拔出, 1表示插入
        */

            if (intent.hasExtra("state")){  //如果存在"state"
                // State 0 is removal: besides clearing the flag, MfAudioTrack.isplaypoweron is
                // reset and Controler.listener, which must already be set, is told with an empty
                // argument.
                if (intent.getIntExtra("state", 0)==0){   //存在并拔出
                    isHeadSetConnect = false;

                    MfAudioTrack.isplaypoweron = false;
                    Controler.listener.device_Plugout("");
                }
                else if (intent.getIntExtra("state", 0)==1){ //插入
                    isHeadSetConnect = true;
                    Controler.listener.device_Plugin("");
                    //设置音量最大
                    m_am.setStreamVolume(AudioManager.STREAM_MUSIC, m_am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
                }
            }
        }

        else if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))  {
            // The reason extra may be absent, hence the null check; only the home-key reason is
            // acted on, and only by logging.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if(reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))  {
                Log.i(TAG, "home key press");
            }
        }
    }
}
