/*
 * Parameter holder implementing k with two lazily created maps. Object parameters go into c
 * through a(String, Object) and are read by key, optionally with a type check and a default.
 * String parameters go into b through a(String, String). The companion d is built from c when c is
 * first created, and d() returns it only when l.b(c) holds. Setters return this, so calls can be
 * chained.
 */
package com.fyber.mediation.b;

import android.support.annotation.NonNull;

import com.fyber.requesters.a.k;
import com.fyber.utils.StringUtils;
import com.fyber.utils.l;
import com.fyber.utils.y;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class a_2 implements k {

    /**
     * This key is used to store and retrieve the AdId
     */
    public static String a = "AD_ID";
    
    /**
     * Stays null until the first object parameter is stored, then is created together with d.
     */
    private Map<String, Object> c;
    private Map<String, String> b;
    private Map<String, String> d;


    /**
     * Delegates to a(String, Object), so keys rejected by StringUtils.notNullNorEmpty are ignored.
     */
    @Override
    public final k b(String key, Object value) {
        return a(key, value);
    }

    @Override
    public final String a() {
        return "";
    }

    /**
     * Allocates c and d together so d is always built from the same map; later calls return that
     * map.
     */
    public final Map<String, Object> b() {
        if (c == null) {
            c = new HashMap<>();
            d = new y(c);
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final <T> T a(@NonNull String key) {
        // The cast is unchecked, so a stored value of another type fails with ClassCastException
        // at the caller's assignment, not here.
        if (c != null) {
            return (T) c.get(key);
        }
        return null;
    }

    /**
     * Returns null when the key is missing, the value is null or its class is not assignable to
     * clazz. For example, an Integer under "x" requested as String gives null, but requested as
     * Number gives the Integer.
     */
    public final <T> T a(String key, Class<T> clazz) {
        final Map<String, Object> param = c;
        if (l.b(param)) {
            final Object value = param.get(key);
            if (value != null && clazz.isAssignableFrom(value.getClass())) {
                return clazz.cast(value);
            }
        }
        return null;
    }

    /**
     * A missing value, a stored null and a type mismatch all yield defaultValue.
     */
    @Override
    public final <T> T a(String key, Class<T> clazz, T defaultValue) {
        final T value = a(key, clazz);
        return value != null ? value : defaultValue;
    }

    /**
     * String parameters live in b, apart from c, so a(key) and d() do not see them.
     */
    public final a_2 a(String key, String value) {
        if (b == null) {
            b = new HashMap<>();
        }
        b.put(key, value);
        return this;
    }

    /**
     * Returns null until a string parameter has been set.
     */
    public final Map<String, String> c() {
        return b;
    }

    public final a_2 a(String key, Object value) {
        if (StringUtils.notNullNorEmpty(key)) {
            b().put(key, value);
        }
        return this;
    }

    // String view of the object parameters, or an empty map otherwise
    public final Map<String, String> d() {
        return l.b(c) ? d : Collections.<String, String>emptyMap();
    }
    
}
