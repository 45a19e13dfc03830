/*
 * Builds the Retrofit instance for the backend, with the base URL taken from Constants.host
 * applied to BASE_URL and Gson converting bodies. getClient creates one lazily and returns it on
 * later calls. getClientWithLongerTimeout always builds a new one with 10-second read and connect
 * limits and stores it in the same field, so later getClient calls return that instance.
 */
package com.fenvafen.instaprom.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static final String BASE_URL = "https://api.backend.example/app-android/v1/";
    /**
     * Shared by both methods; whichever ran last decides what getClient returns.
     */
    private static Retrofit retrofit = null;


    public static Retrofit getClient() {
        if (retrofit==null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(com.fenvafen.instaapi.Constants.host(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getClientWithLongerTimeout(){
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(10, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(com.fenvafen.instaapi.Constants.host(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        return retrofit;
    }

}
