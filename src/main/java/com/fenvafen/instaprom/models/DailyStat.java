/*
 * Realm model holding one day's like and follower counts; it is filled once through the full
 * constructor and read only through the two getters, since it has no setters.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// One row per day: the likes and the followers gained, keyed by the date.
public class DailyStat extends RealmObject {
    /**
     * The date string is the primary key, so at most one row exists per date.
     */
    @PrimaryKey
    private String date;
    private int likes;
    private int followers;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public DailyStat() {
    }

    public DailyStat(String date, int likes, int followers) {
        this.date = date;
        this.likes = likes;
        this.followers = followers;
    }

    public int getLikes() {
        return likes;
    }

    public int getFollowers() {
        return followers;
    }
}
