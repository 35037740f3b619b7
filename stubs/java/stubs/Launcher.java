package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start (stubs/start.sh): runs the app on Robolectric as on a TV box, with the stub server,
 * and reads remote-control keys from standard input, one a line: up, down, left, right, ok,
 * menu, back, 0-9, ratio, tap; "wait N" lets N seconds pass, "shot FILE" writes a PNG of the
 * screen and "restart" leaves the app and starts it again. After the start and after each line it
 * prints what is on screen. The app's own printing goes to standard error. With
 * -Dstubs.offline=true the device has no active network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final String EOF = "\u0000";
    private static final Map<String, Integer> KEYS = Map.ofEntries(
            Map.entry("up", KeyEvent.KEYCODE_DPAD_UP), Map.entry("down", KeyEvent.KEYCODE_DPAD_DOWN),
            Map.entry("left", KeyEvent.KEYCODE_DPAD_LEFT), Map.entry("right", KeyEvent.KEYCODE_DPAD_RIGHT),
            Map.entry("ok", KeyEvent.KEYCODE_DPAD_CENTER), Map.entry("menu", KeyEvent.KEYCODE_MENU),
            Map.entry("back", KeyEvent.KEYCODE_BACK), Map.entry("ratio", 132));

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(java.io.FileDescriptor.out), true, "UTF-8");
        System.setOut(System.err);
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(EOF);
        });
        reader.setDaemon(true);
        reader.start();

        boolean offline = Boolean.getBoolean("stubs.offline");
        if (offline) {
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
        App app = new App(new StubServer(Integer.getInteger("stubs.port", 0)));
        // Without a network the start is the network dialog; nothing is waited for.
        if (!offline) {
            app.waitUntilPlaying();
            app.run(3000);
        }
        out.print("== started\n" + app.screen());
        while (true) {
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                app.run(20);
                continue;
            }
            if (line.equals(EOF) || app.activity.isFinishing()) {
                break;
            }
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("wait ")) {
                app.run((long) (Double.parseDouble(line.substring(5).trim()) * 1000));
            } else if (line.startsWith("shot ")) {
                Bitmap screen = App.instrumentation().getUiAutomation().takeScreenshot();
                try (FileOutputStream file = new FileOutputStream(line.substring(5).trim())) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, file);
                }
            } else if (line.equals("restart")) {
                app.restart();
            } else if (line.equals("tap")) {
                app.tap();
            } else if (KEYS.containsKey(line) || line.matches("[0-9]")) {
                app.key(KEYS.containsKey(line) ? KEYS.get(line) : KeyEvent.KEYCODE_0 + (line.charAt(0) - '0'));
            } else {
                out.println("?? unknown key: " + line);
                continue;
            }
            app.run(600);
            out.print("> " + line + "\n" + app.screen());
        }
        app.close();
    }
}
