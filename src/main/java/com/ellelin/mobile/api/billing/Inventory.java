/*
 * Holds two maps keyed by SKU, filled by IabHelper's query on its worker thread and read by
 * callers afterwards; adding again for a SKU replaces the earlier entry.
 */
package com.ellelin.mobile.api.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: product details and the owned (unconsumed) purchases whose
 * signature verified, each by SKU.
 */
public final class Inventory {

    private final Map<String, ProductDetails> details = new HashMap<String, ProductDetails>();
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public boolean hasDetails(String sku) {
        return details.containsKey(sku);
    }

    public ProductDetails getSkuDetails(String sku) {
        return details.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    /**
     * Returns copies, so callers can change the lists without touching the inventory; the order
     * follows the HashMap and is not fixed.
     */
    List<String> getOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(purchases.values());
    }

    /**
     * The package-private adders leave only IabHelper able to fill it.
     */
    void addDetails(ProductDetails product) {
        details.put(product.getSku(), product);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
