/*
 * Payload for postStatHistory, wrapped in StatHistoryData, carrying a user id, new follower and
 * liker counts and search query text. Gson writes each field under its own name.
 */
package com.fenvafen.instaprom.api.models;

public class StatHistory {
    private long user_id;
    private int new_followers;
    /**
     * Named new_likers, unlike DailyHistory's new_likes, so the two classes produce different JSON
     * keys.
     */
    private int new_likers;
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

    public int getNew_likers() {
        return new_likers;
    }

    public void setNew_likers(int new_likers) {
        this.new_likers = new_likers;
    }

    public String getSearch_queries() {
        return search_queries;
    }

    public void setSearch_queries(String search_queries) {
        this.search_queries = search_queries;
    }
}
