/*
 * Completion callback attached once playback starts; its body is empty, so finishing a clip
 * triggers no action.
 */
package com.zaltetro.lib.ui.adapter;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final PlayerPreparedListener listener;


    PlayerCompletionListener(PlayerPreparedListener listener) {
		super();
		this.listener = listener;
	}

	@Override
    public void onCompletion(MediaPlayer player) {
        
    }
}
