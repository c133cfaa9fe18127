/*
 * Holds immutable network settings: secure connection, retry after a connection failure, and read
 * and connection time-outs. Instances come only from Builder, whose setters return the builder for
 * chaining before build(). The private constructor copies the four values into final public
 * fields.
 */
package com.ellelin.mobile.network;

public final class Configuration {

    public static final String HTTP  = "http";
    public static final String HTTPS = "https";

    // - - - - -

    public final boolean secure;

    public final boolean retryOnConnectionFailure;

    public final int readTimeOut;

    public final int connectionTimeOut;

    // - - - - -

    @SuppressWarnings("HardcodedFileSeparator")
    private Configuration(final boolean secure,
            final boolean retryOnConnectionFailure,
            final int readTimeOut,
            final int connectionTimeOut) {
        this.secure                   = secure;
        this.retryOnConnectionFailure = retryOnConnectionFailure;
        this.readTimeOut              = readTimeOut;
        this.connectionTimeOut        = connectionTimeOut;
    }

    public static final class Builder {

        /**
         * Defaults are read 20000 and connection 10000. The setters store any int as given, zero
         * or negative included, with no range check.
         */
        private int readTimeOut       = 20000;

        private int connectionTimeOut = 10000;

        // - - - - -

        private boolean secure = false;

        private boolean retryOnConnectionFailure = false;

        // - - - - -

        public Builder setReadTimeOut(final int readTimeOut) {
            this.readTimeOut = readTimeOut;
            return this;
        }

        public Builder setConnectionTimeOut(final int connectionTimeOut) {
            this.connectionTimeOut = connectionTimeOut;
            return this;
        }

        /**
         * Both flags start false and can only be switched on. A builder has no call that turns
         * them back off.
         */
        public Builder secure() {
            this.secure = true;
            return this;
        }

        public Builder retryOnConnectionFailure() {
            this.retryOnConnectionFailure = true;
            return this;
        }

        /**
         * Each call makes a new Configuration from the current values, so one builder can produce
         * several.
         */
        public Configuration build() {
            return new Configuration(this.secure,
                this.retryOnConnectionFailure,
                this.readTimeOut,
                this.connectionTimeOut);
        }

    }

}
