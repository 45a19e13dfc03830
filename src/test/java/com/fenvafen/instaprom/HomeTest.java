/*
 * Tests the home screen, SubsActivity with FragmentMain, after logging in through LoginActivity's
 * own form. It covers the account header and follower statistics, the subscription gate, the
 * task-type chooser, and the controls for a task already running in ForegroundService or
 * ForegroundServiceAccount. A running task is simulated by writing the settings keys a service
 * leaves before home is built. Home then sends refreshreceiver to that service, and the test reads
 * the intents it sends and feeds results back through the ResultReceiver it passed. Taps and
 * results are followed by main-looper idles, so UI updates are done before the checks.
 */
package com.fenvafen.instaprom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.bumptech.glide.request.Request;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.dialogs.SubsDialog;
import com.fenvafen.instaprom.fragments.DialogChooseTaskType;
import com.fenvafen.instaprom.fragments.DialogWarningScreen;
import com.fenvafen.instaprom.fragments.FragmentMain;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.service.ForegroundServiceAccount;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.fenvafen.instaprom.tasks.CheckLikesServiceTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static com.fenvafen.instaprom.subscription.Constants.SKU_SUBSCRIPTION_MONTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {
    private TinyDB tinyDB;

    @Before
    public void signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.etTextView)).setText(USER);
        ((TextView) login.findViewById(R.id.etPass)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        // Takes the activity start the login made off the queue, so later getNextStartedActivity
        // checks see only starts the tests cause.
        shadowOf(app).getNextStartedActivity();
        tinyDB = new TinyDB(app);
    }

    private SubsActivity openHome() {
        SubsActivity home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        // Clears the service starts made during home's setup, so later checks see only the starts
        // a tap causes.
        shadowOf(app).clearStartedServices();
        return home;
    }

    /** Opens home with a task of the given service running, as the service leaves the settings. */
    private SubsActivity openHomeWithTask(String activeService, String buttonStatus) {
        tinyDB.putString("whichServiceIsActive", activeService);
        tinyDB.putString("lastTaskButtonStatus", buttonStatus);
        tinyDB.putBoolean("isTaskDone", false);
        SubsActivity home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        // isTaskDone is set to false and waited on until home sets it back to true, so the test
        // goes on only after home has taken up the running task.
        waitFor(() -> tinyDB.getBoolean("isTaskDone"));
        return home;
    }

    private static void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static <T extends DialogFragment> T dialog(Activity activity, String tag) {
        // Pending transactions are run first, so a DialogFragment that was just shown can be found
        // by its tag; the unchecked cast relies on the caller asking for the type stored under
        // that tag.
        activity.getFragmentManager().executePendingTransactions();
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private Intent nextService(Class<?> service, String action) {
        // Takes the next recorded service start off the queue and checks its class and action; the
        // intent is returned so its extras can be read.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        return intent;
    }

    @Test
    public void homeShowsTheAccountAndRecordsFollowerGains() throws Exception {
        // These stored like figures are shown as they are in the two likes fields.
        tinyDB.putInt("lastLikeDifference", 42);
        tinyDB.putInt("lastLikeChange", 5);
        SubsActivity home = openHome();
        assertEquals(USER, text(home, R.id.txtUsername));
        assertEquals("120 followers", text(home, R.id.txtFollowers));
        // A Glide Request as the image view's tag shows that a load of the profile picture was
        // started.
        assertTrue(view(home, R.id.imgProfilePic).getTag() instanceof Request);
        assertEquals("42", text(home, R.id.txtLikesChange));
        assertEquals("5", text(home, R.id.txtLikesChangePercentage));
        // The first launch stores the follower count, 120, as the baseline for later gains.
        waitFor(() -> tinyDB.getInt("firstLaunchFollowersCount") == 120);

        server.followers(USER_ID).add("1006");
        home = openHome();
        // Gaining follower 1006 makes home post one stat record to the backend and waits for it.
        waitFor(() -> !server.backendCalls("post_stat_history").isEmpty());
        assertEquals("121 followers", text(home, R.id.txtFollowers));
        assertEquals(121, Constants.takeUserInfo(app).getFollowers());
        assertEquals("1", text(home, R.id.txtFollowersChange));
        assertEquals("1", text(home, R.id.txtFollowersChangePercentage));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        DailyStat stat = RealmController.with(app).getStatsForDate(today);
        assertEquals(1, stat.getFollowers());
        JSONObject posted = new JSONObject(server.backendCalls("post_stat_history").get(0).body).getJSONObject("data");
        assertEquals(1001, posted.getLong("user_id"));
        assertEquals(1, posted.getInt("new_followers"));
        // new_likers carries the lastLikeChange value stored above, 5.
        assertEquals(5, posted.getInt("new_likers"));

        server.followers(USER_ID).remove("1002");
        server.followers(USER_ID).remove("1003");
        home = openHome();
        // A drop to 119 followers posts nothing more and leaves the baseline, the shown gain and
        // today's new_followers as they were.
        waitFor(() -> Constants.takeUserInfo(app).getFollowers() == 119);
        assertEquals(120, tinyDB.getInt("firstLaunchFollowersCount"));
        assertEquals(1, server.backendCalls("post_stat_history").size());
        assertEquals("1", text(home, R.id.txtFollowersChange));
        assertEquals(1, tinyDB.getInt(today + "_new_followers"));
    }

    @Test
    public void unpaidGateOffersPerDayPricesAndOpensNothing() {
        SubsActivity home = openHome();
        // Each of the three gated buttons opens the subscription dialog with the same per-day
        // prices, and without a purchase its buy buttons subscribe no one.
        for (int button : new int[]{R.id.btnStatistics, R.id.btnNewCompany, R.id.imgRefreshStats}) {
            tap(view(home, button));
            SubsDialog offer = dialog(home, "dialog_subs");
            assertEquals("$0.28/day", text(offer.getView(), R.id.button1_2));
            assertEquals("$0.17/day", text(offer.getView(), R.id.button2_2));
            assertEquals("$0.11/day", text(offer.getView(), R.id.button2_3));
            tap(offer.getView().findViewById(R.id.btnSubs1));
            tap(offer.getView().findViewById(R.id.btnSubs2));
            tap(offer.getView().findViewById(R.id.btnSubs3));
            offer.dismiss();
        }
        assertFalse(tinyDB.getBoolean("isSubsribedToApp"));
        // Nothing was opened: no activity, no chooser dialog and no service start.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(dialog(home, "DialogChooseTaskType"));
        assertNull(shadowOf(app).peekNextStartedService());

        BillingHelper.recordPurchaseForTest(app, SKU_SUBSCRIPTION_MONTH);
        tap(view(home, R.id.btnStatistics));
        // Once a purchase is recorded, a buy button in the dialog marks the app as subscribed.
        tap(((SubsDialog) dialog(home, "dialog_subs")).getView().findViewById(R.id.btnSubs2));
        assertTrue(tinyDB.getBoolean("isSubsribedToApp"));
    }

    @Test
    public void purchaseOpensStatistics() {
        BillingHelper.recordPurchaseForTest(app, SKU_SUBSCRIPTION_MONTH);
        SubsActivity home = openHome();
        tap(view(home, R.id.btnStatistics));
        // With a subscription, Statistics opens ActivityStats directly and shows no offer.
        assertEquals(ActivityStats.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog(home, "dialog_subs"));
    }

    @Test
    public void newTaskChoosesTheTaskType() {
        BillingHelper.recordPurchaseForTest(app, SKU_SUBSCRIPTION_MONTH);
        SubsActivity home = openHome();
        tap(view(home, R.id.btnNewCompany));
        DialogChooseTaskType chooser = dialog(home, "DialogChooseTaskType");
        tap(chooser.getView().findViewById(R.id.btnByAccount));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The chooser opens ActivityPreTask only after a 250 ms delay, so nothing starts until the
        // looper clock is moved on.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals("account", nextPreTaskType());
        tap(chooser.getView().findViewById(R.id.btnByTag));
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        assertEquals("hashtag", nextPreTaskType());

        // closed within the 250 ms, the dialog opens nothing
        for (int button : new int[]{R.id.btnByAccount, R.id.btnByTag}) {
            tap(chooser.getView().findViewById(button));
            tap(chooser.getView().findViewById(R.id.imgBack));
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            assertNull(shadowOf(app).getNextStartedActivity());
            // Back dismisses the chooser, so it is opened again for the next button.
            tap(view(home, R.id.btnNewCompany));
            chooser = dialog(home, "DialogChooseTaskType");
        }
    }

    private String nextPreTaskType() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPreTask.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("type");
    }

    @Test
    public void warningScreenOpensDisplaySettingsOrGoesHome() {
        ActivityPreTask preTask = Robolectric.buildActivity(ActivityPreTask.class,
                new Intent(app, ActivityPreTask.class).putExtra("type", "hashtag")).setup().get();
        // The warning dialog is shown directly over a hashtag ActivityPreTask.
        new DialogWarningScreen().show(preTask.getFragmentManager(), "DialogWarningScreen");
        DialogWarningScreen warning = dialog(preTask, "DialogWarningScreen");
        tap(warning.getView().findViewById(R.id.btnGoToSettings));
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tap(warning.getView().findViewById(R.id.btnCancel));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(SubsActivity.class.getName(), home.getComponent().getClassName());
        // Cancel goes home with FLAG_ACTIVITY_CLEAR_TOP, so screens opened above home are cleared.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void mainActivityShowsHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getFragmentManager().findFragmentByTag("FragmentMain") instanceof FragmentMain);
        // MainActivity shows the same home fragment and account name.
        assertEquals(USER, text(main, R.id.txtUsername));
    }

    @Test
    public void taskControlsGoToTheActiveService() {
        controlsGoTo("HashtagService", ForegroundService.class);
        controlsGoTo("AccountService", ForegroundServiceAccount.class);
    }

    private void controlsGoTo(String activeService, Class<?> service) {
        // Clears the starts left by the previous call, since this helper runs once for each
        // service.
        shadowOf(app).clearStartedServices();
        SubsActivity home = openHomeWithTask(activeService, "going");
        // Building home with a task marked as running sends refreshreceiver to that task's
        // service.
        nextService(service, "com.fenvafen.instaprom.action.refreshreceiver");
        assertEquals(View.VISIBLE, view(home, R.id.linearButtonsActiveTask).getVisibility());
        assertEquals("Task in progress", text(home, R.id.statusProccessing));

        tap(view(home, R.id.btnPlayPause));
        nextService(service, "com.fenvafen.instaprom.action.pause");
        assertEquals("Task paused", text(home, R.id.statusProccessing));
        // Play/pause alternates between the pause and resume actions and stores the button state
        // in lastTaskButtonStatus.
        assertEquals("paused", tinyDB.getString("lastTaskButtonStatus"));
        tap(view(home, R.id.btnPlayPause));
        nextService(service, "com.fenvafen.instaprom.action.resume");
        assertEquals("Task in progress", text(home, R.id.statusProccessing));

        tap(view(home, R.id.btnStop));
        // Stop asks for confirmation first; only the positive button sends stop and hides the task
        // buttons.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        nextService(service, "com.fenvafen.instaprom.action.stop");
        assertEquals(View.GONE, view(home, R.id.linearButtonsActiveTask).getVisibility());
    }

    @Test
    public void statusLineFollowsTheServiceResults() {
        shadowOf(app).clearStartedServices();
        SubsActivity home = openHomeWithTask("HashtagService", "paused");
        ResultReceiver receiver = nextService(ForegroundService.class,
                "com.fenvafen.instaprom.action.refreshreceiver").getParcelableExtra("receiver");
        assertEquals("Task paused", text(home, R.id.statusProccessing));

        // Code 0 with a status shows the text, marks the task as running and stores both the
        // status and the going state.
        receiver.send(0, status("Analyzed: 3", null, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("Analyzed: 3", text(home, R.id.txtStatus));
        assertEquals("Task in progress", text(home, R.id.statusProccessing));
        assertEquals("going", tinyDB.getString("lastTaskButtonStatus"));
        assertEquals("Analyzed: 3", tinyDB.getString("lastTaskStatus"));

        // Code 3 with no bundle switches the line to paused.
        receiver.send(3, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Task paused", text(home, R.id.statusProccessing));
        assertEquals("paused", tinyDB.getString("lastTaskButtonStatus"));

        // Code 1 ends the task: the status, the limitReason text and the total likes are joined
        // with newlines, the buttons are hidden, stopped is stored, and the status becomes the
        // title of notification 101.
        receiver.send(1, status("Daily limit", "limit", 7));
        ShadowLooper.idleMainLooper();
        assertEquals("Daily limit\n" + app.getString(R.string.limitReason) + "\nLikes made in total: 7",
                text(home, R.id.txtStatus));
        assertEquals(View.GONE, view(home, R.id.linearButtonsActiveTask).getVisibility());
        assertEquals("stopped", tinyDB.getString("lastTaskButtonStatus"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Daily limit", shadowOf(shadowOf(notifications).getNotification(101)).getContentTitle());

        // After the task ends, later status and pause codes bring back neither the buttons nor the
        // going state.
        receiver.send(0, status("Analyzed: 4", null, 0));
        receiver.send(3, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(home, R.id.linearButtonsActiveTask).getVisibility());
        assertEquals("stopped", tinyDB.getString("lastTaskButtonStatus"));
        assertEquals(View.VISIBLE, view(home, R.id.txtStatus).getVisibility());

        // Code 2 hides the status text.
        receiver.send(2, null);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, view(home, R.id.txtStatus).getVisibility());
    }

    /**
     * Builds a result bundle with the status, reason and likesMade keys that home reads.
     */
    private static Bundle status(String status, String reason, int likesMade) {
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putString("reason", reason);
        bundle.putInt("likesMade", likesMade);
        return bundle;
    }

    @Test
    public void refreshWhileRunningWaitsForPause() {
        SubsActivity home = openHomeWithTask("AccountService", "going");
        shadowOf(app).clearStartedServices();
        // A refresh while the task runs only shows popupView, which hides itself after 3 seconds.
        tap(view(home, R.id.imgRefreshStats));
        assertEquals(View.VISIBLE, view(home, R.id.popupView).getVisibility());
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view(home, R.id.popupView).getVisibility());
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundServiceAccount.class, "com.fenvafen.instaprom.action.pause");
        // Pausing after that popup starts no refresh.
        assertEquals(View.GONE, view(home, R.id.refreshProgress).getVisibility());
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundServiceAccount.class, "com.fenvafen.instaprom.action.resume");

        RealmController.with(app).addNewTag(new HashTags("#sea", 1, 2));
        // With a stored tag and futureUpdateDate an hour ahead, pressing refresh and then pause
        // starts a refresh.
        tinyDB.putLong("futureUpdateDate", System.currentTimeMillis() + 3600000L);
        tap(view(home, R.id.imgRefreshStats));
        synchronized (server) {
            // the profile fetch waits until the spinner is seen
            tap(view(home, R.id.btnPlayPause));
            nextService(ForegroundServiceAccount.class, "com.fenvafen.instaprom.action.pause");
            assertEquals(View.VISIBLE, view(home, R.id.refreshProgress).getVisibility());
        }
        // The refresh ends without starting CheckLikesServiceTask, because the next start recorded
        // is the resume, and the refresh icon returns.
        waitFor(() -> view(home, R.id.refreshProgress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(home, R.id.imgRefreshStats).getVisibility());
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundServiceAccount.class, "com.fenvafen.instaprom.action.resume");

        // With futureUpdateDate at 0, pressing refresh starts nothing until the task is paused.
        tinyDB.putLong("futureUpdateDate", 0);
        tap(view(home, R.id.imgRefreshStats));
        assertNull(shadowOf(app).peekNextStartedService());
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundServiceAccount.class, "com.fenvafen.instaprom.action.pause");
        assertEquals(View.GONE, view(home, R.id.popupView).getVisibility());
        assertEquals(View.VISIBLE, view(home, R.id.refreshProgress).getVisibility());
        tap(view(home, R.id.btnPlayPause));
        // While that refresh runs, play only shows a toast and the task stays paused, until
        // CheckLikesServiceTask is started.
        assertEquals(app.getString(R.string.waitUntilRefreshFinished), ShadowToast.getTextOfLatestToast());
        assertEquals("Task paused", text(home, R.id.statusProccessing));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        nextService(CheckLikesServiceTask.class, "com.fenvafen.instaprom.action.startforeground");
    }

    @Test
    public void refreshResumesTheHashtagTaskWhenAskedAndEndsWhenTheFetchFails() {
        // With shouldResumeTaskAfterRefresh on, code 1 from CheckLikesServiceTask's receiver sends
        // resume to the hashtag service.
        tinyDB.putBoolean("shouldResumeTaskAfterRefresh", true);
        SubsActivity home = openHomeWithTask("HashtagService", "going");
        shadowOf(app).clearStartedServices();
        tap(view(home, R.id.imgRefreshStats));
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundService.class, "com.fenvafen.instaprom.action.pause");
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        ResultReceiver refreshed = nextService(CheckLikesServiceTask.class,
                "com.fenvafen.instaprom.action.startforeground").getParcelableExtra("receiver");
        refreshed.send(1, null);
        ShadowLooper.idleMainLooper();
        nextService(ForegroundService.class, "com.fenvafen.instaprom.action.resume");
        assertEquals("Task in progress", text(home, R.id.statusProccessing));

        // With the server stopped, the refresh fails; within 10 seconds the spinner hides and the
        // refresh icon returns.
        server.stop();
        tap(view(home, R.id.imgRefreshStats));
        tap(view(home, R.id.btnPlayPause));
        nextService(ForegroundService.class, "com.fenvafen.instaprom.action.pause");
        waitFor(() -> view(home, R.id.refreshProgress).getVisibility() == View.GONE, 10);
        assertEquals(View.VISIBLE, view(home, R.id.imgRefreshStats).getVisibility());
    }
}
