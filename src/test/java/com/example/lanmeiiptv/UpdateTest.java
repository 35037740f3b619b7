/*
 * Tests the update check by serving update info from the stub server and driving the dialog the
 * app shows. offer() sets the version, the force flag and an optional MD5 override before launch,
 * so the first .xml request already sees them. It then returns the dialog if one is showing.
 * installer() returns the next activity the app started, such as the package installer, or null if
 * none starts in time.
 */
package com.example.lanmeiiptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.App;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private App app;

    @After
    public void close() {
        app.close();
    }

    private AlertDialog offer(String versionCode, String force, String md5) throws Exception {
        StubServer server = new StubServer(0);
        server.update.setProperty("versionCode", versionCode);
        server.update.setProperty("force", force);
        // A null override makes the server compute the real MD5 of update.apk.
        server.md5Override = md5;
        app = new App(server);
        app.waitFor(() -> server.requests.stream().anyMatch(path -> path.endsWith(".xml")), 5000);
        // The wait's result is ignored; the extra 3 s gives the app time to parse the info and
        // show the dialog.
        app.run(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed or never-shown dialog yields null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private Intent installer() {
        // Waits up to 5 s; getNextStartedActivity then consumes the intent.
        app.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null, 5000);
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void aNewerVersionAsksAndAcceptingOpensTheInstallerForTheDownloadedPackage() throws Exception {
        AlertDialog dialog = offer("2", "false", null);
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        assertEquals("以后再说", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = installer();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The intent points at the local file the app downloaded, whose contents match the stub
        // package.
        assertTrue(Files.readString(new File(intent.getData().getPath()).toPath()).startsWith("stub APK payload"));
    }

    @Test
    public void aForcedUpgradeInsistsAndRefusingExits() throws Exception {
        AlertDialog dialog = offer("2", "true", null);
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.run(100);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void anEqualVersionAsksNothing() throws Exception {
        // Version 1 is the one App.start also treats as no newer version, so even a forced flag
        // shows nothing.
        assertNull(offer("1", "true", null));
    }

    @Test
    public void aPackageWithAWrongMd5OpensNoInstaller() throws Exception {
        // This MD5 does not match the served package, so the download must fail its check.
        offer("2", "false", "00000000000000000000000000000000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(3000);
        assertNull(installer());
    }
}
