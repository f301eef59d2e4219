/*
 * Completion callback attached after each clip starts. Its body is empty, so the end of playback
 * triggers nothing until the next reset.
 */
package com.zaltetro.lib.ui.adapter;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class VoiceCompletionListener implements OnCompletionListener {

    final VoicePreparedListener preparedListener;

    VoiceCompletionListener(VoicePreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }
}
