/*
 * Builds loggers that implement Log with a fixed default tag. forClass and just choose that tag at
 * construction. Each level method then adds an optional per-call class tag and passes the level,
 * tag, format and arguments to the private log sink.
 */
package com.ellelin.mobile;

import com.ellelin.mobile.android.Log;
import com.ellelin.mobile.sucre.Strings;

public class AndroidLog  implements Log {

    private static final String globalTag = "ellelin";
    private final String defaultTag;
    private static final boolean logging = false;

    /**
     * Uses the class's simple name, so forClass(MarketToolsProvider.class) gives the default tag
     * "ellelin::MarketToolsProvider".
     */
    public static Log forClass(Class cls) {
        return new AndroidLog(cls.getSimpleName());
    }

    /**
     * The tag is plain "ellelin".
     */
    public static Log just() {
        return new AndroidLog("");
    }


    private AndroidLog(String classTag) {
        // An empty class tag gives "ellelin"; otherwise the tag is "ellelin::Name", e.g.
        // "ellelin::FyberSDKProvider".
        defaultTag = classTag.isEmpty() ? globalTag : globalTag + "::" + classTag;
    }

    /**
     * Chains to an empty class tag, so the default tag is plain "ellelin", the same as just()
     * produces.
     */
    private AndroidLog() {
        this("");
    }


    /**
     * The three levels line up with the three public debug, error and info pairs.
     */
    private enum LogLevel {
        debug,
        error,
        info,
    }

    // Output is disabled; messages are dropped.
    private void log(LogLevel logLevel, String loggerTag, String format, Object... args) {
    }

    /**
     * An empty classTag returns the default tag unchanged. Any other value is joined after the
     * default tag through the "{}::{}" pattern.
     */
    protected String getLoggerTag(String classTag) {

        return classTag.isEmpty() ? defaultTag : Strings.format("{}::{}", defaultTag, classTag);

    }

    /**
     * Passing an empty string makes the one-tag level overloads log under the default tag alone.
     */
    private String getLoggerTag() {
        return getLoggerTag("");
    }

    /**
     * Each level has two overloads: one adds the caller's class tag to the default tag, and one
     * uses the default tag alone.
     */
    @Override
    public void debug(String classTag, String format, Object... params) {
        log(LogLevel.debug, getLoggerTag(classTag), format, params);
    }

    @Override
    public void debug(String format, Object... params) {
        log(LogLevel.debug, getLoggerTag(), format, params);
    }

    @Override
    public void error(String classTag, String format, Object... params) {
        log(LogLevel.error, getLoggerTag(classTag), format, params);
    }

    @Override
    public void error(String format, Object... params) {
        log(LogLevel.error, getLoggerTag(), format, params);
    }

    @Override
    public void info(String classTag, String format, Object... params) {
        log(LogLevel.info, getLoggerTag(classTag), format, params);
    }

    @Override
    public void info(String format, Object... params) {
        log(LogLevel.info, getLoggerTag(), format, params);
    }
}
