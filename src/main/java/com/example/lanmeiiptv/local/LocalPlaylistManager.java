/*
 * Finds a live.txt playlist under /mnt, copies it into an app directory and loads its lines into
 * the activity's custom channel group. copyFile runs the search, which stores the found path in
 * liveFilePath, and then copies the file byte for byte. loadChannels reads only the copied file,
 * so it sees new data only after copyFile has run with the same destDir and fileName. The last
 * channel number given out is written back to activity.channelCount.
 */
package com.example.lanmeiiptv.local;

import com.example.lanmeiiptv.MainActivity;
import com.example.lanmeiiptv.bean.Channel;
import com.example.lanmeiiptv.bean.ChannelGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalPlaylistManager {
 	private MainActivity activity;
 	
	private ChannelGroup group;	
	private List channels;
	private Channel channel;
	private String liveFilePath;//live.txt的路径(在根目录及其下两级目录中逐个查找)
 	
 	public LocalPlaylistManager(MainActivity activity){
 		this.activity = activity;
 	}
 	
	/**
	 * Checks path itself, then each entry directly under it, then entries one level deeper,
	 * storing a hit in liveFilePath; returns false when path can't be listed or nothing is found.
	 */
	private boolean findLiveFile(String path){
	    //先看根目录有没有live.txt
	    File liveFile = new File(path + "/live.txt");
	    if(liveFile.exists()){
	    	liveFilePath= path + "/live.txt";
	    	return true;
	    }
	    
	    //根目录没有live.txt再看根目录下的各个文件夹
	    boolean found = false;
	    List highList = new ArrayList();
	    File[] files = new File(path).listFiles();
	    if (files == null) return false;
	    for(int i=0; i<files.length; i++) {
	        File file = files[i];
		    liveFile = new File(file.getPath()+"/live.txt");
	        if(liveFile.exists()) {
		    	liveFilePath= file.getPath()+"/live.txt";
	            found = true;
	            break;
	        }
	        // Entries checked without a hit are kept for the deeper search; a plain file simply
	        // never has a live.txt beneath it.
	        highList.add(file.getPath());
	    }

	    //再查找下下一级
	    for(int i=0; i<highList.size(); i++) {
	        File[] childs = new File((String) highList.get(i)).listFiles();
	        if (childs != null) {
		        for(int j=0; j<childs.length;j++){
		            File child = childs[j];
				    liveFile = new File(child.getPath()+"/live.txt");
			        if(liveFile.exists()) {
				    	liveFilePath= child.getPath()+"/live.txt";
			            found = true;
			            break;
			        }	
		        }
	        }
	        if (found) break;
	    }
	    return found;
	}
	
	/**
	 * destDir is joined to fileName as is, so it must end with a separator.
	 */
	public void copyFile(String destDir,String fileName){
		boolean exist = findLiveFile("/mnt");
		if(!exist){
			return;
		}
		// Skips the copy when the found file is the destination itself, since deleting the target
		// below would destroy the source.
		if(liveFilePath.equals(destDir + fileName)) {
			return;
		}
		File checkFile = new File(liveFilePath);
		if(!checkFile.exists()){
			return;
		}
			
		File targetDir = new File(destDir);
		if(!targetDir.exists()) {
		  // mkdir creates only the last directory level, so the parent of destDir must already
		  // exist.
		  targetDir.mkdir();
		}
		File targetFile = new File(destDir + fileName);
		if(targetFile.exists()){
			targetFile.delete();
		}
		try(InputStream in = new FileInputStream(liveFilePath);
			FileOutputStream out = new FileOutputStream(destDir + fileName)){
			
			// Copies in 1444-byte chunks until read returns -1.
			byte[] buffer = new byte[1444];
			while(true)
			{
				int ins = in.read(buffer);
				if(ins == -1)
				{
					break;
				}
				out.write(buffer,0,ins);
			}
			return;
		}
		catch(Exception e){
			// A partly written target is not left behind.
			targetFile.delete();
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends each "name,url1,url2,..." line of the copied file to the custom group at
	 * activity.customGroupIndex. Numbers continue from channelCount, so the first entry gets
	 * channelCount + 1.
	 */
	public void loadChannels(String destDir,String fileName,int channelCount) {
		BufferedReader br = null;
		File targetDir = new File(destDir);
		if(!targetDir.exists()) {
		  targetDir.mkdir();
		}		
		File targetFile = new File(destDir + fileName);
		if(!targetFile.exists()){
			return;
		}
		
		String line;
		int channel_count = channelCount;
		try {
		    br = new BufferedReader(new FileReader(targetFile));
		    
			//收藏、自定义频道为最后一个
			if(activity.channelGroups.size() == 0){
				activity.customGroupIndex = 0;
				group = new ChannelGroup();
				group.setLabel("自定义频道");
				group.setEnabled(false);
				channels = new ArrayList();	
				group.setItems(channels);
				activity.channelGroups.add(group);
			}else{
				if(activity.channelGroups.get(activity.customGroupIndex).getItems() != null && activity.channelGroups.get(activity.customGroupIndex).getItems().size() > 0){
					activity.channelGroups.get(activity.customGroupIndex).getItems().clear();//只保留一组自定义频道即可
				}
			}

	        while ((line = br.readLine()) != null) {
		      // Skips blank or one-character lines, lines starting with # and lines that split
		      // into fewer than two fields; for example "News,u1,u2" gives a channel named News
		      // with two URLs.
		      if(line.trim().length() <= 1) continue;
		      if(line.startsWith("#")) continue;
		      String[] infos = line.split(",");
		      if(infos.length <= 1) continue;
		      channel_count++;
		      channel = new Channel();
		      channel.name = infos[0];
		      channel.urls = new String[infos.length -1];
		      for(int i=0;i< infos.length - 1;i++){
		    	  channel.urls[i] = infos[i + 1];
		      }
			  // Padded to three digits: a count of 5 gives "005", 99 gives "099" and 151 stays
			  // "151".
			  if(channel_count < 10){
				  channel.number = "00" + channel_count;//nubmer
			  }else if(channel_count < 100){
				  channel.number = "0" + channel_count;//nubmer
			  }else{			  
				  channel.number = channel_count + "";//nubmer
			  }
			  activity.channelGroups.get(activity.customGroupIndex).getItems().add(channel);
			}
	    
	    } catch(IOException e) {
	        e.printStackTrace();
	        // On a read error the method returns before channelCount is updated, while channels
	        // already added stay in the group.
	        return ;
	    }finally{
	        if(br != null){
	            try {
	            	br.close();
	            } catch(IOException e) {	               
	            }
	        }
	    }
	    // Holds the last number given out, or the passed channelCount unchanged when the file had
	    // no usable lines.
	    activity.channelCount = channel_count;//最后的渠道数目

	}
}
