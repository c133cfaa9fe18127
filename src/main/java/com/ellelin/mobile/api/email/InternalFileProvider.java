/*
 * Resolves each content URI through fileOf, which both openFile and query call, so reading a file
 * and asking its name and size pass the same path check. getType works on the URI text alone and
 * maps its extension to a MIME type without touching the file system. The three write methods
 * throw, and onCreate does no setup: each call resolves its file anew from the context.
 */
package com.ellelin.mobile.api.email;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's own files read-only to the apps it grants a URI to (mail attachments, crash
 * reports): content://<package>.internalFileProvider/<path in the app's files>, as NativeApp
 * builds it from a file:// name. Nothing outside the app's files is served.
 */
public final class InternalFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Both paths are made canonical before the prefix check, so '..' segments and symlinks are
     * resolved first. A path of /../shared_prefs/a.xml lands beside the files directory and is
     * refused. Appending the separator refuses the root itself and sibling folders such as files2,
     * and isFile refuses directories and missing files.
     */
    private File fileOf(Uri uri) throws FileNotFoundException {
        try {
            File root = getContext().getFilesDir().getCanonicalFile();
            File file = new File(root, uri.getPath()).getCanonicalFile();
            if (file.getPath().startsWith(root.getPath() + File.separator) && file.isFile()) {
                return file;
            }
        } catch (IOException ignored) {
        }
        // Canonicalisation errors and refused paths both end here, with the URI as the message.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not consulted; the descriptor is always read-only.
        return ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileOf(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        // Both columns are returned whatever projection is asked for.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        // A URI with no known extension falls back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
