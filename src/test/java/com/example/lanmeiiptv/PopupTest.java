/*
 * Robolectric tests of ChannelPopupManager. They cover the list opened with centre, group changes
 * by key and arrow click, choosing a channel from the list, and its self-close after 25 s. They
 * also cover the banner's current and next programmes, its hiding after 8 s, and a guide result
 * that arrives after the activity is destroyed. panel is taken from the activity in @Before and
 * used by the helpers.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.priberio.update.RegexUtils;

import stubs.App;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private App app;
    private ChannelPopupManager panel;

    @Before
    public void start() throws Exception {
        app = App.start();
        panel = app.activity.channelListPanel;
    }

    @After
    public void close() {
        app.close();
    }

    private String title() {
        return panel.groupTitle.getText().toString();
    }

    private String banner(int id) {
        return ((TextView) panel.epgPopup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void okOpensTheListOnThePlayingChannelWithTheAdImage() {
        // Centre opens the list on the playing channel's group, at CCTV-5's row, index 2.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(panel.isGroupPopupShowing());
        assertEquals("央视频道", title());
        assertEquals(2, panel.groupList.getSelectedItemPosition());
        ImageView ad = panel.groupPopup.getContentView().findViewById(R.id.iv_AD);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertNotNull(ad.getDrawable());
        // The CCTV group has four rows, so three ups go 2, 1, 0 and wrap to 3.
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(3, panel.groupList.getSelectedItemPosition());
        app.key(KeyEvent.KEYCODE_BACK);
        assertFalse(panel.isGroupPopupShowing());
    }

    @Test
    public void groupChangesSkipEmptyGroupsAndWrap() {
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Left wraps from the CCTV group to the last non-empty group, skipping the empty ones, and
        // right comes back. The arrow clicks act like the keys.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("地方频道", title());
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("央视频道", title());
        panel.groupPopup.getContentView().findViewById(R.id.arrow_right).performClick();
        assertEquals("卫视频道", title());
        panel.groupPopup.getContentView().findViewById(R.id.arrow_left).performClick();
        assertEquals("央视频道", title());
    }

    @Test
    public void aClickPlaysThatChannelAndATouchCloses() {
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Position 1 is the satellite group's second channel, number 6. Clicking it closes the
        // list, switches playback and shows 006 on the banner.
        panel.groupList.performItemClick(null, 1, 1);
        assertFalse(panel.isGroupPopupShowing());
        assertEquals("浙江卫视    1/1", app.activity.channelNameView.getText().toString());
        assertEquals(6, app.activity.channelNumber);
        assertTrue(app.waitFor(() -> App.playerUrl().endsWith("/live/zhejiang-a.m3u8") && App.playerState() == ShadowMediaPlayer.State.STARTED, 5000));
        assertTrue(app.waitFor(() -> panel.isEpgShowing() && banner(R.id.channelnum).equals("006"), 5000));

        // Reopening the list and tapping closes it again.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.tap();
        assertFalse(panel.isGroupPopupShowing());
    }

    @Test
    public void theListClosesItselfAfter25SecondsWithoutAKey() {
        // The list is still open after 20 s, and it must close within 8 more seconds, which is
        // near the 25 s mark.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.run(20000);
        assertTrue(panel.isGroupPopupShowing());
        assertTrue(app.waitFor(() -> !panel.isGroupPopupShowing(), 8000));
    }

    @Test
    public void theBannerShowsTheCurrentAndNextProgrammeAndHidesAfterEightSeconds() {
        // CCTV-5's guide has a programme every three hours, so the programme on air is hour/3, and
        // the next one wraps from 21:00 to 00:00. For example, at 22:00 onAir is 7 and the next is
        // index 0.
        String[] programmes = {"00:00 体育晨报", "03:00 健身动起来", "06:00 体坛快讯", "09:00 篮球公园",
                "12:00 足球之夜", "15:00 体育新闻", "18:00 赛事直播", "21:00 天下足球"};
        Time now = new Time();
        now.setToNow();
        int onAir = now.hour / 3;
        assertTrue(app.waitFor(() -> panel.isEpgShowing(), 5000));
        assertEquals("003", banner(R.id.channelnum));
        assertEquals("CCTV-5 体育", banner(R.id.channelname));
        assertEquals("当前节目:   " + programmes[onAir], banner(R.id.prechannel));
        assertEquals("下个节目:   " + programmes[(onAir + 1) % 8], banner(R.id.nextchannel));
        app.advance(8000);
        assertFalse(panel.isEpgShowing());
    }

    @Test
    public void aGuideThatArrivesAfterTheAppIsLeftIsDropped() {
        assertTrue(app.waitFor(() -> panel.isEpgShowing(), 5000));
        // Holding epgLock keeps the guide load for the new channel waiting. The activity is
        // paused, stopped and destroyed before the lock is released, and the waiting load must
        // then finish.
        panel.epgLock.lock();
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        panel.groupList.performItemClick(null, 1, 1);
        assertTrue(app.waitFor(() -> App.playerUrl().endsWith("/live/cctv2-a.m3u8"), 5000));
        assertTrue(app.waitFor(() -> panel.epgLock.hasQueuedThreads(), 5000));
        app.controller.pause().stop().destroy();
        panel.epgLock.unlock();
        assertTrue(app.waitFor(() -> !panel.epgLock.isLocked() && !panel.epgLock.hasQueuedThreads(), 5000));
        app.run(100);
    }

    @Test
    public void aChannelWithOneProgrammeADayShowsTheNextDaysAsNext() {
        // Channel 10's guide has a single entry per day, so the current and next lines show the
        // same item.
        app.key(KeyEvent.KEYCODE_1);
        app.key(KeyEvent.KEYCODE_0);
        assertTrue(app.waitFor(() -> panel.isEpgShowing() && banner(R.id.channelnum).equals("010"), 8000));
        assertEquals("当前节目:   00:00 深圳新闻全天", banner(R.id.prechannel));
        assertEquals("下个节目:   00:00 深圳新闻全天", banner(R.id.nextchannel));
        // matchGroups still reports a match when the list of groups is null.
        assertTrue(RegexUtils.matchGroups("/<li>(.*?)</li>/", "<li>x</li>", null));
    }
}
