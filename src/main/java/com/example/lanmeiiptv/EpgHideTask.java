/*
 * Runnable posted on the activity's handler that calls hideEpg when its delay ends.
 */
package com.example.lanmeiiptv;

class EpgHideTask
  implements Runnable
{
  final ChannelPopupManager controller;

  EpgHideTask(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public void run()
  {
    this.controller.hideEpg();
  }
}
