/*
 * Stand-in for the Facebook SDK's com.facebook.internal.ImageRequest: which picture to load and
 * whom to call back.
 */
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

public class ImageRequest {

    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    private final Context context;
    private final Uri imageUri;
    private final Callback callback;

    private ImageRequest(Builder builder) {
        context = builder.context;
        imageUri = builder.imageUri;
        callback = builder.callback;
    }

    public Context getContext() {
        return context;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        private final Context context;
        private final Uri imageUri;
        private Callback callback;

        public Builder(Context context, Uri imageUri) {
            this.context = context;
            this.imageUri = imageUri;
        }

        /** Only a local picture is loaded, so there are no redirects to follow. */
        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            return this;
        }

        /**
         * This stub drops the caller tag, whereas the SDK's ImageRequest keeps it and hands it
         * back from getCallerTag.
         */
        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
