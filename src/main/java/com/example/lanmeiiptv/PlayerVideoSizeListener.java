/*
 * Forwards video size changes to the player's optional videoSizeListener and nothing else. The
 * player's videoWidth and videoHeight are set only in the prepared callback.
 */
package com.example.lanmeiiptv;

import android.media.MediaPlayer;

class PlayerVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final VideoPlayer player;

	PlayerVideoSizeListener(VideoPlayer videoPlayer) {
		player = videoPlayer;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if(player.videoSizeListener != null)
			player.videoSizeListener.onVideoSizeChanged(mp, width, height);
	}
}
