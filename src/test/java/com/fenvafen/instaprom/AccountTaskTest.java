/*
 * Exercises the account-based like task under Robolectric: the account chooser that
 * ActivityPreTask opens in account mode, its search sheet, and ForegroundServiceAccount working
 * against the StubServer. Each test logs in first, then either drives the chooser until it asks
 * for a service start, or builds the start intent with accountTask, and runs the service itself.
 * The app and the helpers share the TinyDB settings and the Realm store, so liked-media lists and
 * counters are read from the same state the service writes. A service is run until it stops itself
 * and is then destroyed before its results are checked.
 */
package com.fenvafen.instaprom;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.fenvafen.instaprom.acitivities.DownloadActivityAccount;
import com.fenvafen.instaprom.models.LikedHistory;
import com.fenvafen.instaprom.models.LikedHistoryPojo;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.service.ForegroundServiceAccount;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTaskTest extends AppTest {
    /**
     * Prefix of the intent actions the services handle; startforeground, pause, resume, stop and
     * refreshreceiver are appended to it.
     */
    private static final String ACTION = "com.fenvafen.instaprom.action.";
    private TinyDB tinyDB;
    private RealmController realm;

    @Before
    public void signIn() {
        logIn();
        tinyDB = new TinyDB(app);
        tinyDB.putBoolean("isTaskDone", true);
        realm = RealmController.with(app);
    }

    /**
     * Each call builds a new ActivityPreTask and returns the view of the fragment it holds under
     * the tag FragmentChooseAccount.
     */
    private View openChooser() {
        ActivityPreTask preTask = Robolectric.buildActivity(ActivityPreTask.class,
                new Intent(app, ActivityPreTask.class).putExtra("type", "account")).setup().get();
        return preTask.getFragmentManager().findFragmentByTag("FragmentChooseAccount").getView();
    }

    private static Dialog openSheet(View chooser) {
        chooser.findViewById(R.id.relativeSelectHashtag).performClick();
        // Tapping the select row shows the sheet as a dialog, taken here as the newest dialog
        // Robolectric recorded.
        return ShadowDialog.getLatestDialog();
    }

    private static View row(Dialog sheet, int position) {
        ListView list = (ListView) sheet.findViewById(R.id.listView);
        // Asks the adapter for the row with no view to recycle, so a row exists whether or not the
        // ListView has laid out its children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The order matters: the row is picked and confirmed with imgDone, the main looper is idled so
     * the chooser receives the choice, and only then is Start tapped, because Start with nothing
     * chosen only shows a toast.
     */
    private static void pickAndStart(View chooser, Dialog sheet, int position) {
        row(sheet, position).findViewById(R.id.parentLayout).performClick();
        sheet.findViewById(R.id.imgDone).performClick();
        ShadowLooper.idleMainLooper();
        chooser.findViewById(R.id.btnStart).performClick();
    }

    /**
     * Start intent for ForegroundServiceAccount aimed at the given user id, carrying userId,
     * userName and session extras.
     */
    private Intent accountTask(String userId) {
        return new Intent(app, ForegroundServiceAccount.class).setAction(ACTION + "startforeground")
                .putExtra("userId", userId).putExtra("userName", "someone").putExtra("session", 1);
    }

    private static ServiceController<ForegroundServiceAccount> start(Intent intent) {
        // Creates the service and delivers the intent with start id 1; later commands sent through
        // command use start id 2.
        return Robolectric.buildService(ForegroundServiceAccount.class, intent).create().startCommand(0, 1);
    }

    private void command(ServiceController<ForegroundServiceAccount> task, String action) {
        // Calls onStartCommand on the running instance rather than building another service, so
        // pause, resume and stop reach the same object that holds the task.
        task.get().onStartCommand(new Intent(app, ForegroundServiceAccount.class).setAction(ACTION + action), 0, 2);
    }

    private static void waitUntilFinished(ServiceController<ForegroundServiceAccount> task) {
        // The service ends itself with stopSelf when its work is done; waitFor keeps the main
        // looper moving for up to 40 seconds while its requests run, and destroy then runs
        // onDestroy.
        waitFor(() -> shadowOf(task.get()).isStoppedBySelf(), 40);
        task.destroy();
    }

    private List<String> likedMedia() {
        List<String> ids = new ArrayList<>();
        // Keeps the order the store returns, and the tests compare these lists in exact order.
        for (LikedHistory like : realm.getWholeLikedHistory()) {
            ids.add(like.getMediaId());
        }
        return ids;
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 101 is the one the task posts and keeps updating; its content text is
        // read through two shadows.
        return shadowOf(shadowOf(manager).getNotification(101)).getContentText().toString();
    }

    @Test
    public void pickedAccountsFollowersWhoQualifyGetLiked() {
        server.pageLimit = 1;
        View chooser = openChooser();
        Dialog sheet = openSheet(chooser);
        ((TextView) sheet.findViewById(R.id.etTextView)).setText("er");
        ListView list = (ListView) sheet.findViewById(R.id.listView);
        // Typing "er" starts a search over the network and the adapter fills later, so the test
        // polls until both matches have arrived.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(USER, text(row(sheet, 0), R.id.txtUsername));
        // A count under a thousand is shown in full, while the second account's count appears
        // shortened as 5K.
        assertEquals("120 followers", text(row(sheet, 0), R.id.txtSubtitle));
        assertEquals("5K followers", text(row(sheet, 1), R.id.txtSubtitle));

        pickAndStart(chooser, sheet, 0);
        assertEquals(USER, text(chooser, R.id.textView));
        // Robolectric only records a started service without running it, so the test takes that
        // intent and runs it itself.
        Intent started = shadowOf(app).getNextStartedService();
        // Each start of a task adds one to sessionsCount; the second pick below brings it to 2.
        assertEquals(1, tinyDB.getInt("sessionsCount"));
        ServiceController<ForegroundServiceAccount> task = start(started);
        assertEquals("AccountService", tinyDB.getString("whichServiceIsActive"));
        waitUntilFinished(task);
        // one newest media each of 1002 and 1003; 1004 (too many followers) and 1005 (few posts) are skipped
        assertEquals(Arrays.asList("2006", "2008"), likedMedia());
        // Both the server's liker lists and the local history must show the two likes, and media
        // 2009 and 2010 must have no likers at all.
        assertTrue(server.likers("2006").contains(USER_ID) && server.likers("2008").contains(USER_ID));
        assertTrue(server.likers("2009").isEmpty() && server.likers("2010").isEmpty());
        assertEquals(app.getString(R.string.taskFinished), notificationText());

        chooser = openChooser();
        sheet = openSheet(chooser);
        // A new chooser opened after the run lists one account, and picking it starts the service
        // for USER_ID again.
        assertEquals(1, ((ListView) sheet.findViewById(R.id.listView)).getAdapter().getCount());
        pickAndStart(chooser, sheet, 0);
        assertEquals(USER_ID, shadowOf(app).getNextStartedService().getStringExtra("userId"));
        assertEquals(2, tinyDB.getInt("sessionsCount"));
        // After the same account is picked a second time, the list still holds a single entry.
        assertEquals(1, ((ListView) openSheet(openChooser()).findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void nothingPickedOrNoServerStartsNothing() {
        View chooser = openChooser();
        // Start with no account chosen shows the nothing_selected toast, and confirming an empty
        // sheet puts the same text in the chooser; no service start is recorded either way.
        chooser.findViewById(R.id.btnStart).performClick();
        assertEquals(app.getString(R.string.nothing_selected), ShadowToast.getTextOfLatestToast());
        Dialog sheet = openSheet(chooser);
        sheet.findViewById(R.id.imgDone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.nothing_selected), text(chooser, R.id.textView));
        assertNull(shadowOf(app).getNextStartedService());

        sheet = openSheet(chooser);
        TextView search = (TextView) sheet.findViewById(R.id.etTextView);
        View spinner = sheet.findViewById(R.id.avloadingIndicatorView);
        search.setText("e");
        // One typed character starts no search, so the spinner stays hidden, while two characters
        // show it.
        assertEquals(View.GONE, spinner.getVisibility());
        server.stop();
        // Clears the earlier nothing_selected toast, so the wait below ends only on a toast raised
        // by the failed search.
        ShadowToast.reset();
        search.setText("er");
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        // Once the connection error is reported, the spinner is hidden again.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void skipsBlacklistedAndAlreadyLikedMediaAndLikesSeveralWhenAsked() {
        // With target 9999 the task still finishes by itself and likes nothing.
        ServiceController<ForegroundServiceAccount> unknown = start(accountTask("9999"));
        waitUntilFinished(unknown);
        assertTrue(likedMedia().isEmpty());

        // With LIKE_MULTIPLE stored, one follower may get more than one like in a run.
        tinyDB.putInt("LikesMethod", ForegroundService.LIKE_MULTIPLE);
        server.followers(USER_ID).clear();
        server.followers(USER_ID).addAll(Arrays.asList("1002", "1003", "1006"));
        // Media 2008 is already in the local history, so it must not be liked again; 2007 already
        // counts USER_ID among its likers on the server.
        realm.addNewLikeAction(new LikedHistory("1003", "", "2008", 0, "1", 0, ""));
        server.likers("2007").add(USER_ID);
        // Storing 1006 as an unfollower makes the task pass over that account.
        realm.addNewUnfollower(new Unfollowers("1006", "quiet_paws", "", "", "", 0));
        waitUntilFinished(start(accountTask(USER_ID)));
        // 2008 is the entry stored above, and 2006 and 2005 are the likes this run made, in that
        // order; 2011 and 2012 must stay without likers.
        assertEquals(Arrays.asList("2008", "2006", "2005"), likedMedia());
        assertTrue(server.likers("2011").isEmpty() && server.likers("2012").isEmpty());
    }

    @Test
    public void dailyLimitStopsAtTheLimitAndALaterStartThatDayToo() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The daily counter key is today's date followed by likesAlreadyMade; 1499 leaves room for
        // exactly one like before the count reaches 1500.
        tinyDB.putInt(today + "likesAlreadyMade", 1499);
        tinyDB.putInt("LikesMethod", ForegroundService.LIKE_MULTIPLE);
        waitUntilFinished(start(accountTask(USER_ID)));
        assertEquals(Arrays.asList("2006"), likedMedia());
        assertEquals(1500, tinyDB.getInt(today + "likesAlreadyMade"));
        assertEquals(app.getString(R.string.likesLimitReached), notificationText());
        // A second start on the same day stops itself during startCommand, since the counter is
        // already at the limit.
        assertTrue(shadowOf(start(accountTask(USER_ID)).get()).isStoppedBySelf());
    }

    @Test
    public void pauseHoldsTheTaskUntilResumedAndStopEndsIt() {
        ServiceController<ForegroundServiceAccount> task = start(accountTask(USER_ID));
        final List<Integer> codes = new ArrayList<>();
        // Records every result code the service reports; its Handler belongs to the test thread's
        // looper, so the callbacks run when waitFor idles that looper.
        ResultReceiver home = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        };
        // refreshreceiver hands this receiver to the service that is already running, and the
        // service then reports its state to it.
        task.get().onStartCommand(new Intent(app, ForegroundServiceAccount.class)
                .setAction(ACTION + "refreshreceiver").putExtra("receiver", home), 0, 2);
        command(task, "pause");
        assertEquals(app.getString(R.string.taskIsPaused), notificationText());
        // the second pause report comes from the task itself, waiting before its next request
        waitFor(() -> Collections.frequency(codes, ForegroundService.STATUS_PAUSED) == 2);
        // While the task is paused, media 2006 has still received no like.
        assertTrue(server.likers("2006").isEmpty());

        command(task, "resume");
        // On resume the notification goes back to showing the target as @ plus the userName extra.
        assertEquals("@someone", notificationText());
        waitFor(() -> server.likers("2006").contains(USER_ID), 40);
        command(task, "stop");
        assertTrue(shadowOf(task.get()).isStoppedBySelf());
        task.destroy();
        // The last code reported after stop is STATUS_FINISHED, and the active-service marker is
        // set back to none.
        assertEquals(ForegroundService.STATUS_FINISHED, (int) codes.get(codes.size() - 1));
        assertEquals("none", tinyDB.getString("whichServiceIsActive"));
    }

    @Test
    public void likedPhotosGridShowsEachLikeThenTheStoredSession() {
        // An older like is stored before the session starts; the grid's count of one shows that
        // this like is left out.
        realm.addNewLikeAction(new LikedHistory("1005", "", "2010", 0, "1", 0, "old.jpg"));
        DownloadActivityAccount grid = Robolectric.buildActivity(DownloadActivityAccount.class,
                new Intent(app, DownloadActivityAccount.class).putExtra("userId", USER_ID).putExtra("userName", USER)).setup().get();
        // Opening the grid with a target asks for the service start itself, and the loading text
        // stays up until the first like arrives.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.txtLoading).getVisibility());
        ServiceController<ForegroundServiceAccount> task = start(shadowOf(app).getNextStartedService());
        GridView photos = (GridView) grid.findViewById(R.id.grid_view);
        waitFor(() -> likedMedia().contains("2006"));
        assertEquals(1, photos.getAdapter().getCount());
        // The thumbnail URL comes from the server's image path for the liked media.
        assertEquals(server.baseUrl() + "/img/2006.jpg", ((LikedHistoryPojo) photos.getAdapter().getItem(0)).getMediaThumbUrl());
        assertEquals(View.GONE, grid.findViewById(R.id.txtLoading).getVisibility());
        command(task, "stop");
        task.destroy();

        // Reopened with no extras, the grid sends refreshreceiver to the service and rebuilds its
        // list from the stored session, which is still the single 2006 entry.
        grid = Robolectric.buildActivity(DownloadActivityAccount.class).setup().get();
        assertEquals(ACTION + "refreshreceiver", shadowOf(app).getNextStartedService().getAction());
        photos = (GridView) grid.findViewById(R.id.grid_view);
        assertEquals(1, photos.getAdapter().getCount());
        assertEquals(server.baseUrl() + "/img/2006.jpg", ((LikedHistoryPojo) photos.getAdapter().getItem(0)).getMediaThumbUrl());
    }
}
