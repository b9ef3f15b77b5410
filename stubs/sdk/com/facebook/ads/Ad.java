/*
 * Stand-in for Audience Network's Ad (com.facebook.android:audience-network-sdk): an ad unit.
 */
package com.facebook.ads;

public interface Ad {
    String getPlacementId();

    void destroy();
}
