/*
 * Realm model mapping a hashtag or account name to the cursor for its next page of results; the
 * name is the key, so each holds a single cursor.
 */
package com.fenvafen.instaprom.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

// The next page id (maxId) saved for a hashtag or an account.
public class SearchNextPages extends RealmObject {
    @PrimaryKey
    private String tagOrAccount;
    private String maxId;

    public SearchNextPages() {
    }

    public String getMaxId() {
        return maxId;
    }
}
