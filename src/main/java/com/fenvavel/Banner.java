package com.fenvavel;

import android.graphics.Bitmap;

import com.squareup.moshi.Json;

import java.net.URL;

/**
 * Plain data holder filled by Moshi from the "checksum", "id" and "languageCode" JSON keys; the
 * setters let callers build one by hand.
 */
public class Banner {

    @SuppressWarnings("unused")
    @Json(name="checksum")
    private String checksum;

    @SuppressWarnings("unused")
    @Json(name="id")
    private int id;

    @SuppressWarnings("unused")
    @Json(name="languageCode")
    private String languageCode;

    public Banner() {

    }

    /**
     * Cookie is used to store banner data in internal cache
     * @return - banner cookie
     */
    public String getCookie() {
        // The checksum is the key for the image cache. A null checksum never counts as cached, so
        // the image is downloaded instead.
        return checksum;
    }

    /**
     * Cookie is used to store banner data in internal cache
     *
     * @param checksum - banner cookie
     */
    public void setCookie(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Internal banner ID
     *
     * @return - banner ID
     */
    public int getId() {
        return id;
    }

    /**
     * Internal banner ID
     *
     * @param id - banner ID
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Banner localization
     *
     * @return - banner language code
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Banner localization
     *
     * @param languageCode - banner language code
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Loads the banner image from the internal cache or downloads it from the server
     *
     * @param  listener - implementation of a listener to get successfull result or failure
     * @see    ImageListener
     */
    public void requestImageWithListener(final ImageListener listener) {
        // The listener runs on the calling thread on a cache hit, and on an OkHttp callback thread
        // after a download.
        VGCrossPromo.requestImageWithBanner(this, listener);
    }

    @Override
    public String toString() {
        return "Banner{" +
                "checksum = '" + checksum + '\'' +
                ",id = '" + id + '\'' +
                ",languageCode = '" + languageCode + '\'' +
                '}';
    }

    /**
     * An interface for implement to get successfull result or failure on banner image loading
     *
     * @see VGCrossPromo#requestImageWithBanner(Banner, ImageListener)
     */
    public interface ImageListener {
        /**
         * The bitmap may be null if BitmapFactory cannot decode the stored or downloaded bytes.
         */
        void onResponse(final Bitmap response);
        void onFailure(VGLoadError code);
    }

    public interface ImageURLListener {
        void onResponse(URL url);
        void onFailure(VGLoadError code);
    }
}
