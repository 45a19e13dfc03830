/*
 * Shows, for one selected day of the week, the time and like count stored for that day, under a
 * heading built from the day's name, with a row of seven day labels for switching days.
 * onCreateView binds the views, loads the per-day stats list once from RealmController, applies
 * fonts, selects today and registers the fragment as click listener for the day labels and tab2.
 * Every day change goes through changeDisplayDay, which greys the previously highlighted label,
 * highlights the new one and fills the texts via setTexts. The time passes through formatTime,
 * which converts it to 24-hour form when a TinyDB flag is set. The tab handlers ask ActivityStats
 * to swap in another fragment.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.models.DaysOfWeek;
import com.fenvafen.instaprom.realm.RealmController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentStatsTabBestTime extends Fragment implements View.OnClickListener{

    private Activity activity;

    private UserInfo userInfo;
    private RealmController realmController;
    private TinyDB tinyDB;
    /**
     * Loaded once in onCreateView and indexed 0 to 6 from Monday to Sunday, so it must hold at
     * least seven entries in that order.
     */
    List<DaysOfWeek> daysOfWeekList;
    /**
     * Index of the currently highlighted day label, in the same Monday-first numbering as
     * daysOfWeekList; starts at 0.
     */
    private int lastSelectedItemPosition = 0;

    //UI
    @BindView(R.id.txtBestTimeTitle) TextView txtBestTimeTitle;
    @BindView(R.id.txtBestTime) TextView txtBestTime;
    @BindView(R.id.txtLikesCount) TextView txtLikesCount;
    @BindView(R.id.txtMon) TextView txtMon;
    @BindView(R.id.txtTue) TextView txtTue;
    @BindView(R.id.txtWed) TextView txtWed;
    @BindView(R.id.txtThu) TextView txtThu;
    @BindView(R.id.txtFri) TextView txtFri;
    @BindView(R.id.txtSat) TextView txtSat;
    @BindView(R.id.txtSun) TextView txtSun;
    @BindView(R.id.imgHeart) ImageView imgHeart;

    /**
     * The cast assumes the host activity is ActivityStats; any other host makes it throw
     * ClassCastException. The same holds for tab3Clicked.
     */
    @OnClick(R.id.tab1)
    public void tab1Clicked(View v){
        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab1(), "FragmentStatsTab1");
    }

    @OnClick(R.id.tab3)
    public void tab3Clicked(View v){
        ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab3(), "FragmentStatsTab3");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_tab2_besttime, container, false);
        // Binding must happen before the font and colour calls below, since they use the bound
        // fields.
        ButterKnife.bind(this,view);
        userInfo =  Constants.takeUserInfo(getActivity());

        realmController = RealmController.with(getActivity());
        tinyDB = new TinyDB(activity);

        // The list must be loaded before changeToCurrentDay, which reads entries from it.
        daysOfWeekList = realmController.getStatsForAllDays();


        // Each of the three Typefaces is read from assets again every time the view is created.
        Typeface Roboto_Light = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Light.ttf");
        Typeface Roboto_Thin = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Thin.ttf");
        Typeface Roboto_Regular = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Regular.ttf");


        txtLikesCount.setTypeface(Roboto_Light);
        txtBestTime.setTypeface(Roboto_Thin);
        txtBestTimeTitle.setTypeface(Roboto_Regular);


        // Runs only after the list and tinyDB exist, because setTexts reads the list and
        // formatTime reads tinyDB.
        changeToCurrentDay();

        txtMon.setOnClickListener(this);
        txtTue.setOnClickListener(this);
        txtWed.setOnClickListener(this);
        txtThu.setOnClickListener(this);
        txtFri.setOnClickListener(this);
        txtSat.setOnClickListener(this);
        txtSun.setOnClickListener(this);
        // The unfollowers page shares the second tab slot; this tab opens it.
        view.findViewById(R.id.tab2).setOnClickListener(this);

        return view;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK (Sunday 1 through Saturday 7) onto the Monday-first index; for
     * example, Wednesday is 4 and selects index 2, and Sunday is 1 and selects 6.
     */
    private void changeToCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        switch (day) {
            case Calendar.SUNDAY:
                changeDisplayDay(6);
                break;
            case Calendar.MONDAY:
                changeDisplayDay(0);
                break;
            case Calendar.TUESDAY:
                changeDisplayDay(1);
                break;
            case Calendar.WEDNESDAY:
                changeDisplayDay(2);
                break;
            case Calendar.THURSDAY:
                changeDisplayDay(3);
                break;
            case Calendar.FRIDAY:
                changeDisplayDay(4);
                break;
            case Calendar.SATURDAY:
                changeDisplayDay(5);
                break;
        }
    }

    /**
     * Selecting the day that is already current skips the reset and only repaints the same label
     * and texts.
     */
    public void changeDisplayDay(int tabNumber){
        if(tabNumber != lastSelectedItemPosition){
            // The old label is reset before lastSelectedItemPosition is overwritten, because the
            // reset needs the old index.
            changePreviousTabColor(lastSelectedItemPosition);
            lastSelectedItemPosition = tabNumber;
        }
        switch (tabNumber) {
            case 0:
                setTexts(daysOfWeekList.get(0));
                txtMon.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtMon.setTextColor(getResources().getColor(R.color.white));
                break;
            case 1:
                setTexts(daysOfWeekList.get(1));
                txtTue.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtTue.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                setTexts(daysOfWeekList.get(2));
                txtWed.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtWed.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                setTexts(daysOfWeekList.get(3));
                txtThu.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtThu.setTextColor(getResources().getColor(R.color.white));
                break;
            case 4:
                setTexts(daysOfWeekList.get(4));
                txtFri.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtFri.setTextColor(getResources().getColor(R.color.white));
                break;
            case 5:
                setTexts(daysOfWeekList.get(5));
                txtSat.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtSat.setTextColor(getResources().getColor(R.color.white));
                break;
            case 6:
                setTexts(daysOfWeekList.get(6));
                txtSun.setBackgroundColor(getResources().getColor(R.color.greenBGWeeks));
                txtSun.setTextColor(getResources().getColor(R.color.white));
                break;
        }


    }

    /**
     * Restores the white background and grey text on the label at the given index. The parameter
     * shadows the field of the same name, so this method reads the argument, not the field.
     */
    private void changePreviousTabColor(int lastSelectedItemPosition) {
        switch (lastSelectedItemPosition) {
            case 0:
                txtMon.setBackgroundColor(getResources().getColor(R.color.white));
                txtMon.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 1:
                txtTue.setBackgroundColor(getResources().getColor(R.color.white));
                txtTue.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 2:
                txtWed.setBackgroundColor(getResources().getColor(R.color.white));
                txtWed.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 3:
                txtThu.setBackgroundColor(getResources().getColor(R.color.white));
                txtThu.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 4:
                txtFri.setBackgroundColor(getResources().getColor(R.color.white));
                txtFri.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 5:
                txtSat.setBackgroundColor(getResources().getColor(R.color.white));
                txtSat.setTextColor(getResources().getColor(R.color.grey_9b));
                break;
            case 6:
                txtSun.setBackgroundColor(getResources().getColor(R.color.white));
                txtSun.setTextColor(getResources().getColor(R.color.grey_9b));
         }
    }

    private void setTexts(DaysOfWeek daysOfWeek) {
        // A null time marks a day without data. The heading still shows the day name, the time
        // shows a no-photos message, the count shows "-" and the heart is hidden. With a time
        // present, the heart is made visible again.
        if(daysOfWeek.getTime()!=null){
            txtBestTimeTitle.setText(daysOfWeek.getName()+ getResources().getString(R.string.bestTimeTitleEnding));
            txtBestTime.setText(formatTime(daysOfWeek.getTime()));
            txtLikesCount.setText(String.valueOf(daysOfWeek.getLikesCount()));
            imgHeart.setVisibility(View.VISIBLE);
        }else {
            txtBestTimeTitle.setText(daysOfWeek.getName()+getResources().getString(R.string.bestTimeTitleEnding));
            txtBestTime.setText(getResources().getText(R.string.noPhotosAtThatDay));
            txtLikesCount.setText("-");
            imgHeart.setVisibility(View.GONE);
        }
    }

    /**
     * The value of the "is24HourFormat" flag in TinyDB decides the format; when the flag is not
     * set, the stored string is shown exactly as stored.
     */
    private String formatTime(String time) {
        if (tinyDB.getBoolean("is24HourFormat")){
            return convertTo24FormatStr(time);
        }else {
            return time;
        }
    }

    /**
     * Parses with "hh:mm a" and reformats as "HH:mm", so "02:30 PM" becomes "14:30". Both formats
     * use the default locale, so the AM/PM marker must match that locale. On a parse failure the
     * stack trace is printed and the input is returned unchanged.
     */
    public String convertTo24FormatStr(String amFormat){
        SimpleDateFormat date12Format = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat date24Format = new SimpleDateFormat("HH:mm");

        Date date = null;
        try {
            date = date12Format.parse(amFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(date!=null) {
            return date24Format.format(date);
        }
        else
            return amFormat;
    }

    /**
     * Day labels use the same Monday-first indices as changeToCurrentDay, and tab2 swaps in
     * another fragment. Clicks from any other id are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.txtSun:
                changeDisplayDay(6);
                break;
            case R.id.txtMon:
                changeDisplayDay(0);
                break;
            case R.id.txtTue:
                changeDisplayDay(1);
                break;
            case R.id.txtWed:
                changeDisplayDay(2);
                break;
            case R.id.txtThu:
                changeDisplayDay(3);
                break;
            case R.id.txtFri:
                changeDisplayDay(4);
                break;
            case R.id.txtSat:
                changeDisplayDay(5);
                break;
            case R.id.tab2:
                ((ActivityStats) getActivity()).changeFragment(new FragmentStatsTab2(), "FragmentStatsUnfollowers");
                break;
        }
    }
}
