package com.fenvafen.instaprom.api.models;

/**
 * Reply of post_user (ApiInterface.addAccount). No caller reads any of its fields.
 */
public class RegisterUserObj {
}
