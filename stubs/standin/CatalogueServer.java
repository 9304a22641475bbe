/*
 * Serves a JSON catalogue file over HTTP on the loopback interface, at a port the system picks
 * when the constructor starts the server. One handler dispatches every request by path. List
 * endpoints build {title, img, href} entries, and detail endpoints look up an item by the href
 * sent in the url-encoded form body. Links in responses point back to this server's /files/ path,
 * which reads files by base name only. An unknown artist or video gives 404, an unknown song gives
 * a plain "0", and any JSON lookup failure gives 500 with the exception text.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had: a small HTTP server on this machine's
 * loopback that answers the app's requests from the catalogue (catalogue.json) in its folder and
 * serves the files under files/ that its links name.
 * GET /newSongs, /artists, /videos: JSON arrays of {title, img, href}.
 * POST /artistsDetails (url): the artist's songs as [{title, link}], link being a song's href.
 * POST /songdetails (link): [{link1, link2}] of the song, or "0" for a link it doesn't know.
 * POST /videoDetails (link): the video's qualities as [{title, link}].
 */
public final class CatalogueServer {
    private final File folder;
    private final JSONObject catalogue;
    private final HttpServer server;

    public CatalogueServer(File folder) throws IOException, JSONException {
        this.folder = folder;
        catalogue = new JSONObject(new String(Files.readAllBytes(new File(folder, "catalogue.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to give ServerConfig.baseUrl, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            if (path.startsWith("/files/")) {
                File file = new File(folder, "files/" + new File(path.substring(7)).getName());
                if (!file.isFile()) {
                    send(exchange, 404, "not found", "text/plain");
                    return;
                }
                send(exchange, 200, Files.readAllBytes(file.toPath()), path.endsWith(".png") ? "image/png" : "audio/wav");
            } else if (path.equals("/newSongs")) {
                JSONArray list = new JSONArray();
                JSONArray hrefs = catalogue.getJSONArray("newSongs");
                for (int i = 0; i < hrefs.length(); i++) {
                    list.put(entry(catalogue.getJSONObject("songs").getJSONObject(hrefs.getString(i)).getString("title"), "cover.png", hrefs.getString(i)));
                }
                sendJson(exchange, list);
            } else if (path.equals("/artists") || path.equals("/videos")) {
                JSONArray items = catalogue.getJSONArray(path.substring(1));
                JSONArray list = new JSONArray();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    list.put(entry(item.getString("title"), item.getString("img"), item.getString("href")));
                }
                sendJson(exchange, list);
            } else if (path.equals("/artistsDetails")) {
                JSONObject artist = find(catalogue.getJSONArray("artists"), form.get("url"));
                if (artist == null) {
                    send(exchange, 404, "unknown artist", "text/plain");
                    return;
                }
                JSONArray list = new JSONArray();
                JSONArray hrefs = artist.getJSONArray("songs");
                for (int i = 0; i < hrefs.length(); i++) {
                    list.put(new JSONObject().put("title", catalogue.getJSONObject("songs").getJSONObject(hrefs.getString(i)).getString("title")).put("link", hrefs.getString(i)));
                }
                sendJson(exchange, list);
            } else if (path.equals("/songdetails")) {
                JSONObject song = catalogue.getJSONObject("songs").optJSONObject(String.valueOf(form.get("link")));
                if (song == null) {
                    send(exchange, 200, "0", "text/plain");
                    return;
                }
                String file = baseUrl() + "/files/" + song.getString("file");
                sendJson(exchange, new JSONArray().put(new JSONObject().put("link1", file + ".wav").put("link2", file + "-128.wav")));
            } else if (path.equals("/videoDetails")) {
                JSONObject video = find(catalogue.getJSONArray("videos"), form.get("link"));
                if (video == null) {
                    send(exchange, 404, "unknown video", "text/plain");
                    return;
                }
                JSONArray list = new JSONArray();
                JSONArray qualities = video.getJSONArray("qualities");
                for (int i = 0; i < qualities.length(); i++) {
                    list.put(new JSONObject().put("title", qualities.getString(i)).put("link", baseUrl() + "/files/" + video.getString("href") + "-" + qualities.getString(i) + ".mp4"));
                }
                sendJson(exchange, list);
            } else {
                send(exchange, 404, "not found", "text/plain");
            }
        } catch (JSONException e) {
            send(exchange, 500, e.toString(), "text/plain");
        }
    }

    private JSONObject entry(String title, String img, String href) throws JSONException {
        return new JSONObject().put("title", title).put("img", baseUrl() + "/files/" + img).put("href", href);
    }

    private static JSONObject find(JSONArray items, String href) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("href").equals(href)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void sendJson(HttpExchange exchange, JSONArray body) throws IOException {
        send(exchange, 200, body.toString(), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8), type);
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
