/*
 * Connects the update logic to MainActivity. It reports the installed version name and code from
 * PackageManager, starts intents, closes the context menu, and turns update and download events
 * into MessageType ordinals posted with activity.sendMessage. exitApp shows a fixed-text toast and
 * then finishes the activity.
 */
package com.solvefen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lanmeiiptv.MainActivity;
import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.R;

public class UpdateHelper
{
    MainActivity activity;

    public UpdateHelper(Context context)
    {
        // The context must be a MainActivity, or the cast throws.
        this.activity = (MainActivity) context;
    }

    private void showUnauthorizedToast()
    {
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View layout = inflater.inflate(R.layout.toast, null);

        final TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText("此软件未授权,即将退出 !");
        
        // Uses the custom R.layout.toast view, shown at the bottom, 10 pixels up, for the long
        // duration.
        final Toast toast = new Toast(activity);
        toast.setGravity(Gravity.BOTTOM, 0, 10);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);

        toast.show();  
    }

    public String getVersionName() throws PackageManager.NameNotFoundException
    {
        // NameNotFoundException is passed on to the caller instead of being handled here.
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        return version;
    }

    public void launchIntent(Intent intent)
    {
        activity.startActivity(intent);
    }

    /**
     * Messages are sent as enum ordinals, so the receiver decodes them by MessageType order, and
     * reordering the enum changes these values.
     */
    public void requestUpgrade(boolean force)
    {
        if (force)
        {
            activity.sendMessage(MessageType.MESSAGE_APP_START_FORCE_UPGRADE.ordinal());
        }
        else
        {
            activity.sendMessage(MessageType.MESSAGE_APP_START_NORMAL_UPGRADE.ordinal());
        }
    }

    public int getVersionCode() throws PackageManager.NameNotFoundException
    {
        int vCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        return vCode;
    }

    public void exitApp(boolean l)
    {
        try
        {
            showUnauthorizedToast();
            // finish is called in the catch as well, so the activity closes even if showing the
            // toast throws.
            activity.finish(); 
        }
        catch (Exception ex)
        {
            activity.finish();
            ex.printStackTrace();
        }
    }

    public void closeMenu()
    {
        activity.closeContextMenu();
    }

    public void notifyDownloadStart()
    {
        activity.sendMessage(MessageType.MESSAGE_APP_DOWNLOAD_INFO_START.ordinal());
    }

    public void notifyUpdateFinish()
    {
        activity.sendMessage(MessageType.MESSAGE_APP_UPDATE_INFO_FINISH.ordinal());
    }

    public void notifyDownloadFinish()
    {
        activity.sendMessage(MessageType.MESSAGE_APP_DOWNLOAD_APK_FINISH.ordinal());
    }
}
