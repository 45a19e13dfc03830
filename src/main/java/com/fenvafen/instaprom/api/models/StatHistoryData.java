/*
 * Wraps a StatHistory so the postStatHistory body reads {"data": {...}}.
 */
package com.fenvafen.instaprom.api.models;

public class StatHistoryData {
    private StatHistory data;

    public StatHistory getData() {
        return data;
    }

    public void setData(StatHistory data) {
        this.data = data;
    }
}
