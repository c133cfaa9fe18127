/* Stand-in for Instagram's ig-disk-cache library (com.instagram.igdiskcache), only what the cross promo's Cache uses. */
package com.instagram.igdiskcache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * A disk cache: each entry is a file under the given folder, named by its key. An edit writes a
 * temporary file beside it, which becomes the entry only on commit, so readers never see a
 * partial entry.
 */
public class IgDiskCache {
    private static final String TEMP_SUFFIX = ".tmp";

    private final File mDirectory;
    private final Set<String> mEditing = new HashSet<>();

    public IgDiskCache(File directory) {
        mDirectory = directory;
        mDirectory.mkdirs();
    }

    public boolean has(String key) {
        return new File(mDirectory, key).isFile();
    }

    public OptionalStream<SnapshotInputStream> get(String key) {
        try {
            return OptionalStream.of(new SnapshotInputStream(new FileInputStream(new File(mDirectory, key))));
        } catch (FileNotFoundException e) {
            return OptionalStream.absent();
        }
    }

    /**
     * Absent while another edit of the same key is open, or when the folder cannot be written.
     */
    public OptionalStream<EditorOutputStream> edit(String key) {
        synchronized (mEditing) {
            if (!mEditing.add(key)) {
                return OptionalStream.absent();
            }
        }
        File temp = new File(mDirectory, key + TEMP_SUFFIX);
        try {
            mDirectory.mkdirs();
            return OptionalStream.of(new EditorOutputStream(this, key, new FileOutputStream(temp), temp,
                    new File(mDirectory, key)));
        } catch (FileNotFoundException e) {
            editDone(key);
            return OptionalStream.absent();
        }
    }

    /**
     * Every committed entry is already a closed file on disk, so nothing is held back here.
     */
    public void flush() {
    }

    void editDone(String key) {
        synchronized (mEditing) {
            mEditing.remove(key);
        }
    }
}
