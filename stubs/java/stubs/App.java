package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lanmeiiptv.MainActivity;
import com.example.lanmeiiptv.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs MainActivity under Robolectric with the stub server and the media stand-in, as a device
 * would: keys go to the window that has focus, time passes for the app's clock as it passes for
 * its threads, and screen() tells what is shown.
 */
public class App {
    public final StubServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private int toastsSeen = 0;

    public App() throws IOException {
        this(new StubServer(0));
    }

    public App(StubServer server) {
        this.server = server;
        StubMedia.install();
        launch();
    }

    /** Starts the app with the stubs, the stub server offering no newer version, and waits until it plays. */
    public static App start() throws IOException {
        StubServer server = new StubServer(0);
        server.update.setProperty("versionCode", "1");
        App app = new App(server);
        app.waitUntilPlaying();
        return app;
    }

    /** Robolectric's instrumentation (androidx.test's registry is on the class path only at run time). */
    public static Instrumentation instrumentation() {
        try {
            return (Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry")
                    .getMethod("getInstrumentation").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void launch() {
        // A TV box's windows are not in touch mode (ShadowTvResources does the same for views not yet attached).
        instrumentation().setInTouchMode(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Leaves the app as a user does (it finishes itself on pause), starts it again and waits until
     * it plays. As on a device, the windows the destroyed activity left open are removed with it.
     */
    public void restart() {
        leave();
        launch();
        waitUntilPlaying();
    }

    public void close() {
        leave();
        server.stop();
    }

    private void leave() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
    }

    /** Lets ms milliseconds pass, for the app's clock and its threads alike. */
    public void run(long ms) {
        for (long passed = 0; passed < ms; passed += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Moves the app's clock on by ms milliseconds at once. */
    public void advance(long ms) {
        // Unlike run(), no real time passes, so the server and the player's HTTP check get no time
        // to answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets time pass until the condition holds; false after timeoutMs without it. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        for (long passed = 0; passed < timeoutMs; passed += 20) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(20);
        }
        return condition.getAsBoolean();
    }

    /** Waits for the channel list, a playing stream and the loading dialog closed (it takes keys). */
    public boolean waitUntilPlaying() {
        return waitFor(() -> playerState() == ShadowMediaPlayer.State.STARTED
                && roots().stream().noneMatch(root -> root.findViewById(R.id.loading_text) != null), 20000);
    }

    public static ShadowMediaPlayer player() {
        return StubMedia.current;
    }

    public static ShadowMediaPlayer.State playerState() {
        return player() == null ? null : player().getState();
    }

    public static String playerUrl() {
        return player() == null || player().getDataSource() == null ? null : StubMedia.url(player().getDataSource());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> windows(String field) {
        try {
            Field f = WindowManagerGlobal.class.getDeclaredField(field);
            f.setAccessible(true);
            return new ArrayList<>((List<T>) f.get(WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown windows' root views, bottom first. */
    public static List<View> roots() {
        List<View> shown = new ArrayList<>();
        for (View view : App.<View>windows("mViews")) {
            if (view.getVisibility() == View.VISIBLE) {
                shown.add(view);
            }
        }
        return shown;
    }

    /**
     * The top window that takes keys: a focusable popup, a dialog or the activity. As on a device,
     * the activity's main window lies below the windows it opened, even those added before it.
     */
    public static View focusedWindow() {
        List<View> views = windows("mViews");
        List<WindowManager.LayoutParams> params = windows("mParams");
        View base = null;
        for (int i = views.size() - 1; i >= 0; i--) {
            if ((params.get(i).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0
                    && views.get(i).getVisibility() == View.VISIBLE) {
                if (params.get(i).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    return views.get(i);
                }
                base = base == null ? views.get(i) : base;
            }
        }
        return base;
    }

    /** Presses and releases a key on the focused window; unhandled arrows move the focus. */
    public void key(int code) {
        View window = focusedWindow();
        long now = SystemClock.uptimeMillis();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        // On a device the view root moves focus for an unhandled arrow; here it is done by hand,
        // on key down only.
        if (!handled && direction != 0 && window.findFocus() != null) {
            View next = window.findFocus().focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        window.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        // Runs only the main-looper tasks already due; the app's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A short touch near the top left corner of the top window. */
    public void tap() {
        // Always the last shown root, at (4, 4), with the release 50 ms after the press.
        View window = roots().get(roots().size() - 1);
        float x = 4;
        float y = 4;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? "-" : view.getText().toString();
    }

    /** What a viewer sees now, a line for each thing shown. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        View main = activity.getWindow().getDecorView();
        out.append("label: ").append(text(main, R.id.channelname)).append('\n');
        out.append("number box: ").append(text(main, R.id.numberkey)).append('\n');
        for (View root : roots()) {
            if (root.findViewById(R.id.loading_text) != null) {
                out.append("loading dialog: ").append(text(root, R.id.loading_text)).append('\n');
            }
            ListView list = root.findViewById(R.id.lvGroup);
            if (list != null) {
                out.append("channel list: ").append(text(root, R.id.textview)).append('\n');
                Adapter adapter = list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    View row = adapter.getView(i, null, list);
                    ImageView fav = row.findViewById(R.id.icon_selected);
                    out.append(i == list.getSelectedItemPosition() ? "  > " : "    ")
                            .append(text(row, R.id.channelItem)).append(' ').append(text(row, R.id.groupItem))
                            .append(fav.getVisibility() == View.VISIBLE ? "  [fav]" : "").append('\n');
                }
            }
            if (root.findViewById(R.id.channelnum) != null) {
                out.append("guide: ").append(text(root, R.id.channelnum)).append(" | ").append(text(root, R.id.channelname))
                        .append(" | ").append(text(root, R.id.prechannel)).append(" | ").append(text(root, R.id.nextchannel)).append('\n');
            }
            if (root.findViewById(R.id.ratio) != null) {
                View focus = root.findFocus();
                out.append("option menu:");
                for (int id : new int[] {R.id.ratio, R.id.video_source, R.id.autoboot}) {
                    out.append(focus != null && focus.getId() == id ? " >" : " ").append(text(root, id)).append(" |");
                }
                ImageView fav = root.findViewById(R.id.fav);
                boolean faved = shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.icon_faved;
                out.append(focus == fav ? " >" : " ").append(faved ? "favourite" : "not favourite").append('\n');
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("dialog: ").append(shadowOf(dialog).getTitle()).append(" / ").append(shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    out.append(" [").append(button.getText()).append(']');
                }
            }
            out.append('\n');
        }
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            View view = ShadowToast.getLatestToast().getView();
            TextView message = view == null ? null : view.findViewById(R.id.message);
            out.append("toast: ").append(message != null ? message.getText() : ShadowToast.getTextOfLatestToast()).append('\n');
        }
        View video = main.findViewById(R.id.mSurfaceView1);
        out.append("video: ").append(video.getLayoutParams().width).append('x').append(video.getLayoutParams().height).append('\n');
        out.append("player: ").append(playerUrl()).append(' ').append(playerState()).append('\n');
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            out.append("started: ").append(started.getAction()).append(' ').append(started.getData()).append(' ').append(started.getType()).append('\n');
        }
        if (activity.isFinishing()) {
            out.append("app: finished\n");
        }
        return out.toString();
    }
}
