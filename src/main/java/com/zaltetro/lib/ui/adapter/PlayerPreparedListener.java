/*
 * Starts the clip once prepareAsync from playAudio completes, then attaches a
 * PlayerCompletionListener to the same player.
 */
package com.zaltetro.lib.ui.adapter;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final ChatAdapter adapter;


    PlayerPreparedListener(ChatAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
    public void onPrepared(MediaPlayer player) {

        player.start();
        player.setOnCompletionListener(new PlayerCompletionListener(this));
    }
}
