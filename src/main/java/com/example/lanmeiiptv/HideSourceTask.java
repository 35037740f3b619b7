package com.example.lanmeiiptv;

/**
 * Cancels the pending OSD hide before switching, so the old callback cannot fire after the switch.
 */
class HideSourceTask implements Runnable {
    final MainActivity activity;

    HideSourceTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        activity.handler.removeCallbacks(activity.hideOsdTask);
        activity.switchSource(1);
    }
}
