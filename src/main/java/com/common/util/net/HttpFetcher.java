/*
 * Fetches HTTP resources through one shared instance. open connects with a 10 s connect timeout
 * and a 20 s read timeout, asks for gzip, and hands back a connection only for a 200 response.
 * copyBody then streams the body into a memory buffer for fetch or into a file for download,
 * unzipping it when the server reports gzip encoding. Both public methods turn any exception into
 * null or false after printing its stack trace.
 */
package com.common.util.net;

import com.priberio.update.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The one HTTP client of the app: fetch returns a page as text, download saves a body to a file.
 * Both follow the JVM's proxy settings and return null or false on any failure.
 */
public class HttpFetcher {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one object.
     */
    private static HttpFetcher instance = null;

    public static synchronized HttpFetcher getInstance() {
        if (instance == null) {
            instance = new HttpFetcher();
        }
        return instance;
    }

    /**
     * getResponseCode sends the request, so the timeouts and header must be set before it. Any
     * other status, such as 404, yields null after the connection is disconnected.
     */
    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Accept-Encoding", "gzip");
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return null;
        }
        return connection;
    }

    /**
     * The Content-Encoding header is checked because asking for gzip does not guarantee it.
     * getContentLength is -1 when the server sends no length.
     */
    private static void copyBody(HttpURLConnection connection, OutputStream out) throws Exception {
        InputStream in = connection.getInputStream();
        if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
            FileUtils.gunzipTo(in, out);
        } else {
            FileUtils.copyStream(in, out, connection.getContentLength());
        }
    }

    public String fetch(String url, String encoding) {
        try {
            HttpURLConnection connection = open(url);
            if (connection == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copyBody(connection, body);
            // Decodes with the caller's charset name. An unknown name throws, which ends in null.
            return new String(body.toByteArray(), encoding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean download(String url, String path) {
        try {
            HttpURLConnection connection = open(url);
            if (connection == null) {
                return false;
            }
            File file = new File(path);
            // A bare file name has no parent directory, so mkdirs is skipped.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            copyBody(connection, new FileOutputStream(file));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
