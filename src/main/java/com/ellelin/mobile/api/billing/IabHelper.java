/*
 * Holds the bound service, a support flag and at most one pending purchase, which is its request
 * code and listener, shared by launchPurchaseFlow and handleActivityResult. startSetup must run
 * first, since every other call uses the service it binds. Inventory queries and consumes are
 * queued on one worker thread, so they run one at a time in call order, and their listeners are
 * called through a main-looper Handler. Each asynchronous call captures the service when it is
 * called, so a later dispose does not null it under a running task.
 */
package com.ellelin.mobile.api.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the store's in-app billing service (API version 3, in-app items). Setup binds the
 * service; a purchase goes through the store's purchase screen and comes back through
 * handleActivityResult. Queries and consumes run on a worker thread and report on the UI thread.
 * Every purchase is checked against the store's public key given here (Base64 X.509,
 * SHA1withRSA over the purchase JSON); one that does not verify is rejected.
 */
public final class IabHelper {

    /**
     * Response codes from the store; IabResult counts only 0 as success.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    // IabHelper's own codes
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    /**
     * The negative values keep these apart from the store's own codes.
     */
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    /**
     * Version 3 of the billing API is passed on every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * Key of the response code in every Bundle and Intent the store returns.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context context;
    private final String publicKey;
    /**
     * Results are posted to the main looper, so listeners run on the UI thread whichever thread
     * did the work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single worker runs queries and consumes one after another; after dispose, execute throws
     * RejectedExecutionException.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private InAppBillingService service;
    /**
     * Stays false until startSetup finds API 3 in-app support.
     */
    private boolean billingSupported = false;
    /**
     * purchaseRequestCode and purchaseListener describe the one pending purchase; a new launch
     * replaces them, and handleActivityResult clears the listener once it answers.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Holding the application context rather than the given one keeps no activity alive
        // through this helper.
        this.context = context.getApplicationContext();
        this.publicKey = base64PublicKey;
    }

    /**
     * Binds the store's service. Setup fails only when there is no service; whether in-app billing
     * is supported is then told by isBillingSupported.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup runs synchronously on the caller's thread, and the listener is called before
        // startSetup returns.
        service = InAppBillingService.bind(context);
        if (service == null) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        // A non-zero answer here still counts as a successful setup; callers must check
        // isBillingSupported.
        billingSupported = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP)
                == BILLING_RESPONSE_RESULT_OK;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    public void dispose() {
        // Clearing purchaseListener makes handleActivityResult return false for a purchase still
        // in flight.
        service = null;
        purchaseListener = null;
        // Tasks already queued still run with the service they captured, and their listeners are
        // still posted.
        worker.shutdown();
    }

    /**
     * Opens the store's purchase screen for sku; its answer must reach handleActivityResult with
     * the same request code. A store refusal is reported at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Runs on the caller's thread and needs the service bound by startSetup.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(RESPONSE_CODE);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
            return;
        }
        // The pending request is recorded only when the store returned an intent, so a refused sku
        // leaves any earlier pending purchase untouched.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult((Intent) buy.getParcelable("BUY_INTENT"), requestCode);
    }

    /**
     * Returns true when the result belongs to the purchase flow in progress, which it then finishes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for another request code, or one that arrives with no purchase pending, is left
        // to other listeners.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so each purchase is answered once, even if
        // the callback starts another flow.
        purchaseListener = null;
        if (data == null) {
            // With no data, a cancel becomes USER_CANCELED (1) and any other result code becomes
            // BAD_RESPONSE (-1002).
            int response = resultCode == Activity.RESULT_CANCELED ? BILLING_RESPONSE_RESULT_USER_CANCELED : IABHELPER_BAD_RESPONSE;
            listener.onIabPurchaseFinished(new IabResult(response, "No data in purchase result"), null);
            return true;
        }
        // A missing code is read as OK, but a cancelled activity then turns it into USER_CANCELED;
        // e.g. RESULT_CANCELED with no code gives 1, and RESULT_OK with code 7 gives 7.
        int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_CANCELED && response == BILLING_RESPONSE_RESULT_OK) {
            response = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase did not go through"), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        Purchase purchase;
        try {
            // Missing purchase JSON and unparseable purchase JSON both end as BAD_RESPONSE with no
            // purchase.
            purchase = json == null ? null : new Purchase(json);
        } catch (JSONException e) {
            purchase = null;
        }
        if (purchase == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data"), null);
        } else if (!verify(json, signature)) {
            // The unverified purchase is still passed along with the failure code, so callers must
            // check the result before granting it.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for " + purchase.getSku()), purchase);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful."), purchase);
        }
        return true;
    }

    /**
     * Asks for details only of the owned SKUs.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * Finds the owned purchases that verify and, if asked, the details of moreSkus and of the owned
     * SKUs.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final InAppBillingService store = service;
        final String packageName = context.getPackageName();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    Bundle owned = store.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        // Owned purchases come back as two lists, purchase JSON and signatures,
                        // matched by index.
                        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        for (int i = 0; i < data.size(); i++) {
                            // A purchase whose signature does not verify is left out with no
                            // error, so it shows neither as owned nor as a failure.
                            if (verify(data.get(i), signatures.get(i))) {
                                // Inventory keys purchases by SKU, so a second purchase of the
                                // same SKU replaces the first.
                                inv.addPurchase(new Purchase(data.get(i)));
                            }
                        }
                    }
                    // Details are asked for only when the purchase query succeeded; a failed
                    // purchase query goes straight to the result with its own code.
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        // Owned SKUs come first, then each extra SKU not already listed; e.g.
                        // owned [a] with moreSkus [b, a] asks for [a, b].
                        ArrayList<String> skus = new ArrayList<String>(inv.getOwnedSkus());
                        if (moreSkus != null) {
                            for (String sku : moreSkus) {
                                if (!skus.contains(sku)) {
                                    skus.add(sku);
                                }
                            }
                        }
                        Bundle request = new Bundle();
                        request.putStringArrayList("ITEM_ID_LIST", skus);
                        Bundle details = store.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, request);
                        // response now holds the details query's code, so a failed details query
                        // marks the whole refresh failed even when purchases were found.
                        response = details.getInt(RESPONSE_CODE);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                                inv.addDetails(new ProductDetails(json));
                            }
                        }
                    }
                    // The listener always gets the inventory, filled as far as the query got, even
                    // on failure.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Inventory refresh successful." : "Error refreshing inventory");
                } catch (JSONException e) {
                    // Malformed purchase JSON or malformed details JSON fails the whole query with
                    // -1002.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad inventory data");
                }
                final IabResult finalResult = result;
                // Posted to the main thread; the worker does not touch the Inventory after this.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        });
    }

    /**
     * Consumes one purchase on the worker and reports it on the UI thread with the same Purchase
     * object.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final InAppBillingService store = service;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final IabResult result = consume(store, purchase);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /**
     * Consumes each purchase in turn; results come in the same order as the purchases.
     */
    public void consumeAsync(List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final InAppBillingService store = service;
        // The list is copied on the caller's thread, so later changes by the caller do not affect
        // what is consumed or reported.
        final List<Purchase> toConsume = new ArrayList<Purchase>(purchases);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<IabResult>();
                for (Purchase purchase : toConsume) {
                    // A failed consume does not stop the loop; each purchase gets its own result.
                    results.add(consume(store, purchase));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(toConsume, results);
                    }
                });
            }
        });
    }

    private IabResult consume(InAppBillingService store, Purchase purchase) {
        // An empty token, which is what Purchase holds when its JSON had none, fails here without
        // calling the store.
        if (purchase.getToken().isEmpty()) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "No token to consume " + purchase.getSku());
        }
        // This blocking call runs on the worker thread, and the store's code is returned as is.
        int response = store.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
        return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
    }

    /**
     * True only when signature is the store key's SHA1withRSA signature of data.
     */
    private boolean verify(String data, String signature) {
        // Without a key or a signature nothing can verify, so the purchase is rejected.
        if (publicKey == null || signature == null) {
            return false;
        }
        try {
            // The key is decoded again on each call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
