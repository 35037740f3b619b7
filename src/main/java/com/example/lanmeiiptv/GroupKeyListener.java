/*
 * Handles key presses in the group popup's channel list. Left and right move to the previous or
 * next group that has channels, wrapping at either end, and reload the list from the top; up and
 * down wrap between the first and last row and nudge the selection when the list did not move by
 * itself; back closes both popups. Every key-down also closes the guide popup and restarts the
 * auto-hide countdown, and the listener returns false so the list still handles the key itself.
 */
package com.example.lanmeiiptv;

import android.view.KeyEvent;
import android.view.View;

class GroupKeyListener
  implements View.OnKeyListener
{
  final ChannelPopupManager controller;

  GroupKeyListener(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public boolean onKey(View view, int keyCode, KeyEvent event)
  {
    if (event.getAction() == KeyEvent.ACTION_DOWN)
    {
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
      {
        this.controller.lastSelected = -2;
        // Bounded by the group count: e.g. sizes [2,0,5] at group 0 step left to group 2 and stop;
        // if every group is empty the loop ends where it began.
        for (int i = 0; i < this.controller.mainActivity.channelGroups.size(); i++)
        {
          this.controller.groupIndex = this.controller.groupIndex - 1;
          if (this.controller.groupIndex < 0) {
            this.controller.groupIndex = (this.controller.mainActivity.channelGroups.size() - 1);
          }
          if (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size() > 0) {
            break;
          }
        }
        // Cleared so refreshChannelList puts the new group's list at its first row.
        this.controller.suppressScroll = false;
        this.controller.refreshChannelList();
        this.controller.channelCount = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size();
        this.controller.groupTitle.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getLabel());
      }
      else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
      {
        this.controller.lastSelected = -2;
        for (int i = 0; i < this.controller.mainActivity.channelGroups.size(); i++)
        {
          this.controller.groupIndex = this.controller.groupIndex + 1;
          if (this.controller.groupIndex >= this.controller.mainActivity.channelGroups.size()) {
            this.controller.groupIndex = 0;
          }
          if (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size() > 0) {
            break;
          }
        }
        this.controller.suppressScroll = false;
        this.controller.refreshChannelList();
        this.controller.channelCount = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size();
        this.controller.groupTitle.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getLabel());
      }
      else
      {
        int currentPos;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
          // getItemId returns the position, so this is the selected row, or -1 when nothing is
          // selected.
          currentPos = (int)this.controller.groupList.getSelectedItemId();
          // On the last row, down wraps to row 0.
          if (currentPos == this.controller.channelCount - 1) {
            this.controller.groupList.setSelection(0);
          } else if (currentPos >= 0)
          {
            // If the selection is the same as at the previous press, the list did not advance on
            // its own, so it is moved one row here; lastSelected then records the new row.
            if (this.controller.lastSelected == currentPos)
            {
              currentPos++;
              this.controller.groupList.setSelection(currentPos);
            }
            this.controller.lastSelected = currentPos;
          }
        }
        else if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
          currentPos = (int)this.controller.groupList.getSelectedItemId();
          System.out.println(this.controller.groupList.getSelectedItemPosition());
          // On row 0, up wraps to the last row.
          if (currentPos == 0) {
            this.controller.groupList.setSelection(this.controller.channelCount - 1);
          } else if (currentPos >= 0)
          {
            if (this.controller.lastSelected == currentPos)
            {
              currentPos--;
              this.controller.groupList.setSelection(currentPos);
            }
            this.controller.lastSelected = currentPos;
          }
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
          if ((this.controller.epgPopup != null) && (this.controller.epgPopup.isShowing())) {
            this.controller.epgPopup.dismiss();
          }
          if ((this.controller.groupPopup != null) && (this.controller.groupPopup.isShowing())) {
            this.controller.groupPopup.dismiss();
          }
        }
      }
      if ((this.controller.epgPopup != null) && (this.controller.epgPopup.isShowing())) {
        this.controller.epgPopup.dismiss();
      }
      this.controller.countdown = this.controller.defaultCountdown;
    }
    // Returning false leaves the event to the ListView's own handling.
    return false;
  }
}
