/* Stand-in for the Fyber SDK (com.fyber), only what FyberSDKProvider, FyberSDKActivity and the two kept Fyber files use. */
package com.fyber.utils;

import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A live view of a map of objects as strings (String.valueOf of each value, null kept). */
public final class y extends AbstractMap<String, String> {
    private final Map<String, Object> map;

    public y(Map<String, Object> map) {
        this.map = map;
    }

    @Override
    public Set<Entry<String, String>> entrySet() {
        Set<Entry<String, String>> entries = new LinkedHashSet<>();
        for (Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            entries.add(new SimpleImmutableEntry<>(entry.getKey(), value == null ? null : String.valueOf(value)));
        }
        return entries;
    }
}
