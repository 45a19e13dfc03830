/*
 * Keeps one process-wide Realm handle, opened through the default configuration, and routes every
 * read and write of the app's stored models through it. The first with() call creates the instance
 * and later calls return the same one, whatever argument they pass, so the Application parameter
 * has no effect on the result. Reads return live Realm query results or sets built from them. Each
 * write runs in its own short transaction. Several methods merge new data with stored rows, such
 * as tag counts summed by name and per-day likes kept at their highest value.
 */
package com.fenvafen.instaprom.realm;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.fenvafen.instaprom.models.DailyStat;
import com.fenvafen.instaprom.models.DaysOfWeek;
import com.fenvafen.instaprom.models.HashTags;
import com.fenvafen.instaprom.models.LikedHistory;
import com.fenvafen.instaprom.models.SearchNextPages;
import com.fenvafen.instaprom.models.UnfollowLikeHistory;
import com.fenvafen.instaprom.models.Unfollowers;
import com.fenvafen.instaprom.models.Users;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.HashSet;
import java.util.List;

// shared singleton wrapper around the default Realm instance
public class RealmController {

    /**
     * Stays null until some with() call runs, which getInstance() relies on.
     */
    private static RealmController instance;
    /**
     * Opened on the thread of the first with() call, and Realm only lets an instance and its
     * objects be used on the thread that opened it, so every caller must run there.
     */
    private final Realm realm;

    public RealmController(Application application) {
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with(Fragment fragment) {
        if (instance == null) {
            instance = new RealmController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static RealmController with(Activity activity) {

        if (instance == null) {
            instance = new RealmController(activity.getApplication());
        }
        return instance;
    }

    public static RealmController with(Application application) {
        if (instance == null) {
            instance = new RealmController(application);
        }
        return instance;
    }

    /**
     * Returns null if no with() overload has run yet.
     */
    public static RealmController getInstance() {
        return instance;
    }

    public Realm getRealm() {
        return realm;
    }

    /**
     * Blocks the calling thread until another thread commits a change to this Realm.
     */
    public void refresh() {
        realm.waitForChange();
    }

    /**
     * Removes only Users rows; every other model table is left as is.
     */
    public void clearAll() {

        realm.beginTransaction();
        realm.delete(Users.class);
        realm.commitTransaction();
    }

    public List<Users> getAllUsers() {
        return realm.where(Users.class).findAll();
    }

    public List<Unfollowers> getAllBlacklisted() {
        return realm.where(Unfollowers.class).findAll();
    }

    /**
     * Copies user ids into a plain set so callers get hash lookups detached from the live results;
     * repeated ids collapse into one entry.
     */
    public HashSet<String> getAllBlacklistedSet() {
        HashSet<String> blackListSet = new HashSet<>();
        RealmResults<Unfollowers> unfollowers = realm.where(Unfollowers.class).findAll();
        for (Unfollowers blacklist : unfollowers) {
            blackListSet.add(blacklist.getUserId());
        }
        return blackListSet;
    }

    public HashSet<String> getAllLikedMedias() {
        HashSet<String> allLikedMedias = new HashSet<>();
        RealmResults<LikedHistory> likedHistories = realm.where(LikedHistory.class).findAll();
        for (LikedHistory likedHistory : likedHistories) {
            allLikedMedias.add(likedHistory.getMediaId());
        }
        return allLikedMedias;
    }

    public List<LikedHistory> getWholeLikedHistory() {
        return realm.where(LikedHistory.class).findAll();
    }

    /**
     * Matches on the "id" field, while addIfFollowerDoesNotExists checks "userId"; null when
     * nothing matches.
     */
    public Users getUser(String id) {
        return realm.where(Users.class).equalTo("id", id).findFirst();
    }

    public RealmResults<Users> queryedUsers(String userId) {
        // Substring match, so "ab" also returns users whose userId is "xabc".
        return realm.where(Users.class).contains("userId", userId).findAll();
    }

    public boolean hasAlreadyLiked(String mediaId) {
        return realm.where(LikedHistory.class).equalTo("mediaId", mediaId).findFirst() != null;
    }

    public boolean isUserInBlacklist(String userId) {
        return realm.where(Unfollowers.class).equalTo("userId", userId).findFirst() != null;
    }

    /**
     * Deletes only the first matching row, and the transaction is still committed when no row
     * matches.
     */
    public void deleteFromBlacklist(String userId) {
        realm.beginTransaction();
        Unfollowers blacklisted = realm.where(Unfollowers.class).equalTo("userId", userId).findFirst();
        if (blacklisted != null) {
            blacklisted.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    /**
     * The managed copy returned by copyToRealmOrUpdate is discarded; callers keep their unmanaged
     * object.
     */
    public void updateUnfollowersCheck(Unfollowers unfollowers) {
        getRealm().beginTransaction();
        getRealm().copyToRealmOrUpdate(unfollowers);
        getRealm().commitTransaction();
    }

    public void updateNextPageId(SearchNextPages searchNextPages) {
        getRealm().beginTransaction();
        getRealm().copyToRealmOrUpdate(searchNextPages);
        getRealm().commitTransaction();
    }

    public void addNewUnfollower(Unfollowers unfollowers) {
        getRealm().beginTransaction();
        getRealm().insertOrUpdate(unfollowers);
        getRealm().commitTransaction();
    }

    public List<Unfollowers> getAllUnfollowers() {
        return realm.where(Unfollowers.class).findAll();
    }

    public List<HashTags> getAllTags() {
        // Orders by likes, highest first, and breaks ties by comment count, highest first.
        return realm.where(HashTags.class).findAllSorted("likesCount", Sort.DESCENDING, "commentsCount", Sort.DESCENDING);
    }

    public void deleteAllTags() {
        realm.beginTransaction();
        realm.delete(HashTags.class);
        realm.commitTransaction();
    }

    public void addNewTag(HashTags hashTags) {
        // read existing values for this tag from database
        HashTags hashTagsOld = getRealm().where(HashTags.class).equalTo("name", hashTags.getName()).findFirst();
        // An existing tag has its counts summed, e.g. stored 10 likes and 3 comments plus incoming
        // 5 and 2 gives 15 and 5.
        if (hashTagsOld != null) {
            int newLikesCount = hashTagsOld.getLikesCount() + hashTags.getLikesCount();
            int newCommentsCount = hashTagsOld.getCommentsCount() + hashTags.getCommentsCount();
            // update old record
            getRealm().beginTransaction();
            hashTagsOld.setLikesCount(newLikesCount);
            hashTagsOld.setCommentsCount(newCommentsCount);
            getRealm().commitTransaction();
        } else {
            getRealm().beginTransaction();
            getRealm().insertOrUpdate(hashTags);
            getRealm().commitTransaction();
        }
    }

    public void deleteAllTables() {
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    public List<DailyStat> getAllStats() {
        return realm.where(DailyStat.class).findAll();
    }

    public List<DailyStat> getAllStatsForThisMonth(String currentDatePrefix) {
        // contains matches the string anywhere in the date, not only at its start.
        return realm.where(DailyStat.class).contains("date", currentDatePrefix).findAll();
    }

    public DailyStat getStatsForDate(String date) {
        return realm.where(DailyStat.class).equalTo("date", date).findFirst();
    }

    public void addNewLikeAction(LikedHistory likedHistory) {
        getRealm().beginTransaction();
        getRealm().insertOrUpdate(likedHistory);
        getRealm().commitTransaction();
    }

    public void addNewDayStat(DailyStat dailyStat) {
        getRealm().beginTransaction();
        getRealm().insertOrUpdate(dailyStat);
        getRealm().commitTransaction();
    }

    public void addNewUnfollowerLikedPicture(String thumbnail_src, String userId, String currentTimestamp) {
        UnfollowLikeHistory unfollowLikeHistory = new UnfollowLikeHistory();
        unfollowLikeHistory.setUserId(userId);
        unfollowLikeHistory.setTimestamp(currentTimestamp);
        unfollowLikeHistory.setPicUrl(thumbnail_src);
        getRealm().beginTransaction();
        getRealm().insertOrUpdate(unfollowLikeHistory);
        getRealm().commitTransaction();
    }

    public List<LikedHistory> getCurrentSessionLikedHistory(int currentSession) {
        return realm.where(LikedHistory.class).equalTo("sessionId", currentSession).findAll();
    }

    public void addIfFollowerDoesNotExists(Users user) {
        // Inserts only when no row has this userId, so an existing user is never overwritten here.
        if (getRealm().where(Users.class).equalTo("userId", user.getUserId()).findFirst() == null) {
            getRealm().beginTransaction();
            getRealm().insertOrUpdate(user);
            getRealm().commitTransaction();
        }
    }

    public void addStatsForDay(int dayNum, String dayName, int newLikesCount, String time, String timeRounded) {
        // A day with no stored row counts as 0, so any positive count gets written.
        int oldLikesCount = getExistingLikesForDay(dayName);
        // Keeps the highest count per day name: stored 40 with new 35 is skipped, while new 50
        // replaces it.
        if (oldLikesCount < newLikesCount) {
            realm.beginTransaction();
            realm.insertOrUpdate(new DaysOfWeek(dayNum, dayName, time, timeRounded, newLikesCount));
            realm.commitTransaction();
        }
    }

    public void addDayForStats(DaysOfWeek daysOfWeek) {
        realm.beginTransaction();
        realm.insertOrUpdate(daysOfWeek);
        realm.commitTransaction();
    }

    public List<DaysOfWeek> getStatsForAllDays() {
        // Sorted by id ascending, the dayNum passed to addStatsForDay.
        return getRealm().where(DaysOfWeek.class).findAllSorted("id");
    }

    public int getExistingLikesForDay(String dayName) {
        int res = 0;
        DaysOfWeek daysOfWeek = getRealm().where(DaysOfWeek.class).equalTo("name", dayName).findFirst();
        if (daysOfWeek != null) {
            res = daysOfWeek.getLikesCount();
        }
        return res;
    }

    public String getExistingNextPageId(String hashtagOrUserId) {
        // Stays null when no paging position is stored for this tag or account.
        String res = null;
        SearchNextPages searchNextPages = getRealm().where(SearchNextPages.class).equalTo("tagOrAccount", hashtagOrUserId).findFirst();
        if (searchNextPages != null) {
            res = searchNextPages.getMaxId();
        }
        return res;
    }

    public int getLikesForDate(String currentDate) {
        // A missing row and a stored 0 both yield 0, so callers cannot tell them apart.
        int result = 0;
        DailyStat dailyStat = realm.where(DailyStat.class).equalTo("date", currentDate).findFirst();
        if (dailyStat != null) {
            result = dailyStat.getLikes();
        }
        return result;
    }

    public int getFollowersForDate(String currentDate) {
        int result = 0;
        DailyStat dailyStat = realm.where(DailyStat.class).equalTo("date", currentDate).findFirst();
        if (dailyStat != null) {
            result = dailyStat.getFollowers();
        }
        return result;
    }
}
