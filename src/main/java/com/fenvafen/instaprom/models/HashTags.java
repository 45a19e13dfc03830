/*
 * Realm model keyed by the tag text, so each hashtag has one row; the two setters let the counts
 * be replaced on an existing row while its key stays fixed.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A hashtag of the account's own posts with the likes and comments those posts gathered.
public class HashTags extends RealmObject {
    /**
     * The tag string is the key and has no setter, so a row's key never changes once the row is
     * built.
     */
    @PrimaryKey
    private String name;
    private int commentsCount;
    private int likesCount;

    public HashTags() {
    }

    public HashTags(String name, int commentsCount, int likesCount) {
        this.name = name;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
    }

    public String getName() {
        return name;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    /**
     * Changing a count on a stored row must happen inside a Realm write transaction.
     */
    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }
}
