/*
 * One shared instance creates a new SplashAd on each request and exposes it only as IAdController.
 */
package com.lanritro.libchannel;

import com.channel.sdk.SplashAd;

/**
 * Hands out the channel's ad controllers.
 */
public class ChannelAdManager {

    private static final ChannelAdManager INSTANCE = new ChannelAdManager();

    public static ChannelAdManager getInstance() {
        return INSTANCE;
    }

    public IAdController createSplashAdController() {
        return new SplashAd();
    }
}
