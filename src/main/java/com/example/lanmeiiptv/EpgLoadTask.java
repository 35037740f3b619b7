/*
 * Fetches the programme guide for one channel on a background thread and hands it to the UI
 * thread. Under the shared lock it checks that the channel is still the one the activity is
 * playing and that the indices are in range, fetches a new schedule only when the channel differs
 * from the cached one, builds the four-entry list showEpg reads, and posts it to the activity's
 * handler as a MESSAGE_SHOW_EPG message.
 */
package com.example.lanmeiiptv;

import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class EpgLoadTask
  implements Runnable
{
  final ChannelPopupManager controller;

  public EpgLoadTask(ChannelPopupManager controller, int groupIdx, int itemIdx)
  {
    this.controller = controller;
    this.groupIndex = groupIdx;
    this.itemIndex = itemIdx;
  }
  
  public void run()
  {
    Log.v("epginfo", "run tepy " + this.groupIndex + " item " + this.itemIndex + " channelitem " + this.controller.mainActivity.channelIndex);
    
    // The lock is taken before the try, so the unlock in finally always pairs with a held lock.
    this.controller.epgLock.lock();
    // Logging only; the same test in the condition below is what actually skips the work.
    if (this.controller.mainActivity.channelIndex != this.itemIndex) {
      Log.v("epginfo", "ignore tepy " + this.groupIndex + "item " + this.itemIndex + "channelitem " + this.controller.mainActivity.channelIndex);
    }
    try
    {
      // Proceeds only for the channel still playing, in an enabled group, with both indices in
      // range and a non-null epg field.
      if ((this.controller.mainActivity.channelIndex == this.itemIndex) && (this.groupIndex < this.controller.mainActivity.channelGroups.size()) && (this.controller.mainActivity.channelGroups.get(this.groupIndex).isEnabled()) && (this.itemIndex < this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().size()) && (this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().get(this.itemIndex).epg != null))
      {
        // Only query the guide again when the channel changed
        if ((this.groupIndex != this.controller.cachedGroup) || (this.itemIndex != this.controller.cachedItem))
        {
          this.controller.epgData = this.controller.fetcher.getSchedule(this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().get(this.itemIndex).epg);
          this.controller.cachedGroup = this.groupIndex;
          this.controller.cachedItem = this.itemIndex;
        }
        // Range is checked again after the fetch, which may take time, before the lists are
        // indexed.
        if ((this.controller.epgData != null) && (this.groupIndex < this.controller.mainActivity.channelGroups.size()) && (this.itemIndex < this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().size()))
        {
          List epgInfo = new ArrayList();
          epgInfo.add(this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().get(this.itemIndex).number);
          epgInfo.add(this.controller.mainActivity.channelGroups.get(this.groupIndex).getItems().get(this.itemIndex).name);
          // Two entries fill both current and next; one fills only the current one.
          if (this.controller.epgData.size() > 1)
          {
            epgInfo.add("当前节目:   " + this.controller.epgData.get(0));
            epgInfo.add("下个节目:   " + this.controller.epgData.get(1));
          }
          else if (this.controller.epgData.size() > 0)
          {
            epgInfo.add("当前节目:   " + this.controller.epgData.get(0));
            epgInfo.add("下个节目:   ");
          }
          else
          {
            epgInfo.add("当前节目:   ");
            epgInfo.add("下个节目:   ");
          }
          // Checked again because the activity may have switched channel during the fetch; a stale
          // guide is then dropped.
          if (this.controller.mainActivity.channelIndex == this.itemIndex)
          {
            Message msg = this.controller.mainActivity.handler.obtainMessage();
            msg.what = 0;
            // The message type travels in arg1 with what fixed at 0, and the list goes in obj.
            msg.arg1 = MessageType.MESSAGE_SHOW_EPG.ordinal();
            msg.obj = epgInfo;
            this.controller.mainActivity.handler.sendMessage(msg);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      this.controller.epgLock.unlock();
    }
  }
  
  /**
   * Group and item this load is for, set once in the constructor.
   */
  private int groupIndex = 0;
  private int itemIndex = 0;
}
