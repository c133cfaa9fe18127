package com.ellelin.mobile.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Measures named sections: measure starts a section, finish adds its time to the section's total,
 * flush hands the totals to the Flusher as one JSON object of milliseconds and starts over. Does
 * nothing until enabled.
 */
public class JavaSampler {

    /**
     * Receives each flushed record, a JSON object such as {"update":1.25,"draw":3.5}.
     */
    public interface Flusher {
        void flush(String data);
    }

    private static boolean enabled = false;
    private static Flusher flusher;
    private static final Map<String, Long> starts = new HashMap<>();
    private static final Map<String, Long> totals = new LinkedHashMap<>();

    private JavaSampler() {
    }

    /**
     * Enabling creates an HttpFlusher the first time.
     */
    public static synchronized void enabled(boolean value) {
        enabled = value;
        if (enabled && flusher == null) {
            flusher = new HttpFlusher("");
        }
    }

    public static synchronized void measure(String name) {
        if (enabled) {
            starts.put(name, System.nanoTime());
        }
    }

    /**
     * A finish without a matching measure is ignored.
     */
    public static synchronized void finish(String name) {
        if (enabled) {
            Long start = starts.remove(name);
            if (start != null) {
                long elapsed = System.nanoTime() - start;
                Long total = totals.get(name);
                totals.put(name, total == null ? elapsed : total + elapsed);
            }
        }
    }

    public static synchronized void flush() {
        if (enabled && !totals.isEmpty()) {
            JSONObject record = new JSONObject();
            try {
                for (Map.Entry<String, Long> entry : totals.entrySet()) {
                    record.put(entry.getKey(), entry.getValue() / 1000000.0);
                }
            } catch (JSONException ignored) {
            }
            totals.clear();
            flusher.flush(record.toString());
        }
    }
}
