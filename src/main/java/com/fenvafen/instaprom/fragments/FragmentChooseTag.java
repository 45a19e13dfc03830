/*
 * Works through the host ActivityPreTask's shared search field and loading view. Typing or the
 * search key calls startSearching, which checks the network and asks InstaConn for a top search;
 * the answer is merged with the selection into listTags, and the done item passes the selection
 * on. listTags backs the adapter, while selectedTags holds what is checked; the ListView's checked
 * positions are rebuilt from selectedTags after every merge. The listeners attached to the host's
 * field are removed in onDestroyView, so a later instance does not add a second watcher beside
 * this one.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of a hashtag task. The user searches hashtags in the host's search field and checks
 * one or more rows; done hands them, as "#tag", to FragmentLocation in the "hashtags" argument.
 */
public class FragmentChooseTag extends Fragment {

    /**
     * Taken from getActivity in onCreateView and cast to ActivityPreTask throughout, so the host
     * must be that activity.
     */
    private Activity activity;
    private MaterialEditText materialEditText;
    private AVLoadingIndicatorView avloadingIndicatorView;
    private ListView listView;
    /**
     * Multiple-choice rows over listTags. That list is changed in place, and notifyDataSetChanged
     * makes the adapter redraw.
     */
    private ArrayAdapter<String> arrayAdapter;
    /**
     * The adapter's backing list: the checked tags first, then the latest search results.
     */
    private List<String> listTags = new ArrayList<>();
    /**
     * Checked tags in the order they were checked. They stay checked across searches.
     */
    private LinkedHashSet<String> selectedTags = new LinkedHashSet<>();
    private TextWatcher textWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View v = inflater.inflate(R.layout.fragment_choose_tag, container, false);
        // Without this call onCreateOptionsMenu is not called, and the done item never appears.
        setHasOptionsMenu(true);

        // FragmentLocation hides the host's search field, so it is shown again on every return.
        ((ActivityPreTask) activity).setSearchViewVisibility(View.VISIBLE);
        materialEditText = ((ActivityPreTask) activity).getMaterialET();
        avloadingIndicatorView = ((ActivityPreTask) activity).getLoadingView();

        listView = (ListView) v.findViewById(R.id.listView);
        arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_multiple_choice, listTags);
        listView.setAdapter(arrayAdapter);
        // Multiple choice makes the ListView keep a check state per position. The click listener
        // reads that state after the click has toggled it.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click has already toggled the position, so its new state decides add or
                // remove. Adding a tag that is already in the set changes nothing.
                if (listView.isItemChecked(position)) {
                    selectedTags.add(listTags.get(position));
                } else {
                    selectedTags.remove(listTags.get(position));
                }
            }
        });

        materialEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search submits only with at least 2 characters.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The keyboard is hidden even when the query is too short to search.
                    hideKeyboard();
                    if (v.getText().toString().length() >= 2) {
                        startSearching(v.getText().toString());
                    } else {
                        showToast(getResources().getString(R.string.lengthShouldBeMoreThan1));
                    }
                    // Returning true consumes the search action; any other action goes to default
                    // handling.
                    return true;
                }
                return false;
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches while typing only when the text is 2 or more characters long and grew.
                if (s.toString().length() >= 2 && before < count) {
                    // before < count skips deletions, so backspacing from "abc" to "ab" does not
                    // search. Each qualifying keystroke starts its own call, and whichever answer
                    // arrives last fills the list.
                    startSearching(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        materialEditText.addTextChangedListener(textWatcher);

        return v;
    }

    /**
     * The search field belongs to the host and outlives this view, so its watcher goes with it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        materialEditText.removeTextChangedListener(textWatcher);
        // The editor action listener is cleared as well, because it also calls into this fragment.
        materialEditText.setOnEditorActionListener(null);
    }

    private void showToast(String s) {
        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
    }

    private void startSearching(String query) {
        // Without a network the loading view stays hidden and no request starts.
        if (CheckNetworkConnection.isNetworkAvailable(activity)) {
            avloadingIndicatorView.setVisibility(View.VISIBLE);
            searchTag(query);
        } else {
            showToast(getResources().getString(R.string.internetIsOff));
        }
    }

    private void searchTag(String query) {
        // A new InstaConn for each search, so each listener answers only its own call.
        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                // The answer can arrive after the fragment has left its activity. getResources
                // would then throw, so the answer is dropped.
                if (!isAdded()) {
                    return;
                }
                avloadingIndicatorView.setVisibility(View.GONE);
                // Any other status, including 0 for a connection error, shows the same toast.
                if (statusCode == 200) {
                    retrieveTagsFromJson(ConvertJSON.convertStringToJson(result));
                } else {
                    showToast(getResources().getString(R.string.error_connection));
                }
            }
        });
        instaConn.searchQuery(query, activity);
    }

    /**
     * Expects {"hashtags":[{"hashtag":{"name", "media_count"}}]}. The checked tags stay at the top
     * and stay checked; the results follow, each once.
     */
    private void retrieveTagsFromJson(JSONObject jsonObject) {
        try {
            JSONArray tagsArray = jsonObject.getJSONArray("hashtags");

            // Rebuilt in place because the adapter holds this same list object.
            listTags.clear();
            // The selected tags go first, in the order they were checked, so they occupy positions
            // 0 to n-1 for the check loop below.
            listTags.addAll(selectedTags);
            for (int i = 0; i < tagsArray.length(); i++) {
                String tag = "#" + tagsArray.getJSONObject(i).getJSONObject("hashtag").optString("name");
                // Skips results that are already selected or repeated. With #cat selected, the
                // results cat, dog and cat give [#cat, #dog].
                if (!listTags.contains(tag)) {
                    listTags.add(tag);
                }
            }
            arrayAdapter.notifyDataSetChanged();

            // Clears the old checks, which pointed at the previous list's rows, then checks the
            // first n rows, which now hold the selection.
            listView.clearChoices();
            for (int i = 0; i < selectedTags.size(); i++) {
                listView.setItemChecked(i, true);
            }
        } catch (JSONException e) {
            // A missing hashtags array fails before the clear, so it is only logged and the list
            // stays as it was.
            e.printStackTrace();
        }
    }

    private void goToLocations() {
        // With nothing selected the user stays on this step.
        if (selectedTags.size() == 0) {
            showToast(getResources().getString(R.string.nothing_selected));
            return;
        }
        hideKeyboard();

        Bundle bundle = new Bundle();
        // The tags are passed in the order they were checked, each still with its leading '#'.
        bundle.putStringArray("hashtags", selectedTags.toArray(new String[selectedTags.size()]));
        FragmentLocation fragmentLocation = new FragmentLocation();
        fragmentLocation.setArguments(bundle);
        ((ActivityPreTask) activity).changeFragment(fragmentLocation, "FragmentLocation");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.location_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home closes the host activity.
                activity.finish();
                break;
            case R.id.action_done:
                goToLocations();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void hideKeyboard() {
        // Only a focused view supplies a window token to hide the keyboard from. With nothing
        // focused, nothing happens.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
