/*
 * Robolectric tests of the option menu and of favourites. The first test changes the ratio, source
 * and auto-boot rows with left and right, then checks the layout, the player and the saved
 * preferences. The second adds a favourite, keeps it over a restart and removes it again, checking
 * the renumbering of the custom channels each time. The third checks that BootReceiver starts
 * MainActivity only when autoboot is 1. The helpers read the focused window and the activity's
 * groups directly, so they need the menu or the group to exist when called.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.lanmeiiptv.bean.Channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.App;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    /**
     * The menu counts as showing when the focused window contains the ratio row.
     */
    private boolean menuShowing() {
        return App.focusedWindow().findViewById(R.id.ratio) != null;
    }

    /**
     * Clicks the favourite icon in the menu, which toggles the favourite state of the playing
     * channel.
     */
    private void clickFavourite() {
        ((ImageView) App.focusedWindow().findViewById(R.id.fav)).performClick();
    }

    private List<Channel> favourites() {
        return app.activity.channelGroups.get(app.activity.favoritesGroupIndex).getItems();
    }

    @Test
    public void menuRowsChangeRatioSourceAndAutoBoot() throws Exception {
        app = App.start();
        app.key(KeyEvent.KEYCODE_MENU);
        assertTrue(menuShowing());
        // Right on the ratio row moves to ratio 1, which gives a video width of 959 and saves
        // ratio=1.
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) app.activity.surfaceView.getLayoutParams();
        assertEquals(959, params.width);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("ratio", 0));

        // Down reaches the source row. Left wraps from source index 0 to the last index, 2, so the
        // third CCTV-5 stream plays.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(2, app.activity.sourceIndex);
        assertTrue(app.waitFor(() -> App.playerUrl().endsWith("/live/cctv5-c.m3u8") && App.playerState() == ShadowMediaPlayer.State.STARTED, 5000));

        // Down reaches the auto-boot row. Right turns it on and left turns it off, and each change
        // saves autoboot and shows a toast.
        app.key(KeyEvent.KEYCODE_DPAD_DOWN);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The getInt defaults are the opposite of the expected values, so each check fails unless
        // the key was really written.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("autoboot", 0));
        assertEquals(app.activity.getString(R.string.do_autoboot), ShadowToast.getTextOfLatestToast());
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app.activity).getInt("autoboot", 1));
        assertEquals(app.activity.getString(R.string.dont_autoboot), ShadowToast.getTextOfLatestToast());

        // Menu closes the menu. When it is opened again, it hides itself within 10 s if no key is
        // pressed.
        app.key(KeyEvent.KEYCODE_MENU);
        assertFalse(menuShowing());
        app.key(KeyEvent.KEYCODE_MENU);
        app.advance(10000);
        assertFalse(menuShowing());
    }

    /**
     * Joins the custom channel numbers with spaces, for example "011 012".
     */
    private String customNumbers() {
        StringBuilder numbers = new StringBuilder();
        for (Channel channel : app.activity.channelGroups.get(app.activity.customGroupIndex).getItems()) {
            numbers.append(channel.number).append(' ');
        }
        return numbers.toString().trim();
    }

    @Test
    public void aFavouriteIsAddedKeptOverARestartAndRemovedFromInsideTheFavourites() throws Exception {
        // These two lines give custom channels 011 and 012, numbered after the ten built-in ones.
        File dir = new File("/mnt/lanmei-menu-test");
        dir.mkdirs();
        new File(MainActivity.IPTV_DIR).getParentFile().mkdirs();
        Files.writeString(new File(dir, "live.txt").toPath(), "本地一台,http://127.0.0.1/live/a.m3u8\n本地二台,http://127.0.0.1/live/b.m3u8\n");
        try {
            app = App.start();
            assertEquals("011 012", customNumbers());
            app.key(KeyEvent.KEYCODE_MENU);
            // Favouriting the playing CCTV-5 adds a copy numbered 11 to the favourites group,
            // stored under cctv5. This shifts the custom channels to 012 and 013, making 13
            // channels in all.
            clickFavourite();
            assertEquals(1, favourites().size());
            assertEquals("11", favourites().get(0).number);
            assertEquals("012 013", customNumbers());
            assertEquals(13, app.activity.channelCount);
            assertEquals(List.of("cctv5"), MainActivity.channelDatabase.getFavorites());

            // After the restart the favourite is read back and may appear later than startup,
            // hence the waits. The original third channel stays marked as a favourite.
            app.restart();
            assertTrue(app.waitFor(() -> favourites().size() == 1, 5000));
            assertEquals("CCTV-5 体育", favourites().get(0).name);
            assertTrue(app.activity.channelGroups.get(0).getItems().get(2).favorite);
            assertTrue(app.waitFor(() -> customNumbers().equals("012 013"), 5000));

            // Channel 11 is now the favourite copy, so typing 1 and 1 lands in the favourites
            // group.
            app.key(KeyEvent.KEYCODE_1);
            app.key(KeyEvent.KEYCODE_1);
            assertTrue(app.waitFor(() -> app.activity.groupIndex == app.activity.favoritesGroupIndex, 5000));
            // Unfavouriting from inside that group removes the copy, clears the original's flag
            // and restores 011 012 and a count of 12.
            app.key(KeyEvent.KEYCODE_MENU);
            clickFavourite();
            assertEquals(0, favourites().size());
            assertFalse(app.activity.channelGroups.get(0).getItems().get(2).favorite);
            assertEquals("011 012", customNumbers());
            assertEquals(12, app.activity.channelCount);
            assertTrue(MainActivity.channelDatabase.getFavorites().isEmpty());
        } finally {
            new File(MainActivity.IPTV_DIR, "live.txt").delete();
            new File(dir, "live.txt").delete();
            dir.delete();
        }
    }

    /**
     * The main looper is idled after each broadcast so the receiver runs. With autoboot 0 no
     * activity starts, and with 1 MainActivity starts.
     */
    @Test
    public void bootStartsTheAppOnlyWithAutoBootOn() {
        Application context = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // commit writes synchronously, so the receiver reads the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("autoboot", 0).commit();
        context.sendBroadcast(boot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(context).getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("autoboot", 1).commit();
        context.sendBroadcast(boot);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }
}
