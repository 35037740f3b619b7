/*
 * Builds and drives the channel-list popup and the programme-guide popup shown over the player.
 * showGroupPopup picks a non-empty group, fills the list through a ChannelAdapter and attaches the
 * listener classes, which read and write this object's package-level fields (groupIndex,
 * channelCount, lastSelected, suppressScroll, countdown) directly. A one-second timer started in
 * the constructor counts countdown down while either popup is up and sends the activity
 * MESSAGE_DISOPUP once it goes negative. Guide data is loaded on a background thread by
 * EpgLoadTask, which caches the last schedule here; showEpg displays such a list and hides it
 * after eight seconds.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solvefen.SourceConfig;
import com.obrolix.TvGuideFetcher;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class ChannelPopupManager
{
    ListView groupList;
    PopupWindow groupPopup;
    private View groupView;
    PopupWindow epgPopup;
    private View epgView;
    private TextView epgChannelNum;
    private TextView epgChannelName;
    private TextView epgChannelTime;
    private TextView epgCurrentProgramme;
    private TextView epgNextProgramme;
    private ImageView arrowLeft;
    private ImageView arrowRight;
    private ImageView adImage;
    private TextView qqQunTip;
    TextView groupTitle;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ChannelAdapter channelAdapter = null;
    TvGuideFetcher fetcher = null;
    /**
     * Group and item of the schedule held in epgData; -1 means nothing is cached, so the first
     * load always fetches.
     */
    int cachedGroup = -1;
    int cachedItem = -1;
    List epgData;
    /**
     * Group currently shown in the list popup, which can differ from the activity's own groupIndex
     * of the channel being played.
     */
    int groupIndex;
    /**
     * Number of channels in the shown group; the up and down keys use it to wrap between the first
     * and last row.
     */
    int channelCount = 0;
    private View anchorView = null;
    MainActivity mainActivity;
    /**
     * When true, refreshChannelList keeps the current list position instead of jumping to the top.
     */
    boolean suppressScroll = false;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future pendingLoad = null;
    /**
     * One shared instance, so removeCallbacks in showEpg and hideEpg can cancel an earlier pending
     * hide.
     */
    Runnable hideEpgTask = new EpgHideTask(this);
    /**
     * Row reported at the previous up or down key; -2 matches no row, so the first press after a
     * group change is never taken as a stalled move.
     */
    int lastSelected = 0;
    private long lastUpdateTime = 0;
    private List pendingList = null;
    private Timer hideTimer = null;
    private AutoHideTask hideTask;
    /**
     * Ticks of the one-second timer before the popups close: starting at 25, countdown goes below
     * zero on the 26th tick while a popup shows.
     */
    final int defaultCountdown = 25;
    int countdown = defaultCountdown;
    /**
     * Held for each whole EpgLoadTask run, so only one load at a time reads or writes epgData and
     * the cache indices.
     */
    final ReentrantLock epgLock = new ReentrantLock();

    public ChannelPopupManager(MainActivity mainActivity, int screenWidth, int screenHeight)
    {
        this.mainActivity = mainActivity;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.fetcher = TvGuideFetcher.getInstance();
        // The timer runs for the life of this object; AutoHideTask only counts down while a popup
        // is showing.
        startHideTimer();
    }

    final void refreshChannelList()
    {
        this.channelAdapter.updateItems(this.mainActivity.channelGroups.get(this.groupIndex).getItems(), this.mainActivity.channelGroups.get(this.groupIndex).isEnabled());
        this.channelAdapter.notifyDataSetChanged();
        if (!this.suppressScroll) {
            this.groupList.setSelection(0);
        }
    }

    public void loadEpgAsync(int group, int item)
    {
        // Each request gets its own thread; EpgLoadTask drops the request if the activity has
        // moved to another channel by then.
        new Thread(new EpgLoadTask(this, group, item)).start();
    }

    public void showGroupPopup(View anchor, int groupIdx, int channelIdx)
    {
        this.groupIndex = groupIdx;
        this.anchorView = anchor;
        // Reset so the auto-hide countdown restarts from 25 each time the popup opens.
        this.countdown = this.defaultCountdown;
        this.lastSelected = -2;
        this.suppressScroll = true;
        // Views and the PopupWindow are created once and reused on later calls; only the list
        // contents are rebuilt each time.
        if (this.groupPopup == null)
        {
            LayoutInflater inflater = (LayoutInflater)this.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.groupView = inflater.inflate(R.layout.group_list, null);
            this.groupList = ((ListView)this.groupView.findViewById(R.id.lvGroup));
            this.groupTitle = ((TextView)this.groupView.findViewById(R.id.textview));
            this.arrowLeft = ((ImageView)this.groupView.findViewById(R.id.arrow_left));
            this.arrowRight = ((ImageView)this.groupView.findViewById(R.id.arrow_right));
            if (SourceConfig.isStandardBuild()) {

                // The ad image is read from the app's files directory; BitmapLoader returns null
                // when the file is absent, leaving the view without an image.
                Bitmap adBitmap = BitmapLoader.decodeFile(mainActivity.getFilesDir().getAbsolutePath()+File.separator+"/beifen/ad.png");
                this.adImage = ((ImageView)this.groupView.findViewById(R.id.iv_AD));
                this.adImage.setVisibility(View.VISIBLE);
                this.adImage.setImageBitmap(adBitmap);
            }
            this.arrowLeft.setOnClickListener(new PrevGroupClickListener(this));
            this.arrowRight.setOnClickListener(new NextGroupClickListener(this));
            // Size is a fraction of the screen, e.g. 1280x720 gives 414x674 pixels.
            this.groupPopup = new PopupWindow(this.groupView, (int)(this.screenWidth * 0.32375D), (int)(this.screenHeight * 0.9363D));
        }
        // Walk backwards (wrapping around) to the nearest group that has channels
        for (int i = 0; i < this.mainActivity.channelGroups.size(); i++)
        {
            if (this.groupIndex < 0) {
                this.groupIndex = (this.mainActivity.channelGroups.size() - 1);
            }
            if (this.mainActivity.channelGroups.get(this.groupIndex).getItems().size() > 0) {
                break;
            }
            this.groupIndex -= 1;
            // A skipped group means the requested channel belongs to another group, so selection
            // falls back to its first row; e.g. sizes [3,0,0] starting at 2 stop at 0 with
            // channelIdx 0.
            channelIdx = 0;
        }
        // With every group empty the walk can end one past group 0; that wraps too.
        if (this.groupIndex < 0) {
            this.groupIndex = (this.mainActivity.channelGroups.size() - 1);
        }
        this.channelAdapter = new ChannelAdapter(this.mainActivity, this.mainActivity.channelGroups.get(this.groupIndex).getItems(), this.mainActivity.channelGroups.get(this.groupIndex).isEnabled());
        this.channelCount = this.mainActivity.channelGroups.get(this.groupIndex).getItems().size();
        this.groupList.setAdapter(this.channelAdapter);
        this.channelAdapter.notifyDataSetChanged();
        this.groupPopup.setFocusable(true);
        // An out-of-range channel index leaves the list's default selection.
        if (channelIdx < this.mainActivity.channelGroups.get(this.groupIndex).getItems().size()) {
            this.groupList.setSelection(channelIdx);
        }
        this.groupPopup.setOutsideTouchable(true);
        // Offsets also scale with the screen: 1280x720 gives 6 and 39 pixels.
        this.groupPopup.showAsDropDown(anchor, (int)(this.screenWidth * 0.0048D), (int)(this.screenHeight * 0.05457D));
        // Touching the popup content closes it; list clicks and keys go to the two listeners set
        // below.
        this.groupPopup.getContentView().setOnTouchListener(new GroupPopupTouchListener(this));
        if (this.mainActivity.channelGroups.get(this.groupIndex).getLabel() != null) {
            this.groupTitle.setText(this.mainActivity.channelGroups.get(this.groupIndex).getLabel());
        }
        this.groupList.setOnItemClickListener(new GroupItemClickListener(this));
        this.groupList.setOnKeyListener(new GroupKeyListener(this));
    }

    /**
     * epgInfo is read as [number, name, current programme, next programme], the order EpgLoadTask
     * builds; a shorter list leaves the remaining fields with their earlier text.
     */
    public void showEpg(View anchor, List epgInfo)
    {
        if (this.epgPopup == null)
        {
            LayoutInflater inflater = (LayoutInflater)this.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.epgView = inflater.inflate(R.layout.epg_show, null);
            this.epgChannelNum = ((TextView)this.epgView.findViewById(R.id.channelnum));
            this.epgChannelName = ((TextView)this.epgView.findViewById(R.id.channelname));
            this.epgChannelTime = ((TextView)this.epgView.findViewById(R.id.channeltime));
            this.epgCurrentProgramme = ((TextView)this.epgView.findViewById(R.id.prechannel));
            this.epgNextProgramme = ((TextView)this.epgView.findViewById(R.id.nextchannel));
            if (SourceConfig.isStandardBuild()) {
                this.qqQunTip = ((TextView)this.epgView.findViewById(R.id.qq_qun_tip));
                qqQunTip.setVisibility(View.VISIBLE);
            }
            this.epgPopup = new PopupWindow(this.epgView, 880, 148);
        }
        if (epgInfo != null)
        {
            if (epgInfo.size() > 0) {
                this.epgChannelNum.setText((CharSequence)epgInfo.get(0));
            }
            if (epgInfo.size() > 1) {
                this.epgChannelName.setText((CharSequence)epgInfo.get(1));
            }
            if (epgInfo.size() > 2) {
                this.epgCurrentProgramme.setText((CharSequence)epgInfo.get(2));
            }
            if (epgInfo.size() > 3) {
                this.epgNextProgramme.setText((CharSequence)epgInfo.get(3));
            }
        }
        // Skipped once the activity reports itself destroyed; exceptions from showing the popup
        // are ignored.
        if (!this.mainActivity.destroyed) {
            try
            {
                this.epgPopup.showAsDropDown(anchor, 163, 540);
                // Removing before posting restarts the eight-second hide, so each new guide stays
                // up its full time.
                this.mainActivity.handler.removeCallbacks(this.hideEpgTask);
                this.mainActivity.handler.postDelayed(this.hideEpgTask, 8000L);
            }
            catch (Exception ignored)
            {
            }
        }
    }

    public boolean isGroupPopupShowing()
    {
        return this.groupPopup != null ? this.groupPopup.isShowing() : false;
    }

    public void dismissGroupPopup()
    {
        if (this.groupPopup != null) {
            if (this.groupPopup.isShowing())
            {
                this.groupPopup.dismiss();

            }
        }
    }

    public boolean isEpgShowing()
    {
        return (this.epgPopup != null) && (this.epgPopup.isShowing());
    }

    public void hideEpg()
    {
        this.mainActivity.handler.removeCallbacks(this.hideEpgTask);
        if ((this.epgPopup != null) && (this.epgPopup.isShowing())) {
            try
            {
                this.epgPopup.dismiss();
            }
            catch (Exception ignored) {}
        }
    }

    public void dismissAll()
    {
        if ((this.groupPopup != null) && (this.groupPopup.isShowing())) {
            this.groupPopup.dismiss();
        }
        if ((this.epgPopup != null) && (this.epgPopup.isShowing())) {
            this.epgPopup.dismiss();
        }
    }

    /**
     * Replaces any running timer and task, so calling it twice still leaves a single one-second
     * tick, the first fired at once.
     */
    public void startHideTimer()
    {
        if (this.hideTask != null)
        {
            this.hideTask.cancel();
            this.hideTask = null;
        }
        if (this.hideTimer != null)
        {
            this.hideTimer.purge();
            this.hideTimer.cancel();
            this.hideTimer = null;
        }
        this.hideTimer = new Timer();
        this.hideTask = new AutoHideTask(this);
        this.hideTimer.schedule(this.hideTask, 0L, 1000L);
    }

    /**
     * Stops the tick without closing any popup; startHideTimer must run again for auto-hide to
     * work.
     */
    public void stopHideTimer()
    {
        if (this.hideTask != null)
        {
            this.hideTask.cancel();
            this.hideTask = null;
        }
        if (this.hideTimer != null)
        {
            this.hideTimer.purge();
            this.hideTimer.cancel();
            this.hideTimer = null;
        }
    }

}
