/*
 * Click handler for the right arrow in the group popup: moves to the next group with wraparound
 * and rebuilds the list, title and channelCount for it.
 */
package com.example.lanmeiiptv;

import android.view.View;

class NextGroupClickListener
  implements View.OnClickListener
{
  final ChannelPopupManager controller;

  NextGroupClickListener(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public void onClick(View view)
  {
    this.controller.groupIndex = this.controller.groupIndex + 1;
    // -2 matches no row, so the next up or down press is not taken as a stalled move.
    this.controller.lastSelected = -2;
    if (this.controller.groupIndex > this.controller.mainActivity.channelGroups.size() - 1) {
      this.controller.groupIndex = 0;
    }
    // Skips one empty group that matches favoritesGroupIndex, wrapping again if needed; other empty
    // groups are shown empty.
    if ((this.controller.mainActivity.favoritesGroupIndex == this.controller.groupIndex) && (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size() == 0))
    {
      this.controller.groupIndex = this.controller.groupIndex + 1;
      if (this.controller.groupIndex > this.controller.mainActivity.channelGroups.size() - 1) {
        this.controller.groupIndex = 0;
      }
    }
    // Example with 3 groups: from group 2 it wraps to 0, and if 0 is the empty favourites group it
    // goes on to 1. A new adapter means the list shows from its top.
    this.controller.groupList.setAdapter(new ChannelAdapter(this.controller.mainActivity, this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems(), this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).isEnabled()));
    this.controller.channelCount = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size();
    this.controller.groupTitle.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getLabel());
  }
}
