/*
 * Shows, in a grid, thumbnails of the media items that ForegroundServiceAccount reports for a run
 * aimed at one account. onCreate either starts a new run when a "userId" extra is present, raising
 * the stored session counter and passing the user, action, session and a result receiver to the
 * service, or, when it is absent, fills the grid from the latest session's stored history and
 * gives the service a fresh receiver. New items then arrive through onReceiveResult, which appends
 * to likedHistoryList, the list behind the ImageAdapter. onDestroy detaches the activity from that
 * receiver.
 */
package com.fenvafen.instaprom.acitivities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.adapter.ImageAdapter;
import com.fenvafen.instaprom.models.LikedHistory;
import com.fenvafen.instaprom.models.LikedHistoryPojo;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.service.ForegroundServiceAccount;
import com.fenvafen.instaprom.service.receiver.DownloadResultReceiver;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.wang.avi.AVLoadingIndicatorView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivityAccount extends AppCompatActivity implements DownloadResultReceiver.Receiver {

    /**
     * Action codes for the service's "action" extra; only LIKE_MULTIPLE_AND_FOLLOW is ever sent
     * from here.
     */
    public static final int ONLY_LIKE = 0;
    public static final int LIKE_AND_FOLLOW = 1;
    public static final int LIKE_MULTIPLE_AND_FOLLOW = 2;
    private ImageAdapter imageAdapter;
    /**
     * Package-private so the binder class can assign them; they are null until ButterKnife.bind in
     * onCreate.
     */
    @BindString(R.string.title_download_activity) String title_download_activity;
    @BindView(R.id.grid_view) GridViewWithHeaderAndFooter gridView;
    @BindView(R.id.avloadingIndicatorView) AVLoadingIndicatorView loadingIndicatorView;
    @BindView(R.id.txtLoading) TextView txtLoading;
    private DownloadResultReceiver mReceiver;
    private List<LikedHistory> likedHistoryFromDB = new ArrayList<>();
    /**
     * likedHistoryList is shared with ImageAdapter, so items are added to it in place rather than
     * by building a new list.
     */
    private List<LikedHistoryPojo> likedHistoryList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_make_task);
        ButterKnife.bind(this);
        String userId = getIntent().getStringExtra("userId");
        String userName = getIntent().getStringExtra("userName");
        int action = LIKE_MULTIPLE_AND_FOLLOW;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title_download_activity);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only userId decides the path; userName is forwarded as given, even when null.
        if (userId != null) {
            startAnim();
            mReceiver = new DownloadResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            Intent startIntent = new Intent(this, ForegroundServiceAccount.class);
            startIntent.setAction("com.fenvafen.instaprom.action.startforeground");
            TinyDB tinydb = new TinyDB(getApplicationContext());
            // Example: a stored count of 7 makes this session 8, which is both sent to the service
            // and written back for later reopens.
            int thisSession = tinydb.getInt("sessionsCount");
            thisSession++;
            startIntent.putExtra("userId", userId);
            startIntent.putExtra("userName", userName);
            startIntent.putExtra("action", action);
            startIntent.putExtra("session", thisSession);
            startIntent.putExtra("receiver", mReceiver);
            startIntent.putExtra("requestId", 101);
            tinydb.putInt("sessionsCount", thisSession);
            startService(startIntent);
        } else {
            // History is shown before the refresh request so stored items come first and live ones
            // follow.
            setupGridViewAdapter();
            Intent startIntent = new Intent(this, ForegroundServiceAccount.class);
            // Sends only the new receiver, none of the run parameters.
            startIntent.setAction("com.fenvafen.instaprom.action.refreshreceiver");
            mReceiver = new DownloadResultReceiver(new Handler());
            mReceiver.setReceiver(this);
            startIntent.putExtra("receiver", mReceiver);
            startService(startIntent);
        }
    }

    private void startAnim() {
        loadingIndicatorView.setVisibility(View.VISIBLE);
        txtLoading.setVisibility(View.VISIBLE);
    }

    private void stopAnim() {
        loadingIndicatorView.setVisibility(View.GONE);
        txtLoading.setVisibility(View.GONE);
    }

    private void setupGridViewAdapter() {
        TinyDB tinydb = new TinyDB(getApplicationContext());
        int thisSession;
        thisSession = tinydb.getInt("sessionsCount");
        // Reads the "sessionsCount" key shared with DownloadActivity without raising it, so this
        // is the most recent run started from either screen.
        likedHistoryFromDB = RealmController.with(getApplication()).getCurrentSessionLikedHistory(thisSession);
        // Copies userId, sessionId, userName and the thumbnail URL only; mediaId and action stay
        // unset for stored items.
        for (int i = 0; i < likedHistoryFromDB.size(); i++) {
            LikedHistoryPojo likedHistoryPojo = new LikedHistoryPojo();
            likedHistoryPojo.setUserId(likedHistoryFromDB.get(i).getUserId());
            likedHistoryPojo.setSessionId(likedHistoryFromDB.get(i).getSessionId());
            likedHistoryPojo.setUserName(likedHistoryFromDB.get(i).getUserName());
            likedHistoryPojo.setMediaThumbUrl(likedHistoryFromDB.get(i).getMediaThumbUrl());
            likedHistoryList.add(likedHistoryPojo);
        }


        if (likedHistoryList != null) {
            if (likedHistoryList.size() > 0) {
                imageAdapter = new ImageAdapter(getApplicationContext(), likedHistoryList);
                gridView.setAdapter(imageAdapter);
                stopAnim();
            } else {
                // An empty history leaves the indicator showing until the first live item arrives.
                startAnim();
            }
        }

    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case ForegroundServiceAccount.STATUS_RUNNING:
                // Only STATUS_RUNNING results with a "newThumb" string add an item; everything
                // else is dropped.
                if (resultData == null || resultData.getString("newThumb") == null) {
                    break;
                }
                LikedHistoryPojo likedHistory = new LikedHistoryPojo();
                likedHistory.setMediaThumbUrl(resultData.getString("newThumb"));
                likedHistory.setUserId(resultData.getString("userId"));
                likedHistory.setMediaId(resultData.getString("mediaId"));
                likedHistory.setAction(resultData.getInt("action"));
                likedHistoryList.add(likedHistory);
                // The first item on the new-run path creates the adapter; every later one only
                // notifies it about the grown shared list.
                if (gridView.getAdapter() == null) {
                    imageAdapter = new ImageAdapter(getApplicationContext(), likedHistoryList);
                    gridView.setAdapter(imageAdapter);
                } else {
                    imageAdapter.notifyDataSetChanged();
                }
                stopAnim();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Support Library action bar.
                Intent intent = new Intent(this, SubsActivity.class);
                // Up goes to SubsActivity rather than back, and finish drops this screen from the
                // task.
                startActivity(intent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The service keeps the receiver after this activity is gone.
        mReceiver.setReceiver(null);
    }

}
