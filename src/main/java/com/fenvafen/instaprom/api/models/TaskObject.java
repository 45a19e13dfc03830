/*
 * Holds a media id, a timestamp and a thumbnail URL for one task entry. The no-argument
 * constructor lets reflective code such as Gson create an instance and fill the fields, while the
 * three-argument one sets all of them at once.
 */
package com.fenvafen.instaprom.api.models;

public class TaskObject {
    private String media_id;
    private long timestamp;
    private String mediaThumbUrl;

    public TaskObject(){

    }

    public TaskObject(String media_id, long timestamp, String mediaThumbUrl) {
        this.media_id = media_id;
        this.timestamp = timestamp;
        this.mediaThumbUrl = mediaThumbUrl;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMediaThumbUrl() {
        return mediaThumbUrl;
    }

    public void setMediaThumbUrl(String mediaThumbUrl) {
        this.mediaThumbUrl = mediaThumbUrl;
    }
}
