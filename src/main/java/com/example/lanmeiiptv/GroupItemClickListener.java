/*
 * Handles a tap on a channel row in the group popup: it plays the channel's first URL unless that
 * channel is already playing, records it as the activity's current group, channel and number,
 * updates the on-screen name label, and then closes both popups. Only enabled groups also start a
 * guide load for the new channel.
 */
package com.example.lanmeiiptv;

import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener
        implements AdapterView.OnItemClickListener
{
    final ChannelPopupManager controller;

    GroupItemClickListener(ChannelPopupManager controller)
    {
        this.controller = controller;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems() != null)
        {
            // Positions are folded with the group size, e.g. position 7 in a 5-channel group picks
            // channel 2.
            int count = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().size();
            // Tapping the channel already playing, in the same group, only closes the popups.
            if ((count > 0) && (
                    (this.controller.groupIndex != this.controller.mainActivity.groupIndex) || (position % count != this.controller.mainActivity.channelIndex)) && (
                    this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count) != null))
            {
                if (this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).isEnabled())
                {
                    String url = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).urls[0];
                    // Playback always starts from the first source, and sourceIndex is reset to
                    // match.
                    this.controller.mainActivity.sourceIndex = 0;
                    if (url == null)
                    {
                        url = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).urls[0];

                        this.controller.mainActivity.sourceIndex = 0;
                    }
                    if (url != null)
                    {
                        this.controller.loadEpgAsync(this.controller.groupIndex, position % count);
                        this.controller.mainActivity.playUrl(url);
                        this.controller.mainActivity.groupIndex = this.controller.groupIndex;
                        this.controller.mainActivity.channelIndex = (position % count);
                        // number must parse as an integer; a non-numeric value throws
                        // NumberFormatException out of the click handler.
                        this.controller.mainActivity.channelNumber = Integer.parseInt(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).number);
                        // The label reads the name, four spaces and "1/N", where N is the
                        // channel's source count, e.g. "News    1/3".
                        this.controller.mainActivity.channelNameView.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).name + "    " + 1 + "/" + this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).urls.length);
                        this.controller.mainActivity.sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
                    }
                }
                else
                {
                    // Groups that are not enabled play the same way but request no guide.
                    String url = this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).urls[0];
                    if (url != null)
                    {
                        this.controller.mainActivity.playUrl(url);
                        this.controller.mainActivity.groupIndex = this.controller.groupIndex;
                        this.controller.mainActivity.channelIndex = (position % count);
                        this.controller.mainActivity.channelNumber = Integer.parseInt(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).number);
                        this.controller.mainActivity.sourceIndex = 0;
                        this.controller.mainActivity.channelNameView.setText(this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).name + "    1" + "/" + this.controller.mainActivity.channelGroups.get(this.controller.groupIndex).getItems().get(position % count).urls.length);

                        this.controller.mainActivity.sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
                    }
                }
            }
        }
        // Both popups close after every tap, whether or not a channel started.
        if (this.controller.groupPopup != null) {
            this.controller.groupPopup.dismiss();
        }
        if (this.controller.epgPopup != null) {
            this.controller.epgPopup.dismiss();
        }
    }
}
