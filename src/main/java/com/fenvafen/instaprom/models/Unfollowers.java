/*
 * Realm model keyed by user id, so a user appears at most once, whether they unfollowed or were
 * blacklisted. Its fields mirror Users and SearchUsers one for one, and it is filled through the
 * full constructor. Only isChecked can change after that.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A user who unfollowed the account, or one put in the blacklist; isChecked is 1 when checked.
public class Unfollowers extends RealmObject {
    @PrimaryKey
    private String userId;
    private String userName;
    private String profilePic;
    /**
     * Stored as given; the constructor does not check it for null or empty.
     */
    private String unfollowTime;
    private String fullName;
    /**
     * 1 means checked and any other value unchecked; calling setIsChecked on a stored row needs a
     * Realm write transaction.
     */
    private int isChecked;

    public Unfollowers() {
    }

    public Unfollowers(String userId, String userName, String profilePic, String unfollowTime, String fullName, int isChecked) {
        this.userId = userId;
        this.userName = userName;
        this.profilePic = profilePic;
        this.unfollowTime = unfollowTime;
        this.fullName = fullName;
        this.isChecked = isChecked;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getUnfollowTime() {
        return unfollowTime;
    }

    public String getFullName() {
        return fullName;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }
}
