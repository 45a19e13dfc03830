/*
 * Registration payload for addAccount: two ids, the user name, starting follower, following and
 * like counts, country, language, picture URL and app version. The constructor sets every field,
 * mapping its parameter names onto the snake_case fields that Gson writes as JSON keys. Getters
 * and setters cover only some fields, so profile_pic_url and app_version are set only through the
 * constructor.
 */
package com.fenvafen.instaprom.api.models;

public class UserRegister {
    private long user_id;
    private long user_primary_id;
    private String username;

    /**
     * These first_ counts hold whatever was passed to the constructor or to their setters.
     */
    private int first_followers_count;
    private int first_followings_count;
    private int first_likes_count;
    private String country_code;
    private String app_lang;
    private String profile_pic_url;
    private int app_version;

    /**
     * Argument order matters: user_id and user_pk are both long, followers, following and
     * currentLikes are three ints, and country_code, app_lang and profile_pic_url are three
     * Strings. Swapping any of them still compiles but sends the values under the wrong keys.
     */
    public UserRegister(long user_id, long user_pk, String username, int followers, int following, int currentLikes, String country_code, String app_lang, String profile_pic_url, int appVersion){
        this.user_id = user_id;
        // user_pk is stored as user_primary_id, the key that appears in the JSON.
        user_primary_id = user_pk;
        this.username = username;
        first_followers_count = followers;
        first_followings_count = following;
        first_likes_count = currentLikes;
        this.country_code = country_code;
        this.app_lang = app_lang;
        this.profile_pic_url = profile_pic_url;
        app_version = appVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getUser_primary_id() {
        return user_primary_id;
    }

    public void setUser_primary_id(long user_primary_id) {
        this.user_primary_id = user_primary_id;
    }

    public int getFirst_followers_count() {
        return first_followers_count;
    }

    public void setFirst_followers_count(int first_followers_count) {
        this.first_followers_count = first_followers_count;
    }

    public int getFirst_followings_count() {
        return first_followings_count;
    }

    public void setFirst_followings_count(int first_followings_count) {
        this.first_followings_count = first_followings_count;
    }

    public int getFirst_likes_count() {
        return first_likes_count;
    }

    public void setFirst_likes_count(int first_likes_count) {
        this.first_likes_count = first_likes_count;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getApp_lang() {
        return app_lang;
    }

    public void setApp_lang(String app_lang) {
        this.app_lang = app_lang;
    }
}
