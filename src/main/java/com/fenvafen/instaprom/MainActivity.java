/*
 * Starts Fabric analytics and crash reporting, applies a full-screen layout and shows FragmentMain
 * in the R.id.main container. changeFragment lets other code swap that container's content while
 * adding a back-stack entry.
 */
package com.fenvafen.instaprom;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fenvafen.instaprom.fragments.FragmentMain;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Answers is set up through a builder and Crashlytics by a separate Fabric.with call.
        Fabric fabric = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_main);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment;
        // After a configuration change the manager restores the fragment under its tag, so it is
        // reused instead of creating a second instance.
        if (getFragmentManager().findFragmentByTag("FragmentMain") != null) {
            fragment = getFragmentManager().findFragmentByTag("FragmentMain");
        } else {
            fragment = new FragmentMain();
        }
        // This first replace is not put on the back stack, so Back from it leaves the activity.
        ft.replace(R.id.main, fragment, "FragmentMain");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();
    }

    public void changeFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.main, fragment, tag);
            // The back-stack entry makes Back restore the fragment that was replaced.
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        } catch (IllegalStateException e) {
        }
    }
}
