/*
 * Keeps every paid SKU as a boolean flag in one private SharedPreferences file:
 * recordPurchaseForTest writes it with a synchronous commit, and queryInventory and
 * launchPurchaseFlow read it, so a purchase recorded beforehand is always seen by both.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play billing, which this build does not have. It answers as a store where
 * nothing has been paid: no subscription is owned and every purchase flow ends with
 * RESPONSE_USER_CANCELED. Only recordPurchaseForTest, meant for tests alone, marks a SKU as paid;
 * after that the SKU shows as owned and its purchase flow answers RESPONSE_OK. Prices are fixed
 * list prices in US dollars. Every answer is given at once, on the caller's thread.
 */
public class BillingHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;

    private static final String PREFS_NAME = "billing_stand_in_purchases";
    private static final Map<String, Double> LIST_PRICES = new HashMap<>();

    static {
        LIST_PRICES.put("com.fenvafen.instabot.weekly.notrial", 1.99);
        LIST_PRICES.put("com.fenvafen.instabot.weekly", 1.99);
        LIST_PRICES.put("com.fenvafen.instabot.monthly", 4.99);
        LIST_PRICES.put("com.fenvafen.instabot.quarterly", 9.99);
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(int response);
    }

    public interface OnInventoryFinishedListener {
        void onInventoryFinished(int response, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(int response, String sku, String developerPayload);
    }

    /**
     * The owned SKUs and the prices of the SKUs that were asked about.
     */
    public static class Inventory {
        private final Set<String> ownedSkus = new HashSet<>();
        private final Map<String, Double> prices = new HashMap<>();

        public boolean hasPurchase(String sku) {
            return ownedSkus.contains(sku);
        }

        /**
         * 0 for a SKU the store does not sell.
         */
        public double getPrice(String sku) {
            Double price = prices.get(sku);
            return price != null ? price : 0;
        }

        public String getCurrencySymbol() {
            return "$";
        }
    }

    private final SharedPreferences purchases;

    public BillingHelper(Context context) {
        purchases = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(RESPONSE_OK);
    }

    public void queryInventory(List<String> skus, OnInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String sku : skus) {
            if (LIST_PRICES.containsKey(sku)) {
                inventory.prices.put(sku, LIST_PRICES.get(sku));
            }
            if (purchases.getBoolean(sku, false)) {
                inventory.ownedSkus.add(sku);
            }
        }
        listener.onInventoryFinished(RESPONSE_OK, inventory);
    }

    /**
     * The real store would show its purchase screen and answer through the activity's result for
     * requestCode; this stand-in answers at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String developerPayload) {
        int response = purchases.getBoolean(sku, false) ? RESPONSE_OK : RESPONSE_USER_CANCELED;
        listener.onPurchaseFinished(response, sku, developerPayload);
    }

    /**
     * For tests only: records that the SKU was paid for on this device.
     */
    public static void recordPurchaseForTest(Context context, String sku) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }
}
