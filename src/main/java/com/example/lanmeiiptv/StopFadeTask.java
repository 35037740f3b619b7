/*
 * Cancels any pending hideControlTask post on the activity's handler, then dismisses the control
 * panel's menu at once.
 */
package com.example.lanmeiiptv;

class StopFadeTask implements Runnable {
    final MainActivity activity;

    StopFadeTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
        activity.handler.removeCallbacks(activity.hideControlTask);
        activity.controlPanel.dismissMenu();
    }
}
