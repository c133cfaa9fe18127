package com.fenvavel;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Plain data holder for the "products" array of the server's answer, filled by Moshi.
 */
public class Campaign {

    @SuppressWarnings("unused")
    @Json(name="products")
    private List<Product> products;

    public Campaign() {

    }

    public List<Product> getProducts() {
        return products;
    }
}
