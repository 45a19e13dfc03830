/*
 * Runs as a started service that counts likes across all of the account's timeline posts and
 * stores the results. On the start action it asks InstaConn for one page of media. A CountLikes
 * task parses that page on a worker thread and asks for the next page using the end cursor. After
 * the last page it writes a daily stat, hashtag rows and weekday and hour stats to the realm
 * controller, may register the user on the server, then stops itself. Totals and media nodes are
 * kept in service fields for the whole run. The "isTaskDone" flag in TinyDB lets only one run
 * start at a time.
 */
package com.fenvafen.instaprom.tasks;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvafen.instaapi.Constants;
import com.fenvafen.instaapi.InstaConn;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaapi.mapper.ConvertJSON;
import com.fenvafen.instaapi.models.UserInfo;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.api.ApiClient;
import com.fenvafen.instaprom.api.ApiInterface;
import com.fenvafen.instaprom.api.models.RegisterUserObj;
import com.fenvafen.instaprom.api.models.UserData;
import com.fenvafen.instaprom.api.models.UserRegister;
import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.models.Users;
import com.fenvafen.instaprom.realm.RealmController;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckLikesServiceTask extends Service {

    /**
     * Values stored in CURRENT_STATUS. That field starts at -1, meaning no start command has been
     * handled yet.
     */
    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_FINISHED = 1;

    /**
     * Taken from the start intent's "receiver" extra. onDestroy sends it 1 after a finished run
     * and 0 when it cleared the store.
     */
    ResultReceiver likesRefreshReceiver;

    /**
     * Read once in onCreate. While it is 0 and no run has finished, both the stop action and
     * onDestroy call clearAll.
     */
    private int followersCreatedAlready = 0;

    List<Users> updatedFollowersList = new ArrayList<>();
    List<Unfollowers> checkedUnfollowersList = new ArrayList<>();
    public int CURRENT_STATUS = -1;

    private int pagesAnalyzed = 0;


    private Handler handler;
    private UserInfo userInfo;

    private RealmController realmController;

    private TinyDB tinyDB;

    /**
     * Set to true only after the last page has been handled. It stops the stop and destroy paths
     * from clearing data of a completed run.
     */
    boolean isTaskFinished = false;

    /**
     * Grows by each post's like count on the worker thread as pages arrive. A new CountLikes is
     * made for every page, so the total must live here to add up across pages.
     */
    private int currentLikesCount = 0;
    /**
     * Highest like count of any single post seen. It caps implausible daily differences in
     * onPostExecute.
     */
    private int maxLikesCount = 0;
    /**
     * Stays null until an unregistered user's location is looked up. A non-null value is what
     * triggers registration at the end of a run.
     */
    private String countryCode;
    /**
     * Total likes saved on the first launch. It is written only then, so each later difference
     * counts likes gained since that first run.
     */
    private int oldLikesCount = 0;
    private boolean isFirstLaunch = false;
    private int lastFollowDifference;
    private int lastLikesDifference;
    private int waitedInTotal = 0;
    /**
     * Post nodes from every page of the run, kept so hashtags and weekday stats can be built after
     * the last page arrives.
     */
    private List<JSONObject> mediaNodes = new ArrayList<>();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped through intents, never bound.
        return null;
    }

    /**
     * The store is opened here, so a stop that reaches a new instance finds it. The followers
     * baseline that UnfollowersTask made is kept, as that task keeps it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        tinyDB = new TinyDB(getApplicationContext());
        realmController = RealmController.with(getApplication());
        followersCreatedAlready = tinyDB.getInt("followersCreatedAlready");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY can make the system restart the service with a null intent. This check
        // makes such a restart do nothing.
        if (intent != null) {
            if (intent.getAction().equals("com.fenvafen.instaprom.action.startforeground")) {
                CURRENT_STATUS = STATUS_RUNNING;
                likesRefreshReceiver = intent.getParcelableExtra("receiver");

                tinyDB = new TinyDB(getApplicationContext());

                userInfo = Constants.takeUserInfo(getApplicationContext());

                realmController = RealmController.with(getApplication());

                oldLikesCount = tinyDB.getInt("firstLaunchLikesCount");
                handler = new Handler();

                // A stored 0 marks the first start ever. Writing 1 right away means every later
                // run computes differences instead of a baseline.
                if(tinyDB.getInt("isFirstLaunch") == 0){
                    isFirstLaunch = true;
                    tinyDB.putInt("isFirstLaunch", 1);
                }else{
                    isFirstLaunch = false;
                }

                tryToStartTask();
            } else if (intent.getAction().equals("com.fenvafen.instaprom.action.stopforeground")) {
                // A stop that arrives before any run finished, and before the followers baseline
                // exists, clears the realm data so nothing half-built is left.
                if (followersCreatedAlready == 0 && !isTaskFinished) {
                    realmController.clearAll();
                }

                CURRENT_STATUS = STATUS_FINISHED;
                tinyDB.putBoolean("isTaskDone", true);
                stopForeground(true);
                stopSelf();
            }
        }

        // Asks the system to recreate the service if it is killed. The null intent that follows is
        // ignored above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Defaults to 1 and becomes 0 only when the store is cleared, so the receiver can tell a
        // clear from a normal finish.
        int resultCode = 1;

        if (followersCreatedAlready == 0 && !isTaskFinished) {
            resultCode = 0;
            realmController.clearAll();
        }

        // Resetting the flag here lets a later start run again even when this run ended early.
        tinyDB.putBoolean("isTaskDone", true);

        CURRENT_STATUS = STATUS_FINISHED;

        if(likesRefreshReceiver != null) {
            likesRefreshReceiver.send(resultCode, null);
        }

    }

    /**
     * Turns Calendar's Sunday=1 to Saturday=7 numbering into Monday=1 to Sunday=7. For example, 1
     * (Sunday) becomes 7 and 2 (Monday) becomes 1.
     */
    private int retrieveDayNumber(int dayNumber){
        if(dayNumber == 1){
            return 7;
        }else{
            return dayNumber - 1;
        }
    }

    /**
     * Uses Calendar numbering, where 1 is Sunday. A number outside 1 to 7 gives an empty name.
     */
    private String retrieveDayName(int dayNumber){
        String dayName = "";
        switch (dayNumber){
            case 1: dayName = getResources().getString(R.string.sunday); break;
            case 2: dayName = getResources().getString(R.string.monday); break;
            case 3: dayName = getResources().getString(R.string.tuesday); break;
            case 4: dayName = getResources().getString(R.string.wednesday); break;
            case 5: dayName = getResources().getString(R.string.thursday); break;
            case 6: dayName = getResources().getString(R.string.friday); break;
            case 7: dayName = getResources().getString(R.string.saturday); break;
        }
        return dayName;
    }

    /**
     * Empty or null captions add nothing.
     */
    private void retrieveHashtags(String caption,int likes, int comments){
        if(caption != null && caption.length() > 0){
            caption = caption.trim();
        }else{
            return;
        }

        // Line breaks become spaces, so a tag at the end of a line is cut at the space check
        // below.
        caption = caption.replace("\n"," ");

        // Puts a marker before each '#' so that splitting yields one piece per tag. For example,
        // "Nice day #sun #beach" splits into "Nice day ", "#sun " and "#beach", and the tags
        // "#sun" and "#beach" are kept.
        caption = caption.replace("#","<>#");
        String[] str = caption.split("<>");
        for (String hashTag : str) {
            if (hashTag.contains("#")) {
                String justHashTag;
                if (!hashTag.startsWith("#")) {
                    int startIndex = hashTag.lastIndexOf("#");
                    justHashTag = hashTag.substring(startIndex, hashTag.length());
                } else {
                    justHashTag = hashTag;
                }

                // Cuts a tag at the first space, so any text after the tag in the same piece is
                // dropped.
                if(justHashTag.contains(" ")){
                    int endIndex = justHashTag.indexOf(" ");
                    justHashTag = justHashTag.substring(0, endIndex );
                }

                // The stored tag keeps its leading '#'. Each occurrence is passed on, so a tag
                // used twice in a caption is added twice with the same likes and comments.
                HashTags tag = new HashTags(justHashTag, comments, likes);
                realmController.addNewTag(tag);
                System.out.println("Hashtag #"+justHashTag+" is added;");
            }
        }
    }

    /**
     * A null cursor requests the first media page. A cursor requests the page after it. The
     * listener hands each 200 response to a new CountLikes.
     */
    private void checkLikesChangeCount(String after){
        InstaConn connection = new InstaConn();
        connection.setInstaConnListener(new InstaConn.InstaConnListener() {
            @Override
            public void onTaskFinished(String response, int status) {
                // Only a 200 response continues the count; any other status ends the run.
                if(status == 200) {
                    JSONObject jsonObject = ConvertJSON.convertStringToJson(response);
                    CountLikes task = new CountLikes(jsonObject);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }else{
                    stopSelf();
                }

            }
        });

        if(after == null) {
            connection.getMedia(Constants.REQUEST_ID_GET_MEDIA, userInfo.getUserId(), null, getApplicationContext());
        }else{
            connection.getMedia(Constants.REQUEST_ID_GET_MEDIA, userInfo.getUserId(), after, getApplicationContext());
        }
    }

    /**
     * Local date as yyyy-MM-dd. It is the key for the day's DailyStat and for the followers
     * lookup.
     */
    public String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Yesterday's local date in the same format. It is saved as "lastDate" on the first launch.
     */
    private String getTheDayBefore(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH,-1);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }
    private String getLastDate(){
        String date = tinyDB.getString("lastDate");
        if(date.length() > 0){
            return date;
        }else{
            return "";
        }
    }

    public String getCurrentDateAndTime(){
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR,24);
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }


    /**
     * The "isTaskDone" flag works as a run lock. It is set to false while pages are fetched, so a
     * second start during a run stops at once instead of counting twice.
     */
    private void tryToStartTask() {
        if(tinyDB.getBoolean("isTaskDone")){
            tinyDB.putBoolean("isTaskDone", false);
            // The total is reset because it only ever grows during paging.
            currentLikesCount = 0;
            checkLikesChangeCount(null);
        }else{
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Called from doInBackground, so the blocking lookup runs off the main thread. A failed lookup
     * falls back to the device locale's country code. A success gives "country:city" from the JSON
     * reply.
     */
    private String retrieveLocation(){
        String country;
        String geoData = tryToGetCurrentLocation();

        if(geoData == null){
            country = Locale.getDefault().getCountry();
            return country;
        }else if(geoData.equals("error")){
            country = Locale.getDefault().getCountry();
            return country;
        }else{
            JSONObject json = ConvertJSON.convertStringToJson(geoData);
            country = json.optString("country");
            String city = json.optString("city");
            return country+":"+city;
        }
    }

    /**
     * Posts the account with this run's likes total and country. A 201 marks the user registered,
     * so later runs skip both the location lookup and this post.
     */
    private void registerUserInServer(){
        // Stays 0 if the package info cannot be read.
        int appVersion = 0;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The numeric user id fills the first two UserRegister arguments.
        long userId = Long.parseLong(userInfo.getUserId());
        UserData userData = new UserData();
        userData.setData(new UserRegister(userId, userId, userInfo.getUserName(), userInfo.getFollowers(), userInfo.getFollowing(),
                currentLikesCount, countryCode, Locale.getDefault().getLanguage(), userInfo.getUserPicture(), appVersion));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegisterUserObj> addAccount = apiService.addAccount(userData);
        addAccount.enqueue(new Callback<RegisterUserObj>() {
            @Override
            public void onResponse(Call<RegisterUserObj> call, Response<RegisterUserObj> response) {
                if (response.code() == 201) {
                    tinyDB.putBoolean("userRegisteredInServer", true);
                }
            }

            @Override
            public void onFailure(Call<RegisterUserObj> call, Throwable t) {
                System.out.println("Couldn't register user on server. Reason: " + t.getMessage());
            }
        });
    }

    /**
     * Makes a blocking GET for location data. It returns the body on status 200, and "error" for
     * any other status or an exception.
     */
    private String tryToGetCurrentLocation(){
        HttpClient httpclient = new DefaultHttpClient();

        HttpResponse response;
        String responseString = null;
        String requestUrl = Constants.host("http://ip-api.com/json");
        HttpGet request = new HttpGet(requestUrl);
        try {
            response = httpclient.execute(request);
            Log.d("Http GET Location:",response.toString());
            if(response != null) {
                StatusLine statusLine = response.getStatusLine();
                if (statusLine.getStatusCode() == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    responseString = convertInputStreamToString(inputStream);
                } else {
                    responseString = "error";
                }
            }else{
                responseString = "error";
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            responseString = "error";
        } catch (IOException e) {
            e.printStackTrace();
            responseString = "error";
        }
        return responseString;
    }

    /**
     * Lines are joined with no separator, so the line breaks in the reply are dropped. That is
     * harmless for the JSON body parsed here.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        if(inputStream != null)
            inputStream.close();

        return result;

    }

    /**
     * Handles one fetched page. The constructor keeps the parsed response, doInBackground adds up
     * the likes, and onPostExecute either asks for the next page or finishes the run.
     */
    private class CountLikes extends AsyncTask<Void, Void, Void>{

        private JSONObject jsonObject;
        /**
         * Stays false when the response is null or cannot be parsed, so such a page ends the run
         * with the counts gathered so far.
         */
        boolean hasNextPage = false;
        String maxId = "";
        boolean isRegistered = false;

        public CountLikes(JSONObject jsonObject){
            this.jsonObject = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the main thread before the background step, so the location lookup happens
            // only for users not yet registered.
            isRegistered = tinyDB.getBoolean("userRegisteredInServer");
        }

        @Override
        protected Void doInBackground(Void... params) {
            if(jsonObject != null){
                try {
                    // Expects the path data.user.edge_owner_to_timeline_media. A missing key
                    // throws JSONException, which is caught below and leaves hasNextPage false.
                    JSONObject edge = jsonObject.getJSONObject("data").getJSONObject("user").getJSONObject("edge_owner_to_timeline_media");
                    JSONArray nodeArray = edge.getJSONArray("edges");
                    hasNextPage = edge.getJSONObject("page_info").optBoolean("has_next_page");
                    maxId = edge.getJSONObject("page_info").optString("end_cursor");
                    if(nodeArray != null){
                        for (int i = 0; i < nodeArray.length(); i++){
                            JSONObject objectNode = nodeArray.getJSONObject(i).getJSONObject("node");
                            int photoLikesCount = objectNode.getJSONObject("edge_liked_by").optInt("count");
                            currentLikesCount += photoLikesCount;
                            if(photoLikesCount > maxLikesCount){
                                maxLikesCount = photoLikesCount;
                            }
                            mediaNodes.add(objectNode);
                        }
                    }
                    // Once countryCode is set it stays set, so the lookup runs at most once per
                    // run even over many pages.
                    if(!isRegistered && countryCode == null) {
                        countryCode = retrieveLocation();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Each page starts a new request with this page's end cursor. The likes total, the
            // maximum and the mediaNodes list live on the service, so they keep adding up across
            // pages.
            if(hasNextPage){
                checkLikesChangeCount(maxId);
            }else{
                // The first launch only records a zero stat for today and the likes baseline.
                // Hashtag and weekday stats are built only on later runs.
                if(isFirstLaunch){
                    realmController.addNewDayStat(new DailyStat(getCurrentDate(),0,0));
                    tinyDB.putString("lastDate",getTheDayBefore());
                    tinyDB.putInt("firstLaunchLikesCount",currentLikesCount);
                }else{
                    // Example: a baseline of 1000 and a current total of 1150 give 150. A drop,
                    // such as from deleted posts, is clamped to 0.
                    int diff = currentLikesCount - oldLikesCount;
                    if(diff < 0){
                        diff = 0;
                    }
                    // A jump over twice the best single post is treated as bogus and set to 0 when
                    // that post has more than 100 likes. For example, a max of 120 and a diff of
                    // 300 gives 0, because 300 is more than 240.
                    if(diff > maxLikesCount*2 && maxLikesCount > 100) diff = 0;

                    lastLikesDifference = tinyDB.getInt("lastLikeChange");

                    String currentDate = getCurrentDate();
                    // Today's followers figure is stored next to the likes difference in the same
                    // DailyStat.
                    int followers = realmController.getFollowersForDate(currentDate);

                    realmController.addNewDayStat(new DailyStat(currentDate,diff,followers));

                    tinyDB.putInt("lastLikeDifference", diff);

                    List<DailyStat> likesList = realmController.getAllStats();
                    int likeChange = 0;
                    if(likesList.size() > 1){
                        // Difference between the likes of the last two entries returned by
                        // getAllStats. With only one entry, its own likes are used.
                        likeChange = likesList.get(likesList.size()-1).getLikes() - likesList.get(likesList.size()-2).getLikes();
                    }else if(likesList.size() == 1){
                        likeChange = likesList.get(likesList.size()-1).getLikes();
                    }

                    tinyDB.putInt("lastLikeChange", likeChange);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.add(Calendar.HOUR, 24);

                    // The next update time is saved in epoch milliseconds, 24 hours from now.
                    tinyDB.putLong("futureUpdateDate", calendar.getTime().getTime());

                    Calendar cal = Calendar.getInstance();
                    // 12-hour time with AM/PM by default. A device whose display language name
                    // contains "русский" gets 24-hour "HH:mm" instead.
                    SimpleDateFormat simpleDateformat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                    if(Locale.getDefault().getDisplayLanguage().toLowerCase().contains("русский")){
                        simpleDateformat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                    }
                    // Hour only, as a bucket for the stats. For example, a post at 14:37 gives
                    // "14".
                    SimpleDateFormat simpleDateformatNoMinutes = new SimpleDateFormat("HH", Locale.ENGLISH);

                    // This list holds the nodes of every page of this run.
                    for (JSONObject objectNode: mediaNodes){
                        long takenAt = objectNode.optLong("taken_at_timestamp");
                        // The timestamp is in seconds and Date and Calendar need milliseconds,
                        // hence the factor of 1000.
                        takenAt = takenAt * 1000;
                        int photoLikesCount = 0;
                        try {
                            // Likes are read before the caption. A post with no caption throws
                            // inside this block, which skips its hashtags, but its likes still
                            // reach the weekday stats below.
                            photoLikesCount = objectNode.getJSONObject("edge_liked_by").optInt("count");
                            int commentsCount = objectNode.getJSONObject("edge_media_to_comment").optInt("count");

                            String caption = objectNode.getJSONObject("edge_media_to_caption").getJSONArray("edges").getJSONObject(0).getJSONObject("node").optString("text");

                            retrieveHashtags(caption,photoLikesCount, commentsCount);
                        } catch (JSONException | NullPointerException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }

                        // One Calendar is reused and reset for each post, so the weekday always
                        // comes from this post's time.
                        cal.setTimeInMillis(takenAt);
                        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                        Date date = new Date(takenAt);

                        String time = simpleDateformat.format(date);
                        String timeRounded = simpleDateformatNoMinutes.format(date);

                        String dayName = retrieveDayName(dayOfWeek);
                        int dayNum = retrieveDayNumber(dayOfWeek);

                        realmController.addStatsForDay(dayNum,dayName,photoLikesCount,time,timeRounded);
                    }
                }

                // The country is looked up only while the user is not registered on the server.
                if(countryCode != null){
                    registerUserInServer();
                }

                 // Clearing the lock lets the next start run. isTaskFinished then keeps onDestroy
                 // from clearing the store, so it reports 1.
                 tinyDB.putBoolean("isTaskDone", true);

                isTaskFinished = true;
                stopSelf();
            }
        }
    }
}
