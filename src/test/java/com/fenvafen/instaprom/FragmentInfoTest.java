/*
 * Tests the settings screen, FragmentInfo, reached from SubsActivity: the like-method choice, two
 * display switches, the daily alarm that restarts an unfinished task, the store links and logging
 * out. openSettings logs in, can record a subscription purchase, builds the home activity and
 * opens settings. reopen leaves settings through the home menu item and opens them again, so shown
 * values are read back from TinyDB. Every click is followed by a main-looper idle, so dialogs and
 * fragment changes have settled before the checks.
 */
package com.fenvafen.instaprom;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.android.vending.billing.BillingHelper;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.acitivities.ActivityPreTask;
import com.fenvafen.instaprom.fragments.FragmentInfo;
import com.fenvafen.instaprom.fragments.FragmentLocation;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.receivers.ReceiverAlarm;
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FragmentInfoTest extends AppTest {

    /**
     * Set by openSettings; reopen and pickTime use it, so openSettings must run first in each
     * test.
     */
    private SubsActivity home;
    private TinyDB tinyDB;

    private FragmentInfo openSettings(boolean subscribed) {
        logIn();
        if (subscribed) {
            // The purchase is recorded before the home activity is built, so the activity already
            // sees it during setup.
            BillingHelper.recordPurchaseForTest(app, com.fenvafen.instaprom.subscription.Constants.SKU_SUBSCRIPTION_MONTH);
        }
        home = Robolectric.buildActivity(SubsActivity.class).setup().get();
        tinyDB = new TinyDB(app);
        return reopen();
    }

    private FragmentInfo reopen() {
        // The home up item is pressed only when settings are already showing; on the first opening
        // there is nothing to leave.
        if (home.getFragmentManager().findFragmentByTag("FragmentInfo") != null) {
            shadowOf(home).clickMenuItem(android.R.id.home);
            idle();
        }
        // Tapping imgLogOut on home opens the FragmentInfo fragment under that tag.
        click(home.findViewById(R.id.imgLogOut));
        return (FragmentInfo) home.getFragmentManager().findFragmentByTag("FragmentInfo");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Tapping a row shows an AlertDialog, and the latest one Robolectric recorded is returned.
     */
    private AlertDialog clickRow(FragmentInfo info, int rowId) {
        click(info.getView().findViewById(rowId));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String alarmText(FragmentInfo info) {
        return ((TextView) info.getView().findViewById(R.id.txtAlarmText)).getText().toString();
    }

    /**
     * relRow7 opens the TimePickerDialog; the time is set straight on its radial layout and
     * confirmed with the picker's OK button.
     */
    private void pickTime(FragmentInfo info, int hour, int minute) {
        click(info.getView().findViewById(R.id.relRow7));
        DialogFragment picker = (DialogFragment) home.getFragmentManager().findFragmentByTag("TimePickerDialog");
        View pickerView = picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker_dialog);
        ((RadialPickerLayout) pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.time_picker))
                .setTime(new Timepoint(hour, minute));
        click(pickerView.findViewById(com.wdullaer.materialdatetimepicker.R.id.ok));
    }

    @Test
    public void chosenLikeMethodIsSentByTheNextTaskStart() {
        FragmentInfo info = openSettings(false);
        AlertDialog choice = clickRow(info, R.id.relRow3);
        // With nothing stored, the first item is checked; picking item 1 stores 1 under
        // LikesMethod and closes the dialog.
        assertEquals(0, choice.getListView().getCheckedItemPosition());
        shadowOf(choice).clickOnItem(1);
        idle();
        assertFalse(choice.isShowing());
        assertEquals(1, tinyDB.getInt("LikesMethod"));
        assertEquals(app.getString(R.string.multipleLikes), choice.getListView().getItemAtPosition(1));

        // A freshly opened settings screen shows the stored choice checked.
        assertEquals(1, clickRow(reopen(), R.id.relRow3).getListView().getCheckedItemPosition());

        ActivityPreTask preTask = Robolectric.buildActivity(ActivityPreTask.class,
                new Intent(app, ActivityPreTask.class).putExtra("type", "hashtag")).setup().get();
        Bundle arguments = new Bundle();
        arguments.putStringArray("hashtags", new String[]{"#sunset"});
        FragmentLocation location = new FragmentLocation();
        location.setArguments(arguments);
        preTask.changeFragment(location, "FragmentLocation");
        idle();
        // Clears earlier service starts, so the next one recorded is the start requested by
        // btnStart.
        shadowOf(app).clearStartedServices();
        click(preTask.findViewById(R.id.btnStart));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        // The hashtag task start carries the stored like method as its action extra.
        assertEquals(1, start.getIntExtra("action", -1));
    }

    @Test
    public void switchesAreStoredAndShownOnReopening() {
        FragmentInfo info = openSettings(false);
        click(info.getView().findViewById(R.id.switch24HrFormat));
        click(info.getView().findViewById(R.id.switchAutoResume));
        // Each switch writes its value to TinyDB when it is clicked.
        assertTrue(tinyDB.getBoolean("is24HourFormat"));
        assertTrue(tinyDB.getBoolean("shouldResumeTaskAfterRefresh"));

        info = reopen();
        assertTrue(((Switch) info.getView().findViewById(R.id.switch24HrFormat)).isChecked());
        assertTrue(((Switch) info.getView().findViewById(R.id.switchAutoResume)).isChecked());

        // After 24-hour format is turned off, reopening under a Russian default locale turns it
        // back on and hides relRow5; the finally restores the locale so later tests run under the
        // usual one.
        click(info.getView().findViewById(R.id.switch24HrFormat));
        assertFalse(tinyDB.getBoolean("is24HourFormat"));
        Locale english = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("ru"));
            info = reopen();
        } finally {
            Locale.setDefault(english);
        }
        assertTrue(tinyDB.getBoolean("is24HourFormat"));
        assertEquals(View.GONE, info.getView().findViewById(R.id.relRow5).getVisibility());
    }

    @Test
    public void dailyScheduleResumesTheLastTaskAndCanBeDeleted() {
        FragmentInfo info = openSettings(true);
        // Until a time is picked, the row shows notSetted.
        assertEquals(app.getString(R.string.notSetted), alarmText(info));
        // midnight has passed today, so the first alarm is tomorrow's
        pickTime(info, 0, 0);
        // Hour and minute are shown without zero padding, so midnight reads 0:0.
        assertEquals("0:0", alarmText(info));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // One wake-up alarm is scheduled, repeating every day, with its first trigger at 00:00 and
        // within the next 24 hours.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);

        // Stores an unfinished task with its tags and like method; firing the alarm should start
        // ForegroundService with those tags and with the method as the action extra.
        tinyDB.putInt("lastUnfinishedTask", 1);
        tinyDB.putStringArray("lastUnfinishedTag", new String[]{"#sunset", "#sea"});
        tinyDB.putInt("LikesMethod", 1);
        shadowOf(app).clearStartedServices();
        alarms.fireAlarm(alarm);
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), start.getComponent().getClassName());
        assertEquals("com.fenvafen.instaprom.action.startforeground", start.getAction());
        assertArrayEquals(new String[]{"#sunset", "#sea"}, start.getStringArrayExtra("hashtags"));
        assertEquals(1, start.getIntExtra("action", -1));
        // A second firing of the alarm starts nothing.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertNull("an unfinished task is resumed once", shadowOf(app).getNextStartedService());

        info = reopen();
        // The picked time is still shown after reopening, and relRow7 now offers a dialog whose
        // neutral button opens the picker again.
        assertEquals("0:0", alarmText(info));
        AlertDialog choice = clickRow(info, R.id.relRow7);
        assertEquals(app.getString(R.string.update_dialog),
                choice.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(choice.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(((DialogFragment) home.getFragmentManager().findFragmentByTag("TimePickerDialog")).isVisible());

        // The positive button deletes the alarm, and notSetted is shown both now and after
        // reopening.
        click(clickRow(info, R.id.relRow7).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(app.getString(R.string.notSetted), alarmText(info));
        assertEquals(app.getString(R.string.notSetted), alarmText(reopen()));
    }

    @Test
    public void alarmResumesOnlyAnUnfinishedTaskWhenSubscribed() {
        // No login and no subscription yet: the alarm broadcast is delivered to ReceiverAlarm
        // directly, and nothing starts.
        tinyDB = new TinyDB(app);
        tinyDB.putStringArray("lastUnfinishedTag", new String[]{"#sunset"});
        tinyDB.putInt("lastUnfinishedTask", 1);
        app.sendBroadcast(new Intent(app, ReceiverAlarm.class));
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        openSettings(true);
        assertTrue(tinyDB.getBoolean("isSubsribedToApp"));
        // Once subscribed, a lastUnfinishedTask of 0 still starts nothing.
        tinyDB.putInt("lastUnfinishedTask", 0);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(app, ReceiverAlarm.class));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void rateAppOpensTheStoreOrSaysInternetIsOff() {
        FragmentInfo info = openSettings(false);
        click(info.getView().findViewById(R.id.relRow1));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // relRow1 opens the store page for this package through a market URI.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A null active network makes the app's connectivity check find no connection, so relRow2
        // only shows the internetIsOff toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(info.getView().findViewById(R.id.relRow2));
        assertEquals(app.getString(R.string.internetIsOff), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void logoutWipesAllButTheKeptFlagsAndOpensLogin() {
        FragmentInfo info = openSettings(true);
        assertTrue(tinyDB.getBoolean("isSubsribedToApp"));
        tinyDB.putBoolean("isPrivacyPolicyShown", true);
        tinyDB.putInt("LikesMethod", 1);
        RealmController.with(app).addNewDayStat(new DailyStat("2026-12-16", 5, 10));

        click(info.getView().findViewById(R.id.btnLogOut));
        // The negative button cancels the logout: the user info stays and home keeps running.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(USER_ID, Constants.takeUserInfo(app).getUserId());
        assertFalse(home.isFinishing());

        click(info.getView().findViewById(R.id.btnLogOut));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The confirmed logout clears the user info, LikesMethod and the stored stats, but keeps
        // userPrimaryId, isPrivacyPolicyShown and isSubsribedToApp; it then opens LoginActivity
        // and finishes home.
        assertEquals("", Constants.takeUserInfo(app).getUserId());
        assertEquals(0, tinyDB.getInt("LikesMethod"));
        assertTrue(RealmController.with(app).getAllStats().isEmpty());
        assertEquals(USER_ID, tinyDB.getString("userPrimaryId"));
        assertTrue(tinyDB.getBoolean("isPrivacyPolicyShown"));
        assertTrue(tinyDB.getBoolean("isSubsribedToApp"));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
