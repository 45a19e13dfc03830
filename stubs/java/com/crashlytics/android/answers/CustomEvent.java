// Stand-in for com.crashlytics.android.answers.CustomEvent (analytics is not rebuilt): the
// builder calls the app makes, recording nothing.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
