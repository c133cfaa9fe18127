/*
 * DO_NOTHING ignores calls. of() bundles callbacks into one that calls each in argument order,
 * stopping if one throws.
 */
package com.ellelin.mobile.sucre;

public class Callbacks {

    public static final Callback DO_NOTHING = new Callback() {
        @Override
        public void call() {
        }
    };

    // - - - - -

    public static Callback of(final Callback... handlers) {
        return new Callback() {
            @Override
            public void call() {
                for (final Callback callback : handlers) {
                    callback.call();
                }
            }
        };
    }

}
