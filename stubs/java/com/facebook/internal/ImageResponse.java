/*
 * Stand-in for the Facebook SDK's com.facebook.internal.ImageResponse: the loaded picture or none.
 */
package com.facebook.internal;

import android.graphics.Bitmap;

public class ImageResponse {
    private final Bitmap bitmap;

    ImageResponse(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
