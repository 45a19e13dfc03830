/*
 * Drives the launcher's login screen under Robolectric. open() builds the activity from the
 * package's launch intent and first checks that the intent resolves to LoginActivity. submit()
 * fills the user and password fields and clicks the login button. Because login answers
 * asynchronously, each test waits with waitFor before it checks the saved account and the next
 * screen, or the toast that an error leaves.
 */
package com.fenvafen.instaprom;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.subscription.SubsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private LoginActivity open() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher entry stops pointing at LoginActivity, so no test here
        // drives the wrong screen.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private LoginActivity submit(String user, String password) {
        LoginActivity activity = open();
        ((TextView) activity.findViewById(R.id.etTextView)).setText(user);
        ((TextView) activity.findViewById(R.id.etPass)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    @Test
    public void launcherShowsTheLoginForm() {
        LoginActivity activity = open();
        assertTrue(activity.findViewById(R.id.etTextView).isShown());
        assertTrue(activity.findViewById(R.id.etPass).isShown());
        assertTrue(activity.findViewById(R.id.loginBtn).isShown());
    }

    @Test
    public void rightPasswordSavesTheAccountAndOpensHome() {
        final LoginActivity activity = submit(USER, PASSWORD);
        // Success is marked by the activity finishing, so the checks below wait for that instead
        // of reading state straight after the click.
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubsActivity.class.getName(), next.getComponent().getClassName());
        UserInfo saved = Constants.takeUserInfo(app);
        assertEquals(USER_ID, saved.getUserId());
        assertEquals(USER, saved.getUserName());
        assertFalse(saved.getUserPicture().isEmpty());
        assertTrue(saved.getFollowers() > 0);
        assertTrue(saved.getFollowing() > 0);
        // Scans every stored value rather than one key, so the password must not be kept under any
        // key in the default preferences.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getAll().containsValue(PASSWORD));
        TinyDB tinyDB = new TinyDB(app);
        // Login also seeds the task settings that the statistics services read later: LikesMethod
        // 1 and isTaskDone true.
        assertEquals(1, tinyDB.getInt("LikesMethod"));
        assertTrue(tinyDB.getBoolean("isTaskDone"));
    }

    @Test
    public void loginErrorsShowTheirToasts() {
        LoginActivity activity = submit(USER, "wrong");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        // A wrong password keeps the form open and starts no activity, so the user can try again.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Clears the recorded toast so the next assertion can only see the toast raised by the
        // next submit.
        ShadowToast.reset();
        submit(USER, " ");
        // No wait is needed here: a blank-looking password is rejected while the click runs,
        // before any request is made.
        assertEquals(app.getString(R.string.fillAllFields), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // With the server stopped the request fails outright, and that must show the connection
        // error rather than the login error.
        server.stop();
        submit(USER, PASSWORD);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
    }
}
