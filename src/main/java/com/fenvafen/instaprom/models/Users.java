/*
 * Realm model keyed by user id, one row per follower; unfollowTime is the only field that can
 * change after construction, through its setter.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// A follower of the account; unfollowTime is set once the follower is gone.
public class Users extends RealmObject {
    @PrimaryKey
    private String userId;
    private String userName;
    private String profilePic;
    /**
     * Null while the user still follows. Setting it keeps the row instead of deleting it, so
     * departed followers can still be found by this field. On a stored row the change needs a
     * Realm write transaction.
     */
    private String unfollowTime;
    private String fullName;
    private int isChecked;

    public Users() {
    }

    public Users(String userId, String userName, String profilePic, String unfollowTime, String fullName, int isChecked) {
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

    public void setUnfollowTime(String unfollowTime) {
        this.unfollowTime = unfollowTime;
    }

    public String getFullName() {
        return fullName;
    }
}
