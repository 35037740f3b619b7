package com.example.lanmeiiptv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Starts the app when the device has booted, if auto-boot was turned on in the option menu.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // autoboot is an int: only 1 starts the app, and a missing key reads as 0.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && PreferenceManager.getDefaultSharedPreferences(context).getInt("autoboot", 0) == 1) {
            // NEW_TASK is needed because a receiver's context is not an activity.
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
