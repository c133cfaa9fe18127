/*
 * Stand-in for the Facebook SDK's com.facebook.internal.ImageDownloader: loads the picture URI it
 * is given through the ContentResolver (nothing from the network) and calls back later on the main
 * thread with the bitmap, or with none when there is no URI or it cannot be read.
 */
package com.facebook.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloader {

    public static void downloadAsync(final ImageRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Uri uri = request.getImageUri();
                if (uri != null) {
                    try (InputStream in = request.getContext().getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (IOException | RuntimeException e) {
                        bitmap = null;
                    }
                }
                if (request.getCallback() != null) {
                    request.getCallback().onCompleted(new ImageResponse(bitmap));
                }
            }
        });
    }
}
