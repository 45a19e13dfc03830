/*
 * Settings screen whose rows open the store listing, confirm a log-out, pick a liking method, and
 * schedule a daily alarm, while two switches save preferences as they are toggled. All saved state
 * goes through the TinyDB created in onCreateView under string keys, and the boolean and int
 * fields mirror those keys in memory. onCreateView has to run before any click, because it binds
 * the views and creates tinyDB and likeType, which the handlers use. The alarm row either opens a
 * time picker that leads to onTimeSet and scheduleNotification, or a dialog that deletes or
 * replaces the alarm already set. onResume and onStop switch the status bar colour on Lollipop and
 * later.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.LoginActivity;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.receivers.ReceiverAlarm;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

public class FragmentInfo extends Fragment implements TimePickerDialog.OnTimeSetListener {

    boolean is24HourFormat;
    boolean isAutoResumingTask;
    /**
     * Mirrors the isScheduledAlready key; it decides which dialog the alarm row opens and is
     * updated by both scheduleNotification and cancelAlarm.
     */
    boolean isScheduledAlready;
    /**
     * Index into likeType: 0 selects the oneLike entry and 1 selects multipleLikes. It is saved
     * under LikesMethod.
     */
    private int selectedType = 0;
    /**
     * Built in onCreateView, not at declaration, because oneLike and multipleLikes stay null until
     * ButterKnife binds them.
     */
    CharSequence[] likeType;
    TinyDB tinyDB;
    @BindView(R.id.relRow5)
    RelativeLayout relRow5;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.txtAlarmText)
    TextView txtAlarmText;
    @BindView(R.id.switch24HrFormat)
    Switch switch24HrFormat;
    @BindView(R.id.switchAutoResume)
    Switch switchAutoResume;

    @BindString(R.string.multipleLikes)
    String multipleLikes;
    @BindString(R.string.oneLike)
    String oneLike;

    private Activity activity;
    private UserInfo userInfo;

    @OnClick(R.id.relRow1)
    public void relRow1Clicked(View v) {
        rateApp();
    }

    @OnClick(R.id.relRow2)
    public void relRow2Clicked(View v) {
        rateApp();
    }

    @OnClick(R.id.btnLogOut)
    public void logOutClicked(View v) {
        showDialogAlert();
    }

    @OnClick(R.id.relRow3)
    public void relRow3Clicked(View v) {
        showChoiceDialog();
    }

    @OnClick(R.id.relRow7)
    public void relRow7Clicked(View v) {

        // Depends on isScheduledAlready having been loaded in onCreateView. When an alarm exists
        // the user must first choose to delete or replace it.
        if (isScheduledAlready) {
            showScheduleDialog();
        } else {
            showTimerDialog();

        }
    }

    private void showTimerDialog() {
        // java.sql.Time is used only to read the current hour and minute, so the picker opens at
        // the present time in 24-hour mode.
        java.sql.Time time=new java.sql.Time(System.currentTimeMillis());
        com.wdullaer.materialdatetimepicker.time.TimePickerDialog dpd =TimePickerDialog .newInstance(this,time.getHours(), time.getMinutes(), true /* 24 hour time */
        );
        dpd.show(getFragmentManager(), "TimePickerDialog");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onResume: the fragment sets its own status bar colour while visible and sets
        // this colour again once it stops.
        changeStatusBarColor(R.color.transperent20Percent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached first because tinyDB, rateApp, logOutFromAccount and changeStatusBarColor use
        // this field later.
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);
        // Must come before any use of toolbar, the switches, relRow5, txtAlarmText or the string
        // fields, all of which it assigns.
        ButterKnife.bind(this, rootView);
        userInfo = Constants.takeUserInfo(getActivity());
        tinyDB = new TinyDB(activity);
        setHasOptionsMenu(true);
        // The host must be a SubsActivity. The toolbar becomes its support action bar with an Up
        // arrow, and any other host throws ClassCastException.
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(getResources().getString(R.string.settings));
        ((SubsActivity) activity).setSupportActionBar(toolbar);
        ((SubsActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        likeType = new CharSequence[]{oneLike, multipleLikes};
        // When the default locale's display name, lowercased, contains the Russian word for
        // Russian, the 24-hour setting is forced on and its row is hidden. The switch and the
        // is24HourFormat field are left unchanged in that branch.
        if (Locale.getDefault().getDisplayLanguage().toLowerCase().contains("русский")) {

            tinyDB.putBoolean("is24HourFormat", true);
            relRow5.setVisibility(View.GONE);
        } else {

             is24HourFormat= tinyDB.getBoolean("is24HourFormat");
            switch24HrFormat.setChecked(is24HourFormat);
        }

        // Attached after the initial setChecked, so loading the stored value does not write it
        // back. Each later toggle is saved at once.
        switch24HrFormat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean("is24HourFormat", isChecked);
            }
        });
        // Attached before the setChecked call below, so loading the stored value calls this
        // listener once and writes that same value again.
        switchAutoResume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                tinyDB.putBoolean("shouldResumeTaskAfterRefresh", isChecked);

            }
        });
        isAutoResumingTask = tinyDB.getBoolean("shouldResumeTaskAfterRefresh");
        switchAutoResume.setChecked(isAutoResumingTask);
        // The saved index becomes the item pre-checked when showChoiceDialog opens.
        selectedType = tinyDB.getInt("LikesMethod");



        // The label shows the stored time string, which is written as hour:minute by
        // scheduleNotification, or the not-set text.
        isScheduledAlready = tinyDB.getBoolean("isScheduledAlready");
        if(isScheduledAlready){
            txtAlarmText.setText(tinyDB.getString("autoTaskScheduleTime"));
        }else{
            txtAlarmText.setText(getResources().getString(R.string.notSetted));
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeStatusBarColor(R.color.colorPrimaryDark2);
    }

    /**
     * With a network present, it tries the market: URI first, then the https store page, and shows
     * a toast only if neither intent finds an activity. Without a network, nothing is launched.
     */
    public void rateApp() {
        String packageUrl = activity.getPackageName();
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            packageUrl = "market://details?id=" + packageUrl;
            Intent marketIntent = new Intent(
                    Intent.ACTION_VIEW);

            marketIntent.setData(Uri
                    .parse(packageUrl));

            if (!MyStartActivity(marketIntent)) {
                marketIntent.setData(Uri
                        .parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                if (!MyStartActivity(marketIntent)) {
                    Toast.makeText(getActivity(),
                            "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.internetIsOff), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Turns ActivityNotFoundException into false, which lets rateApp fall through to its next URI
     * instead of crashing.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void showDialogAlert() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        logOutFromAccount();
                        break;

                    // Nothing happens on No; the dialog closes on its own.
                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.logout_message);
        String title = getResources().getString(R.string.logout_title);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }


    /**
     * The dialog has no confirm button. Tapping an item saves it at once, under LikesMethod and in
     * selectedType, and closes the dialog.
     */
    public void showChoiceDialog() {
        DialogInterface.OnClickListener dialogOnClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list view reports the item just tapped as checked, so position matches the
                // choice, for example 1 for multipleLikes.
                int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                System.out.println(position);
                selectedType = position;
                tinyDB.putInt("LikesMethod", position);

                dialog.dismiss();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getResources().getString(R.string.likingMethodDialogTitle);
        builder.setSingleChoiceItems(likeType, selectedType, dialogOnClick)
                .setTitle(title)
                .show();
    }

    private void logOutFromAccount() {
        // An empty stored id falls back to the logged-in user's id, so some id is written back
        // after the wipe.
        String primaryId=tinyDB.getString("userPrimaryId");
        if(primaryId.length()==0){
            primaryId = userInfo.getUserId();
        }

            boolean isPrivacyPolicyShown=tinyDB.getBoolean("isPrivacyPolicyShown");
            boolean isFollowBannerShown=tinyDB.getBoolean("isFollowBannerShown");
            boolean isAfterLogined=tinyDB.getBoolean("isAfterLogined");
            boolean isSubsribedToApp=tinyDB.getBoolean("isSubsribedToApp");
            boolean hasAlreadySentMessage=tinyDB.getBoolean("hasAlreadySentMessage");
            // The six values are read before these two deletion calls and written back after them,
            // so they keep the state from before the clearing.
            Constants.deleteAll(getActivity());
            RealmController.with(getActivity()).deleteAllTables();
            tinyDB.putString("userPrimaryId", primaryId);
            tinyDB.putBoolean("isPrivacyPolicyShown",isPrivacyPolicyShown);
            tinyDB.putBoolean("isFollowBannerShown",isFollowBannerShown);
            tinyDB.putBoolean("hasAlreadySentMessage",hasAlreadySentMessage);
            tinyDB.putBoolean("isAfterLogined",isAfterLogined);
            tinyDB.putBoolean("isSubsribedToApp",isSubsribedToApp);


            // The host is finished after LoginActivity starts, so pressing Back cannot return to
            // this settings screen.
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            startActivity(loginIntent);
            activity.finish();
    }

    private void changeStatusBarColor(int color) {
        Window window;
        // Below Lollipop the colour is left unchanged. Clearing the translucent flag and adding
        // the bar-background flag are needed for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up pops the back stack only when it holds an entry. Either way the item still
                // passes to super, and the method returns super's result.
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(com.wdullaer.materialdatetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute, int second) {

        // Hour and minute are joined without zero padding, so 9 and 5 display as "9:5". The
        // seconds argument is ignored.
        txtAlarmText.setText(hourOfDay+":"+minute);

        scheduleNotification(hourOfDay, minute);
    }



    /**
     * The PendingIntent targets ReceiverAlarm with request code 0. cancelAlarm can only cancel it
     * by building a matching intent with that class and code. The calendar keeps the current
     * seconds; only the hour and minute are replaced, and a time already gone today moves to
     * tomorrow.
     */
    public void scheduleNotification(int hour,int min)
    {
        AlarmManager alarmMgr;

        alarmMgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(getActivity().getApplicationContext(), ReceiverAlarm.class);

        // Request code 0 and ReceiverAlarm must match the intent built in cancelAlarm. Otherwise
        // the cancel would not find this alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getActivity(), 0, intent, 0);
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(System.currentTimeMillis());
         calendar.set(Calendar.HOUR_OF_DAY, hour);
         calendar.set(Calendar.MINUTE, min);
         // Example: at 14:30, choosing 9:00 gives today at 9:00, which has already passed, so the
         // first alarm falls tomorrow at 9:00.
         if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
             calendar.add(Calendar.DAY_OF_MONTH, 1);
         }

        // RTC_WAKEUP wakes the device at that wall-clock time and then every 24 hours.
        // AlarmManager replaces any alarm already set with an equal PendingIntent, so choosing
        // Update swaps out the old alarm.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY, alarmIntent);
        isScheduledAlready=true;
        tinyDB.putBoolean("isScheduledAlready",true);
        // Stored in the same unpadded form as the label so that onCreateView can show it again.
        tinyDB.putString("autoTaskScheduleTime", hour+":"+min);
    }

    /**
     * Delete cancels the alarm, Update opens the time picker, whose onTimeSet reschedules the
     * alarm, and Cancel does nothing.
     */
    public void showScheduleDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        cancelAlarm();
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        showTimerDialog();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String delete = getResources().getString(R.string.delete_dialog);
        String cancel= getResources().getString(R.string.cancel_dialog);
        String update= getResources().getString(R.string.update_dialog);


        String message = getResources().getString(R.string.schedule_dialog_message);
        String title = getResources().getString(R.string.schedule_dialog_title);

        builder.setMessage(message).setTitle(title)
                .setPositiveButton(delete, dialogClickListener)
                .setNeutralButton(update, dialogClickListener)
                .setNegativeButton(cancel, dialogClickListener).show();
    }

    private void cancelAlarm(){
        Intent intent = new Intent(getActivity(), ReceiverAlarm.class);
        // Intent matching compares the component, not the Context used to build it, so this
        // resolves to the same PendingIntent that scheduleNotification created with the
        // application context.
        PendingIntent sender = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        sender.cancel();
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(getActivity().getBaseContext().ALARM_SERVICE);
        // The alarm is cancelled with the matching PendingIntent as well as the PendingIntent
        // itself. The flag, stored string and label are then reset, so the next click on the alarm
        // row opens the time picker again.
        alarmManager.cancel(sender);
        isScheduledAlready=false;
        tinyDB.putBoolean("isScheduledAlready",false);
        tinyDB.putString("autoTaskScheduleTime",getResources().getString(R.string.notSetted));
        txtAlarmText.setText(getResources().getString(R.string.notSetted));
    }

}
