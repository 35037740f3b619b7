/*
 * Starts MainActivity under Robolectric against a local stub server and checks what a viewer first
 * gets. The first test serves no newer version and waits until the stub player plays. It then
 * checks the fullscreen window, the loading dialog's text, the group and channel order, the first
 * stream URL and the hidden channel label. The second test serves an empty channel feed and
 * presses keys to show the app keeps running. Each test sets app, and close() tears it down
 * afterwards.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.lanmeiiptv.bean.Channel;
import com.example.lanmeiiptv.bean.ChannelGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubs.App;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private App app;

    /**
     * Destroys the activity, closes its windows and stops the stub server, which also clears the
     * JVM proxy properties.
     */
    @After
    public void close() {
        app.close();
    }

    @Test
    public void startShowsLoadingThenLoadsTheListAndPlaysTheFirstChannel() throws Exception {
        app = App.start();
        MainActivity activity = app.activity;
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The shadow keeps dialogs that have already been shown, so the loading dialog is still
        // reachable after playback began.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertEquals("北星直播 加载中...", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());

        List<String> labels = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (ChannelGroup group : activity.channelGroups) {
            labels.add(group.getLabel());
            for (Channel channel : group.getItems()) {
                numbers.add(channel.number);
            }
        }
        // Groups come out in feed order, with the favourites and custom groups after the three
        // feed groups.
        assertEquals(List.of("央视频道", "卫视频道", "地方频道", "收藏", "自定义频道"), labels);
        assertEquals(List.of("001", "002", "003", "004", "005", "006", "007", "008", "009", "010"), numbers);
        assertEquals(10, activity.channelCount);

        // The first channel's stream is the one served under /live/, which the stub player treats
        // as playable.
        assertTrue(App.playerUrl().endsWith("/live/cctv5-a.m3u8"));
        assertEquals(ShadowMediaPlayer.State.STARTED, App.playerState());
        assertTrue(app.waitFor(() -> !loading.isShowing(), 2000));
        assertEquals(View.GONE, activity.channelNameView.getVisibility());
    }

    @Test
    public void aFeedWithoutChannelsPlaysNothingAndTheKeysStillWork() throws Exception {
        // Port 0 lets the system pick a free port, and versionCode 1 keeps the update dialog from
        // showing.
        StubServer server = new StubServer(0);
        server.update.setProperty("versionCode", "1");
        server.channels = "{\"live\":[]}";
        app = new App(server);
        // With an empty live list, the custom group ends up at index 1.
        assertTrue(app.waitFor(() -> app.activity.customGroupIndex == 1, 10000));
        app.run(200);
        // OK opens the group popup on the custom group even with no channels to list.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(app.activity.channelListPanel.isGroupPopupShowing());
        assertEquals("自定义频道", app.activity.channelListPanel.groupTitle.getText().toString());
        app.key(KeyEvent.KEYCODE_BACK);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_MENU);
        // MENU opened no option menu, because the focused window has no ratio view.
        assertNull(App.focusedWindow().findViewById(R.id.ratio));
        assertFalse(app.activity.isFinishing());
    }
}
