/*
 * Stand-in for the Play Store's in-app billing service (version 3 of the service the store app
 * lets apps bind), with only the calls IabHelper makes, answered in process. It answers unpaid: it
 * knows no products, holds no purchases and lets no purchase go through. Only tests put products or
 * purchases there, take the store away, or set a Payment, which makes it paid.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class InAppBillingService {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Pays for a purchase and signs its data the way the store would. Only tests set one. */
    public interface Payment {
        String sign(String purchaseData);
    }

    private static final InAppBillingService service = new InAppBillingService();
    private static boolean installed = true;
    private static int billingSupport = RESULT_OK;
    private static Payment payment;
    private static int orders;
    private static final Map<String, String> products = new LinkedHashMap<>();
    // sku -> {purchase data, signature, purchase token}
    private static final Map<String, String[]> purchases = new LinkedHashMap<>();

    private InAppBillingService() {
    }

    /** The bound service, or null when there is no store app to bind. */
    public static synchronized InAppBillingService bind(Context context) {
        return installed ? service : null;
    }

    public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? billingSupport : RESULT_BILLING_UNAVAILABLE;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        if (purchases.containsKey(sku)) {
            return response(RESULT_ITEM_ALREADY_OWNED);
        }
        Bundle result = response(RESULT_OK);
        result.putParcelable("BUY_INTENT", new Intent().setClassName(packageName, BuyActivity.class.getName())
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("payload", developerPayload));
        return result;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle result = response(RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : purchases.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                purchases.remove(purchase.getKey());
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }

    /**
     * What the store's purchase screen does once the user confirms: without a Payment nothing goes
     * through. A paid purchase is owned until consumed.
     */
    public static synchronized Bundle pay(String packageName, String sku, String developerPayload) {
        if (payment == null) {
            return response(RESULT_ERROR);
        }
        orders++;
        String data;
        try {
            data = new JSONObject().put("orderId", "stand-in." + orders).put("packageName", packageName)
                    .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", "token." + orders).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        String signature = payment.sign(data);
        purchases.put(sku, new String[]{data, signature, "token." + orders});
        Bundle result = response(RESULT_OK);
        result.putString("INAPP_PURCHASE_DATA", data);
        result.putString("INAPP_DATA_SIGNATURE", signature);
        return result;
    }

    private static Bundle response(int code) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", code);
        return result;
    }

    // What tests may change. reset() brings back the unpaid store.

    public static synchronized void putProduct(String sku, String price) {
        try {
            products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void setPayment(Payment paidBy) {
        payment = paidBy;
    }

    public static synchronized void setInstalled(boolean storeInstalled) {
        installed = storeInstalled;
    }

    public static synchronized void setBillingSupport(int response) {
        billingSupport = response;
    }

    public static synchronized void reset() {
        installed = true;
        billingSupport = RESULT_OK;
        payment = null;
        products.clear();
        purchases.clear();
    }
}
