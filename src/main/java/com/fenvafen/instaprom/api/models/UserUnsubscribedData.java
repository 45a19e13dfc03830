/*
 * Wraps a UserUnsubscribed so the userUnsubscribed body reads {"data": {"user_primary_id": ...}}.
 */
package com.fenvafen.instaprom.api.models;

public class UserUnsubscribedData {
    private UserUnsubscribed data;

    public UserUnsubscribed getData() {
        return data;
    }

    public void setData(UserUnsubscribed data) {
        this.data = data;
    }
}
