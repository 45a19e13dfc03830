/*
 * Lists the users stored in Realm as blacklisted, in one tab of the stats screen. onCreateView
 * binds the views, turns on the options menu, takes the activity's MaterialSearchView, and then
 * calls showBlacklist. showBlacklist rebuilds blackList by converting each stored Unfollowers
 * record into a SearchUsers item, or shows an empty state when there are none. onCreateOptionsMenu
 * attaches the search view to the menu's search item, so it relies on searchView having been set
 * in onCreateView. Tab clicks replace this fragment through ActivityStats.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.adapter.ListAdapterSearchUsersForBlackList;
import com.fenvafen.instaprom.models.SearchUsers;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.realm.RealmController;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FragmentStatsTab3 extends Fragment {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.progressActivity)
    ProgressActivity progressActivity;

    private Activity activity;

    private UserInfo userInfo;

    /**
     * Holds one entry per blacklisted record and is cleared and refilled on every showBlacklist
     * call.
     */
    private List<SearchUsers> blackList = new ArrayList<>();
    private ListAdapterSearchUsersForBlackList adapterBlacklist;

    MaterialSearchView searchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        activity = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_tab3, container, false);
        ButterKnife.bind(this, rootView);

        userInfo = Constants.takeUserInfo(getActivity());

        setHasOptionsMenu(true);

        // The cast requires ActivityStats as host; the search view belongs to the activity rather
        // than to this fragment's layout.
        searchView = ((ActivityStats) activity).getSearchView();

        showBlacklist();

        return rootView;
    }



    private void showBlacklist() {

        progressActivity.showLoading();

        // Clearing the list and notifying any existing adapter makes the old rows disappear before
        // Realm is read again.
        blackList.clear();
        if (adapterBlacklist != null)
            adapterBlacklist.notifyDataSetChanged();

        List<Unfollowers> blacklisted = RealmController.with(getActivity()).getAllBlacklisted();

        if (blacklisted.size() > 0) {

            for (int i = 0; i < blacklisted.size(); i++) {
                // Copies id, user name, picture, unfollow time and full name from the record; the
                // final argument is 1 for every entry.
                SearchUsers user = new SearchUsers(blacklisted.get(i).getUserId(), blacklisted.get(i).getUserName(),
                        blacklisted.get(i).getProfilePic(), blacklisted.get(i).getUnfollowTime(), blacklisted.get(i).getFullName(), 1);
                blackList.add(user);
            }

            // A new adapter is built on each refill rather than reusing the earlier one.
            setupAdapter();

            progressActivity.showContent();
        } else {

            // With no blacklisted records the list stays empty, and the empty state replaces the
            // loading view.
            showNoContent();

        }

    }

    private void setupAdapter() {

        adapterBlacklist = new ListAdapterSearchUsersForBlackList(getActivity(),
                R.layout.list_row_unfollowers, blackList);
        listView.setAdapter(adapterBlacklist);
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm and also prints the raw time to standard
     * output.
     */
    public String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());

        return formattedDate;
    }

    private void showNoContent() {

        String emptyTitle = getResources().getString(R.string.noBlacklistTitle);
        String emptyContent = getResources().getString(R.string.noBlacklistDescr);

        progressActivity.showEmpty(
                getResources().getDrawable(R.drawable.ic_blacklist_96),
                emptyTitle,
                emptyContent);

    }

    @OnClick(R.id.tab1)
    public void tab1Clicked(View view) {

        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab1(), "FragmentStatsTab1");
    }


    /**
     * Opens FragmentStatsTabBestTime, passing "FragmentStatsTab2" as its tag to changeFragment.
     */
    @OnClick(R.id.tab2)
    public void tab2Clicked(View view) {

        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTabBestTime(), "FragmentStatsTab2");
    }


    /**
     * Inflates menu_add and hands its search item to searchView, which ties the activity's search
     * view to that menu entry.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {

        }
        // Every selection, including the search item, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
