/*
 * Shows a warning with two ways out: one button opens the system display settings and the other
 * returns to SubsActivity. onCreateView binds the buttons and gives the window a white background
 * and no title. On API 21 or later it also sets the status bar colour.
 */
package com.fenvafen.instaprom.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.subscription.SubsActivity;

public class DialogWarningScreen extends DialogFragment {
    private Handler handler;

    @OnClick(R.id.btnGoToSettings)
    public void btnGoToSettingsClicked(View v){
        Intent i = new Intent();
        // The intent names only an action and the default category, so the system resolves which
        // settings screen handles it.
        i.setAction(Settings.ACTION_DISPLAY_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(i);
    }

    @OnClick(R.id.btnCancel)
    public void btnCancelClicked(View v){
        Intent intent = new Intent(getActivity(), SubsActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing SubsActivity in the task is brought forward
        // and the activities above it are finished; if none exists, a new one is started.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_warning,null,false);
        ButterKnife.bind(this,view);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 21) {
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.transperent0));
        }
        return view;
    }
}
