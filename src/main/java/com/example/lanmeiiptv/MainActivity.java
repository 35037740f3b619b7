/*
 * Runs a full-screen landscape IPTV player screen. onCreate builds the video surface, the player,
 * the channel panel and the option menu, then starts a background loader that fills channelGroups.
 * Each channel is tracked two ways at once: a 1-based channelNumber counted across all groups, and
 * the pair groupIndex/channelIndex into channelGroups. The navigation methods keep the two in step
 * by walking the group sizes. Key presses, touches and delayed Runnables change these fields and
 * then post integer codes to handler through sendMessage. The last URL and number are saved in
 * SharedPreferences, and the aspect-ratio mode in the default preferences.
 */
package com.example.lanmeiiptv;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priberio.update.CodecUtils;
import com.priberio.update.DeviceManager;
import com.priberio.update.ServerUrls;
import com.priberio.update.SettingsStore;
import com.example.lanmeiiptv.local.LocalPlaylistManager;
import com.example.lanmeiiptv.loader.ChannelListLoader;
import com.example.lanmeiiptv.loader.LoaderState;
import com.example.lanmeiiptv.bean.ChannelGroup;
import com.example.lanmeiiptv.util.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity{
	SurfaceView surfaceView;
	final static String IPTV_DIR=Environment.getExternalStorageDirectory()+"/fireIptvDiy/";
	/**
	 * Cache folder for channel logos written by cacheIcons; isInsideIconDir also uses it as the
	 * base for its path check.
	 */
	private final static String ICON_DIR=Environment.getExternalStorageDirectory()+"/download_icon/";
	
	/**
	 * onCreate assigns this in every branch before passing it to ChannelListLoader, so the
	 * starting value is never loaded.
	 */
	private static String channelListUrl = "http://www.baidu.com";

	boolean autoHideEnabled = false;
	
	/**
	 * Created in onCreate, then closed and set to null in onDestroy, so it is null after the
	 * screen is destroyed.
	 */
	public static DeviceManager deviceManager = null;
	
	/**
	 * Receives every code posted by sendMessage and runs the delayed Runnables below, all on the
	 * main looper.
	 */
	public Handler handler = new MessageHandler(this);

	private WindowManager windowManager = null;
	private ProgressDialog progressDialog = null;
	
	////直播源分类列表频道列表，下标从0开始////
	public List<ChannelGroup> channelGroups;
	
	ChannelPopupManager channelListPanel = null;
	OptionMenuPopup controlPanel = null;
	public TextView channelNameView;
	private ProgressBar progressBar = null; //进度条
	
	/**
	 * Static and set to null in onDestroy; switchSource checks isClosed before it writes a record.
	 */
	public static ChannelDatabase channelDatabase = null;
	
	////当前视频播放器对象
	VideoPlayer videoPlayer = null;
	////加载完毕的直播源列表对象
	public LoaderState loaderState = null;
	
	SettingsStore settingsStore=null;
	
	////当前播放的直播源所属id
	public String currentSourceId=null;
	////当前播放直播源URL
	String currentUrl;
	////上次保存的直播源URL
	public String savedUrl = null;
	////当前播放的频道集合编号，从0开始
	public int groupIndex=-1; ////////////////当前频道位置///////////////////
	////当前播放的频道编号，从0开始
	public int channelIndex=-1; //////////////
	////频道编号，从1开始
	public int channelNumber=1; ////当前频道号码，从1开始   
	////直播源的索引号,对应频道下的直播源列表数组
	public int sourceIndex=0;
	////收藏频道集合编号,从0开始
	public int favoritesGroupIndex=0;
	////自定义频道集合编号,从0开始
	public int customGroupIndex=0;
	////直播源重试次数
	private int retryCount=0;
	/**
	 * Upper bound for selectChannel, which ignores any number above it.
	 */
	public int channelCount=0;
	
	View dummyView = null;
	public boolean destroyed=false;
	private long exitTime = 0;
	private int screenWidth;
	private int screenHeight;
	
	////收藏图标
	public Bitmap favIcon;
	
	//画面比例0, 16/9；1, 4/3； 2，填充
	public int ratioMode=0;
	
	/**
	 * Posted 500 ms after each changeChannel, with the earlier post removed first, so quick
	 * repeated presses play only the last channel reached.
	 */
	private Runnable channelSwitchTask = new PlayDelayTask(this);
	
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;

	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	private float upX;
	private float upY;
	LocalPlaylistManager localPlaylistManager;
	
	private int pendingValue=0;
	private boolean showChannelList=false;
	
	Runnable cacheIconsTask = new ActivityInitTask(this);
	
	/**
	 * Started on a new thread when the first digit of a typed channel number is pressed.
	 */
	Runnable numberKeyTimeoutTask = new DelayedResetTask(this);
	
	/**
	 * Posted 10 s after each play by playCurrent; cancelNextSource and onDestroy remove it.
	 */
	Runnable nextSourceTask = new HideSourceTask(this);
	
	/**
	 * Posted 10 s after showControlPanel opens the menu; hideControlPanel removes it.
	 */
	Runnable hideControlTask = new StopFadeTask(this);
	
	TextView numberKeyView;
	
	/**
	 * Typed-number state: the first digit sets numberInput and each further digit is appended, so
	 * pressing 1, 2 then 3 gives 123.
	 */
	boolean numberKeyActive = false;
	int numberInput = 1;
	
	private boolean stopped = false;
	
	private LoadingDialog loadingDialog = null;

	/**
	 * Used only to print the time between two channel changes.
	 */
	long lastSwitchTime = 0;
	
	/**
	 * Same as playUrl except that it posts MESSAGE_PLAY_1 rather than MESSAGE_PLAY.
	 */
	private void playUrlDelayed(String url){

		currentUrl = url;

		retryCount = 0;
		
		sendMessage(MessageType.MESSAGE_PLAY_1.ordinal());
		
	  }
	
	/**
	 * Writes nothing for a null URL; commit writes at once, and restoreLastChannel reads the "url"
	 * and "channelnum" keys back.
	 */
	void saveUrl(String url){
	     if(url != null){ 
	    	 prefsEditor.putString("url", url);
	    	 prefsEditor.putInt("channelnum", channelNumber);
	    	 prefsEditor.commit();
	     }
	  } 
	
	/**
	 * Mode 0 also reloads the EPG for the current position; other values only play.
	 */
	void playCurrent(int mode){
		if(currentUrl != null){
			
			surfaceView.setVisibility(View.VISIBLE);
		  
			videoPlayer.play(currentUrl);
			
			// Clears the flag that the key and source-failure paths set when they ask for the
			// channel list.
			showChannelList = false;
			handler.removeCallbacks(nextSourceTask);
		    // A source that has not started 10 s after this goes on to the next one, replacing
		    // any earlier pending switch.
		    handler.postDelayed(nextSourceTask, 10000);
		    
		    if(mode == 0){
		    	channelListPanel.loadEpgAsync(groupIndex, channelIndex);
			}
		}
		else
			Toast.makeText(MainActivity.this, "没有片源,请换别的源...", Toast.LENGTH_SHORT).show();	
	}

	
	/**
	 * Reuses the open dialog and changes only its text; after dismissLoading has set the field to
	 * null, the next call builds and shows a new dialog.
	 */
	private void showLoading(String message){
    	if(loadingDialog != null)
    		loadingDialog.setMessage(message);
    	else{
    		loadingDialog = new LoadingDialog(MainActivity.this);
    		loadingDialog.setMessage(message);
    		loadingDialog.show(0);
    	}
    }
    
	/**
	 * Must run before loadRatio and the VideoPlayer constructor in onCreate, because both use
	 * surfaceView.
	 */
	private void initSurface(){
		surfaceView = (SurfaceView)findViewById(R.id.mSurfaceView1); 
	    surfaceView.getHolder().addCallback(new SurfaceCallback(MainActivity.this));  
	}
	
	//0:减小，1：增加。2：直接指定频道
	private void changeChannel(int mode){
		// A new channel starts with a fresh retry count, so switchSource can try all of its
		// sources again.
		retryCount = 0;
		if (mode == 0){
			if("NORTHSTAR".equals("SOUTHWIND")) {
				if (channelNumber > 1) {
					channelNumber--;
					channelIndex--;
					
				} else {
					if(channelGroups.size() > 0) {
						groupIndex = 0;
						channelIndex = channelGroups.get(groupIndex).getItems().size() - 1;
						channelNumber = Integer.parseInt(channelGroups.get(groupIndex).getItems().get(channelIndex).number);
					}

				}
			}
			else{
				// Going down either steps back one place, or from number 1 wraps to the last
				// non-empty group, searching backwards. With group sizes [3, 0], group 1 is
				// skipped and the last item of group 0 (index 2) is chosen, its number taken from
				// the item.
				if (channelNumber > 1) {
					channelNumber--;
					channelIndex--;
				}
				else{
					groupIndex = channelGroups.size() - 1;
					int i = 0;
					while(i < channelGroups.size()){
						if(channelGroups.get(groupIndex).getItems().size() > 0){
							channelIndex = channelGroups.get(groupIndex).getItems().size() - 1;
							// The channel number comes from the item's number field, so it must parse as
							// an int or parseInt throws.
							channelNumber = Integer.parseInt(channelGroups.get(groupIndex).getItems().get(channelIndex).number);
							break;
						}else{
							groupIndex--;
							i++;
						}
					}

				}
			}
		}else if(mode==1){
			// At the end of a group, move to the first channel of the next non-empty group,
			// wrapping to group 0. The loop stops after one pass even if every group is empty.
			// With no current group (-1) the number steps on, as it does going down.
			if (groupIndex >= 0 && channelIndex >= channelGroups.get(groupIndex).getItems().size() - 1) {
				////没有频道了,跳到下一个列表
				int i = 0;
				while(i < channelGroups.size()){
					groupIndex++;
					if(groupIndex >= channelGroups.size())
						groupIndex = 0;
					
					if(channelGroups.get(groupIndex).getItems().size() > 0){
						channelIndex = 0;
						channelNumber = Integer.parseInt(channelGroups.get(groupIndex).getItems().get(channelIndex).number);
						break;
					}else{
						i++;
					}
					
				}
			} 
			else {
				channelIndex++;
				channelNumber++;
			} 
		}
		
		 // Maps the flat number back to a group and an index by subtracting each group's size.
		 // With groups of 5 and 4 items, number 7 passes group 0 (7 > 5), becomes 2 and lands on
		 // group 1, index 1. A group whose item list is null is passed over without subtracting.
		 int cnum = channelNumber;
		     if(channelGroups != null){
		    	 for (int j = 0; j < channelGroups.size(); j++) { 
		    		 if(channelGroups.get(j).getItems() != null){
		    			 if (cnum<=channelGroups.get(j).getItems().size()) {
			    			 channelIndex = cnum-1; 
			    		     groupIndex = j;
				    		 // Both branches play the first URL and reset sourceIndex; only
				    		 // enabled groups also record the item's pinyin as currentSourceId.
				    		 if (channelGroups.get(j).isEnabled()) {
								currentSourceId = channelGroups.get(j).getItems().get(cnum-1).pinyin;
							    currentUrl = channelGroups.get(j).getItems().get(cnum-1).urls[0];
							    sourceIndex = 0;
							    // When the first URL is null, the record saved for this channel is
							    // set back to source 0.
							    if (currentUrl == null) {
							    	currentUrl = channelGroups.get(j).getItems().get(cnum-1).urls[0];
							    	sourceIndex = 0;
							    	channelDatabase.saveRecordSource(currentSourceId, "0");
							    }
								}else {
									 currentUrl = channelGroups.get(j).getItems().get(cnum-1).urls[0];
								     sourceIndex = 0;
								}
				    		 
								// The interval since the previous change is only printed.
								long l = System.currentTimeMillis() - lastSwitchTime;
								System.out.println(" XXXXXXXX===intval  "+l);
								lastSwitchTime = System.currentTimeMillis();
								
								// Playing waits 500 ms; each new change cancels the pending one.
								handler.removeCallbacks(channelSwitchTask);
								handler.postDelayed(channelSwitchTask, 500);
								
								// The label reads "name   1/3" for the first of three sources.
								channelNameView.setText(channelGroups.get(j).getItems().get(cnum-1).name+"   "+(sourceIndex+1)+"/"+channelGroups.get(j).getItems().get(cnum-1).urls.length);
							      sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
							      
								// Stops at the first group that holds the number; a number above
								// the total matches no group, so nothing is labelled or played.
								return;
							}
			    			 cnum = cnum - channelGroups.get(j).getItems().size();
			    		 }
		    		 }
		      }
	}
	
	/**
	 * Must run after onCreate has assigned prefs. An empty saved URL falls back to
	 * playFirstChannel. Otherwise the saved URL plays through playUrlDelayed, and the saved number
	 * is mapped to a group and an index with the same subtraction walk. When channelGroups is null
	 * both indexes become 0.
	 */
	final void restoreLastChannel() {
		//////////回看上次播放频道////////////
	    savedUrl = prefs.getString("url","");  
	    channelNumber = prefs.getInt("channelnum", 1);
	    if (savedUrl.equals("")) {
	    	//////////播放第一个////////////
	    	playFirstChannel();
		}else{
			playUrlDelayed(savedUrl);
			
		     int cnum = channelNumber;
		     if(channelGroups != null){
		    	 for (int j = 0; j < channelGroups.size(); j++) { 
		    		 if(channelGroups.get(j).getItems() != null){
		    			 if (cnum<=channelGroups.get(j).getItems().size()) {
		    				channelIndex = cnum-1; 
			    		     groupIndex = j;
				    		 
				    		 break;
							}
			    			 cnum = cnum - channelGroups.get(j).getItems().size();
			    		 }
		    		 }
		    	 
		      }else {//不能放视频
		    	groupIndex = 0;
		    	channelIndex = 0;
		      }
		}
	}
	
	/**
	 * Numbers outside 1..channelCount are ignored. Mode 2 in changeChannel skips both step
	 * branches and only maps channelNumber to a position and plays it.
	 */
	final void selectChannel(int i) {
		   
			if ((i>0)&& (i<=channelCount)) {
			         
			         setChannelNumber(i);
			         
			         changeChannel(2);
			         
			       }
			}
	
	/**
	 * Sets the position, label and URL directly and posts the label and play codes without the 500
	 * ms delay used by changeChannel.
	 */
	private void playFirstChannel() {
		if (channelGroups != null && channelGroups.size() > 0) {
			// If group 0 has more than two channels it starts at index 2, otherwise at index 0; an
			// empty group 0 plays nothing.
			if(channelGroups.get(0).getItems() != null && channelGroups.get(0).getItems().size() > 2){
				currentUrl = channelGroups.get(0).getItems().get(2).urls[0];
				sourceIndex = 0;
				groupIndex = 0;
				channelIndex = 2;
				channelNumber = Integer.parseInt(channelGroups.get(0).getItems().get(2).number);
			
				channelNameView.setText(channelGroups.get(0).getItems().get(2).name+"   "+(sourceIndex+1)+"/"+channelGroups.get(0).getItems().get(2).urls.length);
				sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
				sendMessage(MessageType.MESSAGE_PLAY.ordinal());
			}else if(channelGroups.get(0).getItems().size() > 0){
				currentUrl = channelGroups.get(0).getItems().get(0).urls[0];
				sourceIndex = 0;
				groupIndex = 0;
				channelIndex = 0;
				channelNumber = Integer.parseInt(channelGroups.get(0).getItems().get(0).number);
			
				channelNameView.setText(channelGroups.get(0).getItems().get(0).name+"   "+(sourceIndex+1)+"/"+channelGroups.get(0).getItems().get(0).urls.length);
				sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
				sendMessage(MessageType.MESSAGE_PLAY.ordinal());
			}
			
		}
	}
	
	/**
	 * Sets only groupIndex inside the loop; channelIndex comes from what is left of the number.
	 * With groups of 5 and 4 and number 12, cnum goes 12, 7, 3, no group matches, groupIndex keeps
	 * its old value and channelIndex becomes 2.
	 */
	private void setChannelNumber(int i) {
		   channelNumber = i;
		   int cnum = channelNumber;
		   			if(channelGroups != null){
				     for (int j = 0; j < channelGroups.size(); j++) { 
				    	 if(channelGroups.get(j).getItems() != null){
				    		if (cnum<=channelGroups.get(j).getItems().size()) {
				    		     groupIndex = j;
								break;
							}
				    		cnum = cnum - channelGroups.get(j).getItems().size();
				    	 }
				     }
		         }
		   // A number of 0 gives index 0 rather than -1.
		   channelIndex = (cnum>0)?(cnum-1):cnum;
		 }
	
	private void showControlPanel(){
		// The menu shows the current channel, so without one it does not open.
		if(groupIndex < 0 || channelIndex < 0) return;
		// A new, unattached View is handed to showMenu on every call.
		View view = new View(this);
		
		controlPanel.showMenu(view);
		
		// The menu hides itself after 10 s unless hideControlPanel runs first.
		handler.removeCallbacks(hideControlTask);
		handler.postDelayed(hideControlTask, 10000);
	}
	
	/**
	 * Cycles 0 (16:9), 1 (4:3), 2 (fill), back to 0, then resizes the surface and saves the mode.
	 */
	private synchronized void toggleRatio() {
		ratioMode = ratioMode + 1;
		ratioMode = ratioMode%3;
		applyAspectRatio();
	}

	public synchronized void onLayoutChanged(int format, int width) {
	}
	
	/**
	 * The code travels in arg1 and what is always 0, and callers pass MessageType ordinals, so
	 * reordering MessageType changes every code. Callers on any thread reach the handler's looper
	 * this way.
	 */
	public synchronized void sendMessage(int i){
		Message msg = new Message();
		msg.setTarget(handler);
		msg.what = 0;
		msg.arg1 = i;
		msg.sendToTarget();
	}
	

	
	/**
	 * True only when the file's canonical path starts with ICON_DIR's canonical path plus a
	 * separator; any IOException gives false.
	 */
	private static boolean isInsideIconDir(File f) {
		try {
			String base = new File(ICON_DIR).getCanonicalPath() + File.separator;
			return f.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Does blocking HTTP and file I/O, so it belongs on a background thread. When the cache holds
	 * more than 1000 entries, all of them are deleted first. Then each logo without a cached file
	 * is downloaded with its own client. Any exception is swallowed, so one failed icon does not
	 * stop the rest.
	 */
	final void cacheIcons(){
		//临时处理，如果显示图标文件超过 1000des清理
		File file = new File(ICON_DIR);
		   if(file.exists())
		   {
			    File[] list = file.listFiles();
			    if(list.length > 1000){
			    	for(int i=0; i<list.length; i++){
			    		list[i].delete();
			    	}
			    }
		   }
		  
		if(channelGroups != null){
			for(int j=0; j<channelGroups.size(); j++){
				if(channelGroups.get(j).getItems() != null && channelGroups.get(j).getItems().size() > 0)
				{ 
					for(int k=0; k<channelGroups.get(j).getItems().size(); k++){
					   // The item's logo field is both the download URL and the cache file name, with
					   // ".jpg" appended.
					   if(!new File(ICON_DIR+channelGroups.get(j).getItems().get(k).logo+".jpg").exists()){
						   String url = channelGroups.get(j).getItems().get(k).logo;
						   try{
							  // Skips a logo whose file path, after resolving "..", would fall
							  // outside ICON_DIR.
							  if(url != null && isInsideIconDir(new File(ICON_DIR + url + ".jpg"))){ 
							   HttpGet httpGet=new HttpGet(channelGroups.get(j).getItems().get(k).logo);
							   HttpClient httpClient=new DefaultHttpClient();
							   HttpResponse response;
							try {
								response = httpClient.execute(httpGet);
								if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK) {
									 // 获得连接
									  InputStream is = response.getEntity().getContent();
									  File f = new File(ICON_DIR
									    + channelGroups.get(j).getItems().get(k).logo
									    + ".jpg");
									  // The logo text can contain '/', so the file may sit in
									  // nested folders that must exist before it is created.
									  f.getParentFile().mkdirs();
									  f.createNewFile();
									  // The output stream closes when the try block ends, even if
									  // a read fails.
									  try (FileOutputStream fos = new FileOutputStream(f)) {
									  byte[] buf = new byte[1024];
									  int i = -1;
									  while ((i = is.read(buf)) != -1) {
									   fos.write(buf, 0, i);
									  }
									  // 关闭
									  is.close();
									  fos.flush();
									  }
									}
							} catch (ClientProtocolException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								// Closes the connection, and with it the icon's stream on an error.
								httpClient.getConnectionManager().shutdown();
							}
						   }
						   }catch(Exception e){
							   
						   }
					   }
						   
					}
					
				} 
			}
		}
	}
	
	
	

	@Override 
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//////////初始化全屏显示////////////
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();

        // These sizes drive applyAspectRatio and the touch thresholds, so they are read before
        // loadRatio runs.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
		
		// The platform needs requestWindowFeature before setContentView, and the findViewById
		// calls below need the layout in place.
		setContentView(R.layout.activity_main);
		
		// Without a network only the error dialog appears; the rest of onCreate, including the
		// loader thread, still runs.
		if(NetworkUtils.isNetworkAvailable(this))
			showLoading("北星直播 加载中...");
		else
			NetworkUtils.showNetworkErrorDialog(this);
		
		// Starts empty, so code that reads it before loading ends sees no groups rather than null.
		channelGroups = new ArrayList(); 
		initSurface();
		
		channelNameView = (TextView)findViewById(R.id.channelname);
		numberKeyView = (TextView)findViewById(R.id.numberkey);
		
		loadRatio();
		destroyed = false;

		  
		// Needs the surfaceView created by initSurface.
		videoPlayer = new VideoPlayer(surfaceView, this);
		channelListPanel = new ChannelPopupManager(this, screenWidth, screenHeight);
		
		new Thread(new WaitPlayerTask(this)).start();
		
		controlPanel = new OptionMenuPopup(this, screenWidth, screenHeight);
		loaderState = new LoaderState();
		 
		dummyView = new View(this);
		
		localPlaylistManager = new LocalPlaylistManager(this);

		channelDatabase = new ChannelDatabase(this);
			
		if("NORTHSTAR".equals("SOUTHWIND"))
			channelListUrl =ServerUrls.buildUrl("tvmedia/tv_southwind.php");
		else{
			if("NORTHSTAR".equals("NORTHSTAR"))
			    channelListUrl = CodecUtils.decodeString("0HCLyaRcDov2ltcy5ibHVlYmVycnktdGVrLmNvbS9ibHVtZWRpYS90di90b5YXI=");
			else
				channelListUrl =ServerUrls.buildUrl("tvmedia/tv_jsonv2.php");
		}
		
		// The channel list loads on its own thread and is passed the favorites read from
		// channelDatabase, so channelDatabase must exist before this line.
		new Thread(new ChannelListLoader(MainActivity.this, channelListUrl, channelDatabase.getFavorites())).start();
		
		settingsStore = new SettingsStore(this);
		
		deviceManager=new DeviceManager(this, settingsStore);
		
		// prefs and prefsEditor are assigned only here, so saveUrl and restoreLastChannel must not
		// run before this point.
		prefs = getSharedPreferences("test", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		
		favIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fav);
	}

	@Override 
	protected void onDestroy(){
		
		// Both pending Runnables are removed before the player is stopped and released.
		handler.removeCallbacks(nextSourceTask);
		// A channel change in its last 500 ms would otherwise play on the released player.
		handler.removeCallbacks(channelSwitchTask);
		
		// Set before the player is stopped and the shared objects are closed.
		destroyed = true;
		if(videoPlayer != null){
			videoPlayer.stop();
			videoPlayer = null;
		}
		
		dismissLoading();
		
		if(channelListPanel != null){
			channelListPanel.stopHideTimer();
			channelListPanel = null;
		}
		
		stopped = true;
		
		if(deviceManager != null){
			deviceManager.close();
			deviceManager = null;
		}
		
		if(channelDatabase != null){
			channelDatabase.close();
			channelDatabase = null;
		}
		
		super.onDestroy();
		
		Log.e("main","onDestroy");
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE); 
		// Asks the system to kill the package's background processes once the activity is
		// destroyed.
		am.killBackgroundProcesses(getPackageName());
	}
	
	/**
	 * Hides the dialog and clears the field, so the next showLoading builds a new one.
	 */
	final void dismissLoading(){
    	if(loadingDialog != null){
    		loadingDialog.hide();
    		loadingDialog = null;
    	}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Every key except the early returns on Back is also passed to super. For a second Back
	    // within 2 s, finish() runs and super still receives the key.
	    boolean r = true;
	    
	    switch(keyCode){
	    case KeyEvent.KEYCODE_MENU :
	    	showControlPanel();
	    	break;
	    case KeyEvent.KEYCODE_DPAD_LEFT :
	    	// The arrow keys reset the count before switchSource raises it to 1, so a manual
	    	// switch is never blocked by earlier automatic retries.
	    	retryCount = 0;
        	switchSource(0);
	        break;
	    case KeyEvent.KEYCODE_DPAD_RIGHT :
	    	retryCount = 0;
        	switchSource(1);
	        break;
	    case KeyEvent.KEYCODE_DPAD_DOWN :
	    	changeChannel(0);
	        break;
	    case KeyEvent.KEYCODE_DPAD_UP :
	    	changeChannel(1);
	        break;
	    case KeyEvent.KEYCODE_DPAD_CENTER :
	    	showChannelList = true;
	    	
	    	sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
	        break;
	      case KeyEvent.KEYCODE_SPACE :
	    	  showChannelList = true;
	    	  sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
	        break;
	      case KeyEvent.KEYCODE_ENTER :
	    	  showChannelList = true;
	    	  sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
	        break;
	    case KeyEvent.KEYCODE_BACK :
	    	
	    	// Back first closes the group popup, then the EPG, and otherwise needs two presses
	    	// within 2000 ms to exit. Closing the EPG also resets exitTime, so another Back within
	    	// 2 s exits.
	    	if(channelListPanel.isGroupPopupShowing()) {
				if(channelListPanel.isGroupPopupShowing()){
					channelListPanel.dismissGroupPopup();
					return r;
				}
			}else {
				
				if(channelListPanel.isEpgShowing()){
					channelListPanel.hideEpg();
					
					exitTime = System.currentTimeMillis();
					return r;
				}
				else { 
					if((System.currentTimeMillis()-exitTime) > 2000){
						Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
						exitTime= System.currentTimeMillis();
						return r;
					}else{
						finish();
					}
				}  
			}
			break;
	    // 0 only appends to a number already being typed; on its own it is ignored.
	    case KeyEvent.KEYCODE_0 :
	    	if(numberKeyActive){
	    		numberInput*=10;
	    		numberKeyView.setText(numberInput+"_");
	    	}
	    	break;
	    // Keys 1 to 9 share one pattern: the first digit starts entry, shows numberKeyView and
	    // starts the timeout thread, and later digits are appended.
	    case KeyEvent.KEYCODE_1 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+1;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 1;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_2 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+2;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 2;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_3 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+3;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 3;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_4 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+4;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 4;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_5 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+5;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 5;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_6 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+6;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 6;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_7 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+7;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 7;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_8 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+8;
	    		numberKeyView.setText(numberInput+"_");
	    	}else{
	    		numberKeyActive = true;
				numberInput = 8;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	    	break;
	    case KeyEvent.KEYCODE_9 :
	    	if(numberKeyActive){
	    		numberInput = numberInput*10+9;
	    		numberKeyView.setText(numberInput+"_");
	    	}
	    	else{
	    		numberKeyActive = true;
				numberInput = 9;
				
				numberKeyView.setText(numberInput+"_");
	    		sendMessage(MessageType.MESSAGE_SHOWNUMBERKEY.ordinal());
			    new Thread(numberKeyTimeoutTask).start();
	    	}
	        break;
	    // Key code 132 (F2) cycles the aspect ratio.
	    case KeyEvent.KEYCODE_F2 :
	    	//切换画面比例
	    	toggleRatio();
	        break;
	    }

	    r = super.onKeyDown(keyCode, event);
	    return r;
	}
	
	@Override
	protected void onPause(){
		// Leaving the screen stops the player and finishes the activity, so pausing always leads
		// on to onDestroy.
		super.onPause();
		
		if(videoPlayer != null){
			videoPlayer.stop();
		}
		dismissLoading();
		
		Log.e("main","onPause");
		
		finish();
	}
	
	@Override
	protected void onStart(){
       stopped = false;
       super.onStart();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {  
				
				// A gesture counts as a tap when the finger moves less than 4% of the width and 4%
				// of the height. On a 1920x1080 screen that is under 76 px across and 43 px down,
				// and a tap opens the channel list. The other gesture branches do nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downX = event.getX();
					downY = event.getY();
				} 
				else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					moveX = event.getX();
					moveY = event.getY();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					upX = event.getX();
					upY = event.getY();
					
					if(Math.abs(downX - upX) < screenWidth*4/100 && Math.abs(upY - downY) < screenHeight*4/100){
						sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
					}
					else if(moveX!=-1 && Math.abs(downX - moveX) < screenWidth*4/100 && Math.abs(moveY - downY) < screenHeight*4/100){
						sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
					}
					else if(moveX!=-1 && (downY>screenHeight*93/100 && (downY-upY)>screenWidth*4/100 && Math.abs(downX - upX) < screenWidth*4/100)){
						//向上拉，暂无操作
					}else if(moveX!=-1 && Math.abs(downX - moveX)>screenWidth*4/100){
						//左右滑动，暂无操作
						if(moveX-downX > screenWidth*4/100){
						}else{
						}
					}else if(moveX!=-1 && Math.abs(downY - moveY)> screenHeight*4/100){
							//上下滑动，暂无操作
							if(moveY-downY > screenHeight*4/100){
							}else{
							}
					}
					// Reset to -1 so the next gesture's moveX != -1 checks can tell whether a MOVE
					// came in.
					downX=-1;
					downY=-1;
					moveX=-1;
					moveY=-1;
					upX=-1;
					upY=-1;
				}
			return true;
	}

	/**
	 * Fits a 16:9 or 4:3 box inside the screen, or fills it in mode 2. At 1920x1080, 16:9 gives
	 * 1920x1080, and 4:3 gives (int)(1080*1.3333) = 1439 wide by 1080. Any other mode leaves the
	 * size as it is but is still saved under "ratio".
	 */
	public void applyAspectRatio() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)surfaceView.getLayoutParams();
		
		if(ratioMode==0){
			// 16:9
			if(screenHeight > screenWidth*0.5625){
				params.width = screenWidth;
				params.height = (int)(screenWidth*0.5625);
			}else{
				params.width = (int)(screenHeight*1.7778);
				params.height = screenHeight;
			}
		}else if(ratioMode==1){
			// 4:3
			if(screenHeight > screenWidth*0.75){
				params.width = screenWidth;
				params.height = (int)(screenWidth*0.75);
			}else{
				params.width = (int)(screenHeight*1.3333);
				params.height = screenHeight;
			}
		}else if(ratioMode==2){
			params.width = screenWidth;
			params.height = screenHeight;
		}
 		surfaceView.setLayoutParams(params);
		surfaceView.invalidate();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ratio", ratioMode).commit();
	}

	/**
	 * Reads the saved mode (0 when none) and applies it at once, so surfaceView and the screen
	 * size must already be set.
	 */
	private void loadRatio() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		this.ratioMode = sp.getInt("ratio", 0);
		
		applyAspectRatio();
	}

	 /**
	  * Resets the retry count and posts MESSAGE_PLAY; playUrlDelayed is the same except for its
	  * code.
	  */
	 public void playUrl(String url){
			currentUrl = url;
			
			retryCount = 0;
			
			sendMessage(MessageType.MESSAGE_PLAY.ordinal());
	  }
	 
	 public void cancelNextSource(){
		 handler.removeCallbacks(nextSourceTask);
	 }
	 
	 /**
	  * Each call raises retryCount. Only changeChannel, playUrl, playUrlDelayed and the arrow keys
	  * reset it, so with 3 URLs two calls switch and the third shows the maintenance text and the
	  * channel list. The same happens at once when the current position is invalid.
	  */
	 public void switchSource(int direction){
		 dismissLoading();
		 if(channelGroups != null && groupIndex >= 0 && groupIndex < channelGroups.size() && channelIndex >= 0 && channelIndex < channelGroups.get(groupIndex).getItems().size()){
			 
		 currentSourceId = channelGroups.get(groupIndex).getItems().get(channelIndex).pinyin;
		 retryCount++;
		 if( retryCount >= channelGroups.get(groupIndex).getItems().get(channelIndex).urls.length){
			 channelNameView.setText("该频道正在维护中,请稍候...");
			   
			 showChannelList = true;
			 
			 sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
		 }else{
			// Direction 1 steps forward and 0 steps back, both wrapping. With 3 sources, index 2 forward
			// becomes 0 and index 0 back becomes 2.
			if(direction==1){
			    sourceIndex++;
			    if(sourceIndex >= channelGroups.get(groupIndex).getItems().get(channelIndex).urls.length)
			    	sourceIndex=0;
			}else if(direction==0){
				sourceIndex--;
				if(sourceIndex < 0)
					sourceIndex=channelGroups.get(groupIndex).getItems().get(channelIndex).urls.length-1;
			}
			currentUrl = channelGroups.get(groupIndex).getItems().get(channelIndex).urls[sourceIndex];
			// For enabled groups the chosen index is saved as text while the database is open.
			if (channelGroups.get(groupIndex).isEnabled()&&!channelDatabase.isClosed()){
		    	
		    	channelDatabase.saveRecordSource(currentSourceId, sourceIndex+"");
		    }
			
			   channelNameView.setText(channelGroups.get(groupIndex).getItems().get(channelIndex).name+"   "+(sourceIndex+1)+"/"+channelGroups.get(groupIndex).getItems().get(channelIndex).urls.length);
			sendMessage(MessageType.MESSAGE_VISIBLETEXT.ordinal());
			sendMessage(MessageType.MESSAGE_PLAY.ordinal());
		 	}
		 }else{
			channelNameView.setText("该频道正在维护中...");
			
			showChannelList = true;
			sendMessage(MessageType.MESSAGE_SHOWCHANNEL_LIST.ordinal());
		 }
		 }
	 
	 /**
	  * Cancels the auto-hide first so it cannot fire after a manual close.
	  */
	 public void hideControlPanel(){
		 handler.removeCallbacks(hideControlTask);
		 controlPanel.dismissMenu();
	 }
	 
	 /**
	  * Only stores the mode; applyAspectRatio must run afterwards to resize the surface and save
	  * it.
	  */
	 public void setRatio(int mode){
		 ratioMode = mode;
	 }
}
