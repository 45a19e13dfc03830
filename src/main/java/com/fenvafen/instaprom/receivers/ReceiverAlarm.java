/*
 * Broadcast handler that turns a stored, unfinished hashtag task into a new ForegroundService
 * start. It reads the saved tags and flags from TinyDB and builds the same extras a manual start
 * uses. It then increases the session counter and clears the unfinished flag before starting the
 * service.
 */
package com.fenvafen.instaprom.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.service.ForegroundService;

/**
 * Fired by the daily alarm that FragmentInfo schedules. It resumes the hashtag task that
 * ForegroundService left unfinished ("lastUnfinishedTask" and "lastUnfinishedTag"), starting it
 * the same way FragmentLocation does, with all locations. Like every task start, it needs the
 * subscription.
 */
public class ReceiverAlarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TinyDB tinyDB = new TinyDB(context);
        String[] hashtags = tinyDB.getStringArray("lastUnfinishedTag");

        // All three must hold: an unfinished hashtag task (1), at least one saved tag, and the
        // subscription flag; otherwise the alarm does nothing.
        if (tinyDB.getInt("lastUnfinishedTask") == 1 && hashtags.length > 0
                && tinyDB.getBoolean("isSubsribedToApp")) {
            Intent startIntent = new Intent(context, ForegroundService.class);
            startIntent.setAction("com.fenvafen.instaprom.action.startforeground");

            // New session number: for example, a stored sessionsCount of 4 gives session 5, so the
            // resumed run's likes are kept apart from earlier runs.
            int currentSession = tinyDB.getInt("sessionsCount") + 1;

            // An empty array and an empty string mean no location filter.
            startIntent.putExtra("locations", new String[0]);
            startIntent.putExtra("locationsStr", "");
            startIntent.putExtra("hashtags", hashtags);
            startIntent.putExtra("action", tinyDB.getInt("LikesMethod"));
            startIntent.putExtra("session", currentSession);
            startIntent.putExtra("requestId", 101);

            // The counter is saved before the start, so the next task takes the following number
            // even if this one never runs.
            tinyDB.putInt("sessionsCount", currentSession);
            // resumed once: ForegroundService marks it unfinished again if it is stopped again
            tinyDB.putInt("lastUnfinishedTask", 0);

            // startForegroundService is needed because a receiver counts as background on Android
            // 8 and later; the started service must then call startForeground soon.
            ContextCompat.startForegroundService(context, startIntent);
        }
    }
}
