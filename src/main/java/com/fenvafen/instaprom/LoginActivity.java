/*
 * Shows the login form, checks the network and the inputs, and signs in through InstaConn. On
 * success it saves the user's picture and follower counts, sets two TinyDB flags and moves on to
 * SubsActivity; on failure it shows a toast. Butter Knife fills the annotated fields in onCreate,
 * which must run before login is tapped. isLoading stays true while a sign-in is in flight, so
 * further taps are ignored. onCreate also seeds the Realm stats store with one entry per day name.
 */
package com.fenvafen.instaprom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaprom.models.DaysOfWeek;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity{

    @BindView(R.id.etTextView) MaterialEditText etLogin;
    @BindView(R.id.etPass) MaterialEditText etPass;
    @BindString(R.string.internetIsOff) String noInternetMessage;
    @BindView(R.id.avloadingIndicatorView) AVLoadingIndicatorView avLoadingIndicatorView;
    /**
     * Set in signInToAccount and cleared in its callback; while true, checkFieldsIsOK rejects new
     * attempts.
     */
    private boolean isLoading = false;

    private TinyDB tinyDB;

    @OnClick (R.id.loginBtn)
    void login(){
        // checkFieldsIsOK shows its own toast when it fails, so nothing more is needed here.
        if (checkFieldsIsOK()){
            signInToAccount();
            hideKeyboard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        tinyDB = new TinyDB(getApplicationContext());

        // Lets the layout extend under the status bar while keeping its insets stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        String[] daysOfWeek = getResources().getStringArray(R.array.days_of_week);
        RealmController realmController = RealmController.with(this.getApplication());
        // Numbering starts at 1, so a seven-name array is stored as days 1 through 7 in array
        // order.
        int dayNum = 1;
        for (String dayName : daysOfWeek) {
            realmController.addDayForStats(new DaysOfWeek(dayNum, dayName, null, "", 0));
            dayNum++;
        }
    }

    private boolean checkFieldsIsOK(){
        boolean fieldsOk = false;
        // The network is checked first; a tap during an active sign-in then returns false with no
        // toast at all.
        if (!CheckNetworkConnection.isNetworkAvailable(getApplicationContext())){
            showToast(noInternetMessage);
        }else if (!isLoading){
            // Both values are trimmed, so a field holding only spaces counts as empty.
            if ((etLogin.getText().toString().trim().length() > 0) && (etPass.getText().toString().trim().length() > 0)){
                fieldsOk = true;
            } else {
                showToast(getResources().getString(R.string.fillAllFields));
            }
        }
        return fieldsOk;
    }

    private void showToast( final String text){
        // runOnUiThread lets the InstaConn callback call this whichever thread that callback runs
        // on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void signInToAccount(){
        avLoadingIndicatorView.setVisibility(View.VISIBLE);
        isLoading = true;
        final InstaConn instaConn = new InstaConn();
        // The password is trimmed too, so leading or trailing spaces are never sent.
        instaConn.loginWithResource(getApplicationContext(), etLogin.getText().toString().trim(), etPass.getText().toString().trim());
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        avLoadingIndicatorView.setVisibility(View.INVISIBLE);
                    }
                });

                isLoading = false;
                // Any result containing "error" counts as a failure; only the exact text
                // "error_connection" gets the connection message, and anything else gets the login
                // error.
                if (!result.contains("error")) {
                    JSONObject object = ConvertJSON.convertStringToJson(result);
                    try {
                        // getJSONObject throws when "user" is missing, which skips saving the
                        // stats but still proceeds to SubsActivity. optInt and optString give 0
                        // and "" for absent keys.
                        JSONObject userObj = object.getJSONObject("user");
                        int followers = userObj.optInt("follower_count");
                        int following = userObj.optInt("following_count");
                        String picture = userObj.optString("profile_pic_url");

                        Constants.saveAdditionalData(getApplicationContext(), picture, followers, following);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    TinyDB tinyDB = new TinyDB(getApplicationContext());
                    // These flags are stored before leaving, so they are already set when the next
                    // screens start.
                    tinyDB.putInt("LikesMethod", ForegroundService.LIKE_MULTIPLE);
                    tinyDB.putBoolean("isTaskDone", true);

                    Intent intent = new Intent(LoginActivity.this, SubsActivity.class);
                    startActivity(intent);
                    // finish removes the login screen, so Back from SubsActivity does not return
                    // here.
                    finish();

                } else {
                    if (result.equals("error_connection")) {
                        showToast(getResources().getString(R.string.error_connection));
                    } else {
                        showToast(getResources().getString(R.string.error_login));
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // getCurrentFocus is null when no view holds focus, and then there is no keyboard to hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
