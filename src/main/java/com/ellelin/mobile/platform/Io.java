package com.ellelin.mobile.platform;

import com.ellelin.mobile.sound.Music;
import com.ellelin.mobile.sound.Sound;
import com.ellelin.mobile.utils.compress.Compressor;
import com.ellelin.mobile.utils.compress.Decompressor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides a set of methods for filesystem operations (files, streams, etc).
 * <p/>
 * Use this interface to open files in internal or external storage for
 * input/output.
 */
public interface Io {

    /**
     * Checks if the specified file exists.
     * @param name the name of the file to check.
     * @param external true to check in external storage, false to check in
     *            internal.
     * @return true if the specified file exists.
     */
    boolean fileExists(String name, boolean external);

    /**
     * Opens a file in internal storage for input.
     * @param name the name of the file to open.
     * @param create true to create the file if it does not exists.
     * @param append true to seek to the end of the file.
     * @return a data input stream to use for reading the file.
     * @throws IOException if the file cannot be opened or an I/O error occurs.
     * @see #removeFile(String)
     */
    DataInputStream openFileInput(final String name, final boolean create, final boolean append) throws IOException;

    /**
     * Opens a file in internal storage for output.
     * @param name the name of the file to open.
     * @param create true to create the file if it does not exists.
     * @param append true to seek to the end of the file.
     * @return a data output stream to use for writting in the file.
     * @throws IOException if the file cannot be opened or an I/O error occurs.
     * @see #removeFile(String)
     */
    DataOutputStream openFileOutput(final String name, final boolean create, final boolean append) throws IOException;

    /**
     * Removes the specified file from internal storage.
     * @param name the name of the file to remove.
     */
    void removeFile(final String name);

    /**
     * Opens a resource file for input.
     * @param name the resource file to open.
     * @return an input stream to use for reading the file.
     * @throws IOException if the file cannot be opened or an I/O error occurs.
     */
    InputStream openResource(final String name) throws IOException;

    Decompressor createDecompressor();

    Compressor createCompressor();

    // - - - - -

    Sound loadSound(final String resFile);

    Music loadMusic(final String resFile);

}
