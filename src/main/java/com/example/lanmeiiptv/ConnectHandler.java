/*
 * Handler that opens an indeterminate progress dialog on the player's context for every message,
 * whatever its content, and stores the dialog in the player's connectDialog field.
 */
package com.example.lanmeiiptv;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

class ConnectHandler extends Handler {
    final VideoPlayer player;

    ConnectHandler(VideoPlayer videoPlayer) {
        player = videoPlayer;
    }

    @Override
    public void handleMessage(Message msg) {
        player.connectDialog = ProgressDialog.show(player.context, "请稍等...", "正在连接...", true);
    }
}
