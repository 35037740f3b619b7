/*
 * Wraps one MediaPlayer, created on first play, that draws onto a SurfaceView's holder. play stops
 * the player and registers the callbacks again through setupPlayer, then resets, sets the URL and
 * prepares asynchronously. The listener classes do the rest: they start playback on prepare,
 * replay on completion and reset on error. They read and write this class's package-private fields
 * and forward events to the optional outside listeners. stop is synchronized and also holds
 * playLock while it stops and resets.
 */
package com.example.lanmeiiptv;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The deprecation warnings come from SURFACE_TYPE_PUSH_BUFFERS and setAudioStreamType.
 */
@SuppressWarnings("deprecation")
public class VideoPlayer {
	public MediaPlayer mediaPlayer = null;
	int videoWidth, videoHeight;
	
	int bufferPercent;	
	boolean idle = false;
	public boolean playing = false;
	public boolean paused = false;
	
	/**
	 * Set by ConnectHandler when it shows the connecting dialog.
	 */
	ProgressDialog connectDialog = null;
	Lock playLock = new ReentrantLock();
	
	
	/**
	 * Optional outside listeners; the Player* callback classes forward to them only when they are
	 * non-null.
	 */
	MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
	MediaPlayer.OnCompletionListener completionListener = null;
	MediaPlayer.OnErrorListener errorListener = null;
	private MediaPlayer.OnInfoListener infoListener = null;
	MediaPlayer.OnPreparedListener preparedListener = null;
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
	
 
	String sourceUrl = null;
	Context context;
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so a VideoPlayer must be
	 * built on a thread that has one, such as the main thread.
	 */
	private Handler connectHandler = new ConnectHandler(this);	
	private SurfaceHolder surfaceHolder;
		
	
	public VideoPlayer(SurfaceView view, Context context) {
		this.context = context;
		surfaceHolder = view.getHolder();
		// Push-buffer surfaces were needed for MediaPlayer output on old Android versions; newer
		// versions set this type automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		Log.e("Player", "Player()");
	}

	public void setupPlayer() {
		// Called from play after mediaPlayer exists; stop itself skips a null player.
		stop();
		try {
			playing = false;
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			// Each setter replaces the previous listener, so repeating this on every play leaves
			// one callback of each kind.
			mediaPlayer.setOnBufferingUpdateListener(bufferingCallback);			
			mediaPlayer.setOnPreparedListener(preparedCallback);			
			mediaPlayer.setOnCompletionListener(completionCallback);
			mediaPlayer.setOnErrorListener(errorCallback);			
		} catch (Exception e) {
		}
	}

	MediaPlayer.OnPreparedListener preparedCallback = new PlayerPreparedListener(this);
		private MediaPlayer.OnBufferingUpdateListener bufferingCallback = new PlayerBufferingListener(this);
		private MediaPlayer.OnCompletionListener completionCallback = new PlayerCompletionListener(this);
		private MediaPlayer.OnErrorListener errorCallback =new PlayerErrorListener(this);
		MediaPlayer.OnVideoSizeChangedListener videoSizeCallback = new PlayerVideoSizeListener(this);

	public void play(String url) {
		if(mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();	
			// The holder is fixed at 800 by 600 pixels once, when the player is first created.
			surfaceHolder.setFixedSize(800,600);
			mediaPlayer.setDisplay(surfaceHolder);
		}		
		// Saved before preparing so the completion listener can replay this URL.
		sourceUrl = url;
		setupPlayer();
		try {
		    // reset returns the player to the idle state, the only state in which setDataSource is
		    // allowed.
		    mediaPlayer.reset();
			mediaPlayer.setDataSource(url);			

			// prepareAsync returns at once; later either PlayerPreparedListener starts playback or
			// PlayerErrorListener runs.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
		    System.out.println("IOException");
		             ((MainActivity)context).sendMessage(MessageType.MESSAGE_RESET_SOURCE.ordinal());
			e.printStackTrace();
		}
        	
	}
	
	public synchronized void  stop() {
		if(mediaPlayer != null) {
			playLock.lock();
			// MediaPlayer.stop is called only while the playing flag is set; reset works from any
			// state.
			if(playing) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			idle = true;
			playing = false;
			started = false;
			playLock.unlock();
		}
	}
	
	
	/**
	 * started is true from a successful prepare until the next stop; retries is set back to 0 on
	 * each prepare.
	 */
	boolean started = false;
	int retries = 0;

	/**
	 * PlayerPreparedListener runs this on a new thread after each successful prepare.
	 */
	Runnable progressRunnable = new PlaybackWatchdog(this);
}
