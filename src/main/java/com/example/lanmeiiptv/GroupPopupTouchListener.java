/*
 * Closes the group popup on any touch of its content, dropping focus first, and consumes the event
 * by returning true.
 */
package com.example.lanmeiiptv;

import android.view.MotionEvent;
import android.view.View;

class GroupPopupTouchListener
  implements View.OnTouchListener
{
  final ChannelPopupManager controller;

  GroupPopupTouchListener(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public boolean onTouch(View v, MotionEvent event)
  {
    this.controller.groupPopup.setFocusable(false);
    this.controller.groupPopup.dismiss();
    return true;
  }
}
