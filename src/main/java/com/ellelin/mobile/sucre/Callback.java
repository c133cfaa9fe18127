/*
 * A no-argument action with no result, run when called.
 */
package com.ellelin.mobile.sucre;

public interface Callback {

    void call();

}
