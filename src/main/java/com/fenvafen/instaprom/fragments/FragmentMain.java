/*
 * Drives the home screen: it shows the signed-in profile, follower and like gains, and the
 * controls of whichever background task is stored as active. onCreateView binds the views, fills
 * the header from cached UserInfo, shows stored like figures and fetches the profile. When a task
 * service is active, it shows pause and stop controls and hands that service a receiver whose
 * reports arrive in onReceiveResult. Likes refreshes run in CheckLikesServiceTask and report to
 * onTaskFinished. State is shared with the services through TinyDB keys and kept in memory in
 * currentStatus and isRefreshing.
 */
package com.fenvafen.instaprom.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.fenvafen.instaapi.CheckNetworkConnection;
import com.fenvafen.instaapi.CircularProgressBar;
import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.acitivities.ActivityStats;
import com.fenvafen.instaprom.api.ApiClient;
import com.fenvafen.instaprom.api.ApiInterface;
import com.fenvafen.instaprom.api.models.StatHistory;
import com.fenvafen.instaprom.api.models.StatHistoryData;
import com.fenvafen.instaprom.dialogs.SubsDialog;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.service.ForegroundService;
import com.fenvafen.instaprom.service.ForegroundServiceAccount;
import com.fenvafen.instaprom.service.receiver.DownloadResultReceiver;
import com.fenvafen.instaprom.service.receiver.LikesRefreshReceiver;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.fenvafen.instaprom.tasks.CheckLikesServiceTask;
import com.fenvafen.instaprom.util.FormatBigNumbers;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements both receiver callbacks: onReceiveResult takes status reports from the hashtag or
 * account task service, and onTaskFinished takes the result of a likes refresh.
 */
public class FragmentMain extends Fragment implements DownloadResultReceiver.Receiver, LikesRefreshReceiver.Receiver {

    private InstaConn instaConn;
    @BindView(R.id.txtUsername) TextView txtUsername;
    @BindView(R.id.txtFollowers) TextView txtFollowers;
    @BindView(R.id.txtStatus) TextView txtStatus;
    @BindView(R.id.txtFollowersChange) TextView txtFollowersChange;
    @BindView(R.id.txtLikesChange) TextView txtLikesChange;
    @BindView(R.id.imgIndicatorLikes) ImageView imgIndicatorLikes;
    @BindView(R.id.imgIndicatorFollowers) ImageView imgIndicatorFollowers;
    @BindView(R.id.txtLikesChangePercentage) TextView txtLikesChangePercentage;
    @BindView(R.id.txtFollowersChangePercentage) TextView txtFollowersChangePercentage;
    @BindView(R.id.imgProfilePic) ImageView imgProfilePic;
    @BindView(R.id.imgLogOut) ImageView imgLogOut;
    @BindView(R.id.btnNewCompany) Button btnNewCompany;
    @BindView(R.id.btnStatistics) Button btnStatistics;
    @BindView(R.id.btnPlayPause) Button btnPlayPause;
    @BindView(R.id.btnStop) Button btnStop;
    @BindView(R.id.linearButtonsMain) View linearButtonsMain;
    @BindView(R.id.linearButtonsActiveTask) View linearButtonsActiveTask;
    @BindView(R.id.statusProccessing) TextView statusProccessing;
    @BindView(R.id.imgRefreshStats) ImageView imgRefreshStats;
    @BindView(R.id.transparentBg) View transparentBg;
    @BindView(R.id.popupView) View popupView;
    @BindView(R.id.refreshProgress) ProgressBar refreshProgress;
    @BindView(R.id.avloading) View avLoadingIndicatorView;
    @BindView(R.id.circularProgress) CircularProgressBar circularProgress;
    @BindView(R.id.circularProgress2) CircularProgressBar circularProgress2;

    @BindString(R.string.limitReason) String limitReason;
    @BindString(R.string.likesMadeInTotal) String likesMadeInTotal;


    private int currentProgress = 0;
    int pagesTotal = 0;
    private int totalCountOfMedia = 0;
    private int newFollowersNum = 0;
    private int totalMediaAnaylzed = 0;

    int leftover = 0;
    private UserInfo userInfo;

    /**
     * Holds one of "paused", "going" or "stopped"; every play/pause, stop and service callback
     * branches on it, and most transitions also write it to "lastTaskButtonStatus".
     */
    private String currentStatus = "paused";

    private int currentLikesCount = 0;

    private int oldLikesCount = 0;
    private boolean isFirstLaunch = false;
    /**
     * True between startRefreshing and stopRefreshing; while it is set, a play/pause press only
     * shows a wait message.
     */
    private boolean isRefreshing = false;
    /**
     * True while the active-task controls are visible; the refresh icon shows the tooltip only
     * then, and a finished likes refresh resumes a task only then.
     */
    private boolean isPauseShown = false;
    /**
     * Set for three seconds by bottomToolTipDialogBox; a pause pressed inside that window also
     * starts a stats refresh.
     */
    private boolean isPausePressed = false;
    private int lastLikesDifference = 0;

    public static final int ONLY_LIKE = 0;
    public static final int LIKE_AND_FOLLOW = 1;
    public static final int LIKE_MULTIPLE_AND_FOLLOW = 2;
    private TinyDB tinyDB;
    private RealmController realmController;

    //broadcast
    private LikesRefreshReceiver likesReceiver;
    /**
     * Each check*Event call creates a new one and passes it to the service, which reports back
     * through onReceiveResult.
     */
    private DownloadResultReceiver mReceiver;
    /**
     * Cached at view creation so click handlers, dialogs and callbacks can start services and
     * reach the window.
     */
    private Activity activity;

    /**
     * Order matters below: views are bound before any text is set, and tinyDB and realmController
     * exist before checkLikes. checkLikes runs before checkFollowersCount(false), so any likes run
     * it starts depends on the "isTaskDone" flag left by an earlier successful follower check.
     * This first follower check never chains a likes run itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this,rootView);

        realmController = RealmController.with(getActivity());

        // The header is filled from the cached profile first; checkFollowersCount later overwrites
        // the follower count with the fetched value.
        userInfo = Constants.takeUserInfo(getActivity());
        instaConn = new InstaConn();
        tinyDB = new TinyDB(getActivity());

        txtUsername.setText(userInfo.getUserName());
        txtFollowers.setText(String.valueOf(userInfo.getFollowers()) + " " + getResources().getString(R.string.followers));
        // The image load is skipped when no picture URL is cached, so the view keeps its layout
        // default.
        if (userInfo.getUserPicture().length() > 0) {
            Glide.with(getActivity()).load(userInfo.getUserPicture()).crossFade().into(imgProfilePic);
        }

        // The click swaps in FragmentInfo through the host activity, which the cast requires to be
        // a SubsActivity.
        imgLogOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SubsActivity) activity).changeFragment(new FragmentInfo(), "FragmentInfo");
            }
        });

        // The font is read from assets on every view creation and applied to the two gain counters
        // only.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto_Light.ttf");
        txtLikesChange.setTypeface(font);
        txtFollowersChange.setTypeface(font);

        btnStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Statistics and new-task actions are gated on the stored "isSubsribedToApp" flag;
                // without it, both open the subscription dialog instead.
                if (tinyDB.getBoolean("isSubsribedToApp")) {

                    Intent intent = new Intent(activity, ActivityStats.class);
                    startActivity(intent);

                } else {

                    showDialogSubscribe();
                }

            }
        });

        btnNewCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tinyDB.getBoolean("isSubsribedToApp")) {

                    showDialog();

                } else {

                    showDialogSubscribe();

                }
            }
        });
        // txtStatus starts hidden; showPauseButtons further down can reveal it again when a task
        // is active.
        setStatusText(0);

        initLoaders();

        checkLikes();

        checkFollowersCount(false);



        imgRefreshStats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // While a task runs, a tap does not refresh: it shows the tooltip and arms
              // isPausePressed, so the refresh begins only when the user pauses. Otherwise a
              // subscribed user refreshes followers, with likes chained on success.
              if(currentStatus.equals("going")) {
                  if (isPauseShown) {
                      bottomToolTipDialogBox();
                  }
              } else {
                  if (tinyDB.getBoolean("isSubsribedToApp")) {
                      startRefreshing();
                      checkFollowersCount(true);
                  } else {
                      showDialogSubscribe();
                  }
              }

            }
        });


        // The stored active service picks which service class the play/pause and stop buttons
        // drive; for any other value neither branch runs and no receiver is registered.
        if (tinyDB.getString("whichServiceIsActive").equals("HashtagService")) {
            showPauseButtons();
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Resume and pause are refused while isRefreshing is set; the handler then
                    // only shows a toast.
                    if(!isRefreshing) {

                        // Paused to going: the button state is saved before the resume intent goes
                        // out, so showPauseButtons restores the same state after the view is
                        // rebuilt.
                        if (currentStatus.equals("paused")) {
                            currentStatus = "going";
                            tinyDB.putString("lastTaskButtonStatus", currentStatus);
                            setStatusText(1);

                            Intent resumeIntent = new Intent(activity, ForegroundService.class);
                            resumeIntent.setAction("com.fenvafen.instaprom.action.resume");
                            activity.startService(resumeIntent);

                        } else if (currentStatus.equals("going")) {
                            // Going to paused also hides any tooltip; if the pause falls within
                            // the tooltip's three seconds, a followers-then-likes refresh starts
                            // right after the pause intent.
                            transparentBg.setVisibility(View.GONE);
                            popupView.setVisibility(View.GONE);
                            currentStatus = "paused";
                            tinyDB.putString("lastTaskButtonStatus", currentStatus);
                            setStatusText(2);

                            Intent pauseIntent = new Intent(activity, ForegroundService.class);
                            pauseIntent.setAction("com.fenvafen.instaprom.action.pause");
                            activity.startService(pauseIntent);

                            if (isPausePressed) {
                                startRefreshing();
                                checkFollowersCount(true);
                                isPausePressed = false;
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.waitUntilRefreshFinished), Toast.LENGTH_SHORT).show();
                    }



                }
            });



            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAlert();
                }
            });

            // Hands ForegroundService a receiver so its RUNNING, PAUSED, FINISHED and ERROR
            // reports reach onReceiveResult.
            checkHashtagEvent();


        } else if(tinyDB.getString("whichServiceIsActive").equals("AccountService")) {

            // Same flow as the hashtag branch, except every intent targets
            // ForegroundServiceAccount.
            showPauseButtons();
            btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    if(!isRefreshing) {

                        if (currentStatus.equals("paused")) {
                            currentStatus = "going";
                            tinyDB.putString("lastTaskButtonStatus", currentStatus);
                            setStatusText(1);

                            Intent resumeIntent = new Intent(activity, ForegroundServiceAccount.class);
                            resumeIntent.setAction("com.fenvafen.instaprom.action.resume");
                            activity.startService(resumeIntent);

                        } else if (currentStatus.equals("going")) {
                            transparentBg.setVisibility(View.GONE);
                            popupView.setVisibility(View.GONE);
                            currentStatus = "paused";
                            tinyDB.putString("lastTaskButtonStatus", currentStatus);
                            setStatusText(2);

                            Intent pauseIntent = new Intent(activity, ForegroundServiceAccount.class);
                            pauseIntent.setAction("com.fenvafen.instaprom.action.pause");
                            activity.startService(pauseIntent);

                            if (isPausePressed) {
                                startRefreshing();
                                checkFollowersCount(true);
                                isPausePressed = false;
                            }
                        }

                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.waitUntilRefreshFinished), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogAlertAccount();
                }
            });
            checkAccountEvent();


        }
       return rootView;
    }



    /**
     * setStatusBarColor exists only from API 21, so older devices keep their bar unchanged; the
     * bar colour is drawn only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag
     * cleared.
     */
    private void changeStatusBarColor(int colorId) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    /**
     * Returns to the idle header: tinted status bar, task controls and processing banner hidden,
     * and the username shown again.
     */
    private void hidePauseButtons() {
        isPauseShown = false;
        changeStatusBarColor(R.color.transperent20Percent);
        linearButtonsActiveTask.setVisibility(View.GONE);
        statusProccessing.setVisibility(View.GONE);
        txtUsername.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the button state from "lastTaskButtonStatus". Only the exact value "paused"
     * restores paused; anything else, including "stopped" or no value, shows as going, with the
     * last stored status text if it is non-empty.
     */
    private void showPauseButtons() {
        isPauseShown = true;
        changeStatusBarColor(R.color.black);
        linearButtonsActiveTask.setVisibility(View.VISIBLE);
        statusProccessing.setVisibility(View.VISIBLE);
        txtUsername.setVisibility(View.GONE);
        if (tinyDB.getString("lastTaskButtonStatus").equals("paused")) {
            currentStatus = "paused";
            setStatusText(2);
        } else {
            setStatusText(1);
            currentStatus = "going";
            String status = tinyDB.getString("lastTaskStatus");
            if (status.length() > 0) {
                setStatusText(1, status);
            }
        }
    }

    /**
     * Same as checkHashtagEvent but for ForegroundServiceAccount; each call replaces mReceiver, so
     * only the newest receiver object is held here.
     */
    private void checkAccountEvent() {
        Intent startIntent = new Intent(activity, ForegroundServiceAccount.class);
        startIntent.setAction("com.fenvafen.instaprom.action.refreshreceiver");
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        startIntent.putExtra("receiver", mReceiver);
        activity.startService(startIntent);
    }

    /**
     * The refreshreceiver action carries the receiver under the "receiver" extra; the Handler is
     * created on the thread that runs this, the main thread here.
     */
    private void checkHashtagEvent() {
        Intent startIntent = new Intent(activity, ForegroundService.class);
        startIntent.setAction("com.fenvafen.instaprom.action.refreshreceiver");
        mReceiver = new DownloadResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        startIntent.putExtra("receiver", mReceiver);
        activity.startService(startIntent);
    }

    private void showDialog() {
        FragmentManager manager = activity.getFragmentManager();
        DialogChooseTaskType myDialog = new DialogChooseTaskType();
        myDialog.show(manager, "DialogChooseTaskType");
    }

    /**
     * Action 0 hides the status line; 1 and 2 show it and switch the banner text, banner colour
     * and button between running and paused; any other value changes nothing. Everything is
     * skipped once the fragment is not added, since getResources needs a host.
     */
    public void setStatusText(int action) {
        if (isAdded()) {
            switch (action) {
                case 0:
                    txtStatus.setVisibility(View.GONE);
                    break;
                case 1:
                    txtStatus.setVisibility(View.VISIBLE);
                    String taskInProgress = getResources().getString(R.string.taskInProgress);
                    statusProccessing.setText(taskInProgress);
                    statusProccessing.setBackgroundColor(getResources().getColor(R.color.orangeProgress));
                    btnPlayPause.setText(getResources().getText(R.string.pause_task));
                    btnPlayPause.setBackgroundResource(R.drawable.button_green_pause);
                    break;
                case 2:
                    txtStatus.setVisibility(View.VISIBLE);
                    String taskIsPaused = getResources().getString(R.string.taskIsPaused);
                    statusProccessing.setText(taskIsPaused);
                    statusProccessing.setBackgroundColor(getResources().getColor(R.color.grey_9b));
                    btnPlayPause.setText(getResources().getText(R.string.resume_task));
                    btnPlayPause.setBackgroundResource(R.drawable.button_orange);

                    break;
            }
        }
    }

    /**
     * Sets txtStatus for 0, 1 and 2, and restyles the button for 1 and 2 only. It never changes
     * visibility or the processing banner, so the text shows only if an earlier setStatusText(int)
     * made txtStatus visible.
     */
    public void setStatusText(int action, String text) {
        if (getActivity() != null) {
            switch (action) {
                case 0:
                    txtStatus.setText(text);
                    break;
                case 1:
                    txtStatus.setText(text);
                    btnPlayPause.setText(getResources().getText(R.string.pause_task));
                    btnPlayPause.setBackgroundResource(R.drawable.button_green_pause);
                    break;
                case 2:
                    txtStatus.setText(text);
                    btnPlayPause.setText(getResources().getText(R.string.resume_task));
                    btnPlayPause.setBackgroundResource(R.drawable.button_orange);
                    break;
            }
        }
    }

    /**
     * A positive change shows a green up arrow and the formatted value; zero or a negative value
     * such as -3 shows "-" in grey with the arrow hidden, so drops never appear as numbers.
     */
    private void setLikesChangeIndicator(int likesChange) {

        if (likesChange > 0) {
            imgIndicatorLikes.setVisibility(View.VISIBLE);
            imgIndicatorLikes.setImageResource(R.drawable.ic_arrowup_gr);
            txtLikesChangePercentage.setText(FormatBigNumbers.format(likesChange));
            txtLikesChangePercentage.setTextColor(getResources().getColor(R.color.indicatorGreen));
        } else {
            txtLikesChangePercentage.setText("-");
            imgIndicatorLikes.setVisibility(View.GONE);
            txtLikesChangePercentage.setTextColor(getResources().getColor(R.color.indicatorGrey));
        }
    }

    private void setFollowersChangeIndicator(int followersChange) {
        if (followersChange > 0) {
            imgIndicatorFollowers.setVisibility(View.VISIBLE);
            imgIndicatorFollowers.setImageResource(R.drawable.ic_arrowup_gr);
            txtFollowersChangePercentage.setText(FormatBigNumbers.format(followersChange));
            txtFollowersChangePercentage.setTextColor(getResources().getColor(R.color.indicatorGreen));
        } else  {
            txtFollowersChangePercentage.setText("-");
            imgIndicatorFollowers.setVisibility(View.GONE);
            txtFollowersChangePercentage.setTextColor(getResources().getColor(R.color.indicatorGrey));
        }
    }

    /**
     * Starts a likes run only when online and the last follower check has completed
     * ("isTaskDone"). With stored tags, it waits until "futureUpdateDate" has passed (0 when
     * unset, so due at once), then clears the tags and starts. With no tags, it starts
     * immediately.
     */
    private void checkLikesTagsTask() {

        long futureUpdate = tinyDB.getLong("futureUpdateDate", 0);
        boolean isTaskDone = tinyDB.getBoolean("isTaskDone");

        if (CheckNetworkConnection.isNetworkAvailable(getActivity()) && isTaskDone) {

            if (realmController.getAllTags().size() > 0) {

                long now = System.currentTimeMillis();
                if (now >= futureUpdate && isTaskDone) {
                    startRefreshing();
                    realmController.deleteAllTags();
                    startLikesService();
                    return;
                }
            } else {
                startRefreshing();
                startLikesService();
                return;
            }
        }
        // No likes run started, so a refresh begun by the caller ends here.
        stopRefreshing();
    }

    /**
     * The first ring is styled silver with progress set to 100 and no text; the second uses the
     * primary colour for both ring and text.
     */
    private void initLoaders() {

        circularProgress.setProgressColor(getResources().getColor(R.color.fbutton_color_silver));
        circularProgress.setProgressWidth(10);
        circularProgress.setProgress(100);
        circularProgress.showProgressText(false);

        circularProgress2.setProgressColor(getResources().getColor(R.color.colorPrimary));
        circularProgress2.setProgressWidth(10);
        circularProgress2.setTextColor(getResources().getColor(R.color.colorPrimary));


        circularProgress.clearAnimation();

    }

    private void startAnim() {

        if (avLoadingIndicatorView.getVisibility() != View.VISIBLE) {
            avLoadingIndicatorView.setVisibility(View.VISIBLE);
        }
        // Also clears "isTaskDone", which blocks checkLikesTagsTask until a later successful
        // follower check sets it again.
        tinyDB.putBoolean("isTaskDone", false);

        linearButtonsMain.setVisibility(View.GONE);
    }

    /**
     * Reverses startAnim's view changes but leaves "isTaskDone" as it is.
     */
    private void stopAnim() {
        if (avLoadingIndicatorView.getVisibility() != View.GONE) {
            avLoadingIndicatorView.setVisibility(View.GONE);
        }
        linearButtonsMain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shows the stored like and follower figures at once, before any network result, then lets
     * checkLikesTagsTask decide whether a fresh likes run is due. Only positive totals replace the
     * counter text, so zero leaves the layout's default text.
     */
    public void checkLikes() {

        int lastLikeDifference = tinyDB.getInt("lastLikeDifference");
        int lastFollowDifference = tinyDB.getInt("newFollowersOverallGained");
        int lastLikeChange = tinyDB.getInt("lastLikeChange");
        int lastFollowersChange = tinyDB.getInt("lastFollowersChange");
        //last today followers change
        int todaysLastFollowerChange = tinyDB.getInt(getCurrentDate() + "_new_followers");
        if(todaysLastFollowerChange < 0) {
            todaysLastFollowerChange = 0;
        }

        setLikesChangeIndicator(lastLikeChange);
        setFollowersChangeIndicator(todaysLastFollowerChange);
        if (lastLikeDifference > 0) {
            txtLikesChange.setText(FormatBigNumbers.format(lastLikeDifference));
        }
        if (lastFollowDifference > 0) {
            txtFollowersChange.setText(FormatBigNumbers.format(lastFollowDifference));
        }

        checkLikesTagsTask();

    }

    /**
     * Minute precision; each call also prints the raw time to standard output.
     */
    public String getCurrentDateAndTime() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * The LikesRefreshReceiver in the intent routes the service's result to onTaskFinished;
     * nothing starts while the fragment is detached.
     */
    private void startLikesService() {

        if (getActivity() != null) {
            Intent startIntent = new Intent(getActivity(), CheckLikesServiceTask.class);
            startIntent.setAction("com.fenvafen.instaprom.action.startforeground");
            likesReceiver = new LikesRefreshReceiver(new Handler());
            likesReceiver.setReceiver(FragmentMain.this);
            startIntent.putExtra("receiver", likesReceiver);
            getActivity().startService(startIntent);

        }
    }

    /**
     * Status reports from the active task service, delivered to the receiver handed over by
     * checkHashtagEvent or checkAccountEvent.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case ForegroundService.STATUS_RUNNING:

                // A RUNNING report while the UI shows paused means the service is running anyway,
                // so the UI and the stored button state are corrected to going.
                if (currentStatus.equals("paused")) {
                    currentStatus = "going";
                    setStatusText(1);
                    tinyDB.putString("lastTaskButtonStatus", "going");
                }

                // Progress text is shown and saved as "lastTaskStatus" so showPauseButtons can
                // restore it; reports that arrive after a stop are not shown.
                if (resultData != null && !currentStatus.equals("stopped")) {
                    String status = resultData.getString("status");
                    setStatusText(1, status);
                    tinyDB.putString("lastTaskStatus", status);
                }

                break;
            case ForegroundService.STATUS_FINISHED:

                // Example: status "Done", reason "limit" and likesMade 25 give the notification
                // subtitle likesMadeInTotal + "25", and a three-line screen text: "Done", then
                // limitReason, then that subtitle.
                if (resultData != null) {

                    currentStatus = "stopped";
                    tinyDB.putString("lastTaskButtonStatus", currentStatus);
                    String status = resultData.getString("status");
                    String reason = resultData.getString("reason");
                    int likesMadeCount = resultData.getInt("likesMade");
                    String likesCountStr = likesMadeInTotal + String.valueOf(likesMadeCount);

                    createNotification(status, likesCountStr);

                    if (reason.equals("limit")) {
                        status += ("\n" + limitReason + "\n" + likesCountStr);
                    } else {
                        status += ("\n" + likesCountStr);
                    }
                    setStatusText(0, status);


                } else {
                    setStatusText(0);
                }
                // Both branches end with the controls hidden and "lastTaskStatus" cleared, so a
                // later showPauseButtons shows no stale progress.
                currentStatus = "stopped";
                hidePauseButtons();
                tinyDB.putString("lastTaskStatus", "");

                break;

            case ForegroundService.STATUS_ERROR:

                // An error resets the screen like FINISHED does, but with no notification and no
                // message text.
                currentStatus = "stopped";
                tinyDB.putString("lastTaskButtonStatus", currentStatus);
                setStatusText(0);
                hidePauseButtons();
                tinyDB.putString("lastTaskStatus", "");
                break;

            case ForegroundService.STATUS_PAUSED:
                // Only a running UI switches to paused; a stopped task stays stopped.
                if(currentStatus.equals("going")) {
                    currentStatus = "paused";
                    setStatusText(2);
                    tinyDB.putString("lastTaskButtonStatus", "paused");
                }

                break;
        }
    }



    /**
     * Fetches the profile, refreshes the header and cached data, and records follower gains.
     * Nothing happens when detached; on a status other than 200, or without network, it only ends
     * the refresh that a chained call began. On success it sets "isTaskDone" and can chain a likes
     * refresh.
     */
    private void checkFollowersCount(final boolean shouldCheckLikesAfterwards) {


        // A new InstaConn is created per call, separate from the instaConn field, so the listener
        // set here serves this request only.
        InstaConn instaConn = new InstaConn();
        instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String result, int statusCode) {
                // A detached fragment skips both the success and the error handling, so no view is
                // touched after the host is gone.
                if (statusCode == 200 && isAdded()) {
                    final JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                    // The response is parsed in the listener, while all view and storage updates
                    // run inside runOnUiThread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject userObj = jsonObject.getJSONObject("user");
                                // optInt returns 0 for a missing field, so a response without
                                // follower_count counts as zero followers.
                                int followers = userObj.optInt("follower_count");
                                int following = userObj.optInt("following_count");
                                String picture = userObj.optString("profile_pic_url");

                                txtFollowers.setText(followers + " " + getResources().getString(R.string.followers));
                                // The cached profile fields are refreshed, so the next
                                // takeUserInfo sees the new picture and counts.
                                Constants.saveAdditionalData(getActivity(), picture, followers, following);



                                //difference between the current followers count and the count saved on first launch
                                int followersDifference = 0;
                                //if first launch, save followers count on first launch
                                int firstLaunchFollowersCount = tinyDB.getInt("firstLaunchFollowersCount");
                                // Zero means no baseline yet: the current count becomes the
                                // baseline and no gain is recorded on this run. A real count of
                                // zero looks the same, so the baseline is simply set again next
                                // time.
                                if (firstLaunchFollowersCount == 0) {
                                    tinyDB.putInt("firstLaunchFollowersCount", followers);

                                } else {

                                    firstLaunchFollowersCount = tinyDB.getInt("firstLaunchFollowersCount");

                                    if (firstLaunchFollowersCount > 0) {

                                        // Example: baseline 1000, current 1030, stored overall
                                        // gain 20, today's stored gain 5. Then followersDifference
                                        // is 30; since 20 < 30, today's gain becomes 5 + 30 - 20 =
                                        // 15 and the overall gain becomes 30. A difference that
                                        // has not grown stores nothing.
                                        followersDifference = followers - firstLaunchFollowersCount;

                                        //last received followersDifference
                                        int oldNewFollowersCount = tinyDB.getInt("newFollowersOverallGained");


                                        if (oldNewFollowersCount < 0) {
                                            oldNewFollowersCount = 0;
                                        }
                                        //if changed
                                        if (oldNewFollowersCount < followersDifference) {
                                            String currentDate = getCurrentDate();

                                            int todaysLastFollowerDifference = tinyDB.getInt(currentDate + "_new_followers");
                                            if (todaysLastFollowerDifference < 0) {
                                                todaysLastFollowerDifference = 0;
                                            }
                                            // Only growth beyond the last recorded overall gain is
                                            // added to today's key, so repeated refreshes in one
                                            // day do not count the same followers twice.
                                            int todaysNewFollowerDifference = todaysLastFollowerDifference + followersDifference - oldNewFollowersCount;

                                            setFollowersChangeIndicator(todaysNewFollowerDifference);
                                            tinyDB.putInt(currentDate + "_new_followers", todaysNewFollowerDifference);

                                            // In this branch followersDifference exceeds a
                                            // non-negative value, so it is always positive and the
                                            // formatted text below always replaces this raw text.
                                            txtFollowersChange.setText(String.valueOf(followersDifference));
                                            // The same daily gain is also stored under the date
                                            // key followed by a single space.
                                            tinyDB.putInt(currentDate + " ", todaysNewFollowerDifference);
                                            tinyDB.putInt("newFollowersOverallGained", followersDifference);
                                            if (followersDifference > 0) {
                                                txtFollowersChange.setText(FormatBigNumbers.format(followersDifference));
                                            }

                                            // When no likes are stored for today, yesterday's
                                            // figure goes into the daily stat instead.
                                            int likesForDate = realmController.getLikesForDate(currentDate);
                                            if (likesForDate == 0) {
                                               likesForDate = realmController.getLikesForDate(getTheDayBefore());
                                            }

                                            // The Realm stat records the total gain since the
                                            // baseline, while the server call below receives only
                                            // today's gain.
                                            realmController.addNewDayStat(new DailyStat(currentDate, likesForDate, followersDifference));


                                            //now send this statHistory to our server
                                            sendStatHistoryToServer(todaysNewFollowerDifference);


                                        }
                                    }
                                }

                                // Reached on any 200 response with valid JSON, whether or not a
                                // gain was recorded; this flag is what lets checkLikesTagsTask
                                // start a likes run.
                                tinyDB.putBoolean("isTaskDone", true);

                                if (shouldCheckLikesAfterwards) {
                                    checkLikesTagsTask();
                                }

                            } catch (JSONException e) {
                                // A JSON error skips both the "isTaskDone" flag and the chained
                                // likes check.
                                e.printStackTrace();
                            }
                        }
                    });

                } else if (shouldCheckLikesAfterwards && isAdded()) {
                    stopRefreshing();
                }
            }
        });

        // Without a network no request is made; only a chained call needs its refresh indicator
        // ended.
        if (CheckNetworkConnection.isNetworkAvailable(getActivity())) {
            instaConn.getUserInfo(getActivity(), userInfo.getUserId());
        } else if (shouldCheckLikesAfterwards) {
            stopRefreshing();
        }
    }

    /**
     * Sends today's follower gain, the stored "lastLikeChange" and today's search-query string in
     * one asynchronous request. parseLong throws NumberFormatException if the stored user id is
     * not numeric. The outcome only affects log output.
     */
    private void sendStatHistoryToServer(int newFollowersToday) {
        String searchQueriesForToday = tinyDB.getString(getCurrentDate() + "daySearchStat");
        int newLikesToday = tinyDB.getInt("lastLikeChange");

        StatHistory statHistory = new StatHistory();
        statHistory.setUser_id(Long.parseLong(userInfo.getUserId()));
        statHistory.setNew_followers(newFollowersToday);
        statHistory.setNew_likers(newLikesToday);
        statHistory.setSearch_queries(searchQueriesForToday);

        //wrap into data
        StatHistoryData statHistoryData = new StatHistoryData();
        statHistoryData.setData(statHistory);

        //make http call
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ResponseBody> postStatHistory = apiService.postStatHistory(statHistoryData);
        postStatHistory.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only 201 is logged as success; any other status code produces no output.
                if (response.code() == 201) {
                    System.out.println("Stats History recorded to server");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                System.out.println("Couldn't record stats history to server. Reason: + " + t.getMessage());
            }
        });

    }

    /**
     * Same as getCurrentDate but with time down to the second.
     */
    private String getCurrentDateFormated() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Used as the day prefix for TinyDB keys such as "_new_followers" and "daySearchStat" and for
     * Realm day stats; a new pattern would no longer match data saved under the old one.
     */
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Calendar.add rolls over month and year boundaries, so the first day of a month gives the
     * last day of the previous month.
     */
    private String getTheDayBefore() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -1);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * The fixed id 101 makes each new notification replace the previous one. FLAG_CANCEL_CURRENT
     * replaces any existing matching PendingIntent. A tap opens SubsActivity and dismisses the
     * notification.
     */
    public void createNotification(String descr, String subtitle) {

        if (getActivity() != null) {
            Context context = getActivity();

            Intent notificationIntent = new Intent(context, SubsActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            builder
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(descr)
                    .setContentText(subtitle);

            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(101, notification);
        }
    }

    /**
     * Result of a CheckLikesServiceTask run. Code 1 means fresh like figures were stored, and they
     * are shown; with any other code the toast still appears and the refresh still ends.
     */
    @Override
    public void onTaskFinished(int resultCode, Bundle resultData) {
        if (isAdded()) {
            if (resultCode == 1) {
              int lastLikeDifference = tinyDB.getInt("lastLikeDifference");
              int lastLikeChange = tinyDB.getInt("lastLikeChange");

                if (isAdded()) {
                    setLikesChangeIndicator(lastLikeChange);
                    if (lastLikeDifference > 0) {
                        txtLikesChange.setText(FormatBigNumbers.format(lastLikeDifference));
                    }
                }
            }
                Toast.makeText(getActivity(), getResources().getString(R.string.statsAreRefreshed), Toast.LENGTH_LONG).show();

                stopRefreshing();

                // resume current active task from home screen
                if (isPauseShown && tinyDB.getBoolean("shouldResumeTaskAfterRefresh")) {
                    // Resuming needs both visible task controls and
                    // "shouldResumeTaskAfterRefresh"; the service class follows
                    // "whichServiceIsActive", where any value other than "AccountService" selects
                    // ForegroundService.
                    currentStatus = "going";
                    tinyDB.putString("lastTaskButtonStatus", currentStatus);
                    setStatusText(1);

                    Intent resumeIntent = new Intent(activity, tinyDB.getString("whichServiceIsActive").equals("AccountService") ? ForegroundServiceAccount.class : ForegroundService.class);
                    resumeIntent.setAction("com.fenvafen.instaprom.action.resume");
                    activity.startService(resumeIntent);
                }

        }
    }

    /**
     * Clearing isRefreshing re-enables play/pause, and the refresh icon returns in place of the
     * spinner.
     */
    private void stopRefreshing() {
        refreshProgress.setActivated(false);
        imgRefreshStats.setVisibility(View.VISIBLE);
        refreshProgress.setVisibility(View.GONE);
        isRefreshing = false;
    }

    /**
     * Setting isRefreshing makes play/pause presses only show a wait message until stopRefreshing
     * runs.
     */
    private void startRefreshing() {
        refreshProgress.setActivated(true);
        imgRefreshStats.setVisibility(View.GONE);
        refreshProgress.setVisibility(View.VISIBLE);
        isRefreshing = true;
    }

    /**
     * Shows the tooltip for 3000 ms through a Handler on the main thread; isPausePressed stays
     * true for that window, and a pause pressed within it triggers a refresh.
     */
    public void bottomToolTipDialogBox() {
        isPausePressed = true;
        popupView.setVisibility(View.VISIBLE);
        transparentBg.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isPausePressed = false;
                transparentBg.setVisibility(View.GONE);
                popupView.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * A confirmed stop updates the UI at once, then sends the stop action to ForegroundService;
     * "lastTaskButtonStatus" is not written here. The negative button only dismisses the dialog.
     */
    public void showDialogAlert() {
        // prepare the alert box
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        currentStatus = "stopped";
                        setStatusText(0);
                        hidePauseButtons();

                        Intent stopIntent = new Intent(activity, ForegroundService.class);
                        stopIntent.setAction("com.fenvafen.instaprom.action.stop");
                        activity.startService(stopIntent);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.stoptask_message);
        String title = getResources().getString(R.string.stoptask_title);
        builder.setMessage(message).setTitle(title).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    /**
     * Same confirmation as showDialogAlert, except the stop action goes to
     * ForegroundServiceAccount.
     */
    public void showDialogAlertAccount() {
        // prepare the alert box
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:

                        currentStatus = "stopped";
                        setStatusText(0);
                        hidePauseButtons();

                        Intent stopIntent = new Intent(activity, ForegroundServiceAccount.class);
                        stopIntent.setAction("com.fenvafen.instaprom.action.stop");
                        activity.startService(stopIntent);

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.stoptask_message);
        String title = getResources().getString(R.string.stoptask_title);
        builder.setMessage(message).setTitle(title).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    /**
     * Subscription prompt shown by every action gated on "isSubsribedToApp", tagged "dialog_subs"
     * in the activity's fragment manager.
     */
    private void showDialogSubscribe() {
        FragmentManager manager = activity.getFragmentManager();
        SubsDialog myDialog = new SubsDialog();
        myDialog.show(manager, "dialog_subs");
    }

}
