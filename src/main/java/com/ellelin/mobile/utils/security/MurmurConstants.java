package com.ellelin.mobile.utils.security;

/**
 * Common type of the MurmurHash implementations.
 *
 * @hide
 */
public interface MurmurConstants {
}
