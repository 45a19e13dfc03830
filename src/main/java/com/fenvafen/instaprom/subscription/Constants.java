/*
 * Holds the billing request code, the subscription product IDs, two failure result codes and a log
 * tag as compile-time constants.
 */
package com.fenvafen.instaprom.subscription;

public class Constants {
    /**
     * A purchase result is matched to its request by comparing against this code.
     */
    public static final int RC_PURCHASE_REQUEST = 10001;
    public static final String SKU_SUBSCRIPTION_WEEK = "com.fenvafen.instabot.weekly.notrial";
    public static final String SKU_SUBSCRIPTION_QUARTER = "com.fenvafen.instabot.quarterly";
    public static final String SKU_SUBSCRIPTION_MONTH = "com.fenvafen.instabot.monthly";
    public static final String SKU_SUBSCRIPTION_OLD = "com.fenvafen.instabot.weekly";
    /**
     * These failure codes share their numeric range with the request code, so each must be
     * compared only within its own context.
     */
    public static final int IAB_PURCHASE_FAILED = 101;
    public static final int IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM = 102;
    public static final String LOG_IAB = "InstaBot Pro";
}
