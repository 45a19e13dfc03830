/*
 * ResultReceiver that forwards each result to a listener that can be swapped at any time. The
 * screen sets itself as the Receiver, and onReceiveResult passes the code and bundle straight
 * through.
 */
package com.fenvafen.instaprom.service.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the task services' progress back to the screen that started or refreshed them. Results
 * run on the Handler's thread and are dropped while no receiver is set.
 */
public class DownloadResultReceiver extends ResultReceiver {
    /**
     * A result that arrives while this is null is lost, not queued.
     */
    private Receiver mReceiver;

    public DownloadResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
