/*
 * Holds one list row's three views so a reused row skips findViewById.
 */
package com.example.lanmeiiptv;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
  TextView channelName;
  TextView groupName;
  ImageView selectedIcon;
}
