/*
 * Handles the favourite button for the channel at the activity's groupIndex and channelIndex.
 * Removal clears the flag on the source channel and deletes the pinyin key from channelDatabase.
 * It then removes the matching copy from the favourites group and renumbers the copies after it.
 * Adding sets the flag, stores the key and appends a copy numbered one past the previous last
 * number. Both paths end with menuLayout.shiftChannelNumbers: 1 after removal and 0 after adding.
 */
package com.example.lanmeiiptv;

import android.view.View;

import com.example.lanmeiiptv.bean.Channel;

/**
 * Toggles the current channel's favourite state and keeps the favourites group at favoritesGroupIndex
 * in step with it.
 */
class FavoriteClickListener implements View.OnClickListener {
	final OptionMenuLayout menuLayout;

	FavoriteClickListener(OptionMenuLayout optionMenuLayout) {
		menuLayout = optionMenuLayout;
	}

	@Override
	public void onClick(View v) {
		// A click while the current group is disabled does nothing; no flag or database entry
		// changes.
		if(menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).isEnabled() == false) return;
		// The pinyin string is the key used in the database and to find the copy inside the
		// favourites group.
		String pinyin =  menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).pinyin;
				if(menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).favorite == true) {
					//收藏按钮图标
					menuLayout.favView.setImageResource(R.drawable.icon_unfav);
					// From an ordinary group only the flag is cleared; from inside the favourites
					// group the original channel is found through originalNumber, and -1 means there
					// is none.
					if(menuLayout.activity.groupIndex != menuLayout.activity.favoritesGroupIndex) {
						menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).favorite = false;
					} else if(menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).originalNumber != -1){
						// originalNumber becomes an index through menuLayout.resolveIndex, and
						// that index is looked up in menuLayout.groupIndex rather than the
						// activity's current group. The activity's group, channel index and number
						// are then pointed at that source channel before the copy it was viewing
						// is removed below.
						int sourceIndex = menuLayout.resolveIndex(menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).originalNumber);
						menuLayout.activity.channelGroups.get(menuLayout.groupIndex).getItems().get(sourceIndex).favorite = false;
						menuLayout.activity.groupIndex = menuLayout.groupIndex;
						menuLayout.activity.channelIndex = sourceIndex;
						// The number string is parsed, so a non-numeric channel number throws
						// NumberFormatException.
						menuLayout.activity.channelNumber = Integer.parseInt(menuLayout.activity.channelGroups.get(menuLayout.groupIndex).getItems().get(sourceIndex).number);
					}
					MainActivity.channelDatabase.removeFavorite(pinyin);
					// A favoritesGroupIndex at or past the list size means there is no favourites
					// group to update; the database removal above still stands.
					if(menuLayout.activity.favoritesGroupIndex < menuLayout.activity.channelGroups.size()) {
					    for(int i = 0; i < menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().size(); i ++) {
						   // Only the first copy with a matching pinyin is removed.
						   if(menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(i).pinyin.equals(pinyin)) {
							  menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().remove(i);
							  // After remove(i), i already points at the next item, so this loop
							  // moves every later copy down by one.
							  for(; i < menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().size(); i++) {
							  	int number = Integer.parseInt(menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(i).number);
							    number--;
		                        // Numbers are zero-padded to three digits: 5 becomes "005", 42
		                        // becomes "042" and 123 stays "123".
		                        if(number < 10)
		                               menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(i).number = "00" + number;
		                        
		                        else if(number < 100)
		                               menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(i).number = "0" + number;
		                        else 
	                               menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(i).number = ""+ number;
		                      }
							  // The inner loop has already run i to the list end; the break leaves
							  // the outer loop directly.
							  break;
						   }
					    }
					}
					menuLayout.shiftChannelNumbers(1);
				} else {
					//将可播放源添加到   收藏夹
					
					//收藏按钮图标
					menuLayout.favView.setImageResource(R.drawable.icon_faved);
					// The flag and database entry are set before the early return below, so they
					// are kept even when there is no favourites group.
					menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).favorite = true;
					MainActivity.channelDatabase.addFavorite(pinyin);
					// As on removal, the favourites group may not exist; then there is nothing to add to.
					if(menuLayout.activity.favoritesGroupIndex >= menuLayout.activity.channelGroups.size()) return;
					// index becomes the new copy's number. It is the favourites group's last
					// number plus one; if that group is empty, the last number of the nearest
					// earlier non-empty group plus one; if every earlier group is empty, 1.
					int index = 0;
					if(menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().size() == 0){
						// favoritesGroupIndex 0 gives temp -1, and get(-1) throws.
						int temp = menuLayout.activity.favoritesGroupIndex - 1;
						int last = menuLayout.activity.channelGroups.get(temp).getItems().size();
						// Walks back one group at a time until a non-empty group is found or temp
						// drops below zero. Example: group sizes [3, 0, favourites], with group
						// 0's last item numbered "003", end with temp 0 and last 3, so the new
						// number is 4.
						for(int k = 0; k < menuLayout.activity.channelGroups.size(); k ++) {
							if(last > 0) break;
							temp--;
							if(temp < 0) break;
							last = menuLayout.activity.channelGroups.get(temp).getItems().size();
						}
						if(temp >= 0) {
						    index = Integer.parseInt(menuLayout.activity.channelGroups.get(temp).getItems().get(last - 1).number);
						}
					} else {
					    index = Integer.parseInt(menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().get(menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().size()-1).number);
					}
					index ++;
					// The copy shares tvId, name, logo, epg, pinyin and urls with the source
					// channel. Its number is the unpadded string of index, such as "4", it is
					// flagged favourite, and its last argument is the source's number parsed to
					// int.
					menuLayout.activity.channelGroups.get(menuLayout.activity.favoritesGroupIndex).getItems().add(
						new Channel(
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).tvId, 
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).name, 
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).logo, 
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).epg, 
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).pinyin, 
								menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).urls, 
								index + "", 
								true, 
								Integer.parseInt(menuLayout.activity.channelGroups.get(menuLayout.activity.groupIndex).getItems().get(menuLayout.activity.channelIndex).number)
								));
  
					menuLayout.shiftChannelNumbers(0);
				}
	}
}
