// Stand-in for com.crashlytics.android.answers.Answers (analytics is not rebuilt): events are
// sent nowhere, only kept in memory in the order they were logged.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

public class Answers extends Kit {

    private static final Answers instance = new Answers();

    private final List<Object> loggedEvents = new ArrayList<>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        loggedEvents.add(event);
    }

    public synchronized void logContentView(ContentViewEvent event) {
        loggedEvents.add(event);
    }

    public synchronized List<Object> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }
}
