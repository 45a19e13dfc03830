/*
 * Carries a user's primary id for the userUnsubscribed call, sent inside UserUnsubscribedData.
 * There is no no-argument constructor, so creating one always requires the id.
 */
package com.fenvafen.instaprom.api.models;

public class UserUnsubscribed {
    private long user_primary_id;

    public UserUnsubscribed(long user_primary_id){
        this.user_primary_id = user_primary_id;
    }

    public long getUser_primary_id() {
        return user_primary_id;
    }

    public void setUser_primary_id(long user_primary_id) {
        this.user_primary_id = user_primary_id;
    }
}
