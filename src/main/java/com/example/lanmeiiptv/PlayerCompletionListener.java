/*
 * When a stream ends, forwards the event to the optional completionListener and marks the player
 * idle and not playing. It then restarts the same sourceUrl through play, so a finished source
 * plays again from the start.
 */
package com.example.lanmeiiptv;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoPlayer player;

    PlayerCompletionListener(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if(player.completionListener != null)
                player.completionListener.onCompletion(mp);
        
        // The state is reset after the outside listener runs and before play is called again.
        player.idle = true;
        player.playing = false;        
        //replay current source if play is completed
        if(player.sourceUrl != null)
               player.play(player.sourceUrl);
    }
}
