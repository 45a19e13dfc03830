/*
 * Lets the user pick an account to promote and then starts a foreground service for it. On
 * creation the fragment restores previously chosen accounts from TinyDB into the list. The bottom
 * sheet opened from relativeSelectHashtag queries InstaConn as the user types and replaces the
 * list with the parsed results. The adapter's selected position indexes listUsers, and the Start
 * button uses it to save the choice to history, bump a session counter and launch the service
 * once. The sheet must be opened before any search can run, because it creates the adapter and the
 * loading indicator.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.fenvafen.instaprom.adapter.ListAdapterUserSearch;
import com.fenvafen.instaprom.models.UsersSearch;
import com.fenvafen.instaprom.service.ForegroundServiceAccount;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.app.BottomSheetDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChooseAccount extends Fragment implements View.OnClickListener {

    /**
     * Rows shown in the sheet's list. At first it holds the restored history, and each successful
     * search clears and refills it.
     */
    List<UsersSearch> listUsers = new ArrayList<UsersSearch>();
    /**
     * Accounts kept as search history; saveSelectedUserToTinyDb appends to it and writes a
     * de-duplicated copy back to storage.
     */
    private List<UsersSearch> historyListUsers = new ArrayList<UsersSearch>();
    @BindView(R.id.relativeSelectHashtag)
    View relativeSelectHashtag;
    @BindView(R.id.btnStart)
    Button btnStart;
    private Activity activity;
    TinyDB tinyDB;
    private MaterialEditText materialEditText;
    private ListAdapterUserSearch adapter;
    private UserInfo userInfo;

    @BindString(R.string.nothing_selected)
    String nothing_selected;
    @BindString(R.string.error_connection)
    String error_connection;
    @BindString(R.string.internetIsOff)
    String internetIsOff;

    /**
     * Assigned only in showBackgroundSheet, so startAnim and stopAnim rely on the sheet having
     * been opened.
     */
    private AVLoadingIndicatorView avloadingIndicatorView;
    /**
     * Set by startAnim and cleared by stopAnim.
     */
    private boolean isLoading = false;
    /**
     * Becomes true once the service has been started; after that, Start clicks do nothing for the
     * life of this fragment instance.
     */
    private boolean isAlreadyPressed = false;
    @BindView(R.id.textView)
    TextView textView;
    private BottomSheetDialog mBottomSheetDialog;

    MenuItem selectItem;
    @BindString(R.string.lengthShouldBeMoreThan1)
    String tooShort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user, container, false);
        // Fills the @BindView and @BindString fields, so the listeners and strings used below are
        // available from here on.
        ButterKnife.bind(this, rootView);

        userInfo = Constants.takeUserInfo(getActivity());

        tinyDB = new TinyDB(activity);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        relativeSelectHashtag.setOnClickListener(this);
        btnStart.setOnClickListener(this);

        // History is stored as the JSON array string that saveSelectedUserToTinyDb writes; a value
        // that does not start with '[' is ignored.
        String historyListUsersJsonStr = tinyDB.getString("historySearchedUsersJsonStr");
        if (historyListUsersJsonStr.length() > 0) {
            if (historyListUsersJsonStr.startsWith("[")) {
                try {
                    JSONArray jsonArray = ConvertJSON.convertStringToJsonArray(historyListUsersJsonStr);

                    // Each restored entry goes into both lists, unselected. A non-object item
                    // throws JSONException and ends the loop, keeping the entries parsed before
                    // it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        UsersSearch usersSearch = new UsersSearch(
                                jsonArray.getJSONObject(i).optString("userId"),
                                jsonArray.getJSONObject(i).optString("username"),
                                jsonArray.getJSONObject(i).optString("profilePic"),
                                jsonArray.getJSONObject(i).optBoolean("isPrivate"),
                                false,
                                jsonArray.getJSONObject(i).optInt("followersCount")
                        );
                        listUsers.add(usersSearch);
                        historyListUsers.add(usersSearch);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        return rootView;
    }

    private void showToast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called only from the sheet's text listeners. It shows the indicator and sends the request
     * when a network is available; a NullPointerException anywhere in this path is reported as
     * error_connection.
     */
    private void startSearching(String query) {

        try {
            if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
                startAnim();
                searchUser(query);
            } else {
                Toast.makeText(getActivity(), internetIsOff, Toast.LENGTH_SHORT).show();
            }
        } catch (NullPointerException e) {
            Toast.makeText(getActivity(), error_connection, Toast.LENGTH_SHORT).show();
        }

    }

    private void startAnim() {
        isLoading = true;
        if (avloadingIndicatorView.getVisibility() == View.GONE) {
            avloadingIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    private void stopAnim() {
        isLoading = false;
        if (avloadingIndicatorView.getVisibility() == View.VISIBLE) {
            avloadingIndicatorView.setVisibility(View.GONE);
        }
    }


    /**
     * InstaConn reports back through onTaskFinished. Only status 200 is parsed; any other code
     * hides the indicator and shows error_connection. A NullPointerException inside the callback
     * is swallowed.
     */
    private void searchUser(String query) {

        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {

                try {
                    if (statusCode == 200) {
                        JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                        retrieveUsersFromJson(jsonObject);
                    } else {
                        stopAnim();
                        Toast.makeText(getActivity(), error_connection, Toast.LENGTH_SHORT).show();
                    }

                } catch (NullPointerException e) {
                }
            }
        });

        instaConn.searchQuery(query, getActivity());


    }

    /**
     * Expects a top-level users array whose items each wrap a user object. pk becomes the user id
     * and follower_count the followers count, and missing optional fields fall back to empty,
     * false or 0. A JSONException, such as an item without user, leaves the list as far as it got,
     * skips the adapter refresh and leaves the indicator showing.
     */
    private void retrieveUsersFromJson(JSONObject jsonObject) {
        String userName;
        String userId;
        String profilePicUrl;
        boolean isPrivate;
        int followersCount;
        try {
            JSONArray usersArray = jsonObject.getJSONArray("users");
            if (usersArray != null) {
                // Search results replace the whole list, including restored history entries.
                listUsers.clear();
                for (int i = 0; i < usersArray.length(); i++) {
                    userName = usersArray.getJSONObject(i).getJSONObject("user").optString("username");
                    profilePicUrl = usersArray.getJSONObject(i).getJSONObject("user").optString("profile_pic_url");
                    isPrivate = usersArray.getJSONObject(i).getJSONObject("user").optBoolean("is_private");
                    userId = usersArray.getJSONObject(i).getJSONObject("user").optString("pk");
                    followersCount = usersArray.getJSONObject(i).getJSONObject("user").optInt("follower_count");
                    listUsers.add(new UsersSearch(userId, userName, profilePicUrl, isPrivate, false, followersCount));
                }

                adapter.notifyDataSetChanged();
                stopAnim();

                if (!isLoading) {
                    hideKeyboard();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.relativeSelectHashtag:
                showBackgroundSheet();
                break;
            case R.id.btnStart:

                // the adapter only exists once the search sheet has been opened
                int selectedItemPos = adapter != null ? adapter.getSelectedPosition() : -1;

                // Guards against starting the service twice; the flag is set only after
                // startService returns.
                if (!isAlreadyPressed) {

                    tinyDB.getBoolean("isAccountTaskAactive");

                    // A negative position means nothing was chosen, including the -1 used when the
                    // sheet was never opened.
                    if (selectedItemPos < 0) {
                        showToast(nothing_selected);
                    } else {

                        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {

                            final Intent startIntent = new Intent(activity, ForegroundServiceAccount.class);
                            startIntent.setAction("com.fenvafen.instaprom.action.startforeground");

                            // An out-of-range index skips the history save here and also skips the
                            // intent block below, so no service is started.
                            try {
                                saveSelectedUserToTinyDb(listUsers.get(selectedItemPos));
                            } catch (IndexOutOfBoundsException e) {
                            }

                            try {
                                TinyDB tinyDB = new TinyDB(activity);

                                // Sessions are numbered from the stored count: a stored 3 gives
                                // session 4, which is sent with the intent and saved back, so the
                                // next start uses 5.
                                int currentSession = tinyDB.getInt("sessionsCount") + 1;

                                startIntent.putExtra("userId", listUsers.get(selectedItemPos).getUserId());
                                startIntent.putExtra("userName", listUsers.get(selectedItemPos).getUserName());
                                // Sent as followers; it is the same value saved under
                                // followersCount in history.
                                startIntent.putExtra("followers", listUsers.get(selectedItemPos).getAdditionalInfo());
                                startIntent.putExtra("action", ForegroundServiceAccount.ONLY_LIKE);
                                startIntent.putExtra("session", currentSession);
                                startIntent.putExtra("requestId", 101);

                                tinyDB.putInt("sessionsCount", currentSession);

                                activity.startService(startIntent);
                                isAlreadyPressed = true;

                            } catch (IndexOutOfBoundsException e) {
                            }


                            // Runs one second later whether or not the service was started, and
                            // isAdded skips it if the fragment has left its activity by then. From
                            // Android M up it shows DialogWarningScreen; below that it opens
                            // SubsActivity with CLEAR_TOP.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            FragmentManager fm = activity.getFragmentManager();
                                            DialogWarningScreen dialogWarningScreen = new DialogWarningScreen();
                                            dialogWarningScreen.show(fm, "DialogWarningScreen");
                                        } else {
                                            Intent intent = new Intent(activity, SubsActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }, 1000);

                        } else {
                            showToast(internetIsOff);
                        }

                    }

                }

                break;
        }

    }

    /**
     * Appends the account to the in-memory history, then rewrites the stored array, keeping only
     * the first entry per user id. For example, history A, B plus a new A is stored as A, B, while
     * historyListUsers itself holds A, B, A.
     */
    private void saveSelectedUserToTinyDb(UsersSearch usersSearch) {
        HashSet<String> alreadyAddedUsers = new HashSet<String>();

        historyListUsers.add(usersSearch);

        JSONArray jsonArray = new JSONArray();

        for (UsersSearch users : historyListUsers) {
            JSONObject jObjectUser = new JSONObject();
            if (!alreadyAddedUsers.contains(users.getUserId())) {
                try {
                    jObjectUser.accumulate("userId", users.getUserId());
                    jObjectUser.accumulate("profilePic", users.getProfilePicUrl());
                    jObjectUser.accumulate("username", users.getUserName());
                    jObjectUser.accumulate("isPrivate", users.isPrivate());
                    jObjectUser.accumulate("isSelected", users.isSelected());
                    jObjectUser.accumulate("followersCount", users.getAdditionalInfo());
                    jsonArray.put(jObjectUser);
                    alreadyAddedUsers.add(users.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        tinyDB.putString("historySearchedUsersJsonStr", jsonArray.toString());

    }

    /**
     * Home finishes the host activity. action_done has no handling here, and the event is passed
     * on to the superclass in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;

            case R.id.action_done:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The done item from location_menu is hidden, so it does not appear in the toolbar for this
     * fragment.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_menu, menu);

        selectItem = menu.findItem(R.id.action_done);

        selectItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Hides the soft keyboard from whichever view has focus. Nothing happens without a focused
     * view, and the NullPointerException thrown when getActivity returns null is ignored.
     */
    private void hideKeyboard() {
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (NullPointerException e) {
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Builds a new full-height bottom sheet on every call, with its own search field, list and
     * loading indicator. It sets the sheet's toolbar as the support action bar, so the host
     * activity must be an ActivityPreTask or the cast throws. materialEditText,
     * avloadingIndicatorView and adapter are reassigned each time, and the adapter is rebuilt over
     * the shared listUsers, so earlier rows are shown again on reopening.
     */
    public void showBackgroundSheet() {

        mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);

        View sheetView = LayoutInflater.from(getActivity()).inflate(R.layout.btm_sheet_search_user, null);

        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);

        // On dismiss, the chosen account's name, or nothing_selected, is copied into textView on
        // the main screen. adapter is always set by then, because it is created before show.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();

                if (adapter.getSelectedPosition() >= 0) {
                    textView.setText(listUsers.get(adapter.getSelectedPosition()).getUserName());
                } else {
                    textView.setText(nothing_selected);
                }

            }
        });

        ListView listView = (ListView) sheetView.findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) sheetView.findViewById(R.id.toolbar);
        ImageView imgDone = (ImageView) sheetView.findViewById(R.id.imgDone);

        ((ActivityPreTask) activity).setSupportActionBar(toolbar);


        materialEditText = (MaterialEditText) sheetView.findViewById(R.id.etTextView);
        avloadingIndicatorView = (AVLoadingIndicatorView) sheetView.findViewById(R.id.avloadingIndicatorView);

        // The done icon only closes the sheet; the dismiss listener then picks up the selection.
        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        if (materialEditText != null) {
            materialEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search key runs a search when there are two or more
                    // characters and otherwise shows tooShort; the event is consumed either way.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyboard();
                        if (v.getText().toString().length() >= 2) {
                            startSearching(v.getText().toString());
                        } else {
                            showToast(tooShort);
                        }
                        return true;
                    }
                    return false;
                }
            });

            materialEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // before < count means text was added rather than removed. Typing the second
                    // letter of "ab" replaces 0 characters with 1, so it searches, while deleting
                    // from "abc" back to "ab" has before 1 and count 0 and does not. Each added
                    // keystroke from the second character on sends a new request.
                    if (s.toString().length() >= 2 && before < count) {
                        startSearching(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

        // Created here rather than in onCreateView, which is why the Start handler checks adapter
        // for null.
        adapter = new ListAdapterUserSearch(getActivity(), R.layout.list_row_usersearch, listUsers);
        listView.setAdapter(adapter);

        mBottomSheetDialog.setContentView(sheetView);

        mBottomSheetDialog.show();

    }

}
