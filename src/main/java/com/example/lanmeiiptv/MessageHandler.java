/*
 * Dispatches MainActivity's UI work on the handler's thread. Senders post messages with what 0 and
 * a MessageType ordinal in arg1. Cases show or hide views (surface, number-key display, channel
 * name), drive the channel list panel, pass update steps to settingsStore, and start playback or
 * switch sources. MESSAGE_FINISH_CHANNELJSON runs the steps that follow a ready channel list:
 * restore the last channel, handle live.txt, then cache icons on a new thread.
 */
package com.example.lanmeiiptv;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.List;

class MessageHandler extends Handler {
         final MainActivity activity;

        MessageHandler(MainActivity mainActivity) {
                activity = mainActivity;
        }

        @Override
        public void handleMessage(Message msg) {
                // Messages with any other what value are ignored.
                if(msg.what == 0) {
                    // Senders put ordinal() in arg1, so both sides rely on the same enum order; an
                    // ordinal out of range throws ArrayIndexOutOfBoundsException.
                    MessageType type = MessageType.values()[msg.arg1];
                        switch(type) {
                	        case MESSAGE_RESET_SOURCE:
                                if(activity.surfaceView != null)
                                    activity.surfaceView.setVisibility(View.GONE);
                                break;
                        case MESSAGE_NEXT_SOURCE:
                                activity.switchSource(1);
                                break;
                        case MESSAGE_SHOWCHANNEL_LIST:
                                // The popup needs at least one group, so a request with a null or
                                // empty list is dropped.
                                if(activity.channelGroups != null && activity.channelGroups.size() > 0){
                                	activity.channelListPanel.showGroupPopup(activity.dummyView,activity.groupIndex, activity.channelIndex);
                                }
                                break;
                        case MESSAGE_DISOPUP:
                                if(activity.channelListPanel != null)
                                    activity.channelListPanel.dismissAll();                             
                                break;
                        case MESSAGE_REGISTER_SOURCE:
                                // Posted by PlayerPreparedListener once a source has started,
                                // which saves activity.currentUrl.
                                activity.saveUrl(activity.currentUrl);
                                break;
                        case MESSAGE_APP_DOWNLOAD_INFO_START:
                                activity.settingsStore.startDownloadInfo();
                                break;
                        case MESSAGE_APP_DOWNLOAD_APK_FINISH:
                                activity.settingsStore.finishApkDownload();
                                break;
                        case MESSAGE_APP_UPDATE_INFO_FINISH:
                                activity.settingsStore.finishUpdateInfo();
                                break;
                        case MESSAGE_APP_START_NORMAL_UPGRADE:
                                activity.settingsStore.normalUpgrade();
                                break;
                        case MESSAGE_APP_START_FORCE_UPGRADE:
                                activity.settingsStore.forceUpgrade();
                                break;
                    case MESSAGE_PLAY_1:
                                // MESSAGE_PLAY_1 and MESSAGE_PLAY differ only in the argument
                                // given to playCurrent: 1 here, 0 below.
                                activity.playCurrent(1);
                        break;
                        case MESSAGE_CLOSENUMBERKEY:
                                // Checking the current visibility first makes a repeated hide or
                                // show request a no-op.
                                if(activity.numberKeyView.getVisibility() == View.VISIBLE)
                                    activity.numberKeyView.setVisibility(View.GONE);
                                break;
                        case MESSAGE_SHOWNUMBERKEY:
                                if(activity.numberKeyView.getVisibility() == View.GONE)
                                     activity.numberKeyView.setVisibility(View.VISIBLE);
                                break;
                        case MESSAGE_NUMBERKEY:
                                // Posted by DelayedResetTask when number entry ends; selects the
                                // channel for the digits collected in numberInput.
                                activity.selectChannel(activity.numberInput);
                                break;
                        case MESSAGE_GONETEXT:
                                // PlayerPreparedListener posts this once playback has started.
                                if(activity.channelNameView.getVisibility() == View.VISIBLE)
                                       activity.channelNameView.setVisibility(View.GONE);
                                break;
                        case MESSAGE_VISIBLETEXT:
                                if(activity.channelNameView.getVisibility() == View.GONE)
                                   activity.channelNameView.setVisibility(View.VISIBLE);
                                break;
                        case MESSAGE_SHOW_EPG:
                                // The raw cast is unchecked; a non-List obj throws
                                // ClassCastException.
                                List obj = (List)msg.obj;
                                // A guide that arrives after onDestroy finds no panel and is dropped.
                                if(activity.channelListPanel != null)
                                    activity.channelListPanel.showEpg(activity.dummyView, obj);
                                break;
                        case MESSAGE_PLAY:
                               // Posted by PlayDelayTask.
                               activity.playCurrent(0);
                                break;
                        case MESSAGE_FINISH_CHANNELJSON:
                               // The order is: restore the last channel, then the two live.txt
                               // calls on localPlaylistManager, both on this thread with IPTV_DIR
                               // and channelCount. Icon caching starts last on its own thread.
                               activity.restoreLastChannel();
                               activity.localPlaylistManager.copyFile(MainActivity.IPTV_DIR, "live.txt");
                           activity.localPlaylistManager.loadChannels(MainActivity.IPTV_DIR, "live.txt",activity.channelCount);
                               new Thread(activity.cacheIconsTask).start();
                                break;
                        default:
                                break;
                        }
                }
        }
}
