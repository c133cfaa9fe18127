/* Stand-in for Instagram's ig-disk-cache library (com.instagram.igdiskcache), only what the cross promo's Cache uses. */
package com.instagram.igdiskcache;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Reads one committed cache entry.
 */
public class SnapshotInputStream extends FilterInputStream {
    SnapshotInputStream(InputStream in) {
        super(in);
    }
}
