/*
 * Lets the user pick one or more locations, then starts ForegroundService with their ids and the
 * hashtags from the fragment arguments. Tapping relativeSelectHashtag opens a bottom sheet whose
 * multi-choice list is backed by listLocations, and this call must come before any search, because
 * it creates listView, arrayAdapter and the spinner. Typing or submitting a query fetches places,
 * which replace the unchecked rows, while locationIdsByTitle maps each title to its id. Dismissing
 * the sheet turns the checked rows into selectedLocations and the summary text, and adds to the
 * history that onStop saves to TinyDB. btnStart sends the selection to the service once, then
 * shows a follow-up screen about a second later.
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
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rey.material.app.BottomSheetDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocation extends Fragment implements View.OnClickListener {


    @BindView(R.id.relativeSelectHashtag)
    View relativeSelectHashtag;
    @BindView(R.id.btnStart)
    Button btnStart;
    @BindView(R.id.textView)
    TextView textView;
    @BindString(R.string.nothing_selected)
    String nothing_selected;
    @BindString(R.string.error_connection)
    String error_connection;
    @BindString(R.string.internetIsOff)
    String internetIsOff;
    @BindString(R.string.lengthShouldBeMoreThan1)
    String tooShort;


    private Activity activity;
    private MaterialEditText materialEditText;
    private UserInfo userInfo;
    /**
     * Filled from the stored history at start and from every search answer, so a title seen again
     * takes the newer id. Titles are cut at the first comma before they are stored, so "Paris,
     * France" and "Paris, Texas" both land under "Paris".
     */
    private HashMap<String, String> locationIdsByTitle = new HashMap<>();
    private BottomSheetDialog mBottomSheetDialog;
    private ListView listView;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private boolean isLoading = false;
    private ArrayAdapter arrayAdapter;
    /**
     * Backing list of arrayAdapter. Changes made through the adapter (clear) and direct adds both
     * land here, which is why rows are read back by position from this list.
     */
    List<String> listLocations = new ArrayList<>();
    /**
     * Titles that were checked when the sheet was last dismissed, cut at the first comma; btnStart
     * turns them into ids.
     */
    private HashSet<String> selectedLocations = new HashSet<>();
    /**
     * Scratch set used only by clearUnselectedLocations to carry the checked titles across the
     * list clear.
     */
    private HashSet<String> alreadySelectedLocations = new HashSet<>();
    /**
     * Unlike selectedLocations these two only grow while the fragment lives, an id for each new
     * title in the same order; onStop saves them as the search history.
     */
    private HashSet<String> oldDataSelected = new LinkedHashSet<>();
    private ArrayList<String> oldDataSelectedIds = new ArrayList<>();
    /**
     * Found by the action_done id when the menu is created, and hidden both there and on each
     * sheet dismiss.
     */
    MenuItem selectItem;
    /**
     * Lets btnStart start the service at most once per fragment instance. It is set only after the
     * network check passes, so a tap made while offline can be repeated.
     */
    private boolean isAlreadyPressed = false;
    /**
     * Read from the fragment arguments under "hashtags" and passed unchanged to the service.
     */
    String[] hashtags;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_location, container, false);
        // Must run before the listeners below are set, because it assigns relativeSelectHashtag,
        // btnStart and textView, which are null until then.
        ButterKnife.bind(this, v);
        userInfo = Constants.takeUserInfo(getActivity());
        setHasOptionsMenu(true);
        ((ActivityPreTask) getActivity()).setSearchViewVisibility(View.GONE);

        // getArguments() is null when the fragment was created without arguments, so a Bundle must
        // be supplied. A Bundle without this key leaves hashtags null.
        hashtags = getArguments().getStringArray("hashtags");

        relativeSelectHashtag.setOnClickListener(this);
        btnStart.setOnClickListener(this);

        // Fills listLocations before any adapter exists; the sheet's adapter later wraps this same
        // list.
        prepareDefaultLocationsList();

        return v;
    }

    private void showToast(String s) {
        Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
    }


    /**
     * Checks connectivity first. Only when online does it show the spinner and send the request;
     * otherwise it shows the offline toast. It uses the spinner created by showBackgroundSheet, so
     * it is only reached from the sheet's listeners.
     */
    private void startSearching(String query) {
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            startAnim();
            searchPlace(query);
        } else {
            try {
                Toast.makeText(getActivity(), internetIsOff, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
            }
        }
    }


    /**
     * Shows the sheet's spinner. searchPlace's callback hides it again through stopAnim on an
     * error status, after results are added, or when parsing fails.
     */
    private void startAnim() {

        isLoading = true;
        if (avloadingIndicatorView.getVisibility() == View.GONE)
            avloadingIndicatorView.setVisibility(View.VISIBLE);

    }

    private void stopAnim() {

        isLoading = false;
        if (avloadingIndicatorView.getVisibility() == View.VISIBLE)
            avloadingIndicatorView.setVisibility(View.GONE);
    }

    private void prepareDefaultLocationsList() {

        // The allLocations entry is always the first row before any search.
        listLocations.add(getResources().getString(R.string.allLocations));

        TinyDB tinyDB = new TinyDB(getActivity());

        ArrayList<String> oldDataList = tinyDB.getListString("lastSearchedLocations");
        ArrayList<String> oldDataListIds = tinyDB.getListString("lastSearchedLocationsIds");

        // Titles and ids are paired by index; a title past the end of the id list gets none.
        if (oldDataList.size() > 0) {

            // Rows and ids are paired by index. For example, stored titles [A, B] with ids [7]
            // show the rows All, A and B, but only A gets an entry in locationIdsByTitle.
            for (int i = 0; i < oldDataList.size(); i++) {
                listLocations.add(oldDataList.get(i));
                if (i < oldDataListIds.size())
                    locationIdsByTitle.put(oldDataList.get(i), oldDataListIds.get(i));
            }
        }
    }


    /**
     * Each call makes a fresh InstaConn and does not match the answer against the latest query.
     * Every answer clears the unchecked rows before adding its own, so when searches overlap, the
     * last answer to arrive decides the rows.
     */
    private void searchPlace(String query) {


        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                if (statusCode == 200) {
                    retrievePlacesFromJson(ConvertJSON.convertStringToJson(result));
                } else {
                    stopAnim();
                    Toast.makeText(activity, error_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
        instaConn.searchQuery(query, getActivity());
    }

    private void retrievePlacesFromJson(JSONObject jsonObject) {
        try {
            // getJSONArray throws when "places" is absent, which goes to the catch and only stops
            // the spinner.
            JSONArray placesArray = jsonObject.getJSONArray("places");

            if (placesArray != null) {

                // keep the checked locations and drop the rest before adding new results
                clearUnselectedLocations();
                for (int i = 0; i < placesArray.length(); i++) {

                    // A missing "place" or "location" object throws and skips the rest of the
                    // entries, while a missing title or pk becomes an empty string through
                    // optString.
                    String name = placesArray
                            .getJSONObject(i).getJSONObject("place")
                            .optString("title");

                    // Keeps only the text before the first comma, so "Paris, France" becomes
                    // "Paris" in both the list and the id map.
                    if (name.contains(",")) {
                        name = name.substring(0, name.indexOf(","));
                    }

                    String id = placesArray
                            .getJSONObject(i).getJSONObject("place")
                            .getJSONObject("location")
                            .optString("pk");

                    listLocations.add(name);

                    locationIdsByTitle.put(name, id);


                }
                arrayAdapter.notifyDataSetChanged();
                stopAnim();

            }
        } catch (JSONException e) {
            e.printStackTrace();
            stopAnim();
        }
    }

    /**
     * Runs when the list has rows. Checked titles are collected before the clear, because positions
     * mean nothing afterwards; they come back first, checked again.
     */
    private void clearUnselectedLocations() {

        // getCount is the number of rows the adapter holds; with no rows, nothing is cleared and
        // the new results are simply appended.
        int len = listView.getCount();
        SparseBooleanArray checked = listView.getCheckedItemPositions();

        if (len > 0) {

            int i;
            alreadySelectedLocations.clear();

            // Positions never checked read as false from the SparseBooleanArray. For example, with
            // rows [All, A, B] and only A checked, only A is kept.
            for (i = 0; i < len; i++)
                if (checked.get(i))
                    if (!alreadySelectedLocations.contains(listLocations.get(i)))
                        alreadySelectedLocations.add(listLocations.get(i));

            // arrayAdapter.clear empties listLocations itself, including the allLocations row
            // unless that row was checked. Only the kept titles remain before the new results are
            // appended.
            arrayAdapter.clear();
            listView.clearChoices();
            Object[] listString = alreadySelectedLocations.toArray();
            for (i = 0; i < listString.length; i++) {
                listLocations.add(listString[i].toString());
                // The list was empty before this loop, so index i is exactly where the title was
                // just added; in the example above, A comes back at position 0, checked.
                listView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeSelectHashtag:
                showBackgroundSheet();
                break;
            case R.id.btnStart:


                if (!isAlreadyPressed) {
                    if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
                        Intent startIntent = new Intent(activity, ForegroundService.class);
                        startIntent.setAction("com.fenvafen.instaprom.action.startforeground");

                        TinyDB tinyDB = new TinyDB(activity);

                        // Adds one to the stored session count and writes it back before the
                        // service starts; a stored 4 sends session 5 and stores 5.
                        int currentSession = tinyDB.getInt("sessionsCount") + 1;
                        int likesMethod = tinyDB.getInt("LikesMethod");

                        // locations holds the ids of the selected titles, or an empty array when
                        // the allLocations entry is among them. locationsStr is the set's text,
                        // such as "[A, B]", or "" when nothing is selected.
                        startIntent.putExtra("locations", retrieveLocationsArray());
                        startIntent.putExtra("locationsStr", retrieveLocationsStr());
                        startIntent.putExtra("hashtags", hashtags);
                        startIntent.putExtra("action", likesMethod);
                        startIntent.putExtra("session", currentSession);
                        startIntent.putExtra("requestId", 101);

                        tinyDB.putInt("sessionsCount", currentSession);

                        // The service starts at once, and this runnable runs on the main thread
                        // about 1000 ms later, unless the fragment has been detached by then. From
                        // API 23 (M) it shows DialogWarningScreen; below that it opens SubsActivity
                        // with CLEAR_TOP.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {

                                if (!isAdded()) {
                                    return;
                                }
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    FragmentManager fm = activity.getFragmentManager();
                                    DialogWarningScreen dialogFragment = new DialogWarningScreen();
                                    dialogFragment.show(fm, "DialogWarningScreen");
                                } else {
                                    Intent intentSubs = new Intent(activity, SubsActivity.class);
                                    intentSubs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intentSubs);
                                }
                            }
                        }, 1000);
                        // Called after the delayed runnable is posted but before it runs, so the
                        // service has already been asked to start when the follow-up screen
                        // appears.
                        activity.startService(startIntent);
                        isAlreadyPressed = true;

                    } else {
                        showToast(internetIsOff);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button pops the top back stack entry, and the item is still passed to
                // the superclass.
                getFragmentManager().popBackStack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_menu, menu);

        selectItem = menu.findItem(R.id.action_done);
        selectItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    private void hideKeyboard() {
        // The keyboard is closed through the focused view's window token; with no focused view,
        // nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        ArrayList<String> lastSearched = new ArrayList<>();
        if (oldDataSelected.size() > 0) {

            int i;
            // oldDataSelected is a LinkedHashSet, so titles come out in first-choice order and
            // index i still pairs with oldDataSelectedIds at i.
            for (i = 0; i < oldDataSelected.size(); i++) {
                lastSearched.add(oldDataSelected.toArray()[i].toString());
            }

            ArrayList<String> lastSearchedIds = new ArrayList<>();

            if (oldDataSelectedIds.size() > 0) {

                for (i = 0; i < oldDataSelectedIds.size(); i++)
                    lastSearchedIds.add(oldDataSelectedIds.toArray()[i].toString());

                TinyDB tinyDB = new TinyDB(getActivity());
                tinyDB.putListString("lastSearchedLocations", lastSearched);
                tinyDB.putListString("lastSearchedLocationsIds", lastSearchedIds);
            }
        }
    }

    /**
     * Turns each selected title into its id through findFromHashmap, in the set's iteration order.
     * If any title is the allLocations entry, the result becomes an empty array whatever else was
     * picked: {A, All} gives [], while {A, B} with ids 7 and 9 gives both ids.
     */
    private String[] retrieveLocationsArray() {

        Object[] titlesObjArray = selectedLocations.toArray();
        String[] locationIds = new String[titlesObjArray.length];

        for (int i = 0; i < titlesObjArray.length; i++) {

            String result = findFromHashmap(titlesObjArray[i].toString());

            if (result.equals("all locationds")) {
                locationIds = new String[0];
                break;
            }

            if (result.length() > 0)
                locationIds[i] = result;

        }
        return locationIds;
    }

    private String retrieveLocationsStr() {

        // HashSet's text form looks like "[A, B]". An empty set returns "" here instead of "[]".
        if (selectedLocations.size() > 0) {
            return selectedLocations.toString();
        } else {
            return "";
        }
    }

    /**
     * Looks the title up in locationIdsByTitle first, so a stored id wins even for a title equal
     * to allLocations. Otherwise the allLocations text maps to the marker that
     * retrieveLocationsArray checks for, and any other title maps to "".
     */
    private String findFromHashmap(String s) {
        if (locationIdsByTitle.containsKey(s)) {
            return locationIdsByTitle.get(s);
        } else if (s.equals(getResources().getString(R.string.allLocations))) {
            return "all locationds";
        } else {
            return "";
        }
    }

    /**
     * Builds a new sheet on each call, with its own list view, adapter, spinner and edit text, all
     * kept in fields that the search and dismiss code use. The adapter wraps the existing
     * listLocations, so rows carry over from one sheet to the next.
     */
    public void showBackgroundSheet() {

        // setup the bottom sheet view
        mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.Material_App_BottomSheetDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.btm_sheet_search_user, null);
        // setup the dialog
        mBottomSheetDialog.heightParam(ViewGroup.LayoutParams.MATCH_PARENT);

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideKeyboard();
                selectItem.setVisible(false);
                ((ActivityPreTask) getActivity()).setSearchViewVisibility(View.GONE);
                hideKeyboard();

                // Replaced on each dismiss rather than kept: the selection is whatever is checked
                // right now, so unchecking every row leaves it empty and the text shows
                // nothing_selected.
                selectedLocations = new HashSet<>();
                int len = listView.getCount();

                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < len; i++)
                    if (checked.get(i)) {
                        if (!selectedLocations.contains(listLocations.get(i))) {
                            String newText = listLocations.get(i);

                            // Applies the same comma cut as search results, so a row such as
                            // "Paris, France" is selected as "Paris".
                            if (newText.contains(",")) {
                                newText = newText.substring(0, newText.indexOf(","));
                            }

                            selectedLocations.add(newText);

                            // The allLocations entry is selected but never added to the history.
                            // Other titles enter the history once, and their id is looked up only
                            // on that first add, so each id stays at the same index as its title.
                            if (!newText.equals(getResources().getString(R.string.allLocations))) {
                                if (oldDataSelected.add(newText)) {
                                    oldDataSelectedIds.add(findFromHashmap(newText));
                                }
                            }
                        }
                    }

                if (selectedLocations.size() > 0) {
                    // Drops the brackets from the set's text, so {A, B} shows as "A, B".
                    textView.setText(selectedLocations.toString().substring(1, selectedLocations.toString().length() - 1));
                } else
                    textView.setText(nothing_selected);

            }
        });

        listView = (ListView) view.findViewById(R.id.listView);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ImageView imgDone = (ImageView) view.findViewById(R.id.imgDone);
        ((ActivityPreTask) activity).setSupportActionBar(toolbar);
        materialEditText = (MaterialEditText) view.findViewById(R.id.etTextView);
        avloadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avloadingIndicatorView);

        imgDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the sheet this way runs the dismiss listener above, which records the
                // checked rows.
                if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing())
                    mBottomSheetDialog.dismiss();
            }
        });

        if (materialEditText != null) {
            materialEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // Only the search key starts a search here, and it needs two or more
                    // characters; shorter text shows tooShort. Returning true marks the action as
                    // handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        hideKeyboard();
                        try {
                            if (v.getText().toString().length() >= 2)
                                startSearching(v.getText().toString());
                            else
                                showToast(tooShort);

                        } catch (NullPointerException e) {
                        }
                        return true;
                    }
                    try {
                        return false;
                    } catch (NullPointerException e) {
                    }
                    return true;
                }
            });

            materialEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Searches on each change that adds characters once the text has at least two.
                    // before < count means more characters arrived than were replaced, so typing
                    // "ab" searches, while deleting "abc" back to "ab" does not.
                    if (s.toString().length() >= 2 && before < count)
                        startSearching(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        // The multiple-choice row layout together with CHOICE_MODE_MULTIPLE gives each row a check
        // mark, and getCheckedItemPositions reports those marks by position.
        arrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, listLocations);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.show();
    }
}
