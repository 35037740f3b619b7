/*
 * Posts MESSAGE_PLAY to the activity's handler, where MessageHandler calls playCurrent(0) on the
 * handler's thread.
 */
package com.example.lanmeiiptv;

import android.os.Message;

class PlayDelayTask implements Runnable {
    final MainActivity activity;

    PlayDelayTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
    	// The time since lastSwitchTime is only logged and does not decide whether the message is
    	// sent.
    	long intval = System.currentTimeMillis() - activity.lastSwitchTime ;
    	System.out.println(" DDDD===intval  " + intval);
		    	Message message = new Message();
		        message.setTarget(activity.handler);
		        message.what = 0;
		        message.arg1 = MessageType.MESSAGE_PLAY.ordinal();
		        message.sendToTarget();
    }
}
