/*
 * Stores byte arrays on disk by string key, using IgDiskCache in a "crosspromo" directory under
 * the app's cache dir. Reads return an empty array for a missing or unreadable entry, so callers
 * treat zero length as a miss. Writes report whether an editor could be opened.
 */
package com.fenvavel.utils;

import android.content.Context;

import com.instagram.igdiskcache.EditorOutputStream;
import com.instagram.igdiskcache.IgDiskCache;
import com.instagram.igdiskcache.OptionalStream;
import com.instagram.igdiskcache.SnapshotInputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class Cache {
    private IgDiskCache cache;

    private Logger logger;

    public Cache(Context context, Logger logger) {
        this.logger = logger;
        cache = new IgDiskCache(new File(context.getCacheDir(), "crosspromo"));
    }

    public boolean has(String id) {
        // A null key is reported as absent instead of being passed to the disk cache.
        return id != null && cache.has(id);
    }

    public byte[] get(String id) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OptionalStream<SnapshotInputStream> ois = cache.get(id);
        // On a miss nothing is copied and an empty array is returned; if a read fails partway, the
        // bytes copied before the error are returned.
        if(ois.isPresent()) {
            InputStream is = ois.get();
            try {
                IOUtils.copy(is, baos);
                baos.flush();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Error while reading cached banner data: " + e.getMessage(), e.getStackTrace());
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    logger.log(Level.SEVERE, "Error while closing cached banner data: " + e.getMessage(), e.getStackTrace());
                }
            }
        }
        return baos.toByteArray();
    }

    public boolean put(String id, byte[] data) {
        boolean result = false;
        OptionalStream<EditorOutputStream> oos = cache.edit(id);
        // When no editor is available for the key, nothing is written and false is returned.
        if (oos.isPresent()) {
            try {
                oos.get().write(data, 0, data.length);
                oos.get().commit();
            } finally {
                // Discards a half-written entry if write or commit throws; the exception still
                // propagates to the caller.
                oos.get().abortUnlessCommitted();
            }
            // Flushing happens only after a successful commit.
            flush();
            result = true;
        }
        return result;
    }

    public void flush() {
        cache.flush();
    }
}
