/*
 * Key handler for the loading dialog. The centre key asks the activity to show the channel list
 * and closes the dialog. Digit keys 0 to 9 on key down go to the activity's onKeyDown, so a
 * channel number can be typed while loading. Any other key returns false and gets the dialog's
 * default handling; for example, back cancels it, since the dialog is cancelable.
 */
package com.example.lanmeiiptv;

import android.content.DialogInterface;
import android.view.KeyEvent;

class LoadingKeyListener implements DialogInterface.OnKeyListener {
    final LoadingDialog loadingDialog;

    LoadingKeyListener(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            loadingDialog.activity.sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
            loadingDialog.hide();
            return true;
        }

        if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
                || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5|| keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_0)) {
            loadingDialog.activity.onKeyDown(keyCode,event);
            return true;
        }

        return false;
    }
}
