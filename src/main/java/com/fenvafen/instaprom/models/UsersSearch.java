/*
 * Plain list row for the account search, built whole by the constructor; isSelected is the only
 * field that can change, through setSelected.
 */
package com.fenvafen.instaprom.models;

// An account found by the search, to pick for an account task.
public class UsersSearch {
    private String userId;
    private String userName;
    private String profilePicUrl;
    private boolean isPrivate;
    private boolean isSelected;
    /**
     * Read through getAdditionalInfo, not through a getter named after the field.
     */
    private int followers;

    public UsersSearch(String userId, String userName, String profilePicUrl, boolean isPrivate, boolean isSelected, int followers) {
        this.userId = userId;
        this.userName = userName;
        this.profilePicUrl = profilePicUrl;
        this.isPrivate = isPrivate;
        this.isSelected = isSelected;
        this.followers = followers;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this row; nothing here clears the selection of other rows, so keeping a single
     * choice is up to the caller.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    // The followers count, shown under the user name.
    public int getAdditionalInfo() {
        return followers;
    }
}
