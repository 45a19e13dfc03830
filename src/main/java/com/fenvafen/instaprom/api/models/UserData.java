/*
 * Wraps a UserRegister so addAccount posts it under a "data" key.
 */
package com.fenvafen.instaprom.api.models;

public class UserData {
    private UserRegister data;

    public UserRegister getData() {
        return data;
    }

    public void setData(UserRegister data) {
        this.data = data;
    }
}
