/*
 * Lets the user search accounts by name and marks which results are already blacklisted. Text
 * changes in the hosting ActivityStats' search view start a network search once the query is
 * longer than two characters. The JSON answer is parsed into SearchUsers rows in usersList, which
 * the blacklist adapter shares, and the ProgressActivity switches between loading and content
 * around each request. lastQuery ties each answer to the most recent request, so earlier answers
 * are dropped.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.adapter.ListAdapterSearchUsersForBlackList;
import com.fenvafen.instaprom.models.SearchUsers;
import com.fenvafen.instaprom.realm.RealmController;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.vlonjatg.progressactivity.ProgressActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchUsers extends Fragment {


    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.progressActivity)
    ProgressActivity progressActivity;
    @BindString(R.string.internetIsOff)
    String internetIsOff;

    /**
     * Read by adapterBlacklist, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private List<SearchUsers> usersList = new ArrayList<>();
    private Activity activity;
    private UserInfo userInfo;
    private RealmController realmController;
    private ListAdapterSearchUsersForBlackList adapterBlacklist;
    private MaterialSearchView searchView;
    private String lastQuery;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_search_user, container, false);
        ButterKnife.bind(this, v);
        userInfo = Constants.takeUserInfo(getActivity());
        realmController = RealmController.with(getActivity());

        adapterBlacklist = new ListAdapterSearchUsersForBlackList(activity, R.layout.list_row_unfollowers, usersList);
        listView.setAdapter(adapterBlacklist);

        // The field outlives a recreated view, so rows from an earlier view are dropped before the
        // new adapter shows anything.
        usersList.clear();


        // Requires the host to be ActivityStats; any other activity makes this cast fail.
        searchView = ((ActivityStats) activity).getSearchView();

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Only queries of three or more characters start a search: "ab" does nothing,
                // "abc" does. Returning false leaves the search view's own handling in place.
                if (s.length() > 2)
                    tryToSearchItem(s);

                return false;
            }
        });

        return v;
    }

    private void tryToSearchItem(String queryToSearch) {

        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            // Trimmed here, so " abc" and "abc" count as the same query for the lastQuery check.
            searchUsers(queryToSearch.trim());
        } else {
            Toast.makeText(activity, internetIsOff, Toast.LENGTH_SHORT).show();
        }
    }


    private void searchUsers(final String query) {

        progressActivity.showLoading();
        // Recorded before the request goes out. If "abc" and then "abcd" are sent, the answer for
        // "abc" finds lastQuery equal to "abcd" and is ignored.
        lastQuery = query;

        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                // Only the answer to the latest query counts. With any status other than 200 the
                // list keeps its previous rows and shows them again.
                if (!query.equals(lastQuery)) {
                    return;
                }
                if (statusCode == 200) {
                    retrieveUsersFromJson(ConvertJSON.convertStringToJson(result));
                } else {
                    progressActivity.showContent();
                }
            }
        });
        instaConn.searchQuery(query, activity);
    }

    private void retrieveUsersFromJson(JSONObject jsonObject) {
        try {
            // getJSONArray throws when "users" is absent; the catch then restores the content view
            // with the previous rows.
            JSONArray usersArray = jsonObject.getJSONArray("users");

            if (usersArray != null) {

                // The new results replace the previous rows instead of being added to them.
                usersList.clear();

                for (int i = 0; i < usersArray.length(); i++) {
                    String userId = usersArray
                            .getJSONObject(i).getJSONObject("user")
                            .optString("pk");

                    String userName = usersArray
                            .getJSONObject(i).getJSONObject("user")
                            .optString("username");

                    String avatar = usersArray
                            .getJSONObject(i).getJSONObject("user")
                            .optString("profile_pic_url");
                    // Set to 1 when the user is already in the local blacklist and 0 otherwise,
                    // and stored in each SearchUsers row.
                    int isChecked = 0;

                    if (realmController.isUserInBlacklist(userId)) {
                        isChecked = 1;
                    }

                    usersList.add(new SearchUsers(userId, userName, avatar, "", "", isChecked));
                }

                adapterBlacklist.notifyDataSetChanged();

                progressActivity.showContent();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            progressActivity.showContent();
        }
    }
}
