/*
 * Public methods build a URL and an optional form body. request or loginWithResource wraps that
 * work in a Request, execute runs it on a new thread, send performs the HTTP exchange, and deliver
 * posts the outcome to the main looper. The two listener fields are the only state shared across
 * threads. They are read when the result is delivered, so whichever listener is set at that moment
 * is the one called. Apart from the login itself, requests authenticate with the cookie and csrf
 * token that login saved through Constants.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The photo service's web and private API. Each call runs on its own background thread and
 * hands the response body and HTTP status to the listeners on the main thread; a server that
 * can't be reached gives "error_connection" with status 0.
 */
public class InstaConn {
    private static final String WEB_URL = "https://www.instagram.com/";
    private static final String PRIVATE_API_URL = "https://i.instagram.com/api/v1/";
    private static final String ERROR_CONNECTION = "error_connection";
    /**
     * Field selection spliced into getMediaWithQuee's query text at #query_params. It asks for
     * likes, up to the last 50 comments per node, and page_info for the next cursor.
     */
    private static final String MEDIA_QUERY_PARAMS = "{ count, nodes { id, code, caption, display_src, thumbnail_src, likes { count, nodes { user { id, profile_pic_url, username} }, viewer_has_liked, page_info}, comments.last(50) { count, nodes {id, created_at, text, user { id, profile_pic_url, username}, page_info} } }, page_info }";

    /**
     * Gets only the body and status, so it cannot tell which of several concurrent calls finished.
     */
    public interface InstaConnListener {
        void onTaskFinished(String result, int statusCode);
    }

    /**
     * Also gets the requestId and type tag given to execute, so one listener can sort results from
     * concurrent calls. Login and search always pass 0 as requestId.
     */
    public interface InstaConnListenerWithQueue {
        void onTaskFinished(String result, int statusCode, int requestId, String type);
    }

    /**
     * Volatile so a listener set from any thread is seen by the runnable that deliver runs on the
     * main thread. Both listeners, when set, hear every result of this instance.
     */
    private volatile InstaConnListener instaConnListener;
    private volatile InstaConnListenerWithQueue instaConnListenerWithQueue;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread created this
     * object.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void setInstaConnListener(InstaConnListener instaConnListener) {
        this.instaConnListener = instaConnListener;
    }

    public void setInstaConnListenerWithQueue(InstaConnListenerWithQueue instaConnListenerWithQueue) {
        this.instaConnListenerWithQueue = instaConnListenerWithQueue;
    }

    /**
     * Signs in with the login form, saves cookie, csrf token, id and name through
     * Constants.saveUserInfo (the password is not kept) and answers the account's profile
     * ({"user": {...}}). A refused login gives "error_login".
     */
    public void loginWithResource(final Context context, final String userName, final String password) {
        // Runs as type "login" with requestId 0. The three HTTP calls happen one after another on
        // the same worker thread.
        execute("login", 0, new Request() {
            @Override
            public Response call() throws IOException {
                // Collects cookies from every response in arrival order. A later cookie with the
                // same name overwrites the earlier one.
                Map<String, String> cookies = new LinkedHashMap<>();
                // This first GET only gathers the session cookies, including csrftoken, which the
                // login POST must send back.
                cookies.putAll(send("GET", WEB_URL + "accounts/login/", null, null, null).cookies);
                String form = "username=" + encode(userName) + "&password=" + encode(password);
                // The csrf token travels twice: inside the Cookie header and as the x-csrftoken
                // header.
                Response login = send("POST", WEB_URL + "accounts/login/ajax/", form, cookieHeader(cookies), cookies.get("csrftoken"));
                cookies.putAll(login.cookies);
                JSONObject answer = ConvertJSON.convertStringToJson(login.body);
                // A non-200 status, a body that is not JSON, or authenticated false all count as a
                // refused login. The server's status code is kept and only the body is replaced.
                if (login.code != 200 || answer == null || !answer.optBoolean("authenticated")) {
                    login.body = "error_login";
                    return login;
                }
                UserInfo userInfo = new UserInfo();
                userInfo.setCookie(cookieHeader(cookies));
                userInfo.setToken(cookies.get("csrftoken"));
                userInfo.setUserId(answer.optString("userId"));
                userInfo.setUserName(userName);
                userInfo.setUserPass(password);
                // Saved before the profile call, so later request calls find the session even if
                // that profile call fails.
                Constants.saveUserInfo(userInfo, context);
                // The listener receives this profile call's body and status, not the login answer.
                return send("GET", PRIVATE_API_URL + "users/" + userInfo.getUserId() + "/info/", null, userInfo.getCookie(), userInfo.getToken());
            }
        });
    }

    /** Profile of an account: {"user": {pk, username, follower_count, following_count, media_count, profile_pic_url, ...}}. */
    public void getUserInfo(Context context, String userId) {
        request(context, "profile", Constants.REQUEST_ID_GET_PROFILE, "GET", PRIVATE_API_URL + "users/" + userId + "/info/", null);
    }

    /** Top search: {"users": [{"user": {...}}], "places": [{"place": {...}}], "hashtags": [{"hashtag": {...}}]}. */
    public void searchQuery(String query, Context context) {
        request(context, "search", 0, "GET", WEB_URL + "web/search/topsearch/?context=blended&query=" + encode(query), null);
    }

    /** A page of an account's media in the graphql form: data.user.edge_owner_to_timeline_media. */
    public void getMedia(int requestId, String userId, String after, Context context) {
        // Fills the #queryID and #userID placeholders of the URL template. A null after asks for
        // the first page; otherwise after is the cursor taken from the previous page's page_info.
        String url = Constants.WEB_API_QUERY_MEDIA_MAINURL.replace("#queryID", Constants.WEB_QUERY_MEDIA_ID).replace("#userID", userId);
        request(context, "media", requestId, "GET", url + (after != null ? "&after=" + encode(after) : ""), null);
    }

    /** A page of an account's media in the query form: {"media": {count, nodes, page_info}}. */
    public void getMediaWithQuee(String userId, String after, Context context, int requestId) {
        // The cursor is inserted raw into the query text, and the whole query is then URL-encoded
        // once as the form value q. For example, after "abc" gives media.after(abc, 100).
        String query = after == null ? "ig_user(#userID) { media.first(100) #query_params }"
                : "ig_user(#userID) { media.after(#after, 100) #query_params }".replace("#after", after);
        query = query.replace("#query_params", MEDIA_QUERY_PARAMS).replace("#userID", userId);
        // Sent as a POST with a body, so send adds the form content type; the saved csrf token
        // rides along as for every request.
        request(context, "media", requestId, "POST", WEB_URL + "query/", "q=" + encode(query));
    }

    /** A page of an account's followers in the graphql form: data.user.edge_followed_by. */
    public void getFollowers(Context context, String userId, String after) {
        String url = Constants.WEB_API_QUERY_MAINURL.replace("#queryID", Constants.WEB_QUERY_FOLLOWERS_ID).replace("#userID", userId);
        // Uses the same cursor scheme as getMedia. Every follower page shares one fixed requestId.
        request(context, "followers", Constants.REQUEST_ID_GET_FOLLOWERS, "GET", url + (after != null ? "&after=" + encode(after) : ""), null);
    }

    /** Likes a media as the saved account; status 200 when the like is made. */
    public void likePhoto(Context context, String mediaId) {
        // An empty body, rather than null, still makes send open the output stream, so the POST
        // goes out with a form content type and zero length.
        request(context, "like", 0, "POST", WEB_URL + "web/likes/" + mediaId + "/like/", "");
    }

    /**
     * Reads the saved session on the caller's thread at call time, not when the thread runs. A
     * login that finishes afterwards does not change a request already started.
     */
    private void request(Context context, String type, int requestId, final String method, final String url, final String body) {
        final UserInfo userInfo = Constants.takeUserInfo(context);
        execute(type, requestId, new Request() {
            @Override
            public Response call() throws IOException {
                return send(method, url, body, userInfo.getCookie(), userInfo.getToken());
            }
        });
    }

    /**
     * Starts one new thread per call, with no pool or queue. Calls run concurrently and may finish
     * in any order, which is why type and requestId travel with each result.
     */
    private void execute(final String type, final int requestId, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result;
                int statusCode;
                try {
                    Response response = request.call();
                    result = response.body;
                    statusCode = response.code;
                } catch (IOException e) {
                    result = ERROR_CONNECTION;
                    statusCode = 0;
                }
                deliver(result, statusCode, requestId, type);
            }
        }).start();
    }

    /**
     * Reads each listener field once into a local, so a listener cleared in the meantime is
     * skipped rather than invoked as null.
     */
    private void deliver(final String result, final int statusCode, final int requestId, final String type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                InstaConnListener listener = instaConnListener;
                if (listener != null) {
                    listener.onTaskFinished(result, statusCode);
                }
                InstaConnListenerWithQueue listenerWithQueue = instaConnListenerWithQueue;
                if (listenerWithQueue != null) {
                    listenerWithQueue.onTaskFinished(result, statusCode, requestId, type);
                }
            }
        });
    }

    /**
     * Performs one blocking exchange with 15-second connect and read timeouts and returns the
     * status, the body and the cookies the server set. A null body sends nothing; any other body,
     * even an empty one, is written as a UTF-8 form.
     */
    private static Response send(String method, String url, String body, String cookie, String csrfToken) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.host(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("referer", WEB_URL);
        connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
        // A null or empty token or cookie is left out rather than sent blank.
        if (csrfToken != null && csrfToken.length() > 0) connection.setRequestProperty("x-csrftoken", csrfToken);
        if (cookie != null && cookie.length() > 0) connection.setRequestProperty("Cookie", cookie);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            Response response = new Response();
            response.code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so their body still
            // reaches the listener instead of getInputStream throwing.
            response.body = read(response.code < 400 ? connection.getInputStream() : connection.getErrorStream());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String setCookie : header.getValue()) {
                        // Keeps only the name=value part before the first ';' and drops attributes
                        // such as Path. For example, "sessionid=abc; Path=/" yields sessionid
                        // mapped to abc. A pair with no '=' or an empty name is skipped.
                        String pair = setCookie.split(";", 2)[0];
                        int eq = pair.indexOf('=');
                        if (eq > 0) response.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            return response;
        } finally {
            // Runs on success and on exception alike, and only after the body has been read
            // completely.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null, and a null stream reads as an empty body.
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * Joins name=value pairs with "; " in map order: {a=1, b=2} gives "a=1; b=2". An empty map
     * gives an empty string, which send then leaves out.
     */
    private static String cookieHeader(Map<String, String> cookies) {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (header.length() > 0) header.append("; ");
            header.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    /**
     * Encodes in the form style, so spaces become '+'. UTF-8 is always present in Java, so the
     * checked exception is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The unit of work that execute runs off the main thread. An IOException it throws becomes the
     * connection error.
     */
    private interface Request {
        Response call() throws IOException;
    }

    /**
     * Mutable holder returned by send. loginWithResource overwrites its body on a refused login.
     * The body starts empty and the cookies map keeps insertion order.
     */
    private static class Response {
        int code;
        String body = "";
        Map<String, String> cookies = new LinkedHashMap<>();
    }
}
