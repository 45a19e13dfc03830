/*
 * Groups fixed string keys under ACTION and a single integer notification ID, all shared as
 * compile-time constants.
 */
package com.fenvafen.instaprom.service;

public class Constants {
    public interface ACTION {
        String MAIN_ACTION = "com.fenvafen.instaprom.action.main";
        String PAUSE_ACTION = "com.fenvafen.instaprom.action.pause";
        String RESUME_ACTION = "com.fenvafen.instaprom.action.resume";
        String STOP_ACTION = "com.fenvafen.instaprom.action.stop";
        String STARTFOREGROUND_ACTION = "com.fenvafen.instaprom.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.fenvafen.instaprom.action.stopforeground";
        String REFRESH_RECEIVER = "com.fenvafen.instaprom.action.refreshreceiver";
        String CHANGE_ACTION = "com.fenvafen.instaprom.action.change";
    }

    /**
     * Identify notification with this ID
     */
    public interface NOTIFICATION_ID {
        /**
         * The same ID must be passed each time this notification is shown, updated or cancelled.
         */
        int FOREGROUND_SERVICE = 101;

    }
}
