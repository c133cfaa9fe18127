/*
 * Moshi's reflective adapter builds it through the no-argument constructor and writes the private
 * fields directly. The getters only read them back.
 */
package com.fenvavel;

import com.squareup.moshi.Json;

import java.util.List;

/**
 * Plain data holder for one promoted product, filled by Moshi from the "banners", "bundleId",
 * "id", "minOsVersion", "name" and "platformId" JSON keys.
 */
public class Product {

    @SuppressWarnings("unused")
    @Json(name="banners")
    private List<Banner> banners;

    @SuppressWarnings("unused")
    @Json(name="bundleId")
    private String bundleId;

    /**
     * A missing "id" key leaves 0, as for platformId; missing list and string fields stay null.
     */
    @SuppressWarnings("unused")
    @Json(name="id")
    private int id;

    @SuppressWarnings("unused")
    @Json(name="minOsVersion")
    private String minOsVersion;

    @SuppressWarnings("unused")
    @Json(name="name")
    private String name;

    @SuppressWarnings("unused")
    @Json(name="platformId")
    private int platformId;

    public Product() {

    }

    /**
     * The list Moshi built, or null when the key was absent.
     */
    public List<Banner> getBanners() {
        return banners;
    }

    public String getBundleId() {
        return bundleId;
    }

    public int getId() {
        return id;
    }

    public String getMinOsVersion() {
        return minOsVersion;
    }

    public String getName() {
        return name;
    }

    public int getPlatformId() {
        return platformId;
    }
}
