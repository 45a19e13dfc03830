/*
 * Runs the setup screen for a new run. onCreate reads the "type" extra and places either a
 * tag-choosing or an account-choosing fragment into the R.id.main container, and changeFragment
 * swaps in later steps. The search area, edit field and loading indicator belong to this
 * activity's layout rather than to any fragment, so other code reaches them through the public
 * getters and setSearchViewVisibility. Those views are looked up once in onCreate, so the getters
 * return null if called before it.
 */
package com.fenvafen.instaprom.acitivities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.fragments.FragmentChooseAccount;
import com.fenvafen.instaprom.fragments.FragmentChooseTag;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

public class ActivityPreTask extends AppCompatActivity {
    private Activity activity;
    private View searchView;
    private MaterialEditText editText;
    private AVLoadingIndicatorView avLoadingIndicatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pretask);
        activity = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.startNewCompany));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        searchView = findViewById(R.id.searchView);
        editText = (MaterialEditText) findViewById(R.id.etTextView);
        avLoadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.avloadingIndicatorView);
        // Only the exact string "hashtag" selects the tag screen; any other value, such as
        // "account", falls through to the account screen.
        String type = getIntent().getStringExtra("type");
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        Fragment fragment;
        if (type.equals("hashtag")) {
            fragment = new FragmentChooseTag();
            ft.replace(R.id.main, fragment, "FragmentChooseTag");
        } else {
            fragment = new FragmentChooseAccount();
            ft.replace(R.id.main, fragment, "FragmentChooseAccount");
        }
        // The first fragment is not put on the back stack, so Back from it leaves the activity
        // instead of showing an empty container.
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();


    }

    public void changeFragment(android.app.Fragment fragment, String tag) {
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.replace(R.id.main, fragment, tag);
        // Each later step is pushed on the back stack, so Back returns to the previous step; the
        // tag lets the fragment be found again with findFragmentByTag.
        ft.addToBackStack(null);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * whole search area at once.
     */
    public void setSearchViewVisibility(int viewVisibility) {
        searchView.setVisibility(viewVisibility);
    }

    public MaterialEditText getMaterialET() {
        return editText;
    }

    public AVLoadingIndicatorView getLoadingView() {
        return avLoadingIndicatorView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }


}
