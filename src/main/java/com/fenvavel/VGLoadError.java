/*
 * Failure reasons passed to listener callbacks; NO_ERROR marks a successful response.
 */
package com.fenvavel;

public enum VGLoadError {
    NO_ERROR,
    INTERNAL_ERROR,
    NO_CAMPAIGN_FOUND,
    NO_PRODUCTS_FOUND,
    BAD_TOKEN,
    INTERNET_UNAVAILABLE,
    TOO_MANY_CONNECTIONS,
    NETWORK_FAILURE
}
