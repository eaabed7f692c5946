// Stand-in for the app's WordPress-style content server (http://content.example/wp-json/wp/v2/),
// which can't be had here. It answers the requests that News and QuizUtil make, from the JSON
// files of a data folder named at its start (stubs/data holds the sample data):
//   current-affairs.json, hindi_ca.json  posts, each with id, date_gmt, slug, title, content,
//                                        excerpt, its category ids and, with an image, _embedded
//   menuItems.json                       the navigation data
//   quizzes.json                         {lang: {type: {slug: [quiz, ...]}}}
//   pages.json                           [page, ...]
// The app reaches it through the JVM's proxy settings (useAsProxy), with no change to its URLs.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    private static final String BASE = "/wp-json/wp/v2/";
    private final HttpServer server;
    private final File data;

    /** Starts on a free loopback port. */
    public ContentServer(File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sends this JVM's plain HTTP requests (the app's, Glide's) through this server. */
    public ContentServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(port()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Object body = null;
        try {
            if (path.startsWith(BASE)) {
                body = answer(path.substring(BASE.length()), query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] bytes = (body == null ? "{\"code\":\"rest_no_route\"}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer to one request, or null for a 404. */
    private Object answer(String path, Map<String, String> query) throws IOException, JSONException {
        String[] parts = path.split("/");
        switch (parts[0]) {
            case "current-affairs":
            case "hindi_ca":
                JSONArray posts = readList(parts[0] + ".json");
                boolean embed = query.containsKey("_embed");
                return parts.length > 1 ? find(posts, parts[1], embed) : listPosts(posts, query, embed);
            case "pages":
                return parts.length > 1 ? find(readList("pages.json"), parts[1], true) : null;
            case "menuItems":
                String lang = query.get("lang");
                String menu = read("menuItems.json");
                return menu != null && ("english".equals(lang) || "hindi".equals(lang)) ? new JSONObject(menu) : null;
            case "quiz":
                return quiz(query);
            default:
                return null;
        }
    }

    private JSONArray listPosts(JSONArray posts, Map<String, String> query, boolean embed) throws JSONException {
        List<JSONObject> matches = new ArrayList<>();
        // Read as dates, a day past the month's end rolls over, so "2026-11-31" is 1 December.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            Date date = format.parse(post.getString("date_gmt").replace('T', ' '), new ParsePosition(0));
            if (query.containsKey("after") && !date.after(format.parse(query.get("after"), new ParsePosition(0)))) continue;
            if (query.containsKey("before") && !date.before(format.parse(query.get("before"), new ParsePosition(0)))) continue;
            if (!inCategory(post, query, "ca-category") || !inCategory(post, query, "hca_catgeory")) continue;
            matches.add(post);
        }
        matches.sort((a, b) -> b.optString("date_gmt").compareTo(a.optString("date_gmt")));

        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "10"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(matches.size(), page * perPage); i++) {
            result.put(shown(matches.get(i), embed));
        }
        return result;
    }

    private static boolean inCategory(JSONObject post, Map<String, String> query, String key) throws JSONException {
        if (!query.containsKey(key)) {
            return true;
        }
        JSONArray ids = post.optJSONArray(key);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (ids.getString(i).equals(query.get(key))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray items, String id, boolean embed) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) {
                return shown(items.getJSONObject(i), embed);
            }
        }
        return null;
    }

    /** The post as sent: _embedded only when the request asked for it. */
    private static JSONObject shown(JSONObject post, boolean embed) throws JSONException {
        JSONObject copy = new JSONObject(post.toString());
        if (!embed) {
            copy.remove("_embedded");
        }
        return copy;
    }

    /** The qn-th (from 1) quiz of the list entry filter, for that type and language. */
    private JSONObject quiz(Map<String, String> query) throws IOException, JSONException {
        String text = read("quizzes.json");
        JSONObject quizzes = new JSONObject(text == null ? "{}" : text);
        JSONObject byType = quizzes.optJSONObject(query.getOrDefault("lang", ""));
        JSONObject byFilter = byType == null ? null : byType.optJSONObject(query.getOrDefault("type", ""));
        JSONArray list = byFilter == null ? null : byFilter.optJSONArray(query.getOrDefault("filter", ""));
        int qn = Integer.parseInt(query.getOrDefault("qn", "0"));
        return list != null && qn >= 1 && qn <= list.length() ? list.getJSONObject(qn - 1) : null;
    }

    /** The text of a data file, or null when the folder doesn't hold it. */
    private String read(String name) throws IOException {
        File file = new File(data, name);
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private JSONArray readList(String name) throws IOException, JSONException {
        String text = read(name);
        return new JSONArray(text == null ? "[]" : text);
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }
}
