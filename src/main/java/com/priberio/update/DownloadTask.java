/*
 * Downloads one URL to a file path on the thread that runs it, optionally checks the file's MD5,
 * then tells UpdateHelper what finished. run first passes the URL through resolveDirectLink,
 * which, for share-page links, fetches the page and pulls out an embedded link. A null link, a
 * failed download or a hash mismatch ends the task with no notification. The type string picks the
 * notification: "info" calls notifyUpdateFinish, "app" calls notifyDownloadFinish, and any other
 * value sends none. Exceptions are printed, never rethrown.
 */
package com.priberio.update;

import android.content.Context;

import com.solvefen.UpdateHelper;
import com.common.util.net.HttpFetcher;

public class DownloadTask implements Runnable {
    private String url;
    private String savePath;
    private String type;
    private String expectedMd5;
    private UpdateHelper helper;
    HttpFetcher downloader;

    /**
     * Passes a null checksum, so run skips verification.
     */
    public DownloadTask(Context context, String url, String savePath, String type) {
        this(context, url, savePath, type, null);
    }

    public DownloadTask(Context context, String url, String savePath, String type, String expectedMd5) {
        this.helper = new UpdateHelper(context);
        this.downloader = new HttpFetcher();
        this.url = url;
        this.savePath = savePath;
        this.type = type;
        this.expectedMd5 = expectedMd5;
    }

    // Pulls the direct download link out of a pan.baidu.com share page.
    private String resolveDirectLink(String link) {
        if(link.indexOf("pan.baidu.com") != -1) {
            String directLink = null;

            try {
                String page = this.downloader.fetch(link, "utf-8");
                // The literal is the ten characters dlink\":\" as they appear in the escaped page
                // text; the closing \" is searched from just past it.
                int start = page.indexOf("dlink\\\":\\\"");
                int end = page.indexOf("\\\"", "dlink\\\":\\\"".length() + start);
                directLink = page.substring(start + "dlink\\\":\\\"".length(), end).replaceAll("\\\\", "");
                Logger.verbose("DownLoadApp", "real " + directLink);
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If fetching or extracting threw, this is null, and run stops.
            link = directLink;
        }

        return link;
    }

    @Override
    public void run() {
        try {
            Logger.verbose("DownLoadApp", this.url);
            Logger.verbose("DownLoadApp", "==>" + this.savePath);
            String resolvedUrl = this.resolveDirectLink(this.url);
            if(resolvedUrl != null) {
                if(this.downloader.download(resolvedUrl, this.savePath)) {
                    Thread.sleep(2000L);
                    Logger.verbose("DownLoadApp", "finished");
                    if(this.expectedMd5 != null) {
                        // Uppercased because toHex emits uppercase digits, so a lowercase server
                        // hash still matches.
                        this.expectedMd5 = this.expectedMd5.toUpperCase();
                        String localMd5 = CodecUtils.md5OfFile(this.savePath);
                        Logger.verbose("DownLoadApp", "server " + this.expectedMd5);
                        Logger.verbose("DownLoadApp", " local " + localMd5);
                        if(!this.expectedMd5.equals(localMd5)) {
                            return;
                        }

                        Logger.verbose("DownLoadApp", "chk ok");
                    }

                    if(this.type.equals("info")) {
                        this.helper.notifyUpdateFinish();
                        return;
                    }

                    if(this.type.equals("app")) {
                        this.helper.notifyDownloadFinish();
                        return;
                    }
                }

                return;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
}
