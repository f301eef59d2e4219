/*
 * Starts a clip as soon as prepareAsync finishes buffering, then attaches a
 * VoiceCompletionListener to the same player.
 */
package com.zaltetro.lib.ui.adapter;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;

class VoicePreparedListener implements OnPreparedListener {

    final MucChatAdapter adapter;

    VoicePreparedListener(MucChatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new VoiceCompletionListener(this));
    }
}
