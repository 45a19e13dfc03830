/*
 * Realm model recording each like a task made. It has no primary key, so the same media can be
 * stored more than once. The full constructor fills every field, and the getters expose all of
 * them except action and timestamp.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;

// One like made by a task: whose media, when (timestamp in milliseconds) and in which session.
public class LikedHistory extends RealmObject {
    private String userId;
    private String userName;
    private String mediaId;
    private int action;
    private String timestamp;
    /**
     * Matches the session number a task is started with, for example sessionsCount + 1 in
     * ReceiverAlarm, so the likes of one run can be grouped.
     */
    private int sessionId;
    private String mediaThumbUrl;

    public LikedHistory() {
    }

    public LikedHistory(String userId, String userName, String mediaId, int action, String timestamp, int sessionId, String mediaThumbUrl) {
        this.userId = userId;
        this.userName = userName;
        this.mediaId = mediaId;
        this.action = action;
        this.timestamp = timestamp;
        this.sessionId = sessionId;
        this.mediaThumbUrl = mediaThumbUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }
}
