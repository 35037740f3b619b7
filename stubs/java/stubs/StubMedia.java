package stubs;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the device's video decoder, on Robolectric's ShadowMediaPlayer: a stream is
 * prepared 300 ms after it is asked for and then plays for an hour when its URL answers 200;
 * otherwise it never prepares and the player reports an error half a second later, as a real
 * player does for a dead source.
 */
public class StubMedia {
    /** The player the app made last. */
    static ShadowMediaPlayer current;

    public static void install() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> current = shadow);
        ShadowMediaPlayer.setMediaInfoProvider(StubMedia::info);
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3_600_000, 300);
        if (!served(url(source))) {
            info.setPreparationDelay(-1);
            current.postEventDelayed((player, shadow) -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO), 500);
        }
        return info;
    }

    static String url(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean served(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int status = connection.getResponseCode();
            connection.disconnect();
            return status == 200;
        } catch (Exception e) {
            return false;
        }
    }
}
