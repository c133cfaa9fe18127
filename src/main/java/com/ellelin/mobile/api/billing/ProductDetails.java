package com.ellelin.mobile.api.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product the store sells. toString gives the store's JSON unchanged, which is what the engine
 * receives.
 */
public final class ProductDetails {

    private final String sku;
    private final String json;

    public ProductDetails(String json) throws JSONException {
        this.json = json;
        sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return json;
    }
}
