/*
 * Shows a statistics tab with two parts: like and follower totals for the day, week and month in
 * two list headers, and under them a list of hashtags taken from the user's media. onCreateView
 * binds the views, sets up the progress rings and headers, then either reuses the kept tag list or
 * calls updateList. If the Realm store has no tags, updateList shows the loading layout and
 * retrieveAllMedia pages through the media. checkFirstPage parses each page and hands every
 * caption to retrieveHashtags for storing. After the last page, fetchListArray fills the adapter
 * from the store and fades the list in.
 */
package com.fenvafen.instaprom.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.adapter.ListAdapterHashtags;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.util.FormatBigNumbers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStatsTab1 extends Fragment {
    /**
     * These four fields are filled by the generated ViewBinder during ButterKnife.bind and set
     * back to null by its unbinder.
     */
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.circularProgress) CircularProgressBar circularProgress;
    @BindView(R.id.circularProgress2) CircularProgressBar circularProgress2;
    @BindView(R.id.avloading) RelativeLayout loadingLayout;

    private ListAdapterHashtags adapter;
    private InstaConn instaConn;
    private UserInfo userInfo;
    private Activity activity;
    private RealmController realmController;
    private TinyDB tinyDB;
    /**
     * Starts empty, and onCreateView checks its size to decide between loading tags and reusing
     * the list. fetchListArray replaces it with the stored tags.
     */
    List<HashTags> hashTagsList = new ArrayList<>();
    /**
     * Percentage shown on circularProgress2. checkFirstPage raises it for each parsed page and
     * holds it at 99 at most.
     */
    private int currentProgress = 0;
    Calendar calendar;
    /**
     * pagesTotal and leftover describe the media total at 100 items a page. setupPagesCount sets
     * them from the first response.
     */
    int pagesTotal = 0;
    int leftover = 0;

    /**
     * Assigned in onCreateView from the two inflated headers and written by setupStats.
     */
    private TextView txtFollowersForDay, txtFollowersForWeek, txtFollowersForMonth, txtLikesForDay, txtLikesForWeek, txtLikesForMonth;

    /**
     * Works only when the host activity is an ActivityStats, because the cast throws otherwise.
     * Switches to the best-time tab under the tag FragmentStatsTab2.
     */
    @OnClick(R.id.tab2)
    public void tab2Clicked(View view) {
        ((ActivityStats)getActivity()).changeFragment(new FragmentStatsTabBestTime(), "FragmentStatsTab2");
    }

    @OnClick(R.id.tab3)
    public void tab3Clicked(View view) {
        ((ActivityStats)getActivity()).changeFragment(new FragmentStatsTab3(), "FragmentStatsTab3");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_tab1, container, false);
        // Must come before initLoaders and the header setup, which use the bound fields.
        ButterKnife.bind(this, rootView);

        // userInfo feeds the analytics event below and the media requests in retrieveAllMedia.
        userInfo = Constants.takeUserInfo(getActivity());
        initLoaders();
        // Only the timing prints in fetchListArray read calendar, so they show the time it was
        // captured here.
        calendar = Calendar.getInstance();

        // Logs a custom analytics event with the user's id and name and the display country of the
        // current locale.
        Answers.getInstance().logCustom(new CustomEvent("Кнопка Статистики")
                .putCustomAttribute("UserId", userInfo.getUserId())
                .putCustomAttribute("Username", userInfo.getUserName())
                .putCustomAttribute("Country", getResources().getConfiguration().locale.getDisplayCountry()));


        instaConn = new InstaConn();
        realmController = RealmController.with(getActivity());
        tinyDB = new TinyDB(getActivity());

        View likesHeader = inflater.inflate(R.layout.header_tags, null);
        txtLikesForDay = (TextView) likesHeader.findViewById(R.id.txtLikesForDay);
        txtLikesForWeek = (TextView) likesHeader.findViewById(R.id.txtLikesForWeek);
        txtLikesForMonth = (TextView) likesHeader.findViewById(R.id.txtLikesForMonth);

        View followersHeader = inflater.inflate(R.layout.header_followers, null);
        txtFollowersForDay = (TextView) followersHeader.findViewById(R.id.txtFollowersForDay);
        txtFollowersForWeek = (TextView) followersHeader.findViewById(R.id.txtFollowersForWeek);
        txtFollowersForMonth = (TextView) followersHeader.findViewById(R.id.txtFollowersForMonth);

        // The likes header is added first, so it sits above the followers header. Both are added
        // before either branch below sets an adapter.
        listView.addHeaderView(likesHeader);
        listView.addHeaderView(followersHeader);
        listView.setHeaderDividersEnabled(false);

        // A new instance starts with an empty list, so the list is hidden until the tags are
        // loaded. An instance that is kept reuses its list.
        if (hashTagsList.size() == 0) {
            // INVISIBLE keeps the list's space in the layout. showListView makes it visible when
            // its fade starts.
            listView.setVisibility(View.INVISIBLE);
            updateList();
        } else {
            // A kept instance already holds tags, so it skips the store and network and only
            // builds a new adapter for the new view.
            adapter = new ListAdapterHashtags(getActivity(), R.layout.list_row_tags, hashTagsList);
            listView.setAdapter(adapter);
        }
        // Set tab counters
        setupStats();

        return rootView;
    }

    /**
     * Sets the statistics values.
     */
    private void setupStats() {
        // Week and month figures come from the stored daily rows. Day figures come straight from
        // TinyDB values.
        List<DailyStat> dailyStatsAll = realmController.getAllStats();

        int likesForToday = tinyDB.getInt("lastLikeChange");
        // The key is today's yyyy-MM-dd date from getCurrentDate followed by the _new_followers
        // suffix. A negative stored value is shown as 0.
        int todaysLastFollowerChange = tinyDB.getInt(getCurrentDate() + "_new_followers");
        todaysLastFollowerChange = todaysLastFollowerChange < 0 ? 0 : todaysLastFollowerChange;

        int dailyStatsSize = dailyStatsAll.size();
        // With no stored rows, the week and month fields keep their layout text and only the day
        // fields are set.
        if (dailyStatsSize > 0) {
            // With one to seven rows, week and month both show the latest row's own like and
            // follower values, not a difference.
            if (dailyStatsSize <= 7) {
                txtLikesForWeek.setText(FormatBigNumbers.format(dailyStatsAll.get(dailyStatsSize - 1).getLikes()));
                txtLikesForMonth.setText(FormatBigNumbers.format(dailyStatsAll.get(dailyStatsSize - 1).getLikes()));
                txtFollowersForMonth.setText(FormatBigNumbers.format(dailyStatsAll.get(dailyStatsSize - 1).getFollowers()));
                txtFollowersForWeek.setText(FormatBigNumbers.format(dailyStatsAll.get(dailyStatsSize - 1).getFollowers()));
            } else {
                // With more than seven rows, each figure is the latest row's value minus that of
                // an earlier row.
                int likesForLast7Days = countLikesForWeek(dailyStatsAll);
                int likesForLast30Days = countLikesForMonth(dailyStatsAll);
                txtLikesForWeek.setText(FormatBigNumbers.format(likesForLast7Days));
                txtLikesForMonth.setText(FormatBigNumbers.format(likesForLast30Days));

                int followersForLast7Days = countFollowersForWeek(dailyStatsAll);
                int followersForLast30Days = countFollowersForMonth(dailyStatsAll);
                txtFollowersForWeek.setText(FormatBigNumbers.format(followersForLast7Days));
                txtFollowersForMonth.setText(FormatBigNumbers.format(followersForLast30Days));
            }
        }
        txtLikesForDay.setText(FormatBigNumbers.format(likesForToday));
        txtFollowersForDay.setText(FormatBigNumbers.format(todaysLastFollowerChange));
    }

    /**
     * Count likes amount for last month.
     *
     * @param dailyStatsAll - Statistics
     */
    private int countLikesForMonth(List<DailyStat> dailyStatsAll) {
        // Compares the last row with the row 30 places before it, or with the first row when there
        // are 31 rows or fewer. For example, 40 rows give indexes 39 and 9, and 20 rows give 19
        // and 0.
        int firstIndex = dailyStatsAll.size() - 1;
        int lastIndex = firstIndex > 30 ? (firstIndex - 30) : 0;

        return (dailyStatsAll.get(firstIndex).getLikes() - dailyStatsAll.get(lastIndex).getLikes());
    }

    /**
     * Count likes amount for last week.
     *
     * @param dailyStatsAll - Statistics
     */
    private int countLikesForWeek(List<DailyStat> dailyStatsAll) {
        // Subtracts the row six places before the last one. With 10 rows that is index 9 minus
        // index 3. setupStats calls this only with more than seven rows, so lastIndex is at least
        // 1.
        int lastIndex = dailyStatsAll.size() - 7;
        int firstIndex = dailyStatsAll.size() - 1;

        return (dailyStatsAll.get(firstIndex).getLikes() - dailyStatsAll.get(lastIndex).getLikes());
    }

    /**
     * Count followers amount for last month.
     *
     * @param dailyStatsAll - Statistics
     */
    private int countFollowersForMonth(List<DailyStat> dailyStatsAll) {
        // Same index choice as countLikesForMonth, applied to follower counts.
        int firstIndex = dailyStatsAll.size() - 1;
        int lastIndex = firstIndex > 30 ? (firstIndex - 30) : 0;

        return (dailyStatsAll.get(firstIndex).getFollowers() - dailyStatsAll.get(lastIndex).getFollowers());
    }

    /**
     * Count followers amount for last week.
     *
     * @param dailyStatsAll - Statistics
     */
    private int countFollowersForWeek(List<DailyStat> dailyStatsAll) {
        // Same index choice as countLikesForWeek, applied to follower counts.
        int lastIndex = dailyStatsAll.size() - 7;
        int firstIndex = dailyStatsAll.size() - 1;

        return (dailyStatsAll.get(firstIndex).getFollowers() - dailyStatsAll.get(lastIndex).getFollowers());
    }

    /**
     * Shows the stored tags; with none, they are first gathered from the user's media.
     */
    private void updateList() {
        // Any stored tag skips the network load, so tags are gathered only while the store is
        // empty.
        int listSize = realmController.getAllTags().size();

        if (listSize > 0) {
            finishTask();
        } else {
            startAnim();
            // The first request has no cursor and request id 1, which makes checkFirstPage read
            // the media count.
            retrieveAllMedia(null, 1);
        }
    }

    private void initLoaders() {
        // circularProgress is drawn full at 100 in silver with its text hidden. circularProgress2
        // uses the primary colour and shows text for the loading percentage.
        circularProgress.setProgressColor(getResources().getColor(R.color.fbutton_color_silver));
        circularProgress.setProgressWidth(10);
        circularProgress.setProgress(100);
        circularProgress.showProgressText(false);

        circularProgress2.setProgressColor(getResources().getColor(R.color.colorPrimary));
        circularProgress2.setProgressWidth(10);
        circularProgress2.setTextColor(getResources().getColor(R.color.colorPrimary));
        circularProgress.clearAnimation();
    }

    private void startAnim() {
        if (loadingLayout.getVisibility() != View.VISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    private void stopAnim() {
        if (loadingLayout.getVisibility() != View.GONE) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void retrieveAllMedia(String cursor, final int requestId) {
        // The listener is registered before the request is sent. Each page with a non-empty cursor
        // starts the next request with requestId + 1, so pages load one after another. An empty
        // cursor ends the chain in finishTask.
        instaConn.setInstaConnListenerWithQueue(new InstaConn.InstaConnListenerWithQueue() {

            @Override
            public void onTaskFinished(String result, int responseCode, int requestId, String requestType) {
                // A code other than 200, or an empty body, shows a toast and requests no further
                // page.
                if (responseCode == 200) {
                    if (result.length() > 0) {

                        String nextCursor = checkFirstPage(ConvertJSON.convertStringToJson(result), requestId);

                        if (nextCursor.length() > 0)
                            retrieveAllMedia(nextCursor, requestId + 1);
                        else
                            finishTask();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();

                }
            }
        });
        // A null cursor marks the first page, which is always requested with id 1.
        if (cursor == null)
            instaConn.getMediaWithQuee(userInfo.getUserId(), null, getActivity(), 1);
        else
            instaConn.getMediaWithQuee(userInfo.getUserId(), cursor, getActivity(), requestId);
    }

    private void finishTask() {
        fetchListArray();
    }

    /**
     * Reads one media page. On request 1 it sets the page count from media.count. It takes
     * end_cursor only when has_next_page is true, then gives each node's caption, like count and
     * comment count to retrieveHashtags. It returns an empty string when there is no next page,
     * which ends paging. A JSON error stops the node loop, but a cursor already read is still
     * returned.
     */
    private String checkFirstPage(JSONObject retrievedJson, int requestId) {
        JSONArray retrievedJsonArray;
        String nextCursor = "";
        retrievedJsonArray = new JSONArray();

        try {
            if (requestId == 1) {
                setupPagesCount(retrievedJson.getJSONObject("media").optInt("count"));
            }

            if (retrievedJson.getJSONObject("media").getJSONObject("page_info").optBoolean("has_next_page")) {
                nextCursor = retrievedJson.getJSONObject("media").getJSONObject("page_info").optString("end_cursor");
            }
            retrievedJsonArray = retrievedJson.getJSONObject("media").getJSONArray("nodes");

            if (retrievedJsonArray != null) {
                for (int i = 0, size = retrievedJsonArray.length(); i < size; i++) {
                    int likesCount = retrievedJsonArray.getJSONObject(i).getJSONObject("likes").optInt("count");
                    int commentsCount = retrievedJsonArray.getJSONObject(i).getJSONObject("comments").optInt("count");
                    retrieveHashtags(retrievedJsonArray.getJSONObject(i).optString("caption"), likesCount, commentsCount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Adds 100 per page and clamps the total to 99, so the ring reads 99 from the first page
        // on.
        currentProgress += 100;
        if (currentProgress > 99) currentProgress = 99;
        circularProgress2.setProgress(currentProgress);
        return nextCursor;
    }

    /**
     * Example: the caption "nice #sun\n#sea day" becomes "nice #sun #sea day", then "nice <>#sun
     * <>#sea day", which splits into "nice ", "#sun " and "#sea day". The pieces holding # are cut
     * at their first space, giving #sun and #sea. Each is stored with the post's like and comment
     * counts, so a tag used in several posts is added once per post.
     */
    private void retrieveHashtags(String tags, int likesCount, int commentsCount) {
        if (tags != null && tags.length() > 0) {
            tags = tags.trim().replace("\n", " ");
            String[] tagsArray = tags.replace("#", "<>#").split("<>");

            for (String tag : tagsArray)
            {
                if (tag.contains("#"))
                {
                    String hashtag = tag;

                    if(!hashtag.startsWith("#")) hashtag = hashtag.substring(hashtag.lastIndexOf("#"), hashtag.length());
                    if(hashtag.contains(" ")) hashtag = hashtag.substring(0, hashtag.indexOf(" "));

                    HashTags mediaHashtags = new HashTags(hashtag, commentsCount, likesCount);
                    realmController.addNewTag(mediaHashtags);
                }
            }
        }
    }

    /**
     * Rounds the page count up. 250 posts give 2 full pages with leftover 50, so pagesTotal is 3.
     * 200 posts give 2 with leftover 0.
     */
    private void setupPagesCount(int countPhotos) {
        pagesTotal = countPhotos / 100;
        leftover = (countPhotos % 100);
        if (leftover > 0) pagesTotal++;
    }

    /**
     * Replaces hashTagsList with all stored tags, which is the list a kept instance later reuses.
     * It then hides the loading layout and fades the list in.
     */
    private void fetchListArray() {
        System.out.println("Get All Stats start at: " + calendar.getTime());
        hashTagsList = realmController.getAllTags();
        System.out.println("Get All Stats done at: " + calendar.getTime());
        adapter = new ListAdapterHashtags(getActivity(), R.layout.list_row_tags, hashTagsList);
        listView.setAdapter(adapter);
        stopAnim();
        showListView(listView);

    }

    public void showListView(View view) {
        // Fades alpha from 0 to 1 over 500 ms with a decelerating curve.
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha",  0f, 1f);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The list stays INVISIBLE until here, so it appears only when the fade starts.
                listView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });


        set.playTogether(fadeIn);
        set.start();
    }

    /**
     * Retrieves the actual date.
     *
     * @return - actual date in yyyy-MM-dd format
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        // Uses the default locale and time zone, so the day used for the TinyDB follower key
        // follows the device's zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }
}
