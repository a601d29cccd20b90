// Stand-in for the in-app billing helper IabHelper (Google sample code, not a package; Google Play
// billing cannot be had here). It answers UNPAID: setup succeeds, every purchase fails ("user
// canceled", no Purchase). Only a test makes it paid, by setting IabHelper.answer. Results reach the
// listeners via the main looper, never after dispose(); no purchase screen is started, so
// handleActivityResult handles nothing.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    /** Set by tests only: the payment answer for each purchase. null (the default) = never paid. */
    public static PurchaseAnswer answer = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Purchase> owned = new HashSet<>(); // paid and not consumed yet
    private boolean setupDone;
    private boolean disposed;

    public IabHelper(Context context, String base64PublicKey) {
        if (context == null)
            throw new IllegalArgumentException("context must not be null");
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        check(false, "startSetup");
        if (setupDone)
            throw new IllegalStateException("IAB helper is already set up.");
        setupDone = true;
        final IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
        deliver(new Runnable() {
            public void run() {
                if (listener != null) listener.onIabSetupFinished(result);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        check(true, "launchPurchaseFlow");
        PurchaseAnswer payer = answer;
        final Purchase purchase = payer == null ? null : payer.answer(sku, extraData);
        final IabResult result;
        if (purchase != null) {
            owned.add(purchase);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful: " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
                    "Purchase of " + sku + " not completed: user canceled, no payment was made.");
        }
        deliver(new Runnable() {
            public void run() {
                if (listener != null) listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        check(true, "consume");
        String sku = purchase == null ? null : purchase.getSku();
        final IabResult result = owned.remove(purchase)
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + sku)
                : new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + sku);
        deliver(new Runnable() {
            public void run() {
                if (listener != null) listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private void check(boolean needsSetup, String operation) {
        if (disposed)
            throw new IllegalStateException("IabHelper was disposed of, so it cannot be used (" + operation + ").");
        if (needsSetup && !setupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    private void deliver(final Runnable callback) {
        handler.post(new Runnable() {
            public void run() {
                if (!disposed) callback.run();
            }
        });
    }
}
