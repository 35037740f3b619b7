/*
 * Ends number-key channel entry after a two-second pause. It clears the active flag, asks the
 * activity to select the typed channel, then asks it to hide the number display.
 */
package com.example.lanmeiiptv;

class DelayedResetTask implements Runnable {
    final MainActivity activity;

    DelayedResetTask(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {
	    try {
		    // Blocks the running thread for two seconds, so this must not run on the UI thread.
		    Thread.sleep(2000);
		} catch (Exception e) {
		
		}

		activity.numberKeyActive = false;
		activity.sendMessage(MessageType.MESSAGE_NUMBERKEY.ordinal());       
		activity.sendMessage(MessageType.MESSAGE_CLOSENUMBERKEY.ordinal());
    }
}
