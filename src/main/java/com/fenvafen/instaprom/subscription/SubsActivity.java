/*
 * Ties billing to the app's TinyDB flags: onCreate starts billing setup, and a successful setup
 * queries owned items. The query writes the subscription flag and the prices. The three purchase
 * buttons go through launchPurchase, which does nothing until setup has succeeded. A verified
 * purchase runs the same query again instead of setting the flag directly, so the flag always
 * comes from the inventory.
 */
package com.fenvafen.instaprom.subscription;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.MainActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Home screen after login. It hosts FragmentMain as MainActivity does and keeps the
 * subscription state: "isSubsribedToApp" is written only from what billing reports as owned, at
 * start and after a purchase, together with the list prices that SubsDialog shows.
 */
public class SubsActivity extends MainActivity {

    /**
     * Every SKU checked for ownership, the old one included, although no button here buys it.
     */
    private static final List<String> SKUS = Arrays.asList(Constants.SKU_SUBSCRIPTION_WEEK,
            Constants.SKU_SUBSCRIPTION_MONTH, Constants.SKU_SUBSCRIPTION_QUARTER, Constants.SKU_SUBSCRIPTION_OLD);

    private BillingHelper billingHelper;
    /**
     * Set only by a successful setup; after a failed setup it stays false and the purchase buttons
     * do nothing.
     */
    private boolean isBillingReady = false;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setup starts, since the billing callbacks write to it.
        tinyDB = new TinyDB(this);

        billingHelper = new BillingHelper(this);
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(int response) {
                if (response == BillingHelper.RESPONSE_OK) {
                    isBillingReady = true;
                    // The query runs only after setup reports OK.
                    queryOwnedPurchases();
                } else if (AppConfig.DEBUG) {
                    Log.d(Constants.LOG_IAB, "Billing setup failed: " + response);
                }
            }
        });
    }

    /**
     * The root of the screen, which SubsDialog blurs for its background.
     */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    public void onSubscribeButtonClickedWeekly() {
        launchPurchase(Constants.SKU_SUBSCRIPTION_WEEK);
    }

    public void onSubscribeButtonClickedMonthly() {
        launchPurchase(Constants.SKU_SUBSCRIPTION_MONTH);
    }

    public void onSubscribeButtonClickedQuarterly() {
        launchPurchase(Constants.SKU_SUBSCRIPTION_QUARTER);
    }

    /**
     * Any owned subscription, the old weekly one included, counts as subscribed.
     */
    private void queryOwnedPurchases() {
        billingHelper.queryInventory(SKUS, new BillingHelper.OnInventoryFinishedListener() {
            @Override
            public void onInventoryFinished(int response, BillingHelper.Inventory inventory) {
                // A failed query leaves the stored flag and prices as they were, so an error does
                // not drop a subscriber.
                if (response != BillingHelper.RESPONSE_OK) {
                    if (AppConfig.DEBUG) {
                        Log.d(Constants.LOG_IAB, "Inventory query failed: " + response);
                    }
                    return;
                }
                boolean isSubscribed = false;
                // Owning any one SKU is enough; for example, owning only the old SKU still gives
                // true.
                for (String sku : SKUS) {
                    if (inventory.hasPurchase(sku)) {
                        isSubscribed = true;
                    }
                }
                // Written on every successful query, so a subscription no longer owned turns the
                // flag back to false.
                tinyDB.putBoolean("isSubsribedToApp", isSubscribed);
                tinyDB.putDouble("priceWeekly", inventory.getPrice(Constants.SKU_SUBSCRIPTION_WEEK));
                tinyDB.putDouble("priceMonthly", inventory.getPrice(Constants.SKU_SUBSCRIPTION_MONTH));
                tinyDB.putDouble("priceQuarterly", inventory.getPrice(Constants.SKU_SUBSCRIPTION_QUARTER));
                tinyDB.putString("currencySymbol", inventory.getCurrencySymbol());
            }
        });
    }

    /**
     * The account id goes with the purchase as its payload and must come back unchanged.
     */
    private void launchPurchase(String sku) {
        if (!isBillingReady) {
            return;
        }
        // The user id is read once; the listener below compares the returned payload with this
        // same value.
        final String payload = com.fenvafen.instaapi.Constants.takeUserInfo(this).getUserId();
        billingHelper.launchPurchaseFlow(this, sku, Constants.RC_PURCHASE_REQUEST,
                new BillingHelper.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(int response, String sku, String developerPayload) {
                        if (response != BillingHelper.RESPONSE_OK) {
                            onPurchaseFailed(Constants.IAB_PURCHASE_FAILED, sku);
                        } else if (!payload.equals(developerPayload)) {
                            // A mismatched payload counts as a failure, and this path does not
                            // query the inventory again.
                            onPurchaseFailed(Constants.IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM, sku);
                        } else {
                            // The inventory is queried again rather than the callback being
                            // trusted, so the flag and prices reflect what billing lists as owned.
                            queryOwnedPurchases();
                        }
                    }
                }, payload);
    }

    private void onPurchaseFailed(int code, String sku) {
        // Failures are only logged, and only when AppConfig.DEBUG is set.
        if (AppConfig.DEBUG) {
            Log.d(Constants.LOG_IAB, "Purchase of " + sku + " failed: " + code);
        }
    }
}
