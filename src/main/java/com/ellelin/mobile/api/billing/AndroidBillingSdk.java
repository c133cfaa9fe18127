/*
 * Runs in-app billing through an IabHelper bound to the current BaseActivity and reports each
 * outcome to a listener. Each public request first checks helperInitialized. If setup hasn't
 * succeeded, the request queues a retry of itself in inAppTasks and starts setup with its key, and
 * the setup callback replays the queue once setup succeeds. Store calls run on the UI thread via
 * runOnUiThread, and results reach listeners through a RenderingThreadRunner. The public methods
 * and the setup callback lock this same instance, which guards the flag, the helper and the queue.
 */
package com.ellelin.mobile.api.billing;

import android.content.Intent;

import com.ellelin.mobile.android.ActivityLifecycleListener;
import com.ellelin.mobile.android.AndroidModules;
import com.ellelin.mobile.android.BaseActivity;
import com.ellelin.mobile.utils.RenderingThreadRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class AndroidBillingSdk implements ActivityLifecycleListener {

    /**
     * Taken once at construction by casting the shared context, so that context must be a
     * BaseActivity. Purchase flows and UI-thread posts all go through it.
     */
    private BaseActivity activity = (BaseActivity) AndroidModules.ContextProvider.getContext();
    /**
     * Non-null from the start of setup until a failed setup drops it, and after a successful one.
     */
    private IabHelper helper;
    /**
     * Set only in the setup callback, true only when setup succeeded; every request branches on
     * it.
     */
    private boolean helperInitialized = false;
    /**
     * Requests made before setup succeeds, replayed in arrival order. A failed setup leaves them
     * queued, so they run after a later setup succeeds, together with newer ones.
     */
    private List<Runnable> inAppTasks = new LinkedList<Runnable>();
    /**
     * Filled only by a successful queryInAppDetails, and cleared once restorePayment
     * has consumed what the store holds.
     */
    private List<Purchase> nonConsumed = Collections.synchronizedList(new ArrayList<Purchase>());

    // request code for the purchase flow activity result
    private static final int RC_REQUEST = 10001;

    /**
     * Registering as a lifecycle listener is what lets onDestroy and onActivityResult reach this
     * object.
     */
    public AndroidBillingSdk() {
        activity.addListener(this);
    }

    /**
     * The key is read only when a helper is built. While its setup runs and once it succeeds, keys
     * passed later are ignored.
     */
    public synchronized void initInAppHelper(String key) {
        // Testing helper as well blocks a second setup while one is still pending, because the
        // flag stays false until the callback runs.
        if (!helperInitialized && helper == null) {
            helper = new IabHelper(activity, key);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // startSetup is called on the UI thread; its callback takes the instance lock
                    // before touching the flag, helper or queue.
                    helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            // A failed setup leaves the flag false and drops its helper, so the
                            // next request starts setup again with its own key.
                            synchronized (AndroidBillingSdk.this) {
                                helperInitialized = !result.isFailure();
                                if(helperInitialized) {
                                    // Each queued Runnable calls its public method again, which
                                    // now sees the flag true and goes ahead. Doing this under the
                                    // held lock works because Java monitors are reentrant.
                                    for (Runnable r : inAppTasks) {
                                        r.run();
                                    }
                                    inAppTasks.clear();
                                } else {
                                    helper = null;
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Only a helper whose setup succeeded is disposed; a pending or failed one is left alone.
        if (helperInitialized) {
            helper.dispose();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false until setup succeeds, leaving the result unhandled. After that the helper
        // decides, for example from RC_REQUEST, whether the result belongs to its purchase flow.
        return helperInitialized && helper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Buys inAppId and passes extra into the purchase flow. On success the listener first gets
     * onBillingServicePurchaseFinished with the SKU as status and the original JSON as data. It
     * then gets onPurchaseFlowFinished once the consume of that purchase succeeds.
     */
    public synchronized void makePayment(final String sigKey, final String inAppId, final String extra, final BillingListener listener) {
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    makePayment(sigKey, inAppId, extra, listener);
                }
            });
            // sigKey reaches the helper only if this call is the one that builds it.
            initInAppHelper(sigKey);
        } else if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
        } else {
            // The flow is launched on the UI thread. Its result comes back through
            // onActivityResult, which hands it to the helper, and that triggers the listener
            // below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.launchPurchaseFlow(activity, inAppId, RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                if (result.isSuccess()) {
                                    billingServicePurchaseFinished(info.getSku(), info.getOriginalJson(), listener);
                                    makeConsume(info, listener);
                                } else if (result.getResponse() == 7) {
                                    // item already owned
                                    restorePayment(sigKey, listener);
                                } else if (result.getResponse() != 1) {
                                    // 1 means the user cancelled
                                    onFailure(listener, "Purchase failed!");
                                }
                            }
                        }, extra);
                }
            });
        }
    }

    /**
     * Looks up store details for the given SKUs and reports them as a flat array. The same query
     * also records owned purchases of those SKUs in nonConsumed.
     */
    public synchronized void queryInAppDetails(final String sigKey, final List<String> inApps, final QueryInfoListener listener) {
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    queryInAppDetails(sigKey, inApps, listener);
                }
            });
            initInAppHelper(sigKey);
        } else if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.queryInventoryAsync(true, inApps, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isSuccess()) {
                                // Rebuilt on each successful query, so the list holds purchases
                                // only of the SKUs just asked about.
                                nonConsumed.clear();
                                Map<String, ProductDetails> details = new HashMap<String, ProductDetails>(inApps.size());
                                for (String s : inApps) {
                                    // SKUs with no details in the inventory are left out, so the
                                    // array can be shorter than twice the size of inApps.
                                    if (inv.hasDetails(s)) {
                                        details.put(s, inv.getSkuDetails(s));
                                    }
                                    if (inv.hasPurchase(s)) {
                                        nonConsumed.add(inv.getPurchase(s));
                                    }
                                }
                                // Flattened into key, value pairs. For SKUs a and b that both have
                                // details, the array has length 4: a, text of a, b, text of b, in
                                // HashMap iteration order rather than the order of inApps.
                                String[] detailsArray = new String[details.size() * 2];
                                int i = 0;
                                for (String k : details.keySet()) {
                                    detailsArray[i * 2] = k;
                                    String json = details.get(k).toString();
                                    detailsArray[i * 2 + 1] = json;
                                    i++;
                                }

                                // Still reported when the array is empty, for example when none of
                                // inApps has details.
                                onQueryInAppDetails(detailsArray, listener);
                            } else {
                                onFailure(listener, "Retrieving information about products failed!");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs a full inventory query and consumes every purchase it returns, then reports the SKUs
     * whose consume succeeded.
     */
    public synchronized void restorePayment(final String sigKey, final BillingListener listener) {
        if (!helperInitialized) {
            inAppTasks.add(new Runnable() {
                @Override
                public void run() {
                    restorePayment(sigKey, listener);
                }
            });
            initInAppHelper(sigKey);
        } else if (!helper.isBillingSupported()) {
            onFailure(listener, "Billing is not supported");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    helper.queryInventoryAsync(true, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // Consumes what the inventory just returned holds.
                            if (result.isSuccess()) {
                                // Wrapping the caller's listener lets nonConsumed be cleared right
                                // after the caller hears the result. The failure and
                                // purchase-finished callbacks pass straight through.
                                makeConsume(inv.getAllPurchases(), new BillingListener() {
                                    @Override
                                    public void onPurchaseFlowFinished(String[] purchasedInAppsInfo) {
                                        listener.onPurchaseFlowFinished(purchasedInAppsInfo);
                                        nonConsumed.clear();
                                    }

                                    @Override
                                    public void onBillingServicePurchaseFinished(String status, String data) {
                                        listener.onBillingServicePurchaseFinished(status, data);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        listener.onFailure(message);
                                    }
                                });
                            } else {
                                onFailure(listener, "Retrieving products information failed!");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * A successful consume yields a one-pair array, SKU then original JSON. Response 1 ends
     * without any callback, as in makePayment.
     */
    private void makeConsume(final Purchase info, final BillingListener listener) {
        helper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    Map<String, String> successPurchases = new HashMap<String, String>(1);
                    successPurchases.put(purchase.getSku(), purchase.getOriginalJson());
                    purchaseFlowFinished(successPurchases, listener);
                } else if (result.getResponse() != 1) {
                    onFailure(listener, "Consume failed");
                }
            }
        });
    }

    /**
     * Results are matched to purchases by index. Failed consumes are left out without an
     * onFailure, and a SKU that appears twice keeps only its last entry. An empty list skips the
     * store and reports a zero-length array.
     */
    private void makeConsume(final List<Purchase> nonConsumed, final BillingListener listener) {
        if (!nonConsumed.isEmpty()) {
            helper.consumeAsync(nonConsumed, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    Map<String, String> successPurchases = new HashMap<String, String>(results.size());
                    for (int i = 0; i < results.size(); i++) {
                        IabResult result = results.get(i);
                        if (result.isSuccess()) {
                            Purchase purchase = purchases.get(i);
                            successPurchases.put(purchase.getSku(), purchase.getOriginalJson());
                        }
                    }
                    purchaseFlowFinished(successPurchases, listener);
                }
            });
        } else {
            purchaseFlowFinished(Collections.<String, String>emptyMap(), listener);
        }
    }

    private void billingServicePurchaseFinished(final String status, final String data, final BillingListener listener) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onBillingServicePurchaseFinished(status, data);
            }
        });
    }

    /**
     * Builds the same alternating key, value layout as queryInAppDetails; one purchase gives
     * length 2. The array is filled on the calling thread before delivery is handed to the runner.
     */
    private void purchaseFlowFinished(Map<String, String> purchases, final BillingListener listener) {
        final String[] purchasesArray = new String[purchases.size() * 2];
        int i = 0;
        for (String k : purchases.keySet()) {
            purchasesArray[i * 2] = k;
            purchasesArray[i * 2 + 1] = purchases.get(k);
            i++;
        }
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFlowFinished(purchasesArray);
            }
        });
    }

    /**
     * Hands the already-flattened details array to the runner unchanged.
     */
    void onQueryInAppDetails(final String[] details, final QueryInfoListener listener) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInAppDetails(details);
            }
        });
    }

    /**
     * Overloaded by listener type so that both the purchase paths and the query path report
     * failure through the same runner.
     */
    private void onFailure(final BillingListener listener, final String message) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }

    private void onFailure(final QueryInfoListener listener, final String message) {
        new RenderingThreadRunner().run(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message);
            }
        });
    }
}
