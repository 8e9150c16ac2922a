/*
 * Once the player is prepared, it loops the video and sets both channel volumes to zero.
 */
package com.garrovex.cast.ads.adapter.topon;

import android.media.MediaPlayer;

/**
 * A native ad's video plays muted and in a loop.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(0f, 0f);
    }
}
