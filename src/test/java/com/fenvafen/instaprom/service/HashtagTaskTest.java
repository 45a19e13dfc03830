/*
 * Drives the hashtag-liking ForegroundService end to end under Robolectric. The app's screens
 * (ActivityPreTask, SubsActivity, DownloadActivity) queue start intents, nextService takes them
 * from the shadow application, and start and deliver feed them to one ServiceController, with
 * startId counting up across commands. The task runs on its own thread inside
 * ForegroundService.MainTask, so tests poll with waitFor and look for that thread's frames with
 * taskThreadIn. endTask ends any task and waits for its thread to die, so no task carries into the
 * next test. Outcomes are read from the test server's likers, the Realm like history, TinyDB's
 * per-day counter, the foreground notification and the finished bundles gathered in finishes.
 */
package com.fenvafen.instaprom.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.AppTest;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.fenvafen.instaprom.acitivities.DownloadActivity;
import com.fenvafen.instaprom.models.LikedHistory;
import com.fenvafen.instaprom.models.LikedHistoryPojo;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.subscription.SubsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Applies PostingResultReceiver to every test here, so a finished bundle joins finishes only when
 * the main looper runs it, not from the task thread while a test is reading the list.
 */
@Config(shadows = HashtagTaskTest.PostingResultReceiver.class)
public class HashtagTaskTest extends AppTest {
    /** Delivers on the receiver's Handler, as a device does (Robolectric calls onReceiveResult on the sending thread). */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        /**
         * The receiver being shadowed; its private mHandler and protected onReceiveResult are
         * reached by reflection because neither is public.
         */
        @RealObject private ResultReceiver real;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // Assumes the receiver was built with a Handler, as the one in taskIntent always is.
            Handler handler = ReflectionHelpers.getField(real, "mHandler");
            // onReceiveResult is protected, so it is called by name with explicit parameter types
            // to pick the (int, Bundle) overload.
            handler.post(() -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, resultCode), ReflectionHelpers.ClassParameter.from(Bundle.class, resultData)));
        }
    }

    private static final String START = "com.fenvafen.instaprom.action.startforeground";
    private ServiceController<ForegroundService> controller;
    private ForegroundService service;
    /**
     * Raised before every command, so each startCommand gets a new id, as successive starts do on
     * a device.
     */
    private int startId;
    /**
     * Only STATUS_FINISHED bundles are kept here; taskIntent's receiver drops every other result
     * code.
     */
    private final List<Bundle> finishes = new ArrayList<>();
    private ActivityController<ActivityPreTask> preTask;

    @Before
    public void signIn() {
        logIn();
        // A true flag lets a start run its task at once;
        // aStartWhileAnotherTaskRunsWaitsForItWithoutBlocking shows that a false one holds the
        // task thread back.
        new TinyDB(app).putBoolean("isTaskDone", true);
        server.pageLimit = 5;
    }

    @After
    public void endTask() {
        // service stays null in a test that never called start; setting the finished status is
        // what lets a live task thread leave.
        if (service != null) {
            service.CURRENT_STATUS = ForegroundService.STATUS_FINISHED;
        }
        // Without this wait, a leftover task could go on liking media or writing Realm and TinyDB
        // during the next test.
        waitFor(() -> !taskThreadIn(null));
    }

    /** Whether a hashtag task's thread is alive (and, given a method, inside it). */
    private static boolean taskThreadIn(String method) {
        // A thread counts when any frame of its stack belongs to MainTask; given a method, some
        // frame of that same stack must also carry that method name, in any class. For example
        // taskThreadIn("checkCurrentStatus") holds while a paused task waits there.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            List<StackTraceElement> frames = Arrays.asList(stack);
            if (frames.stream().anyMatch(frame -> frame.getClassName().equals(ForegroundService.MainTask.class.getName()))
                    && (method == null || frames.stream().anyMatch(frame -> frame.getMethodName().equals(method)))) {
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent) {
        // Builds a new service on each call, so a second start in one test, as in
        // dailyLimitStopsTheTaskAndIsKept, runs on a fresh instance.
        controller = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, ++startId);
        service = controller.get();
    }

    private void deliver(Intent intent) {
        // Sends a later command to the service already built, keeping its state; start must have
        // been called first, or controller is null.
        controller.withIntent(intent).startCommand(0, ++startId);
    }

    private Intent taskIntent(String[] locations, String... tags) {
        // The Handler is bound to the test thread's looper, so with PostingResultReceiver results
        // arrive on that looper.
        ResultReceiver receiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == ForegroundService.STATUS_FINISHED) finishes.add(resultData);
            }
        };
        // locations may be null here, whereas the screens send an empty array when no place is
        // chosen, as the first test asserts.
        return new Intent(app, ForegroundService.class).setAction(START).putExtra("hashtags", tags)
                .putExtra("locations", locations).putExtra("session", 1).putExtra("receiver", receiver);
    }

    private Intent nextService(String action) {
        Intent intent;
        do {
            // Each call consumes started services in order and drops those with another action;
            // when none matches, intent ends null and the test fails at getComponent.
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !action.equals(intent.getAction()));
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private SubsActivity home() {
        // SubsActivity's setup queues a refreshreceiver command, which is handed to the running
        // service, so home needs a prior start.
        SubsActivity home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        deliver(nextService("com.fenvafen.instaprom.action.refreshreceiver"));
        return home;
    }

    private Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private String notificationText() {
        // Reads EXTRA_TEXT of the last foreground notification; a notification without text fails
        // here with a NullPointerException.
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private Intent notificationAction(int title) {
        // Matches an action by its localized title and checks that its PendingIntent targets the
        // service, so deliver can send the saved intent.
        for (Notification.Action action : notification().actions) {
            if (action.title.toString().equals(app.getString(title))) {
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("no action " + app.getString(title));
    }

    private String status(String tag, int liked, int analyzed) {
        // For example status("#sunset", 3, 4) gives the currentHashtag text, then " #sunset | ",
        // the totalLiked text, " 3 (4 " and the analyzed text, then ")", the same line the home
        // screen and notification show.
        return app.getString(R.string.currentHashtag) + " " + tag + " | " + app.getString(R.string.totalLiked) + " "
                + liked + " (" + analyzed + " " + app.getString(R.string.analyzed) + ")";
    }

    private boolean liked(String mediaId) {
        // True when the test server holds the signed-in user's like; stored, below, instead asks
        // whether the app recorded the like in Realm.
        return server.likers(mediaId).contains(USER_ID);
    }

    private boolean stored(String mediaId) {
        return RealmController.with(app).hasAlreadyLiked(mediaId);
    }

    private String thumb(String mediaId) {
        return server.baseUrl() + "/img/" + mediaId + ".jpg";
    }

    private static String today() {
        // Prefix of the per-day TinyDB key; with likesAlreadyMade appended it names today's like
        // counter.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickTag(ActivityPreTask preTask, String tag) {
        EditText search = (EditText) preTask.findViewById(R.id.etTextView);
        // Clearing first makes each search start from empty text before the tag is typed.
        search.setText("");
        search.setText(tag);
        ListView list = (ListView) preTask.getFragmentManager().findFragmentByTag("FragmentChooseTag").getView().findViewById(R.id.listView);
        // The list fills asynchronously; the row for the typed tag, "#" plus the tag, is expected
        // last, and that row is the one clicked.
        waitFor(() -> list.getCount() > 0 && list.getItemAtPosition(list.getCount() - 1).equals("#" + tag));
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
    }

    /** Picks the tags in FragmentChooseTag and goes on to FragmentLocation; returns its view. */
    private View openLocations(String... tags) {
        preTask = Robolectric.buildActivity(ActivityPreTask.class,
                new Intent(app, ActivityPreTask.class).putExtra("type", "hashtag")).setup();
        for (String tag : tags) pickTag(preTask.get(), tag);
        // The done item moves the screen on to FragmentLocation; executePendingTransactions
        // commits that switch at once so the fragment can be found by its tag.
        shadowOf(preTask.get()).clickMenuItem(R.id.action_done);
        preTask.get().getFragmentManager().executePendingTransactions();
        return preTask.get().getFragmentManager().findFragmentByTag("FragmentLocation").getView();
    }

    private static List<String> thumbs(Activity activity) {
        ListAdapter adapter = ((GridView) activity.findViewById(R.id.grid_view)).getAdapter();
        List<String> thumbs = new ArrayList<>();
        // The adapter can still be null before any history is loaded, which gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            thumbs.add(((LikedHistoryPojo) adapter.getItem(i)).getMediaThumbUrl());
        }
        return thumbs;
    }

    @Test
    public void hashtagTaskLikesWhatPassesAndReportsToHome() throws Exception {
        // A like stored earlier for 2006 makes the task skip that media, which is why 2006 is
        // asserted not liked.
        RealmController.with(app).addNewLikeAction(new LikedHistory("1002", "", "2006", 1, "1", 0, thumb("2006")));
        openLocations("coffee", "sunset").findViewById(R.id.btnStart).performClick();
        Intent start = nextService(START);
        // The screen adds "#" to each picked tag and sends an empty locations array when no place
        // was chosen.
        assertArrayEquals(new String[]{"#coffee", "#sunset"}, start.getStringArrayExtra("hashtags"));
        assertEquals(0, start.getStringArrayExtra("locations").length);

        start(start);
        SubsActivity home = home();
        waitFor(() -> stored("2005"), 40);
        for (String mediaId : new String[]{"2008", "2007", "2005"}) assertTrue(mediaId, liked(mediaId));
        for (String mediaId : new String[]{"2001", "2002", "2006", "2009"}) assertFalse(mediaId, liked(mediaId));
        assertEquals(status("#sunset", 3, 4), text(home, R.id.txtStatus));
        assertEquals(status("#sunset", 3, 4), notificationText());

        // Stops through the notification's stop action; the service stops itself, and destroying
        // it then posts the task history to the backend, polled for below.
        deliver(notificationAction(R.string.stop_task));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        waitFor(() -> !server.backendCalls("post_task_history").isEmpty());
        assertEquals(View.GONE, home.findViewById(R.id.linearButtonsActiveTask).getVisibility());
        String posted = server.backendCalls("post_task_history").get(0).body;
        for (String mediaId : new String[]{"2008", "2007", "2005"}) assertTrue(posted.contains("\"" + mediaId + "\""));
        assertEquals(USER_ID, server.backendCalls("post_task_history").get(0).query.get("userid"));
        // The per-day counter gains exactly the three likes of this run.
        assertEquals(3, new TinyDB(app).getInt(today() + "likesAlreadyMade"));
        HashSet<String> history = new HashSet<>();
        for (LikedHistory like : RealmController.with(app).getCurrentSessionLikedHistory(1)) history.add(like.getMediaId());
        assertEquals(new HashSet<>(Arrays.asList("2008", "2007", "2005")), history);
    }

    @Test
    public void likedPhotosGridShowsEachLikeThenTheSessionHistory() {
        RealmController.with(app).addNewLikeAction(new LikedHistory("1006", "", "2011", 2, "1", 0, thumb("2011")));
        DownloadActivity grid = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("hashtags", new String[]{"#sunset"})).setup().get();
        start(nextService(START));
        // The grid updates while the task runs: the earlier like for 2006 shows first and 2005
        // joins it.
        waitFor(() -> thumbs(grid).contains(thumb("2005")), 30);
        assertEquals(Arrays.asList(thumb("2006"), thumb("2005")), thumbs(grid));
        deliver(new Intent(app, ForegroundService.class).setAction("com.fenvafen.instaprom.action.stop"));
        controller.destroy();

        // Opened without hashtags, the screen lists the stored history instead; it also queues a
        // refreshreceiver command, consumed at the end.
        DownloadActivity history = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals(Arrays.asList(thumb("2006"), thumb("2005")), thumbs(history));
        nextService("com.fenvafen.instaprom.action.refreshreceiver");
    }

    /** Types into the place sheet as a user does, a search per key, and waits for the answer. */
    private static void typePlace(Dialog sheet, String text) {
        ((TextView) sheet.findViewById(R.id.etTextView)).setText(text);
        waitFor(() -> sheet.findViewById(R.id.avloadingIndicatorView).getVisibility() == View.GONE);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A checked row gets " checked" appended, for example "Berlin checked".
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i) + (list.isItemChecked(i) ? " checked" : ""));
        return rows;
    }

    @Test
    public void chosenPlacesAndBlacklistLimitWhatIsLiked() {
        // Adds user 1003 to the unfollowers table, the blacklist this test relies on.
        RealmController.with(app).addNewUnfollower(new Unfollowers("1003", "coffee_addict", "", "", "", 1));
        View locations = openLocations("coffee", "sunset");
        locations.findViewById(R.id.relativeSelectHashtag).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView places = (ListView) sheet.findViewById(R.id.listView);
        // Berlin is picked from the "be" search; after the field is cleared and "lis" is searched,
        // it still shows first and checked beside the new hit Lisbon.
        typePlace(sheet, "be");
        places.performItemClick(null, 0, 0);
        typePlace(sheet, "");
        typePlace(sheet, "li");
        typePlace(sheet, "lis");
        assertEquals(Arrays.asList("Berlin checked", "Lisbon"), rows(places));
        places.performItemClick(null, 1, 1);
        sheet.findViewById(R.id.imgDone).performClick();
        ShadowLooper.idleMainLooper();
        locations.findViewById(R.id.btnStart).performClick();
        Intent start = nextService(START);
        // The two chosen places go out as ids 501 and 502; they are compared as a set because
        // their order is not asserted.
        assertEquals(new HashSet<>(Arrays.asList("501", "502")), new HashSet<>(Arrays.asList(start.getStringArrayExtra("locations"))));
        // left at once, the screen keeps the chosen places, each with its own id
        preTask.pause().stop().destroy();
        // Runs main-looper work due within a second of leaving, before the screen is opened again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        openLocations("coffee").findViewById(R.id.relativeSelectHashtag).performClick();
        sheet = ShadowDialog.getLatestDialog();
        places = (ListView) sheet.findViewById(R.id.listView);
        // Reopened, the sheet lists the all-locations row and then the saved places, none of them
        // checked; picking Lisbon alone sends only 502.
        assertEquals(Arrays.asList(app.getString(R.string.allLocations), "Berlin", "Lisbon"), rows(places));
        places.performItemClick(null, 1, 1);
        sheet.findViewById(R.id.imgDone).performClick();
        ShadowLooper.idleMainLooper();
        preTask.get().findViewById(R.id.btnStart).performClick();
        assertArrayEquals(new String[]{"502"}, nextService(START).getStringArrayExtra("locations"));
        // Starts the service with the first intent (both places, #coffee and #sunset), not the
        // Lisbon-only one.
        start(start);
        waitFor(() -> stored("2005"), 40);
        for (String mediaId : new String[]{"2008", "2007", "2006", "2009"}) assertFalse(mediaId, liked(mediaId));
        assertEquals(status("#sunset", 1, 1), notificationText());
    }

    private void checkProfile(String userId, String mediaId, boolean likes) {
        // Calls the profile check directly and skips the tag search; Realm is polled only when a
        // like is expected, before the server is asked.
        service.CheckUserProfile(userId, mediaId, thumb(mediaId));
        if (likes) waitFor(() -> stored(mediaId));
        assertEquals(userId, likes, liked(mediaId));
    }

    @Test
    public void profileRuleDecidesWhoseMediaIsLiked() {
        start(taskIntent(null, "#nothing"));
        checkProfile("1002", "2006", true);
        checkProfile("1003", "2007", true);
        checkProfile("1004", "2009", false);
        checkProfile("1005", "2010", false);
        checkProfile("1006", "2011", true);
        // Ten more entries of 1002 in 1003's follower list turn 1003's earlier yes into a no, so
        // the rule reads that list.
        for (int i = 0; i < 10; i++) server.followers("1003").add("1002");
        checkProfile("1003", "2008", false);
    }

    @Test
    public void taskFinishesWhenItsTagsRunOutLikingEachMediaOnce() {
        // 2008 carries both tags
        start(taskIntent(null, "#coffee", "#travel"));
        waitFor(() -> shadowOf(service).isStoppedBySelf(), 60);
        assertEquals(app.getString(R.string.taskFinished), notificationText());
        controller.destroy();
        // After destroy, exactly one finished bundle arrives; the three likes are 2008, 2007 and
        // 2006, and 2008 is liked once although both tags find it.
        waitFor(() -> finishes.size() == 1);
        assertEquals(app.getString(R.string.taskFinished), finishes.get(0).getString("status"));
        assertEquals("finished", finishes.get(0).getString("reason"));
        assertEquals(3, finishes.get(0).getInt("likesMade"));
        assertEquals(3, new TinyDB(app).getInt(today() + "likesAlreadyMade"));
        List<String> history = new ArrayList<>();
        for (LikedHistory like : RealmController.with(app).getWholeLikedHistory()) history.add(like.getMediaId());
        assertEquals(Arrays.asList("2008", "2007", "2006"), history);
    }

    @Test
    public void dailyLimitStopsTheTaskAndIsKept() {
        TinyDB tinyDB = new TinyDB(app);
        // One like short of 1500: the task likes 2008, the counter reaches 1500 and the task stops
        // with reason "limit".
        tinyDB.putInt(today() + "likesAlreadyMade", 1499);
        start(taskIntent(null, "#coffee"));
        waitFor(() -> shadowOf(service).isStoppedBySelf(), 30);
        // Waits for the thread to end so the notification checked next is its last one.
        waitFor(() -> !taskThreadIn(null));
        assertEquals(app.getString(R.string.likesLimitReached), notificationText());
        controller.destroy();
        waitFor(() -> finishes.size() == 1);
        assertEquals(app.getString(R.string.likesLimitReached), finishes.get(0).getString("status"));
        assertEquals("limit", finishes.get(0).getString("reason"));
        assertEquals(1, finishes.get(0).getInt("likesMade"));
        assertEquals(1500, tinyDB.getInt(today() + "likesAlreadyMade"));
        assertTrue(liked("2008"));
        assertFalse(liked("2007"));

        // A fresh start on the full counter stops the service at once, and no task thread is ever
        // created.
        start(taskIntent(null, "#coffee"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(taskThreadIn(null));
    }

    @Test
    public void aStartWhileAnotherTaskRunsWaitsForItWithoutBlocking() {
        new TinyDB(app).putBoolean("isTaskDone", false);
        start(taskIntent(null, "#coffee"));
        // The start returned while the flag was false, and no task thread exists yet.
        assertFalse(taskThreadIn(null));
        new TinyDB(app).putBoolean("isTaskDone", true);
        // Advancing the main looper's clock five minutes lets the waiting start check the flag
        // again and launch the task.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        waitFor(() -> liked("2008"), 30);
    }

    @Test
    public void pauseResumeAndStopFromHomeAndNotification() {
        start(taskIntent(null, "#sunset"));
        SubsActivity home = home();
        home.findViewById(R.id.btnPlayPause).performClick();
        deliver(nextService("com.fenvafen.instaprom.action.pause"));
        assertEquals(ForegroundService.STATUS_PAUSED, service.CURRENT_STATUS);
        // A paused task stays alive, waiting inside checkCurrentStatus.
        waitFor(() -> taskThreadIn("checkCurrentStatus"));

        deliver(notificationAction(R.string.resume_task));
        waitFor(() -> text(home, R.id.statusProccessing).equals(app.getString(R.string.taskInProgress)));
        assertEquals(ForegroundService.STATUS_RUNNING, service.CURRENT_STATUS);
        deliver(notificationAction(R.string.pause_task));
        waitFor(() -> text(home, R.id.statusProccessing).equals(app.getString(R.string.taskIsPaused)));
        assertEquals(ForegroundService.STATUS_PAUSED, service.CURRENT_STATUS);
        // While paused, the notification must offer resume; notificationAction throws if it does
        // not.
        notificationAction(R.string.resume_task);

        home.findViewById(R.id.btnStop).performClick();
        // The home stop button asks for confirmation first; only the positive button queues the
        // stop command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        deliver(nextService("com.fenvafen.instaprom.action.stop"));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        waitFor(() -> !taskThreadIn(null), 40);
        // Stopped before reaching them, the task left 2006 and 2005 unliked.
        assertFalse(liked("2006") || liked("2005"));
    }
}
