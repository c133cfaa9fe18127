package com.dalnera.igdiskcache;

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
