/*
 * Drives the app update in separate steps that share apkUrl and apkMd5. finishUpdateInfo reads the
 * versionCode, apkUrl and md5 fields from the downloaded XML and, for a newer version, calls the
 * helper's requestUpgrade with the force flag. normalUpgrade and forceUpgrade show dialogs whose
 * upgrade button downloads the APK to external storage on a new thread, and finishApkDownload
 * opens the package installer on that file. Once close() sets closed, every step returns without
 * acting.
 */
package com.priberio.update;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.example.lanmeiiptv.MainActivity;
import com.solvefen.SourceConfig;
import com.solvefen.UpdateHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of the app update, each run when MessageHandler gets its message: the update info is
 * downloaded and read, a newer version is offered (or insisted on), its APK is downloaded with its
 * MD5 checked, and the installer is opened for it.
 */
public class SettingsStore {
    private final MainActivity activity;
    private final UpdateHelper helper;
    /**
     * Set by finishUpdateInfo and read later, when the upgrade button is pressed. It is null until
     * the info has been read.
     */
    private String apkUrl;
    private String apkMd5;
    private boolean closed = false;

    public SettingsStore(MainActivity activity) {
        this.activity = activity;
        this.helper = new UpdateHelper(activity);
    }

    private String infoPath() {
        return activity.getFilesDir().getAbsolutePath() + File.separator + "update.xml";
    }

    private String apkPath() {
        return Environment.getExternalStorageDirectory() + File.separator + "fireiptv_update.apk";
    }

    /**
     * Returns the trimmed text of the first name element, or null when there is no match. It reads
     * the second entry of the first match's group list, which is the captured text: for example,
     * <versionCode> 12 </versionCode> gives "12".
     */
    private static String field(String xml, String name) {
        List matches = new ArrayList();
        if (!RegexUtils.matchGroups("/<" + name + ">(.*?)</" + name + ">/s", xml, matches)) {
            return null;
        }
        return ((String) ((List) matches.get(0)).get(1)).trim();
    }

    /**
     * Each download runs on its own thread, and none starts after close.
     */
    private void download(String url, String path, String type, String md5) {
        if (!closed) {
            new Thread(new DownloadTask(activity, url, path, type, md5)).start();
        }
    }

    public void startDownloadInfo() {
        download(SourceConfig.getSourceXmlPath(), infoPath(), "info", null);
    }

    public void finishUpdateInfo() {
        String xml = FileUtils.readText(infoPath());
        // Stops quietly when the store is closed or readText gave null.
        if (closed || xml == null) {
            return;
        }
        try {
            String versionCode = field(xml, "versionCode");
            apkUrl = field(xml, "apkUrl");
            apkMd5 = field(xml, "md5");
            // Upgrades only for a strictly greater version, for example 5 against an installed 4,
            // but not 4 against 4. A non-numeric versionCode throws NumberFormatException, which
            // the catch below absorbs.
            if (versionCode != null && apkUrl != null && Integer.parseInt(versionCode) > helper.getVersionCode()) {
                // Only the exact text true forces the upgrade. A missing force field gives null,
                // which means a normal upgrade.
                helper.requestUpgrade("true".equals(field(xml, "force")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DialogInterface.OnClickListener upgradeListener() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                download(apkUrl, apkPath(), "app", apkMd5);
            }
        };
    }

    public void normalUpgrade() {
        if (closed) {
            return;
        }
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("是否升级到新版本?")
                .setPositiveButton("升级", upgradeListener())
                .setNegativeButton("以后再说", null)
                .show();
    }

    public void forceUpgrade() {
        if (closed) {
            return;
        }
        // The dialog is not cancelable, so back cannot dismiss it and the user must either upgrade
        // or exit.
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("此版本已停用,请升级到新版本")
                .setCancelable(false)
                .setPositiveButton("升级", upgradeListener())
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        helper.exitApp(true);
                    }
                })
                .show();
    }

    public void finishApkDownload() {
        if (closed) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Points the installer at the same path the APK download wrote to.
        intent.setDataAndType(Uri.fromFile(new File(apkPath())), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        helper.launchIntent(intent);
    }

    /**
     * Package-private and called from DeviceManager.close().
     */
    void close() {
        closed = true;
    }
}
