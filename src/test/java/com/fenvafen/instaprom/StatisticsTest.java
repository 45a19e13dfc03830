/*
 * Exercises the statistics features after a real login: the @Before step logs a subscribed user in
 * through the launcher form and builds the home SubsActivity from the intent that login started.
 * Tests open ActivityStats through home's statistics button and run the background services by
 * taking their start intents off the application's started-service queue. Each test then reads the
 * results through TinyDB, RealmController and the views. A screen that queues a service must be
 * opened before startService or runToTheEnd is called. The fake server's likers, followers and
 * stop() steer what each run finds.
 */
package com.fenvafen.instaprom;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.fragments.FragmentStatsTabBestTime;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.models.DaysOfWeek;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.fenvafen.instaprom.tasks.CheckLikesServiceTask;
import com.fenvafen.instaprom.tasks.UnfollowersTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.fenvafen.instaprom.subscription.Constants.SKU_SUBSCRIPTION_MONTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsTest extends AppTest {
    /**
     * Buttons are in Monday-first order, matching the index (DAY_OF_WEEK + 5) % 7 used below:
     * Monday (2) gives 0 and Sunday (1) gives 6.
     */
    private static final int[] DAY_BUTTONS = {R.id.txtMon, R.id.txtTue, R.id.txtWed, R.id.txtThu, R.id.txtFri, R.id.txtSat, R.id.txtSun};
    private SubsActivity home;
    private TinyDB tinyDB;
    private RealmController realm;

    /** A subscribed user logs in on the launcher's form and lands on home. */
    @Before
    public void logInToHome() {
        // The monthly subscription is recorded before login so that the flow ends on SubsActivity.
        BillingHelper.recordPurchaseForTest(app, SKU_SUBSCRIPTION_MONTH);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((TextView) login.findViewById(R.id.etTextView)).setText(USER);
        ((TextView) login.findViewById(R.id.etPass)).setText(PASSWORD);
        login.findViewById(R.id.loginBtn).performClick();
        waitFor(login::isFinishing);
        tinyDB = new TinyDB(app);
        realm = RealmController.with(app);
        // Home is built from the intent that login actually started, so whatever login put in that
        // intent reaches it.
        home = Robolectric.buildActivity(SubsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Under Robolectric the button click only records the intent; building the activity from it is
     * what creates and lays out ActivityStats.
     */
    private ActivityStats openStats() {
        home.findViewById(R.id.btnStatistics).performClick();
        return Robolectric.buildActivity(ActivityStats.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static void click(View view) {
        view.performClick();
        // Draining the main looper lets posted UI work finish before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for a visible TextView with exactly this text; a view that is not VISIBLE
     * hides its whole subtree because recursion stops there.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Consumes queued service intents until it reaches one for the requested class, and drops the
     * others it passes; a matching start must already have been queued.
     */
    private <T extends Service> ServiceController<T> startService(Class<T> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        // Start id 1 is delivered, as on a service's first start.
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Waits until the service stops itself, then destroys it and drains the looper so that toasts
     * and home-screen updates posted on completion have landed; the instance is returned so that
     * its fields can be inspected.
     */
    private <T extends Service> T runToTheEnd(Class<T> service) {
        ServiceController<T> controller = startService(service);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Renders each stored tag as "name likes/comments" in getAllTags order; with nothing stored
     * the result is "".
     */
    private String tags() {
        StringBuilder tags = new StringBuilder();
        for (HashTags tag : realm.getAllTags()) {
            tags.append(tag.getName()).append(' ').append(tag.getLikesCount()).append('/').append(tag.getCommentsCount()).append(' ');
        }
        return tags.toString().trim();
    }

    private String[] days() {
        return app.getResources().getStringArray(R.array.days_of_week);
    }

    /**
     * Date key in yyyy-MM-dd form, used here for getLikesForDate and for the _new_followers
     * preference.
     */
    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void likesRefreshStoresTheBaselineThenTheGainTagsAndBestTimes() throws Exception {
        // The first run only records a baseline: it stores the summed likes of the four served
        // posts, one stat row with zero likes for today, and no tags.
        runToTheEnd(CheckLikesServiceTask.class);
        assertEquals(40 + 55 + 38 + 61, tinyDB.getInt("firstLaunchLikesCount"));
        assertEquals(1, realm.getAllStats().size());
        assertEquals(0, realm.getLikesForDate(today()));
        assertEquals("", tags());
        // Registration finishes after the service stops, so the flag is awaited before the
        // recorded post_user call is read.
        waitFor(() -> tinyDB.getBoolean("userRegisteredInServer"));
        JSONObject registered = new JSONObject(server.backendCalls("post_user").get(0).body).getJSONObject("data");
        assertEquals("1001 1001 demo_user 120 150 194 Portugal:Lisbon", registered.getLong("user_id") + " " + registered.getLong("user_primary_id")
                + " " + registered.getString("username") + " " + registered.getInt("first_followers_count") + " " + registered.getInt("first_followings_count")
                + " " + registered.getInt("first_likes_count") + " " + registered.getString("country_code"));

        // One new liker on each of two posts makes the next run's gain over the baseline 2.
        server.likers("2004").add("1002");
        server.likers("2003").add("1002");
        // A fresh home queues another likes-service start for runToTheEnd to pick up.
        home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        CheckLikesServiceTask second = runToTheEnd(CheckLikesServiceTask.class);
        // The second run leaves countryCode unset and sends no second post_user call, so the user
        // is registered once.
        assertNull(ReflectionHelpers.getField(second, "countryCode"));
        assertEquals(1, server.backendCalls("post_user").size());
        assertEquals(2, tinyDB.getInt("lastLikeDifference"));
        assertEquals(2, tinyDB.getInt("lastLikeChange"));
        assertEquals(2, realm.getLikesForDate(today()));
        // The next update must fall within a day ahead: at most 86,400,000 ms (24 h) and no more
        // than 400 s short of it, which allows for run time.
        long nextUpdate = tinyDB.getLong("futureUpdateDate", 0) - System.currentTimeMillis();
        assertTrue(nextUpdate > 86000000L && nextUpdate <= 86400000L);
        assertEquals("#travel 101/7 #sunset 55/4 #coffee 40/2 #mountains 39/1", tags());
        Calendar bestPost = Calendar.getInstance();
        bestPost.setTimeInMillis(1704736800000L);
        // Converts the best post's weekday to the Monday-first index, for example a Tuesday (3)
        // gives (3 + 5) % 7 = 1; the expected time is formatted in the default time zone, like the
        // stored one.
        DaysOfWeek bestDay = realm.getStatsForAllDays().get((bestPost.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        assertEquals(62, bestDay.getLikesCount());
        assertEquals(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(bestPost.getTime()), bestDay.getTime());
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.txtLikesChange));
        assertEquals(app.getString(R.string.statsAreRefreshed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likesRefreshEndsWhenTheMediaCannotBeFetched() {
        // With the server down the service still stops itself, marks the task done and shows the
        // refresh icon again so the user can retry.
        server.stop();
        runToTheEnd(CheckLikesServiceTask.class);
        assertTrue(tinyDB.getBoolean("isTaskDone"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgRefreshStats).getVisibility());
    }

    @Test
    public void statsTabShowsTheGainsAndTheTagsByLikesThenComments() {
        tinyDB.putInt("lastLikeChange", 7);
        tinyDB.putInt(today() + "_new_followers", 3);
        for (int day = 1; day <= 3; day++) {
            realm.addNewDayStat(new DailyStat("2024-01-0" + day, day * 10, day * 2));
        }
        realm.addNewTag(new HashTags("#sea", 1, 50));
        realm.addNewTag(new HashTags("#sun", 4, 80));
        realm.addNewTag(new HashTags("#sky", 9, 80));
        ActivityStats stats = openStats();
        ListView list = stats.findViewById(R.id.listView);
        // With only three rows, the week and month figures equal the latest row: 30 likes and 6
        // followers. The day figures come from lastLikeChange (7) and today's follower key (3).
        assertEquals("7 30 30 3 6 6", String.join(" ", text(list, R.id.txtLikesForDay), text(list, R.id.txtLikesForWeek),
                text(list, R.id.txtLikesForMonth), text(list, R.id.txtFollowersForDay), text(list, R.id.txtFollowersForWeek),
                text(list, R.id.txtFollowersForMonth)));
        // Two header rows come before the three tags, which is why tag rows are read from position
        // 2.
        assertEquals(5, list.getCount());
        // HashTags takes comments before likes: #sky and #sun tie at 80 likes, so the comment
        // counts 9 and 4 decide the order, and #sea with 50 likes comes last.
        String[] expected = {"#sky", "#sun", "#sea"};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], text(list.getAdapter().getView(i + 2, null, list), R.id.txtHashtag));
        }
    }

    @Test
    public void statsTabGathersTheTagsFromTheMediaWhenNoneAreStored() {
        ActivityStats stats = openStats();
        ListView list = stats.findViewById(R.id.listView);
        // With no tags stored, the screen gathers them from the media in the background; the list
        // reaches six rows (two headers and four tags) once that is done.
        waitFor(() -> list.getCount() == 6);
        assertEquals("#travel 99/7 #sunset 55/4 #coffee 40/2 #mountains 38/1", tags());
        assertEquals("#travel", text(list.getAdapter().getView(2, null, list), R.id.txtHashtag));
        assertEquals(View.GONE, stats.findViewById(R.id.avloading).getVisibility());
    }

    @Test
    public void weekAndMonthWindowsOverMoreThanSevenDays() {
        // Checks once at 10 rows and once at 40. At day 9 the month figure still equals the latest
        // row (90) while the week is 90 − 30 = 60. At day 39 both are differences: the week is 390
        // − 330 = 60 and the month 390 − 90 = 300, and followers give 39 − 33 = 6 and 39 − 9 = 30.
        for (int day = 0; day < 40; day++) {
            realm.addNewDayStat(new DailyStat("day" + day, day * 10, day));
            if (day == 9 || day == 39) {
                ListView list = openStats().findViewById(R.id.listView);
                String expected = day == 9 ? "60 90 6 9" : "60 300 6 30";
                assertEquals(expected, String.join(" ", text(list, R.id.txtLikesForWeek), text(list, R.id.txtLikesForMonth),
                        text(list, R.id.txtFollowersForWeek), text(list, R.id.txtFollowersForMonth)));
            }
        }
    }

    @Test
    public void bestTimeTabShowsEachDayAndTheChosenClock() {
        String[] days = days();
        // Today's Monday-first index, the same mapping DAY_BUTTONS follows.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // addStatsForDay takes a one-based day number together with the day's name.
        realm.addStatsForDay(today + 1, days[today], 25, "03:45 PM", "15");
        ActivityStats stats = openStats();
        click(stats.findViewById(R.id.tab2));
        View root = stats.getWindow().getDecorView();
        assertEquals(app.getColor(R.color.greenBGWeeks), ((ColorDrawable) root.findViewById(DAY_BUTTONS[today]).getBackground()).getColor());
        assertEquals(days[today] + app.getString(R.string.bestTimeTitleEnding), text(root, R.id.txtBestTimeTitle));
        assertEquals("03:45 PM 25", text(root, R.id.txtBestTime) + " " + text(root, R.id.txtLikesCount));
        assertEquals(View.VISIBLE, root.findViewById(R.id.imgHeart).getVisibility());

        // A day with no stats shows the no-photos text with "-" and hides the heart, and today's
        // button goes from green back to white.
        click(root.findViewById(DAY_BUTTONS[(today + 1) % 7]));
        assertEquals(days[(today + 1) % 7] + app.getString(R.string.bestTimeTitleEnding), text(root, R.id.txtBestTimeTitle));
        assertEquals(app.getString(R.string.noPhotosAtThatDay) + " -", text(root, R.id.txtBestTime) + " " + text(root, R.id.txtLikesCount));
        assertEquals(View.GONE, root.findViewById(R.id.imgHeart).getVisibility());
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) root.findViewById(DAY_BUTTONS[today]).getBackground()).getColor());

        // The 24-hour setting is picked up when the tab is shown again, so the test switches to
        // tab1 and back before checking.
        tinyDB.putBoolean("is24HourFormat", true);
        click(root.findViewById(R.id.tab1));
        click(stats.findViewById(R.id.tab2));
        assertEquals("15:45", text(stats.getWindow().getDecorView(), R.id.txtBestTime));
        FragmentStatsTabBestTime bestTime = (FragmentStatsTabBestTime) stats.getFragmentManager().findFragmentByTag("FragmentStatsTab2");
        // 12 AM maps to hour 00, and text that is not a clock time is returned unchanged.
        assertEquals("00:30", bestTime.convertTo24FormatStr("12:30 AM"));
        assertEquals("soon", bestTime.convertTo24FormatStr("soon"));
    }

    @Test
    public void tagsMergeByNameAndEachDayKeepsItsBestLikedTime() {
        // A tag with an existing name is summed into it: #sea (1 comment, 50 likes) plus (2, 40)
        // gives 90/3.
        realm.addNewTag(new HashTags("#sea", 1, 50));
        realm.addNewTag(new HashTags("#sun", 4, 80));
        realm.addNewTag(new HashTags("#sea", 2, 40));
        assertEquals("#sea 90/3 #sun 80/4", tags());

        // A day keeps the time of its highest like count: the lower 35 is ignored, the equal 40 at
        // 11:00 does not replace 10:00, and only 61 takes over.
        realm.addStatsForDay(1, days()[0], 40, "10:00 AM", "10");
        realm.addStatsForDay(1, days()[0], 35, "09:00 AM", "09");
        realm.addStatsForDay(1, days()[0], 40, "11:00 AM", "11");
        assertEquals("10:00 AM", realm.getStatsForAllDays().get(0).getTime());
        realm.addStatsForDay(1, days()[0], 61, "06:00 PM", "18");
        assertEquals("06:00 PM", realm.getStatsForAllDays().get(0).getTime());
        assertEquals(61, realm.getStatsForAllDays().get(0).getLikesCount());
    }

    @Test
    public void searchedUsersGoToTheBlacklistAndBackOut() {
        ActivityStats stats = openStats();
        click(stats.findViewById(R.id.tab3));
        assertTrue(shows(stats.findViewById(R.id.progressActivity), app.getString(R.string.noBlacklistTitle)));

        // Two passes: the first tick puts the found user on the blacklist and the second takes
        // them off, which leaves the tab showing its empty title again.
        for (boolean blacklisted : new boolean[]{false, true}) {
            ((Toolbar) stats.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) ((ViewGroup) stats.getSearchView().getChildAt(0)).getChildAt(0)).setText("coffee");
            ListView found = stats.findViewById(R.id.listView);
            waitFor(() -> found.getCount() == 1);
            View row = found.getAdapter().getView(0, null, found);
            assertEquals("coffee_addict", text(row, R.id.txtUsername));
            assertEquals(blacklisted, ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
            click(row.findViewById(R.id.checkBox));
            assertEquals(!blacklisted, realm.isUserInBlacklist("1003"));
            // Closing the search returns the list to the blacklist, which holds the ticked user
            // after the first pass.
            stats.getSearchView().closeSearch();
            shadowOf(Looper.getMainLooper()).idle();
            ListView blacklist = stats.findViewById(R.id.listView);
            if (!blacklisted) {
                assertEquals(1, blacklist.getCount());
                assertTrue(((CheckBox) blacklist.getAdapter().getView(0, null, blacklist).findViewById(R.id.checkBox)).isChecked());
            }
        }
        assertTrue(shows(stats.findViewById(R.id.progressActivity), app.getString(R.string.noBlacklistTitle)));

        // a failed search stops loading
        server.stop();
        ((Toolbar) stats.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) ((ViewGroup) stats.getSearchView().getChildAt(0)).getChildAt(0)).setText("coffee");
        ListView found = stats.findViewById(R.id.listView);
        // With the server stopped the search still ends, and the list becomes visible within the
        // longer wait of 10.
        waitFor(() -> found.getVisibility() == View.VISIBLE, 10);
    }

    /**
     * Each run of UnfollowersTask in these tests comes after this navigation, which queues the
     * start that startService then takes.
     */
    private ActivityStats openUnfollowers() {
        ActivityStats stats = openStats();
        click(stats.findViewById(R.id.tab2));
        click(stats.findViewById(R.id.tab2));
        return stats;
    }

    @Test
    public void unfollowersAreFoundListedAndLikedOnceMarked() {
        // Server pages are limited to two entries, so the follower fetch must go through several
        // pages.
        server.pageLimit = 2;
        ActivityStats stats = openUnfollowers();
        assertTrue(shows(stats.findViewById(R.id.progressActivity), app.getString(R.string.emptyTitle)));
        runToTheEnd(UnfollowersTask.class);
        // The first run stores the four current followers as the baseline.
        assertEquals(4, realm.getAllUsers().size());

        server.followers(USER_ID).remove("1003");
        server.followers(USER_ID).add("1006");
        // An update time far in the past makes the next comparison run due.
        tinyDB.putString("unfollowersUpdateTime", "2000-01-01 00:00");
        openUnfollowers();
        runToTheEnd(UnfollowersTask.class);
        // The newcomer brings the stored users to 5, and the follower who left is the single
        // unfollower listed.
        assertEquals(5, realm.getAllUsers().size());

        ListView list = openUnfollowers().findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("coffee_addict", text(row, R.id.txtUsername));
        // Ticking marks the unfollower, and the next run then likes that user's posts 2007 and
        // 2008 but not 2010, keeping the mark.
        click(row.findViewById(R.id.checkBox));
        assertEquals(1, realm.getAllUnfollowers().get(0).getIsChecked());

        tinyDB.putString("unfollowersUpdateTime", "2000-01-01 00:00");
        openUnfollowers();
        startService(UnfollowersTask.class);
        // The test waits for the likes to reach the server rather than for the service to stop.
        waitFor(() -> server.likers("2007").contains(USER_ID) && server.likers("2008").contains(USER_ID), 30);
        assertEquals(1, realm.getAllUnfollowers().size());
        assertEquals(1, realm.getAllUnfollowers().get(0).getIsChecked());
        assertFalse(server.likers("2010").contains(USER_ID));
    }

    @Test
    public void followersBaselineIsMadeWholeAndOutlivesFailedStoppedAndRepeatedRuns() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        String session = prefs.getString("cookie", "");
        realm.addNewTag(new HashTags("#sea", 1, 2));
        openUnfollowers();
        // An empty cookie makes the run fail before any follower is stored, so
        // followersCreatedAlready stays 0.
        prefs.edit().putString("cookie", "").commit();
        runToTheEnd(UnfollowersTask.class);
        assertEquals(0, tinyDB.getInt("followersCreatedAlready"));
        prefs.edit().putString("cookie", session).commit();
        openUnfollowers();
        runToTheEnd(UnfollowersTask.class);
        // With the session restored, the baseline is built complete: four users.
        assertEquals(4, realm.getAllUsers().size());

        tinyDB.putString("unfollowersUpdateTime", "2000-01-01 00:00");
        openUnfollowers();
        // A failed comparison finds no unfollowers and keeps the old update time, so the next run
        // is still due.
        prefs.edit().putString("cookie", "").commit();
        runToTheEnd(UnfollowersTask.class);
        assertTrue(realm.getAllUnfollowers().isEmpty());
        assertEquals("2000-01-01 00:00", tinyDB.getString("unfollowersUpdateTime"));
        prefs.edit().putString("cookie", session).commit();

        home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        ServiceController<CheckLikesServiceTask> likes;
        // The server is locked while a second start arrives, so the count begun by the first start
        // is still running; the second start makes the service stop itself.
        synchronized (server) {
            // started again while its count still runs
            likes = startService(CheckLikesServiceTask.class);
            likes.startCommand(0, 2);
            assertTrue(shadowOf(likes.get()).isStoppedBySelf());
            likes.destroy();
        }
        CheckLikesServiceTask count = likes.get();
        // After destroy, the count already under way still has to reach its end.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(count, "isTaskFinished"));
        // A stopforeground action sent to a new instance of each service must end it without
        // losing the four stored users, and isTaskDone is left true.
        for (Class<? extends Service> task : Arrays.asList(CheckLikesServiceTask.class, UnfollowersTask.class)) {
            Robolectric.buildService(task, new Intent(app, task).setAction("com.fenvafen.instaprom.action.stopforeground"))
                    .create().startCommand(0, 1).destroy();
        }
        assertEquals(4, realm.getAllUsers().size());
        assertTrue(tinyDB.getBoolean("isTaskDone"));
    }
}
