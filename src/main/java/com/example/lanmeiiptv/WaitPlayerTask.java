/*
 * Polls every 10 ms until the player is playing or autoHideEnabled is set, then dismisses the
 * loading view. It blocks its thread while waiting, so it must run off the UI thread.
 */
package com.example.lanmeiiptv;

class WaitPlayerTask implements Runnable {
    final MainActivity activity;

    WaitPlayerTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
	    while (!activity.videoPlayer.playing && !activity.autoHideEnabled) { 
			try {
			    Thread.sleep(10);
			} catch (InterruptedException e) {
			    e.printStackTrace();
			}
	    }
	    activity.dismissLoading();
    }
}
