/*
 * Shows statistics. onCreate puts a first stats fragment into R.id.main, and the
 * MaterialSearchView then drives the swaps: a user-search fragment while search is open, and a
 * different stats fragment once it closes. changeFragment reuses a fragment already registered
 * under the same tag in place of the freshly built one passed in, so an open and close cycle
 * returns to the same instances. Other code reaches the search view through getSearchView.
 */
package com.fenvafen.instaprom.acitivities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.fragments.FragmentSearchUsers;
import com.fenvafen.instaprom.fragments.FragmentStatsTab1;
import com.fenvafen.instaprom.fragments.FragmentStatsTab3;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

public class ActivityStats extends AppCompatActivity {
    private Activity activity;
    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        activity = this;
        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.stats));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        android.app.Fragment fragment = new FragmentStatsTab1();
        ft.replace(R.id.main, fragment, "FragmentStatsTab1");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
        // Closing search always shows FragmentStatsTab3, not the FragmentStatsTab1 shown at start,
        // so the first tab is reached again only through the back stack.
        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
                changeFragment(new FragmentSearchUsers(), "FragmentSearchUsers");
            }

            @Override
            public void onSearchViewClosed() {
                changeFragment(new FragmentStatsTab3(), "FragmentStatsTab3");
            }
        });
    }

    public void changeFragment(android.app.Fragment fragment, String tag) {
        android.app.Fragment fragmentToShow;
        // Example: on the second opening of search, "FragmentSearchUsers" is already known, so
        // that same object is shown and the new FragmentSearchUsers passed in is discarded unused.
        if (this.getFragmentManager().findFragmentByTag(tag) != null) {
            fragmentToShow = this.getFragmentManager().findFragmentByTag(tag);
        } else {
            fragmentToShow = fragment;
        }
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.main, fragmentToShow, tag);
        // Every swap, including a reused fragment, adds a back stack entry, so each search open
        // and close adds one more step that Back must unwind before leaving.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar Up arrow just closes this activity rather than opening a parent screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public MaterialSearchView getSearchView() {
        return searchView;
    }


}
