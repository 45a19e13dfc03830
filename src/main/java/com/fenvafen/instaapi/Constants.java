/*
 * Keeps app-wide constants plus a thin layer over the default SharedPreferences that stores the
 * signed-in user's session and profile figures. saveUserInfo and saveAdditionalData write the keys
 * that takeUserInfo reads back, saveMobileCookie pairs with getMobileCookie, and deleteAll wipes
 * the whole file. host reroutes request urls through a server named by a system property. The
 * graphql url templates carry #queryID, #userID and #tag tokens that callers must replace before
 * sending.
 */
package com.fenvafen.instaapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvafen.instaapi.models.UserInfo;

public class Constants {
    public static final String APP_VERSION = "10.21.0";
    public static final String SIG_KEY = "YOUR_SIG_KEY";
    public static final String SIG_VERSION = "4";
    public static final String INSTABOT_APP = "YOUR_APP_ID";

    public static final String LAST_USER = "LAST_USER";
    public static final String LAST_USER_FULL_INFO = "LAST_USER_FULL_INFO";

    public static final int PATCH_UPDATE_AVALIABLE = 0;
    public static final int MINOR_UPDATE_AVALIABLE = 1;
    public static final int MAJOR_UPDATE_AVALIABLE = 2;
    public static final int NOTIFICATION_SCHEDULED_TASK = 2722;

    public static final int REQUEST_ID_GET_MEDIA = 101;
    public static final int REQUEST_ID_GET_PROFILE = 102;
    public static final int REQUEST_ID_GET_FOLLOWERS = 103;
    public static final int REQUEST_ID_GET_FOLLOWING = 104;

    /**
     * With the system property "instaprom.server" set (e.g. "http://127.0.0.1:8080"), turns
     * "https://www.example.com/path" into "<server>/www.example.com/path"; unset, the url stays.
     */
    public static String host(String url) {
        String server = System.getProperty("instaprom.server");
        if (server == null || server.length() == 0) return url;
        return server + "/" + url.substring(url.indexOf("://") + 3);
    }

    public static void saveUserInfo(UserInfo userInfo, Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        // Null fields are skipped rather than written, so a value saved earlier under that key
        // stays in place.
        if (userInfo.getCookie() != null) editor.putString("cookie", userInfo.getCookie());
        if (userInfo.getToken() != null) editor.putString("token", userInfo.getToken());
        if (userInfo.getUserId() != null) editor.putString("userId", userInfo.getUserId());
        if (userInfo.getUserName() != null) editor.putString("userName", userInfo.getUserName());
        // The password is never kept on the device; one an earlier version stored is dropped.
        editor.remove("userPass");
        // commit writes synchronously, so a takeUserInfo call right after this sees the new
        // values.
        editor.commit();
    }

    public static UserInfo takeUserInfo(Context context) {
        UserInfo userInfo = new UserInfo();
        try {
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // Missing keys fall back to "" for strings and 0 for counts, so a fresh install yields
            // an empty but non-null UserInfo.
            userInfo.setCookie(pref.getString("cookie", ""));
            userInfo.setToken(pref.getString("token", ""));
            userInfo.setUserName(pref.getString("userName", ""));
            userInfo.setUserId(pref.getString("userId", ""));
            userInfo.setUserPass(pref.getString("userPass", ""));
            userInfo.setUserPicture(pref.getString("userPicture", ""));
            userInfo.setFollowers(pref.getInt("userFollowers", 0));
            userInfo.setFollowing(pref.getInt("userFollowing", 0));
        } catch (NullPointerException e) {
        }
        return userInfo;
    }

    public static void saveAdditionalData(Context context, String picture, int followers, int following){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        // These are the same three keys takeUserInfo reads into the picture, followers and
        // following fields.
        editor.putString("userPicture", picture);
        editor.putInt("userFollowers", followers);
        editor.putInt("userFollowing", following);
        editor.commit();
    }

    public static void saveMobileCookie(Context context, String firstCookie){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        editor.putString("firstCookie", firstCookie);
        editor.commit();
    }

    public static String getMobileCookie(Context context){
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "" when saveMobileCookie has never run.
        return settings.getString("firstCookie", "");
    }

    public static void deleteAll(Context context) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = settings.edit();
        // clear removes every key in the default preferences file, not only the keys this class
        // writes.
        editor.clear().commit();
    }

    /**
     * #queryID takes one of the query id constants below and #userID the account id; first sets
     * how many entries one request asks for, 5000 here against 100 for media.
     */
    public static final String WEB_API_QUERY_MAINURL = "https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=5000";
    public static final String WEB_QUERY_FOLLOWERS_ID = "17851374694183129";
    public static final String WEB_QUERY_FOLLOWING_ID = "17874545323001329";

    public static final String WEB_API_QUERY_MEDIA_MAINURL = "https://www.instagram.com/graphql/query/?query_id=#queryID&id=#userID&first=100";
    public static final String WEB_QUERY_MEDIA_ID = "17880160963012870";

    public static final String WEB_QUERY_MEDIA_COMMENTS = "17852405266163336";
    public static final String WEB_API_QUERY_COMMENTS = "https://www.instagram.com/graphql/query/?query_id=#queryID&first=100";

    public static final String WEB_QUERY_TAGS_ID = "17882293912014529";
    public static final String WEB_API_QUERY_TAGS_MAINURL = "https://www.instagram.com/graphql/query/?query_id=#queryID&tag_name=#tag&first=100";
}
