/*
 * Holds a list of TaskObject items under data; only a setter is present.
 */
package com.fenvafen.instaprom.api.models;

import java.util.List;

public class TaskData {
    private List<TaskObject> data;

    public void setData(List<TaskObject> data) {
        this.data = data;
    }
}
