/*
 * Backs the channel list in the group popup: each row shows one Channel's number and name and, for
 * groups built with showSelection set, a favourite icon taken from the activity. Row positions are
 * folded into the list with a modulo of the stored item count, and rows reuse their views through
 * a ViewHolder kept in the view's tag.
 */
package com.example.lanmeiiptv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lanmeiiptv.bean.Channel;

import java.util.List;

public class ChannelAdapter
  extends BaseAdapter
{
  private MainActivity mainActivity;
  private List items;
  /**
   * Size cached at construction or update; getItem and getView divide by it, so an empty list must
   * never be indexed through them.
   */
  private int itemCount = 0;
  private boolean showSelection;
  
  public ChannelAdapter(MainActivity mainActivity, List items, boolean showSelection)
  {
    this.mainActivity = mainActivity;
    this.items = items;
    if (this.items != null) {
      this.itemCount = this.items.size();
    }
    this.showSelection = showSelection;
  }
  
  public void updateItems(List items, boolean showSelection)
  {
    this.items = items;
    if (this.items != null) {
      this.itemCount = this.items.size();
    }
    this.showSelection = showSelection;
  }
  
  public int getCount()
  {
    return this.items != null ? this.items.size() : 0;
  }
  
  public Object getItem(int position)
  {
    // Wraps the position into range, e.g. with 5 items position 7 returns item 2.
    return this.items != null ? this.items.get(position % this.itemCount) : null;
  }
  
  public long getItemId(int position)
  {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ViewHolder holder = null;
    if (convertView == null)
    {
      // A row is inflated only when there is no view to reuse; its child views are looked up once
      // and kept in the holder.
      convertView = LayoutInflater.from(this.mainActivity).inflate(R.layout.group_item_view, null);
      holder = new ViewHolder();
      convertView.setTag(holder);
      holder.channelName = ((TextView)convertView.findViewById(R.id.channelItem));
      holder.groupName = ((TextView)convertView.findViewById(R.id.groupItem));
      holder.selectedIcon = ((ImageView)convertView.findViewById(R.id.icon_selected));
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }
    // A negative position becomes itemCount, which the modulo below turns into 0, so the first
    // item is shown.
    if (position < 0) {
      position = this.itemCount;
    }
    holder.channelName.setTextColor(Color.WHITE);
    if (this.items != null)
    {
      holder.groupName.setTextColor(Color.WHITE);
      // channelName gets the number and groupName gets the name; a null field keeps whatever text
      // the reused row already had.
      if (((Channel)this.items.get(position % this.itemCount)).name != null) {
        holder.groupName.setText(((Channel)this.items.get(position % this.itemCount)).name);
      }
      if (((Channel)this.items.get(position % this.itemCount)).number != null) {
        holder.channelName.setText(((Channel)this.items.get(position % this.itemCount)).number);
      }
      // Favourite icon shown only for enabled groups; INVISIBLE keeps the row's layout.
      if (this.showSelection)
      {
        if (((Channel)this.items.get(position % this.itemCount)).favorite)
        {
          holder.selectedIcon.setImageBitmap(this.mainActivity.favIcon);
          holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        else
        {
          holder.selectedIcon.setVisibility(View.INVISIBLE);
        }
      }
      else {
        holder.selectedIcon.setVisibility(View.INVISIBLE);
      }
    }
    return convertView;
  }
}
