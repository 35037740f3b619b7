/*
 * Records the latest buffering percentage on the player, then forwards the callback to the
 * player's optional bufferingListener when one is set. Without that listener, only bufferPercent
 * changes.
 */
package com.example.lanmeiiptv;

import android.media.MediaPlayer;

class PlayerBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final VideoPlayer player;

    PlayerBufferingListener(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        player.bufferPercent = percent;

       if(player.bufferingListener != null)                
               player.bufferingListener.onBufferingUpdate(mp, percent);
    }
}
