/*
 * Stand-in for HelpShift's InstallConfig: what Core.install is given besides the credentials, here
 * only the notification icons (resource ids, 0 for none).
 */
package com.helpshift;

public final class InstallConfig {

    public final int notificationIcon;
    public final int largeNotificationIcon;

    private InstallConfig(int notificationIcon, int largeNotificationIcon) {
        this.notificationIcon = notificationIcon;
        this.largeNotificationIcon = largeNotificationIcon;
    }

    public static final class Builder {
        private int notificationIcon;
        private int largeNotificationIcon;

        public Builder setNotificationIcon(int iconResId) {
            notificationIcon = iconResId;
            return this;
        }

        public Builder setLargeNotificationIcon(int iconResId) {
            largeNotificationIcon = iconResId;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(notificationIcon, largeNotificationIcon);
        }
    }
}
