package com.fenvafen.instaprom.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.os.StrictMode;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.api.ApiClient;
import com.fenvafen.instaprom.api.ApiInterface;
import com.fenvafen.instaprom.api.models.TaskData;
import com.fenvafen.instaprom.api.models.TaskObject;
import com.fenvafen.instaprom.connection.NetworkUtil;
import com.fenvafen.instaprom.models.LikedHistory;
import com.fenvafen.instaprom.realm.RealmController;
import com.fenvafen.instaprom.subscription.SubsActivity;
import com.loopj.android.http.HttpGet;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForegroundService extends Service {

    public static final int STATUS_NOT_STARTED = -1;
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_PAUSED = 3;

    public static final int ONLY_LIKE = 0;
    public static final int LIKE_MULTIPLE = 1;
    public static final int LIKE_MULTIPLE_AND_FOLLOW = 2;

    public static final int SLEEP_SECONDS = 3;
    private static final int restTime = 1;
    private int LIKES_LIMIT_DAILY = 1500;

    private int likesAlreadyMade = -1;

    public int CURRENT_STATUS = STATUS_NOT_STARTED;
    private int alreadyLikedCount = 0;

    private Handler handler;

    private String sessionId;
    private Context context;
    private InstaConn instaConn;
    private String userOwnId = "";

    private int likesMadeCount = 0;
    private int totalAnalyzedProfiles = 0;
    private static final int POSTS_PER_SYCN_WITH_SERVER = 50;
    private int currentSession;
    private int action;
    private PowerManager.WakeLock lock;

    private Bitmap bitmapIcon;
    private static final String LOG_TAG = "ForegroundService";
    private String urlMain = com.fenvafen.instaapi.Constants.host("https://www.instagram.com/query/");
    private String currentHashtagText = "Current Hashtag: ";
    String currentHashtagDescr = "";
    private String dailyLikesLimitReached = "";
    private String internetWasDisableTooLong = "";
    String taskFinished = "";
    String stopReason;
    private String BROADCAST_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    private BroadcastReceiver receiver;
    private ResultReceiver resultReceiver;

    private String[] hastags;
    private String[] locations;

    private HashSet<String> blackListSet = new HashSet<>();
    HashSet<String> alreadyLikedMedias = new HashSet<>();

    private List<LikedHistory> currentLikedHistory = new ArrayList<>();
    private List<TaskObject> taskHistory = new ArrayList<>();

    boolean shouldLikeOtherPhotos = false;
    private String[] hashtagNextCursors;

    TinyDB tinyDB;
    private int waitedInTotal = 0;
    private String isSycnhronizingWithServer = "";

    private String done = "analyzed";
    private String totalLiked = "Total liked: ";

    private RealmController realmController;

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        tinyDB = new TinyDB(getApplicationContext());

        if (likesAlreadyMade == -1) {
            likesAlreadyMade = tinyDB.getInt(getCurrentDate()+"likesAlreadyMade");
            LIKES_LIMIT_DAILY-=likesAlreadyMade;
            System.out.println("Daily likes left: "+LIKES_LIMIT_DAILY);
            if (LIKES_LIMIT_DAILY==0) {
                stopSelf();
            }
        }

        if (intent != null && LIKES_LIMIT_DAILY > 0) {

            if (intent.getAction().equals("com.fenvafen.instaprom.action.startforeground")) {
                Log.i(LOG_TAG, "Received Start Foreground Intent ");

                receiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        int status = NetworkUtil.getConnectivityStatus(context);
                        // 0 - no connection
                        if(status == 0){
                            System.out.println("Not Connected");
                            CURRENT_STATUS = STATUS_PAUSED;
                            startForegroundAction(getResources().getString(R.string.waitingForInternetConnection));
                        }else{
                            System.out.println("Connected");
                            CURRENT_STATUS = STATUS_RUNNING;
                            if (currentHashtagDescr.length()>0) {
                                startForegroundAction(currentHashtagDescr);
                            }
                        }

                    }
                };

                if (Build.VERSION.SDK_INT > 9) {
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }
                handler = new Handler();
                context = getApplicationContext();
                instaConn = new InstaConn();

                tinyDB.putString("lastTaskButtonStatus","going");
                done = getResources().getString(R.string.analyzed);
                totalLiked = getResources().getString(R.string.totalLiked) + " ";
                IntentFilter filter = new IntentFilter();
                filter.addAction(BROADCAST_ACTION);
                registerReceiver(receiver, filter);

                startForegroundAction(getResources().getString(R.string.startingTask));

                action = intent.getIntExtra("action",LIKE_MULTIPLE);
                currentSession = intent.getIntExtra("session",0);
                resultReceiver = intent.getParcelableExtra("receiver");

                readTask(intent);

                realmController = RealmController.with(this.getApplication());
                userOwnId = com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext()).getUserId();

                dailyLikesLimitReached = getResources().getString(R.string.likesLimitReached);
                internetWasDisableTooLong = getResources().getString(R.string.internetIsOffTooLong);
                taskFinished = getResources().getString(R.string.taskFinished);

                blackListSet = realmController.getAllBlacklistedSet();
                alreadyLikedMedias = realmController.getAllLikedMedias();

                tryToStartTask();

            } else if (intent.getAction().equals("com.fenvafen.instaprom.action.refreshreceiver")) {
                resultReceiver = intent.getParcelableExtra("receiver");
                Log.i(LOG_TAG, "Receiver Refreshed");
            } else if (intent.getAction().equals("com.fenvafen.instaprom.action.stop")) {
                Log.i(LOG_TAG, "Clicked Stop");
                CURRENT_STATUS = STATUS_FINISHED;
                stopForeground(true);
                stopSelf();
            } else if (intent.getAction().equals("com.fenvafen.instaprom.action.pause")) {
                CURRENT_STATUS = STATUS_PAUSED;
                startForegroundAction(getResources().getString(R.string.taskIsPaused));
                Log.i(LOG_TAG, "Clicked Pause");
                if (resultReceiver!=null) {
                    resultReceiver.send(CURRENT_STATUS,null);
                }
            }
            else if (intent.getAction().equals("com.fenvafen.instaprom.action.resume")) {
                startForegroundAction("Resuming Task...");
                CURRENT_STATUS = STATUS_RUNNING;
                if (currentHashtagDescr.length()>0) {
                    startForegroundAction(currentHashtagDescr);
                }
                Log.i(LOG_TAG, "Clicked Resume");
                if (resultReceiver!=null) {
                    resultReceiver.send(CURRENT_STATUS,null);
                }
            } else if (intent.getAction().equals(
                    "com.fenvafen.instaprom.action.stopforeground")) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                CURRENT_STATUS = STATUS_FINISHED;
                stopForeground(true);
                stopSelf();
            }
        }

        return START_STICKY;
    }

    /**
     * Reads what the task searches from the start intent: here the hashtags and locations.
     */
    void readTask(Intent intent) {
        currentHashtagText = getResources().getString(R.string.currentHashtag) + " ";
        hastags = intent.getStringArrayExtra("hashtags");
        locations = intent.getStringArrayExtra("locations");
        if (locations == null) {
            locations = new String[0];
        }
        String locationStr = intent.getStringExtra("locationsStr");

        UserInfo userInfo = com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext());

        Answers.getInstance().logCustom(new CustomEvent("Поиск по тэгам")
                .putCustomAttribute("UserId",userInfo.getUserId())
                .putCustomAttribute("Username", userInfo.getUserName())
                .putCustomAttribute("Tags",retrieveStringFromArray(hastags))
                .putCustomAttribute("Country",getResources().getConfiguration().locale.getDisplayCountry())
        );


        if (action==LIKE_MULTIPLE) {
            shouldLikeOtherPhotos = true;
        }

        String hashtagStr = convertHashtagsToRow(hastags);
        if (locationStr != null && locationStr.length()>0) {
            hashtagStr+=locationStr;
        }

        String existingHistory = tinyDB.getString(getCurrentDate() + "daySearchStat");
        existingHistory+="|"+hashtagStr;

        tinyDB.putString(getCurrentDate() + "daySearchStat",existingHistory);

        hashtagNextCursors = new String[hastags.length];
    }

    private String retrieveStringFromArray(String[] hastags) {
        String res = "Теги: ";
        for (String tag : hastags) {
            if (res.equals("Теги: ")) {
                res+=tag;
            } else {
                res+=", "+tag;
            }
        }
        return res;
    }

    private String convertHashtagsToRow(String[] hastags) {
        StringBuilder builder = new StringBuilder();
        for (String s : hastags) {
            builder.append(s);
        }
        return builder.toString();
    }

    public void showDialogAlert() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        CURRENT_STATUS = STATUS_FINISHED;
                        stopForeground(true);
                        stopSelf();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String yes = getResources().getString(R.string.yes);
        String no = getResources().getString(R.string.no);
        String message = getResources().getString(R.string.stoptask_message);
        String title = getResources().getString(R.string.stoptask_title);

        builder.setMessage(message).setTitle(title).setPositiveButton(yes, dialogClickListener)
                .setNegativeButton(no, dialogClickListener).show();
    }

    public void showLimitDialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        CURRENT_STATUS = STATUS_FINISHED;
                        stopForeground(true);
                        stopSelf();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());

        String yes = getResources().getString(R.string.ok);
        String message = getResources().getString(R.string.limit_descr);
        String title = getResources().getString(R.string.limit_title);

        builder.setMessage(message).setTitle(title).setPositiveButton(yes, dialogClickListener).show();
    }


    void startForegroundAction(String desctiptionText) {

        Notification notification;

        if (bitmapIcon == null) {
            bitmapIcon = decodeSampledBitmapFromResource(this.getResources(), R.mipmap.ic_launcher96, 96,96);
            bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, 128, 128, false);
        }

        if (notificationIntent == null) {
            notificationIntent = new Intent(this,
                    SubsActivity.class);
            notificationIntent.setAction("com.fenvafen.instaprom.action.main");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
        }

        if (stopIntent == null) {
            stopIntent = new Intent(this, getClass());
            stopIntent.setAction("com.fenvafen.instaprom.action.stop");
        }

        if (pStopIntent == null) {
            pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        }


        if (pauseIntent == null) {
            pauseIntent = new Intent(this, getClass());
            pauseIntent.setAction("com.fenvafen.instaprom.action.pause");
        }

        if (pPauseIntent == null) {
            pPauseIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        }

        if (resumeIntent == null) {
            resumeIntent = new Intent(this, getClass());
            resumeIntent.setAction("com.fenvafen.instaprom.action.resume");
        }

        if (pResumeIntent == null) {
            pResumeIntent = PendingIntent.getService(this, 0, resumeIntent, 0);
        }

        switch (CURRENT_STATUS) {

            case STATUS_PAUSED:

                notification = new Notification.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setTicker(getResources().getString(R.string.app_name))
                        .setContentText(desctiptionText)
                        .setSmallIcon(R.drawable.ic_logo_transparent)
                        .setLargeIcon(bitmapIcon)
                        .setContentIntent(pendingIntent).setOngoing(true)
                        .addAction(R.drawable.ic_close_blue, getResources().getString(R.string.stop_task),
                                pStopIntent)
                        .addAction(R.drawable.ic_play_blue,
                                getResources().getString(R.string.resume_task),
                                pResumeIntent).build();
                break;

            default:

                notification = new Notification.Builder(this)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setTicker(getResources().getString(R.string.app_name))
                        .setContentText(desctiptionText)
                        .setSmallIcon(R.drawable.ic_logo_transparent)
                        .setLargeIcon(bitmapIcon)
                        .setContentIntent(pendingIntent).setOngoing(true)
                        .addAction(R.drawable.ic_close_blue, getResources().getString(R.string.stop_task),
                                pStopIntent)
                        .addAction(R.drawable.ic_pause_blue,
                                getResources().getString(R.string.pause_task),
                                pPauseIntent).build();
                break;
        }

        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notification);

    }

    Intent pauseIntent;
    PendingIntent pPauseIntent;
    Intent resumeIntent;
    PendingIntent pResumeIntent;
    Intent stopIntent;
    PendingIntent pStopIntent;
    Intent notificationIntent;
    PendingIntent pendingIntent;

    private void makeFinishNotification(String desctiptionText) {

        Notification notification;

        if (bitmapIcon == null) {

            bitmapIcon = decodeSampledBitmapFromResource(this.getResources(), R.mipmap.ic_launcher96, 96,96);
            bitmapIcon = Bitmap.createScaledBitmap(bitmapIcon, 128, 128, false);
        }

        if (notificationIntent == null) {
            notificationIntent = new Intent(this,
                    SubsActivity.class);
            notificationIntent.setAction("com.fenvafen.instaprom.action.main");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
        }

        if (stopIntent == null) {
            stopIntent = new Intent(this, getClass());
            stopIntent.setAction("com.fenvafen.instaprom.action.stop");
        }

        if (pStopIntent == null) {
            pStopIntent = PendingIntent.getService(this, 0, stopIntent, 0);
        }
        notification = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setTicker(getResources().getString(R.string.app_name))
                .setContentText(desctiptionText)
                .setSmallIcon(R.drawable.ic_logo_transparent)
                .setLargeIcon(bitmapIcon)
                .setContentIntent(pendingIntent).setOngoing(true)
                .addAction(R.drawable.ic_close_blue, getResources().getString(R.string.close),
                        pStopIntent).build();

        startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE,
                notification);

    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {


        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;

        Bitmap b;
        try {
            b = BitmapFactory.decodeResource(res, resId, options);
        } catch (RuntimeException e) {
            b = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.RGB_565);
        }

        return b;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
        if (taskHistory.size() > 0) {
            sendTheRestHistoryToServer();
        }
        if (receiver != null && getApplicationContext()!=null) {
            unregisterReceiver(receiver);
        }

        if (resultReceiver != null) {
            if (stopReason == null) {
                resultReceiver.send(STATUS_FINISHED, null);
                tinyDB.putInt("lastUnfinishedTask", 1);
                if (hastags!=null) {
                    tinyDB.putStringArray("lastUnfinishedTag", hastags);
                }
            } else if (stopReason.equals(taskFinished)){
                Bundle bundle = new Bundle();
                bundle.putString("status", taskFinished);
                bundle.putString("reason","finished");
                bundle.putInt("likesMade",likesMadeCount);
                resultReceiver.send(STATUS_FINISHED,bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("status", stopReason);
                bundle.putString("reason", stopReason.equals(dailyLikesLimitReached) ? "limit" : "internet");
                bundle.putInt("likesMade",likesMadeCount);
                resultReceiver.send(STATUS_FINISHED,bundle);
                tinyDB.putInt("lastUnfinishedTask", 1);
                if (hastags!=null) {
                    tinyDB.putStringArray("lastUnfinishedTag", hastags);
                }
            }
        }

        if (stopReason==null) {
            stopReason = "Finished";
        }

        makeFinishNotification(stopReason);

        TinyDB tinyDB = new TinyDB(getApplicationContext());
        tinyDB.putBoolean("isTaskDone", true);
        tinyDB.putString("lastTaskStatus","");
        tinyDB.putString("whichServiceIsActive","none");

        if (lock!=null && lock.isHeld()) {
            lock.release();
        }

    }


    private void sendTheRestHistoryToServer() {

        tinyDB.putInt(getCurrentDate()+"likesAlreadyMade",likesAlreadyMade+likesMadeCount);

        TaskData taskData = new TaskData();
        taskData.setData(taskHistory);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<ResponseBody> postHistory = apiService.postTaskHistory(taskData,1,Long.parseLong(userOwnId),sessionId);

        postHistory.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                int statusCode = response.code();
                if (statusCode==201) {
                    taskHistory.clear();
                    String resultStr = "";
                    try {
                        resultStr = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject jsonObject = ConvertJSON.convertStringToJson(resultStr);

                    sessionId = jsonObject.optString("session_id");

                    System.out.println("History recorded to server; SessionId: "+sessionId+ "    Total liked: "+likesMadeCount);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                System.out.println("Couldn't record like history to server. Reason: + "+t.getMessage());

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendTheRestHistoryToServer();
                    }
                }, 5000);
            }
        });
    }


    private void startAnotherTask() {
        sleepFor(10);

        boolean tagsLeft = false;
        for (int i = 0; i < hastags.length; i++) {

            if (hashtagNextCursors==null) {
                // гашим хеш тег, ибо кончился.
                startForegroundAction(hastags[i] + " " + getResources().getString(R.string.hashtagFinished));
            } else if (hashtagNextCursors[i]==null) {
                // гашим хеш тег, ибо кончился.
                startForegroundAction(hastags[i] + " " + getResources().getString(R.string.hashtagFinished));

            } else if (!hashtagNextCursors[i].equals("finished")) {
                tagsLeft = true;
                Long startTime = System.currentTimeMillis();
                String result = getPostsByTag(hashtagNextCursors[i],hastags[i].substring(1));
                if (!result.equals("error")) {

                    currentHashtagDescr = currentHashtagText + hastags[i];
                    startForegroundAction(currentHashtagDescr);

                    alreadyLikedCount = 0;
                    JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                    ProcessPictures(jsonObject,i);

                    Long endTime = System.currentTimeMillis();
                    Long timeDone = (endTime - startTime)/1000;
                    System.out.println("Hashtag "+hastags[i].substring(1)+" finished in "+timeDone.toString()+" seconds");

                    sleepFor(60);
                } else {
                    sleepFor(60);
                }

                if (CURRENT_STATUS == STATUS_FINISHED) {
                    i = 200;
                }
            } else {
                startForegroundAction(hastags[i] + " " + getResources().getString(R.string.hashtagFinished));
            }
        }

        if (likesMadeCount<LIKES_LIMIT_DAILY && CURRENT_STATUS == STATUS_RUNNING && tagsLeft) {
            startAnotherTask();
        } else {
            if (CURRENT_STATUS != STATUS_RUNNING) {
                stopSelf();
            } else {
                startForegroundAction(taskFinished);
                stopReason = taskFinished;
                stopSelf();
            }
        }
    }

    private void ProcessPictures(JSONObject jsonObject, int position) {

        if (jsonObject != null) {
            try {
                JSONObject hashtagObj = jsonObject.getJSONObject("data").getJSONObject("hashtag").getJSONObject("edge_hashtag_to_media");
                if (hashtagObj.getJSONObject("page_info").optBoolean("has_next_page")) {
                    hashtagNextCursors[position] = hashtagObj.getJSONObject("page_info").optString("end_cursor");
                } else {
                    hashtagNextCursors[position] = "finished";
                }

                JSONArray edges = hashtagObj.getJSONArray("edges");

                for (int i = 0; i < edges.length() && CURRENT_STATUS != STATUS_FINISHED; i++) {

                    JSONObject node = edges.getJSONObject(i).getJSONObject("node");
                    String userId = node.getJSONObject("owner").optString("id");
                    String mediaId = node.optString("id");
                    String thumbnail_src = node.optString("thumbnail_src");

                    if (locations.length > 0) {

                        JSONObject location = null;
                        try {
                            if (node.getJSONObject("location") != null) {
                                location = node.getJSONObject("location");
                            }
                            if (!isBlackListed(userId) && checkLocation(location)) {
                                if (!alreadyLikedMedias.contains(mediaId)) {
                                    CheckUserProfile(userId,mediaId,thumbnail_src);
                                } else {
                                    System.out.println("Media Skipped (already liked): " + thumbnail_src);
                                    alreadyLikedCount+=1;
                                    if (alreadyLikedCount>30) {
                                        return;
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (!isBlackListed(userId)) {
                            if (!alreadyLikedMedias.contains(mediaId)) {
                                CheckUserProfile(userId,mediaId,thumbnail_src);
                            } else {
                                System.out.println("Media Skipped (already liked): " + thumbnail_src);
                                alreadyLikedCount+=1;
                                if (alreadyLikedCount>30) {
                                    return;
                                }
                            }

                        }
                    }

                    sleepFor(SLEEP_SECONDS);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean checkLocation(JSONObject location) {
        boolean should = false;
        if (locations.length > 0) {
            if (location!=null) {
                String id = location.optString("id");
                for (int i = 0; i < locations.length; i++) {
                    if (locations[i].equals(id)) {
                        should = true;
                        break;
                    }
                }
            }
        } else {
            should = true;
        }

        return should;
    }

    boolean isBlackListed(String userId) {
        return userId.equals(userOwnId) || blackListSet.contains(userId);
    }

    void CheckUserProfile(String userId, final String mediaId, final String thumbnail_src) {

        String result = retrieveUserPage(userId);
        if (!result.equals("error")) {

            JSONObject object = ConvertJSON.convertStringToJson(result);

            try {
                JSONObject user = object.getJSONObject("user");

                // если фоток больше 30, подписчиков больше 50 и подписчиков с подписками в сумме от 100 до 1000 - лайкаем
                int followersCount = user.optInt("follower_count");
                int followingCount = user.optInt("following_count");
                int mediaCount = user.optInt("media_count");
                user.optString("profile_pic_url");

                int totalFollows = followersCount+followingCount;

                boolean followersAreOk = checkFollowersCount(followersCount,followingCount);

                if ( mediaCount>30 && followersAreOk && totalFollows>100 && followersCount>50 && totalFollows < 1000) {

                    likeAndFollowUser(mediaId, thumbnail_src, userId);

                }  else {

                    startForegroundAction(currentHashtagDescr + " | " + totalLiked + String.valueOf(likesMadeCount) + " ("+countPercentage(totalAnalyzedProfiles)+" "+done+")");

                    if (resultReceiver!=null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mediaId", mediaId);
                        bundle.putString("userId", userId);
                        bundle.putString("status",currentHashtagDescr + " | " + totalLiked + String.valueOf(likesMadeCount) + " ("+countPercentage(totalAnalyzedProfiles)+" "+done+")");
                        bundle.putInt("action", action);
                        resultReceiver.send(STATUS_RUNNING, bundle);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    private boolean checkFollowersCount(int followersCount, int followingCount) {
        boolean followsUnfollows = false;
        if ( followingCount > followersCount  || (followersCount-followingCount)<30) {
            followsUnfollows = true;
        }
        return followsUnfollows;
    }

    void likeAndFollowUser(final String mediaId, final String thumbnail_src, final String userId) {
        if (!alreadyLikedMedias.contains(mediaId) && mediaId.length()>0 && CURRENT_STATUS != STATUS_FINISHED) {
            alreadyLikedMedias.add(mediaId);
            instaConn.likePhoto(getApplicationContext(), mediaId);
            instaConn.setInstaConnListener(new InstaConn.InstaConnListener() {
                @Override
                public void onTaskFinished(String result, int statusCode) {
                    if (statusCode == 200) {
                        likesMadeCount++;

                        startForegroundAction(currentHashtagDescr + " | " + totalLiked + String.valueOf(likesMadeCount) + " ("+countPercentage(totalAnalyzedProfiles)+" "+done+")");

                        if (resultReceiver!=null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("newThumb", thumbnail_src);
                            bundle.putString("mediaId", mediaId);
                            bundle.putString("userId", userId);
                            bundle.putString("status",totalLiked + String.valueOf(likesMadeCount) + " ("+countPercentage(totalAnalyzedProfiles)+" "+done+")");
                            bundle.putInt("action", action);
                            resultReceiver.send(STATUS_RUNNING, bundle);
                        }

                        recordLikedMediaToHistory(mediaId, userId, thumbnail_src);
                        System.out.println("Total likes made count: " + likesMadeCount);
                    }
                }
            });
        }
    }

    String countPercentage(int totalAnalyzedProfiles) {
        return String.valueOf(totalAnalyzedProfiles);
    }

    private void recordLikedMediaToHistory(String mediaId, String userId, String thumbnail_src) {
        Long currentTime = System.currentTimeMillis();
        LikedHistory likedHistory = new LikedHistory(userId,"",mediaId,action,currentTime.toString(),currentSession,thumbnail_src);

        TaskObject taskObject = new TaskObject(mediaId, currentTime.longValue(), thumbnail_src);
        taskHistory.add(taskObject);
        if (likesMadeCount % POSTS_PER_SYCN_WITH_SERVER == 0) {
            sendTheRestHistoryToServer();
        }

        saveLikeHistoryToRealm(likedHistory);

        if (resultReceiver!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("status",currentHashtagDescr + " | " + totalLiked + String.valueOf(likesMadeCount) + " ("+countPercentage(totalAnalyzedProfiles)+" "+done+")");
            bundle.putInt("action", action);
            resultReceiver.send(STATUS_RUNNING, bundle);
        } else {
            System.out.println("RECEIVER NULL!!!");
        }
    }

    private void saveLikeHistoryToRealm(LikedHistory likedHistory) {
        currentLikedHistory.add(likedHistory);
        realmController.addNewLikeAction(likedHistory);
    }


    private int generateRandomNum(int min, int max, HashSet<Integer> alreadyLikedNums) {
        Random r = new Random();
        int generated = r.nextInt((max - min) + 1) + min;
        if (alreadyLikedNums.size()>0) {
            if (alreadyLikedNums.contains(generated)) {
                generated = r.nextInt((max - min) + 1) + min;
            }
        }

        return generated;
    }

    void checkCurrentStatus() {
        if (likesMadeCount >= LIKES_LIMIT_DAILY) {
            startForegroundAction(dailyLikesLimitReached);
            System.out.println(dailyLikesLimitReached);
            CURRENT_STATUS = STATUS_FINISHED;
            stopReason = dailyLikesLimitReached;
            stopSelf();
        } else {
            if (CURRENT_STATUS != STATUS_RUNNING) {

                int secondsWaited = 0;
                if (resultReceiver!=null) {
                    resultReceiver.send(CURRENT_STATUS,null);
                }
                do {
                    sleepFor(30);
                    secondsWaited+=30;
                    if (CURRENT_STATUS == STATUS_FINISHED || secondsWaited>=3600) {
                        stopReason = internetWasDisableTooLong;
                        CURRENT_STATUS = STATUS_FINISHED;
                        stopSelf();
                    }
                } while (CURRENT_STATUS == STATUS_PAUSED);
                System.out.println("Resumed after: "+secondsWaited+" seconds");

            }
        }
    }



    private String retrieveUserPage(String userId) {

        InputStream inputStream;
        String result = null;

        String urlProfile = com.fenvafen.instaapi.Constants.host("https://i.instagram.com/api/v1/users/#userID/info/");

        urlProfile = urlProfile.replace("#userID", userId);

        UserInfo userInfo = com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext());

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(urlProfile);

        httpGet.setHeader("origin", "https://www.instagram.com");
        httpGet.setHeader("referer", "https://www.instagram.com/");
        httpGet.setHeader("x-requested-with", "XMLHttpRequest");
        httpGet.setHeader("x-instagram-ajax", "1");
        httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded");
        httpGet.setHeader("x-csrftoken", userInfo.getToken());
        httpGet.setHeader("Cookie", userInfo.getCookie());

        try {
            checkCurrentStatus();
            HttpResponse httpResponse = httpClient.execute(httpGet);
            Log.d("Http Get Response:", httpResponse.toString());
            totalAnalyzedProfiles+=1;
            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    inputStream = httpResponse.getEntity().getContent();
                    result = convertInputStreamToString(inputStream);
                } else {
                    result = "error";
                    Log.d("Error HTTP get after: ",String.valueOf(totalAnalyzedProfiles)+" analyzed profiles!!!");
                }

            } else {
                result = "error";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }
        return result;
    }




    private String getPostsByTag(String after, String tagName) {

        InputStream inputStream;
        String result = null;
        tagName = tagName.toLowerCase();

        com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext());

        HttpClient httpClient = new DefaultHttpClient();

        String url = com.fenvafen.instaapi.Constants.host(com.fenvafen.instaapi.Constants.WEB_API_QUERY_TAGS_MAINURL).replace("#queryID",com.fenvafen.instaapi.Constants.WEB_QUERY_TAGS_ID).replace("#tag",tagName);
        if (after!=null) {
            url+= "&after=" + after;
        }
        HttpGet httpGet = new HttpGet(url);

        try {
            checkCurrentStatus();

            HttpResponse httpResponse = httpClient.execute(httpGet);
            Log.d("Http Post Tags:", httpResponse.toString());

            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    inputStream = httpResponse.getEntity().getContent();
                    result = convertInputStreamToString(inputStream);
                } else {
                    result = "error";
                }

            } else {
                result = "error";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }


    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        if (inputStream!=null) {
            inputStream.close();

        }

        return result;

    }

    String getUserMedia(String after, String userId) {

        InputStream inputStream;
        String result = null;

        UserInfo userInfo = com.fenvafen.instaapi.Constants.takeUserInfo(getApplicationContext());

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(urlMain);

        httpPost.setHeader("origin", "https://www.instagram.com");
        httpPost.setHeader("referer", "https://www.instagram.com/");
        httpPost.setHeader("x-requested-with", "XMLHttpRequest");
        httpPost.setHeader("x-instagram-ajax", "1");
        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        httpPost.setHeader("x-csrftoken", userInfo.getToken());
        httpPost.setHeader("Cookie", userInfo.getCookie());
        String query = "";
        if (after==null) {
            query = "q=ig_user(#userID) { media.first(100) #query_params }";
        } else {
            query = "q=ig_user(#userID) { media.after(#after, 100) #query_params }".replace("#after",after);
        }
        query = query.replace("#query_params", "{ count, nodes { id, code, caption, display_src, thumbnail_src, likes { count, nodes { user { id, profile_pic_url, username} }, viewer_has_liked, page_info}, comments.last(50) { count, nodes {id, created_at, text, user { id, profile_pic_url, username}, page_info} } }, page_info }");

        query = query.replace("#userID", userId);

        StringEntity se = null;
        try {
            se = new StringEntity(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpPost.setEntity(se);

        try {
            checkCurrentStatus();

            HttpResponse httpResponse = httpClient.execute(httpPost);
            Log.d("Http Post getMedia:", httpResponse.toString());

            if (httpResponse != null) {
                StatusLine statusLine = httpResponse.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    inputStream = httpResponse.getEntity().getContent();
                    result = convertInputStreamToString(inputStream);
                } else {
                    result = "error";
                }

            } else {
                result = "error";
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "error";
        } catch (IOException e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }


    public void sleepFor(int seconds) {

        try {
            Thread.sleep(seconds*1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void tryToStartTask() {

        if (tinyDB.getBoolean("isTaskDone") && CURRENT_STATUS != STATUS_FINISHED) {
            tinyDB.putBoolean("isTaskDone", false);
            startTask();
        } else {
            if (waitedInTotal<30) {
                waitedInTotal+=5;
                // waits on the main looper
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryToStartTask();
                    }
                }, 5*60*1000);
            } else {
                stopForeground(true);
                stopSelf();
            }
        }
    }

    void startTask() {
        tinyDB.putString("whichServiceIsActive","HashtagService");
        new MainTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    class MainTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            likesMadeCount = 0;
            totalAnalyzedProfiles = 0;
            CURRENT_STATUS = STATUS_RUNNING;
            currentLikedHistory = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... params) {

            for (int i = 0; i < hastags.length; i++) {
                Long startTime = System.currentTimeMillis();

                String result = getPostsByTag(null,hastags[i].substring(1));
                if (!result.equals("error")) {

                    currentHashtagDescr = currentHashtagText + hastags[i];
                    startForegroundAction(currentHashtagDescr);

                    alreadyLikedCount = 0;
                    JSONObject jsonObject = ConvertJSON.convertStringToJson(result);
                    ProcessPictures(jsonObject,i);
                    Long endTime = System.currentTimeMillis();

                    Long timeDone = (endTime - startTime)/1000;
                    System.out.println("Hashtag "+hastags[i].substring(1)+" finished in "+timeDone.toString()+" seconds");

                    if (CURRENT_STATUS == STATUS_FINISHED) {
                        i = 200;
                    }
                }
            }

            if (CURRENT_STATUS == STATUS_RUNNING) {
                startAnotherTask();
            } else {
                // A task already stopped keeps the reason it was stopped with.
                if (CURRENT_STATUS!=STATUS_PAUSED && stopReason == null) {
                    startForegroundAction(taskFinished);
                    System.out.println("Finished");
                    stopReason = taskFinished;
                    stopSelf();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

}
