/*
 * Downloads a JSON channel list from the given URL and rebuilds activity.channelGroups from it.
 * The groups are built in this order: one group per entry of the "live" array (cut short in
 * standard builds), then a favorites group, then an empty, disabled custom group. run may first
 * download an ad image and then calls fetchChannels, which fetches and parses the list and always
 * ends by sending MESSAGE_FINISH_CHANNELJSON to the activity. Channels are numbered by one running
 * counter across all groups and zero-padded to three digits. The final count and the group indexes
 * are written back to the activity.
 */
package com.example.lanmeiiptv.loader;

import android.content.Context;

import com.solvefen.SourceConfig;
import com.priberio.update.CodecUtils;
import com.common.util.net.HttpFetcher;
import com.example.lanmeiiptv.MainActivity;
import com.example.lanmeiiptv.MessageType;
import com.example.lanmeiiptv.R;
import com.example.lanmeiiptv.bean.Channel;
import com.example.lanmeiiptv.bean.ChannelGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListLoader implements Runnable {
	/**
	 * Set from the Context passed in; parsing writes its results straight into the activity's
	 * fields channelGroups, favoritesGroupIndex, customGroupIndex and channelCount.
	 */
	private MainActivity activity = null;
	private String url;
	/**
	 * Scratch state shared by the parse loops; each new group or channel overwrites these fields,
	 * so after parsing they hold only the last one built.
	 */
	private JSONObject root;
	private JSONArray liveArray;
	private JSONObject channelGroup;
	private Channel channel;
	private ChannelGroup group;
	/**
	 * Pinyin keys of favorite channels; entries are removed as they are matched, so the caller's
	 * list shrinks during parsing.
	 */
	private ArrayList favoriteNames;
	private List channels;
	
	public ChannelListLoader(Context context,String url,ArrayList favoriteNames) {
		// The cast throws ClassCastException unless the context is a MainActivity.
		activity = (MainActivity)context;
		this.url = url;
		this.favoriteNames = favoriteNames;
	}

	private String getBackupDir(){
		// Callers append a file name directly to this path, such as live.in or ad.png.
		return activity.getFilesDir().getAbsolutePath() + File.separator + "/beifen/";
	}

	/**
	 * Rebuilds the activity's groups from the JSON text; a null text or a JSON error still ends
	 * with the custom group being appended.
	 */
	private void parseChannels(String resultString) {
		String pinyin;
		List allChannels;
		// Running number shared by every group; it always holds the next number to hand out, which
		// is why channelCount is set to one less at the end.
		int channel_count = 1;
		if(resultString != null) {
			try {
				root = new JSONObject(resultString);
				liveArray = root.getJSONArray("live");
			
				// Old groups are dropped so that a reload does not stack onto the previous list.
				if((activity.channelGroups != null )&& (activity.channelGroups.size() > 0)){
					activity.channelGroups.clear();
				}
				// Collects the channels matched to favoriteNames, in parse order, so the favorites
				// group can be built after all regular groups.
				ArrayList starChannels = new ArrayList();

				if("ORCHARD".equals("HILLTOP")){
					group = new ChannelGroup();
					group.setLabel(activity.getString(R.string.allchannel));
					group.setEnabled(true);	
					allChannels = new ArrayList();	
					group.setItems(allChannels);
					activity.channelGroups.add(group);
								
					for(int j = 0; j < liveArray.length(); j ++) {
						channelGroup = (JSONObject)(liveArray.opt(j));
						if(( channelGroup.getString("name").equals("央视频道"))||(channelGroup.getString("name").equals("卫视频道"))){
							group = new ChannelGroup();
							JSONArray channelArray = channelGroup.getJSONArray("channel");
							group.setLabel(channelGroup.getString("name"));
							group.setEnabled(true);
							channels = new ArrayList();
							for(int i = 0; i < channelArray.length(); i ++) {
								JSONObject remoteChannel = (JSONObject)(channelArray.opt(i));
								pinyin = remoteChannel.getString("pinyin");
								if(channel_count < 10){								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "00" + channel_count, false, -1);//nubmer
								}else if(channel_count < 100){								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "0" + channel_count, false, -1);//nubmer
								}else{								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), channel_count + "", false, -1);//nubmer
								}
								++channel_count;
							
							  if(favoriteNames != null && favoriteNames.size() > 0){
								for(int k=0;k<favoriteNames.size();k++){
									if(pinyin.equals(favoriteNames.get(k))){																		
										channel.favorite = true;//是收藏
										starChannels.add(channel);
										favoriteNames.remove(k);
										break;
									}								
								}
							  }						  
							  channels.add(channel);
							  allChannels.add(channel);
							}
							group.setItems(channels);
							activity.channelGroups.add(group);
						}else if (channelGroup.getString("name").equals("其他")){
							JSONArray channelArray = channelGroup.getJSONArray("channel");
							for(int i = 0; i < channelArray.length(); i ++) {
								JSONObject remoteChannel = (JSONObject)(channelArray.opt(i));
								pinyin = remoteChannel.getString("pinyin");
								if(channel_count < 10){								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "00" + channel_count, false, -1);//nubmer
								}else if(channel_count < 100){								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "0" + channel_count, false, -1);//nubmer
								}else{								  
								  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), channel_count + "", false, -1);//nubmer
								}
								++channel_count;
							  
							  if(favoriteNames != null && favoriteNames.size() > 0){
								for(int k=0;k<favoriteNames.size();k++){
									if(pinyin.equals(favoriteNames.get(k))){																		
										channel.favorite = true;//是收藏
										starChannels.add(channel);
										favoriteNames.remove(k);
										break;
									}								
								}
							  }						  
							  
							  allChannels.add(channel);
							}								
						}	
					}
				}else{
					// Each entry of "live" must hold a name and a "channel" array; a missing key
					// throws JSONException and aborts the rest of the parse.
					for(int j = 0; j < liveArray.length(); j ++) {
						group = new ChannelGroup();
						
						channelGroup = (JSONObject)(liveArray.opt(j));
						JSONArray channelArray = channelGroup.getJSONArray("channel");
						group.setLabel(channelGroup.getString("name"));
						group.setEnabled(true);
						channels = new ArrayList();
						for(int i = 0; i < channelArray.length(); i ++) {
							JSONObject remoteChannel = (JSONObject)(channelArray.opt(i));
							pinyin = remoteChannel.getString("pinyin");
							if(channel_count < 10){								  
							  // URLs arrive as one ";"-separated string, and a string not starting
							  // with "http" is first passed through CodecUtils.decodeString. The
							  // number is padded to three digits: 7 gives "007", 42 gives "042"
							  // and 150 stays "150".
							  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "00" + channel_count, false, -1);//nubmer
							}else if(channel_count < 100){								  
							  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), "0" + channel_count, false, -1);//nubmer
							}else{								  
							  channel = new Channel(remoteChannel.getString("tv_id"), remoteChannel.getString("name"), remoteChannel.getString("logo"), remoteChannel.getString("epg"), pinyin, remoteChannel.getString("urls").startsWith("http") ? remoteChannel.getString("urls").split(";") : CodecUtils.decodeString(remoteChannel.getString("urls")).split(";"), channel_count + "", false, -1);//nubmer
							}
							++channel_count;
							
							  // Only the first matching name is used and then removed, so two
							  // channels with the same pinyin are both starred only if that name
							  // appears twice in the list.
							  if(favoriteNames != null && favoriteNames.size() > 0){
								for(int k=0;k<favoriteNames.size();k++){
									if(pinyin.equals(favoriteNames.get(k))){																		
										channel.favorite = true;//是收藏
										starChannels.add(channel);
										favoriteNames.remove(k);
										break;
									}								
								}
							  }						  
							  channels.add(channel);
							  // The count is raised before this check, so the 150th channel lifts
							  // it to 151 and stops the group; standard builds therefore keep at
							  // most 150 regular channels.
							  if(SourceConfig.isStandardBuild() && (channel_count > 150)){
							  	break;
							  }
						}
						group.setItems(channels);
						activity.channelGroups.add(group);
						// Also breaks the outer loop, after the partly filled group has been
						// added.
						if(SourceConfig.isStandardBuild() && (channel_count > 150)){
							break;
						}
					}
				}
				
				//收藏、自定义频道为最后一个
				group = new ChannelGroup();
				group.setLabel("收藏");
				group.setEnabled(true);	
				channels = new ArrayList();		
				// Each favorite is copied with its flag set to true, a new number continuing after
				// the regular channels, and its original number parsed to an int. For example,
				// with 150 regular channels, a favorite first numbered "007" becomes "151" and
				// carries 7.
				for(int i=0;i<starChannels.size();i++){
					if(channel_count < 10){
					  channel = new Channel(((Channel)starChannels.get(i)).tvId, ((Channel)starChannels.get(i)).name, ((Channel)starChannels.get(i)).logo, ((Channel)starChannels.get(i)).epg, ((Channel)starChannels.get(i)).pinyin,((Channel)starChannels.get(i)).urls, "00" + channel_count, true, Integer.parseInt(((Channel)starChannels.get(i)).number));//nubmer
					}else if(channel_count < 100){
					  channel = new Channel(((Channel)starChannels.get(i)).tvId, ((Channel)starChannels.get(i)).name, ((Channel)starChannels.get(i)).logo, ((Channel)starChannels.get(i)).epg, ((Channel)starChannels.get(i)).pinyin,((Channel)starChannels.get(i)).urls, "0" + channel_count, true, Integer.parseInt(((Channel)starChannels.get(i)).number));//nubmer
					}else{
					  channel = new Channel(((Channel)starChannels.get(i)).tvId, ((Channel)starChannels.get(i)).name, ((Channel)starChannels.get(i)).logo, ((Channel)starChannels.get(i)).epg, ((Channel)starChannels.get(i)).pinyin,((Channel)starChannels.get(i)).urls, channel_count + "", true, Integer.parseInt(((Channel)starChannels.get(i)).number));//nubmer
					}
					channel_count ++;
					channels.add(channel);
				}
				group.setItems(channels);
				activity.channelGroups.add(group);
				
				// Set only when parsing succeeds; after a JSON failure these keep their earlier
				// values.
				activity.favoritesGroupIndex = activity.channelGroups.size() - 1;
				activity.channelCount = channel_count - 1;//最后的渠道数目
			} catch(JSONException e) {
				e.printStackTrace();
			}
		}
		
		//收藏、自定义频道为最后一个
		group = new ChannelGroup();
		group.setLabel("自定义频道");
		group.setEnabled(false);	
		channels = new ArrayList();	
		group.setItems(channels);
		activity.channelGroups.add(group);
		activity.customGroupIndex = activity.channelGroups.size() - 1;
	}

	public void fetchChannels() {
		try {
			// Any exception from fetching is caught below, so the finish message is still sent.
			String result = HttpFetcher.getInstance().fetch(url, "utf-8");
			// The old backup file is deleted before parsing, whether or not the fetch returned
			// data.
			File f = new File(getBackupDir() + "live.in");
			if(f.exists()){
				f.delete();
			}
			// A null result skips parseChannels entirely, so no groups are rebuilt, not even the
			// custom one.
			if(result != null){		
				parseChannels(result);
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Sent on every path, success or failure, so the activity can stop waiting.
		activity.sendMessage(MessageType.MESSAGE_FINISH_CHANNELJSON.ordinal());
	}

	@Override
	public void run() {
		String adPath = getBackupDir() + "ad.png";
		// Only standard builds download the ad image, and they start it before fetching the
		// channels.
		if(SourceConfig.isStandardBuild()){
			HttpFetcher.getInstance().download("http://ims.vendor.example/download/fireiptv/ad.png", adPath);
		}
		fetchChannels();
	}
}
