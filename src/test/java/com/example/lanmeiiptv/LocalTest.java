/*
 * Robolectric tests of local behaviour, each driving a stubs.App backed by a stub HTTP server. One
 * test checks that a live.txt file under /mnt becomes the custom channel group and that its
 * channels play. Another checks that channel logos are fetched once and reused from the icon cache
 * after a restart, and a third that a dialog closes the activity when there is no active network.
 * The @After hook closes whatever app a test started, even if the test failed midway.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.example.lanmeiiptv.bean.Channel;
import com.example.lanmeiiptv.bean.ChannelGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.App;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {
    private App app;

    @After
    public void close() {
        if (app != null) {
            app.close();
        }
    }

    @Test
    public void liveTxtUnderMntFillsTheCustomGroupAndItsChannelsPlay() throws Exception {
        // Places live.txt under /mnt for the app to find. The parent of IPTV_DIR is created so the
        // app can copy the file there, as asserted below.
        File dir = new File("/mnt/lanmei-test/usb");
        dir.mkdirs();
        new File(MainActivity.IPTV_DIR).getParentFile().mkdirs();
        try {
            StubServer server = new StubServer(0);
            // Only the first and last lines become channels. The blank line, the single x, the
            // line starting with # and the line without a comma are all skipped, and the last
            // line's two URLs become two sources, the offline one first.
            Files.writeString(new File(dir, "live.txt").toPath(), "本地一台," + server.address + "/live/local1.m3u8\n\nx\n"
                    + "#注释,http://a\n没有逗号\n本地二台," + server.address + "/offline/local2.m3u8," + server.address + "/live/local2.m3u8\n");
            server.update.setProperty("versionCode", "1");
            app = new App(server);
            app.waitUntilPlaying();
            ChannelGroup custom = app.activity.channelGroups.get(app.activity.customGroupIndex);
            List<String> channels = new ArrayList<>();
            for (Channel channel : custom.getItems()) {
                channels.add(channel.number + " " + channel.name + " " + channel.urls.length);
            }
            assertEquals("自定义频道", custom.getLabel());
            assertEquals(List.of("011 本地一台 1", "012 本地二台 2"), channels);
            // Custom channels are numbered after the ten built-in ones, so they become 11 and 12,
            // making 12 in total.
            assertEquals(12, app.activity.channelCount);
            assertTrue(new File(MainActivity.IPTV_DIR, "live.txt").exists());

            // Typing 1 and then 1 selects channel 11, the first custom channel.
            app.key(KeyEvent.KEYCODE_1);
            app.key(KeyEvent.KEYCODE_1);
            assertTrue(app.waitFor(() -> App.playerUrl().endsWith("/live/local1.m3u8") && App.playerState() == ShadowMediaPlayer.State.STARTED, 5000));
            // Up steps to channel 12, whose label shows source 1 of 2.
            app.key(KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("本地二台   1/2", app.activity.channelNameView.getText().toString());
            // Channel 11 resumes before the custom channels are read again; up still steps to 12.
            app.restart();
            app.key(KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("本地二台   1/2", app.activity.channelNameView.getText().toString());
        } finally {
            new File(MainActivity.IPTV_DIR, "live.txt").delete();
            new File(dir, "live.txt").delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }

    @Test
    public void eachLogoIsDownloadedOnceIntoTheIconCache() throws Exception {
        app = App.start();
        // Waits up to 10 s for one /logo/ request per built-in channel.
        assertTrue(app.waitFor(() -> logos() == 10, 10000));
        // ICON_DIR is private, so reflection reads it. A cached logo lives at ICON_DIR + logo +
        // ".jpg".
        java.lang.reflect.Field iconDir = MainActivity.class.getDeclaredField("ICON_DIR");
        iconDir.setAccessible(true);
        Channel first = app.activity.channelGroups.get(0).getItems().get(0);
        assertTrue(new File(iconDir.get(null) + first.logo + ".jpg").length() > 0);
        // After a restart and 2 s of running, the count must still be 10, so every logo came from
        // the cache.
        app.restart();
        app.run(2000);
        assertEquals(10, logos());
    }

    /**
     * Holds the requests list's lock while streaming over it, so additions made at the same time
     * cannot interfere.
     */
    private long logos() {
        synchronized (app.server.requests) {
            return app.server.requests.stream().filter(path -> path.startsWith("/logo/")).count();
        }
    }

    @Test
    public void withoutNetworkADialogFinishesTheApp() throws Exception {
        // With no active network info, the app sees no connection at its first check.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app = new App();
        MainActivity activity = app.activity;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.test_network), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.network_notconnet), shadowOf(dialog).getMessage());
        // Pressing centre on the dialog must finish the activity.
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
