/*
 * A dialog button listener that closes the activity it was built with.
 */
package com.example.lanmeiiptv.util;

import android.content.Context;
import android.content.DialogInterface;

import com.example.lanmeiiptv.MainActivity;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    private final Context activity;

    FinishOnClickListener(Context context) {
        this.activity = context;
    }

    /**
     * The stored Context is cast to MainActivity on every click, so any other Context throws
     * ClassCastException here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((MainActivity) this.activity).finish();
    }
}
