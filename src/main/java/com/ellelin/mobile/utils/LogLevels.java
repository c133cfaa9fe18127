package com.ellelin.mobile.utils;

/**
 * Marks classes that log by level.
 */
public interface LogLevels {
}
