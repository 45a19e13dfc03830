/*
 * Realm model with only setters: a row is made with the empty constructor and filled field by
 * field. It has no key, so nothing stops the same picture being stored twice.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;

// A picture of an unfollower that was liked, and when.
public class UnfollowLikeHistory extends RealmObject {
    private String userId;
    /**
     * Kept as a string rather than a number.
     */
    private String timestamp;
    private String picUrl;

    public UnfollowLikeHistory() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
