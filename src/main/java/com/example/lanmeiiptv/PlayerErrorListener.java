/*
 * On a MediaPlayer error, resets the player, marks it idle and not playing, and returns the
 * optional errorListener's answer.
 */
package com.example.lanmeiiptv;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final VideoPlayer player;

	PlayerErrorListener(VideoPlayer videoPlayer) {
		player = videoPlayer;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
	       mp.reset();
	       player.idle = true;
	       player.playing = false;
	       if(player.errorListener != null)
	               return player.errorListener.onError(mp, what, extra);
		
		// Returning true tells MediaPlayer the error was handled, so OnCompletionListener is not
		// called afterwards.
		return true;
	}
}
