/*
 * Base for the app's Robolectric tests: before each test it starts a new StubServer and empties
 * the Realm tables, and after each test it stops the server. Subclasses log in with logIn and use
 * waitFor, which keeps running the main looper while work on other threads goes on, because
 * callbacks posted to that looper never run unless it is idled.
 */
package com.fenvafen.instaprom;

import android.app.Application;
import android.os.Looper;

import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server, with the in-memory store emptied (it outlives a
 * test, as a process's store would).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The account the stub server accepts; tests compare screen text and service extras with these
     * values.
     */
    public static final String USER = "demo_user";
    public static final String PASSWORD = "sunrise42";
    public static final String USER_ID = "1001";

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer();
        server.start();
        RealmController.with(app).deleteAllTables();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through the client library, as LoginActivity does, so the account is saved. */
    protected void logIn() {
        final AtomicBoolean done = new AtomicBoolean();
        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                // Only the flag is set, so the login's result and status code are never checked
                // here.
                done.set(true);
            }
        });
        instaConn.loginWithResource(app, USER, PASSWORD);
        waitFor(done::get);
    }

    /** Runs the main looper until the condition holds; work on other threads goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 60);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) {
        // The deadline uses wall-clock time, not looper time, because the work being waited on
        // runs on real threads.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            // Idles first so queued callbacks can make the condition true, then sleeps 20 ms so
            // background threads get time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the callbacks posted by the same work that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
