package com.ellelin.mobile.android;

/**
 * Logger with printf-like {} formats. The classTag forms add a tag after the logger's own.
 */
public interface Log {
    void debug(String classTag, String format, Object... params);

    void debug(String format, Object... params);

    void info(String classTag, String format, Object... params);

    void info(String format, Object... params);

    void error(String classTag, String format, Object... params);

    void error(String format, Object... params);
}
