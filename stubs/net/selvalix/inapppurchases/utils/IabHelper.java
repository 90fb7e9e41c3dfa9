// Stand-in for Google Play's in-app billing helper, not the real service: nothing is bought or charged.
package net.selvalix.inapppurchases.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Answers like a store where nothing has been paid for: setup succeeds, the inventory query returns details
 * (a price) for every SKU asked for and owns nothing, and a purchase flow ends as cancelled by the user
 * ({@link #IABHELPER_USER_CANCELLED}). Listeners are called back on the main thread, as with the asynchronous
 * helper. No store screen is started, so {@link #handleActivityResult} never claims a result.
 *
 * <p>Only a test can change the answers, with {@link #setOwnedSkusForTest} and
 * {@link #setPurchaseResponseForTest}; {@link #resetForTest} restores the unpaid answers.
 */
public class IabHelper {
    /** Response code of a successful operation. */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /** Response code of a purchase flow the user cancelled. */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final String TAG = "IabHelper";

    /** SKUs the inventory query reports as owned. Written only by {@link #setOwnedSkusForTest}. */
    private static final Set<String> ownedSkusForTest = Collections.synchronizedSet(new LinkedHashSet<String>());
    /** Response of every purchase flow. Written only by {@link #setPurchaseResponseForTest}. */
    private static volatile int purchaseResponseForTest = IABHELPER_USER_CANCELLED;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    private boolean setupDone = false;

    /** The key is not used: this stand-in receives no signed purchase data to check. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("startSetup (stand-in: always succeeds)");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupDone = true;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
                }
            }
        });
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        final Inventory inventory = new Inventory();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.addSkuDetails(sku, new SkuDetails(priceOf(sku)));
            }
        }
        synchronized (ownedSkusForTest) {
            for (String sku : ownedSkusForTest) {
                inventory.addPurchase(sku, new Purchase(sku));
            }
        }
        logDebug("queryInventoryAsync " + moreSkus + " (stand-in: owned " + ownedSkusForTest + ")");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener) {
        checkSetupDone("launchPurchaseFlow");
        final int response = purchaseResponseForTest;
        logDebug("launchPurchaseFlow " + sku + " (stand-in: response " + response + ")");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    listener.onIabPurchaseFinished(new IabResult(response), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(response), null);
                }
            }
        });
    }

    /** No store screen is ever started, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // ---- test hooks: only tests call these ----

    /** Test hook: the inventory query reports these SKUs as owned (replaces any earlier set). */
    public static void setOwnedSkusForTest(String... skus) {
        synchronized (ownedSkusForTest) {
            ownedSkusForTest.clear();
            if (skus != null) {
                ownedSkusForTest.addAll(Arrays.asList(skus));
            }
        }
    }

    /**
     * Test hook: every purchase flow ends with this response. {@link #BILLING_RESPONSE_RESULT_OK} delivers a
     * successful result with a {@link Purchase} of the SKU asked for; any other code delivers a failure with that
     * code and no purchase.
     */
    public static void setPurchaseResponseForTest(int response) {
        purchaseResponseForTest = response;
    }

    /** Test hook: back to the unpaid answers (nothing owned, purchases cancelled by the user). */
    public static void resetForTest() {
        setOwnedSkusForTest();
        purchaseResponseForTest = IABHELPER_USER_CANCELLED;
    }

    // ---- internals ----

    private static String priceOf(String sku) {
        if (sku != null && sku.endsWith("amazing_adventure_supporter")) {
            return "$3.00";
        }
        return "$1.00";
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IabHelper stand-in is not set up; can't perform " + operation);
        }
    }

    private void logDebug(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }
}
