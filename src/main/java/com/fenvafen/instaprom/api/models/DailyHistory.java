/*
 * Plain data holder for one user's daily counts: new followers, new likes, a date string and
 * search query text. Gson's default naming, as built by ApiClient, uses these snake_case field
 * names as JSON keys, so renaming a field changes the wire format.
 */
package com.fenvafen.instaprom.api.models;

public class DailyHistory {
    private long user_id;
    private int new_followers;
    private int new_likes;
    private String date;
    private String search_queries;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public int getNew_followers() {
        return new_followers;
    }

    public void setNew_followers(int new_followers) {
        this.new_followers = new_followers;
    }

    public int getNew_likes() {
        return new_likes;
    }

    public void setNew_likes(int new_likes) {
        this.new_likes = new_likes;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getSearch_queries() {
        return search_queries;
    }

    public void setSearch_queries(String search_queries) {
        this.search_queries = search_queries;
    }
}
