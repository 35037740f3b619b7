/*
 * Runnable that, when run, has the given MainActivity cache its icons.
 */
package com.example.lanmeiiptv;

class ActivityInitTask implements Runnable {
    final MainActivity activity;

    ActivityInitTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
		activity.cacheIcons();		
    }
}
