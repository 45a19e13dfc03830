/*
 * The same forwarding as DownloadResultReceiver, but the listener method is onTaskFinished; the
 * Handler given to the constructor chooses the thread the callback runs on.
 */
package com.fenvafen.instaprom.service.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Tells the home screen that CheckLikesServiceTask has finished refreshing the likes. Results run
 * on the Handler's thread and are dropped while no receiver is set.
 */
public class LikesRefreshReceiver extends ResultReceiver {
    /**
     * Setting this to null stops delivery; results sent in the meantime are dropped.
     */
    private Receiver mReceiver;

    public LikesRefreshReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        void onTaskFinished(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onTaskFinished(resultCode, resultData);
        }
    }
}
