/*
 * Click handler for the left arrow in the group popup: moves to the previous group with wraparound
 * and rebuilds the list, title and channelCount for it.
 */
package com.example.lanmeiiptv;

import android.view.View;

class PrevGroupClickListener
  implements View.OnClickListener
{
  final ChannelPopupManager controller;

  PrevGroupClickListener(ChannelPopupManager controller)
  {
    this.controller = controller;
  }
  
  public void onClick(View view)
  {
    this.controller.groupIndex = this.controller.groupIndex - 1;
    this.controller.lastSelected = -2;
    // Example with 4 groups: from group 0 this wraps to 3, and if 3 is the empty favourites group
    // the step below lands on 2.
    if (this.controller.groupIndex < 0) {
      this.controller.groupIndex = (this.controller.mainActivity.channelGroups.size() - 1);
    }
    // Skips at most one empty group, and only when it matches favoritesGroupIndex and is not group 0;
    // other empty groups are shown empty.
    if ((this.controller.mainActivity.favoritesGroupIndex == this.controller.groupIndex) && (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size() == 0) && (this.controller.groupIndex > 0)) {
      this.controller.groupIndex = this.controller.groupIndex - 1;
    }
    // A new adapter is set each time, so the list shows from its top and the group's enabled flag
    // again decides whether favourite icons appear.
    this.controller.groupList.setAdapter(new ChannelAdapter(this.controller.mainActivity, this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems(), this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).isEnabled()));
    this.controller.channelCount = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size();
    this.controller.groupTitle.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getLabel());
  }
}
