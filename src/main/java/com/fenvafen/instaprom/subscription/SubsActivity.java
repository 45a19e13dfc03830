package com.fenvafen.instaprom.subscription;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.BillingHelper;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.fenvafen.instaapi.TinyDB;
import com.fenvafen.instaprom.R;
import com.fenvafen.instaprom.fragments.FragmentMain;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;

/**
 * Home screen after login. It hosts FragmentMain like MainActivity does and keeps the
 * subscription state: "isSubsribedToApp" is written only from what billing reports as owned, at
 * start and after a purchase, together with the list prices that SubsDialog shows.
 */
public class SubsActivity extends AppCompatActivity {

    private static final List<String> SKUS = Arrays.asList(Constants.SKU_SUBSCRIPTION_WEEK,
            Constants.SKU_SUBSCRIPTION_MONTH, Constants.SKU_SUBSCRIPTION_QUARTER, Constants.SKU_SUBSCRIPTION_OLD);

    private View contentView;
    private BillingHelper billingHelper;
    private boolean isBillingReady = false;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric fabric = new Fabric.Builder(this)
                .kits(new Answers())
                .debuggable(true)
                .build();
        Fabric.with(fabric);

        Fabric.with(this, new Crashlytics());

        contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(contentView);

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );

        tinyDB = new TinyDB(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment;
        if (getFragmentManager().findFragmentByTag("FragmentMain") != null) {
            fragment = getFragmentManager().findFragmentByTag("FragmentMain");
        } else {
            fragment = new FragmentMain();
        }
        ft.replace(R.id.main, fragment, "FragmentMain");
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.commit();

        billingHelper = new BillingHelper(this);
        billingHelper.startSetup(new BillingHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(int response) {
                if (response == BillingHelper.RESPONSE_OK) {
                    isBillingReady = true;
                    queryOwnedPurchases();
                } else if (AppConfig.DEBUG) {
                    Log.d(Constants.LOG_IAB, "Billing setup failed: " + response);
                }
            }
        });
    }

    public void changeFragment(Fragment fragment, String tag) {
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.main, fragment, tag);
            ft.addToBackStack(null);
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * The root of the screen, which SubsDialog blurs for its background.
     */
    public View getContentView() {
        return contentView;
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
                if (response != BillingHelper.RESPONSE_OK) {
                    if (AppConfig.DEBUG) {
                        Log.d(Constants.LOG_IAB, "Inventory query failed: " + response);
                    }
                    return;
                }
                boolean isSubscribed = false;
                for (String sku : SKUS) {
                    if (inventory.hasPurchase(sku)) {
                        isSubscribed = true;
                    }
                }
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
        final String payload = com.fenvafen.instaapi.Constants.takeUserInfo(this).getUserId();
        billingHelper.launchPurchaseFlow(this, sku, Constants.RC_PURCHASE_REQUEST,
                new BillingHelper.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(int response, String sku, String developerPayload) {
                        if (response != BillingHelper.RESPONSE_OK) {
                            onPurchaseFailed(Constants.IAB_PURCHASE_FAILED, sku);
                        } else if (!payload.equals(developerPayload)) {
                            onPurchaseFailed(Constants.IAB_PURCHASE_FAILED_PAYLOAD_PROBLEM, sku);
                        } else {
                            queryOwnedPurchases();
                        }
                    }
                }, payload);
    }

    private void onPurchaseFailed(int code, String sku) {
        if (AppConfig.DEBUG) {
            Log.d(Constants.LOG_IAB, "Purchase of " + sku + " failed: " + code);
        }
    }
}
