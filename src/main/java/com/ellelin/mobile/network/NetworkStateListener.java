/*
 * Told when the network connection comes up and when it drops.
 */
package com.ellelin.mobile.network;

public interface NetworkStateListener {

    void onConnectionEstablished();

    void onConnectionLost();

}
