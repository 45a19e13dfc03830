// Local stand-in for the photo-sharing service (its www. and i. hosts), the app's backend and the geo lookup, for tests.
package com.fenvafen.stubserver;

import com.fenvafen.instaapi.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves every host the app names under "/&lt;host&gt;/path" (see Constants.host) from state loaded
 * out of stubs/server/seed.json: accounts, users with their followers, media, places and the geo
 * answer, and a plain picture for each account and media. Logins open sessions, likes count once
 * per viewer, and what the backend receives is kept for {@link #backendCalls(String)}. Pages hold
 * at most {@link #pageLimit} items, so cursors move.
 */
public class StubServer {
    public static final String SEED_FILE = "stubs/server/seed.json";
    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final Pattern LEGACY_QUERY = Pattern.compile(
            "ig_user\\((\\w+)\\)\\s*\\{\\s*(media|followed_by)\\.(?:first\\((\\d+)\\)|after\\(([^,\\s]+),\\s*(\\d+)\\))");
    // The port of the last server, taken again so that clients cached with its url keep working.
    private static int lastPort = 0;

    /** One request the backend received. */
    public static class BackendCall {
        public final String method;
        public final String endpoint;
        public final Map<String, String> query;
        public final String body;

        BackendCall(String method, String endpoint, Map<String, String> query, String body) {
            this.method = method;
            this.endpoint = endpoint;
            this.query = query;
            this.body = body;
        }
    }

    /**
     * This caps every page whatever first asks for: with 3, a graphql request for 12 of 7 items
     * gets items 0 to 2 and end_cursor "3".
     */
    public int pageLimit = 3;

    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, List<String>> followers = new HashMap<>();
    private final Map<String, Integer> followerCountBase = new HashMap<>();
    private final List<JSONObject> media = new ArrayList<>();
    private final Map<String, Set<String>> likers = new HashMap<>();
    private final Map<String, JSONObject> places = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> csrfTokens = new HashSet<>();
    private final List<BackendCall> backendCalls = new ArrayList<>();
    private JSONObject geo;
    private int lastTaskSession = 0;

    /** Loads the seed, serves on 127.0.0.1 and points the app at it; returns the base url. */
    public String start() throws Exception {
        load(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", lastPort), 0);
        } catch (BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        lastPort = server.getAddress().getPort();
        baseUrl = "http://127.0.0.1:" + lastPort;
        System.setProperty("instaprom.server", baseUrl);
        return baseUrl;
    }

    /** The app keeps pointing at this machine, where a stopped server refuses connections. */
    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** What the backend received at one endpoint (e.g. "post_task_history"), oldest first. */
    public synchronized List<BackendCall> backendCalls(String endpoint) {
        List<BackendCall> calls = new ArrayList<>();
        for (BackendCall call : backendCalls) {
            if (call.endpoint.equals(endpoint)) calls.add(call);
        }
        return calls;
    }

    /** The live follower ids of a user; removing one makes that user an unfollower. */
    public synchronized List<String> followers(String userId) {
        return followers.get(userId);
    }

    /** The ids of the users who liked a media here. */
    public synchronized Set<String> likers(String mediaId) {
        return likers.get(mediaId);
    }

    /** Opens a session as a login does and returns its Cookie header. */
    public synchronized String openSession(String userId) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, userId);
        return "sessionid=" + session + "; ds_user_id=" + userId;
    }

    private synchronized void load(JSONObject seed) throws Exception {
        JSONArray list = seed.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            JSONObject user = list.getJSONObject(i);
            String id = user.getString("id");
            users.put(id, user);
            followers.put(id, strings(user.getJSONArray("followers")));
            followerCountBase.put(id, user.getInt("follower_count") - followers.get(id).size());
        }
        list = seed.getJSONArray("accounts");
        for (int i = 0; i < list.length(); i++) {
            passwords.put(list.getJSONObject(i).getString("username"), list.getJSONObject(i).getString("password"));
        }
        list = seed.getJSONArray("media");
        for (int i = 0; i < list.length(); i++) {
            media.add(list.getJSONObject(i));
            likers.put(list.getJSONObject(i).getString("id"), new HashSet<String>());
        }
        // Media is kept newest first by taken_at, so every list and page built from it comes in
        // that order.
        Collections.sort(media, (a, b) -> Long.compare(b.optLong("taken_at"), a.optLong("taken_at")));
        list = seed.getJSONArray("places");
        for (int i = 0; i < list.length(); i++) {
            places.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        }
        geo = seed.getJSONObject("geo");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            String[] hostAndPath = exchange.getRequestURI().getRawPath().substring(1).split("/", 2);
            String host = hostAndPath[0];
            String path = "/" + (hostAndPath.length > 1 ? hostAndPath[1] : "");
            Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
            String requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> cookies = cookies(exchange.getRequestHeaders().getFirst("Cookie"));
            // A known sessionid cookie alone decides the viewer; ds_user_id is not checked against
            // it, and an unknown or missing session gives null.
            String viewer = sessions.get(cookies.get("sessionid"));
            JSONObject answer;
            if (host.startsWith("www.")) {
                answer = web(exchange, path, query, params(requestBody), cookies, viewer);
            } else if (host.startsWith("i.")) {
                answer = privateApi(path, viewer);
            } else if (host.equals("img")) {
                // The id comes from a path like /abc.jpg; any other path stays whole, matches no
                // id and gets the 404.
                String id = path.replaceAll("^/(\\w+)\\.jpg$", "$1");
                if (users.containsKey(id) || likers.containsKey(id)) {
                    sendImage(exchange, id);
                    return;
                }
                answer = fail(404, "no image here");
            } else if (path.equals("/json")) {
                answer = new JSONObject(geo.toString()).put("status", "success");
            } else {
                answer = backend(exchange.getRequestMethod(), path, query, requestBody);
            }
            // Handlers ask for a status other than 200 by putting status_code in the answer; it is
            // taken out before the body is written.
            status = answer.has("status_code") ? (Integer) answer.remove("status_code") : 200;
            body = answer.toString();
        } catch (Exception e) {
            status = 500;
            body = new JSONObject().toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A small plain picture of one solid colour, taken from the id, so pictures tell apart. */
    private static void sendImage(HttpExchange exchange, String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB(id.hashCode() * 0.137f, 0.6f, 0.85f)));
        graphics.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(200, jpeg.size());
        exchange.getResponseBody().write(jpeg.toByteArray());
        exchange.close();
    }

    private JSONObject web(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form,
                           Map<String, String> cookies, String viewer) throws Exception {
        String csrfHeader = exchange.getRequestHeaders().getFirst("x-csrftoken");
        // Tokens never expire and are not tied to a session: any token this server issued passes
        // when the header and the csrftoken cookie agree.
        boolean csrfOk = csrfHeader != null && csrfHeader.equals(cookies.get("csrftoken")) && csrfTokens.contains(csrfHeader);
        if (path.equals("/accounts/login/")) {
            setCookie(exchange, "csrftoken", newCsrfToken());
            return new JSONObject().put("status", "ok");
        }
        if (path.equals("/accounts/login/ajax/")) {
            if (!csrfOk) return fail(403, "CSRF token missing or incorrect");
            String password = passwords.get(form.get("username"));
            if (password == null || !password.equals(form.get("password"))) {
                // A wrong password still answers 200, with authenticated false and user telling
                // whether the username exists.
                return new JSONObject().put("authenticated", false).put("user", password != null).put("status", "ok");
            }
            String userId = userByName(form.get("username")).getString("id");
            for (String cookie : openSession(userId).split("; ")) {
                setCookie(exchange, cookie.split("=")[0], cookie.split("=")[1]);
            }
            setCookie(exchange, "csrftoken", newCsrfToken());
            return new JSONObject().put("authenticated", true).put("user", true).put("userId", userId).put("status", "ok");
        }
        if (path.equals("/web/search/topsearch/")) {
            return topSearch(query.containsKey("query") ? query.get("query").toLowerCase(Locale.ROOT).replace("#", "") : "");
        }
        if (path.equals("/graphql/query/")) {
            String queryId = query.get("query_id");
            int first = Integer.parseInt(query.containsKey("first") ? query.get("first") : "12");
            JSONObject user = users.get(query.get("id"));
            if (Constants.WEB_QUERY_TAGS_ID.equals(queryId)) {
                String tag = query.get("tag_name").toLowerCase(Locale.ROOT);
                List<JSONObject> tagged = new ArrayList<>();
                for (JSONObject m : media) {
                    if (tags(m).contains(tag)) tagged.add(m);
                }
                JSONObject edge = edgePage(tagged, first, query.get("after"), viewer, true);
                return data("hashtag", tagged.isEmpty() ? JSONObject.NULL : new JSONObject().put("name", tag).put("edge_hashtag_to_media", edge));
            }
            if (Constants.WEB_QUERY_MEDIA_ID.equals(queryId)) {
                return data("user", user == null ? JSONObject.NULL : new JSONObject().put("edge_owner_to_timeline_media",
                        edgePage(mediaOf(user.getString("id")), first, query.get("after"), viewer, true)));
            }
            if (Constants.WEB_QUERY_FOLLOWERS_ID.equals(queryId)) {
                return data("user", user == null ? JSONObject.NULL : new JSONObject().put("edge_followed_by",
                        edgePage(followerNodes(user.getString("id")), first, query.get("after"), viewer, true)));
            }
            return fail(400, "unknown query");
        }
        if (path.equals("/query/")) {
            // The graphql queries serve anyone, but this older form needs a session; first comes
            // from first(n) or from after(cursor, n).
            if (viewer == null) return fail(403, "login_required");
            Matcher matcher = LEGACY_QUERY.matcher(form.containsKey("q") ? form.get("q") : "");
            if (!matcher.find() || !users.containsKey(matcher.group(1))) return fail(404, "not found");
            boolean isMedia = matcher.group(2).equals("media");
            int first = Integer.parseInt(matcher.group(3) != null ? matcher.group(3) : matcher.group(5));
            List<JSONObject> items = isMedia ? mediaOf(matcher.group(1)) : followerNodes(matcher.group(1));
            return new JSONObject().put(matcher.group(2), edgePage(items, first, matcher.group(4), viewer, false));
        }
        Matcher like = Pattern.compile("/web/likes/(\\w+)/like/").matcher(path);
        if (like.matches() && exchange.getRequestMethod().equals("POST")) {
            if (viewer == null || !csrfOk) return fail(403, "login_required");
            if (!likers.containsKey(like.group(1))) return fail(404, "not found");
            // Likers are a set, so liking twice counts once; nothing here removes a like.
            likers.get(like.group(1)).add(viewer);
            return new JSONObject().put("status", "ok");
        }
        return fail(404, "not found");
    }

    private JSONObject privateApi(String path, String viewer) throws Exception {
        Matcher info = Pattern.compile("/api/v1/users/(\\w+)/info/").matcher(path);
        if (!info.matches()) return fail(404, "not found");
        if (viewer == null) return fail(403, "login_required");
        JSONObject user = users.get(info.group(1));
        if (user == null) return fail(404, "User not found");
        return new JSONObject().put("user", profile(user)).put("status", "ok");
    }

    private JSONObject backend(String method, String path, Map<String, String> query, String body) throws Exception {
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        backendCalls.add(new BackendCall(method, endpoint, query, body));
        // Every call is recorded, but only a POST gets an answer with content; other methods get
        // 200 and {}.
        if (!method.equals("POST")) return new JSONObject();
        JSONObject answer = new JSONObject().put("status_code", 201);
        if (endpoint.equals("post_task_history")) {
            String session = query.get("session_id");
            // A POST without session_id gets the next number from lastTaskSession, 1 for the
            // first; a given one is echoed back.
            answer.put("session_id", session != null ? session : String.valueOf(++lastTaskSession));
        }
        return answer;
    }

    private JSONObject topSearch(String text) throws Exception {
        JSONArray foundUsers = new JSONArray();
        for (JSONObject user : users.values()) {
            if (user.getString("username").contains(text) || user.getString("full_name").toLowerCase(Locale.ROOT).contains(text)) {
                foundUsers.put(new JSONObject().put("position", foundUsers.length()).put("user", profile(user)));
            }
        }
        JSONArray foundPlaces = new JSONArray();
        for (JSONObject place : places.values()) {
            if (place.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
                JSONObject location = new JSONObject().put("pk", place.getString("id")).put("name", place.getString("name"))
                        .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"));
                foundPlaces.put(new JSONObject().put("position", foundPlaces.length())
                        .put("place", new JSONObject().put("title", place.getString("name")).put("location", location)));
            }
        }
        Map<String, Integer> tagCounts = new LinkedHashMap<>();
        for (JSONObject m : media) {
            for (String tag : tags(m)) {
                if (tag.contains(text)) tagCounts.put(tag, tagCounts.containsKey(tag) ? tagCounts.get(tag) + 1 : 1);
            }
        }
        JSONArray foundTags = new JSONArray();
        for (Map.Entry<String, Integer> tag : tagCounts.entrySet()) {
            foundTags.put(new JSONObject().put("position", foundTags.length())
                    .put("hashtag", new JSONObject().put("name", tag.getKey()).put("media_count", tag.getValue())));
        }
        return new JSONObject().put("users", foundUsers).put("places", foundPlaces).put("hashtags", foundTags).put("status", "ok");
    }

    /** A page of items, graphql style ({count, page_info, edges: [{node}]}) or query style ({count, page_info, nodes}). */
    private JSONObject edgePage(List<JSONObject> items, int first, String after, String viewer, boolean graphql) throws Exception {
        // Cursors are plain item offsets: after "6" on 7 items gives item 6 alone and end_cursor
        // null, and a start past the end gives an empty page.
        int start = after == null ? 0 : Integer.parseInt(after);
        int end = Math.min(items.size(), start + Math.min(first, pageLimit));
        JSONArray page = new JSONArray();
        for (JSONObject item : items.subList(Math.min(start, end), end)) {
            JSONObject node = item.has("shortcode") ? mediaNode(item, viewer, graphql) : item;
            page.put(graphql ? new JSONObject().put("node", node) : node);
        }
        JSONObject pageInfo = new JSONObject().put("has_next_page", end < items.size())
                .put("end_cursor", end < items.size() ? String.valueOf(end) : JSONObject.NULL);
        return new JSONObject().put("count", items.size()).put("page_info", pageInfo).put(graphql ? "edges" : "nodes", page);
    }

    private JSONObject mediaNode(JSONObject m, String viewer, boolean graphql) throws Exception {
        String id = m.getString("id");
        // Seeded likes plus the viewers who liked here, so one like on a media seeded with 10
        // shows 11.
        int likeCount = m.getInt("likes") + likers.get(id).size();
        boolean viewerHasLiked = viewer != null && likers.get(id).contains(viewer);
        String image = baseUrl + "/img/" + id + ".jpg";
        JSONObject node = new JSONObject().put("id", id).put("thumbnail_src", image)
                .put("owner", new JSONObject().put("id", m.getString("owner")));
        if (!graphql) {
            return node.put("code", m.getString("shortcode")).put("caption", m.getString("caption")).put("display_src", image)
                    .put("date", m.getLong("taken_at")).put("comments", new JSONObject().put("count", m.getInt("comments")))
                    .put("likes", new JSONObject().put("count", likeCount).put("viewer_has_liked", viewerHasLiked));
        }
        JSONArray captions = new JSONArray().put(new JSONObject().put("node", new JSONObject().put("text", m.getString("caption"))));
        node.put("shortcode", m.getString("shortcode")).put("display_url", image).put("taken_at_timestamp", m.getLong("taken_at"))
                .put("edge_liked_by", new JSONObject().put("count", likeCount)).put("viewer_has_liked", viewerHasLiked)
                .put("edge_media_to_comment", new JSONObject().put("count", m.getInt("comments")))
                .put("edge_media_to_caption", new JSONObject().put("edges", captions));
        JSONObject place = places.get(m.optString("location"));
        if (place != null) node.put("location", new JSONObject().put("id", place.getString("id")).put("name", place.getString("name")));
        return node;
    }

    private JSONObject profile(JSONObject user) throws Exception {
        String id = user.getString("id");
        return new JSONObject().put("pk", id).put("username", user.getString("username")).put("full_name", user.getString("full_name"))
                .put("profile_pic_url", baseUrl + "/img/" + id + ".jpg").put("is_private", user.getBoolean("is_private"))
                .put("follower_count", followerCountBase.get(id) + followers.get(id).size())
                .put("following_count", user.getInt("following_count")).put("media_count", user.getInt("media_count"));
    }

    private List<JSONObject> followerNodes(String userId) throws Exception {
        List<JSONObject> nodes = new ArrayList<>();
        for (String followerId : followers.get(userId)) {
            JSONObject user = users.get(followerId);
            nodes.add(new JSONObject().put("id", followerId).put("username", user.getString("username"))
                    .put("full_name", user.getString("full_name")).put("is_private", user.getBoolean("is_private"))
                    .put("profile_pic_url", baseUrl + "/img/" + followerId + ".jpg"));
        }
        return nodes;
    }

    private List<JSONObject> mediaOf(String userId) throws Exception {
        List<JSONObject> owned = new ArrayList<>();
        for (JSONObject m : media) {
            if (m.getString("owner").equals(userId)) owned.add(m);
        }
        return owned;
    }

    private static Set<String> tags(JSONObject m) {
        Set<String> tags = new HashSet<>();
        Matcher matcher = HASHTAG.matcher(m.optString("caption"));
        while (matcher.find()) tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
        return tags;
    }

    private JSONObject userByName(String username) throws Exception {
        for (JSONObject user : users.values()) {
            if (user.getString("username").equals(username)) return user;
        }
        return null;
    }

    private String newCsrfToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        csrfTokens.add(token);
        return token;
    }

    private static void setCookie(HttpExchange exchange, String name, String value) {
        exchange.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/");
    }

    private static JSONObject data(String key, Object value) throws Exception {
        return new JSONObject().put("data", new JSONObject().put(key, value));
    }

    private static JSONObject fail(int statusCode, String message) throws Exception {
        return new JSONObject().put("status_code", statusCode).put("message", message).put("status", "fail");
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    private static Map<String, String> params(String text) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            String[] keyValue = pair.split("=", 2);
            params.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
        }
        return params;
    }

    private static Map<String, String> cookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header == null) return cookies;
        for (String pair : header.split(";")) {
            String[] keyValue = pair.trim().split("=", 2);
            if (keyValue.length == 2) cookies.put(keyValue[0], keyValue[1]);
        }
        return cookies;
    }
}
