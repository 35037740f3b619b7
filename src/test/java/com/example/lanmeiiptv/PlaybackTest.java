/*
 * Robolectric tests of playback and the remote keys, each on a fresh app started in @Before and
 * closed in @After. They cover resuming after a restart, replaying after completion or a stalled
 * position, failing over from a dead source, and stepping channels with up and down or sources
 * with left and right. They also cover number entry, the ratio key and the order in which back
 * closes things.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.App;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private App app;

    @Before
    public void start() throws Exception {
        app = App.start();
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * Polls for up to 15 s until the player URL ends with the stream path and the player is
     * STARTED.
     */
    private boolean playing(String stream) {
        return app.waitFor(() -> App.playerUrl().endsWith(stream) && App.playerState() == ShadowMediaPlayer.State.STARTED, 15000);
    }

    private void number(String digits) {
        for (char digit : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '7' gives KEYCODE_0 + 7.
            app.key(KeyEvent.KEYCODE_0 + digit - '0');
        }
    }

    private String label() {
        return app.activity.channelNameView.getText().toString();
    }

    @Test
    public void theLastStartedStreamResumesOnTheNextStart() {
        // Down from channel 3 plays channel 2. After a restart channel 2 resumes, and up leads
        // back to CCTV-5.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(playing("/live/cctv2-a.m3u8"));
        app.restart();
        assertTrue(playing("/live/cctv2-a.m3u8"));
        assertEquals(2, app.activity.channelNumber);
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(playing("/live/cctv5-a.m3u8"));
    }

    @Test
    public void aCompletedStreamIsPlayedAgain() {
        // Completion restarts the same stream: the player is PREPARING at once and then plays
        // source a again.
        App.player().invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.PREPARING, App.playerState());
        assertTrue(playing("/live/cctv5-a.m3u8"));
    }

    @Test
    public void aDeadSourceFailsAndTheNextSourcePlaysAfterTenSeconds() {
        // Channel 5's first source is offline. After 1 s the player is IDLE, and after 10 s in all
        // the second source plays, shown as 2/2.
        number("5");
        assertTrue(app.waitFor(() -> App.playerUrl().endsWith("/offline/hunan-a.m3u8"), 5000));
        app.advance(1000);
        assertEquals(ShadowMediaPlayer.State.IDLE, App.playerState());
        app.advance(9000);
        assertTrue(playing("/live/hunan-b.m3u8"));
        assertEquals("湖南卫视   2/2", label());
    }

    @Test
    public void aStreamWhosePositionStopsIsPlayedAgain() throws Exception {
        // Real time is slept, then advancing 1 ms lets the pending check run. The position has not
        // moved for 66 s, so the stream is prepared again.
        Thread.sleep(66000);
        app.advance(1);
        assertEquals(ShadowMediaPlayer.State.PREPARING, App.playerState());
    }

    @Test
    public void upAndDownStepThroughTheChannelsAndWrapOverEmptyGroups() {
        // Up raises the channel from 3 to 4. The label changes at once, but the switch waits:
        // CCTV-5 still plays at 400 ms and CCTV-13 plays at 500 ms.
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("CCTV-13 新闻   1/1", label());
        assertEquals(View.VISIBLE, app.activity.channelNameView.getVisibility());
        app.advance(400);
        assertTrue(App.playerUrl().endsWith("/live/cctv5-a.m3u8"));
        app.advance(100);
        assertTrue(playing("/live/cctv13-a.m3u8"));

        // Up goes from 4 to 5. From channel 10, the last, up wraps to 1 across the empty groups,
        // and down from 1 wraps back to 10.
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("湖南卫视   1/2", label());
        number("10");
        assertTrue(playing("/live/shenzhen-a.m3u8"));
        app.key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("CCTV-1 综合   1/2", label());
        assertEquals(1, app.activity.channelNumber);
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("深圳卫视   1/1", label());
        assertEquals(10, app.activity.channelNumber);
    }

    @Test
    public void leftAndRightWrapThroughTheSourcesAndSaveTheChoice() {
        // Left wraps from source 1 to 3 of 3, and right returns to 1.
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("CCTV-5 体育   3/3", label());
        assertTrue(playing("/live/cctv5-c.m3u8"));
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("CCTV-5 体育   1/3", label());
        assertTrue(playing("/live/cctv5-a.m3u8"));
        // Exactly one row exists for cctv5 and it holds 0, so each choice replaces the stored one.
        try (Cursor saved = MainActivity.channelDatabase.getReadableDatabase().rawQuery(
                "select paly_source from recordsou where channelname = ?", new String[] {"cctv5"})) {
            assertTrue(saved.moveToFirst());
            assertEquals("0", saved.getString(0));
            assertFalse(saved.moveToNext());
        }
    }

    @Test
    public void aChannelWithEverySourceTriedShowsMaintenanceAndTheList() {
        // Down selects channel 2 and right asks for its next source. With every source tried, the
        // maintenance text replaces the label and the channel list opens.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("该频道正在维护中,请稍候...", label());
        assertTrue(app.activity.channelListPanel.isGroupPopupShowing());
    }

    @Test
    public void digitsShowTheNumberAndJumpTwoSecondsLater() {
        // A digit shows as N_ and the jump happens two seconds later, after which the number view
        // is hidden.
        number("8");
        assertEquals("8_", app.activity.numberKeyView.getText().toString());
        assertEquals(View.VISIBLE, app.activity.numberKeyView.getVisibility());
        assertTrue(playing("/live/beijing-a.m3u8"));
        assertEquals(View.GONE, app.activity.numberKeyView.getVisibility());

        // 12 names no channel, since only 1 to 10 exist, so after 2.6 s channel 8 is still
        // playing.
        number("12");
        assertEquals("12_", app.activity.numberKeyView.getText().toString());
        app.run(2600);
        assertEquals(8, app.activity.channelNumber);
        assertTrue(App.playerUrl().endsWith("/live/beijing-a.m3u8"));
    }

    @Test
    public void digitsWorkWhileTheLoadingDialogIsUp() throws Exception {
        // A new App is made so that keys arrive while the loading dialog is still shown. Typing 4
        // still reaches CCTV-13.
        app.close();
        app = new App();
        app.key(KeyEvent.KEYCODE_4);
        assertEquals("4_", app.activity.numberKeyView.getText().toString());
        assertTrue(playing("/live/cctv13-a.m3u8"));
    }

    @Test
    public void theRatioKeyCyclesAndTheChoiceIsRestored() {
        // Starting from mode 0, four presses of key 132 give 1, 2, 0 and 1, so the ratio modes
        // cycle in threes. The first press sets the layout to 959 by 720.
        app.key(132);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app.activity.surfaceView.getLayoutParams();
        assertEquals(959, params.width);
        assertEquals(720, params.height);
        app.key(132);
        app.key(132);
        app.key(132);
        assertEquals(1, app.activity.ratioMode);
        app.restart();
        assertEquals(1, app.activity.ratioMode);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("ratio", 0));
    }

    @Test
    public void backClosesThePopupThenTheBannerThenExitsOnASecondPress() {
        // After the list and then the banner are closed, running 2.1 s makes the next back a first
        // press, which only shows a toast. A second back then finishes the activity.
        assertTrue(app.waitFor(() -> app.activity.channelListPanel.isEpgShowing(), 5000));
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.key(KeyEvent.KEYCODE_BACK);
        assertFalse(app.activity.channelListPanel.isGroupPopupShowing());
        assertTrue(app.activity.channelListPanel.isEpgShowing());
        app.key(KeyEvent.KEYCODE_BACK);
        assertFalse(app.activity.channelListPanel.isEpgShowing());
        app.run(2100);
        app.key(KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(app.activity.isFinishing());
        app.key(KeyEvent.KEYCODE_BACK);
        assertTrue(app.activity.isFinishing());
    }
}
