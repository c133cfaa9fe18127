/* Stand-in for Instagram's ig-disk-cache library (com.instagram.igdiskcache), only what the cross promo's Cache uses. */
package com.instagram.igdiskcache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes one cache entry into a temporary file; commit makes it the entry, abortUnlessCommitted
 * drops it. Write errors are thrown unchecked.
 */
public class EditorOutputStream extends OutputStream {
    private final IgDiskCache mCache;
    private final String mKey;
    private final FileOutputStream mOut;
    private final File mTemp;
    private final File mEntry;
    private boolean mDone = false;

    EditorOutputStream(IgDiskCache cache, String key, FileOutputStream out, File temp, File entry) {
        mCache = cache;
        mKey = key;
        mOut = out;
        mTemp = temp;
        mEntry = entry;
    }

    @Override
    public void write(int b) {
        try {
            mOut.write(b);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) {
        try {
            mOut.write(b, off, len);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        try {
            mOut.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void commit() {
        if (mDone) {
            return;
        }
        close();
        if (!mTemp.renameTo(mEntry)) {
            throw new UncheckedIOException(new IOException("Cannot commit cache entry " + mEntry));
        }
        mDone = true;
        mCache.editDone(mKey);
    }

    public void abortUnlessCommitted() {
        if (mDone) {
            return;
        }
        mDone = true;
        try {
            mOut.close();
        } catch (IOException ignored) {
        }
        mTemp.delete();
        mCache.editDone(mKey);
    }
}
