package com.priberio.update;

import com.example.lanmeiiptv.MainActivity;
import com.solvefen.UpdateHelper;

/**
 * Starts the app's update check once, when the activity is created; close() stops it.
 */
public class DeviceManager {
    private final SettingsStore settingsStore;

    public DeviceManager(MainActivity activity, SettingsStore settingsStore) {
        this.settingsStore = settingsStore;
        // Constructing this starts the check, so every instance starts one more.
        new UpdateHelper(activity).notifyDownloadStart();
    }

    /**
     * Later update steps then return early; a download thread already started keeps running.
     */
    public void close() {
        settingsStore.close();
    }
}
