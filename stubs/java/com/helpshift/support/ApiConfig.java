/*
 * Stand-in for HelpShift's ApiConfig: how a support screen is shown. The screens carry it in
 * their intent ("config").
 */
package com.helpshift.support;

import java.io.Serializable;

public final class ApiConfig implements Serializable {

    public final Metadata customMetadata;
    public final boolean showSearchOnNewConversation;
    public final int enableContactUs;

    private ApiConfig(Builder builder) {
        customMetadata = builder.customMetadata;
        showSearchOnNewConversation = builder.showSearchOnNewConversation;
        enableContactUs = builder.enableContactUs;
    }

    /**
     * Keeps only three options; the real builder also sets others, such as requireEmail and
     * gotoConversationAfterContactUs.
     */
    public static final class Builder {
        private Metadata customMetadata;
        private boolean showSearchOnNewConversation;
        private int enableContactUs = Support.EnableContactUs.ALWAYS;

        public Builder setCustomMetadata(Metadata metadata) {
            customMetadata = metadata;
            return this;
        }

        public Builder setShowSearchOnNewConversation(boolean show) {
            showSearchOnNewConversation = show;
            return this;
        }

        public Builder setEnableContactUs(int policy) {
            enableContactUs = policy;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(this);
        }
    }
}
