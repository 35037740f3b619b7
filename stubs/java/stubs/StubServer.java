package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the servers the app talks to: the channel / ad / update server and the programme
 * guide site. It listens on loopback and becomes the JVM's HTTP proxy (http.proxyHost /
 * http.proxyPort), so the app's own URLs, hidden or not, reach it unchanged. It routes by what is
 * asked: the guide host gets a guide page, .png / .jpg an image, .xml the update info, .apk the
 * update package, .m3u8 a stream (served only under /live/), anything else the channel list.
 * Data comes from stubs/data; "{stub}" in it stands for this server's own address.
 */
public class StubServer {
    public static final File DATA = new File(System.getProperty("stubs.data", "stubs/data"));

    private final HttpServer server;
    public final String address;
    /** The update info served; a test may change it before the app asks. */
    public final Properties update = new Properties();
    /** Set to serve this channel list instead of channels.json. */
    public String channels = null;
    /** Set to serve a wrong MD5 for the update package. */
    public String md5Override = null;
    /** Every path asked for, in order (the guide host's with its query). */
    public final List<String> requests = new ArrayList<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        try (java.io.Reader reader = Files.newBufferedReader(new File(DATA, "update.properties").toPath())) {
            update.load(reader);
        }
        // These properties are set for the whole JVM and cleared only by stop(), so a second
        // server started before then takes over as the proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        synchronized (requests) {
            requests.add(uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery());
        }
        // Any host containing "tvmao" gets a guide page, whatever its path.
        if (host != null && host.contains("tvmao")) {
            send(exchange, 200, "text/html; charset=utf-8", guidePage(query(uri.getQuery())));
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(DATA, "image.png").toPath()));
        } else if (path.endsWith(".xml")) {
            send(exchange, 200, "text/xml; charset=utf-8", updateInfo());
        } else if (path.endsWith(".apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", apk());
        } else if (path.endsWith(".m3u8")) {
            boolean live = path.startsWith("/live/");
            send(exchange, live ? 200 : 404, "application/vnd.apple.mpegurl", live ? "#EXTM3U\n" : "offline");
        } else {
            // Any path not matched above gets the channel list with status 200.
            send(exchange, 200, "application/json; charset=utf-8", channels != null ? channels : text("channels.json"));
        }
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8).replace("{stub}", address);
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /** The page for guide id "p:c", in the markup the app's guide parser reads. */
    private String guidePage(Map<String, String> query) throws IOException {
        String id = query.get("p") + ":" + query.get("c");
        StringBuilder page = new StringBuilder("<html><body><div class=\"pgrow\"><ul>\n");
        for (String line : text("guide.txt").split("\n")) {
            String[] parts = line.split(" ", 3);
            if (parts.length == 3 && parts[0].equals(id)) {
                page.append("<li><span class=\"am\">").append(parts[1]).append("</span>").append(parts[2]).append("</li>\n");
            }
        }
        return page.append("</ul></div></body></html>\n").toString();
    }

    private byte[] apk() throws IOException {
        return Files.readAllBytes(new File(DATA, "update.apk").toPath());
    }

    private String updateInfo() throws IOException {
        String md5 = md5Override;
        if (md5 == null) {
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(apk())) {
                    hex.append(String.format("%02x", b));
                }
                md5 = hex.toString();
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
                + "  <versionCode>" + update.getProperty("versionCode") + "</versionCode>\n"
                + "  <apkUrl>" + address + update.getProperty("apk") + "</apkUrl>\n"
                + "  <md5>" + md5 + "</md5>\n"
                + "  <force>" + update.getProperty("force") + "</force>\n</update>\n";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
