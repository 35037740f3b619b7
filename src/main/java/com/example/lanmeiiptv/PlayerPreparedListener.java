/*
 * Runs when prepareAsync finishes. It cancels the activity's pending next-source switch, records
 * the video size and passes it to the activity, and notifies the optional preparedListener. It
 * then starts playback, sets the flags, resets retries to 0 and starts progressRunnable on a new
 * thread. Last, it asks the activity to hide the channel name and save the source URL.
 * player.context must be a MainActivity.
 */
package com.example.lanmeiiptv;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoPlayer player;

    PlayerPreparedListener(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
   	 	((MainActivity)player.context).cancelNextSource();
        player.videoWidth = mp.getVideoWidth();
        player.videoHeight = mp.getVideoHeight();
        
        ((MainActivity)player.context).onLayoutChanged(player.videoWidth, player.videoHeight);
        
        if(player.preparedListener != null)
            player.preparedListener.onPrepared(player.mediaPlayer);
        // The outside listener runs before start.
        player.mediaPlayer.start();
        player.idle = false;
        player.playing = true;
        player.retries = 0;
        player.started = true;
        // Each successful prepare starts another thread running the same progressRunnable.
        new Thread(player.progressRunnable).start();
        ((MainActivity)player.context).sendMessage(MessageType.MESSAGE_GONETEXT.ordinal());
	   	((MainActivity)player.context).sendMessage(MessageType.MESSAGE_REGISTER_SOURCE.ordinal());
     }
}
