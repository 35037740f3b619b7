package com.example.lanmeiiptv;

/**
 * Moves on to the next source when a play has not started in time; it cancels its own pending
 * post before switching.
 */
class HideSourceTask implements Runnable {
    final MainActivity activity;

    HideSourceTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        activity.handler.removeCallbacks(activity.nextSourceTask);
        activity.switchSource(1);
    }
}
