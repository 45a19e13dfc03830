/*
 * Mutable bean with no logic that Constants saves and restores. loginWithResource fills the
 * cookie, token, id and name; a fresh instance has null strings and zero counts.
 */
package com.fenvafen.instaapi.models;

/**
 * The logged-in account as Constants.saveUserInfo/takeUserInfo store it.
 */
public class UserInfo {
    /**
     * The Cookie header value as built by InstaConn: name=value pairs joined by "; ".
     */
    private String cookie;
    /**
     * The csrftoken cookie value, sent as the x-csrftoken header on every request.
     */
    private String token;
    /**
     * Numeric id kept as text from the login answer; it is spliced directly into request URLs.
     */
    private String userId;
    private String userName;
    private String userPass;
    private String userPicture;
    private int followers;
    private int following;

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public void setUserPass(String userPass) {
        this.userPass = userPass;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public void setUserPicture(String userPicture) {
        this.userPicture = userPicture;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }

    public int getFollowing() {
        return following;
    }

    public void setFollowing(int following) {
        this.following = following;
    }
}
