/*
 * Callbacks that an ad controller reports to the listener given to startAd.
 */
package com.lanritro.libchannel;

public interface IAdListener {
    void onAdLoaded();

    void onAdError();

    void onAdComplete();

    void onAdStarted();
}
