package com.example.lanmeiiptv;

import java.util.TimerTask;

/**
 * Runs on the timer thread each second; the close itself is sent as a message to the activity.
 */
class AutoHideTask
  extends TimerTask
{
  final ChannelPopupManager controller;

  AutoHideTask(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public void run()
  {
    // Counts down once per second while a popup is visible, then asks the activity to close the popups
    if (((this.controller.groupPopup != null) && (this.controller.groupPopup.isShowing())) || ((this.controller.epgPopup != null) && (this.controller.epgPopup.isShowing())))
    {
      this.controller.countdown =  this.controller.countdown-1;
      // Below zero the message is re-sent every tick until a key resets countdown or the popups
      // close.
      if ( this.controller.countdown < 0) {
        this.controller.mainActivity.sendMessage(MessageType.MESSAGE_DISOPUP.ordinal());
      }
    }
  }
}
