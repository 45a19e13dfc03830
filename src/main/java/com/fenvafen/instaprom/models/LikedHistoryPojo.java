/*
 * Plain holder for one grid cell, filled field by field through setters; only the thumbnail URL
 * can be read back, so the grid draws from that alone.
 */
package com.fenvafen.instaprom.models;

// A liked media shown in the download grid, filled from LikedHistory or from a task's report.
public class LikedHistoryPojo {
    /**
     * Not a RealmObject, so building or changing one touches no database and needs no write
     * transaction.
     */
    private String userId;
    private String userName;
    private String mediaId;
    private int action;
    private int sessionId;
    private String mediaThumbUrl;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }

    public void setMediaThumbUrl(String mediaThumbUrl) {
        this.mediaThumbUrl = mediaThumbUrl;
    }
}
