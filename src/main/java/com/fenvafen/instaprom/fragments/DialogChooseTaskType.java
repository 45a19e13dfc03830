/*
 * Offers a choice between finding tasks by account or by hashtag. Either button starts
 * ActivityPreTask after a short delay, with "account" or "hashtag" in the "type" extra, while the
 * back image dismisses the dialog. onCreateView must run before any click, because it creates the
 * Handler both buttons post to.
 */
package com.fenvafen.instaprom.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;

public class DialogChooseTaskType extends DialogFragment {
    @BindView(R.id.relRow1) RelativeLayout relRow1;
    @BindView(R.id.relRow2) RelativeLayout relRow2;
    private Handler handler;

    @OnClick(R.id.imgBack)
    public void onBackClicked(View v){
        dismiss();
    }

    @OnClick(R.id.btnByAccount)
    public void onAccountClicked(View v){
        // handler is created in onCreateView, so it exists before any click can arrive. The
        // activity starts 250 ms after the tap, unless the dialog has gone by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once the fragment is detached, getActivity() returns null and startActivity
                // cannot run, so the launch is dropped.
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ActivityPreTask.class);
                intent.putExtra("type","account");
                startActivity(intent);
            }
        },250);
    }

    @OnClick(R.id.btnByTag)
    public void onTagClicked(View v){
        // Same delayed launch as the account button; only the "type" extra differs, which is
        // "hashtag" here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ActivityPreTask.class);
                intent.putExtra("type","hashtag");
                startActivity(intent);
            }
        },250);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are not applied against any
        // container.
        View view = inflater.inflate(R.layout.dialog_fragment,null,false);
        ButterKnife.bind(this,view);
        handler = new Handler();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.transperent0));
        }
        return view;
    }
}
