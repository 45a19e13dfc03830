/*
 * Shows the stored list of unfollowers in one tab of the stats screen and starts a background
 * refresh when one is due. onCreateView binds the views and gets a RealmController. It then either
 * reuses unfollowersList if that list already holds items, or calls checkForUnfollowers.
 * checkForUnfollowers reads the last update time saved in TinyDB, always shows what Realm
 * currently holds, and also starts the UnfollowersTask service when the network is up and
 * shouldRefresh agrees. The tab1 and tab3 views swap this fragment for the other tabs through
 * ActivityStats.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.adapter.ListAdapterUnfollowers;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.tasks.UnfollowersTask;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentStatsTab2 extends Fragment {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.progressActivity)
    ProgressActivity progressActivity;

    private Activity activity;

    private UserInfo userInfo;

/**
 * This list outlives the view, so when it is non-empty onCreateView binds it to the new ListView
 * without asking Realm again.
 */
private List<Unfollowers> unfollowersList = new ArrayList<>();
    private ListAdapterUnfollowers adapterUnfollowers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_tab2, container, false);
        ButterKnife.bind(this, rootView);

        userInfo = Constants.takeUserInfo(getActivity());

// Must be set before checkForUnfollowers runs, because showExistingUnfollowers reads from it.
realmController = RealmController.with(getActivity());

        if (unfollowersList.size() == 0) {
            checkForUnfollowers();
        } else {

            setupAdapter();

        }

        return rootView;
    }

    private RealmController realmController;

    public void checkForUnfollowers() {

        TinyDB tinyDB = new TinyDB(getActivity());
        String unfollowersUpdateTime = tinyDB.getString("unfollowersUpdateTime");

        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {

            // Both branches show the stored rows first, so the list is visible while the service
            // works; only this branch also starts the service.
            if (shouldRefresh(unfollowersUpdateTime)) {
                showExistingUnfollowers();
                startUnfollowersService();
            } else {
                showExistingUnfollowers();
            }

        } else {
            showExistingUnfollowers();
        }

    }

    private void startUnfollowersService() {
        Intent intent = new Intent(getActivity(), UnfollowersTask.class);
        // The service receives this action string along with the intent, which names
        // UnfollowersTask by class.
        intent.setAction("com.fenvafen.instaprom.action.startforeground");
        getActivity().startService(intent);
    }

    private void showExistingUnfollowers() {

progressActivity.showLoading();

        // An empty result shows the empty state and leaves any earlier adapter on the ListView
        // untouched.
        if (realmController.getAllUnfollowers().size() > 0) {

            unfollowersList = realmController.getAllUnfollowers();
            setupAdapter();

            progressActivity.showContent();
        }else {

            showNoContent();

        }

    }

    private void setupAdapter() {

        adapterUnfollowers = new ListAdapterUnfollowers(getActivity(),
                R.layout.list_row_unfollowers, unfollowersList);
        listView.setAdapter(adapterUnfollowers);
    }



    /**
     * Returns true when there is no saved time, or when the saved time is not later than now, both
     * compared at minute precision. For example, a saved time in the current minute parses to the
     * same value as now, so newDate equals oldDate and a refresh is due. With no network the
     * result is false.
     */
    private boolean shouldRefresh(String time) {

        boolean should = false;

        if (!CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            should = false;
        } else if (time.length() == 0) {
            should = true;
        } else {

            // This is the same pattern getCurrentDateAndTime formats with, so both strings parse
            // to whole minutes and seconds never affect the comparison.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            try {
                Date oldDate = dateFormat.parse(time);

                Date newDate = dateFormat.parse(getCurrentDateAndTime());

                if (newDate.getTime() >= oldDate.getTime()) {
                    should = true;
                }

            } catch (ParseException e) {
                // An unparseable saved time is only printed and leaves should false, so no refresh
                // starts.
                e.printStackTrace();
            }

        }

        return should;
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm, the form shouldRefresh parses, and also
     * prints the raw time to standard output.
     */
    public String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    private void showNoContent() {

        String emptyTitle = getResources().getString(R.string.emptyTitle);
        String emptyContent = getResources().getString(R.string.emptyContent);

        progressActivity.showEmpty(
                getResources().getDrawable(R.drawable.ic_group),
                emptyTitle,
                emptyContent);

    }

    /**
     * The cast requires ActivityStats as host; a new FragmentStatsTab1 and its tag are handed to
     * changeFragment.
     */
    @OnClick(R.id.tab1)
    public void tab1Clicked(View view) {

        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab1(), "FragmentStatsTab1");
    }


    @OnClick(R.id.tab3)
    public void tab3Clicked(View view) {

        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab3(), "FragmentStatsTab3");
    }


}
