/*
 * Declares the backend calls as a Retrofit interface, to be built from ApiClient's Retrofit; each
 * method returns a Call that runs only when executed or enqueued. Most replies come back as a raw
 * ResponseBody, while addAccount's reply is converted into RegisterUserObj. Request bodies are the
 * *Data wrappers, which nest the payload under a "data" key.
 */
package com.fenvafen.instaprom.api;

import android.support.annotation.Nullable;

import com.fenvafen.instaprom.api.models.RegisterUserObj;
import com.fenvafen.instaprom.api.models.StatHistoryData;
import com.fenvafen.instaprom.api.models.TaskData;
import com.fenvafen.instaprom.api.models.UserData;
import com.fenvafen.instaprom.api.models.UserUnsubscribedData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("afterlogin/{id}")
    @Headers("Content-Type: application/json")
    Call<ResponseBody> afterLogin(@Path("id") String id, @Query("app_version") String version);

    @POST("user_unsubscribed")
    Call<ResponseBody> userUnsubscribed(@Body final UserUnsubscribedData userUnsubscribed);

    @Headers("Content-Type: application/json")
    @POST("post_task_history")
    Call<ResponseBody> postTaskHistory(@Body final TaskData body, @Query("action") int action, @Query("userid") long primaryId, @Query("session_id") @Nullable String sessionId);

    @Headers("Content-Type: application/json")
    @POST("post_stat_history")
    Call<ResponseBody> postStatHistory(@Body final StatHistoryData body);

    @Headers("Content-Type: application/json")
    @POST("post_user")
    Call<RegisterUserObj> addAccount(@Body final UserData body);
}
