/*
 * Realm model for the best posting time of each weekday, keyed by the day's id so each weekday has
 * one row; it is filled through the full constructor and read through the name, time and likes
 * getters.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// One row per day of the week (id 1..7): the time of the post with the most likes on that day.
// A null time means no post on that day yet.
public class DaysOfWeek extends RealmObject {
    @PrimaryKey
    private int id;
    private String name;
    private String time;
    private String timeRounded;
    private int likesCount;

    /**
     * No-argument constructor required by Realm.
     */
    public DaysOfWeek() {
    }

    public DaysOfWeek(int id, String name, String time, String timeRounded, int likesCount) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.timeRounded = timeRounded;
        this.likesCount = likesCount;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getLikesCount() {
        return likesCount;
    }
}
