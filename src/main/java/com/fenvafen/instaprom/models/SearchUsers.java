/*
 * Plain list row for the blacklist screens with every field set by the constructor. Only isChecked
 * can change afterwards. setIsChecked alters just this in-memory object, and nothing in this class
 * writes the change to Realm.
 */
package com.fenvafen.instaprom.models;

// A row of the blacklist screens; isChecked is 1 when the user is in the blacklist.
public class SearchUsers {
    private String userId;
    private String userName;
    private String avatar;
    private String unfollowTime;
    private String fullName;
    /**
     * An int flag rather than a boolean; any value other than 1 reads as not in the blacklist.
     */
    private int isChecked;

    public SearchUsers(String userId, String userName, String avatar, String unfollowTime, String fullName, int isChecked) {
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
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

    public String getAvatar() {
        return avatar;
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
