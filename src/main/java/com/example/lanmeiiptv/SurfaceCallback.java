package com.example.lanmeiiptv;

import android.view.SurfaceHolder;

/**
 * Tells the activity when the video surface changes its format or size.
 */
class SurfaceCallback implements SurfaceHolder.Callback {
    final MainActivity activity;

    SurfaceCallback(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Called after creation and after every later change; only format and width reach the
        // activity.
        activity.onLayoutChanged(format, width);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
