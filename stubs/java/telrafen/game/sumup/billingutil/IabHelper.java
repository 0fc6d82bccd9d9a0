// Stand-in for Google Play in-app billing. Nothing is ever paid here: setup succeeds, the
// inventory holds only what a test's own grant call put there, and a purchase flow ends as not
// bought unless that sku was granted. Answers come later on the main thread, as Google Play's do.
package telrafen.game.sumup.billingutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /** Order ids by sku, of what a test granted; empty on a real start. */
    static final Map<String, String> granted = new HashMap<String, String>();

    final Handler main = new Handler(Looper.getMainLooper());
    boolean asyncInProgress;
    String asyncOperation = "";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Only a test calls this: from now on the sku counts as bought under that order id. */
    public static void grant(String sku, String orderId) {
        granted.put(sku, orderId);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        for (Map.Entry<String, String> e : granted.entrySet())
            inventory.purchases.put(e.getKey(), new Purchase(e.getKey(), e.getValue(), ""));
        main.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        flagStartAsync("launchPurchaseFlow");
        main.post(new Runnable() {
            public void run() {
                flagEndAsync();
                String orderId = granted.get(sku);
                if (orderId == null)
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
                else
                    listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku, orderId, extraData));
            }
        });
    }

    void flagStartAsync(String operation) {
        if (asyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation(" + asyncOperation + ") is in progress.");
        asyncOperation = operation;
        asyncInProgress = true;
    }

    public void flagEndAsync() {
        asyncOperation = "";
        asyncInProgress = false;
    }

    /** The stand-in's flow never goes through an activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
